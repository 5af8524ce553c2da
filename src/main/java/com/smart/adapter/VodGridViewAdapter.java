/*
 * Grid adapter for Col columns in which each cell gets only the column name; the cell's picture
 * stays as the item layout defines it.
 */
package com.smart.adapter;

import android.content.Context;

import com.smart.jiangyou.R;
import com.smart.model.Col;
import com.smartlib.adapter.SmartBaseAdapter;
import com.smartlib.adapter.SmartViewHolder;

import java.util.List;

public class VodGridViewAdapter extends SmartBaseAdapter<Col> {

	public VodGridViewAdapter(Context context, List<Col> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(SmartViewHolder helper, Col item) {
		// 栏目没有图片,保留布局中的默认图
		helper.setText(R.id.vod_col_item_name, item.getName());
	}

}
