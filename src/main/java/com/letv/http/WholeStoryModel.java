/*
 * Response body for the story category request, with its data field holding a list of
 * WholeStoryDataModel entries.
 */
package com.letv.http;

import java.util.List;

/**
 * 故事全分类解析
 */
public class WholeStoryModel extends CommonDataModel {
	private List<WholeStoryDataModel> data;

	public List<WholeStoryDataModel> getData() {
		return data;
	}

	public void setData(List<WholeStoryDataModel> data) {
		this.data = data;
	}
}
