/*
 * A live or radio channel: title, picture address and stream address. Base already makes it
 * Serializable, so the extra implements changes nothing.
 */
package com.smart.model;

import java.io.Serializable;

/**
 * 直播/广播
 */
public class Live extends Base implements Serializable {
	private String title;
	private String picurl;
	private String liveurl;

	public String getTitle() {
		return title;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getLiveurl() {
		return liveurl;
	}
}
