/*
 * Vertical layout, built in code, of a white tab strip over a ViewPager. The strip holds a
 * HorizontalScrollView with a RadioGroup of tabs and an indicator bar under them, and grey arrows
 * laid over its left and right ends. Checking a tab moves the pager, the indicator and the scroll
 * position through selectTab. Pager scrolling slides the indicator, and a page selection checks
 * the tab with that index, which runs selectTab again. Every offset assumes each tab is mTabWidth
 * pixels wide, so the indicator shows only after setBottomScrollWidth is given a positive width.
 */
package com.smartlib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Scrollable row of tabs with an indicator bar under the checked tab, over a ViewPager.
 * Tab ids are the tab indexes.
 */
public class SmartHorizontalTabScrollViewPager extends LinearLayout {

	private HorizontalScrollView mScrollView;
	private RadioGroup mRadioGroup;
	private View mIndicator;
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
	private ViewPager mViewPager;
	/**
	 * Zero until setBottomScrollWidth is called. While it is zero, the indicator is 0 px wide,
	 * every offset computed from it is 0, and tabs added meanwhile wrap their content.
	 */
	private int mTabWidth = 0;

	public SmartHorizontalTabScrollViewPager(Context context) {
		this(context, null);
	}

	public SmartHorizontalTabScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		initView(context);
	}

	private void initView(Context context) {
		FrameLayout tabLayout = new FrameLayout(context);
		tabLayout.setBackgroundColor(Color.WHITE);

		mScrollView = new HorizontalScrollView(context);
		mScrollView.setHorizontalScrollBarEnabled(false);
		LinearLayout tabs = new LinearLayout(context);
		tabs.setOrientation(VERTICAL);
		mRadioGroup = new RadioGroup(context);
		mRadioGroup.setOrientation(HORIZONTAL);
		// The tabs are 40 dp high, with a 3 dp indicator under them.
		tabs.addView(mRadioGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(40)));
		mIndicator = new View(context);
		mIndicator.setBackgroundColor(Color.parseColor("#fa9513"));
		tabs.addView(mIndicator, new LayoutParams(mTabWidth, dp(3)));
		mScrollView.addView(tabs);
		tabLayout.addView(mScrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mLeftArrow = createArrow(context, true);
		tabLayout.addView(mLeftArrow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, Gravity.LEFT));
		mRightArrow = createArrow(context, false);
		tabLayout.addView(mRightArrow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mViewPager = new ViewPager(context);
		// FragmentPagerAdapter needs the pager's id; the fragment manager looks it up from above
		// the tabs, whose ids are the small tab indexes, so keep clear of those
		int id = View.generateViewId();
		while (id < 1000) {
			id = View.generateViewId();
		}
		mViewPager.setId(id);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// RadioGroup reports -1 when the check is cleared, which must not reach selectTab
				// as a tab index.
				if (checkedId >= 0) {
					selectTab(checkedId);
				}
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// With tabs 200 px wide and page 1 scrolled 30% toward page 2, the indicator sits
				// at 1.3 * 200 = 260 px.
				mIndicator.setTranslationX((position + positionOffset) * mTabWidth);
			}

			@Override
			public void onPageSelected(int position) {
				// Checking the tab fires the listener above, which runs selectTab; setCurrentItem
				// is skipped there because the pager is already on this page.
				mRadioGroup.check(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// View.setOnScrollChangeListener exists from API level 23.
		mScrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				updateArrows();
			}
		});
	}

	private ImageView createArrow(Context context, boolean left) {
		// The path lies in a 1 by 1 unit square that PathShape stretches to the drawable's 8 by 12
		// dp. The left arrow points to x 0 and the right arrow to x 1.
		Path path = new Path();
		if (left) {
			path.moveTo(1, 0);
			path.lineTo(0, 0.5f);
			path.lineTo(1, 1);
		} else {
			path.moveTo(0, 0);
			path.lineTo(1, 0.5f);
			path.lineTo(0, 1);
		}
		path.close();
		ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 1, 1));
		arrow.getPaint().setColor(Color.GRAY);
		arrow.setIntrinsicWidth(dp(8));
		arrow.setIntrinsicHeight(dp(12));
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(arrow);
		// CENTER keeps the arrow at its intrinsic size, in the middle of the full-height view.
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setPadding(dp(4), 0, dp(4), 0);
		iv.setBackgroundColor(Color.WHITE);
		iv.setVisibility(GONE);
		return iv;
	}

	private int dp(float value) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 5.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Moves the pager, the indicator and the scroll position to the tab.
	 */
	private void selectTab(int index) {
		if (mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index);
		}
		mIndicator.setTranslationX(index * mTabWidth);
		// Centres the tab in the scroll view. With tabs 200 wide in a 720 wide view, tab 3 scrolls
		// to 600 - 260 = 340. The negative targets of the first tabs are clamped to 0 by the
		// scroll view.
		mScrollView.smoothScrollTo(index * mTabWidth - (mScrollView.getWidth() - mTabWidth) / 2, 0);
	}

	private void updateArrows() {
		// canScrollHorizontally(-1) is true while the strip is not at its left end, and 1 checks
		// the right end.
		mLeftArrow.setVisibility(mScrollView.canScrollHorizontally(-1) ? VISIBLE : GONE);
		mRightArrow.setVisibility(mScrollView.canScrollHorizontally(1) ? VISIBLE : GONE);
	}

	public void setViewPagerAdapter(PagerAdapter adapter) {
		mViewPager.setAdapter(adapter);
	}

	public void setOffscreenPageLimit(int limit) {
		mViewPager.setOffscreenPageLimit(limit);
	}

	/**
	 * @param rb a tab whose id is its index
	 */
	public void addRadioButton(RadioButton rb) {
		// The tab takes mTabWidth once it is set and otherwise wraps its content; its height fills
		// the 40 dp group.
		mRadioGroup.addView(rb, new RadioGroup.LayoutParams(mTabWidth > 0 ? mTabWidth
				: LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void changeRadioGroup(int index) {
		// check does not fire the listener when this tab is already checked, so selectTab is also
		// called directly.
		mRadioGroup.check(index);
		selectTab(index);
	}

	/**
	 * Width of every tab and of the indicator, in px.
	 */
	public void setBottomScrollWidth(int width) {
		mTabWidth = width;
		// The existing layout params are changed in place, and requestLayout applies the new
		// width.
		mIndicator.getLayoutParams().width = width;
		mIndicator.requestLayout();
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			mRadioGroup.getChildAt(i).getLayoutParams().width = width;
		}
		mRadioGroup.requestLayout();
		// Keeps the indicator under the current page once the width changes.
		mIndicator.setTranslationX(mViewPager.getCurrentItem() * width);
	}

	/**
	 * @param colorResId colour resource of the indicator
	 */
	public void setScrollTabColor(int colorResId) {
		// Takes a colour resource id, not a colour value.
		mIndicator.setBackgroundColor(getResources().getColor(colorResId));
	}

	/**
	 * Shows each arrow while the tabs can scroll that way.
	 */
	public void showAndHideArrow() {
		// the tabs are measured only after the next layout
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				updateArrows();
			}
		});
	}

	public int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}
}
