/*
 * Gives ColFragment its column-list endpoint and builds a ListInformationFragment for each column
 * id, passing that id through setLmid.
 */
package com.smart.fragment;

import com.smart.fragment.sub.ListInformationFragment;

public class InformationFragment extends ColFragment<ListInformationFragment> {

	@Override
	protected String getUrl() {
		return "http://www.portal.example/do/myapi/xwlm.php";
	}

	@Override
	protected ListInformationFragment getFragment(int id) {
		ListInformationFragment mFragment = new ListInformationFragment();
		mFragment.setLmid(id);
		return mFragment;
	}

}
