/*
 * Plays a live radio stream whose title and address come from the Live object in the intent.
 * onCreate adds a RadioPlayView that fills the root view and makes its back callback close the
 * screen. onResume binds the view to RadioService and starts the service when an address is
 * present, and onPause unbinds it again.
 */
package com.smart.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.smart.activity.BaseActivity;
import com.smart.jiangyou.R;
import com.smart.model.Live;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.radio.RadioPlayView;
import io.vov.vitamio.radio.RadioService;

public class RadioPlayer extends BaseActivity {

	private ViewGroup mainView = null;
	private RadioPlayView mPlayView = null;
	/**
	 * The empty defaults keep the service from starting when no extras arrive.
	 */
	private String title = "";
	private String path = "";

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_radio);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Live mLive = (Live) bundle.getSerializable("send_object");
			title = mLive.getTitle();
			path = mLive.getLiveurl();
		}
		// If the Vitamio check fails, mPlayView stays null, so onResume and onPause skip the
		// service entirely.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		mainView = (ViewGroup) findViewById(R.id.rootview);

		mPlayView = new RadioPlayView(this);
		mainView.addView(mPlayView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPlayView.setOnBackPressedListener(new RadioPlayView.OnBackPressedListener() {

			@Override
			public void onBack() {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		if (mPlayView != null) {
			mPlayView.bindRadioService(this);
			if (!TextUtils.isEmpty(path))
				RadioService.startService(this, title, path);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mPlayView != null) {
			mPlayView.unbindService();
		}
		super.onPause();
	}
}
