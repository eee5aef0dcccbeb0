/*
 * Passes the class's fully qualified name from getName to Tools.isServiceRunning, which compares
 * it exactly with each running service's class name.
 */
package com.letv.util;

import android.content.Context;

/**
 * Service helpers.
 */
public class ServiceUtils {

	/**
	 * Whether the given service of this app is running now.
	 */
	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
		return Tools.isServiceRunning(context, serviceClass.getName());
	}
}
