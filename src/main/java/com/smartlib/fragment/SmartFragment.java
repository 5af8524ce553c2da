package com.smartlib.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base fragment: subclasses build mRootView in onCreateView before calling super, and load
 * their data in startGetData(), which runs once, as soon as the view exists and the fragment is
 * visible to the user (inside a ViewPager that is when its page is selected).
 */
public class SmartFragment extends Fragment {

	protected View mRootView;
	/**
	 * true once onCreateView has run
	 */
	protected boolean isCreate;
	private boolean isLoaded;
	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// the cached root may still sit in the container of an earlier view
		if (mRootView != null && mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		if (!isCreate) {
			isCreate = true;
			if (getUserVisibleHint()) {
				loadData();
			}
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isCreate) {
			loadData();
		}
	}

	private void loadData() {
		if (!isLoaded) {
			isLoaded = true;
			startGetData();
		}
	}

	/**
	 * 加载数据,子类重写
	 */
	protected void startGetData() {
	}

	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage("正在加载...");
		}
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	public void showLoadFail() {
		hideProgressDialog();
		Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
	}
}
