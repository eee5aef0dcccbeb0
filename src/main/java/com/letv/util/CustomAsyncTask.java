/*
 * Pairs an Activity with an IAsyncTask. doInBackground keeps the optional error text from
 * execute's first argument and calls the task's background part. onPostExecute does nothing if the
 * activity is gone or finishing. Otherwise it shows a toast for a null result when error text was
 * given, then always passes the result, null included, to onRecieveData.
 */
package com.letv.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Runs an IAsyncTask: its background part off the main thread, then hands the result to it on
 * the main thread unless the activity is finishing. execute(errorText) also tells the user
 * errorText when the background part returns no result.
 */
public class CustomAsyncTask extends AsyncTask<String, Void, ResponseResult> {
	private final Activity mActivity;
	private final IAsyncTask mTask;
	private String mErrorText;

	public CustomAsyncTask(Activity activity, IAsyncTask task) {
		mActivity = activity;
		mTask = task;
	}

	@Override
	protected ResponseResult doInBackground(String... params) {
		if (params != null && params.length > 0) {
			mErrorText = params[0];
		}
		return mTask.doInbackground(mActivity);
	}

	@Override
	protected void onPostExecute(ResponseResult result) {
		// A finishing activity gets neither the toast nor the callback, so its views aren't
		// touched during teardown.
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		if (result == null && mErrorText != null) {
			Toast.makeText(mActivity, mErrorText, Toast.LENGTH_SHORT).show();
		}
		mTask.onRecieveData(mActivity, result);
	}
}
