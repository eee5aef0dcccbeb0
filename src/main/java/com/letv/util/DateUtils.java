/*
 * Stateless static helpers. getTime and getDate turn seconds and months into display text by
 * integer division and remainder; getStringDateShort turns Unix seconds into a day. descSort
 * orders map rows by a numeric field through valueOf, and showToast shows short text.
 */
package com.letv.util;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Formatting of times, dates and ages for display, list ordering, and the short toast.
 */
public class DateUtils {

	/**
	 * Seconds as minutes and two-digit seconds: 0 gives "0:00", 65 gives "1:05", 3725 gives
	 * "62:05".
	 */
	public static String getTime(int seconds) {
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * A time in Unix seconds as its day, "yyyy-MM-dd", in the phone's time zone; an empty string
	 * when the text is not a number.
	 */
	public static String getStringDateShort(String unixSeconds) {
		try {
			// Multiplied by 1000 because Date takes milliseconds; a null or non-numeric text
			// throws and ends in the empty string.
			long millis = Long.parseLong(unixSeconds.trim()) * 1000L;
			// A new SimpleDateFormat is made on each call, since a shared one isn't thread-safe.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * An age in months as text: under a year in months ("8个月"), whole years in years ("3岁"),
	 * otherwise both ("1岁6个月").
	 */
	public static String getDate(int months) {
		int years = months / 12;
		int rest = months % 12;
		if (years == 0) {
			return rest + "个月";
		}
		if (rest == 0) {
			return years + "岁";
		}
		return years + "岁" + rest + "个月";
	}

	/**
	 * Sorts the rows by the integer under key, smallest first. The sort is stable, so rows with
	 * equal values keep their order; a row without the key counts as the smallest.
	 */
	public static void descSort(List<? extends Map<String, Object>> list, final String key) {
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				// Integer.compare instead of subtraction: a missing key counts as
				// Integer.MIN_VALUE, and MIN_VALUE minus 5 would overflow to a large positive
				// number, putting that row last.
				return Integer.compare(valueOf(lhs, key), valueOf(rhs, key));
			}
		});
	}

	private static int valueOf(Map<String, Object> row, String key) {
		Object value = row.get(key);
		return value == null ? Integer.MIN_VALUE : Tools.strToInt(value.toString());
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
