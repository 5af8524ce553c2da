/*
 * ViewPager transformer that keeps a page leaving to the left in place, shrinking and fading it,
 * and resets every other page to normal size, opacity and depth.
 */
package com.smart.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 层叠翻页效果: 向左离开的页面停在原处,渐隐缩小,压在新进来的页面下面
 */
public class StackTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		if (position < 0 && position > -1) {
			// 抵消滑动的位移,让页面停在原处
			page.setTranslationX(-position * page.getWidth());
			// Scale goes linearly from 1 down to MIN_SCALE, e.g. position -0.5 gives 0.75 + 0.25 *
			// 0.5 = 0.875, with alpha 0.5.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 + position);
			page.setScaleX(scale);
			page.setScaleY(scale);
			page.setAlpha(1 + position);
			// 放到进来的页面下面绘制
			page.setTranslationZ(-1);
		} else {
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
			page.setAlpha(1);
			page.setTranslationZ(0);
		}
	}
}
