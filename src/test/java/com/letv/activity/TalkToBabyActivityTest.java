/*
 * Tests the push-to-talk screen for a bound device. The device MAC is stored before launch, so the
 * conversation fetched here is the screen's own, and its count is kept in before. touch() sends
 * one MotionEvent to the record button, so a down, an optional move and an up act like a finger.
 * The first test connects the socket service to a stub server and fakes the microphone by writing
 * bytes into the recorder's file. It then follows the message into the conversation, the list row
 * and the stub's uploads. The second test slides above the button and expects nothing to be added.
 */
package com.letv.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.media.LeChatManager;
import com.letv.media.LeConversation;
import com.letv.media.LeMessage;
import com.letv.media.LeMessageDirection;
import com.letv.media.LeMessageType;
import com.letv.media.VoiceMessageBody;
import com.letv.net.LeSocketManagerService;
import com.letv.stub.StubServer;
import com.letv.stub.StubState;
import com.letv.util.Config;
import com.letv.util.LePreferences;
import com.letv.util.VoiceRecorder;

import net.orange_box.storebox.StoreBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TalkToBabyActivityTest {
	private static final String DEVICE = "A0B1C2D3E4F5";
	private TalkToBabyActivity activity;
	private LeConversation conversation;
	/**
	 * Message count right after launch; the tests assert relative to it, so they hold whatever the
	 * conversation already contained.
	 */
	private int before;

	/** The device is bound; the screen opens as the episode menu's talk button opens it. */
	@Before
	public void start() {
		StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class).setMac(DEVICE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkToBabyActivity.class);
		activity = Robolectric.buildActivity(TalkToBabyActivity.class, intent).setup().get();
		conversation = LeChatManager.getInstance().getConversation(DEVICE);
		before = conversation.getMsgCount();
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and metaState is 0. The x of 10 stays on the
		// button while y varies; a negative y lies above the button's top.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		activity.findViewById(R.id.record_btn).dispatchTouchEvent(event);
	}

	@Test
	public void holdingTheButtonRecordsAVoiceMessageThatReachesTheDevice() throws Exception {
		// logged in, with the socket service that HomeActivity starts connected
		StubState stub = StubServer.start().state;
		SplashActivity.isLogin = true;
		Config.PHONE_NUM = "13800000000";
		Config.MAC_ID = DEVICE;
		StoreBox.create(RuntimeEnvironment.getApplication(), LePreferences.class).setSNO("sno");
		// create followed by startCommand runs the service as a started service; the finally block
		// destroys it so its socket work ends with the test.
		ServiceController<LeSocketManagerService> socket = Robolectric.buildService(LeSocketManagerService.class).create().startCommand(0, 1);
		try {
			// The broadcast with action device.details.update.event marks that the device's
			// details came back over the socket.
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> "device.details.update.event".equals(i.getAction())));

			touch(MotionEvent.ACTION_DOWN, 10);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_container).getVisibility());
			// Three seconds of looper time while the button is held give the recorded length,
			// later read as mDuration 3 and a row label of 3".
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			byte[] voice = "AMR voice message".getBytes("UTF-8");
			// mVoiceRecorder is private, so reflection is used to learn the recorder's file, which
			// is then filled with known bytes to compare against the upload.
			Field recorder = TalkToBabyActivity.class.getDeclaredField("mVoiceRecorder");
			recorder.setAccessible(true);
			try (FileOutputStream out = new FileOutputStream(((VoiceRecorder) recorder.get(activity)).getVoiceFileName())) {
				out.write(voice); // what the microphone would have written
			}
			touch(MotionEvent.ACTION_UP, 10);

			assertEquals(before + 1, conversation.getMsgCount());
			LeMessage message = conversation.getLastMessage();
			assertEquals(LeMessageType.VOICE, message.getType());
			assertEquals(LeMessageDirection.SEND, message.direction);
			assertEquals(DEVICE, message.getTo().username);
			assertEquals(3, message.mDuration);
			// The message's stored path must be the same string as the voice body's local URL, and
			// it must carry the .mp3 suffix.
			assertEquals(message.mFilePathName, ((VoiceMessageBody) message.getBody()).getLocalUrl());
			assertTrue(message.mFilePathName.endsWith(".mp3"));

			ListView list = (ListView) activity.findViewById(R.id.list);
			shadowOf(Looper.getMainLooper()).idle();
			// The last row is built straight from the adapter to check what the newest message
			// renders as, without waiting for the ListView to lay it out.
			View row = list.getAdapter().getView(list.getCount() - 1, null, list);
			assertEquals("3\"", ((TextView) row.findViewById(R.id.tv_length)).getText().toString());
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.recording_container).getVisibility());

			// uploaded, and its address sent on to the device
			waitFor(() -> {
				// The stub's fields are read under the stub's own lock, matching the other
				// synchronized blocks on it in these tests.
				synchronized (stub) {
					return stub.voiceMessage != null;
				}
			});
			synchronized (stub) {
				// voiceMessage is a full URL that begins with Config.HTTP_DOMAIN; stripping that
				// prefix gives the key in uploads, so HTTP_DOMAIN + "x.mp3" becomes "x.mp3". The
				// stored bytes must equal those written.
				assertArrayEquals(voice, stub.uploads.get(stub.voiceMessage.substring(Config.HTTP_DOMAIN.length())));
			}
		} finally {
			socket.destroy();
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times at 20 ms, draining the main looper between checks, then fails with
		// "timed out" if the condition is still false.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	@Test
	public void slidingUpAndLettingGoThrowsTheRecordingAway() {
		touch(MotionEvent.ACTION_DOWN, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A move to y -80 lies above the button; the hint must switch to the release-to-cancel
		// text before the finger lifts.
		touch(MotionEvent.ACTION_MOVE, -80);
		TextView hint = (TextView) activity.findViewById(R.id.recording_hint);
		assertEquals(activity.getString(R.string.release_to_cancel), hint.getText().toString());
		touch(MotionEvent.ACTION_UP, -80);

		// Letting go while the cancel hint is shown adds no message, so the count stays at its
		// value from launch.
		assertEquals(before, conversation.getMsgCount());
	}
}
