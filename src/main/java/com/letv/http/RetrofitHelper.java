/*
 * Lazily builds a single Retrofit and returns it on every later call.
 */
package com.letv.http;

import android.content.Context;

import com.letv.util.Config;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * The one Retrofit for the app's server: base URL Config.HTTP_DOMAIN, replies read by Gson.
 */
public class RetrofitHelper {
	private static Retrofit retrofit;

	/**
	 * synchronized, so two threads making the first call cannot build two instances.
	 */
	public static synchronized Retrofit getInstance(Context context) {
		if (retrofit == null) {
			retrofit = new Retrofit.Builder()
					.baseUrl(Config.HTTP_DOMAIN)
					.addConverterFactory(GsonConverterFactory.create())
					.build();
		}
		return retrofit;
	}
}
