/*
 * Retrofit endpoint that fetches one category's stories, adding key and category_id as query
 * parameters to the fixed type=story path.
 */
package com.letv.http;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface GeneralStoryService {
	/**
	 * 查看全部故事
	 */
	@GET("/api/collection?type=story")
	Call<GeneralStoryModel> listStory(@Query("key") String key, @Query("category_id") int categoryId);
}
