/*
 * The constructor copies each frame, its duration and the one-shot flag from the given drawable.
 * start plays the frames and posts a single delayed call to onAnimationFinish on the main looper.
 * stop, or another start, removes that pending call first.
 */
package com.letv.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * An AnimationDrawable with the frames of another one that says when it has played through:
 * {@link #onAnimationFinish()} runs once the sum of the frame durations has passed after
 * {@link #start()}. {@link #stop()} cancels that call.
 */
public abstract class CustomAnimationDrawableNew extends AnimationDrawable {
	/**
	 * Bound to the main looper whatever thread builds the drawable.
	 */
	private final Handler mAnimationHandler = new Handler(Looper.getMainLooper());

	private final Runnable mFinishRunnable = new Runnable() {
		@Override
		public void run() {
			onAnimationFinish();
		}
	};

	public CustomAnimationDrawableNew(AnimationDrawable aniDrawable) {
		for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
			addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
		}
		// The finish call fires once, after one pass, even when the copied animation loops.
		setOneShot(aniDrawable.isOneShot());
	}

	@Override
	public void start() {
		super.start();
		// Removed first so a repeated start restarts the wait instead of queueing a second finish
		// call.
		mAnimationHandler.removeCallbacks(mFinishRunnable);
		// Frames of 100, 100 and 200 ms give a call 400 ms after start.
		mAnimationHandler.postDelayed(mFinishRunnable, sumOfFrameDurations());
	}

	@Override
	public void stop() {
		super.stop();
		mAnimationHandler.removeCallbacks(mFinishRunnable);
	}

	/**
	 * The sum of every frame's duration, in ms.
	 */
	private int sumOfFrameDurations() {
		int duration = 0;
		for (int i = 0; i < getNumberOfFrames(); i++) {
			duration += getDuration(i);
		}
		return duration;
	}

	/**
	 * Called on the main thread once the frames have played through.
	 */
	public abstract void onAnimationFinish();
}
