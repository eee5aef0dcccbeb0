/*
 * Plain public static fields: the parts of the server address, the app key, and values that
 * screens and services read and write about the account and its device. Nothing synchronises or
 * persists them, so they last only as long as the process.
 */
package com.letv.util;

/**
 * The server's settings and the state that screens and services share.
 * The server is the stand-in on this machine (stubs/): HTTP on HTTP_PORT, the socket relay on
 * FILE_PORT.
 */
public class Config {
	/**
	 * HTTP_DOMAIN and url are built from these once, when the class loads, so later changes to the
	 * IP or ports leave both unchanged.
	 */
	public static String g_ServerIP = "127.0.0.1";
	public static int HTTP_PORT = 18080;
	public static int FILE_PORT = 18081;
	/** Base of every HTTP call, with its trailing slash. */
	public static String HTTP_DOMAIN = "http://" + g_ServerIP + ":" + HTTP_PORT + "/";
	/** Prefix of the relative media paths (pictures, videos) the server returns. */
	public static String url = HTTP_DOMAIN;
	/** The app's key, sent with every call. */
	public static String key = "YOUR_APP_KEY";

	/** The logged-in account's telephone, its device's mac id, names and membership expiry. */
	public static String PHONE_NUM;
	public static String MAC_ID;
	public static String babyname;
	public static String nickname;
	public static String expiredAt;

	/** What the device last reported: online (1) or not, and its volume (0 to 100). */
	public static int isDeviceOnline;
	public static int current_volume;
}
