/*
 * Holds the integer id for model classes and makes them Serializable, so a subclass placed in a
 * Bundle keeps its id.
 */
package com.smart.model;

import java.io.Serializable;

/**
 * 所有带id的数据的基类（Serializable，子类放进Bundle时id一起传递）
 */
public class Base implements Serializable {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
