/*
 * Binds one BaoLiao post to a reused list row: avatar, masked username, formatted post time,
 * message text, and an optional picture with a play mark for video posts.
 */
package com.smart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.smart.common.SmartApplication;
import com.smart.jiangyou.R;
import com.smart.model.BaoLiao;
import com.smart.utils.DateUtil;
import com.smart.utils.ImageUtil;
import com.smart.utils.StringUtil;
import com.smartlib.adapter.SmartBaseAdapter;
import com.smartlib.adapter.SmartViewHolder;

import java.util.List;

public class TalkAboutListViewAdapter extends SmartBaseAdapter<BaoLiao> {

	public TalkAboutListViewAdapter(Context context, List<BaoLiao> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(SmartViewHolder helper, BaoLiao item) {
		ImageView icon = helper.getView(R.id.talkabout_item_icon);
		// Rows are reused, so any pending avatar load on this view is cancelled before the default
		// drawable is set; otherwise an older item's image could land on it later.
		if (StringUtil.isEmpty(item.getIcon())) {
			ImageLoader.getInstance().cancelDisplayTask(icon);
			icon.setImageResource(R.drawable.user_gender_boy);
		} else {
			ImageLoader.getInstance().displayImage(item.getIcon(), icon,
					SmartApplication.getInstance().getOptionNormal(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							// Once a bitmap arrives it is shown rounded; a null bitmap leaves the
							// loader's own result in place.
							if (bitmap != null) {
								((ImageView) view).setImageBitmap(ImageUtil.getRoundImage(bitmap));
							}
						}
					});
		}
		helper.setText(R.id.talkabout_item_username, StringUtil.hidePhoneNumber(item.getUsername()));
		helper.setText(R.id.talkabout_item_time, DateUtil.getDate(item.getPosttime() * 1000));
		helper.setText(R.id.talkabout_item_message, item.getMessage());

		ImageView image = helper.getView(R.id.talkabout_item_image);
		// Hiding both views matters in a reused row, which may still show a previous post's
		// picture and play mark.
		if (StringUtil.isEmpty(item.getPicurl())) {
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setVisibility(View.GONE);
			helper.getView(R.id.talkabout_item_play).setVisibility(View.GONE);
		} else {
			// Made visible again for the same reason; the play mark shows only when the type is
			// exactly "vod".
			image.setVisibility(View.VISIBLE);
			ImageUtil.displayImageNormal(item.getPicurl(), image);
			// 视频显示播放标记
			helper.getView(R.id.talkabout_item_play).setVisibility(
					"vod".equals(item.getType()) ? View.VISIBLE : View.GONE);
		}
	}

}
