/*
 * Retrofit endpoint that POSTs the login with a single data query string and parses the reply as
 * EncryptedCommonDataModel of LeUser2.
 */
package com.letv.http;

import com.letv.domain.LeUser2;

import retrofit.Call;
import retrofit.http.POST;
import retrofit.http.Query;

public interface LoginService {

    @POST("/api/v1_0/user/login")
    Call<EncryptedCommonDataModel<LeUser2>> login(@Query("data")String data);
}
