/*
 * Tests the device settings screen against the stub server. Setup logs in an account; open()
 * starts the screen and waits until its first requests have settled; each test then acts on a
 * control and waits for the expected command to appear in COMMANDS. A listener on the server state
 * records every device command. restoreDevice resets the fields the tests change, so each test
 * starts with an online device, its light on and no timer.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.service.CountDownService;
import com.letv.stub.StubServer;
import com.letv.stub.StubState;
import com.letv.util.LePreferences;

import net.orange_box.storebox.StoreBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DevicePropertyActivityTest {
	/** Every device command the stand-in carried out, as "type status". */
	private static final List<String> COMMANDS = new CopyOnWriteArrayList<String>();
	/**
	 * Set by the first setup that adds the listener, so later setups in this class do not add it
	 * again. COMMANDS is copy-on-write because server threads add to it while the test thread
	 * reads and clears it.
	 */
	private static boolean listening;

	private StubState state;
	private DevicePropertyActivity activity;

	/** A logged-in account with the stand-in's device; the screen opens as the profile's device row opens it. */
	@Before
	public void start() {
		state = StubServer.start().state;
		if (!listening) {
			state.addListener(new StubState.DeviceListener() {
				@Override
				public void onDeviceCommand(String type, String status, int sid) {
					COMMANDS.add(type + " " + status);
				}
			});
			listening = true;
		}
		// These preferences give the screen a device serial, a MAC and a phone number; the MAC
		// asserted on screen is the one set here.
		LePreferences preferences = StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class);
		preferences.setSNO("w3d-sno");
		preferences.setMac("A0B1C2D3E4F5");
		preferences.setTelephone("13800000000");
		// Marks the network as available before any screen checks it.
		SplashActivity.isInternetAvailable = true;
	}

	@After
	public void restoreDevice() {
		// Runs after every test, failed ones included, to undo the light, timer, online and
		// firmware changes the tests make.
		synchronized (state) {
			state.online = true;
			state.closetime = 0;
			state.device.addProperty("lightopen", 1);
			state.device.addProperty("newest_version", "2.0.3");
		}
	}

	/** Opens the screen and waits until the details have arrived. */
	private void open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicePropertyActivity.class);
		activity = Robolectric.buildActivity(DevicePropertyActivity.class, intent).setup().get();
		// The version text fills in only once the details have arrived, so it serves as the loaded
		// signal.
		waitFor(() -> text(R.id.currentVersionTextView).length() > 0);
		// Let any further request the opening sent reach the device before the test acts.
		int seen;
		// Repeats until a 300 ms pause brings no new command, then clears the list, so each test
		// sees only the commands its own actions caused.
		do {
			seen = COMMANDS.size();
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		} while (COMMANDS.size() != seen);
		COMMANDS.clear();
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		// Up to 100 rounds of 200 ms looper time plus 50 ms real sleep, about 20 s and 5 s in all.
		// The final idle runs callbacks posted just as the condition turned true.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the latest dialog's confirm button. */
	private void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Needs a dialog whose layout has a positiveButton id, as the CustomDialog and
		// CustomHeadsetDialog layouts do.
		dialog.findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void showsTheDeviceAndTurningTheLightOffChangesIt() throws Exception {
		open();
		assertEquals("A0B1C2D3E4F5", text(R.id.macIdTextView));
		assertEquals("V2.0.1", text(R.id.currentVersionTextView));
		assertEquals("86%", text(R.id.powerTextView));
		assertTrue(text(R.id.totalSpace).startsWith("总量:"));
		// No paid membership on the stand-in device.
		assertEquals("已过期", text(R.id.activationStateTextView));
		// The connection icon must be the drawable created from unlock_state.
		assertEquals(R.drawable.unlock_state,
				shadowOf(((ImageView) activity.findViewById(R.id.device_connection_state_imageview)).getDrawable())
						.getCreatedFromResId());
		CheckBox light = (CheckBox) activity.findViewById(R.id.projector_onoff);
		assertTrue(light.isChecked());

		// One click must send light off, drop the device's lightopen to 0 and leave the box
		// unchecked.
		light.performClick();
		waitFor(() -> COMMANDS.contains("light off"));
		assertEquals(0, state.device.get("lightopen").getAsInt());
		assertFalse(light.isChecked());
	}

	@Test
	public void choosingFifteenMinutesStartsTheCountdownAndTellsTheDevice() throws Exception {
		open();
		View countDown = activity.findViewById(R.id.countDownView);
		// Five options share the width; the second (15 minutes) is centred at 3/10 of it.
		float width = countDown.getWidth() / 5f;
		// Example: a view 500 px wide inside its padding has 100 px options, so the tap lands 150
		// px across and 50 px down from the padding. This assumes square cells.
		float x = countDown.getPaddingLeft() + 3 * width / 2;
		float y = countDown.getPaddingTop() + width / 2;
		long now = SystemClock.uptimeMillis();
		countDown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		countDown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CountDownService.class.getName(), service.getComponent().getClassName());
		// 15 minutes is 900,000 ms in the service's total_millis extra.
		assertEquals(15 * 60 * 1000L, service.getLongExtra("total_millis", 0));
		waitFor(() -> COMMANDS.contains("timingoff control"));
		assertEquals(15, state.closetime);
		// Once a timer is chosen, the shutdown control must be disabled.
		assertFalse(activity.findViewById(R.id.shutdownRippleView).isEnabled());
	}

	@Test
	public void factoryResetReachesTheDevice() throws Exception {
		open();
		synchronized (state) {
			// A 30-minute timer is set first, so the reset can be seen clearing it to 0.
			state.closetime = 30;
		}
		activity.findViewById(R.id.recoveryRelativeLayout).performClick();
		confirm();
		waitFor(() -> COMMANDS.contains("init control"));
		waitFor(() -> "设备已恢复出厂设置".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, state.closetime);
	}

	@Test
	public void powerOffAsksFirstThenTurnsTheDeviceOff() throws Exception {
		open();
		activity.findViewById(R.id.shutdownRippleView).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		confirm();
		waitFor(() -> COMMANDS.contains("power off"));
		// The status check goes first; the power command only follows its "成功".
		assertEquals("status control", COMMANDS.get(0));
		// The device ends offline; restoreDevice turns it back on after the test.
		assertFalse(state.online);
		waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewerFirmwareIsAnnounced() throws Exception {
		open();
		activity.findViewById(R.id.upgradeDeviceRelativeLayout).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The current version comes from the device and the latest from the server's
		// newest_version, which restoreDevice sets to 2.0.3.
		assertEquals("您当前的版本号:V2.0.1", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("最新设备版本号:Lexiaobao-V2.0.3,请在设备上更新",
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void theSameFirmwareIsUpToDate() throws Exception {
		synchronized (state) {
			// Equal newest and current versions must produce the up-to-date message.
			state.device.addProperty("newest_version", "2.0.1");
		}
		open();
		activity.findViewById(R.id.upgradeDeviceRelativeLayout).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("您的版本已经是最新版本啦!",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void anOfflineDeviceShowsNoPower() throws Exception {
		synchronized (state) {
			state.online = false;
		}
		open();
		// While offline, the power reading shows -- but the version is still shown.
		assertEquals("--", text(R.id.powerTextView));
		assertEquals("V2.0.1", text(R.id.currentVersionTextView));
	}
}
