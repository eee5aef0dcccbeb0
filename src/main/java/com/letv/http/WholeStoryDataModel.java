/*
 * Getters only; the fields are filled by name during deserialization.
 */
package com.letv.http;

/**
 * One story category: its id, name and sort order.
 */
public class WholeStoryDataModel {
	private int id;
	private String name;
	private int sort;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSort() {
		return sort;
	}
}
