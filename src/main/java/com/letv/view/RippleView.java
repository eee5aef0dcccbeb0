/*
 * A click stamps mRippleStart and schedules a reset RIPPLE_DURATION ms later. Meanwhile, draw
 * paints a translucent circle over the children, growing it with elapsed time and requesting
 * frames. The reset clears the stamp, redraws without the circle and calls the listener. The
 * circle's centre is the last ACTION_DOWN point recorded in onTouchEvent.
 */
package com.letv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout that answers a click with a ripple spreading from the touch point and tells its
 * OnRippleCompleteListener once the ripple has finished.
 */
public class RippleView extends RelativeLayout {
	private static final int RIPPLE_DURATION = 300;

	/**
	 * Told when a click's ripple has finished.
	 */
	public interface OnRippleCompleteListener {
		void onComplete(RippleView rippleView);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRippleCompleteListener mOnRippleCompleteListener;
	private float mTouchX;
	private float mTouchY;
	/**
	 * Uptime at which the running ripple began, or -1 when none runs; a click during a ripple
	 * starts no second one but is still performed.
	 */
	private long mRippleStart = -1;

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0x33FFFFFF);
		// Layouts skip their own drawing by default; this lets draw paint the circle.
		setWillNotDraw(false);
		setClickable(true);
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		mOnRippleCompleteListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchX = event.getX();
			mTouchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		if (mRippleStart < 0) {
			mRippleStart = SystemClock.uptimeMillis();
			invalidate();
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mRippleStart = -1;
					invalidate();
					if (mOnRippleCompleteListener != null) {
						mOnRippleCompleteListener.onComplete(RippleView.this);
					}
				}
			}, RIPPLE_DURATION);
		}
		return super.performClick();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (mRippleStart >= 0) {
			float progress = Math.min(1f, (SystemClock.uptimeMillis() - mRippleStart) / (float) RIPPLE_DURATION);
			// The radius reaches the view's longer side at the end; for example, 150 ms into a
			// click on a 400×200 view it is 200 px.
			canvas.drawCircle(mTouchX, mTouchY, Math.max(getWidth(), getHeight()) * progress, mPaint);
			postInvalidateOnAnimation();
		}
	}
}
