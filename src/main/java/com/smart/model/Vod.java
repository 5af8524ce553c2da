/*
 * Video details: cover picture, title, play address in ios, post time and type, where 1 marks
 * live; all are read-only.
 */
package com.smart.model;

/**
 * 视频信息，ios 为播放地址，type 为 1 表示直播
 */
public class Vod {
	private String picurl;
	private String title;
	private String ios;
	private long posttime;
	private int type;

	public String getPicurl() {
		return picurl;
	}

	public String getTitle() {
		return title;
	}

	public String getIos() {
		return ios;
	}

	public long getPosttime() {
		return posttime;
	}

	public int getType() {
		return type;
	}
}
