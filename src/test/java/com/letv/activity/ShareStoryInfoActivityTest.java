/*
 * Exercises ShareStoryInfoActivity against the stub server, whose state holds every share as a
 * JSON record that the tests read and edit under a lock on server. openShare() uploads a fresh dub
 * of story 201, opens the screen with the extras the ranking screen sends, and waits until the
 * comments have loaded empty. reopen() repeats the open after a test has changed the share's
 * record. The tests cover likes, comments and replies, downloading the dub and its video, playing
 * both through the activity's mp3Player and mp4Player, pushing to the device and starting the
 * recorder.
 */
package com.letv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.letv.stub.StubServer;
import com.letv.stub.StubState;
import com.letv.util.Config;
import com.letv.util.LePreferences;

import net.orange_box.storebox.StoreBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareStoryInfoActivityTest {
	private static final String SNO = "share-info-test-sno";
	/**
	 * Stub state that the server also touches, so every access here goes through share() or a
	 * block synchronized on it.
	 */
	private StubState server;
	/**
	 * The id of the dub uploaded in openShare(); open() and share() both look the record up by it.
	 */
	private int shareId;
	private ShareStoryInfoActivity activity;

	/** A fresh share of story 201, opened with the extras the ranking screen sends for it. */
	@Before
	public void openShare() throws Exception {
		server = StubServer.start().state;
		LePreferences preferences = StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class);
		preferences.setSNO(SNO);
		SplashActivity.loadAccount(preferences);
		shareId = ShareRankingActivityTest.shareDub(201);
		activity = open(201);
		// The empty-comments image turning visible marks the comment request as finished, so each
		// test starts from a loaded screen.
		waitFor(() -> activity.findViewById(R.id.shareCommentlessImage).getVisibility() == View.VISIBLE);
	}

	private ShareStoryInfoActivity open(int storyId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareStoryInfoActivity.class);
		intent.putExtra("isLogin", true);
		intent.putExtra("SNO", SNO);
		intent.putExtra("usrName", "家长");
		intent.putExtra("idShare", shareId);
		intent.putExtra("idStory", storyId);
		// uid comes from the server's record of the share. If share() finds no record, this line
		// throws a NullPointerException.
		intent.putExtra("uid", share().get("uid").getAsInt());
		intent.putExtra("cover", Config.HTTP_DOMAIN + "media/pic/s201-1.png");
		return Robolectric.buildActivity(ShareStoryInfoActivity.class, intent).setup().get();
	}

	/** Opens the share again, after the test changed it on the server, and waits for its comments. */
	private void reopen() throws Exception {
		activity = open(201);
		waitFor(() -> activity.findViewById(R.id.shareCommentlessImage).getVisibility() == View.VISIBLE);
	}

	private JsonObject share() {
		// Searches the stub's shares linearly while holding its lock. It returns the record's own
		// JsonObject, so changes made through it change what the server serves, and null when no
		// share has this id.
		synchronized (server) {
			for (JsonElement e : server.shares) {
				if (e.getAsJsonObject().get("id").getAsInt() == shareId) return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Runs up to 100 passes of 50 ms real sleep plus 200 ms of simulated idle, and never fails
		// itself.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// This assertion turns a wait that ran out into a failure naming the last toast seen.
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types into the open comment dialog and taps its send button. */
	private void send(String words) {
		// Works on the most recently shown dialog, which must be the comment dialog the preceding
		// click opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.edit_code)).setText(words);
		dialog.findViewById(R.id.btn_action).performClick();
	}

	@Test
	public void aLikeCountsOnceAndASecondIsRefused() throws Exception {
		// A fresh share has no likes, and the end label reads 0:30 for story 201.
		assertEquals("0", text(R.id.share_story_zan_count));
		assertEquals("0:30", text(R.id.end));

		activity.findViewById(R.id.like_linearlayout).performClick();
		waitForToast("点赞成功");
		// The count changes both on screen and in the server's record. The second tap gets the
		// refusal toast, and neither count moves.
		assertEquals("1", text(R.id.share_story_zan_count));
		assertEquals(1, share().get("zan").getAsInt());

		activity.findViewById(R.id.like_linearlayout).performClick();
		waitForToast("已经评价过了");
		assertEquals("1", text(R.id.share_story_zan_count));
		assertEquals(1, share().get("zan").getAsInt());
	}

	@Test
	public void aCommentAndAReplyShowInTheListAndReachTheServer() throws Exception {
		activity.findViewById(R.id.share_story_comment_edit).performClick();
		send("讲得真好");
		waitForToast("评论成功");
		final ListView list = (ListView) activity.findViewById(R.id.lv_share_story_comment);
		// After sending, the comment list is loaded again, so its count is waited for rather than
		// checked at once.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("共1条评论", text(R.id.share_story_comment_count));
		assertEquals(View.GONE, activity.findViewById(R.id.shareCommentlessImage).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("讲得真好", ((TextView) row.findViewById(R.id.shareComment)).getText().toString());
		JsonArray comments = share().getAsJsonArray("comments");
		assertEquals(1, comments.size());
		assertEquals("讲得真好", comments.get(0).getAsJsonObject().get("content").getAsString());

		// The row's reply button opens the dialog for a reply to that comment.
		row.findViewById(R.id.shareAnswer).performClick();
		send("谢谢");
		waitForToast("回复成功");
		waitFor(() -> {
			try {
				// Each item is a map whose "replies" entry is a JSONArray. While the list is
				// reloading, the cast or lookup can throw, which counts as not done yet.
				return ((org.json.JSONArray) ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("replies")).length() == 1;
			} catch (RuntimeException e) {
				return false; // the list is being reloaded
			}
		});
		row = list.getAdapter().getView(0, null, list);
		LinearLayout replies = (LinearLayout) row.findViewById(R.id.shareCommentDetail);
		// The reply is rendered as "<nickname> 回复： 谢谢", with the nickname taken from the server's
		// comment record, and answerCount counts it. The server still has one top-level comment,
		// so the reply was stored under that comment.
		assertEquals(1, replies.getChildCount());
		String nickname = comments.get(0).getAsJsonObject().get("nickname").getAsString();
		assertEquals(nickname + " 回复： 谢谢", ((TextView) replies.getChildAt(0)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.answerCount)).getText().toString());
		assertEquals(1, share().getAsJsonArray("comments").size());

		// The first row's view, recycled for a second comment, shows that comment and replies to it.
		activity.findViewById(R.id.share_story_comment_edit).performClick();
		send("再讲一个");
		waitForToast("评论成功");
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Passing the old first row as convertView checks that the adapter resets a recycled view:
		// the new text shows and the earlier reply lines are cleared.
		View recycled = list.getAdapter().getView(1, row, list);
		assertEquals("再讲一个", ((TextView) recycled.findViewById(R.id.shareComment)).getText().toString());
		assertEquals(0, ((LinearLayout) recycled.findViewById(R.id.shareCommentDetail)).getChildCount());
		recycled.findViewById(R.id.shareAnswer).performClick();
		send("好的");
		waitForToast("回复成功");
		// The reply sent from the recycled row must land on the second comment, index 1 on the
		// server.
		assertEquals(1, share().getAsJsonArray("comments").get(1).getAsJsonObject().getAsJsonArray("replies").size());
	}

	@Test
	public void withoutItsDetailsTheScreenTakesATapOnTellAndALike() throws Exception {
		// The story's details did not load: telling it again opens nothing.
		ShareStoryInfoActivity noStory = open(9999);
		noStory.findViewById(R.id.tell_another_linearlayout).performClick();
		assertNull(shadowOf(noStory).getNextStartedActivity());

		// The share's details cannot be read: a like still counts.
		synchronized (server) {
			// match_path is removed under the lock; the test then waits for the end label to read
			// 0:30 before liking.
			share().remove("match_path");
		}
		activity = open(201);
		waitFor(() -> "0:30".equals(text(R.id.end)));
		activity.findViewById(R.id.like_linearlayout).performClick();
		waitForToast("点赞成功");
		assertEquals(1, share().get("zan").getAsInt());
	}

	@Test
	public void aFailedDownloadIsToldAndTheNextOneFetchesTheWholeDubFromItsEscapedAddress() throws Exception {
		byte[] voice = new byte[300];
		Arrays.fill(voice, (byte) 7);
		// The dub's stored name contains a space, and match_path gives it escaped as %20. The file
		// saved on disk uses the unescaped name.
		String dub = "media/dub/" + shareId + " a.mp3";
		synchronized (server) {
			server.uploads.put(dub, voice);
			// The dub is added to cutOff and the video points at a missing path, so the first
			// attempt must end with the download-failure toast.
			server.cutOff.add(dub);
			share().addProperty("match_path", Config.HTTP_DOMAIN + "media/dub/" + shareId + "%20a.mp3");
			share().addProperty("video_url", Config.HTTP_DOMAIN + "missing/s201.mp4");
		}
		// The dub breaks off halfway and the video is not there.
		reopen();
		activity.findViewById(R.id.playstatus).performClick();
		waitForToast("下载失败，请检查磁盘空间或者网络");

		synchronized (server) {
			// Only the video address is corrected; the dub keeps its escaped address.
			share().addProperty("video_url", Config.HTTP_DOMAIN + "media/video/s201.mp4");
		}
		reopen();
		activity.findViewById(R.id.playstatus).performClick();
		File file = new File(Environment.getExternalStorageDirectory(), "lexiaobao/share/" + shareId + " a.mp3");
		waitFor(() -> new File(file.getParent(), "s201.mp4").exists());
		// After waiting for the video file, all 300 bytes are compared, so the dub on disk must be
		// complete after the second attempt, not a part left by the first.
		assertArrayEquals(voice, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void theDubPlaysWithItsVideoPausesResumesAndBothPlayersGoWithTheSurface() throws Exception {
		// Every source reports a 30000 ms duration and no preparation delay, so the players can
		// start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		File dir = new File(Environment.getExternalStorageDirectory(), "lexiaobao/share");
		dir.mkdirs();
		// Empty local files for the dub and the video make the reopened screen play from disk
		// instead of downloading.
		new File(dir, shareId + ".mp3").createNewFile();
		new File(dir, "s201.mp4").createNewFile();
		reopen(); // both files are there
		activity.findViewById(R.id.playstatus).performClick();
		View video = activity.findViewById(R.id.shareplaylayout);
		// Before the surface exists, the video tap does nothing, so the mp3 player keeps playing.
		video.performClick(); // before the surface exists: nothing happens
		assertTrue(activity.mp3Player.isPlaying());

		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.myvideo);
		// Robolectric does not create the surface itself, so surfaceCreated is called on every
		// registered callback; only then do both players run.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		MediaPlayer audio = activity.mp3Player;
		MediaPlayer picture = activity.mp4Player;
		assertTrue(audio.isPlaying() && picture.isPlaying());

		// Paused long enough for the time display's thread to end, then resumed: the time moves on.
		video.performClick();
		assertFalse(audio.isPlaying() || picture.isPlaying());
		// 1.5 s of real time lets the time display's thread end while paused. After resuming, 5 s
		// of simulated time must move the start label.
		Thread.sleep(1500);
		video.performClick();
		assertTrue(audio.isPlaying() && picture.isPlaying());
		final String resumedAt = text(R.id.start);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> !resumedAt.equals(text(R.id.start)));
		assertNotEquals(resumedAt, text(R.id.start));

		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			// Destroying the surface must release both players, which Robolectric reports as the
			// END state.
			callback.surfaceDestroyed(surface.getHolder());
		}
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(picture).getState());
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		activity.findViewById(R.id.share_story_comment_edit).performClick();
		// An empty text is refused with a toast; the dialog stays open and the server records no
		// comment.
		send("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, share().getAsJsonArray("comments").size());
	}

	@Test
	public void pushingTheDubReachesTheDevice() throws Exception {
		activity.findViewById(R.id.pushstory_linearlayout).performClick();
		waitForToast("推送成功");
		synchronized (server) {
			// The push sends the story id 201 with type "story", not the share id.
			assertEquals("story", server.playType);
			assertEquals(201, server.playId);
		}
	}

	@Test
	public void tellingTheSameStoryOpensTheRecorderWithTheStory() throws Exception {
		activity.findViewById(R.id.tell_another_linearlayout).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The recorder is started by action with the story's details: id, name, length "30", video
		// URL, second picture and lines. Exactly one activity is started.
		assertEquals("com.letv.storyrecode", next.getAction());
		assertEquals(201, next.getIntExtra("id", 0));
		assertEquals("小红帽", next.getStringExtra("name"));
		assertEquals("30", next.getStringExtra("reslen"));
		assertEquals(Config.HTTP_DOMAIN + "media/video/s201.mp4", next.getStringExtra("url"));
		assertEquals(Config.url + "media/pic/s201-2.png", next.getStringExtra("pic2"));
		assertTrue(next.getStringExtra("lines").contains("从前有个小姑娘叫小红帽"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
