/*
 * Drives the playlist flow in Robolectric against the stub server. An episode is added through
 * AddPlayListPopupWindow, which saves today's list in the "com.letv.playlist" shared preferences
 * under today's date. MyPlaylistActivity then reads that list back, pushes a chosen row to the
 * stub and deletes rows. Each test starts the stub in start() and afterwards reads what the stub
 * recorded, such as the play type and id. Work posted to the main looper is drained by explicit
 * idle calls or by the waitForToast poll before anything is asserted.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.stub.StubServer;
import com.letv.stub.StubState;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * The key stored() reads today's list under; it is formatted once, when the class loads, in
	 * the default locale.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	private StubState stub;

	@Before
	public void start() {
		// A stub server is started for every test, and its shared state is kept so the tests can
		// read what the screens sent to it.
		stub = StubServer.start().state;
		stub.online = true;
	}

	/** The popup as an episode's menu opens it: the episode's id, collection, title, length and order. */
	private AddPlayListPopupWindow popup(int id, String subtitle, String order) {
		// The extras copy what an episode's menu passes. Only id, subtitle and order vary between
		// tests; name and length stay fixed so the row texts can be asserted.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPlayListPopupWindow.class);
		intent.putExtra("id", id);
		intent.putExtra("name", "小熊过河");
		intent.putExtra("subtitle", subtitle);
		intent.putExtra("reslen", "05:00");
		intent.putExtra("order", order);
		// setup() runs create, start and resume, so the popup's views exist before the caller
		// clicks them.
		return Robolectric.buildActivity(AddPlayListPopupWindow.class, intent).setup().get();
	}

	private static void waitForToast(String text) throws Exception {
		// Polls up to 100 times. Each pass advances the main looper by 200 ms of simulated time
		// and sleeps 20 ms so background threads can post, which gives at most 20 s simulated and
		// about 2 s real before the final assertion.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			Thread.sleep(20);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns today's raw stored list as text, or null when nothing is saved under today's key;
	 * for example, it is "[]" once the last row is deleted.
	 */
	private static String stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.letv.playlist", Context.MODE_PRIVATE)
				.getString(TODAY, null);
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are the same instant and meta state is 0. The event is recycled
		// after dispatch because obtain() takes it from a shared pool.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void addedEpisodeShowsUnderTodayIsPushedAndSwipedAway() throws Exception {
		AddPlayListPopupWindow popup = popup(101, "第一集 出发", "1");
		popup.findViewById(R.id.addlist).performClick();
		// The toast is read right after the click, so the episode is saved synchronously on the
		// test thread.
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		popup.findViewById(R.id.list).performClick();
		// The intent the list button started is replayed to build MyPlaylistActivity as the app
		// would open it.
		Intent next = shadowOf(popup).getNextStartedActivity();
		// visible() attaches the window so the ListView lays out its rows; without it,
		// getChildAt(0) below has no row to return.
		MyPlaylistActivity playlist = Robolectric.buildActivity(MyPlaylistActivity.class, next).setup().visible().get();
		ListView list = (ListView) playlist.findViewById(R.id.swipe_listview);
		// Drains what loading posted, so the adapter count and the laid-out row reflect the saved
		// episode.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("小熊过河", ((TextView) row.findViewById(R.id.collectionNameTextView)).getText().toString());
		// Order "1" from the popup is shown as 第1集 and the length as "(05:00)". imageView1 stays
		// gone while the list has rows.
		assertEquals("第1集", ((TextView) row.findViewById(R.id.orderTextView)).getText().toString());
		assertEquals("(05:00)", ((TextView) row.findViewById(R.id.rangeTimeTextView)).getText().toString());
		assertEquals(View.GONE, playlist.findViewById(R.id.imageView1).getVisibility());

		// choose the row, then push it
		list.performItemClick(row, 0, 0);
		// The push completes asynchronously, so the test waits for its toast. The stub must then
		// hold type "cartoon" and the id 101 given to the popup.
		playlist.findViewById(R.id.pushToMachineRippleView).performClick();
		waitForToast("推送成功");
		assertEquals("cartoon", stub.playType);
		assertEquals(101, stub.playId);

		// swipe the row left, then tap its delete button
		float y = row.getTop() + row.getHeight() / 2f;
		// The gesture starts 10 px inside the right edge at the row's vertical centre, moves 150
		// px and then 400 px left, and lifts. The 500 ms idle lets the swipe settle before its
		// button is looked up.
		float x = list.getWidth() - 10;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 150, y);
		touch(list, MotionEvent.ACTION_MOVE, x - 400, y);
		touch(list, MotionEvent.ACTION_UP, x - 400, y);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// The delete button is reached by position: the first child of the row's second child.
		View deleteButton = ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0);
		deleteButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting the only row swaps the list for imageView1 and rewrites today's entry as an
		// empty array instead of removing the key.
		assertEquals(View.VISIBLE, playlist.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("[]", stored());
	}

	@Test
	public void episodeAlreadyInTodaysListIsNotAddedTwice() {
		// Two popups with the same id 102. The second click must show the already-added toast and
		// leave the stored string unchanged.
		popup(102, "第二集 大河", "2").findViewById(R.id.addlist).performClick();
		String once = stored();
		popup(102, "第二集 大河", "2").findViewById(R.id.addlist).performClick();
		assertEquals("已经加入过了!", ShadowToast.getTextOfLatestToast());
		assertEquals(once, stored());
	}

	@Test
	public void anotherDayShowsItsOwnList() {
		popup(104, "第一集 小鼓", "1").findViewById(R.id.addlist).performClick();
		MyPlaylistActivity playlist = Robolectric.buildActivity(MyPlaylistActivity.class).setup().get();
		ViewGroup week = (ViewGroup) playlist.findViewById(R.id.weekCalendar);
		// Maps Calendar's DAY_OF_WEEK (Sunday=1 … Saturday=7) to a Monday-first index. Monday
		// gives (2+5)%7 = 0, Saturday (7+5)%7 = 5 and Sunday (1+5)%7 = 6.
		int today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
		// Picks another day: index 1 when today is Monday, otherwise index 0. That day's list is
		// empty, so the empty image shows and the list hides.
		week.getChildAt(today == 0 ? 1 : 0).performClick();
		assertEquals(View.VISIBLE, playlist.findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, playlist.findViewById(R.id.swipe_listview).getVisibility());
		// Returning to today's cell must reload the list with episode 104, added above.
		week.getChildAt(today).performClick();
		ListView list = (ListView) playlist.findViewById(R.id.swipe_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(104, ((com.letv.db.PlaylistItem) list.getItemAtPosition(0)).EpisodeId);
	}

	@Test
	public void pushWithNothingChosenIsRefused() {
		// Nothing was added, so no row can be chosen; a second of idling gives the click's toast
		// time to appear.
		MyPlaylistActivity playlist = Robolectric.buildActivity(MyPlaylistActivity.class).setup().get();
		playlist.findViewById(R.id.pushToMachineRippleView).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("请选择一个条目", ShadowToast.getTextOfLatestToast());
	}
}
