package com.smart.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.smart.fragment.sub.ListLiveFragment;
import com.smart.fragment.sub.ListRadioFragment;
import com.smart.fragment.sub.ListVodColFragment;

/**
 * The video tab: live TV, radio, and on-demand columns.
 */
public class VideoFragment extends ColFragment<Fragment> {
	/**
	 * Column ids of live TV and radio; any other column is on-demand.
	 */
	private static final int[] col_id = { 80, 81 };

	/**
	 * ListLiveFragment's full-screen player hides the column tab row, the pager's first child;
	 * leaving full screen shows it again.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean full = intent.getAction().equals("com.smatrt.jiangyou.bc.player_full_screen");
			((ViewGroup) mRootView).getChildAt(0).setVisibility(full ? View.GONE : View.VISIBLE);
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.smatrt.jiangyou.bc.player_full_screen");
		mFilter.addAction("com.smatrt.jiangyou.bc.player_exit_full_screen");
		getActivity().registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	@Override
	protected String getUrl() {
		return "http://www.portal.example/do/myapi/splm.php";
	}

	@Override
	protected Fragment getFragment(int id) {
		if (id == col_id[0]) {
			return new ListLiveFragment();
		} else if (id == col_id[1]) {
			return new ListRadioFragment();
		}
		ListVodColFragment fragment = new ListVodColFragment();
		fragment.setLmid(id);
		return fragment;
	}
}
