/*
 * Supplies the home page shortcut grid from two resource arrays, labels from homepage_grid_strs
 * and icons from homepage_grid_imgs, paired by index. Item views are reused through a ViewHolder
 * stored in each view's tag.
 */
package com.smart.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.jiangyou.R;

import java.util.Arrays;
import java.util.List;

/**
 * 首页GridView适配器
 * 
 */
public class HomePageGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListStr;
	private TypedArray imgs;

	public HomePageGridViewAdapter(Context context) {
		mContext = context;
		// The item count comes from the label array, so the icon array needs at least as many
		// entries, since getDrawable(position) runs for every label.
		mListStr = Arrays.asList(mContext.getResources().getStringArray(
				R.array.homepage_grid_strs));
		// The TypedArray is kept for the adapter's lifetime so getView can fetch icons by index.
		imgs = mContext.getResources().obtainTypedArray(
				R.array.homepage_grid_imgs);
	}

	@Override
	public int getCount() {
		return mListStr.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.homepage_gv_item, null);
			mHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.gv_img);
			mHolder.mTextView = (TextView) convertView
					.findViewById(R.id.gv_textview);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Icon and label come from the same index; reordering only one of the two arrays pairs
		// them wrongly.
		mHolder.mImageView.setImageDrawable(imgs.getDrawable(position));
		mHolder.mTextView.setText(mListStr.get(position));
		return convertView;
	}

	// 内部类
	class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
	}

}
