/*
 * Shows the user's collections on two tabs, news and video, each backed by a CollectionFragment
 * configured with a type key and a SmartContent path. The fragments are created before the pager
 * adapter is built, and one radio button is added per title, with its id equal to its tab index.
 * Back first asks the current fragment's check(), and closes the activity only when it returns
 * false. ShowProgressDialog and CancleProgressDialog share one dialog created lazily.
 */
package com.smart.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.smart.adapter.TabFragmentPagerAdapter;
import com.smart.common.SmartContent;
import com.smart.fragment.CollectionFragment;
import com.smart.jiangyou.R;
import com.smart.utils.DeviceUtil;
import com.smartlib.view.SmartHorizontalTabScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity {	
	private static final String[] titles = new String[] { "新闻", "视频"};
	private LayoutInflater mInflater;	
	private SmartHorizontalTabScrollViewPager mScrollViewPager;
	private List<Fragment> fragments;
	private ProgressDialog selectorDialog = null;
	private View backbtn = null;
	private TextView title = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		overridePendingTransition(R.anim.activit_enter,R.anim.activit_exit);			
		fragments = new ArrayList<Fragment>();
		InitView();
	}
	
	@SuppressLint("ResourceAsColor") 
	private void InitView(){
		mScrollViewPager = (SmartHorizontalTabScrollViewPager) findViewById(R.id.collection_viewpager);
		initFragment();
		mScrollViewPager.setViewPagerAdapter(new TabFragmentPagerAdapter<Fragment>(
				getSupportFragmentManager(), fragments));	
		// Each tab's underline is one title's share of the screen width, so a 1080-pixel screen
		// gives 540 per tab.
		mScrollViewPager.setBottomScrollWidth(DeviceUtil.getScreenWidth(getApplicationContext()) /titles.length);
		
		title = (TextView) findViewById(com.jal.umshare.R.id.title);
		title.setText("我的收藏");
		backbtn = findViewById(R.id.back);
		backbtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CollectionActivity.this.finish();
			}
		});
				
		mInflater = getLayoutInflater();
		for (int i = 0; i < titles.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.nav_radiogroup_item, null);
			// The id equals the tab index, matching the fragment at the same position in the
			// fragments list.
			rb.setId(i);
			rb.setTextSize(16);
			rb.setText(titles[i]);
			mScrollViewPager.addRadioButton(rb);
		}		
		mScrollViewPager.showAndHideArrow();
		mScrollViewPager.changeRadioGroup(0);
		mScrollViewPager.setScrollTabColor(R.color.red);
	}	
	
	private void initFragment() {
		// Tab i gets its settings by position, so the order of titles and of the fragment list
		// must stay in step.
		for(int i=0;i<titles.length;i++){
			CollectionFragment news = new CollectionFragment();
			if(i==0){
				news.SetInitPara("type_news", SmartContent.COLLEC_NEWS_PATH);
			}else if(i==1){
				news.SetInitPara("type_video", SmartContent.COLLEC_VIDEO_PATH);
			}else if(i==2){
				news.SetInitPara("type_picture", SmartContent.COLLEC_PICTRUE_PATH);
			}
			fragments.add(news);				
		}
	}
	
	public void ShowProgressDialog() {		
		if (selectorDialog == null) {
			selectorDialog = ProgressDialog.show(this,null, "正在加载，请稍候...", true, false);
		}
		selectorDialog.show();
	}
	
	public void CancleProgressDialog() {		
		// Assumes ShowProgressDialog has already created the dialog.
		selectorDialog.cancel();
	}
	
	@Override
	public void onBackPressed() {
		// The current pager index selects the fragment, which is cast to CollectionFragment.
		Fragment f = fragments.get(mScrollViewPager.getCurrentItem());
		if(!((CollectionFragment)f).check()){
			finish();
			super.onBackPressed();
		}
	}
}
