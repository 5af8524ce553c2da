/*
 * Shows a refreshable list of News items from a fixed list address, drawn by InformationAdapter,
 * and opens NewsPlayer on a tap. The response callback passes both outcomes straight to the base
 * class's onError_ and onResponse_, so parsing and filling the list stay in RefreshListFragment.
 * Tapping an item whose ifvote is 1 or 2 needs a logged-in user; without one, the user is sent to
 * the login screen instead.
 */
package com.smart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.smart.adapter.InformationAdapter;
import com.smart.common.OkHttpClientManager;
import com.smart.common.SmartApplication;
import com.smart.fragment.sub.RefreshListFragment;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.News;
import com.smart.model.Result;
import com.smart.player.NewsPlayer;
import com.smart.user.UserLoginActivity;
import com.squareup.okhttp.Request;

/**
 * 活动列表
 */
public class VoteFragment extends RefreshListFragment<News> {

	@Override
	protected BaseAdapter initAdapter() {
		// The adapter gets the list from getListData() itself, so it shows whatever the base class
		// puts into that list.
		return new InformationAdapter(getActivity(), getListData(), R.layout.information_listview_item);
	}

	@Override
	protected String initUrl() {
		return "http://www.portal.example/do/myapi/hdlist.php";
	}

	@Override
	protected OkHttpClientManager.ResultCallback<Result<News>> initResultCallBack() {
		return new OkHttpClientManager.ResultCallback<Result<News>>() {

			@Override
			public void onError(Request request, Exception e) {
				onError_(request, e);
			}

			@Override
			public void onResponse(Result<News> response) {
				onResponse_(response);
			}
		};
	}

	@Override
	protected void listItemClick(News item) {
		// NewsPlayer reads the current user for ifvote 1 or 2, so those need a login first.
		if ((item.getIfvote() == 1 || item.getIfvote() == 2)
				&& SmartApplication.getInstance().getCurrentUser() == null) {
			ToastHelper.showToastShort("请先登录");
			startActivity(new Intent(getActivity(), UserLoginActivity.class));
			// Returning here means the item is not opened after logging in; the user has to tap it
			// again.
			return;
		}
		Intent intent = new Intent(getActivity(), NewsPlayer.class);
		Bundle bundle = new Bundle();
		// The News goes into the Bundle as Serializable, so every field it holds must be
		// serializable at runtime.
		bundle.putSerializable("send_object", item);
		bundle.putBoolean("send_boolean", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
