/*
 * ViewPager whose interception of touch events can be switched off. While it is off,
 * onInterceptTouchEvent always returns false, so the gesture stays with the child view.
 */
package com.smart.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager: 图片放大或缩放手势进行时由MatrixImageView关闭拦截,拖动留给图片
 */
public class MatrixViewPager extends ViewPager {

	private boolean mInterceptEnable = true;

	public MatrixViewPager(Context context) {
		super(context);
	}

	public MatrixViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否拦截子View的触摸事件(翻页)
	 */
	public void setInterceptEnable(boolean enable) {
		mInterceptEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mInterceptEnable && super.onInterceptTouchEvent(ev);
	}
}
