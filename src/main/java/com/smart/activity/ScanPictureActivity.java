/*
 * Full-screen gallery that pages through an array of image URLs passed in the launching intent,
 * starting at a chosen index. The activity reads the URLs and the start index, then builds a pager
 * adapter whose pages each load one URL through the shared image loader. A page-change listener
 * keeps a "current/total" counter in sync. A single tap on any page toggles the title bar with
 * animations, and the back control finishes the activity. The counter, title bar and animations
 * are activity fields shared by the listener and every page.
 */
package com.smart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.smart.anim.StackTransformer;
import com.smart.common.SmartApplication;
import com.smart.interface_.SingleTapListener;
import com.smart.jiangyou.R;
import com.smart.widget.MatrixImageView;
import com.smart.widget.MatrixViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanPictureActivity extends BaseActivity implements
		View.OnClickListener {
	private String[] urls;
	private int position;

	private View mPictureTitle;
	private TextView mPictureStatus;

	private MatrixViewPager mViewPager;

	private Animation animIn;
	private Animation animOut;

	/**
	 * The extra keys here must match those read in onCreate. initialPosition is zero-based, so 2
	 * with five URLs opens the third image and shows "3/5".
	 */
	public static void startActivity(final Context context, String[] urls,
			int initialPosition) {
		Intent mIntent = new Intent(context, ScanPictureActivity.class);
		mIntent.putExtra("send_strings", urls);
		mIntent.putExtra("send_int", initialPosition);
		context.startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_picture);

		// Both extras are read with no checks, so a launch without the bundle or the URL array
		// fails here or in initView.
		urls = getIntent().getExtras().getStringArray("send_strings");
		position = getIntent().getExtras().getInt("send_int");
		animIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.mp_top_enter);
		animOut = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.mp_top_out);
		initView();
	}

	private void initView() {
		findViewById(R.id.picture_back).setOnClickListener(this);
		mPictureTitle = findViewById(R.id.picture_title);
		mViewPager = (MatrixViewPager) findViewById(R.id.picture_content);
		mViewPager.setPageTransformer(true, new StackTransformer());
		mViewPager.setAdapter(new ScanPicturePagerAdapter(
				getApplicationContext(), Arrays.asList(urls)));
		// The adapter is set first, because a pager without an adapter has no pages to move to.
		mViewPager.setCurrentItem(position);
		mViewPager.addOnPageChangeListener(new PageChangeListener());

		mPictureStatus = (TextView) findViewById(R.id.picture_status);
		// The counter is one-based for display: position 0 of 4 URLs shows "1/4".
		mPictureStatus.setText((position + 1) + "/" + urls.length);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_back:
			finish();
			break;
		default:
			break;
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			// The index is compared against the URL count before the counter is updated, so the
			// shown number stays within the total.
			if (index < urls.length) {
				mPictureStatus.setText((index + 1) + "/" + urls.length);
			}
		}
	}

	/**
	 * Builds one page per URL. Each page's key object is its inflated layout view, which
	 * isViewFromObject compares by identity and destroyItem removes from the pager.
	 */
	public class ScanPicturePagerAdapter extends PagerAdapter {

		/**
		 * The adapter keeps its own list, filled at construction, so the page count does not
		 * follow later changes to the list passed in.
		 */
		private List<String> images = new ArrayList<String>();

		private Bitmap mBitmapError;

		private LayoutInflater inflater;

		public ScanPicturePagerAdapter(Context context, List<String> images) {
			this.images.addAll(images);
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as stale after notifyDataSetChanged
			// and rebuild them all.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewPager viewPager = (ViewPager) container;
			viewPager.removeView((View) object);
		}

		/**
		 * The fallback bitmap is decoded on the first failure and then reused for every later
		 * failing page of this adapter.
		 */
		private void loadError(ImageView imageView) {
			if (mBitmapError == null) {
				mBitmapError = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_load_image_fail_large);
			}
			imageView.setImageBitmap(mBitmapError);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(
					R.layout.scan_picture_content_item, container, false);
			final MatrixImageView imageView = (MatrixImageView) imageLayout
					.findViewById(R.id.scan_picture_content_item_image);
			// On a single tap, a visible title bar is hidden and animated out. In any other state
			// the bar is shown and animated in.
			imageView.setOnMovingListener(mViewPager, new SingleTapListener() {

				@Override
				public void singleTap() {
					if (mPictureTitle.getVisibility() == View.VISIBLE) {
						mPictureTitle.setVisibility(View.GONE);
						mPictureTitle.startAnimation(animOut);
					} else {
						mPictureTitle.setVisibility(View.VISIBLE);
						mPictureTitle.startAnimation(animIn);
					}
				}

			});
			final ProgressBar progressBar = (ProgressBar) imageLayout
					.findViewById(R.id.scan_picture_item_loading);
			// The spinner shows while loading. A load failure, a null bitmap and an exception
			// while setting the bitmap all hide the spinner and fall back to the shared error
			// image.
			ImageLoader.getInstance().displayImage(images.get(position),
					imageView, SmartApplication.getInstance().getOption(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							progressBar.setVisibility(View.GONE);
							loadError(imageView);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							if (loadedImage == null) {
								loadError(imageView);
							} else {
								try {
									imageView.setImageBitmap(loadedImage);
								} catch (Exception e) {
									loadError(imageView);
								}
							}
						}
					});
			((ViewPager) container).addView(imageLayout);
			// The returned layout is the key that isViewFromObject and destroyItem later receive
			// for this page.
			return imageLayout;
		}
	}

}
