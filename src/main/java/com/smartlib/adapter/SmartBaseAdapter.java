/*
 * ListView adapter over a caller's list, with one row layout. getView gets a recycled or new
 * SmartViewHolder for the row and passes it, with the item, to convert, which subclasses implement
 * to fill the row. getCount and getItem read mDatas directly.
 */
package com.smartlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list, one item layout per row; subclasses bind a row in convert.
 */
public abstract class SmartBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	private int mItemLayoutId;

	public SmartBaseAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions and change when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SmartViewHolder holder = SmartViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(SmartViewHolder helper, T item);
}
