/*
 * Tests RadioDetailActivity against the stub device. Play and pause clicks must reach the stub's
 * state, and state broadcasts must flip MusicPlayView and the play button's art. The loading
 * dialog must also close when the programme has no cover. Every test starts from the activity
 * built in start() with the extras the radio grid sends, and device is the stub state that waitFor
 * polls.
 */
package com.letv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.service.PlayState;
import com.letv.stub.StubServer;
import com.letv.stub.StubState;
import com.letv.view.MusicPlayView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RadioDetailActivityTest {
	private StubState device;
	private RadioDetailActivity activity;

	/** Opened as the home screen's radio grid opens the programme 晚安儿歌. */
	@Before
	public void start() {
		device = StubServer.start().state;
		device.online = true;
		// The screen is built from an implicit action intent. All extras are strings, including id
		// "401", which the device later reports as the int 401.
		Intent radio = new Intent("com.letv.radiodetails");
		radio.putExtra("tittle", "晚安儿歌");
		// An empty cover address; the last test relies on it to check that the loading dialog is
		// dismissed.
		radio.putExtra("pic2", "");
		radio.putExtra("id", "401");
		radio.putExtra("content", "睡前轻柔的儿歌。");
		radio.putExtra("sumcount", "20");
		radio.putExtra("author", "小月亮");
		radio.putExtra("type", "hot");
		radio.putExtra("sumhit", "7");
		radio.putExtra("sumzan", "0");
		activity = Robolectric.buildActivity(RadioDetailActivity.class, radio).setup().get();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			// Each of up to 200 passes advances the main looper by 100 ms and sleeps 20 ms of real
			// time, so device updates from other threads can land.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	private int playButtonArt() {
		// Reads which drawable resource the button's background was created from, so the art can
		// be compared with rank_play or rank_pause.
		return shadowOf(activity.findViewById(R.id.btn_play_pause).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playAndPauseReachTheDevice() throws Exception {
		assertEquals("小月亮", ((TextView) activity.findViewById(R.id.tv_author)).getText().toString());
		activity.findViewById(R.id.btn_play_pause).performClick();
		// Playing must reach the stub as type "radio", id 401 and not paused. The second click
		// pauses, and the third resumes the same id.
		waitFor(() -> "radio".equals(device.playType) && device.playId == 401 && !device.paused);
		assertTrue(((MusicPlayView) activity.findViewById(R.id.layout_media_play_view)).isPlay());

		activity.findViewById(R.id.btn_play_pause).performClick();
		waitFor(() -> device.paused);
		assertEquals(R.drawable.rank_play, playButtonArt());

		// playing again continues the same programme
		activity.findViewById(R.id.btn_play_pause).performClick();
		waitFor(() -> !device.paused);
		assertEquals(401, device.playId);
	}

	@Test
	public void followsTheStateTheDeviceReports() {
		// as the floating player passes on the device's radio PlayState reports
		Intent playing = new Intent("radio.state.changed.event");
		// The receiver takes the PlayState as its ordinal int. idle() delivers the broadcast on
		// the main looper before the view is checked.
		playing.putExtra("PlayState", PlayState.Playing.ordinal());
		RuntimeEnvironment.getApplication().sendBroadcast(playing);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((MusicPlayView) activity.findViewById(R.id.layout_media_play_view)).isPlay());
		assertEquals(R.drawable.rank_pause, playButtonArt());

		Intent paused = new Intent("radio.state.changed.event");
		paused.putExtra("PlayState", PlayState.Pause.ordinal());
		RuntimeEnvironment.getApplication().sendBroadcast(paused);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((MusicPlayView) activity.findViewById(R.id.layout_media_play_view)).isPlay());
		assertEquals(R.drawable.rank_play, playButtonArt());
	}

	@Test
	public void aProgrammeWithoutACoverClosesItsLoadingDialog() {
		// After idling, the latest dialog, the one shown while the screen was set up, must no
		// longer be showing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
