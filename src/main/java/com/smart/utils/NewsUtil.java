/*
 * Opens the news player for a home-page banner item. The banner's fields are copied into a News
 * object, which goes to NewsPlayer as the serializable extra "send_object"; an id of -1 shows a
 * toast instead.
 */
package com.smart.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.smart.helpers.ToastHelper;
import com.smart.model.Index_img;
import com.smart.model.News;
import com.smart.player.NewsPlayer;

import java.util.Arrays;

public class NewsUtil {

	/**
	 * 打开首页顶部图片对应的内容；id 为 -1 表示内容不存在
	 */
	public static void showNewsContent(Activity activity, Index_img index) {
		if (index.getId() == -1) {
			ToastHelper.showToastShort("内容不存在");
			return;
		}
		// Only these seven fields are carried over, and the other fields stay as a new News has
		// them.
		News news = new News();
		news.setId(index.getId());
		news.setDescription(index.getDescription());
		news.setPosttime(index.getPosttime());
		news.setTitle(index.getTitle());
		news.setVodid(index.getVodid());
		news.setPicurl(Arrays.asList(index.getPicurl()));
		news.setIfvote(index.getIfvote());
		Intent intent = new Intent(activity, NewsPlayer.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("send_object", news);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
