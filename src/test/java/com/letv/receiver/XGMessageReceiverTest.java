/*
 * Simulates a tap on a push notification by broadcasting the push receiver's action with a clicked
 * type and a JSON custom content. It then polls for the activity the receiver starts. The JSON's d
 * field picks the kind of item and id names it. Each test checks which screen opens and the extras
 * that screen is given.
 */
package com.letv.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorrobex.A6961908129125.R;
import com.letv.activity.SliderActivity;
import com.letv.activity.SplashActivity;
import com.letv.stub.StubServer;
import com.letv.util.Config;
import com.letv.util.LePreferences;
import com.tencent.android.tpush.XGPushBaseReceiver;

import net.orange_box.storebox.StoreBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XGMessageReceiverTest {
	private Application app;

	@Before
	public void start() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		StoreBox.create(app, LePreferences.class).setSNO("sno");
		SplashActivity.isLogin = true;
	}

	/** The user taps a push notification carrying this custom content; returns the screen it opens. */
	private Intent click(String customContent) throws Exception {
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).putExtra("type", "clicked").putExtra("actionType", 0)
				.putExtra("customContent", customContent));
		// Up to 200 rounds of running the main looper, sleeping 20 ms only while nothing has
		// started, so the wait lasts about 4 s of real time at most. getNextStartedActivity
		// removes the intent it returns.
		Intent started = null;
		for (int i = 0; i < 200 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(app).getNextStartedActivity();
			if (started == null) Thread.sleep(20);
		}
		assertNotNull("nothing opened", started);
		// Required because the activity is started from outside any activity, and the platform
		// then demands a new task.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return started;
	}

	@Test
	public void cartoonPushOpensTheCollection() throws Exception {
		Intent detail = click("{\"d\":\"cartoon\",\"id\":11}");
		assertEquals("com.letv.activity.StoryDetailActivity", detail.getComponent().getClassName());
		// Both ids travel as Strings; the push names no episode and the episode extra reads "0".
		assertEquals("11", detail.getStringExtra("id"));
		assertEquals("0", detail.getStringExtra("episodeId"));
		assertEquals("小熊过河", detail.getStringExtra("name"));
		assertEquals(Config.HTTP_DOMAIN + "media/pic/c11-1.png", detail.getStringExtra("pic1"));
	}

	@Test
	public void radioPushOpensTheProgramme() throws Exception {
		Intent radio = click("{\"d\":\"radio\",\"id\":402}");
		assertEquals("com.letv.radiodetails", radio.getAction());
		// as Strings, the way RadioDetailActivity reads them
		assertEquals("402", radio.getStringExtra("id"));
		assertEquals("三字经", radio.getStringExtra("tittle"));
		assertEquals("36", radio.getStringExtra("sumcount"));
	}

	@Test
	public void storyPushOpensItsRecording() throws Exception {
		Intent recode = click("{\"d\":\"story\",\"id\":201}");
		assertEquals("com.letv.storyrecode", recode.getAction());
		// Unlike the radio extras, the story id is an int extra.
		assertEquals(201, recode.getIntExtra("id", -1));
		assertEquals("小红帽", recode.getStringExtra("name"));
		assertTrue(recode.getStringExtra("lines").contains("小红帽"));
	}

	@Test
	public void linkPushShowsThePageInTheApp() throws Exception {
		String link = Config.HTTP_DOMAIN + "media/pic/c11-1.png";
		Intent page = click("{\"d\":\"h5\",\"id\":\"" + link + "\"}");
		// The page intent is checked by the activity it resolves to, since it need not name its
		// component.
		assertEquals("com.letv.activity.SliderActivity", app.getPackageManager().resolveActivity(page, 0).activityInfo.name);
		SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, page).setup().get();
		// The WebView loads the link carried in the push's id field.
		assertEquals(link, shadowOf((WebView) slider.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void pushWithoutAnIdOpensHome() throws Exception {
		// With no id, the receiver falls back to the home screen.
		assertEquals("com.letv.activity.HomeActivity", click("{\"d\":\"cartoon\"}").getComponent().getClassName());
	}

	@Test
	public void loggedOutUserIsSentToLoginWhateverThePush() throws Exception {
		SplashActivity.isLogin = false;
		assertEquals("com.letv.activity.LoginActivity", click("{\"d\":\"cartoon\",\"id\":11}").getComponent().getClassName());
	}
}
