/*
 * Drives the home page list. Row 0 holds the shortcut grid from HomePageGridViewAdapter. Each
 * later row n shows section n-1 of mListData as one large picture (sub-item 0) followed by a stack
 * of small items (sub-items 1 onward). getItemViewType gives each of the first ten positions its
 * own type, so a recycled row only comes back to the position that created it, with its small-item
 * views already built. Large and small items carry the row position in their tag and the sub-item
 * index in their id; onClick turns these back into a HomePageSubItem and opens NewsPlayer with a
 * News built from it. Grid clicks broadcast, open VoteActivity or ShowWapActivity, or show a
 * toast.
 */
package com.smart.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.activity.ShowWapActivity;
import com.smart.activity.VoteActivity;
import com.smart.common.SmartApplication;
import com.smart.helpers.ToastHelper;
import com.smart.jiangyou.R;
import com.smart.model.HomePageItem;
import com.smart.model.HomePageSubItem;
import com.smart.model.News;
import com.smart.player.NewsPlayer;
import com.smart.utils.DeviceUtil;
import com.smart.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页ListView适配器
 * 
 */
public class HomePageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Sections shown from row 1 on; the constructor replaces this empty list with the caller's
	 * list, without copying it.
	 */
	private List<HomePageItem> mListData = new ArrayList<HomePageItem>();
	private Context mContext;
	private HomePageGridViewAdapter mGVAdapter;
	private int mHeight;

	public HomePageAdapter(Context context, List<HomePageItem> list) {
		mContext = context;
		mListData = list;
		mGVAdapter = new HomePageGridViewAdapter(context);
		// Large picture height for a 16:9 frame across the full screen width, e.g. a width of 1080
		// gives 9720 / 16 = 607 after integer division.
		mHeight = DeviceUtil.getScreenWidth(context) * 9 / 16;
	}

	@Override
	public int getCount() {
		// The extra row is the grid at position 0, so row n reads mListData.get(n - 1).
		return mListData.size() + 1;// 加1代表多一个gridview
	}

	@Override
	public Object getItem(int position) {
		// No data object is exposed; getView reads row content straight from mListData.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderFirst mHolderFirst = null;
		ViewHolderSecond mHolderSecond = null;
		// Type 0 is the grid row; any other type is a section row.
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == 0) {// 第一部分
				mHolderFirst = new ViewHolderFirst();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.homepage_first_part, null);
				mHolderFirst.mGridView = (GridView) convertView
						.findViewById(R.id.homegpage_gridview);
				convertView.setTag(mHolderFirst);
			} else {
				mHolderSecond = new ViewHolderSecond();

				// Small item views kept so the bind step below can fill them without searching the
				// layout again.
				mHolderSecond.mListItem = new ArrayList<View>();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.homepage_second_part, null);
				// 修改大图的高度
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView
						.findViewById(R.id.second_part_large_item)
						.getLayoutParams();
				// The height is changed on the existing params object, so the large item takes the
				// 16:9 height without calling setLayoutParams.
				params.height = mHeight;
				mHolderSecond.color = convertView
						.findViewById(R.id.second_part_color);
				mHolderSecond.title = (TextView) convertView
						.findViewById(R.id.second_part_title);
				mHolderSecond.mImageView = (ImageView) convertView
						.findViewById(R.id.homepage_large_iv);
				mHolderSecond.mTextView = (TextView) convertView
						.findViewById(R.id.homepage_large_tv);
				mHolderSecond.mLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.second_part_small_item);
				// 设置tag和listener
				convertView.setTag(mHolderSecond);

				// Starts at 1 because sub-item 0 is the large picture, so a section with 4
				// sub-items gets 3 small views, each followed by a 1 px divider. Each view's id is
				// its sub-item index and its tag is the row position; onClick reads both back.
				for (int i = 1; i < mListData.get(position - 1).getListdata()
						.size(); i++) {// 以大图片为第0位
					View itemView = LayoutInflater
							.from(mContext)
							.inflate(R.layout.homepage_samll_item, null);
					itemView.setId(i);
					itemView.setTag(position);
					itemView.setOnClickListener(this);
					mHolderSecond.mLinearLayout.addView(itemView,
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
					mHolderSecond.mListItem.add(itemView);
					// 添加分割线
					mHolderSecond.mLinearLayout.addView(LayoutInflater.from(
							mContext).inflate(R.layout.dividing_line, null),
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				}

				// 大图片
				convertView.findViewById(R.id.second_part_large_item).setTag(
						position);
				// The large item is tagged with the row position like the small items; onClick
				// maps its layout id to sub-item 0.
				convertView.findViewById(R.id.second_part_large_item)
						.setOnClickListener(this);
			}

		} else {
			if (type == 0) {
				mHolderFirst = (ViewHolderFirst) convertView.getTag();
			} else {
				mHolderSecond = (ViewHolderSecond) convertView.getTag();
			}
		}

		if (type == 0) {
			// 第一部分的初始化数据
			mHolderFirst.mGridView.setColumnWidth(DeviceUtil
					.getScreenWidth(mContext) / 4);
			mHolderFirst.mGridView.setAdapter(mGVAdapter);
			mHolderFirst.mGridView.setOnItemClickListener(this);
		} else {
			// 设置颜色和标题
			if (position % 2 == 0) {
				mHolderSecond.color
						.setBackgroundResource(R.color.homepage_title_yl);
			} else {
				mHolderSecond.color
						.setBackgroundResource(R.color.homepage_title_z);
			}
			mHolderSecond.title
					.setText(mListData.get(position - 1).getName());
			// 大图
			ImageUtil.displayImageLarge(
					mListData.get(position - 1).getListdata().get(0)
							.getPicurl(), mHolderSecond.mImageView);
			mHolderSecond.mTextView
					.setText(mListData.get(position - 1).getListdata().get(0)
							.getTitle());
			// 小图
			for (int i = 0; i < mHolderSecond.mListItem.size(); i++) {
				// Small view i shows sub-item i + 1, the same offset used when the views were
				// created.
				ImageUtil
						.displayImageLarge(
								mListData.get(position - 1).getListdata()
										.get(i + 1).getPicurl(),
								(ImageView) mHolderSecond.mListItem.get(i)
										.findViewById(R.id.homepage_sub_item_img));
				((TextView) mHolderSecond.mListItem.get(i).findViewById(
						R.id.homepage_sub_item_title)).setText(mListData
						.get(position - 1).getListdata().get(i + 1).getTitle());
			}
		}

		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Each row has its own type; rows past the declared count are not recycled.
		return position < getViewTypeCount() ? position : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// Types 0 to 9 cover positions 0 to 9; getItemViewType never returns a value at or above
		// this count except IGNORE_ITEM_VIEW_TYPE.
		return 10;
	}

	class ViewHolderFirst {
		GridView mGridView;
	}

	class ViewHolderSecond {
		View color;
		TextView title;
		ImageView mImageView;
		TextView mTextView;
		LinearLayout mLinearLayout;
		List<View> mListItem;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Grid positions 0 and 5 open no screen; they send a broadcast carrying the clicked
		// position in "send_int".
		if(position == 0 || position == 5)
		{
			intent.putExtra("send_int", position);
			intent.setAction("com.smatrt.jiangyou.bc.homepage_turn_on"); 
			mContext.sendBroadcast(intent);
		}else if(position == 1)
		{
			// Positions 1 and 2 both open VoteActivity and differ only in the "send_string" value.
			intent.setClass(mContext, VoteActivity.class);
			intent.putExtra("send_string", "huodong");
			mContext.startActivity(intent);
		}else if(position == 2)
		{
			intent.setClass(mContext, VoteActivity.class);
			intent.putExtra("send_string", "meishi");
			mContext.startActivity(intent);
		}else if(position == 3)
		{
			// The forum entry needs a logged-in user; without one only a toast is shown.
			if(SmartApplication.getInstance().getCurrentUser() == null)
			{
				ToastHelper.showToastShort("请先登录");
			}else
			{
				intent.setClass(mContext, ShowWapActivity.class);
				intent.putExtra("send_title", "论坛");
				// Name and password are passed through Uri.encode so characters such as & or =
				// cannot split the query string.
				intent.putExtra("send_string", "http://www.news-portal.example/bbs/discuz_login_api.php?action=login&username="+Uri.encode(SmartApplication.getInstance().getCurrentUser().getName())+"&password="+Uri.encode(SmartApplication.getInstance().getCurrentUser().getPassword()));
				mContext.startActivity(intent);
			}
		}
		else if(position == 4)
		{
			intent.setClass(mContext, ShowWapActivity.class);
			intent.putExtra("send_title", "违章");
			intent.putExtra("send_string", "http://m.weizhang8.cn");
			mContext.startActivity(intent);
		}else if(position == 6)
		{
			intent.setClass(mContext, ShowWapActivity.class);
			intent.putExtra("send_title", "挂号");
			intent.putExtra("send_string", "http://wy.guahao.com");
			mContext.startActivity(intent);
		}else
		{
			// Positions 7 and above show an "in development" toast.
			ToastHelper.showToastShort("开发中...");
		}

	}

	@Override
	public void onClick(View v) {
		// The large item keeps its layout id, which maps to sub-item 0; a small item's id is its
		// sub-item index. The tag is the row position, so a small view with id 2 in row 3 opens
		// mListData.get(2).getListdata().get(2).
		int subid = v.getId() == R.id.second_part_large_item ? 0 : v.getId();
		startToShowContent(mListData.get((Integer) v.getTag() - 1).getListdata()
				.get(subid));
	}

	private void startToShowContent(HomePageSubItem homePageSubItem) {
		// Only id, picture, title, vodid and post time are copied over; the picture list holds the
		// single picurl.
		News mNews = new News();
		mNews.setId(homePageSubItem.getId());
		mNews.setPicurl(Arrays.asList(new String[] { homePageSubItem
				.getPicurl() }));
		mNews.setTitle(homePageSubItem.getTitle());
		mNews.setVodid(homePageSubItem.getVodid());
		mNews.setPosttime(homePageSubItem.getPosttime());
		Intent intent = new Intent(mContext, NewsPlayer.class);
		Bundle bundle = new Bundle();
		// The News travels as a Serializable extra under "send_object".
		bundle.putSerializable("send_object", mNews);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

}
