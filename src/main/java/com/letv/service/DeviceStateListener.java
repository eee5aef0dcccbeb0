/*
 * Callbacks the socket service fires as device reports arrive. Implementers must handle the
 * abstract methods; voice messages and the live-video link have empty defaults and can be ignored.
 * onPlayMedia passes the report's JSON data unchanged, next to the parsed state and type.
 */
package com.letv.service;

import org.json.JSONObject;

/**
 * Told by the socket service of what the device reports: the link, power, upgrade, playing
 * media, failed skips and a login of the same account elsewhere.
 */
public interface DeviceStateListener {

	void onConnectionChanged(boolean isConnected);

	void onPowerChanged(int power);

	/** The device's upgrade state; 1 means a new version can be installed. */
	void onUpgrade(int status);

	void onCheckDeviceVersion(String version);

	void onPlayMedia(PlayState state, MediaType type, JSONObject data);

	void onPlayPause();

	void onPlayResume();

	void onPlayPrevFailed();

	void onPlayNextFailed();

	/** The account logged in on another phone; the socket service has already shut down. */
	void onRemoteLogin();

	/** A voice message from the device, at this address. */
	default void onReceivedVoiceMessage(String audioPath) {
	}

	/** Whether the device reached the live video server. */
	default void onRTMPServerConnection(boolean connection) {
	}
}
