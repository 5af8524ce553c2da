/*
 * Application subclass holding app-wide state: the static instance set in onCreate, the logged-in
 * user, and Universal Image Loader, initialised once here with an unlimited disk cache in the
 * app's cache folder, plus two lazily built display option sets for large and list images.
 */
package com.smart.common;

import android.app.Application;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.smart.jiangyou.R;
import com.smart.model.User;

import java.io.File;

public class SmartApplication extends Application {
	/**
	 * Null until onCreate runs, so getInstance returns null before the application has been
	 * created.
	 */
	private static SmartApplication mInstance;
	/** 当前登录的用户，未登录为null */
	private User mCurrentUser;
	private DisplayImageOptions mOption;
	private DisplayImageOptions mOptionNormal;

	public static SmartApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		initImageLoader();
	}

	/**
	 * 图片缓存放在 SmartContent.APP_CACHE_PATH，"清除缓存"清理的就是它
	 */
	private void initImageLoader() {
		File cacheDir = new File(SmartContent.APP_CACHE_PATH);
		// mkdirs simply returns false when the folder already exists; UnlimitedDiskCache never
		// evicts, so the folder grows until it is cleared.
		cacheDir.mkdirs();
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);
	}

	public User getCurrentUser() {
		return mCurrentUser;
	}

	public void setCurrentUser(User user) {
		mCurrentUser = user;
	}

	public int getVersionCode() {
		// Falls back to 0 if the package manager cannot find this app's own package;
		// getVersionName falls back to "" the same way.
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 大图的显示参数
	 */
	public DisplayImageOptions getOption() {
		// Built on the first call and reused; the two option sets differ only in the placeholder
		// shown for an empty URI or a failed load.
		if (mOption == null) {
			mOption = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_load_image_fail_large)
					.showImageOnFail(R.drawable.default_load_image_fail_large)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return mOption;
	}

	/**
	 * 列表小图的显示参数
	 */
	public DisplayImageOptions getOptionNormal() {
		if (mOptionNormal == null) {
			mOptionNormal = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_load_image_fail_normal)
					.showImageOnFail(R.drawable.default_load_image_fail_normal)
					.cacheInMemory(true).cacheOnDisk(true).build();
		}
		return mOptionNormal;
	}
}
