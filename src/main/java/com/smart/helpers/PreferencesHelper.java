/*
 * Reads and writes app settings and the saved login in one private SharedPreferences file, reached
 * through the application instance on every call. The singleton keeps no state of its own: each
 * getter and saver asks for the preferences again. Savers use apply(), so a value written to disk
 * later is already visible to readers in the same process.
 */
package com.smart.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.common.SmartApplication;

/**
 * 保存在 SharedPreferences 里的设置
 */
public class PreferencesHelper {
	private static final String PREFS_NAME = "jiangyou";
	private static final String KEY_VERSION_CODE = "version_code";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_PASSWORD = "user_password";
	private static final String KEY_AUTO_PLAY = "auto_play";
	private static final String KEY_HARD_DECODING = "hard_decoding";
	private static final String KEY_NEWS_SIZE = "news_size";

	private static PreferencesHelper mInstance;
	/**
	 * Looked up on each call rather than cached, so this works whenever
	 * SmartApplication.getInstance() returns the running application.
	 */
	private SharedPreferences prefs() {
		return SmartApplication.getInstance().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so that two threads calling at the same moment still share one instance.
	 */
	public static synchronized PreferencesHelper getInstance() {
		if (mInstance == null) {
			mInstance = new PreferencesHelper();
		}
		return mInstance;
	}

	/**
	 * 上次保存的版本号，没有保存过为null
	 */
	public Integer getVersionCode() {
		// contains() is checked first because getInt needs a default; without it a stored 0 and a
		// missing key would both come back as 0.
		if (!prefs().contains(KEY_VERSION_CODE)) {
			return null;
		}
		return prefs().getInt(KEY_VERSION_CODE, 0);
	}

	public void saveVersionCode(int versionCode) {
		prefs().edit().putInt(KEY_VERSION_CODE, versionCode).apply();
	}

	/**
	 * Name and password are written in one edit, so they are stored or replaced together;
	 * removeUser clears both in the same way.
	 */
	public void saveUser(String name, String password) {
		prefs().edit().putString(KEY_USER_NAME, name)
				.putString(KEY_USER_PASSWORD, password).apply();
	}

	public void removeUser() {
		prefs().edit().remove(KEY_USER_NAME).remove(KEY_USER_PASSWORD).apply();
	}

	public boolean getAutoPlay() {
		return prefs().getBoolean(KEY_AUTO_PLAY, false);
	}

	public void saveAutoPlay(boolean autoPlay) {
		prefs().edit().putBoolean(KEY_AUTO_PLAY, autoPlay).apply();
	}

	public boolean getHardDecoding() {
		return prefs().getBoolean(KEY_HARD_DECODING, false);
	}

	public void saveHardDecoding(boolean hardDecoding) {
		prefs().edit().putBoolean(KEY_HARD_DECODING, hardDecoding).apply();
	}

	/**
	 * 新闻字号 1..5，默认 3
	 */
	public int getNewsSize() {
		// No range check is made here; saveNewsSize stores any int exactly as given.
		return prefs().getInt(KEY_NEWS_SIZE, 3);
	}

	public void saveNewsSize(int size) {
		prefs().edit().putInt(KEY_NEWS_SIZE, size).apply();
	}
}
