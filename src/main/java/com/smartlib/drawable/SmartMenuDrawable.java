/*
 * Drawable made only of lines drawn with one round-capped stroke paint: three horizontal bars when
 * closed and two crossing diagonals when open. Its intrinsic size is 24 dp square. Every setter
 * that changes the paint or the status invalidates the drawable so its host redraws it.
 */
package com.smartlib.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Menu icon: three bars when closed, an X when open.
 */
public class SmartMenuDrawable extends Drawable {

	public static final int STATUS_OPEN = 10001;
	public static final int STATUS_CLOSE = 10002;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mSize;
	private int mStatus = STATUS_CLOSE;

	/**
	 * @param strokeWidth bar thickness in dp
	 */
	public SmartMenuDrawable(Context context, int strokeWidth) {
		float density = context.getResources().getDisplayMetrics().density;
		// 24 dp rounded to pixels: at density 3 this is 72.
		mSize = (int) (24 * density + 0.5f);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(strokeWidth * density);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
		invalidateSelf();
	}

	/**
	 * @param status STATUS_OPEN (10001) or STATUS_CLOSE (10002)
	 */
	public void setStatus(int status) {
		mStatus = status;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The ends are inset by half the stroke so the round caps stay inside the bounds: with 72
		// px bounds and a 6 px stroke, left is 3 and right is 69.
		float half = mPaint.getStrokeWidth() / 2;
		float left = b.left + half;
		float right = b.right - half;
		// The bars sit a fifth in from the top and bottom: for 72 px bounds, top is 14.4 and
		// bottom is 57.6.
		float top = b.top + b.height() / 5f;
		float bottom = b.bottom - b.height() / 5f;
		if (mStatus == STATUS_OPEN) {
			// The X spans a square as wide as the bars' vertical span and centred horizontally, so
			// both diagonals run at 45 degrees.
			float l = b.exactCenterX() - (bottom - top) / 2;
			float r = b.exactCenterX() + (bottom - top) / 2;
			canvas.drawLine(l, top, r, bottom, mPaint);
			canvas.drawLine(l, bottom, r, top, mPaint);
		} else {
			canvas.drawLine(left, top, right, top, mPaint);
			canvas.drawLine(left, b.exactCenterY(), right, b.exactCenterY(), mPaint);
			canvas.drawLine(left, bottom, right, bottom, mPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
