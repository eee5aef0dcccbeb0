/*
 * Only data is mapped; it stays null when the reply carries no list.
 */
package com.letv.http;

import java.util.List;

/**
 * One page of stories, under "data" (the paging numbers beside it are not read).
 */
public class GeneralStoryDataModel {
	private List<GeneralStoryInnerDataModel> data;

	public List<GeneralStoryInnerDataModel> getData() {
		return data;
	}
}
