/*
 * Each entry is three preference keys in one file: the value under its key, its save time under
 * key#time, and an optional lifetime under key#threshold. saveCache writes the value and time, and
 * setTimeThresHold writes only the lifetime. getCache compares the age with the lifetime and
 * deletes all three keys once the entry has expired. All methods are static, and every write uses
 * commit, so it is on disk when the call returns.
 */
package com.letv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small string cache kept in the app's preferences. Each entry remembers when it was saved and
 * is dropped once it is older than its threshold (ms). An entry with no threshold of its own keeps
 * DEFAULT_TIME_THRESHOLD; Long.MAX_VALUE keeps it for good.
 */
public class LeCacheManager {

	private static final long DEFAULT_TIME_THRESHOLD = 24 * 60 * 60 * 1000L;
	private static final String PREFS = "com.letv.cache";
	private static final String TIME = "#time";
	private static final String THRESHOLD = "#threshold";
	private static LeCacheManager instance;

	public static LeCacheManager getInstance() {
		if (instance == null) {
			instance = new LeCacheManager();
		}
		return instance;
	}

	/**
	 * The cached value, or null when there is none or it has expired.
	 */
	public static String getCache(Context context, String key) {
		SharedPreferences prefs = prefs(context);
		String value = prefs.getString(key, null);
		if (value == null) {
			return null;
		}
		// An entry with no saved time counts from 0, so it is past any threshold smaller than the
		// current time in ms. Example: with a lifetime of 60000, a read 90000 ms after saving
		// gives 90000 > 60000, and the entry is removed.
		long age = System.currentTimeMillis() - prefs.getLong(key + TIME, 0);
		if (age > prefs.getLong(key + THRESHOLD, DEFAULT_TIME_THRESHOLD)) {
			prefs.edit().remove(key).remove(key + TIME).remove(key + THRESHOLD).commit();
			return null;
		}
		return value;
	}

	/**
	 * Stores the value and restarts its age; a threshold set before stays.
	 */
	public static void saveCache(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).putLong(key + TIME, System.currentTimeMillis()).commit();
	}

	public static void setTimeThresHold(Context context, String key, long timeThreshold) {
		prefs(context).edit().putLong(key + THRESHOLD, timeThreshold).commit();
	}

	public static void deleteAll(Context context) {
		// Clears values, times and thresholds alike.
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
