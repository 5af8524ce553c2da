/*
 * A comment holding its text, author name and post time in seconds, plus the id from Base, with
 * getters only.
 */
package com.smart.model;

/**
 * 评论，posttime 单位为秒
 */
public class Comment extends Base {
	private String content;
	private long posttime;
	private String username;

	public String getContent() {
		return content;
	}

	public long getPosttime() {
		return posttime;
	}

	public String getUsername() {
		return username;
	}
}
