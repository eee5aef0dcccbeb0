/*
 * Tests the home screen: the categories and radios it loads from the stub server, the screens its
 * cards open, and the services it starts. Each test builds HomeActivity from an explicit intent
 * and destroys it afterwards, so no load can finish into a later test. waitFor lets looper time
 * pass while the server replies arrive. opened clicks an entry and returns the class of the screen
 * it started.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.net.LeSocketManagerService;
import com.letv.service.DeviceMonitorService2;
import com.letv.stub.StubServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * Kept for close(), which drives the activity through pause, stop and destroy.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity activity;

	/** Opened as the splash and the login open it. */
	@Before
	public void start() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, which is when it asks the
		// server for its lists.
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
		activity = controller.get();
	}

	/** Closes the screen, so that a load still under way can't lay it out during a later test. */
	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds, each advancing the looper 100 ms and sleeping 20 ms, so background
		// replies can post their results.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	private String opened(int id) {
		activity.findViewById(id).performClick();
		// Advances 400 ms of looper time, so click handling posted with a delay has run before the
		// intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// getNextStartedActivity consumes the intent, so each call in a row sees only the screen
		// its own click opened.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheServersCategoriesAndRadiosAndOpensThem() throws Exception {
		ListView categories = (ListView) activity.findViewById(R.id.storylist);
		GridView radios = (GridView) activity.findViewById(R.id.home_radio_grid);
		// The server's lists give two categories and three radios. The counts show both loads have
		// finished.
		waitFor(() -> categories.getAdapter().getCount() == 2 && radios.getAdapter().getCount() == 3);

		// getView with a null convertView builds the row outright, so no list layout is needed to
		// inspect it.
		View row = categories.getAdapter().getView(1, null, categories);
		assertEquals("益智启蒙", ((TextView) row.findViewById(R.id.classtittle)).getText().toString());
		GridView cards = (GridView) row.findViewById(R.id.storyitem);
		assertEquals(2, cards.getAdapter().getCount());
		View card = cards.getAdapter().getView(0, null, cards);
		card.findViewById(R.id.img).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.letv.storydetails", details.getAction());
		// Either card id is accepted, since which of the category's two cards comes first isn't
		// fixed here.
		assertTrue(details.getStringExtra("id").equals("13") || details.getStringExtra("id").equals("14"));

		row.findViewById(R.id.tomore).performClick();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.letv.storytomore", more.getAction());
		// The second category row carries category id "2" to its "more" screen.
		assertEquals("2", more.getStringExtra("category_id"));

		View radio = radios.getAdapter().getView(0, null, radios);
		assertEquals("晚安儿歌", ((TextView) radio.findViewById(R.id.tittle)).getText().toString());
		radio.findViewById(R.id.img).performClick();
		Intent programme = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.letv.radiodetails", programme.getAction());
		// The first radio opens its programme with id "401".
		assertEquals("401", programme.getStringExtra("id"));
	}

	@Test
	public void startsTheDeviceLinkAndTheFloatingPlayer() {
		Application app = RuntimeEnvironment.getApplication();
		// Started services are consumed in order. The device link service comes first, then the
		// monitor.
		assertEquals(LeSocketManagerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent monitor = shadowOf(app).getNextStartedService();
		assertEquals(DeviceMonitorService2.class.getName(), monitor.getComponent().getClassName());
		// The monitor is started with the "check" extra set to true.
		assertTrue(monitor.getBooleanExtra("check", false));
	}

	@Test
	public void entriesOpenTheirScreens() {
		assertEquals(TellStoryActivity.class.getName(), opened(R.id.startTellRippleView));
		assertEquals(PushStoryActivity.class.getName(), opened(R.id.pushStoryRippleView));
		assertEquals(ShareRankingActivity.class.getName(), opened(R.id.shareRankingsStoryRippleView));
		assertEquals(SuitForBabyToMoreActivity.class.getName(), opened(R.id.suit_baby));
		assertEquals(TalkToBabyActivity.class.getName(), opened(R.id.talkToBabyImageView));
		assertEquals(ProfileActivity.class.getName(), opened(R.id.userAvatarImageView));
	}
}
