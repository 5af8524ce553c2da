/*
 * Gives ColFragment the interaction column endpoint and a fixed count of three columns. For each
 * column id it picks a child page: a vote page, a forum web page or a talk list.
 */
package com.smart.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smart.common.SmartApplication;
import com.smart.fragment.sub.ListTalkaboutFragment;
import com.smart.model.Col;
import com.smartlib.fragment.SmartFragment;

import java.util.ArrayList;
import java.util.List;

public class InteractionFragment extends ColFragment<Fragment> {
	private static final String[] col_name = { "随手拍", "活动", "江油帮" };
	private static final int[] col_id = { 1, 2, 3 };
	private List<Col> mListCol = new ArrayList<Col>();

	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			// Set only on first creation, before the base onCreateView runs; col_id has three
			// entries, so this passes 3.
			setColNum(col_id.length);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected String getUrl() {
		return "http://www.portal.example/do/myapi/baoliaolm.php";
	}

	@Override
	protected Fragment getFragment(int id) {
		SmartFragment fragment;
		// Id 73 maps to VoteFragment and id 60 to the forum page; every other id becomes a talk
		// list bound to that id through setLmid.
		if (id == 73) {
			fragment = new VoteFragment();
		} else if (id == 60) {
			// Forum page; logs the current user in when there is one
			if (SmartApplication.getInstance().getCurrentUser() != null)
				fragment = ShowWapFragment
						.createFragment("http://www.portal.example/bbs/discuz_login_api.php?gid=60&action=login&username="
								+ Uri.encode(SmartApplication.getInstance()
										.getCurrentUser().getName())
								+ "&password="
								+ Uri.encode(SmartApplication.getInstance()
										.getCurrentUser().getPassword()));
			else
				fragment = ShowWapFragment
						.createFragment("http://www.portal.example/bbs/discuz_login_api.php?gid=60&action=login");
		} else {
			ListTalkaboutFragment talkaboutFragment = new ListTalkaboutFragment();
			fragment = talkaboutFragment;
			talkaboutFragment.setLmid(id);
		}
		
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes first to the child at index 2 of the child fragment manager's
		// list, then to the base handling.
		getChildFragmentManager().getFragments().get(2).onActivityResult(
				requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
