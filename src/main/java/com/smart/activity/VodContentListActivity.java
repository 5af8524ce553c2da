/*
 * Hosts a content list fragment under a titled bar and passes it the list id from the launching
 * intent's "send_int" extra before attaching it. Both the back key and the back control just
 * finish the activity.
 */
package com.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.fragment.sub.ListInformationFragment;
import com.smart.jiangyou.R;

public class VodContentListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_content_layout);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(com.jal.umshare.R.id.title)).setText("内容列表");
		ListInformationFragment listInformationFragment = new ListInformationFragment();
		// setLmid runs before the transaction commits, so the fragment has its id by the time it
		// starts.
		listInformationFragment.setLmid(getIntent().getExtras().getInt(
				"send_int"));
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.vod_content_frame, listInformationFragment)
				.commit();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}
}
