/*
 * Status code and message shared by server responses; subclasses add the payload.
 */
package com.smart.model;

/**
 * 服务器返回的状态：status 1 表示成功，msg 为说明
 */
public class BaseResult {
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
