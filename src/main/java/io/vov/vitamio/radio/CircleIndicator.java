/*
 * Draws one dot per ViewPager page and colours the dot of the selected page differently. While the
 * pager is being dragged or is settling, it also turns off an attached SwipeRefreshLayout.
 * setViewPager registers the shared page-change listener and builds the dots. After that, page
 * selections recolour the dots and scroll-state changes switch the refresh layout on or off; the
 * refresh layout can be attached before or after the pager.
 */
package io.vov.vitamio.radio;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * ViewPager 下方的圆点指示器，当前页为橙色；拖动 ViewPager 时禁用下拉刷新
 */
public class CircleIndicator extends LinearLayout {

	private static final int COLOR_SELECTED = 0xfffa9513;
	private static final int COLOR_NORMAL = 0xccffffff;

	private ViewPager mViewPager;
	private SwipeRefreshLayout mRefreshLayout;

	/**
	 * Only page selection and scroll state are acted on; scroll offsets are ignored.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			selectIndicator(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Refresh is enabled again only at SCROLL_STATE_IDLE. While the pager is dragging or
			// settling, a horizontal swipe cannot also start a pull-to-refresh.
			if (mRefreshLayout != null)
				mRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
		}
	};

	public CircleIndicator(Context context) {
		super(context);
		init();
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(mPageChangeListener);
		// Dots are built only here, so createIndicators has to be called again whenever the
		// adapter's page count changes.
		createIndicators(viewPager);
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
		mRefreshLayout = refreshLayout;
	}

	/**
	 * 按当前 adapter 的页数重建圆点
	 */
	public void createIndicators(ViewPager viewPager) {
		removeAllViews();
		// With no adapter there are zero dots, and the following selectIndicator call has no
		// children to colour.
		int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		// Dots are 6 dp across with 3 dp margins on each side. At density 2.0 that is a 12 px dot
		// with 6 px margins, so dot centres are 24 px apart.
		int size = (int) (6 * getResources().getDisplayMetrics().density);
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(margin, 0, margin, 0);
			addView(dot, params);
		}
		selectIndicator(viewPager.getCurrentItem());
	}

	private void selectIndicator(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every dot gets a new oval drawable on each selection. A position outside 0..count-1
			// leaves all dots in the normal colour.
			GradientDrawable bg = new GradientDrawable();
			bg.setShape(GradientDrawable.OVAL);
			bg.setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
			getChildAt(i).setBackground(bg);
		}
	}
}
