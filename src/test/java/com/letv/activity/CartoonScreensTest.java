/*
 * Exercises the cartoon category, detail and suited-cartoon screens against the stub server
 * started before each test. Tests read the server's shared state to see what reached the device
 * and edit it to shape the server's answers. Screens load through background work, so the tests
 * poll with waitFor, which advances the main looper and sleeps in turns until a condition holds.
 * Tests that change the state do so inside synchronized blocks and undo the change in finally, so
 * later tests start from the same data.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.letv.stub.StubServer;
import com.letv.util.Config;
import com.letv.stub.StubState;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartoonScreensTest {
	private StubState device;

	@Before
	public void start() {
		device = StubServer.start().state;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds. Each advances looper time by 100 ms and sleeps 20 ms of real time so
		// background threads can deliver, which allows about 20 s of looper time and 4 s of sleep
		// before the final check fails.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** The detail of the collection 小熊过河 as the category page opens it, its episodes loaded. */
	private StoryDetailActivity openDetail() throws Exception {
		return openDetail(null);
	}

	/** The same, opened at an episode ("episodeId", as the downloads list sends it). */
	private StoryDetailActivity openDetail(String episodeId) throws Exception {
		// The extras mirror what the category page sends. Counts and the time travel as strings,
		// and episodeId is null for an opening without a chosen episode.
		Intent details = new Intent("com.letv.storydetails");
		details.putExtra("episodeId", episodeId);
		details.putExtra("id", "11");
		details.putExtra("name", "小熊过河");
		details.putExtra("content", "小熊和朋友们一起想办法过河。");
		details.putExtra("sumcount", "3");
		details.putExtra("sumhit", "120");
		details.putExtra("sumzan", "30");
		details.putExtra("ctime", "1450000000");
		details.putExtra("agemin", "24");
		details.putExtra("agemax", "72");
		details.putExtra("pic1", Config.url + "media/pic/c11-1.png");
		StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, details).setup().get();
		// The condition requires more than one entry, because the list always ends with the
		// footer, so one entry would be the footer alone.
		waitFor(() -> episodes(activity) != null && episodes(activity).getAdapter().getCount() > 1);
		return activity;
	}

	private static ListView episodes(StoryDetailActivity activity) {
		return (ListView) activity.findViewById(R.id.storylist);
	}

	@Test
	public void categoryPageListsTheServersCollectionsAndOpensTheDetail() throws Exception {
		// as the home screen's "more" link of the category 经典动画 sends it
		Intent more = new Intent("com.letv.storytomore");
		more.putExtra("category_id", "1");
		more.putExtra("tittle", "经典动画");
		StoryToMoreActivity activity = Robolectric.buildActivity(StoryToMoreActivity.class, more).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.storytomorelist);
		// Polls until the server's two collections for category 1 are in the adapter. getView on
		// position 1 then builds the second row directly, whether or not it is on screen.
		waitFor(() -> list.getAdapter().getCount() == 2);

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("森林音乐会", ((TextView) row.findViewById(R.id.storytittle)).getText().toString());

		// Clicking position 0 must start the detail screen with that collection's id and name.
		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.letv.storydetails", details.getAction());
		assertEquals("11", details.getStringExtra("id"));
		assertEquals("小熊过河", details.getStringExtra("name"));
	}

	@Test
	public void detailPushesAFreeEpisodeAndKeepsAPaidOneLocked() throws Exception {
		StoryDetailActivity activity = openDetail();
		ListView list = episodes(activity);
		// three episodes and the empty-notice footer
		assertEquals(4, list.getAdapter().getCount());
		View paidRow = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, paidRow.findViewById(R.id.img_diamond).getVisibility());

		// the paid third episode: the membership tip turns up and nothing reaches the device
		device.playType = null;
		shadowOf(list).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A fresh row from getView reflects the adapter's state after the click, so the tip's
		// visibility shows the paid episode was marked.
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list)
				.findViewById(R.id.vip_tip_layout).getVisibility());
		assertEquals(null, device.playType);

		// the free first episode plays on the device
		shadowOf(list).performItemClick(0);
		waitFor(() -> "推送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("cartoon", device.playType);
		// The device must now play the cartoon with id 101, and not be paused.
		assertEquals(101, device.playId);
		assertFalse(device.paused);
	}

	@Test
	public void episodeMenuAddsToFavouritesAndDownloadsOnTheDevice() throws Exception {
		StoryDetailActivity activity = openDetail();
		ListView list = episodes(activity);
		View row = list.getAdapter().getView(1, null, list);
		// addlist opens the row's inline menu; its favourite and download entries act on that
		// row's episode, 102.
		row.findViewById(R.id.addlist).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_more_layout).getVisibility());

		row.findViewById(R.id.tv_favorite).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(device.favorites.contains(102));

		row.findViewById(R.id.tv_download).performClick();
		// The download is registered asynchronously, so the test waits on the device's download
		// map rather than on a toast.
		waitFor(() -> device.downloads.containsKey(102));
	}

	@Test
	public void detailsDialogShowsTheCollectionsFacts() throws Exception {
		StoryDetailActivity activity = openDetail();
		activity.findViewById(R.id.img_cover).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's whole view tree is flattened to text, so the check does not depend on which
		// view shows the play count built from sumhit 120.
		assertTrue(text(dialog.getWindow().getDecorView()).contains("播放次数: 120次"));
	}

	private static String text(View view) {
		// Walks the tree depth first, appending each TextView's text and a newline. Buttons and
		// edit fields are included, since they are TextViews.
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				all.append(text(group.getChildAt(i)));
			}
		}
		return all.toString();
	}

	/** Pulls the view down from its top and lets go. */
	static void pullDown(View view) {
		long at = SystemClock.uptimeMillis();
		// All events share one timestamp and x = 50. y runs from 0 to 450 in 15 steps of 30 px, a
		// drag the refresh layouts here must take as a pull.
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 0, 0));
		for (int y = 30; y <= 450; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_UP, 50, 450, 0));
	}

	@Test
	public void aCollectionWithoutCountsIsListedAndOpens() throws Exception {
		// Collection 2 of the server's list loses sumhit to a JSON null and loses sumzan entirely,
		// to check that the page copes with missing counts.
		JsonObject numbers = device.collections.get(2).getAsJsonObject(); // 数字王国
		// Synchronized on the state because the server reads it on its own threads.
		synchronized (device) {
			numbers.add("sumhit", JsonNull.INSTANCE);
			numbers.remove("sumzan");
		}
		try {
			Intent more = new Intent("com.letv.storytomore").putExtra("category_id", "2").putExtra("tittle", "益智启蒙");
			StoryToMoreActivity activity = Robolectric.buildActivity(StoryToMoreActivity.class, more).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.storytomorelist);
			// A childCount of 2 means both rows were actually laid out, so the binding code ran on
			// the collection with the missing counts.
			waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
			shadowOf(list).performItemClick(0);
			Intent details = shadowOf(activity).getNextStartedActivity();
			assertEquals("数字王国", details.getStringExtra("name"));
			// The null play count must reach the detail screen as "0".
			assertEquals("0", details.getStringExtra("sumhit"));
		} finally {
			synchronized (device) {
				// The counts are written back in finally, so later tests see a collection with
				// both numbers.
				numbers.addProperty("sumhit", 45);
				numbers.addProperty("sumzan", 8);
			}
		}
	}

	@Test
	public void aRefreshOfTheSuitedCartoonsThatFindsNoneEmptiesThePage() throws Exception {
		SuitForBabyToMoreActivity activity = Robolectric.buildActivity(SuitForBabyToMoreActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.suit_for_baby_item);
		// Three cartoons suit the account at first. The birthday change makes every cartoon
		// unsuitable, so the refresh must clear the grid rather than keep the old items.
		waitFor(() -> grid.getChildCount() == 3);
		synchronized (device) {
			device.account.addProperty("birthday", "2000-01-01"); // grown out of every cartoon
		}
		try {
			pullDown(activity.findViewById(R.id.suittomore_refresh_view));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(0, grid.getChildCount());
		} finally {
			synchronized (device) {
				// The birthday goes back to an empty string whether or not the test passed.
				device.account.addProperty("birthday", "");
			}
		}
	}

	@Test
	public void detailOpenedAtAnEpisodeItDoesNotHavePicksTheFirstAndReloadsOnAPull() throws Exception {
		// Episode id 9 is not in the collection, so the detail must fall back to its first
		// episode, id 101.
		StoryDetailActivity activity = openDetail("9");
		Intent picked = null;
		// Keeps the last play-status broadcast the application sent.
		for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if ("com.letv.playstatu".equals(sent.getAction())) picked = sent;
		}
		assertEquals(101, picked.getIntExtra("id", 0));

		pullDown(activity.findViewById(R.id.storylist_pulltorefreshlayout));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After the pull, the list must again hold three episodes and the footer.
		waitFor(() -> episodes(activity).getAdapter().getCount() == 4);
	}

	@Test
	public void anEpisodeRowReusedFromAGrayedOutOneOffersDownload() throws Exception {
		// Setting state to 0 on the first episode makes its row show the download action as
		// disabled.
		JsonObject first = device.episodes.get(0).getAsJsonObject();
		synchronized (device) {
			first.addProperty("state", 0);
		}
		try {
			ListView list = episodes(openDetail());
			View row = list.getAdapter().getView(0, null, list);
			assertFalse(row.findViewById(R.id.tv_download).isEnabled());
			// The first row is passed back as convertView for position 1, so the adapter must
			// re-enable what it disabled for the first episode.
			row = list.getAdapter().getView(1, row, list);
			assertTrue(row.findViewById(R.id.tv_download).isEnabled());
			assertTrue(row.findViewById(R.id.tv_addtolist).isEnabled());
		} finally {
			synchronized (device) {
				first.remove("state");
			}
		}
	}
}
