/*
 * An upload response where status 1 means success; it returns the message as the error text, plus
 * the returned icon address.
 */
package com.smart.model;

/**
 * 上传结果，icon 为用户头像地址
 */
public class UploadResult extends BaseResult {
	private String icon;

	public boolean isOK() {
		return getStatus() == 1;
	}

	public String getErrMessage() {
		return getMsg();
	}

	public String getIcon() {
		return icon;
	}
}
