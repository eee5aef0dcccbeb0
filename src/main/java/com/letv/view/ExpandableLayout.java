/*
 * expand shows the panel and animates its layout height from 0 up to the stored height. collapse
 * animates down to 0, then hides the panel, puts the stored height back and reports. Both go
 * through animateHeight, which cancels any running change first, so only the latest call reports
 * its end. The height must be set with setLayoutHeight before any animation runs; with the
 * default, the change is applied at once.
 */
package com.letv.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A panel that opens by growing from no height to the height given by setLayoutHeight, and
 * closes by shrinking back and then hiding (GONE). Each tells its listener when it has finished.
 */
public class ExpandableLayout extends LinearLayout {
	private static final long DURATION = 250;

	public interface OnExpandFinishListener {
		void onExpandFinish();
	}

	public interface OnCollapseFinishListener {
		void onCollapseFinish();
	}

	/**
	 * WRAP_CONTENT is negative, so until setLayoutHeight gives 0 or more, animateHeight skips the
	 * animation.
	 */
	private int mLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private OnExpandFinishListener mOnExpandFinishListener;
	private OnCollapseFinishListener mOnCollapseFinishListener;
	private ValueAnimator mAnimator;

	public ExpandableLayout(Context context) {
		super(context);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutHeight(int height) {
		mLayoutHeight = height;
	}

	public void setOnExpandFinishListener(OnExpandFinishListener listener) {
		mOnExpandFinishListener = listener;
	}

	public void setOnCollapseFinishListener(OnCollapseFinishListener listener) {
		mOnCollapseFinishListener = listener;
	}

	public void expand() {
		// Made visible before growing so the first frames can be seen.
		setVisibility(VISIBLE);
		animateHeight(0, mLayoutHeight, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mOnExpandFinishListener != null) {
					mOnExpandFinishListener.onExpandFinish();
				}
			}
		});
	}

	public void collapse() {
		animateHeight(mLayoutHeight, 0, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setVisibility(GONE);
				// Back to full height, ready for the next expand or a rebind that shows it.
				setHeight(mLayoutHeight);
				if (mOnCollapseFinishListener != null) {
					mOnCollapseFinishListener.onCollapseFinish();
				}
			}
		});
	}

	private void animateHeight(int from, int to, AnimatorListenerAdapter endListener) {
		if (mAnimator != null) {
			// The interrupted change does not report its end.
			mAnimator.removeAllListeners();
			mAnimator.cancel();
		}
		if (from < 0 || to < 0) {
			// No fixed height given: no animation, just the end state.
			setHeight(to < 0 ? to : 0);
			// Called at once with a null animation, which the listeners here do not read.
			endListener.onAnimationEnd(null);
			return;
		}
		// Starts from the given value, not the current height: an expand that interrupts a
		// collapse restarts from 0.
		mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeight((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(endListener);
		mAnimator.start();
	}

	private void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Before the view has layout params, height changes are skipped.
		if (lp != null) {
			lp.height = height;
			setLayoutParams(lp);
		}
	}
}
