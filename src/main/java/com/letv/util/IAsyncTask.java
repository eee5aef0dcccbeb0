/*
 * Both methods receive the activity the CustomAsyncTask was built with; onRecieveData may be given
 * a null result.
 */
package com.letv.util;

import android.app.Activity;

/**
 * The work of a CustomAsyncTask: doInbackground runs off the main thread, onRecieveData on it.
 */
public interface IAsyncTask {
	ResponseResult doInbackground(Activity activity);

	void onRecieveData(Activity activity, ResponseResult result);
}
