/*
 * A set of static helpers with no shared state: system-service queries (running services, network,
 * wake lock), value checks and parsing, URL encoding, dip-to-pixel sizing, sizing a ListView to
 * its rows, and building a 3D turn. Each method stands alone, reading what it needs from the
 * Context or the view it is given.
 */
package com.letv.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.letv.animation.Rotate3dAnimation;

import net.orange_box.storebox.StoreBox;

import java.util.List;

/**
 * Small helpers shared by the app's screens and services.
 */
public class Tools {

	/**
	 * Whether a service of the given class name is running in this app.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every service the system reports, so no match is missed
		// because of a count limit.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// The name must match exactly, package included, as ServiceUtils supplies it from
				// Class.getName.
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isEmpty(Object value) {
		return !isNotEmpty(value);
	}

	/**
	 * False for null and for an empty string; any other object counts as not empty.
	 */
	public static boolean isNotEmpty(Object value) {
		if (value instanceof CharSequence) {
			// A string of spaces has a length above 0 and so counts as not empty: " " gives true.
			return ((CharSequence) value).length() > 0;
		}
		return value != null;
	}

	/**
	 * The number, or 0 when the text is not one.
	 */
	public static int strToInt(String text) {
		try {
			// trim lets " 42 " give 42; null throws a NullPointerException that is caught like a
			// bad format, so null, "", "4.2" and numbers beyond int range all give 0.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The logged-in account's serial number (SNO), which the server's calls take.
	 */
	public static String getSNO(Context context) {
		return StoreBox.create(context, LePreferences.class).getSNO();
	}

	/**
	 * A media address as a URL can carry it: characters a URL may not hold, such as spaces and
	 * Chinese, are percent-encoded; the separators, the query and escapes already in it are kept.
	 */
	public static String encodeUrl(String url) {
		// Besides the letters, digits and _-!.~'()* that Uri.encode always keeps, the allow list
		// keeps URL syntax; keeping % stops an existing %20 from becoming %2520. For example, "a
		// b.mp3?x=1" becomes "a%20b.mp3?x=1".
		return Uri.encode(url, ":/?#[]@$&+,;=%");
	}

	public static float getPixelRatio(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getPixelByDip(Context context, int dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5 +
		// 0.5, giving 5, where plain truncation would give 4.
		return (int) (dip * getPixelRatio(context) + 0.5f);
	}

	public static boolean isNetworkAvaible(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * A wake lock that keeps the screen on while recording or playing back; the caller acquires
	 * and releases it.
	 */
	public static PowerManager.WakeLock getWakeLock(Context context, String tag) {
		PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, tag);
	}

	/**
	 * Makes a ListView inside a ScrollView as tall as all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
			// without a width limit.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers lie only between rows: three rows of 40 px with a 2 px divider give 120 + 2 × 2
		// = 124 px.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * A 400 ms turn about the vertical centre line of a view of the given size, from fromDegrees to
	 * toDegrees, that keeps its end state. The view is moved back by half its width on the way out
	 * (reverse) or comes forward from there (not reverse).
	 */
	public static Rotate3dAnimation get3DRotationAnim(int width, int height, float fromDegrees,
			float toDegrees, boolean reverse) {
		Rotate3dAnimation animation = new Rotate3dAnimation(fromDegrees, toDegrees, width / 2f,
				height / 2f, width / 2f, reverse);
		animation.setDuration(400);
		animation.setFillAfter(true);
		// This interpolator starts and ends the turn slowly and is fastest midway.
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		return animation;
	}
}
