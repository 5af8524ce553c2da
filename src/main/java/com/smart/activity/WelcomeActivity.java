/*
 * Shows a swipeable run of three guide images and then moves on to MainActivity. The activity is
 * both the ImageSwitcher's view factory, supplying each full-screen ImageView, and its touch
 * listener. onTouch compares the x of the down and up events and moves currentPosition one step in
 * the swipe direction, with matching slide animations. A tap (10 px or less of movement) on the
 * last image starts MainActivity and finishes this activity. currentPosition must be set before
 * InitPics, which uses it to choose the first image.
 */
package com.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.smart.jiangyou.R;

public class WelcomeActivity extends Activity implements ViewSwitcher.ViewFactory,
		View.OnTouchListener {
	/**
	 * Guide drawables in display order; currentPosition always stays a valid index into this
	 * array.
	 */
	private int[] imgIds;
	private ImageSwitcher mImageSwitcher;
	/**
	 * X of the last ACTION_DOWN, compared with the ACTION_UP x to decide the swipe direction.
	 */
	private float downX;
	private int currentPosition;

	private void InitPics() {
		imgIds = new int[] { R.drawable.guide1, R.drawable.guide2,
				R.drawable.guide3 };
		mImageSwitcher = (ImageSwitcher) findViewById(R.id.welcome_images);
		// The factory has to be set before setImageResource, which draws on the views the factory
		// creates.
		mImageSwitcher.setFactory(this);
		mImageSwitcher.setOnTouchListener(this);
		mImageSwitcher.setImageResource(imgIds[currentPosition]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		currentPosition = 0;
		InitPics();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 当手指按下的时候
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:// 当手指离开的时候
			float upX = event.getX();
			// Moving right by more than 10 px goes back one image, e.g. down at 100 and up at 150
			// gives 50; on the first image nothing happens.
			if (upX - downX > 10) {
				if (currentPosition > 0) {
					mImageSwitcher
							.setInAnimation(AnimationUtils.loadAnimation(
									getApplication(), R.anim.push_left_in));// 设置imageSwitcher开始的动画
					mImageSwitcher
							.setOutAnimation(AnimationUtils.loadAnimation(
									getApplication(), R.anim.push_right_out));// 设置imageSwitcher结束的动画

					currentPosition--;
					mImageSwitcher.setImageResource(imgIds[currentPosition]);// 设置要显示的图片
				}
			} // 从右向左滑动
			else if (downX - upX > 10) {
				// Stops at the last index (2 for three images), so the increment never runs past
				// the array.
				if (currentPosition < imgIds.length - 1) {
					mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
							getApplication(), R.anim.push_right_in));// 设置imageSwitcher开始的动画
					mImageSwitcher
							.setOutAnimation(AnimationUtils.loadAnimation(
									getApplication(), R.anim.push_left_out));// 设置imageSwitcher结束的动画

					currentPosition++;
					mImageSwitcher.setImageResource(imgIds[currentPosition]);// 设置要显示的图片

				}
			} else if (currentPosition == imgIds.length - 1) {
				Intent intent = new Intent(WelcomeActivity.this,
						MainActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
			break;
		default:
			break;
		}
		// Returning true consumes every event, which keeps the matching ACTION_UP coming to this
		// listener after ACTION_DOWN.
		return true;
	}

	@Override
	public View makeView() {
		// Each view the switcher asks for is black-backed and stretched with FIT_XY to fill its
		// frame.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}

}
