/*
 * Tests that a service card code refused by the server leaves the device unpaid. Setup stores a
 * device serial and MAC as a login would, and clears the activation flag and expiry first. If
 * either is set afterwards, the screen changed it.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorrobex.A6961908129125.R;
import com.letv.stub.StubServer;
import com.letv.util.Config;
import com.letv.util.LePreferences;

import net.orange_box.storebox.StoreBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InputActivationActivityTest {
	private InputActivationActivity activity;

	/** A logged-in account with the stand-in's device; the screen opens as the service card row opens it. */
	@Before
	public void start() {
		StubServer.start();
		// Fills the app's stored preferences the way a login leaves them.
		LePreferences preferences = StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class);
		preferences.setSNO("w3d-sno");
		preferences.setMac("A0B1C2D3E4F5");
		// Static fields can keep values from earlier tests, so both start in the unpaid state.
		SplashActivity.isDeviceActivated = false;
		Config.expiredAt = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputActivationActivity.class);
		activity = Robolectric.buildActivity(InputActivationActivity.class, intent).setup().get();
	}

	@Test
	public void aServiceCardIsRefusedAndTheDeviceStaysUnpaid() throws Exception {
		((EditText) activity.findViewById(R.id.editText1)).setText("AB12");
		((EditText) activity.findViewById(R.id.editText2)).setText("CD34");
		((EditText) activity.findViewById(R.id.editText3)).setText("EF56");
		// The code is sent to the server. The loop waits, up to 100 rounds of 400 ms looper time,
		// until a toast reports the answer.
		activity.findViewById(R.id.submitRippleView).performClick();
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			Thread.sleep(50);
		}

		assertEquals("激活码无效，请核对后重新输入", ShadowToast.getTextOfLatestToast());
		// A refused code opens no other screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The paid-episode gate reads this flag: paid episodes stay locked.
		assertFalse(SplashActivity.isDeviceActivated);
		// No expiry time was set from the refused reply.
		assertNull(Config.expiredAt);
	}
}
