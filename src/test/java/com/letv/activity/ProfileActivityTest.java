/*
 * Checks ProfileActivity against the account stored through the StoreBox-backed LePreferences: the
 * header texts, the screens its rows open, and the redirect to login when no SNO is stored. The
 * static SplashActivity.isDeviceActivated and Config.expiredAt are cleared before and after each
 * test, because static fields outlive any single activity.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.pay.MembershipPackagesIntroductionActivity;
import com.letv.stub.StubServer;
import com.letv.util.Config;
import com.letv.util.LePreferences;

import net.orange_box.storebox.StoreBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
	private LePreferences preferences;

	@Before
	public void account() {
		StubServer.start();
		preferences = StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class);
		// The nickname is left empty, and the header then shows a label built from parent id 7,
		// checked as 用户7 below.
		preferences.setSNO("w3d-sno");
		preferences.setMac("A0B1C2D3E4F5");
		preferences.setParentId(7);
		preferences.setParentNickname("");
		SplashActivity.isDeviceActivated = false;
		// A null expiredAt is what makes the membership line show the unpaid prompt asserted
		// below.
		Config.expiredAt = null;
	}

	@After
	public void reset() {
		SplashActivity.isDeviceActivated = false;
		Config.expiredAt = null;
	}

	/** Opens the page as the home screen's profile button opens it. */
	private ProfileActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
		return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
	}

	private static String text(ProfileActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String next(ProfileActivity activity) {
		// Each call takes the next queued start, so consecutive clicks are checked in order. With
		// nothing started, getNextStartedActivity returns null and this throws.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheAccountUnpaidAndOpensTheDeviceAndMembershipScreens() {
		ProfileActivity activity = open();
		assertEquals("用户7", text(activity, R.id.parentAccountIdTextView));
		assertEquals("开通会员，尊享特权", text(activity, R.id.expired_at_textview));

		activity.findViewById(R.id.deviceLinearLayout).performClick();
		assertEquals(DevicePropertyActivity.class.getName(), next(activity));
		activity.findViewById(R.id.membershipPackageIntroLinearLayout).performClick();
		assertEquals(MembershipPackagesIntroductionActivity.class.getName(), next(activity));
		activity.findViewById(R.id.home_face_img).performClick();
		// The start from the face image is checked only after a second of simulated time has run
		// on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(PersonalInformationActivity.class.getName(), next(activity));
	}

	@Test
	public void withoutALoginItAsksToLogIn() {
		// With the SNO removed, opening the page toasts at once and starts LoginActivity.
		preferences.removeSNO();
		ProfileActivity activity = open();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(activity));
	}
}
