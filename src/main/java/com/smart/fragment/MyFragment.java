/*
 * Shows the user panel: avatar and nickname, playback switches saved straight to preferences, the
 * cache size with a clear action, a version label, and entries for collection, about, an image
 * dialog and an update check. A broadcast receiver registered on the host activity keeps the panel
 * in step with login, logout, avatar and nickname changes, and with a cache refresh request. The
 * cache label is also re-read on resume and whenever the fragment becomes visible. Taps go through
 * one onClick switch on view id to small helpers that start activities, dialogs or the cleanup
 * task.
 */
package com.smart.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.smart.activity.AboutActivity;
import com.smart.activity.CollectionActivity;
import com.smart.activity.PersionalActivity;
import com.smart.common.SmartApplication;
import com.smart.common.SmartContent;
import com.smart.dialog.ImageDialog;
import com.smart.helpers.PreferencesHelper;
import com.smart.helpers.ToastHelper;
import com.smart.helpers.UpdateHelper;
import com.smart.jiangyou.R;
import com.smart.material.widget.Switch;
import com.smart.user.UserLoginActivity;
import com.smart.utils.FileUtil;
import com.smart.utils.ImageUtil;
import com.smart.utils.StringUtil;
import com.smartlib.fragment.SmartFragment;

public class MyFragment extends SmartFragment implements View.OnClickListener {
	/**
	 * Dispatches on the intent action. Login and avatar change both rerun loginOk to reload the
	 * picture and name, while logout resets to the defaults. A nickname change updates only the
	 * name. The fragment-change action refreshes the cache label only when its send_int extra is
	 * 4.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.smatrt.jiangyou.bc.user_login")) {
				loginOk();
			} else if (intent.getAction().equals(
					"com.smatrt.jiangyou.bc.user_cancel")) {
				loginCancel();
			} else if (intent.getAction().equals(
					"com.smatrt.jiangyou.bc.user_headimg_change")) {
				loginOk();
			} else if (intent.getAction().equals(
					"com.smatrt.jiangyou.bc.user_nickname_change")) {
				nickName.setText(SmartApplication.getInstance().getCurrentUser()
						.getTruename());
			} else if (intent.getAction().equals(
					"com.smatrt.jiangyou.bc.fragment_change")) {
				if (intent.getExtras().getInt(
						"send_int") == 4) {
					changeCacheSize();
				}
			}
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered on the activity here and unregistered in onDestroy, so updates arrive between
		// those two calls.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.smatrt.jiangyou.bc.user_login");
		mFilter.addAction("com.smatrt.jiangyou.bc.user_cancel");
		mFilter.addAction("com.smatrt.jiangyou.bc.user_headimg_change");
		mFilter.addAction("com.smatrt.jiangyou.bc.user_nickname_change");
		mFilter.addAction("com.smatrt.jiangyou.bc.fragment_change");
		getActivity().registerReceiver(mReceiver, mFilter);
	}

	private TextView cacheSize;
	private ImageView headImage;
	private TextView nickName;
	private TextView versionName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views and listeners are wired only on the first creation. Each switch saves its new
		// state to preferences the moment it changes, with no separate save step.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_my_layout, null);
			headImage = (ImageView) mRootView
					.findViewById(R.id.my_user_head_image);
			headImage.setOnClickListener(this);
			nickName = (TextView) mRootView.findViewById(R.id.my_user_name);
			((Switch) mRootView.findViewById(R.id.my_auto_play))
					.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(Switch view,
								boolean checked) {
							PreferencesHelper.getInstance().saveAutoPlay(
									checked);
						}
					});
			((Switch) mRootView.findViewById(R.id.my_hard_decoding))
					.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(Switch view,
								boolean checked) {
							PreferencesHelper.getInstance().saveHardDecoding(
									checked);
						}
					});
			cacheSize = (TextView) mRootView.findViewById(R.id.my_cache_size);
			versionName = (TextView) mRootView
					.findViewById(R.id.my_version_name);
			mRootView.findViewById(R.id.my_collection).setOnClickListener(this);
			mRootView.findViewById(R.id.my_about).setOnClickListener(this);
			mRootView.findViewById(R.id.my_version_update).setOnClickListener(
					this);
			mRootView.findViewById(R.id.my_erweima).setOnClickListener(this);
			mRootView.findViewById(R.id.my_clean_cache).setOnClickListener(
					this);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Brings the panel up to date from stored state: switch positions from preferences, the
	 * current cache size, and a version label such as V1.2 for version name 1.2. User details are
	 * loaded only when someone is logged in, since loginOk reads the current user.
	 */
	@Override
	protected void startGetData() {
		((Switch) mRootView.findViewById(R.id.my_auto_play))
				.setChecked(PreferencesHelper.getInstance().getAutoPlay());
		((Switch) mRootView.findViewById(R.id.my_hard_decoding))
				.setChecked(PreferencesHelper.getInstance().getHardDecoding());
		cacheSize.setText(FileUtil.getCacheSize());
		versionName.setText("V"
				+ SmartApplication.getInstance().getVersionName());
		if (SmartApplication.getInstance().getCurrentUser() != null) {
			loginOk();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_user_head_image:
			startToLogin();
			break;
		case R.id.my_collection:
			startToCollect();
			break;
		case R.id.my_erweima:
			startToErweima();
			break;
		case R.id.my_clean_cache:
			startToCleanCache();
			break;
		case R.id.my_version_update:
			startToUpdate();
			break;
		case R.id.my_about:
			startToAbout();
			break;
		default:
			break;
		}
	}

	/**
	 * Requires a logged-in user, as every branch reads getCurrentUser(). A non-empty icon is
	 * loaded by ImageLoader and, on success, replaced by a rounded copy of the bitmap. An empty
	 * icon falls back to the default drawable, and an empty nickname to a fixed placeholder text.
	 */
	private void loginOk() {
		if (!StringUtil.isEmpty(SmartApplication.getInstance().getCurrentUser()
				.getIcon())) {
			ImageLoader.getInstance().displayImage(
					SmartApplication.getInstance().getCurrentUser().getIcon(),
					headImage, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap bitmap) {
							if (bitmap != null) {
								headImage.setImageBitmap(ImageUtil
										.getRoundImage(bitmap));
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		} else
			headImage.setImageResource(R.drawable.user_gender_boy);
		if (TextUtils.isEmpty(SmartApplication.getInstance().getCurrentUser()
				.getTruename())) {
			nickName.setText("您还没有昵称");
		} else
			nickName.setText(SmartApplication.getInstance().getCurrentUser()
					.getTruename());
	}

	/**
	 * Restores the logged-out look: the default nickname text and the default avatar.
	 */
	private void loginCancel() {
		nickName.setText(R.string.no_login);
		headImage.setImageResource(R.drawable.user_gender_boy);
	}

	private void startToAbout() {
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		startActivity(intent);
	}

	private void startToCleanCache() {
		// Uses the label on screen as the empty-cache test, so it depends on FileUtil.getCacheSize
		// producing the same 0.0M text; otherwise deletion runs off the UI thread.
		if ("0.0M".equals(cacheSize.getText())) {
			ToastHelper.showToastShort("没有缓存可以清理");
		} else {
			new CleanAsyncTask().execute();
		}
	}

	/**
	 * Deletes the app cache directory in doInBackground. Back on the UI thread in onPostExecute,
	 * it confirms with a toast and sets the label to 0.0M without measuring again.
	 */
	private class CleanAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			FileUtil.deleteFile(SmartContent.APP_CACHE_PATH);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			ToastHelper.showToastShort("清理完成");
			cacheSize.setText("0.0M");
			super.onPostExecute(result);
		}
	}

	private void startToCollect() {
		Intent intent = new Intent(getActivity(), CollectionActivity.class);
		startActivity(intent);
	}

	private void startToLogin() {
		Intent intent = new Intent();
		// Logged-out users go to the login screen, and logged-in ones to their personal page.
		if (SmartApplication.getInstance().getCurrentUser() == null)
			intent.setClass(getActivity(), UserLoginActivity.class);
		else
			intent.setClass(getActivity(), PersionalActivity.class);
		startActivity(intent);
	}

	private void startToErweima() {
		new ImageDialog(getContext(), R.drawable.android, "二维码").show();
	}

	private void startToUpdate() {
		UpdateHelper helper = new UpdateHelper(getContext(),
				new UpdateHelper.ChooseListener() {

					@Override
					public void ChooseCallBack(int index) {
						// Index 0 from the update check shows a toast; other indexes and the
						// success callback do nothing here.
						if (index == 0) {
							ToastHelper.showToastShort("当前是最新版本");
						}
					}

					@Override
					public void CherckUpdataOk() {

					}
				});
		helper.checkUpdateInfo();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes the cache label each time the fragment becomes visible to the user.
		if (getUserVisibleHint()) {
			changeCacheSize();
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		changeCacheSize();
	}

	private void changeCacheSize() {
		// setUserVisibleHint can be called before onCreateView has assigned cacheSize, so the
		// update is gated on the inherited isCreate flag.
		if (isCreate)
			cacheSize.setText(FileUtil.getCacheSize());
	}

}
