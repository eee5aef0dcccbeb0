/*
 * Retrofit endpoint that fetches the story category list with a key query parameter and parses it
 * into WholeStoryModel.
 */
package com.letv.http;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface WholeStoryService {
    /**
     * 故事分类列表解析
     */
    @GET("/api/category?type=story")
    Call<WholeStoryModel> listStories(@Query("key")String key);
}
