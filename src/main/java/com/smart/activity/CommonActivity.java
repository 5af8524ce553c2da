/*
 * Hosts one fragment chosen by the "send_string" extra; only "fragment_comment" is handled. That
 * case shows a ListCommentFragment for the "send_int" id, with "send_title" as its title. Back
 * closes the activity directly.
 */
package com.smart.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.smart.fragment.sub.ListCommentFragment;
import com.smart.jiangyou.R;

public class CommonActivity extends BaseActivity{
	private String type;
	private Fragment fragment;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = this.getIntent().getExtras().getString("send_string");
		setContentView(R.layout.activity_common);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CommonActivity.this.finish();
			}
		});
		
		if(type.equals("fragment_comment")){
			((TextView) findViewById(com.jal.umshare.R.id.title)).setText(this.getIntent().getExtras().getString("send_title"));
			fragment = ListCommentFragment.createFragment(this.getIntent().getExtras().getInt("send_int"));
			getSupportFragmentManager().openTransaction().replace(R.id.common_frame, fragment).commit();
		}
	}
    
    @Override
    public void onBackPressed() {
    	// Finishes without calling super, so no fragment back-stack handling takes place.
    	finish();
    }
}
