/*
 * Binds Live items as list rows: title, picture through ImageUtil, and a shallow gray background
 * set on each row's whole view.
 */
package com.smart.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.smart.jiangyou.R;
import com.smart.model.Live;
import com.smart.utils.ImageUtil;
import com.smartlib.adapter.SmartBaseAdapter;
import com.smartlib.adapter.SmartViewHolder;

import java.util.List;

public class RadioListViewAdapter extends SmartBaseAdapter<Live> {

	/**
	 * Context kept from the constructor and used to look up the background color.
	 */
	private Context mContext;
	
	public RadioListViewAdapter(Context context, List<Live> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		mContext = context;
	}

	@Override
	public void convert(SmartViewHolder helper, Live item) {
		helper.setText(R.id.homepage_sub_item_title, item.getTitle());
		
		ImageUtil.displayImageNormal(
				item.getPicurl(),
				(ImageView) helper.getView(R.id.homepage_sub_item_img));
		//设置背景颜色
		helper.getConvertView().setBackgroundColor(mContext.getResources().getColor(R.color.shallow_gray));
	}

}
