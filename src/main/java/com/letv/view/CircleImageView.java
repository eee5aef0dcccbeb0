/*
 * The constructor reads the darken and border flags from the layout and prepares a 3 dp stroke
 * paint and a translucent black fill; the setters change a flag or colour and invalidate. Each
 * onDraw clips the canvas to a circle centred in the view and lets ImageView draw the image inside
 * it. It then optionally covers the image with the dark fill, restores the canvas and strokes the
 * ring on top.
 */
package com.letv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrobex.A6961908129125.R;

/**
 * An ImageView cut to a circle, used for covers and avatars. It can draw a ring round the image
 * (civ_enable_border, {@link #setEnableBorder}) in the normal or the low-battery colour, and can
 * darken the image (civ_darken).
 */
public class CircleImageView extends ImageView {
	private static final int NORMAL_BORDER_COLOR = Color.rgb(255, 138, 61);
	private static final int LOW_POWER_BORDER_COLOR = Color.rgb(229, 57, 53);
	private static final int DARKEN_COLOR = 0x66000000;

	private final Path mClipPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDarkenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBorderWidth;
	private boolean mEnableBorder;
	private boolean mDarken;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		try {
			mDarken = a.getBoolean(R.styleable.CircleImageView_civ_darken, false);
			mEnableBorder = a.getBoolean(R.styleable.CircleImageView_civ_enable_border, false);
		} finally {
			a.recycle();
		}
		// 3 dp in pixels: density 2 gives 6 px.
		mBorderWidth = 3 * getResources().getDisplayMetrics().density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mBorderPaint.setColor(NORMAL_BORDER_COLOR);
		mDarkenPaint.setColor(DARKEN_COLOR);
	}

	public void setEnableBorder(boolean enableBorder) {
		mEnableBorder = enableBorder;
		invalidate();
	}

	/** The ring's colour while the device runs normally. */
	public void setNormalBorderColor() {
		mBorderPaint.setColor(NORMAL_BORDER_COLOR);
		invalidate();
	}

	/** The ring's colour while the device's battery is low. */
	public void setLowPowerBorderColor() {
		mBorderPaint.setColor(LOW_POWER_BORDER_COLOR);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The smaller side sets the circle so it fits: a 200 × 100 view gets radius 50 at (100,
		// 50).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// A view not yet laid out has size 0, so nothing is drawn, not even the image.
		if (radius <= 0) {
			return;
		}
		// Rebuilt each frame so a size change is followed, reusing one Path.
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		if (mDarken) {
			canvas.drawCircle(cx, cy, radius, mDarkenPaint);
		}
		// Restoring before the ring leaves the ring outside the clip and draws it over the
		// darkening.
		canvas.restoreToCount(saved);
		if (mEnableBorder) {
			// Inset by half the stroke so the ring's outer edge meets the circle's edge: radius 50
			// and a 6 px stroke centre it at 47, covering 44 to 50.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
