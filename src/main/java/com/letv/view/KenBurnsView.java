/*
 * Every frame, onDraw builds an image matrix from the time since construction. A triangle-wave
 * progress value sets two things: the zoom above the cover scale, and how far the scaled picture
 * is shifted left and up. It then asks for the next animation frame, so the motion runs for as
 * long as the view draws. Nothing carries over between frames except the start time and the reused
 * matrix.
 */
package com.letv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that slowly zooms and pans across its picture (the Ken Burns effect): the picture
 * is scaled to cover the view, then drifts between 1.0x and 1.2x zoom and from one corner
 * towards the other, back and forth, over PERIOD milliseconds each way.
 */
public class KenBurnsView extends ImageView {
	private static final long PERIOD = 10000;
	private static final float MAX_EXTRA_ZOOM = 0.2f;

	private final Matrix mMatrix = new Matrix();
	private final long mStart = SystemClock.uptimeMillis();

	public KenBurnsView(Context context) {
		this(context, null);
	}

	public KenBurnsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KenBurnsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& width > 0 && height > 0) {
			// Example: 13000 ms after start, elapsed is 13000, which is past PERIOD, so progress
			// is (20000 − 13000) / 10000 = 0.7 on the way back.
			long elapsed = (SystemClock.uptimeMillis() - mStart) % (2 * PERIOD);
			// 0 -> 1 -> 0 over two periods.
			float progress = elapsed < PERIOD ? elapsed / (float) PERIOD : (2 * PERIOD - elapsed) / (float) PERIOD;
			// The larger ratio makes the picture fill both sides, so the overflow extraX and
			// extraY below is not negative.
			float cover = Math.max(width / (float) drawable.getIntrinsicWidth(),
					height / (float) drawable.getIntrinsicHeight());
			float scale = cover * (1f + MAX_EXTRA_ZOOM * progress);
			float extraX = drawable.getIntrinsicWidth() * scale - width;
			float extraY = drawable.getIntrinsicHeight() * scale - height;
			mMatrix.setScale(scale, scale);
			// At progress 0 the picture's top-left corner sits at the view's corner; at 1 the
			// picture is shifted by its whole overflow, so its bottom-right corner meets the
			// view's.
			mMatrix.postTranslate(-extraX * progress, -extraY * progress);
			setImageMatrix(mMatrix);
			postInvalidateOnAnimation();
		}
		super.onDraw(canvas);
	}
}
