/*
 * Process-wide state for the app. It keeps a static instance and an application context, both set
 * in onCreate, plus a static order number and collection and order ids. At startup it installs a
 * crash handler for all threads. If DeviceMonitorService2 is already running, it sends that
 * service a start intent flagged with "stop_service". forgetUser resets the ids, clears the
 * "com.letv.user" preferences used by the input screens, and marks SplashActivity.isLogin false.
 */
package com.letv.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.letv.service.DeviceMonitorService2;
import com.letv.util.Tools;
import com.letv.util.UncaughtExceptionHandler;

public class LeXiaoBaoApplication extends Application {
	private final boolean isDebug;
	/**
	 * Null until onCreate runs, so getInstance returns null before that.
	 */
	public static LeXiaoBaoApplication instance;

	public LeXiaoBaoApplication() {
		// Always false; no other code here changes it.
		this.isDebug = false;
	}

	public static String ordernumber=null;
	private int collectionId;
	private int orderId;

	public int getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public static LeXiaoBaoApplication getInstance() {
		return instance;
	}

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();

		// getAppContext returns null until this line has run.
		context = this.getApplicationContext();

		instance = this;

		// Crash handle
		UncaughtExceptionHandler handler = new UncaughtExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(handler);

		// The service is checked by its class name string, and the request goes out as a
		// startService intent carrying the "stop_service" extra.
		if (Tools.isServiceRunning(getApplicationContext(), "com.letv.service.DeviceMonitorService2")) {
			Intent stopServiceIntent = new Intent(this, DeviceMonitorService2.class);
			stopServiceIntent.putExtra("stop_service", true);
			startService(stopServiceIntent);
		}
	}

	public void forgetUser() {
		collectionId=0;
		orderId=0;

		SharedPreferences prefs = getSharedPreferences("com.letv.user", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the preferences are cleared before the login flag is
		// reset; ordernumber is not touched.
		prefs.edit().clear().commit();
		SplashActivity.isLogin = false;
	}

	public static Context getAppContext() {
		return context;
	}
}
