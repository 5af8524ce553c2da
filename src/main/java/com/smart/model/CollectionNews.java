/*
 * Pairs any saved item with the time it was saved, kept as a string; both parts can be set and
 * neither is checked.
 */
package com.smart.model;

/**
 * 收藏的内容及收藏时间
 */
public class CollectionNews<T> {
	private T t;
	private String collection_time;

	public T getT() {
		return t;
	}

	public void setT(T t) {
		this.t = t;
	}

	public String getCollection_time() {
		return collection_time;
	}

	public void setCollection_time(String collection_time) {
		this.collection_time = collection_time;
	}
}
