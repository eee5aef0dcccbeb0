/*
 * Tests the first login of an account with an emptied profile. The path runs from the splash and
 * login screens through the elder, device and baby screens to Home, and the test then checks what
 * the server's account record holds. Setup blanks three profile fields on the server's live
 * account object, and teardown puts back every key from a deep copy, because the same object
 * serves every test. click, open and login are static so other test classes can drive the same
 * screens with them.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dorrobex.A6961908129125.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.letv.stub.StubServer;
import com.letv.util.LePreferences;

import net.orange_box.storebox.StoreBox;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2's first use: a login with an empty profile goes through the profile screens to Home. */
@RunWith(RobolectricTestRunner.class)
public class FirstUseTest {
	/**
	 * The server's live account object. Changes here change what the server answers.
	 */
	private JsonObject account;
	private JsonObject saved;

	@Before
	public void emptyProfile() {
		account = StubServer.start().state.account;
		// A deep copy, so changes made during the test leave the saved values untouched.
		saved = account.deepCopy();
		account.addProperty("nickname", "");
		account.addProperty("babyname", "");
		account.addProperty("birthday", "");
	}

	@After
	public void restoreAccount() {
		// Iterates a copy's keys so that removing from account does not disturb the iteration.
		// Keys a test added, such as mac or callname, are dropped before the saved ones are
		// re-added.
		for (String key : account.deepCopy().keySet()) {
			account.remove(key);
		}
		for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
			account.add(e.getKey(), e.getValue());
		}
	}

	/**
	 * Clicks the view, then lets the press animation and the server call run out (the first call
	 * of a run is slow: the HTTP client's classes load).
	 */
	static <T extends Activity> T click(T activity, int id) throws Exception {
		// Clears earlier toasts so that an old one can't end the wait at once.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		// Stops as soon as the screen starts another activity, shows a toast or finishes.
		// Otherwise it stops after 100 rounds of 300 ms looper time plus 100 ms real sleep, about
		// 40 s of looper time.
		for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null
				&& !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks that the intent names the expected screen, so a wrong next screen fails here and
		// not at a later lookup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app, follows the splash to the login screen and logs in; returns the next screen's intent. */
	static Intent login() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds of looper time let the splash's delayed step run and start the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginActivity login = open(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
		((EditText) login.findViewById(R.id.input_tel)).setText("13800000000");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		// Returns the intent of whatever login opened, or null if it opened nothing.
		return shadowOf(click(login, R.id.loginRippleView)).getNextStartedActivity();
	}

	@Test
	public void firstLoginFillsTheProfileAndBindsTheDeviceOnTheWayHome() throws Exception {
		// With an empty profile, login has to lead to the elder screen, and open asserts that it
		// does.
		InputElderActivity elder = open(InputElderActivity.class, login());
		((EditText) elder.findViewById(R.id.editText1)).setText("大熊");
		((Spinner) elder.findViewById(R.id.appellations_spinner)).setSelection(2);
		click(elder, R.id.next_img);

		ConnectDeviceActivity connect = open(ConnectDeviceActivity.class, shadowOf(elder).getNextStartedActivity());
		// The device id field is filled in already, with the MAC the server holds for this
		// account.
		assertEquals("A0B1C2D3E4F5", ((EditText) connect.findViewById(R.id.input_deviceid)).getText().toString());
		click(connect, R.id.btn_next);

		InputBabyActivity baby = open(InputBabyActivity.class, shadowOf(connect).getNextStartedActivity());
		((EditText) baby.findViewById(R.id.babyNicknameEditText)).setText("小米");
		((RadioButton) baby.findViewById(R.id.radio1)).setChecked(true);
		click(baby, R.id.next_img);

		assertEquals(HomeActivity.class.getName(), shadowOf(baby).getNextStartedActivity().getComponent().getClassName());
		assertEquals("大熊", account.get("nickname").getAsString());
		assertEquals("爷爷", account.get("callname").getAsString());
		assertEquals("A0B1C2D3E4F5", account.get("mac").getAsString());
		assertEquals("小米", account.get("babyname").getAsString());
		// radio1 is saved as sex 1. The birthday was never entered, so 2010-01-01 is what the baby
		// screen sends unchanged.
		assertEquals(1, account.get("sex").getAsInt());
		assertEquals("2010-01-01", account.get("birthday").getAsString());
		// Reads the app's stored preferences, to show the device MAC was saved on the phone as
		// well as on the server.
		LePreferences preferences = StoreBox.create(baby, LePreferences.class);
		assertEquals("A0B1C2D3E4F5", preferences.getMac());
		assertTrue(SplashActivity.isDeviceBinded);
		assertTrue(SplashActivity.isBabyInfoFilled);
	}

	@Test
	public void aBlankParentNicknameIsRefusedAndNothingIsSent() throws Exception {
		InputElderActivity elder = open(InputElderActivity.class, login());
		((EditText) elder.findViewById(R.id.editText1)).setText("   ");
		click(elder, R.id.next_img);
		assertEquals("请输入您的昵称!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(elder).getNextStartedActivity());
		// The nickname still blank shows that no update reached the server.
		assertEquals("", account.get("nickname").getAsString());
	}

	@Test
	public void anotherDeviceIdIsNotBound() throws Exception {
		login();
		// Opened directly after login, not through the elder screen, so only the device check is
		// tested.
		ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
		((EditText) connect.findViewById(R.id.input_deviceid)).setText("FFFFFFFFFFFF");
		click(connect, R.id.btn_next);
		assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(connect).getNextStartedActivity());
		// The account keeps its original MAC after the refused bind.
		assertEquals("A0B1C2D3E4F5", account.get("mac").getAsString());
	}
}
