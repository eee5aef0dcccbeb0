/*
 * Keeps one ObjectAnimator on the cover's rotation property. play builds a fresh infinite, linear
 * 360° turn starting from the cover's current angle; pause cancels the animator and drops it.
 * mIsPlay stops a second animator from starting while one runs. The cover is found, or inflated,
 * in onFinishInflate, which the code-only constructor calls itself.
 */
package com.letv.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.dorrobex.A6961908129125.R;

/**
 * The radio player's turning record: the cover (child id avatar, a CircleImageView4Radio from
 * media_play_view when the layout gives none) turns once every 12 s while playing and stops where
 * it is on pause; the next play turns on from that angle.
 */
public class MusicPlayView extends RelativeLayout {
	private static final long ROTATE_TIME = 12000;

	private View mAvatar;
	private ObjectAnimator mRotation;
	private boolean mIsPlay = false;

	public MusicPlayView(Context context) {
		super(context);
		onFinishInflate();
	}

	public MusicPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (findViewById(R.id.avatar) == null) {
			LayoutInflater.from(getContext()).inflate(R.layout.media_play_view, this, true);
		}
		mAvatar = findViewById(R.id.avatar);
	}

	public boolean isPlay() {
		return mIsPlay;
	}

	public void play() {
		// Without a cover, play does nothing and isPlay stays false.
		if (mIsPlay || mAvatar == null) {
			return;
		}
		// Taking the angle mod 360 keeps the start small; for example, a cover paused at 450°
		// turns from 90° to 450°.
		float start = mAvatar.getRotation() % 360;
		mRotation = ObjectAnimator.ofFloat(mAvatar, "rotation", start, start + 360);
		mRotation.setDuration(ROTATE_TIME);
		mRotation.setInterpolator(new LinearInterpolator());
		mRotation.setRepeatCount(ValueAnimator.INFINITE);
		mRotation.start();
		mIsPlay = true;
	}

	public void pause() {
		if (mRotation != null) {
			// cancel() leaves the cover at the angle it has reached.
			mRotation.cancel();
			mRotation = null;
		}
		mIsPlay = false;
	}
}
