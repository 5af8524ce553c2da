/*
 * A top image on the home page, with title, picture, description, video id, post time and an
 * ifvote flag. TopImg extends it without adding fields.
 */
package com.smart.model;

/**
 * 首页顶部图片
 */
public class Index_img extends Base {
	private String title;
	private String picurl;
	private String description;
	private String vodid;
	private long posttime;
	private int ifvote;

	public String getTitle() {
		return title;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getDescription() {
		return description;
	}

	public String getVodid() {
		return vodid;
	}

	public long getPosttime() {
		return posttime;
	}

	public int getIfvote() {
		return ifvote;
	}
}
