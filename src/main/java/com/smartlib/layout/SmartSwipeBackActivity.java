package com.smartlib.layout;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * Activity that finishes on a swipe to the right starting at the left edge of the screen.
 */
public class SmartSwipeBackActivity extends FragmentActivity {

	private boolean mSwipeBackEnable = true;
	/**
	 * x of the ACTION_DOWN when it landed on the left edge, -1 otherwise
	 */
	private float mDownX = -1;

	public void setSwipeBackEnable(boolean enable) {
		this.mSwipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mSwipeBackEnable) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float edge = 20 * getResources().getDisplayMetrics().density;
				mDownX = ev.getX() <= edge ? ev.getX() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (mDownX >= 0 && ev.getX() - mDownX > getResources().getDisplayMetrics().widthPixels / 3) {
					mDownX = -1;
					// the views that saw the DOWN get a CANCEL, so nothing is clicked
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(ev);
					finish();
					return true;
				}
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					mDownX = -1;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mDownX = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
