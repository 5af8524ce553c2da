package com.smart.common;

import android.os.Environment;

/**
 * 应用使用的文件夹
 */
public class SmartContent {
	/** 应用根目录 */
	public static final String APP_PATH = Environment.getExternalStorageDirectory() + "/jiangyou";
	/** 图片缓存目录 */
	public static final String APP_CACHE_PATH = APP_PATH + "/cache";
	/** 收藏的新闻 */
	public static final String COLLEC_NEWS_PATH = APP_PATH + "/collection/news";
	/** 收藏的视频 */
	public static final String COLLEC_VIDEO_PATH = APP_PATH + "/collection/video";
	/** 收藏的图片 */
	public static final String COLLEC_PICTRUE_PATH = APP_PATH + "/collection/picture";
}
