package com.smart.fragment;

import android.support.v4.app.Fragment;

import com.smart.fragment.sub.ListLiveFragment;
import com.smart.fragment.sub.ListRadioFragment;
import com.smart.fragment.sub.ListVodColFragment;

/**
 * 视频: live TV, radio, and on-demand columns.
 */
public class VideoFragment extends ColFragment<Fragment> {
	/**
	 * Column ids of live TV and radio; any other column is on-demand.
	 */
	private static final int[] col_id = { 80, 81 };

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
		fragment.setImid(id);
		return fragment;
	}
}
