/*
 * Fills the about screen's shared title bar and version line; the version text is "版本 V" followed
 * by the versionName that SmartApplication reads from the package manager.
 */
package com.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.common.SmartApplication;
import com.smart.jiangyou.R;

/**
 * The about screen: app name, version and a line about the app.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		((TextView) findViewById(com.jal.umshare.R.id.title)).setText("关于");
		// The back view only finishes this activity, returning to whatever screen opened it.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.about_version)).setText("版本 V"
				+ SmartApplication.getInstance().getVersionName());
	}
}
