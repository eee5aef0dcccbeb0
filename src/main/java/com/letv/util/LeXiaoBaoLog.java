/*
 * Static i and e wrap android.util.Log behind the debug flag. String.valueOf turns a null message
 * into "null", which Log would otherwise refuse with an exception.
 */
package com.letv.util;

import android.util.Log;

/**
 * The app's log, written only in debug builds.
 */
public class LeXiaoBaoLog {
	private static final boolean ENABLED = com.dorrobex.A6961908129125.BuildConfig.DEBUG;

	public static void i(String tag, String msg) {
		if (ENABLED) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (ENABLED) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
