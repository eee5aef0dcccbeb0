/*
 * Response body for a story list, with the payload in its data field.
 */
package com.letv.http;

/**
 * 分类故事列表解析
 */
public class GeneralStoryModel extends CommonDataModel {
	public GeneralStoryDataModel data;

	public GeneralStoryDataModel getData() {
		return data;
	}

	public void setData(GeneralStoryDataModel data) {
		this.data = data;
	}
}
