/*
 * Image button that builds its own round background in code: an oval GradientDrawable in a fixed
 * colour. The icon is centred and shrunk but never enlarged, with 12 dp of padding on every side,
 * converted with the screen density.
 */
package com.smart.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 圆形悬浮按钮
 */
public class ButtonFloat extends ImageButton {

	public ButtonFloat(Context context) {
		super(context);
		init();
	}

	public ButtonFloat(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(0xfffa9513);
		setBackground(bg);
		setScaleType(ScaleType.CENTER_INSIDE);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * 设置按钮中间的图标
	 */
	public void setDrawableIcon(Drawable drawable) {
		setImageDrawable(drawable);
	}
}
