/*
 * One home-page section: its name and its list of entries, which the getter returns as it is held.
 */
package com.smart.model;

import java.util.List;

/**
 * 首页的一个栏目，listdata 第0项为大图
 */
public class HomePageItem {
	private String name;
	private List<HomePageSubItem> listdata;

	public String getName() {
		return name;
	}

	public List<HomePageSubItem> getListdata() {
		return listdata;
	}
}
