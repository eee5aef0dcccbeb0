/*
 * Decides where the app starts and holds the app-wide login and device state. onCreate shows the
 * splash without a title bar and loads the saved account with loadAccount. It then waits
 * SPLASH_MILLIS before opening the next screen and finishing. LoginActivity calls loadAccount
 * again after a login, so the flags and Config follow the preferences.
 */
package com.letv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dorrobex.A6961908129125.R;
import com.letv.util.Config;
import com.letv.util.LePreferences;
import com.letv.util.Tools;

/**
 * The launcher: shows the splash for a moment, then opens HomeActivity when a login is saved,
 * else LoginActivity. Its static flags hold the state of the login, the device and the baby
 * that the other screens and services read and set.
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Delay in milliseconds before the next screen opens.
	 */
	private static final long SPLASH_MILLIS = 1500;

	/**
	 * Static fields live as long as the process. loadAccount sets three of these flags, and other
	 * code sets the rest; ConnectDeviceActivity also sets isDeviceBinded.
	 */
	public static boolean isLogin = false;
	public static boolean isDeviceActivated = false;
	public static boolean isDeviceBinded = false;
	public static boolean isBabyInfoFilled = false;
	public static boolean isReady = false;
	public static boolean isDeviceVersionMatch = false;
	public static boolean isInternetAvailable = true;
	public static int CURRENT_DEVICE_VERSION = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout has no @InjectView fields, so injection is skipped.
		setContentViewWithoutInject(R.layout.splash_layout);
		hideTitleView();
		loadAccount(mLePreferences);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// isLogin was set by loadAccount before this runnable was posted.
				Class<?> next = isLogin ? HomeActivity.class : LoginActivity.class;
				startActivity(new Intent(SplashActivity.this, next));
				finish();
			}
		}, SPLASH_MILLIS);
	}

	/**
	 * Takes the saved account into the login flags and Config's account fields.
	 */
	static void loadAccount(LePreferences preferences) {
		// An empty or missing account number, as on a fresh install, leaves isLogin false and
		// leads to LoginActivity.
		isLogin = Tools.isNotEmpty(preferences.getSNO());
		isDeviceBinded = Tools.isNotEmpty(preferences.getMac());
		isBabyInfoFilled = Tools.isNotEmpty(preferences.getBabyName());
		Config.PHONE_NUM = preferences.getTelephone();
		Config.MAC_ID = preferences.getMac();
		Config.nickname = preferences.getParentNickname();
		Config.babyname = preferences.getBabyName();
	}
}
