/*
 * Splash screen that picks the next screen after launch. It first compares the stored version code
 * with the app's own to detect a first start after an install or upgrade. With a network it runs
 * the update check. That check's callback leads to the welcome screen on a first start; otherwise
 * it fetches a list of start images and shows them in turn before the main screen. Without a
 * network it waits one second and goes straight to welcome or main. All delayed steps run on one
 * Handler, which onDestroy clears.
 */
package com.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.smart.common.OkHttpClientManager;
import com.smart.common.SmartApplication;
import com.smart.helpers.PreferencesHelper;
import com.smart.helpers.UpdateHelper;
import com.smart.jiangyou.R;
import com.smart.model.Result;
import com.smart.model.Start_img;
import com.smart.utils.ConnectionUtil;
import com.smart.utils.StringUtil;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
	private ImageView iv;
	private Animation fadeIn;
	private Animation fadeOut;
	private UpdateHelper updatemanager = null;
	/**
	 * Computed once in onCreate, because isFirstStart also saves the new version and would return
	 * false if called again.
	 */
	private Boolean _isFirstStart = true;
	private Handler mHandler = new Handler();
	private List<Start_img> mListUrl = new ArrayList<Start_img>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// 初始化动画
		fadeIn = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.fade_out);
		updatemanager = new UpdateHelper(this, cListener);
		_isFirstStart = isFirstStart();
		iv = (ImageView) findViewById(R.id.splash_bgimage);
		CheckNetWork();
	}

	/**
	 * A missing stored version counts as 0. Example: stored 3 and current 4 saves 4 and returns
	 * true; the next launch compares 4 with 4 and returns false.
	 */
	private Boolean isFirstStart() {
		Boolean isFirst = true;
		Integer nSaveVersion = 0;
		Integer obj = PreferencesHelper.getInstance().getVersionCode();
		if (obj != null) {
			nSaveVersion = obj;
		}
		Integer nGetNowVersionCode = SmartApplication.getInstance()
				.getVersionCode();

		if (nGetNowVersionCode > nSaveVersion) {
			PreferencesHelper.getInstance().saveVersionCode(nGetNowVersionCode);
		} else {
			isFirst = false;
		}
		return isFirst;
	}

	// 检查网络状态
	private void CheckNetWork() {
		if (ConnectionUtil.isNetworkAvailable(getApplicationContext())) {
			updatemanager.checkUpdateInfo();
		} else {
			mHandler.postDelayed(mRunnable, 1000);
		}
	}

	/**
	 * UpdateHelper calls this once its check is done. The selected value is not used here.
	 */
	private UpdateHelper.ChooseListener cListener = new UpdateHelper.ChooseListener() {
		public void CherckUpdataOk() {
		}

		@Override
		public void ChooseCallBack(int nSelect) {
			// 判断是否第一次启动

			if (_isFirstStart) {
				StartWelcome();
			} else {
				getStartImgUrl();
			}
		}

	};

	private void StartWelcome() {
		Intent welcome = new Intent(SplashActivity.this, WelcomeActivity.class);
		startActivity(welcome);
		finish();
	}

	private void StartMain() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * An error, a status other than 1 or an empty list falls back to start(). A usable list is
	 * copied, and the first image is shown after one second.
	 */
	private void getStartImgUrl() {
		OkHttpClientManager.getAsyn("http://app.example/do/myapi/startimg.php",
				new OkHttpClientManager.ResultCallback<Result<Start_img>>() {

					@Override
					public void onError(Request request, Exception e) {
						start();
					}

					@Override
					public void onResponse(Result<Start_img> response) {
						if (response != null && response.getStatus() == 1
								&& response.getList() != null
								&& response.getList().size() > 0) {
							mListUrl.addAll(response.getList());
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									showImage(0);
								}
							}, 1000);

						} else {
							start();
						}
					}
				});
	}

	/**
	 * Shared last step: welcome on a first start, main otherwise. Both paths finish the splash.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (_isFirstStart) {
				StartWelcome();
			} else {
				StartMain();
			}
		}
	};

	private void start() {
		mHandler.postDelayed(mRunnable, 1000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash screen cancels the pending steps, so no next screen opens later.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows start images one at a time from the given index. Empty URLs and failed or null loads
	 * skip to the next index, and each image that is shown stays for 1.5 seconds. Past the end it
	 * calls start(). With two entries where the first fails, the indices run 0, 1, then 2, which
	 * ends in start().
	 */
	private void showImage(final int position) {
		if (position >= mListUrl.size()) {
			start();
			return;
		}
		String url = mListUrl.get(position).getPicurl();
		if (StringUtil.isEmpty(url)) {
			showImage(position + 1);
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(url, iv, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				showImage(position + 1);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					final Bitmap loadedImage) {
				if (loadedImage == null) {
					showImage(position + 1);
				} else {
					// The fade-out and fade-in are started around the bitmap swap.
					iv.startAnimation(fadeOut);
					iv.setImageBitmap(loadedImage);
					iv.startAnimation(fadeIn);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showImage(position + 1);
						}
					}, 1500);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
}
