/*
 * A thin wrapper over Picasso bound to one Context. DisplayImage builds a request on each call and
 * targets the view, leaving threading, caching and the cancelling of stale loads on reused views
 * to Picasso.
 */
package com.letv.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads pictures from their URLs into image views, off the main thread, with a memory and a disk
 * cache.
 */
public class ImageLoader {
	private final Context mContext;

	public ImageLoader(Context context) {
		mContext = context;
	}

	/**
	 * Shows the picture at url in imageView; a later call for the same view replaces an earlier
	 * one still loading. With isLoadOnlyFromCache only a cached copy is shown and nothing is
	 * fetched. An empty url clears the view.
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		// Empty text is turned into null because Picasso rejects an empty path string but accepts
		// null.
		RequestCreator request = Picasso.with(mContext).load(Tools.isEmpty(url) ? null : url);
		if (isLoadOnlyFromCache) {
			request.networkPolicy(NetworkPolicy.OFFLINE);
		}
		request.into(imageView);
	}
}
