/*
 * Walks the tell-a-story feature against a StubServer whose shared state holds the account,
 * shares, uploads and failure switches. It covers the category list with its suited row, the
 * whole-category screen, the book gate on device version, the recording screen, upload, push to
 * the device and sharing. start() clears the account birthday, saves an SNO and the display names,
 * and makes every MediaPlayer source last 30 seconds. Each test opens the next screen from the
 * intent the previous one started, resolving implicit actions through the package manager so the
 * manifest routes are checked as well. Reflection reaches the private recorder and player fields.
 */
package com.letv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.google.gson.JsonObject;
import com.letv.adapter.TellStoryClassListAdapter;
import com.letv.stub.StubServer;
import com.letv.util.Config;
import com.letv.util.LePreferences;
import com.letv.util.VoiceRecorder;
import com.letv.widget.LoadingDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.orange_box.storebox.StoreBox;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** Job 6: choose a story, record a dub over it, upload it, push it to the device and share it. */
@RunWith(RobolectricTestRunner.class)
public class TellStoryTest {
	private StubServer server;

	/** Logged in as the login screen leaves it; the phone's player plays whatever it is given. */
	@Before
	public void start() {
		server = StubServer.start();
		// The stub's state is shared with its server threads, so it is changed under its own lock.
		synchronized (server.state) {
			server.state.account.addProperty("birthday", ""); // no birthday yet: the baby counts as 36 months
		}
		StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class).setSNO("A1001");
		Config.babyname = "豆豆";
		Config.nickname = "妈妈";
		// Every data source reports a 30000 ms duration and no preparation delay, so players
		// prepare at once and a 31-second wait plays them to their end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Unlike the other helpers of this name, each round advances looper time by 100 ms, so
		// delayed posts fire too. The assert fails after 150 rounds, about 15 s of looper time,
		// and a final idle runs whatever the last change posted.
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 150);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home opens the screen; it waits until the suited row and both story categories are shown. */
	private TellStoryActivity openTellStory() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TellStoryActivity.class);
		TellStoryActivity activity = Robolectric.buildActivity(TellStoryActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.telllist);
		// Three rows means the suited row plus two categories. Both counts are checked because
		// adapter items can exist before the ListView has laid out the child views that getChildAt
		// reads.
		waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		return activity;
	}

	private static GridView grid(ListView list, int row) {
		// getChildAt indexes the laid-out children, so row is a visible position; openTellStory
		// waits until all three rows are laid out.
		return (GridView) list.getChildAt(row).findViewById(R.id.storyitem);
	}

	private static String[] titles(GridView grid) {
		String[] titles = new String[grid.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			// Each title comes from a freshly built item view rather than the grid's children, so
			// items outside the visible area are counted too.
			View item = grid.getAdapter().getView(i, null, grid);
			titles[i] = ((TextView) item.findViewById(R.id.tittle)).getText().toString();
		}
		return titles;
	}

	/** Taps the cover of the story at position in row and opens the screen its intent names. */
	private StoryRecodeActivity openStory(TellStoryActivity tellStory, int row, int position) {
		ListView list = (ListView) tellStory.findViewById(R.id.telllist);
		GridView grid = grid(list, row);
		// The cover of a freshly built item view is clicked. The shadow captures the started
		// intent instead of launching it, and that intent is then resolved to check that its
		// action maps to StoryRecodeActivity.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.img).performClick();
		Intent intent = shadowOf(tellStory).getNextStartedActivity();
		assertEquals("com.letv.storyrecode", intent.getAction());
		String target = tellStory.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		assertEquals(StoryRecodeActivity.class.getName(), target);
		return Robolectric.buildActivity(StoryRecodeActivity.class, intent).setup().get();
	}

	private static void clickDialogButton(int id) {
		// Only the most recently shown dialog is used, so callers must click in the order in which
		// the dialogs appear.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
	}

	@Test
	public void showsTheStoriesSuitedToTheBabyAndTheStoryCategoriesAlsoAfterAPullToRefresh() throws Exception {
		TellStoryActivity activity = openTellStory();
		ListView list = (ListView) activity.findViewById(R.id.telllist);
		assertRows(list);
		View first = grid(list, 1).getAdapter().getView(0, null, grid(list, 1));
		assertEquals("0:30", ((TextView) first.findViewById(R.id.bg)).getText().toString());

		// pulled down and let go: the rows are loaded again and sorted the same way
		View refresh = activity.findViewById(R.id.refresh_tell_storyview);
		long now = SystemClock.uptimeMillis();
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The moves run from y 40 to 400 in steps of 30 with the same timestamps, a pull long
		// enough to trigger the refresh when the finger is released.
		for (int y = 40; y <= 400; y += 30) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
		// its loading dialog closes once every row is in
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
		// the suited row comes on its own, maybe after the categories
		waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		// One more 100 ms step lets the rows bound after the last change render before they are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertRows(list);
	}

	private static void assertRows(ListView list) {
		// Row 0's title is built from Config.babyname, which start() set.
		assertEquals("适合豆豆的故事", ((TextView) list.getChildAt(0).findViewById(R.id.classtittle)).getText().toString());
		assertEquals("童话故事", ((TextView) list.getChildAt(1).findViewById(R.id.classtittle)).getText().toString());
		assertEquals("寓言故事", ((TextView) list.getChildAt(2).findViewById(R.id.classtittle)).getText().toString());
		// The baby counts as 36 months: 小马过河 (48 to 108) is not suited. Each grid shows the lowest sort first.
		assertArrayEquals(new String[] { "小红帽", "龟兔赛跑", "三只小猪" }, titles(grid(list, 0)));
		assertArrayEquals(new String[] { "小红帽", "三只小猪" }, titles(grid(list, 1)));
		assertArrayEquals(new String[] { "龟兔赛跑", "小马过河" }, titles(grid(list, 2)));
	}

	@Test
	public void moreOpensTheWholeCategory() throws Exception {
		TellStoryActivity activity = openTellStory();
		ListView list = (ListView) activity.findViewById(R.id.telllist);
		// Row 2's more link must start the whole-category screen. That screen then loads the same
		// two stories in the same order and takes the category name as its title.
		list.getChildAt(2).findViewById(R.id.tomore).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.letv.telltomore", intent.getAction());
		assertEquals(TellToMoreActivity.class.getName(),
				activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

		TellToMoreActivity more = Robolectric.buildActivity(TellToMoreActivity.class, intent).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.storyitem);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("寓言故事", more.getTitle().toString());
		assertArrayEquals(new String[] { "龟兔赛跑", "小马过河" }, titles(grid));
	}

	/** The books row's "more" link; the gate reads the version the device reported (V2.0.1). */
	@Test
	public void booksNeedDeviceVersion202() throws Exception {
		// Built by hand with the extras the test treats as the books row's: the id -1 as a string,
		// and the row title.
		Intent intent = new Intent("com.letv.telltomore").putExtra("id", "-1").putExtra("tittle", "远程讲故事");
		TellToMoreActivity more = Robolectric.buildActivity(TellToMoreActivity.class, intent).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.storyitem);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		View book = grid.getAdapter().getView(0, null, grid);
		assertEquals("好饿的毛毛虫", ((TextView) book.findViewById(R.id.tittle)).getText().toString());

		// CURRENT_DEVICE_VERSION is a static read when the cover is clicked. 201 is below the
		// gate, so an alert naming 2.0.2 shows and no activity starts.
		SplashActivity.CURRENT_DEVICE_VERSION = 201;
		book.findViewById(R.id.img).performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertTrue(((TextView) alert.findViewById(R.id.message)).getText().toString().contains("低于2.0.2"));
		assertEquals(null, shadowOf(more).getNextStartedActivity());

		// 202 passes the gate; the finally block restores 201 whether or not the click throws, so
		// later tests see the reported version.
		SplashActivity.CURRENT_DEVICE_VERSION = 202;
		try {
			book.findViewById(R.id.img).performClick();
		} finally {
			SplashActivity.CURRENT_DEVICE_VERSION = 201;
		}
		Intent open = shadowOf(more).getNextStartedActivity();
		assertEquals("com.letv.storybook", open.getAction());
		// The book id travels as an Integer extra, the same form StoryBookActivityTest puts into
		// its intent.
		assertEquals(Integer.valueOf(301), open.getExtras().get("id"));
	}

	@Test
	public void openingAStoryOnAFreshInstallShowsItsLyricForRecording() throws Exception {
		// No lexiaobao folder on external storage is what makes this a fresh install. The screen
		// must still show the title, the 30-second end time from the player and five lyric lines.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "lexiaobao").exists());
		StoryRecodeActivity recode = openStory(openTellStory(), 1, 0);

		assertEquals("小红帽", ((TextView) recode.findViewById(R.id.recording_story_title_textview)).getText().toString());
		assertEquals("0:30", ((TextView) recode.findViewById(R.id.end)).getText().toString());
		ListView lyric = (ListView) recode.findViewById(R.id.lyricshow);
		assertEquals(5, lyric.getAdapter().getCount());
		assertEquals("从前有个小姑娘叫小红帽", ((com.letv.lyric.LyricSentence) lyric.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void aRecordedDubIsUploadedPushedToTheDeviceAndSharedToWeChat() throws Exception {
		StoryRecodeActivity recode = openStory(openTellStory(), 2, 0);
		assertEquals("龟兔赛跑", ((TextView) recode.findViewById(R.id.recording_story_title_textview)).getText().toString());
		clickDialogButton(R.id.negativeButton); // the headset advice: 确定

		// Not downloaded yet: asked first, then the story video is downloaded.
		View start = recode.findViewById(R.id.startrecord);
		start.performClick();
		// positiveButton answers yes to the download question.
		clickDialogButton(R.id.positiveButton);
		// This toast marks the download as finished; the video is then stored under lexiaobao,
		// named after the story.
		waitFor(() -> "下载完毕，再次点击【开始】进行配音".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "lexiaobao/龟兔赛跑.mp4").exists());

		// The 3-2-1 countdown, then the video plays on its surface and the microphone records.
		start.performClick();
		// Four seconds of looper time run the countdown past its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		SurfaceView video = (SurfaceView) recode.findViewById(R.id.myvideo);
		assertEquals(View.VISIBLE, video.getVisibility());
		SurfaceHolder holder = video.getHolder();
		// Robolectric's fake holder never creates a surface by itself, so each registered callback
		// is told by hand that the surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		VoiceRecorder recorder = voiceRecorder(recode);
		assertTrue(recorder.isRecording());
		byte[] voice = "AMR voice of the dub".getBytes("UTF-8");
		try (FileOutputStream out = new FileOutputStream(recorder.getVoiceFileName())) {
			out.write(voice); // what the microphone would have written
		}
		// Two more seconds of recording before the tap that stops it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		start.performClick(); // stop
		assertFalse(recorder.isRecording());
		assertEquals(View.VISIBLE, recode.findViewById(R.id.play_back).getVisibility());
		assertEquals(View.VISIBLE, recode.findViewById(R.id.play_forward).getVisibility());

		start.performClick(); // upload
		// A one-element array lets the lambda store the intent it finds, since a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(recode).getNextStartedActivity()) != null);
		assertEquals(StoryDubPlayActivity.class.getName(), next[0].getComponent().getClassName());
		String shareData = next[0].getStringExtra("share_data");
		// share_data has the form ?id=N&sid=203, and the regex keeps N, so "?id=7&sid=203" gives
		// 7. If the text does not match, replaceAll leaves it unchanged and parseInt throws.
		int shareId = Integer.parseInt(shareData.replaceAll("^\\?id=(\\d+)&sid=203$", "$1"));
		JsonObject share;
		synchronized (server.state) {
			// The new share must have the story's id as its rid. The upload stored under
			// media/dub/<id>.mp3 must hold exactly the bytes that were written.
			share = find(shareId);
			assertEquals(203, share.get("rid").getAsInt());
			assertArrayEquals(voice, server.state.uploads.get("media/dub/" + shareId + ".mp3"));
		}

		// The dub screen plays the recording from where the recorder left it.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "lexiaobao/record_龟兔赛跑.mp3").getAbsolutePath(),
				recorder.getVoiceFileName());

		// The dub screen pushes the newest dub of this story to the device.
		StoryDubPlayActivity play = Robolectric.buildActivity(StoryDubPlayActivity.class, next[0]).setup().get();
		assertEquals("龟兔赛跑", play.getTitle().toString());
		play.findViewById(R.id.dub_play).performClick();
		waitFor(() -> "推送成功!".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.state) {
			// A successful push records the type mine_story and the new share's id on the stub.
			assertEquals("mine_story", server.state.playType);
			assertEquals(shareId, server.state.playId);
		}

		// Shared to a WeChat chat with the dub's page.
		play.findViewById(R.id.py_3).performClick();
		Intent shareIntent = shadowOf(play).getNextStartedActivity();
		assertEquals(SharePopupWindow.class.getName(), shareIntent.getComponent().getClassName());
		Activity popup = Robolectric.buildActivity(SharePopupWindow.class, shareIntent).setup().get();
		// Taking SENT's size first makes the check count only the request this tap adds, whatever
		// earlier tests left in the list.
		int sent = WXAPIFactory.SENT.size();
		popup.findViewById(R.id.sharewx).performClick();
		waitFor(() -> WXAPIFactory.SENT.size() == sent + 1);
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(sent);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The webpage URL ends with share_data unchanged, and the title is built from
		// Config.nickname and Config.babyname as set in start().
		assertEquals("http://www.share.example/fx/index.html" + shareData, req.message.mediaObject.webpageUrl);
		assertEquals("妈妈给豆豆讲了一个故事", req.message.title);
		assertNotNull(req.message.thumbData);
	}

	@Test
	public void aStoryNotDownloadedIsNotRecordedWhenTheDownloadIsDeclined() throws Exception {
		StoryRecodeActivity recode = openStory(openTellStory(), 2, 1);
		clickDialogButton(R.id.negativeButton);
		recode.findViewById(R.id.startrecord).performClick();
		clickDialogButton(R.id.negativeButton); // 否
		// Five seconds would cover the countdown had it started. The checks are that no file
		// exists, no recording runs and no countdown image shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertFalse(new File(Environment.getExternalStorageDirectory(), "lexiaobao/小马过河.mp4").exists());
		assertFalse(voiceRecorder(recode).isRecording());
		assertEquals(View.GONE, recode.findViewById(R.id.countdown_img).getVisibility());
	}

	private JsonObject find(int shareId) {
		// Linear search by id that returns null when nothing matches; the caller holds
		// server.state's lock while it runs.
		for (int i = 0; i < server.state.shares.size(); i++) {
			JsonObject share = server.state.shares.get(i).getAsJsonObject();
			if (share.get("id").getAsInt() == shareId) {
				return share;
			}
		}
		return null;
	}

	private static VoiceRecorder voiceRecorder(StoryRecodeActivity activity) throws Exception {
		Field field = StoryRecodeActivity.class.getDeclaredField("mVoiceRecorder");
		field.setAccessible(true);
		return (VoiceRecorder) field.get(activity);
	}

	/** A story's screen as the story grid opens it, for the video at path on the server. */
	private static ActivityController<StoryRecodeActivity> storyScreen(String path) {
		// lines "[]" gives the screen no lyric. reslen "30" and a url under HTTP_DOMAIN point the
		// screen at path on the stub.
		Intent intent = new Intent("com.letv.storyrecode").putExtra("id", 203).putExtra("name", "龟兔赛跑")
				.putExtra("lines", "[]").putExtra("reslen", "30").putExtra("url", Config.HTTP_DOMAIN + path);
		ActivityController<StoryRecodeActivity> controller = Robolectric.buildActivity(StoryRecodeActivity.class, intent).setup();
		// Dismissing the headset advice here means a caller's next getLatestDialog finds the
		// download question.
		clickDialogButton(R.id.negativeButton); // the headset advice
		return controller;
	}

	/** The network breaks off the story video's download: no half file is kept and start can be tapped again. */
	@Test
	public void aStoryVideoWhoseDownloadBreaksOffIsNotKeptAndStartWorksAgain() throws Exception {
		synchronized (server.state) {
			// Adding the path to cutOff makes the stub break off its transfer; afterwards no
			// partial mp4 may remain and start must be clickable again.
			server.state.cutOff.add("media/video/s203.mp4");
		}
		StoryRecodeActivity recode = storyScreen("media/video/s203.mp4").get();
		View start = recode.findViewById(R.id.startrecord);
		start.performClick();
		clickDialogButton(R.id.positiveButton);
		waitFor(() -> "下载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "lexiaobao/龟兔赛跑.mp4").exists());
		assertTrue(start.isClickable());
	}

	/** After a recording: a second preview releases the players of the first; an upload that can't reach the server closes its loading view. */
	@Test
	public void aSecondPreviewReleasesTheFirstPlayersAndAFailedUploadClosesItsLoadingView() throws Exception {
		ActivityController<StoryRecodeActivity> controller = storyScreen("media/video/s203.mp4");
		StoryRecodeActivity recode = controller.get();
		// An empty file where the download would go counts as downloaded, so the start tap goes
		// straight to the countdown without asking.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "lexiaobao/龟兔赛跑.mp4").createNewFile()); // downloaded
		View start = recode.findViewById(R.id.startrecord);
		start.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		start.performClick(); // stop

		View preview = recode.findViewById(R.id.play_forward);
		preview.performClick();
		// Both players are kept before the second preview; afterwards both must be in END, meaning
		// they were released.
		MediaPlayer video = recode.mediaPlayer, voice = recode.mp3Player;
		// The media-info provider makes every player last 30 s, so 31 s plays both past their end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // both played to the end
		preview.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(video).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());

		String domain = Config.HTTP_DOMAIN;
		// Pointing HTTP_DOMAIN at port 1 of the same host makes the upload fail to connect. The
		// original domain is restored in finally so later tests are unaffected.
		Config.HTTP_DOMAIN = "http://" + Config.g_ServerIP + ":1/";
		try {
			start.performClick(); // upload
			waitFor(() -> "无法保存上传,请检查网络连接!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Config.HTTP_DOMAIN = domain;
		}
		// The loading dialog opened for the upload must be closed once the failure toast has
		// shown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		controller.destroy();
	}

	/** The screen went to the background once before anything was recorded: the video still plays on its surface. */
	@Test
	public void aRecordingStartedAfterTheScreenWasInTheBackgroundShowsTheVideo() throws Exception {
		ActivityController<StoryRecodeActivity> controller = storyScreen("media/video/s203.mp4");
		StoryRecodeActivity recode = controller.get();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "lexiaobao/龟兔赛跑.mp4").createNewFile());
		// The pause and resume before any recording is the trip to the background this test
		// covers.
		controller.pause().resume();
		recode.findViewById(R.id.startrecord).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(voiceRecorder(recode).isRecording());
		// mSurfaceHolder is MediaPlayer's private field; its matching the SurfaceView's holder
		// shows the player was given the view's display after the resume.
		Field display = MediaPlayer.class.getDeclaredField("mSurfaceHolder");
		display.setAccessible(true);
		assertSame(((SurfaceView) recode.findViewById(R.id.myvideo)).getHolder(), display.get(recode.mediaPlayer));
		controller.pause().destroy();
	}

	/** A dub whose video the server doesn't have: the failure is told, the play button is back and a tap tries again. */
	@Test
	public void aDubThatFailsToDownloadIsToldAndTriedAgainOnATap() throws Exception {
		// The video path is one the stub does not serve, so the download fails while the voice URL
		// is an ordinary dub path.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDubPlayActivity.class)
				.putExtra("name", "龟兔赛跑").putExtra("reslen", "30")
				.putExtra("voice", Config.HTTP_DOMAIN + "media/dub/9.mp3").putExtra("video", Config.HTTP_DOMAIN + "missing/9.mp4");
		StoryDubPlayActivity play = Robolectric.buildActivity(StoryDubPlayActivity.class, intent).setup().get();
		View button = play.findViewById(R.id.preview_play_btn);
		button.performClick();
		waitFor(() -> "下载失败，请检查磁盘空间或者网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, button.getVisibility());
		// No partial dub file may be left under my_dubs after the failure.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "lexiaobao/my_dubs/9.mp3").exists());
		// The toast count is taken before the second tap; one more toast appearing proves the tap
		// started another attempt.
		int shown = ShadowToast.shownToastCount();
		button.performClick();
		waitFor(() -> ShadowToast.shownToastCount() == shown + 1);
	}

	@Test
	public void aStoryCategoryTheServerFailsIsLeftOutAndTheNextOneShown() throws Exception {
		// failingCategory names the category id whose requests the stub fails; it is reset in
		// finally so later tests load all categories.
		server.state.failingCategory = 3; // 童话故事
		try {
			TellStoryActivity activity = Robolectric.buildActivity(TellStoryActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.telllist);
			// Only the suited row and the remaining category are shown, so the failed category is
			// dropped rather than left as an empty row.
			waitFor(() -> list.getChildCount() == 2);
			assertEquals("寓言故事", ((TextView) list.getChildAt(1).findViewById(R.id.classtittle)).getText().toString());
		} finally {
			server.state.failingCategory = null;
		}
	}

	@Test
	public void aCategoryRowWithoutItemsKeepsNothingOfTheRowItReuses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
		for (String name : new String[] { "童话故事", "寓言故事" }) {
			HashMap<String, Object> row = new HashMap<>();
			// Row ids come from rows.size() + 3, giving 3 and 4.
			row.put("id", rows.size() + 3);
			row.put("name", name);
			rows.add(row);
		}
		rows.get(0).put("gridlist", new JSONArray()); // only the first has its items
		TellStoryClassListAdapter adapter = new TellStoryClassListAdapter(rows, activity);
		// Position 1 is built with position 0's view as convertView, so anything row 0 left in the
		// reused view would show up here.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertNull(((GridView) row.findViewById(R.id.storyitem)).getAdapter());
		row.findViewById(R.id.tomore).performClick();
		// The more link of a row without items must start nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aWholeCategoryRefreshTheServerFailsEmptiesTheGrid() throws Exception {
		Intent intent = new Intent("com.letv.telltomore").putExtra("id", "4").putExtra("tittle", "寓言故事");
		TellToMoreActivity more = Robolectric.buildActivity(TellToMoreActivity.class, intent).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.storyitem);
		waitFor(() -> grid.getChildCount() == 2);
		server.state.failingCategory = 4;
		try {
			// The whole-category screen is refreshed while category 4 fails; after three seconds
			// the grid must have no children left.
			CartoonScreensTest.pullDown(more.findViewById(R.id.telltomore_refresh_view));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(0, grid.getChildCount());
		} finally {
			server.state.failingCategory = null;
		}
	}
}
