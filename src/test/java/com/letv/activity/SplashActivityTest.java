/*
 * Checks where the splash screen goes after its delay. launchAndFollow builds the activity, runs
 * the main looper for two seconds, expects the splash to be finishing and returns the intent it
 * started. The two tests differ only in whether an SNO is saved in the StoreBox preferences before
 * launch. Each checks the next screen's class and the static isLogin flag.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.letv.util.LePreferences;

import net.orange_box.storebox.StoreBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent launchAndFollow() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void withoutSavedLoginOpensLogin() {
		Intent next = launchAndFollow();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(SplashActivity.isLogin);
	}

	@Test
	public void withSavedLoginOpensHome() {
		// Written before the activity is built, so the splash finds it on its first run.
		StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class).setSNO("A1001");
		Intent next = launchAndFollow();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(SplashActivity.isLogin);
	}
}
