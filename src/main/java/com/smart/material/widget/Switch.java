/*
 * Draws a two-state toggle: a rounded track with a round thumb that sits left when off and right
 * when on, and a click flips it. performClick goes through setChecked, which is also the public
 * setter. Either way the view redraws and the listener is told only when the state really changes.
 */
package com.smart.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: 打开时橙色圆点在右,关闭时灰色圆点在左,点击切换
 */
public class Switch extends View {

	private boolean mChecked;
	private OnCheckedChangeListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public Switch(Context context) {
		super(context);
		// Made clickable so that taps reach performClick; both constructors do this.
		setClickable(true);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			invalidate();
			if (mListener != null) {
				mListener.onCheckedChanged(this, checked);
			}
		}
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
		mListener = l;
	}

	@Override
	public boolean performClick() {
		// The state flips before super.performClick(), so an OnClickListener on the view already
		// sees the new value.
		setChecked(!mChecked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The thumb radius is half the smaller inner side; for example, 44x28dp with no padding
		// gives a radius of 14dp, filling the height.
		float radius = Math.min(w / 2, h / 2);
		float cy = getPaddingTop() + h / 2;
		// 轨道
		mPaint.setColor(mChecked ? 0xfffdd5a8 : 0xffdddddd);
		// The track is as tall as the thumb's radius, half the thumb's height, and spans the full
		// inner width with fully rounded ends.
		mRect.set(getPaddingLeft(), cy - radius / 2, getPaddingLeft() + w, cy + radius / 2);
		canvas.drawRoundRect(mRect, radius / 2, radius / 2, mPaint);
		// 圆点
		mPaint.setColor(mChecked ? 0xfffa9513 : 0xff9e9e9e);
		// The thumb centre is inset by its radius, so the thumb touches but never passes the
		// track's ends.
		float cx = mChecked ? getPaddingLeft() + w - radius : getPaddingLeft() + radius;
		canvas.drawCircle(cx, cy, radius, mPaint);
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(Switch view, boolean checked);
	}
}
