/*
 * Runs one CountDownTimer at a time. Each onStartCommand cancels the previous timer, reads the new
 * duration and the view's position values, then either broadcasts 0 at once or starts a timer
 * whose ticks and finish call broadcast. Velocity and initial position live in fields so that
 * every broadcast can send them back. The timer field is cleared on finish and on destroy.
 */
package com.letv.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

/**
 * Counts down the timed power-off chosen on the device screen's CountDownView. Started with the
 * extras "total_millis", "velocity" and "initial_pos"; every second it broadcasts
 * "com.letv.service.countdown_br" with the seconds left ("remainning_seconds"), the steps left for
 * the view's button ("total_millis", one step a second) and the view's velocity and initial
 * position, and stops itself after broadcasting 0. A start with 0 millis (the view's first option)
 * only broadcasts 0 and stops.
 */
public class CountDownService extends Service {
	private static final String COUNTDOWN_BR = "com.letv.service.countdown_br";
	private static final long INTERVAL = 1000;

	private CountDownTimer mTimer;
	private float mVelocity;
	private float mInitialPos;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new start replaces the running countdown rather than adding a second one with
		// interleaved broadcasts.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		long totalMillis = intent == null ? 0 : intent.getLongExtra("total_millis", 0);
		// With a null intent the velocity and position from the previous start are kept.
		if (intent != null) {
			mVelocity = intent.getFloatExtra("velocity", 0);
			mInitialPos = intent.getFloatExtra("initial_pos", 0);
		}
		if (totalMillis <= 0) {
			broadcast(0);
			stopSelf();
			// START_NOT_STICKY means the system does not restart the service to resume a count
			// after killing its process.
			return START_NOT_STICKY;
		}
		mTimer = new CountDownTimer(totalMillis, INTERVAL) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Rounded up, so the first tick of 15 minutes reports 900 seconds.
				broadcast((millisUntilFinished + INTERVAL - 1) / INTERVAL);
			}

			@Override
			public void onFinish() {
				// Cleared before stopSelf, so onDestroy finds no timer left to cancel.
				mTimer = null;
				broadcast(0);
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void broadcast(long secondsLeft) {
		Intent intent = new Intent(COUNTDOWN_BR);
		intent.putExtra("remainning_seconds", secondsLeft);
		intent.putExtra("total_millis", secondsLeft);
		intent.putExtra("velocity", mVelocity);
		intent.putExtra("initial_pos", mInitialPos);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
