/*
 * Border width, border colour, background colour and the darken flag are read once in the
 * constructor into paints and fields. onDraw fills the inner circle with the background, then
 * clips to it while ImageView draws the cropped picture and any press tint. It then restores the
 * canvas and strokes the border outside the clip. drawableStateChanged triggers the redraw that
 * shows or clears the tint.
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
 * A round ImageView for a radio programme's cover: the picture is cut to the largest circle that
 * fits, over a background colour, with a border of border_width in border_color around it. With
 * darken set, the picture is dimmed while pressed.
 */
public class CircleImageView4Radio extends ImageView {
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();
	private float mBorderWidth = 0;
	private int mBackgroundColor = Color.TRANSPARENT;
	private boolean mDarken = false;

	public CircleImageView4Radio(Context context) {
		this(context, null);
	}

	public CircleImageView4Radio(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView4Radio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int borderColor = Color.WHITE;
		// Built from code with no attributes, the view keeps the defaults: no border, white border
		// colour, transparent background, no darkening.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView4Radio, defStyle, 0);
			mBorderWidth = a.getDimension(R.styleable.CircleImageView4Radio_border_width, 0);
			borderColor = a.getColor(R.styleable.CircleImageView4Radio_border_color, borderColor);
			mBackgroundColor = a.getColor(R.styleable.CircleImageView4Radio_background, mBackgroundColor);
			mDarken = a.getBoolean(R.styleable.CircleImageView4Radio_darken, false);
			a.recycle();
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(borderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mFillPaint.setColor(mBackgroundColor);
		// CENTER_CROP scales the picture to cover the whole view, so the circle cut from it has no
		// empty edges.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		float inner = radius - mBorderWidth;
		// The border eats into the radius: a 100 × 100 view with a 10 px border has radius 50 and
		// inner 40. A border of half the short side or more leaves nothing, and the view draws
		// nothing.
		if (inner <= 0) {
			return;
		}
		// Drawn under the picture, so it shows through the picture's transparent pixels.
		canvas.drawCircle(cx, cy, inner, mFillPaint);
		canvas.save();
		mClip.reset();
		mClip.addCircle(cx, cy, inner, Path.Direction.CW);
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		if (mDarken && isPressed()) {
			// drawColor only reaches inside the clip, so the tint stays round.
			canvas.drawColor(0x66000000);
		}
		canvas.restore();
		if (mBorderWidth > 0) {
			// Centred at radius minus half the width, the stroke covers the band from inner to
			// radius, 40 to 50 in the example above.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (mDarken) {
			// Without darken, the pressed state changes nothing drawn, so no redraw is asked for.
			invalidate();
		}
	}
}
