/*
 * Shows one of two lists, chosen by the "send_string" extra. "huodong" attaches a VoteFragment and
 * "meishi" attaches a content list fragment with the fixed lmid 65; each also sets its own title.
 * Any other value leaves the frame empty and the title unchanged. Back finishes the activity.
 */
package com.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.fragment.VoteFragment;
import com.smart.fragment.sub.ListInformationFragment;
import com.smart.jiangyou.R;

/**
 * 活动或美食列表
 * 
 */
public class VoteActivity extends BaseActivity {

	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getExtras().getString("send_string");
		setContentView(R.layout.activity_subject);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// type is compared with equals on itself, so a launch without the extra fails at this
		// first check.
		if (this.type.equals("huodong")) {
			((TextView) findViewById(com.jal.umshare.R.id.title)).setText("活动");
			VoteFragment mVoteFragment = new VoteFragment();
			getSupportFragmentManager()
					.openTransaction()
					.replace(R.id.subject_frame, mVoteFragment)
					.commit();
		} else if (this.type.equals("meishi")) {
			((TextView) findViewById(com.jal.umshare.R.id.title)).setText("美食");
			ListInformationFragment listInformationFragment = new ListInformationFragment();
			listInformationFragment.setLmid(65);
			getSupportFragmentManager()
					.openTransaction()
					.replace(R.id.subject_frame, listInformationFragment).commit();
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
}
