package com.letv.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.letv.activity.SplashActivity;
import com.letv.event.DownloadState;
import com.letv.event.OnDownloadStateChangeEvent;
import com.letv.service.DeviceStateListener;
import com.letv.service.MediaType;
import com.letv.service.PlayState;
import com.letv.stub.StubServer;
import com.letv.stub.StubState;
import com.letv.util.Config;
import com.letv.util.HttpUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class LeSocketManagerServiceTest {
	private static final String PHONE = "13800000000";
	private static final String MAC = "A0B1C2D3E4F5";

	private StubState stub;
	private ServiceController<LeSocketManagerService> controller;
	private LeSocketManagerService service;
	private final Device device = new Device();
	private final List<ServiceController<LeSocketManagerService>> links = new ArrayList<>();

	/** What the device reports, as DeviceMonitorService2 hears it. */
	static class Device implements DeviceStateListener {
		boolean connected, nextFailed, remoteLogin;
		PlayState state;
		MediaType type;
		JSONObject data;

		public void onConnectionChanged(boolean isConnected) { connected = isConnected; }
		public void onPowerChanged(int power) {}
		public void onUpgrade(int status) {}
		public void onCheckDeviceVersion(String version) {}
		public void onPlayMedia(PlayState state, MediaType type, JSONObject data) {
			this.state = state;
			this.type = type;
			this.data = data;
		}
		public void onPlayPause() {}
		public void onPlayResume() {}
		public void onPlayPrevFailed() {}
		public void onPlayNextFailed() { nextFailed = true; }
		public void onRemoteLogin() { remoteLogin = true; }
	}

	/** Hears the download states, as CompleteDownloadFragment does. */
	public static class Downloads {
		final int episode;
		DownloadState last;

		Downloads(int episode) {
			this.episode = episode;
		}

		@Subscribe
		public void onEvent(OnDownloadStateChangeEvent event) {
			if (event.getResourceId() == episode) last = event.getDownloadState();
		}
	}

	/** Logged in as SplashActivity.loadAccount leaves it, bound as DeviceMonitorService2 binds. */
	@Before
	public void start() throws Exception {
		stub = StubServer.start().state;
		SplashActivity.isLogin = true;
		SplashActivity.isDeviceVersionMatch = false;
		Config.PHONE_NUM = PHONE;
		Config.MAC_ID = MAC;
		controller = Robolectric.buildService(LeSocketManagerService.class).create();
		service = ((LeSocketManagerService.MyBinder) controller.get().onBind(new Intent())).getService();
		service.setDeviceStateListener(device);
		controller.startCommand(0, 1);
		waitFor(() -> device.connected);
	}

	@After
	public void stop() {
		controller.destroy();
		for (ServiceController<LeSocketManagerService> link : links) link.destroy();
	}

	/** A relay of the test's own, and another service instance started to link to it. */
	private ServerSocket link(Device listener) throws Exception {
		ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName(Config.g_ServerIP));
		int port = Config.FILE_PORT;
		Config.FILE_PORT = relay.getLocalPort();
		try {
			ServiceController<LeSocketManagerService> link = Robolectric.buildService(LeSocketManagerService.class).create();
			links.add(link);
			link.get().setDeviceStateListener(listener);
			link.startCommand(0, 1);
			return relay;
		} finally {
			Config.FILE_PORT = port;
		}
	}

	/** The next connection a link makes to the relay, while the clock moves on by step. */
	private static Socket accept(ServerSocket relay, Duration step) throws Exception {
		relay.setSoTimeout(50);
		for (int i = 0; i < 1200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(step);
			try {
				return relay.accept();
			} catch (SocketTimeoutException e) {
				// not yet
			}
		}
		throw new AssertionError("the link did not connect");
	}

	private static void write(Socket phone, String text) throws Exception {
		phone.getOutputStream().write(text.getBytes("US-ASCII"));
		phone.getOutputStream().flush();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	private boolean reports(PlayState state, int videoId) {
		return state.equals(device.state) && device.data != null && device.data.optInt("VideoId") == videoId;
	}

	private static Intent detailsBroadcast() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("device.details.update.event".equals(i.getAction())) return i;
		}
		return null;
	}

	@Test
	public void connectedDeviceSendsItsDetails() throws Exception {
		waitFor(() -> detailsBroadcast() != null);
		Intent details = detailsBroadcast();
		assertEquals(MAC, details.getStringExtra("macid"));
		assertEquals(stub.device.get("volume").getAsInt(), details.getIntExtra("volume", -1));
		assertEquals(8589934592L, details.getLongExtra("discsize", 0));
		// firmware V2.0.1 is the oldest the app accepts
		assertTrue(SplashActivity.isDeviceVersionMatch);
		assertEquals(201, SplashActivity.CURRENT_DEVICE_VERSION);

		// after a firmware update the book gate reads the new version
		try {
			service.requestUpgrade();
			waitFor(() -> SplashActivity.CURRENT_DEVICE_VERSION == 203);
		} finally {
			synchronized (stub) {
				stub.device.addProperty("version", "V2.0.1");
			}
		}
	}

	@Test
	public void pushedEpisodeAndSocketCommandsComeBackAsDeviceReports() throws Exception {
		assertTrue(HttpUtils.operateDevice("sno", Config.key, "play", "cartoon", 101, 1, -1, -1).isSuccess());
		waitFor(() -> reports(PlayState.Playing, 101));
		assertEquals(MediaType.Collection, device.type);
		assertEquals(11, device.data.getInt("parentid"));
		assertEquals(1, device.data.getInt("orderid"));

		service.playNext();
		waitFor(() -> reports(PlayState.Playing, 102));
		assertEquals(2, device.data.getInt("orderid"));

		// episode 103 is paid and this device has no membership
		service.playNext();
		waitFor(() -> device.nextFailed);

		service.playPause();
		waitFor(() -> reports(PlayState.Pause, 102));
	}

	@Test
	public void downloadProgressIsPostedOnTheEventBus() throws Exception {
		int free = -1;
		for (int id : new int[] { 101, 102, 104, 106, 107 }) {
			if (!stub.downloads.containsKey(id)) free = id;
		}
		Downloads subscriber = new Downloads(free);
		EventBus.getDefault().register(subscriber);
		try {
			assertTrue(HttpUtils.operateDevice("sno", Config.key, "download", "", free, -1, -1, -1).isSuccess());
			waitFor(() -> subscriber.last == DownloadState.None);
			waitFor(() -> subscriber.last == DownloadState.Downloading);
		} finally {
			EventBus.getDefault().unregister(subscriber);
		}
	}

	@Test
	public void loginOnAnotherPhoneEndsThisOne() throws Exception {
		Socket other = new Socket(Config.g_ServerIP, Config.FILE_PORT);
		try {
			OutputStream out = other.getOutputStream();
			out.write(("\u0001{\"code\":200,\"data\":{\"macid\":\"" + MAC + "\",\"uid\":\"" + PHONE + "\"}}\u0002").getBytes("UTF-8"));
			out.flush();
			waitFor(() -> device.remoteLogin);
			assertFalse(service.sendSocket("ping"));
			assertTrue(firstFrame(other.getInputStream()).contains("\"type\":\"connect\""));
		} finally {
			other.close();
		}
	}

	@Test
	public void framesJoinedOrSplitAcrossReadsAreEachHandled() throws Exception {
		Device other = new Device();
		try (ServerSocket relay = link(other); Socket phone = accept(relay, Duration.ZERO)) {
			// two frames and the start of a third in one write: the last 32-character read is short
			write(phone, "\u0001{\"code\":100,\"type\":\"connect\"}\u0002"
					+ "\u0001{\"code\":102,\"data\":{\"type\":\"radio\",\"PlayState\":\"playing\",\"VideoId\":7}}\u0002"
					+ "\u0001{\"code\":102,\"data\":{\"type\":\"cartoon\",\"PlayState\":\"pa");
			waitFor(() -> other.connected && other.type == MediaType.Radio);
			write(phone, "use\",\"VideoId\":9}}\u0002");
			waitFor(() -> other.type == MediaType.Collection);
			assertEquals(PlayState.Pause, other.state);
			assertEquals(9, other.data.getInt("VideoId"));
		}
	}

	@Test
	public void serverClosingTheLinkIsReportedAndConnectedAgain() throws Exception {
		Device other = new Device();
		try (ServerSocket relay = link(other)) {
			try (Socket phone = accept(relay, Duration.ZERO)) {
				write(phone, "\u0001{\"code\":100,\"type\":\"connect\"}\u0002");
				waitFor(() -> other.connected);
			}
			// seen by the reader itself, before any heartbeat
			waitFor(() -> !other.connected);
			// the retry 2 s later falls within 30 s of the first connect, so it waits for those
			accept(relay, Duration.ofSeconds(1)).close();
		}
	}

	@Test
	public void linkStartedWithoutNetworkConnectsWhenItIsBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		NetworkInfo up = manager.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		try (ServerSocket relay = link(new Device())) {
			network.setActiveNetworkInfo(up);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			accept(relay, Duration.ofSeconds(1)).close();
		}
	}

	private static String firstFrame(InputStream in) throws Exception {
		StringBuilder frame = new StringBuilder();
		int c;
		while ((c = in.read()) != 0x1) {
			assertTrue(c >= 0);
		}
		while ((c = in.read()) != 0x2 && c >= 0) {
			frame.append((char) c);
		}
		return frame.toString();
	}
}
