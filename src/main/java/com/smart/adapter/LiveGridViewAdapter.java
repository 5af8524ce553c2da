/*
 * Binds Live items to grid cells and marks the cell whose id equals curLiveId as playing.
 * setCurlLiveId stores a new id and returns the old one. Each status view is tagged with
 * "live_gv_item" plus the live id. A new curLiveId shows only in cells bound after the change.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.jiangyou.R;
import com.smart.model.Live;
import com.smart.utils.DeviceUtil;
import com.smart.utils.ImageUtil;
import com.smartlib.adapter.SmartBaseAdapter;
import com.smartlib.adapter.SmartViewHolder;

import java.util.List;

public class LiveGridViewAdapter extends SmartBaseAdapter<Live> {

	/**
	 * Starts at -1, so before any id is set only an item whose id is -1 would show as playing.
	 */
	private int curLiveId = -1;
	
	/**
	 * Field initializers run after the super constructor, which is when mContext is read. If half
	 * the screen is 540 px and the margin 45 px, the width is 495 and the height 495 * 9 / 16 =
	 * 278.
	 */
	private int imgWidth = DeviceUtil.getScreenWidth(mContext) / 2 - DeviceUtil.dip2px(mContext, 15);
	private int imgHeight = imgWidth * 9 / 16;// 第一个图片高度
	/**
	 * One LayoutParams object is shared by the image in every cell.
	 */
	private RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
			imgHeight);

	public LiveGridViewAdapter(Context context, List<Live> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void convert(SmartViewHolder helper, Live item) {
		helper.setText(R.id.live_gv_title, item.getTitle());
		
		if(curLiveId == item.getId())//当前正在播放的直播
		{
			changeToPlay((TextView) helper.getView(R.id.live_gv_status));
		}else
		{
			changeToNoPlay((TextView) helper.getView(R.id.live_gv_status));
		}
		
		helper.getView(R.id.live_gv_img).setLayoutParams(mParams);
		// 图片
		ImageUtil.displayImageNormal(item.getPicurl(),
				(ImageView) helper.getView(R.id.live_gv_img));

		// The tag is built from the item id, e.g. "live_gv_item12" for id 12.
		helper.getView(R.id.live_gv_status).setTag("live_gv_item"+item.getId());
	}

	public int setCurlLiveId(int liveId)
	{
		// Returns the previous id; calling with 3 and then 7 makes the second call return 3.
		int tLiveId = curLiveId;
		this.curLiveId = liveId;
		return tLiveId;
	}
	
	public void changeToPlay(TextView textView) {
		textView.setText("直播中");
		textView.setBackgroundResource(R.drawable.live_playing_status_bg);
		textView.setTextColor(mContext.getResources().getColor(R.color.pl_primary));
	}

	public void changeToNoPlay(TextView textView) {
		textView.setText("播放");
		textView.setBackgroundResource(R.drawable.live_play_status_bg);
		textView.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
	}
	
}
