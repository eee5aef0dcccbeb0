package com.letv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.compat.Compatibility;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.LeXiaoBaoApplication;
import com.letv.activity.RadioDetailActivity;
import com.letv.activity.SplashActivity;
import com.letv.net.LeSocketManagerService;
import com.letv.stub.StubServer;
import com.letv.stub.StubState;
import com.letv.util.Config;
import com.letv.util.HttpUtils;
import com.letv.util.LePreferences;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.orange_box.storebox.StoreBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DeviceMonitorService2Test {
	private static final String PHONE = "13800000000";
	private static final String MAC = "A0B1C2D3E4F5";

	private StubState stub;
	private ServiceController<LeSocketManagerService> socket;
	private ServiceController<DeviceMonitorService2> player;
	private View window;

	/** Logged in as LoginActivity leaves it; HomeActivity starts the socket service and the player with "check". */
	@Before
	public void start() throws Exception {
		stub = StubServer.start().state;
		Application app = RuntimeEnvironment.getApplication();
		SplashActivity.isLogin = true;
		SplashActivity.isDeviceVersionMatch = false;
		Config.PHONE_NUM = PHONE;
		Config.MAC_ID = MAC;
		LePreferences preferences = StoreBox.create(app, LePreferences.class);
		preferences.setSNO("sno");
		preferences.setMac(MAC);

		socket = Robolectric.buildService(LeSocketManagerService.class).create();
		Intent bind = new Intent(app, LeSocketManagerService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, LeSocketManagerService.class), socket.get().onBind(bind));
		socket.startCommand(0, 1);
		player = Robolectric.buildService(DeviceMonitorService2.class,
				new Intent(app, DeviceMonitorService2.class).putExtra("check", true)).create().startCommand(0, 1);
		// the floating window it added
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view.findViewById(R.id.player_layout_folded) != null) window = view;
		}
		// connected, and the firmware (V2.0.1) found new enough
		waitFor(() -> SplashActivity.isDeviceVersionMatch && !"设备不在线".equals(title()));
	}

	@After
	public void stop() {
		if (player != null) {
			player.destroy();
		}
		socket.destroy();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	private String title() {
		return ((TextView) window.findViewById(R.id.current_playing_title_textview)).getText().toString();
	}

	private int playPauseImage() {
		return shadowOf(((ImageView) window.findViewById(R.id.folded_play_pause_imageview)).getDrawable()).getCreatedFromResId();
	}

	private boolean devicePaused() {
		synchronized (stub) {
			return stub.paused;
		}
	}

	/** Pushes episode 101 (collection 11, first episode) and waits until the window shows it playing. */
	private void playFirstEpisode() throws Exception {
		assertTrue(HttpUtils.operateDevice("sno", Config.key, "play", "cartoon", 101, 1, -1, -1).isSuccess());
		waitFor(() -> "小熊过河 第1集".equals(title()) && playPauseImage() == R.drawable.pause_btn);
	}

	@Test
	public void playReportShowsTheEpisodeAndPlayPauseReachesTheDevice() throws Exception {
		playFirstEpisode();
		assertEquals("小熊过河 第1集", ((TextView) window.findViewById(R.id.expanded_title_textview)).getText().toString());
		assertEquals(11, LeXiaoBaoApplication.getInstance().getCollectionId());

		// the button shows what a tap will do: pause while playing, play while paused
		window.findViewById(R.id.folded_play_pause_imageview).performClick();
		waitFor(() -> devicePaused() && playPauseImage() == R.drawable.playing_btn);

		window.findViewById(R.id.folded_play_pause_imageview).performClick();
		waitFor(() -> !devicePaused() && playPauseImage() == R.drawable.pause_btn);
	}

	@Test
	public void playModeChangesAtOnceWhilePausedAndThroughTheDeviceWhilePlaying() throws Exception {
		playFirstEpisode();
		DeviceMonitorService2.CurrentPlayMode = 2;
		View mode = window.findViewById(R.id.play_mode_imageview);
		TextView notice = (TextView) window.findViewById(R.id.pattern_notification_textview);

		// playing: the device takes the next mode (sequential -> single, sent as 1) before it shows
		mode.performClick();
		waitFor(() -> DeviceMonitorService2.CurrentPlayMode == 0);
		assertEquals("已切换到单集播放模式", notice.getText().toString());
		synchronized (stub) {
			assertEquals(1, stub.playMode);
		}

		window.findViewById(R.id.folded_play_pause_imageview).performClick();
		waitFor(() -> devicePaused() && playPauseImage() == R.drawable.playing_btn);
		// paused: changed here only
		mode.performClick();
		assertEquals(1, DeviceMonitorService2.CurrentPlayMode);
		assertEquals("已切换到单集循环模式", notice.getText().toString());
		synchronized (stub) {
			assertEquals(1, stub.playMode);
		}
	}

	@Test
	public void destroyedPlayerRunsNoMoreOfflineChecks() throws Exception {
		player.get().onConnectionChanged(false);
		View cover = window.findViewById(R.id.folded_music_view).findViewById(R.id.avatar);
		player.destroy();
		player = null;
		// the check (every 5 minutes) would play the offline animation in place of the cover
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertEquals(View.VISIBLE, cover.getVisibility());
	}

	/** The older floating player, kept though the app does not start it: a tap on its open tray runs launchActivity. */
	@Test
	public void olderPlayerOpensThePlayingRadio() throws Exception {
		ServiceController<DeviceMonitorService> older = Robolectric.buildService(DeviceMonitorService.class).create();
		try {
			Method launch = DeviceMonitorService.class.getDeclaredMethod("launchActivity", MediaType.class, Bundle.class);
			launch.setAccessible(true);
			Bundle radio = new Bundle();
			radio.putString("tittle", "晚安儿歌");
			launch.invoke(older.get(), MediaType.Radio, radio);
			Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(RadioDetailActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals("晚安儿歌", opened.getStringExtra("tittle"));
		} finally {
			older.destroy();
		}
	}

	@Test
	public void loginOfTheSameAccountElsewhereShowsTheNoticeAndForgetsTheUser() throws Exception {
		// As on a phone for this app's targetSdk 22: clearing preferences tells no listener of a
		// null key (Robolectric turns that change on for every target, and StoreBox fails on it).
		Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(119147584L)));
		try {
			forgetsTheUserAfterTheNotice();
		} finally {
			Compatibility.clearOverrides();
		}
	}

	private void forgetsTheUserAfterTheNotice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("com.letv.user", Context.MODE_PRIVATE).edit().putString("baby_image", "b.png").commit();
		Socket other = new Socket(Config.g_ServerIP, Config.FILE_PORT);
		try {
			OutputStream out = other.getOutputStream();
			out.write(("\u0001{\"code\":200,\"data\":{\"macid\":\"" + MAC + "\",\"uid\":\"" + PHONE + "\"}}\u0002").getBytes("UTF-8"));
			out.flush();
			waitFor(() -> !SplashActivity.isLogin);
		} finally {
			other.close();
		}
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("下线通知", ((TextView) notice.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) notice.findViewById(R.id.message)).getText().toString().startsWith("您的帐号已经在其它手机登录"));
		assertTrue(app.getSharedPreferences("com.letv.user", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(View.GONE, window.getVisibility());
		assertTrue(shadowOf(player.get()).isStoppedBySelf());

		// its button takes the user home
		notice.findViewById(R.id.positiveButton).performClick();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals("com.letv.activity.HomeActivity", home.getComponent().getClassName());
		assertFalse(notice.isShowing());

		// the next start asks for a login again
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("com.letv.activity.LoginActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
