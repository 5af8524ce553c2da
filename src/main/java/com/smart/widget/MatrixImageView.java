/*
 * Image view that zooms by pinch and double tap and pans while zoomed, working with
 * MatrixViewPager. At scale 1 it uses FIT_CENTER. The first zoom copies the FIT_CENTER matrix and
 * switches to MATRIX; mMatrix and mScale, relative to the fitted size and capped at 4, then hold
 * the state until reset returns to FIT_CENTER. Every touch feeds both detectors. The pager's
 * interception is turned off while zoomed or pinching, and turned back on at finger up if not
 * zoomed.
 */
package com.smart.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.smart.interface_.SingleTapListener;

/**
 * 可双指缩放、拖动的ImageView: 未放大时FIT_CENTER,放大后用Matrix显示
 */
public class MatrixImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mMatrix = new Matrix();
	/** 相对于FIT_CENTER的放大倍数 */
	private float mScale = 1f;
	/**
	 * Position of the tracked finger at the previous event, used for the drag delta.
	 */
	private float mLastX, mLastY;
	private MatrixViewPager mPager;
	private SingleTapListener mSingleTapListener;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public MatrixImageView(Context context) {
		super(context);
		init(context);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.FIT_CENTER);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mSingleTapListener != null) {
					mSingleTapListener.singleTap();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles: zoomed returns to fit, and fit goes to 2x around the tap
				// point.
				if (mScale > 1f) {
					reset();
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is relative to the previous scale event, so multiplying it
				// into mScale gives the new absolute scale.
				zoom(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/**
	 * 设置所在的ViewPager(放大时不让它翻页)和单击回调
	 */
	public void setOnMovingListener(MatrixViewPager pager, SingleTapListener l) {
		mPager = pager;
		mSingleTapListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			// With no drawable the view acts as a plain ImageView, since fixTranslate needs the
			// drawable's bounds.
			return super.onTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// 双指缩放时不让ViewPager拦截
			setPagerIntercept(false);
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning happens only when zoomed, with one finger, and not during a pinch, so the
			// two gestures do not compete.
			if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				fixTranslate();
				setImageMatrix(mMatrix);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setPagerIntercept(mScale <= 1f);
			break;
		}
		// 多指抬起后以剩下的手指位置继续拖动
		int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		// When pointer 0 is the one lifting, it is still part of this event, so index 1 reads the
		// finger that stays down.
		mLastX = event.getX(index);
		mLastY = event.getY(index);
		return true;
	}

	private void zoom(float scale, float focusX, float focusY) {
		// For example, mScale 1.5 times a factor of 4 gives 6, clamped to 4. Any result at or
		// below 1 returns to fit rather than shrinking below the fitted size.
		scale = Math.min(scale, MAX_SCALE);
		if (scale <= 1f) {
			reset();
			return;
		}
		if (mScale <= 1f) {
			// 以FIT_CENTER的显示矩阵为起点
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		// postScale multiplies onto the current matrix, so only the ratio to the previous scale is
		// applied: going from 2 to 3 posts 1.5.
		float factor = scale / mScale;
		mScale = scale;
		mMatrix.postScale(factor, factor, focusX, focusY);
		fixTranslate();
		setImageMatrix(mMatrix);
		setPagerIntercept(false);
	}

	private void reset() {
		mScale = 1f;
		mMatrix.reset();
		// ViewPager在手指抬起(ACTION_UP)后才恢复拦截,避免缩放手势中途交给它
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * 图片比View大时不留空白边,比View小时居中
	 */
	private void fixTranslate() {
		// Maps the drawable's bounds through the matrix to get the image's rectangle in the view.
		// In a view 1000 wide, an image 800 wide at left 50 is centred with dx = 100 - 50 = 50. An
		// image 2000 wide at left 30 gets dx = -30, so its left edge meets the view's.
		RectF rect = new RectF(getDrawable().getBounds());
		mMatrix.mapRect(rect);
		float dx = 0, dy = 0;
		int w = getWidth(), h = getHeight();
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	private void setPagerIntercept(boolean enable) {
		if (mPager != null) {
			mPager.setInterceptEnable(enable);
		}
	}
}
