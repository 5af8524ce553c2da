/*
 * Draws a horizontal track with five ticks and a thumb for the whole values 1 to 5, and turns
 * touch positions into the nearest value. Touch and setValue both go through changeValue. It
 * clamps the value, skips one that hasn't changed, redraws and tells the listener the old and new
 * values along with their 0..1 positions.
 */
package com.smart.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分段滑块: 取值1到5,步长1,拖动或点击选最近的值
 */
public class Slider extends View {

	private static final int MIN = 1;
	private static final int MAX = 5;

	private int mValue = MIN;
	private OnPositionChangeListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Slider(Context context) {
		super(context);
	}

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置值(animation参数不做动画,直接显示)
	 */
	public void setValue(float value, boolean animation) {
		// Rounds and then clamps: 2.6 becomes 3 and 7 becomes 5; fromUser is reported as false.
		changeValue(Math.round(value), false);
	}

	public void setOnPositionChangeListener(OnPositionChangeListener l) {
		mListener = l;
	}

	private void changeValue(int value, boolean fromUser) {
		// Clamped to 1..5 first; the equality check after it means the listener hears only real
		// changes.
		value = Math.max(MIN, Math.min(MAX, value));
		if (value == mValue) {
			return;
		}
		int oldValue = mValue;
		mValue = value;
		invalidate();
		if (mListener != null) {
			mListener.onPositionChanged(this, fromUser, toPos(oldValue), toPos(value), oldValue, value);
		}
	}

	private float toPos(int value) {
		// Maps 1..5 to 0, 0.25, 0.5, 0.75 and 1, the fraction along the track used both for
		// drawing and for the listener.
		return (value - MIN) / (float) (MAX - MIN);
	}

	private float radius() {
		// The 8dp thumb radius also insets both ends of the track, so the thumb stays inside the
		// view at 1 and at 5.
		return 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (200 * density), widthMeasureSpec),
				resolveSize((int) (40 * density), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Example: track from x 20 to 220 (width 200), touch at x 130 gives pos 0.55 and value
			// 1 + round(2.2) = 3; touches past either end give pos below 0 or above 1, which
			// changeValue clamps.
			float left = getPaddingLeft() + radius();
			float width = getWidth() - getPaddingRight() - radius() - left;
			// A zero or negative width, before layout or with too much padding, gives pos 0 and so
			// value 1 instead of a division by zero.
			float pos = width > 0 ? (event.getX() - left) / width : 0;
			changeValue(MIN + Math.round(pos * (MAX - MIN)), true);
			// Returning true on DOWN keeps the following MOVE and UP events coming to this view.
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		float left = getPaddingLeft() + r;
		float right = getWidth() - getPaddingRight() - r;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float density = getResources().getDisplayMetrics().density;
		mPaint.setColor(0xfffa9513);
		mPaint.setStrokeWidth(2 * density);
		canvas.drawLine(left, cy, right, cy, mPaint);
		for (int i = MIN; i <= MAX; i++) {
			// Same formula as the thumb, so each tick sits exactly where the thumb lands for its
			// value.
			float x = left + (right - left) * toPos(i);
			canvas.drawLine(x, cy - 4 * density, x, cy + 4 * density, mPaint);
		}
		canvas.drawCircle(left + (right - left) * toPos(mValue), cy, r, mPaint);
	}

	public interface OnPositionChangeListener {
		void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos,
				int oldValue, int newValue);
	}
}
