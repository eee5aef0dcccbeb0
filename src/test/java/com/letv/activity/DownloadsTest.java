/*
 * Robolectric tests of the downloads screens and of DownloadService, run against the in-process
 * stub server. Each test starts logged in, with the device link service running and already
 * reporting, so the download lists follow what the stub's device state says. waitFor runs the main
 * looper between short sleeps, which lets replies from background threads reach the screens. The
 * helpers find a pager page by its fragment tag, lay a list out so that its rows exist, and read
 * text from the first row. Every change to the stub's shared maps is made under its lock, and any
 * test that adds entries removes them again.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.download.DownloadService;
import com.google.gson.JsonObject;
import com.letv.net.LeSocketManagerService;
import com.letv.stub.StubServer;
import com.letv.stub.StubState;
import com.letv.util.Config;
import com.letv.widget.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/** 颜色小画家, episode 1, 250 s, free */
	private static final int EPISODE = 107;

	/**
	 * The server's shared state. Every read or write in these tests holds its monitor, as the
	 * synchronized blocks below do.
	 */
	private StubState stub;
	/**
	 * Kept so that stop() can destroy the service that this test started, which ends its link
	 * before the next test.
	 */
	private ServiceController<LeSocketManagerService> socket;

	/** Logged in, with the device link up as HomeActivity starts it. */
	@Before
	public void start() throws Exception {
		stub = StubServer.start().state;
		synchronized (stub) {
			stub.online = true;
			// The episode's record is dropped so each test starts with no download of it, and the
			// delete check in the popup test reflects only this run.
			stub.downloads.remove(EPISODE);
		}
		// These statics are set the way a login would leave them, so no test has to go through the
		// login screen.
		SplashActivity.isLogin = true;
		Config.PHONE_NUM = "13800000000";
		Config.MAC_ID = "A0B1C2D3E4F5";
		// startCommand(0, 1) passes no flags and start id 1, as a first plain start would.
		socket = Robolectric.buildService(LeSocketManagerService.class).create().startCommand(0, 1);
		// Tests begin only after the service has broadcast this event. Before that, the lists
		// would show no device status.
		waitFor(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("device.details.update.event".equals(i.getAction())) return true;
			}
			return false;
		});
	}

	@After
	public void stop() {
		socket.destroy();
	}

	/**
	 * Polls up to 500 times, each time running queued main-thread work and then sleeping 20 ms,
	 * which allows about 10 s plus looper time. The condition is checked once more at the end, so
	 * one met on the last round still passes and a timeout fails with "timed out".
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** The pager's page, under the tag FragmentPagerAdapter gives it. */
	private static CompleteDownloadFragment page(MyDownloadedActivity activity, boolean completed) {
		// A page exists only after the pager has created it. Position 0 is the completed list and
		// position 1 is the pending list.
		return (CompleteDownloadFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + (completed ? 0 : 1));
	}

	private static ListView list(CompleteDownloadFragment page) {
		// getView() stays null until the fragment's view has been created, so call this only after
		// the activity is visible.
		return (ListView) page.getView().findViewById(R.id.listView1);
	}

	private static String rowText(ListView list, int id) {
		// Measuring and laying out at 720x1280 makes the ListView build its child rows. Without
		// this, getChildCount() stays 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		// Returns null when no row is laid out, so the callers compare a literal against this
		// value rather than calling equals on it.
		return list.getChildCount() == 0 ? null : ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	private static void popupDownload(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddPlayListPopupWindow.class);
		intent.putExtra("id", id);
		intent.putExtra("name", "颜色小画家");
		intent.putExtra("subtitle", "第一集 红色");
		intent.putExtra("reslen", "04:10");
		intent.putExtra("order", "1");
		// setup() runs the popup through create, start and resume, so its download button is wired
		// before the click.
		AddPlayListPopupWindow popup = Robolectric.buildActivity(AddPlayListPopupWindow.class, intent).setup().get();
		popup.findViewById(R.id.download).performClick();
	}

	@Test
	public void downloadFromThePopupFollowsTheDeviceAndCanBeDeleted() throws Exception {
		popupDownload(EPISODE);
		// The toast confirms the popup's download request got an answer before the downloads
		// screen opens.
		waitFor(() -> "已添加到下载列表".equals(ShadowToast.getTextOfLatestToast()));

		MyDownloadedActivity activity = Robolectric.buildActivity(MyDownloadedActivity.class).setup().visible().get();
		// both pages load once the pager makes them; the tab then reloads its page
		ListView pending = list(page(activity, false));
		waitFor(() -> pending.getAdapter().getCount() == 1);
		activity.findViewById(R.id.uncompleteDownloadedButton).performClick();
		// A tab click empties the list first and then reloads it. The immediate 0 shows the reload
		// really happened and is not the first load still standing.
		assertEquals(0, pending.getAdapter().getCount());
		waitFor(() -> pending.getAdapter().getCount() == 1);
		// The title is built from the name and the order extra "1".
		assertEquals("颜色小画家  第1集", rowText(pending, R.id.titleTextView));

		// the device reports downloading, then finished: the row leaves the pending list
		waitFor(() -> "下载中".equals(rowText(pending, R.id.timeLengthTextView)));
		waitFor(() -> pending.getAdapter().getCount() == 0);

		activity.findViewById(R.id.completeDownloadedButton).performClick();
		ListView done = list(page(activity, true));
		waitFor(() -> done.getAdapter().getCount() == 1);
		// The completed row shows the length passed as the "reslen" extra, "04:10".
		assertEquals("播放时长: 04:10", rowText(done, R.id.timeLengthTextView));

		// pen, check the row, delete, confirm
		activity.findViewById(R.id.title_btn).performClick();
		// The pen button switches the page into edit mode, which shows the bottom buttons.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomButtons).getVisibility());
		// An item click at position 0 toggles that row's checkbox, so exactly one row is selected
		// when delete is pressed.
		done.performItemClick(done.getChildAt(0), 0, 0);
		assertTrue(((CheckBox) done.getChildAt(0).findViewById(R.id.chooseCheckBox)).isChecked());
		activity.findViewById(R.id.deleteButton).performClick();
		// The delete button opens a confirm dialog. Only its positive button sends the deletion.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.positiveButton).performClick();
		waitFor(() -> done.getAdapter().getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		synchronized (stub) {
			// This shows the deletion reached the server and did not only clear the local list.
			assertFalse(stub.downloads.containsKey(EPISODE));
		}
	}

	@Test
	public void deleteWithNothingSelectedOpensNoDialog() throws Exception {
		MyDownloadedActivity activity = Robolectric.buildActivity(MyDownloadedActivity.class).setup().visible().get();
		// Runs the activity's startup work before the clicks, so the pen button's handler and the
		// empty list are in place.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.title_btn).performClick();
		activity.findViewById(R.id.deleteButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未选中任何条目!", ShadowToast.getTextOfLatestToast());
		// A null latest dialog also passes, since instanceof is false for null.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	/** DownloadService, kept though the app does not start it, fetching files into lexiaobao/. */
	@Test
	public void downloadServiceKeepsOnlyWholeFiles() throws Exception {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// the system restarts the sticky service with no intent
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));

		// a query string reaches the server as one
		File cover = new File(Environment.getExternalStorageDirectory(), "lexiaobao/cover.png");
		// downloadFile returns 0 on success. The query part must reach the server intact for the
		// request to be answered.
		assertEquals(0, service.downloadFile(Config.HTTP_DOMAIN + "media/cover.png?size=64", "lexiaobao/", "cover.png"));
		// Checks the saved file's first byte, so a wrong body such as an error page fails the
		// test.
		assertEquals(0x89, Files.readAllBytes(cover.toPath())[0] & 0xff);

		// the connection breaks once copying has begun: no part is kept, and the next try fetches it whole
		File dub = new File(Environment.getExternalStorageDirectory(), "lexiaobao/dub.mp3");
		// Port 0 picks a free port. Backlog 1 is enough for the single request, and the socket is
		// bound to g_ServerIP so the URL's host reaches it.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(Config.g_ServerIP));
		// The thread reads the request line, then announces 1024 bytes but sends only three. It
		// waits up to about 5 s for the target file to appear, showing copying has begun, and then
		// closes with linger 0 so the connection breaks mid-body.
		new Thread(() -> {
			try (Socket s = server.accept()) {
				new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				s.setSoLinger(true, 0); // so that closing breaks the connection
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1024\r\n\r\nID3".getBytes("UTF-8"));
				for (int i = 0; i < 500 && !dub.exists(); i++) {
					Thread.sleep(10);
				}
			} catch (Exception e) {
			}
		}).start();
		try {
			// A broken transfer makes downloadFile return -1.
			assertEquals(-1, service.downloadFile("http://" + Config.g_ServerIP + ":" + server.getLocalPort() + "/dub.mp3", "lexiaobao/", "dub.mp3"));
		} finally {
			// Closed in finally so the listening socket is released even if the assertion fails.
			server.close();
		}
		// The partial file must be gone after the failed try.
		assertFalse(dub.exists());
		// A second try against the stub server succeeds, and the full 1024-byte length shows it
		// was fetched whole.
		assertEquals(0, service.downloadFile(Config.HTTP_DOMAIN + "media/dub.mp3", "lexiaobao/", "dub.mp3"));
		assertEquals(1024, dub.length());
	}

	@Test
	public void aTabShownAgainAfterItsRowsLeftTheDeviceShowsNone() throws Exception {
		synchronized (stub) {
			// Records the episode on the stub so the completed page starts with one row.
			stub.downloads.put(EPISODE, 0L);
		}
		MyDownloadedActivity activity = Robolectric.buildActivity(MyDownloadedActivity.class).setup().visible().get();
		ListView done = list(page(activity, true));
		// Counts laid-out child views rather than adapter items, because later the test checks
		// that stale views are gone.
		waitFor(() -> done.getChildCount() == 1);
		synchronized (stub) {
			// The record leaves the server while the page still shows the row.
			stub.downloads.remove(EPISODE);
		}
		// Switching away and back makes the completed page reload from the server.
		activity.findViewById(R.id.uncompleteDownloadedButton).performClick();
		activity.findViewById(R.id.completeDownloadedButton).performClick();
		View none = page(activity, true).getView().findViewById(R.id.resourceDescriptiponTextView);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		// The empty-state view is shown, and no stale row view remains.
		assertEquals(0, done.getChildCount());
	}

	/** Lays the list out on a screen that holds about three rows. */
	private static void showFewRows(ListView list) {
		// A 300 px height holds only a few rows, so rows scrolled away have their views reused for
		// others.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 300);
	}

	/** Eleven finished downloads, one more than a page: the device's episodes and four more of 颜色小画家. */
	@Test
	public void aLongListLoadsEachPageOnceKeepsTicksAndSelectsAll() throws Exception {
		synchronized (stub) {
			// Four copies of the last episode get ids 108 to 111. With 101 to 111 recorded as
			// downloaded, this gives the eleven finished rows.
			JsonObject last = stub.episodes.get(stub.episodes.size() - 1).getAsJsonObject();
			for (int id = 108; id <= 111; id++) {
				JsonObject episode = last.deepCopy();
				episode.addProperty("id", id);
				stub.episodes.add(episode);
			}
			for (int id = 101; id <= 111; id++) stub.downloads.put(id, 0L);
		}
		try {
			MyDownloadedActivity activity = Robolectric.buildActivity(MyDownloadedActivity.class).setup().visible().get();
			CompleteDownloadFragment page = page(activity, true);
			ListView done = list(page);
			// The first page holds ten rows, so the eleventh needs a second load.
			waitFor(() -> done.getAdapter().getCount() == 10);

			// the list reaches its end twice before page 2 comes back
			for (int i = 0; i < 2; i++) {
				// onScroll(view, first 5, visible 5, total 10) puts the last row in sight, since 5
				// + 5 = 10. The idle state that follows is what asks for the next page, and this
				// is done twice before page 2 arrives.
				page.onScroll(done, 5, 5, 10);
				page.onScrollStateChanged(done, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
			waitFor(() -> done.getAdapter().getCount() > 10);
			// Extra time lets a duplicate page-2 load land if one was sent. Exactly 11 rows shows
			// the page was fetched only once, where a duplicate would give 12.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(11, done.getAdapter().getCount());

			// a box ticked by hand stays ticked when its row scrolls out of sight and back
			activity.findViewById(R.id.title_btn).performClick();
			showFewRows(done);
			// The box is ticked directly, not through an item click, so its own listener has to
			// record the choice.
			done.getChildAt(0).findViewById(R.id.chooseCheckBox).performClick();
			// Scrolling to row 10 moves row 0 out of the short list, so its view is reused for
			// another row before the list returns to row 0.
			done.setSelection(10);
			showFewRows(done);
			done.setSelection(0);
			showFewRows(done);
			assertTrue(((CheckBox) done.getChildAt(0).findViewById(R.id.chooseCheckBox)).isChecked());

			// select all takes the rows out of sight too
			activity.findViewById(R.id.selectAllButton).performClick();
			activity.findViewById(R.id.deleteButton).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			waitFor(() -> done.getAdapter().getCount() == 0);
		} finally {
			// Runs even when the test fails. It removes the eleven records and the four appended
			// episodes from the end, so the stub's lists match what the other tests expect.
			synchronized (stub) {
				for (int id = 101; id <= 111; id++) stub.downloads.remove(id);
				for (int i = 0; i < 4; i++) stub.episodes.remove(stub.episodes.size() - 1);
			}
		}
	}
}
