/*
 * Abstract base for screens of column tabs: once the fragment is shown, SmartFragment calls
 * startGetData, which fetches the column list from the subclass's getUrl and, on status 1, hands
 * it to initTabs. initTabs asks getFragment for one child per column, puts them in a
 * TabFragmentPagerAdapter on the child fragment manager, and adds a radio-button tab per column.
 * Subclasses such as VideoFragment supply only the address and the child for each column id.
 */
package com.smart.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.smart.adapter.TabFragmentPagerAdapter;
import com.smart.common.OkHttpClientManager;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.Col;
import com.smart.model.Result;
import com.smart.utils.DeviceUtil;
import com.smartlib.fragment.SmartFragment;
import com.smartlib.view.SmartHorizontalTabScrollViewPager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Columns loaded from getUrl(): one tab and one child fragment per column, in the server's order.
 */
public abstract class ColFragment<T extends Fragment> extends SmartFragment {
	private SmartHorizontalTabScrollViewPager mScrollViewPager;
	private List<T> mFragments = new ArrayList<T>();
	/**
	 * Number of tabs sharing the screen width.
	 */
	private int colNum = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is inflated once and kept across view recreations; super must run after it
		// exists, since it returns mRootView and may call startGetData, which needs
		// mScrollViewPager.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_col_layout, null);
			mScrollViewPager = (SmartHorizontalTabScrollViewPager) mRootView
					.findViewById(R.id.col_viewpager);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void setColNum(int n) {
		this.colNum = n;
	}

	@Override
	protected void startGetData() {
		showProgressDialog();
		OkHttpClientManager.getAsyn(getUrl(), new OkHttpClientManager.ResultCallback<Result<Col>>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastHelper.showToastShort(R.string.netword_error);
				hideProgressDialog();
			}

			@Override
			public void onResponse(Result<Col> response) {
				// Any other answer builds no tabs; the dialog is hidden on both paths.
				if (response != null && response.getStatus() == 1) {
					initTabs(response.getList());
				} else {
					ToastHelper.showToastShort(R.string.data_error);
				}
				hideProgressDialog();
			}
		});
	}

	private void initTabs(List<Col> paramList) {
		mFragments.clear();
		for (Col col : paramList) {
			mFragments.add(getFragment(col.getId()));
		}
		mScrollViewPager.setViewPagerAdapter(new TabFragmentPagerAdapter<T>(
				getChildFragmentManager(), mFragments));
		// Every column stays alive: InteractionFragment reads its children back by index.
		mScrollViewPager.setOffscreenPageLimit(paramList.size());
		// Integer division: a 1080 px screen with the default colNum of 4 gives 270 px per tab, so
		// setColNum must be called before the data loads.
		mScrollViewPager.setBottomScrollWidth(DeviceUtil.getScreenWidth(getContext()) / colNum);
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		for (int i = 0; i < paramList.size(); i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
			// Ids run 0 to n-1 in list order, the same indexes as mFragments.
			rb.setId(i);
			rb.setText(paramList.get(i).getName());
			mScrollViewPager.addRadioButton(rb);
		}
		mScrollViewPager.showAndHideArrow();
		mScrollViewPager.changeRadioGroup(0);
		mScrollViewPager.setScrollTabColor(R.color.red);
	}

	/**
	 * Address of the column list, answering Result&lt;Col&gt;
	 */
	protected abstract String getUrl();

	/**
	 * The child fragment for the column with this id.
	 */
	protected abstract T getFragment(int id);
}
