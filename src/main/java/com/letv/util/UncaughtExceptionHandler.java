/*
 * The constructor captures the default handler installed at that moment, so an instance must be
 * built before it is set as the new default.
 */
package com.letv.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with the app's package, then hands it to the handler that was
 * installed before, so the process still ends as it would have.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public UncaughtExceptionHandler(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(mContext.getPackageName(), "uncaught exception in " + thread.getName(), ex);
		// With no earlier handler, the exception is only logged and the process is not ended here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
