/*
 * A user submission: poster name, icon, message text, picture address, type and post time. The
 * fields have only getters, so callers can read them but not change them.
 */
package com.smart.model;

/**
 * 爆料，type 为 "vod" 或 "image"，posttime 单位为秒
 */
public class BaoLiao extends Base {
	private String username;
	private String icon;
	private String message;
	private String picurl;
	private String type;
	private long posttime;

	public String getUsername() {
		return username;
	}

	public String getIcon() {
		return icon;
	}

	public String getMessage() {
		return message;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getType() {
		return type;
	}

	public long getPosttime() {
		return posttime;
	}
}
