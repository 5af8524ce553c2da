/*
 * Binds News items to list rows through SmartBaseAdapter's convert hook: title, formatted post
 * time, hit count and the first picture.
 */
package com.smart.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.common.SmartApplication;
import com.smart.jiangyou.R;
import com.smart.model.News;
import com.smart.utils.DateUtil;
import com.smart.utils.StringUtil;
import com.smartlib.adapter.SmartBaseAdapter;
import com.smartlib.adapter.SmartViewHolder;

import java.util.List;

public class InformationAdapter extends SmartBaseAdapter<News> {

	public InformationAdapter(Context context, List<News> mDatas, int itemLayoutId) {
		
		super(context, mDatas, itemLayoutId);
		
	}

	@Override
	public void convert(SmartViewHolder helper, News item) {
		helper.setText(R.id.item_title, item.getTitle());
		// posttime is treated as seconds and multiplied by 1000 to get milliseconds before
		// formatting.
		helper.setText(R.id.item_posttime,DateUtil.getDateThree(item.getPosttime()*1000));
		helper.setText(R.id.item_hits, "浏览:"+item.getHits()+"次");
		
		// The first picture loads only when the list is non-null, non-empty and its first URL
		// passes StringUtil.isEmpty; otherwise the load-failure drawable is set, which also
		// replaces any image left over in a reused row.
		if(item.getPicurl() != null && !item.getPicurl().isEmpty() && !StringUtil.isEmpty(item.getPicurl().get(0)))
		{
			ImageLoader.getInstance().displayImage(item.getPicurl().get(0), (ImageView)helper.getView(R.id.item_img), SmartApplication.getInstance().getOptionNormal());
		}else
		{
			helper.setImageResource(R.id.item_img, R.drawable.default_load_image_fail_normal);
		}
	}

}
