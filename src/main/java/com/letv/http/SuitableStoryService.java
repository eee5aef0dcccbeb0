/*
 * Retrofit GET on /api/story that sends key and sno as query parameters and parses the reply into
 * GeneralStoryModel.
 */
package com.letv.http;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface SuitableStoryService {
    /**
     * 适应故事
     */
    @GET("/api/story")
    Call<GeneralStoryModel> listSuitableStory(@Query("key") String key, @Query("sno") String sno);

}
