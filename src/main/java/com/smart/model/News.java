/*
 * A news item with a title, several picture addresses, a video id, post time in seconds, a hit
 * count, a description and an ifvote flag. Every field except hits has a setter, so code can build
 * or change an item locally. VoteFragment passes it through a Bundle, so the picurl list must be
 * serializable.
 */
package com.smart.model;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻，posttime 单位为秒
 */
public class News extends Base implements Serializable {
	private String title;
	private List<String> picurl;
	private String vodid;
	private long posttime;
	private int hits;
	private String description;
	private int ifvote;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getPicurl() {
		return picurl;
	}

	public void setPicurl(List<String> picurl) {
		this.picurl = picurl;
	}

	public String getVodid() {
		return vodid;
	}

	public void setVodid(String vodid) {
		this.vodid = vodid;
	}

	public long getPosttime() {
		return posttime;
	}

	public void setPosttime(long posttime) {
		this.posttime = posttime;
	}

	public int getHits() {
		return hits;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * VoteFragment checks for a logged-in user before opening an item whose ifvote is 1 or 2.
	 */
	public int getIfvote() {
		return ifvote;
	}

	public void setIfvote(int ifvote) {
		this.ifvote = ifvote;
	}
}
