/*
 * Starts CountDownService with an intent shaped like the one its caller sends and follows the
 * countdown broadcasts it sends. It advances the main looper's clock to drive the one-second ticks
 * and checks that the service stops itself at zero.
 */
package com.letv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CountDownServiceTest {

	/** Started as DevicePropertyActivity starts it when an option of the CountDownView is chosen. */
	private ServiceController<CountDownService> start(long totalMillis) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountDownService.class);
		intent.putExtra("total_millis", totalMillis);
		intent.putExtra("velocity", 0.5f);
		intent.putExtra("initial_pos", 40f);
		return Robolectric.buildService(CountDownService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * The most recent countdown broadcast, or null if none has been sent.
	 */
	private static Intent lastCountdown() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = null;
		for (Intent i : sent) {
			if ("com.letv.service.countdown_br".equals(i.getAction())) last = i;
		}
		return last;
	}

	@Test
	public void countsDownEverySecondAndStopsAtZero() {
		ServiceController<CountDownService> service = start(3000);
		Intent first = lastCountdown();
		// Already sent during startCommand: a total of 3000 ms gives 3 remaining.
		assertEquals(3, first.getLongExtra("remainning_seconds", -1));
		// The total comes back in seconds, 3000 ms as 3, whatever the extra's name says.
		assertEquals(3, first.getLongExtra("total_millis", -1));
		assertEquals(0.5f, first.getFloatExtra("velocity", 0), 0);
		// Velocity and starting position are passed through unchanged.
		assertEquals(40f, first.getFloatExtra("initial_pos", 0), 0);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, lastCountdown().getLongExtra("remainning_seconds", -1));
		assertFalse(shadowOf(service.get()).isStoppedBySelf());

		// Three more seconds take it from 2 through 1 to 0, and at 0 it stops itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, lastCountdown().getLongExtra("remainning_seconds", -1));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void theFirstOptionCancelsTheCountdown() {
		ServiceController<CountDownService> service = start(0);
		// A zero total sends 0 at once and stops without waiting for a tick.
		assertEquals(0, lastCountdown().getLongExtra("remainning_seconds", -1));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
