/*
 * The startup image, holding only its picture address.
 */
package com.smart.model;

/**
 * 启动图片
 */
public class Start_img {
	private String picurl;

	public String getPicurl() {
		return picurl;
	}
}
