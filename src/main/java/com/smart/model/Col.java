/*
 * A column made of the id from Base and a display name.
 */
package com.smart.model;

/**
 * 栏目
 */
public class Col extends Base {
	private String name;

	public String getName() {
		return name;
	}
}
