/*
 * Tests the login screen. An empty field or a wrong password is refused, a right password saves
 * the account and opens the first-use screens, and a cancelled loading dialog spins when shown
 * again. Setup opens the splash with no saved login and builds the login screen from the intent
 * the splash started, as the app does. login() waits until the screen either shows a toast or
 * finishes.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorrobex.A6961908129125.R;
import com.letv.stub.StubServer;
import com.letv.util.Config;
import com.letv.util.LePreferences;
import com.letv.util.Tools;

import net.orange_box.storebox.StoreBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;

	/** Starts the app with no saved login and follows the splash to the login screen. */
	@Before
	public void start() {
		StubServer.start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds of looper time let the splash start the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// The splash has to have started something here, or building the login screen below fails.
		Intent intent = shadowOf(splash).getNextStartedActivity();
		activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Types the fields, taps the login button and waits until the screen has answered. */
	private void login(String telephone, String password) throws Exception {
		((EditText) activity.findViewById(R.id.input_tel)).setText(telephone);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.loginRippleView).performClick();
		// A refusal shows a toast and a success finishes the screen. Up to 100 rounds of 400 ms
		// looper time allow for the server's reply.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Built fresh on each call, so it reads what is stored at that moment.
	 */
	private LePreferences preferences() {
		return StoreBox.create(activity, LePreferences.class);
	}

	/** A loading dialog backed out of and shown again spins again. */
	@Test
	public void aLoadingDialogShownAgainShowsItsSpinner() {
		activity.showloading("正在登录...");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		// Keeps the first dialog, so the second showloading call is checked on this same instance.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.cancel();
		activity.showloading("正在登录...");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		// The cancelled dialog is the one shown again, and its progress view is visible.
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tell_story_loading_progress).getVisibility());
	}

	@Test
	public void emptyFieldIsToldAndNothingIsSent() throws Exception {
		login("13800000000", "");
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
		// Nothing is sent, so no screen opens.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordIsToldAndNothingIsSaved() throws Exception {
		login("13800000000", "654321");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A refused login leaves no serial stored.
		assertTrue(Tools.isEmpty(preferences().getSNO()));
	}

	@Test
	public void rightPasswordSavesTheAccountAndOpensTheFirstUseScreens() throws Exception {
		// A first use: the account's baby has no name yet (as the stand-in starts).
		StubServer.start().state.account.addProperty("babyname", "");
		login("13800000000", "123456");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InputElderActivity.class.getName(), next.getComponent().getClassName());
		// A successful login stores the serial, the device MAC and the baby id from the server's
		// answer, and sets the static login state.
		assertTrue(Tools.isNotEmpty(preferences().getSNO()));
		assertEquals("A0B1C2D3E4F5", preferences().getMac());
		assertEquals(1, preferences().getBabyId());
		assertTrue(SplashActivity.isLogin);
		assertEquals("13800000000", Config.PHONE_NUM);
	}
}
