/*
 * One entry in a home-page section: title, picture address, video id kept as a string and post
 * time, plus the id from Base.
 */
package com.smart.model;

public class HomePageSubItem extends Base {
	private String title;
	private String picurl;
	private String vodid;
	private long posttime;

	public String getTitle() {
		return title;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getVodid() {
		return vodid;
	}

	public long getPosttime() {
		return posttime;
	}
}
