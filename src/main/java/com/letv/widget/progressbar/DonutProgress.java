/*
 * Draws a ring progress indicator. The constructor reads colours, sizes, limits and texts from the
 * styled attributes into paints and fields, and setMax and setProgress clamp the state and request
 * a redraw. onDraw lays out the ring in the view's current bounds on every pass. Progress over max
 * gives the sweep angle, which splits the ring into a finished arc starting at the top and an
 * unfinished arc covering the rest.
 */
package com.letv.widget.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dorrobex.A6961908129125.R;

/**
 * A round progress bar: a ring filled clockwise from the top in proportion to progress/max, with
 * the percentage (prefix + progress + suffix, or a fixed text) in the middle and an optional line
 * below it. Its looks come from the donut_* attributes.
 */
public class DonutProgress extends View {
	private static final int DEFAULT_MAX = 100;
	private static final int DEFAULT_FINISHED_COLOR = Color.rgb(66, 145, 241);
	private static final int DEFAULT_UNFINISHED_COLOR = Color.rgb(204, 204, 204);
	private static final int DEFAULT_TEXT_COLOR = Color.rgb(66, 145, 241);
	private static final int DEFAULT_INNER_BOTTOM_TEXT_COLOR = Color.rgb(66, 145, 241);

	private final Paint mFinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInnerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInnerBottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mFinishedOuterRect = new RectF();
	private final RectF mUnfinishedOuterRect = new RectF();

	private int mProgress = 0;
	private int mMax = DEFAULT_MAX;
	private float mFinishedStrokeWidth;
	private float mUnfinishedStrokeWidth;
	/**
	 * Prefix and suffix are used only while mText is null. With neither attribute set, a progress
	 * of 42 reads "" + 42 + "%" = 42%.
	 */
	private String mPrefixText = "";
	private String mSuffixText = "%";
	private String mText;
	private String mInnerBottomText;

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Default stroke widths are in dp (density) and default text sizes in sp (scaledDensity).
		// On an xhdpi screen at normal font scale, a 4 dp stroke is 8 px and 14 sp text is 28 px.
		float density = getResources().getDisplayMetrics().density;
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DonutProgress, defStyleAttr, 0);
		try {
			mFinishedPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_finished_color, DEFAULT_FINISHED_COLOR));
			mUnfinishedPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_unfinished_color, DEFAULT_UNFINISHED_COLOR));
			mInnerCirclePaint.setColor(a.getColor(R.styleable.DonutProgress_donut_background_color, Color.TRANSPARENT));
			mTextPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_text_color, DEFAULT_TEXT_COLOR));
			mTextPaint.setTextSize(a.getDimension(R.styleable.DonutProgress_donut_text_size, 14 * scaledDensity));
			mInnerBottomTextPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_inner_bottom_text_color,
					DEFAULT_INNER_BOTTOM_TEXT_COLOR));
			mInnerBottomTextPaint.setTextSize(a.getDimension(R.styleable.DonutProgress_donut_inner_bottom_text_size,
					12 * scaledDensity));
			mFinishedStrokeWidth = a.getDimension(R.styleable.DonutProgress_donut_finished_stroke_width, 4 * density);
			mUnfinishedStrokeWidth = a.getDimension(R.styleable.DonutProgress_donut_unfinished_stroke_width, 4 * density);
			// Max is applied before progress so that progress is clamped against the configured
			// max. In the other order, a progress of 150 with a max of 200 would first be cut to
			// the default 100.
			setMax(a.getInt(R.styleable.DonutProgress_donut_max, DEFAULT_MAX));
			setProgress(a.getInt(R.styleable.DonutProgress_donut_progress, 0));
			// A missing prefix or suffix attribute keeps the field's default rather than storing
			// null, which string concatenation would print as the word null.
			if (a.getString(R.styleable.DonutProgress_donut_prefix_text) != null) {
				mPrefixText = a.getString(R.styleable.DonutProgress_donut_prefix_text);
			}
			if (a.getString(R.styleable.DonutProgress_donut_suffix_text) != null) {
				mSuffixText = a.getString(R.styleable.DonutProgress_donut_suffix_text);
			}
			mText = a.getString(R.styleable.DonutProgress_donut_text);
			mInnerBottomText = a.getString(R.styleable.DonutProgress_donut_inner_bottom_text);
		} finally {
			// Recycling in finally returns the TypedArray even when reading an attribute throws.
			a.recycle();
		}
		// Stroke widths are applied after the attributes are read because the widths come from
		// them. Both rings are drawn as outlines, never filled.
		mFinishedPaint.setStyle(Paint.Style.STROKE);
		mFinishedPaint.setStrokeWidth(mFinishedStrokeWidth);
		mUnfinishedPaint.setStyle(Paint.Style.STROKE);
		mUnfinishedPaint.setStrokeWidth(mUnfinishedStrokeWidth);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mInnerBottomTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Values above max show as max; a negative value shows an empty ring.
	 */
	public void setProgress(int progress) {
		// Example with max 100: 150 becomes 100, -5 becomes 0 and 40 stays 40.
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	/**
	 * A max of 0 or less is ignored.
	 */
	public void setMax(int max) {
		if (max > 0) {
			mMax = max;
			// Lowering max below the current progress pulls progress down with it, so the sweep
			// never exceeds 360 degrees.
			if (mProgress > mMax) {
				mProgress = mMax;
			}
			invalidate();
		}
	}

	private float getProgressAngle() {
		// Float division keeps fractions: progress 25 of max 100 gives 0.25 × 360 = 90 degrees.
		// setMax keeps max above 0, so this never divides by zero.
		return mProgress / (float) mMax * 360f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The fallback is 100 dp. resolveSize returns the spec's size when it is exact, the
		// smaller of the fallback and the limit under AT_MOST, and the fallback when the spec is
		// unspecified. At xhdpi, a wrap_content view in a wide parent therefore measures 200 px
		// square.
		int fallback = (int) (100 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(fallback, widthMeasureSpec), resolveSize(fallback, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring is inset by the thicker stroke on every side, so neither arc's stroke is
		// clipped at the view's edge. The rects are refilled on every draw, so size changes take
		// effect without onSizeChanged.
		float delta = Math.max(mFinishedStrokeWidth, mUnfinishedStrokeWidth);
		mFinishedOuterRect.set(delta, delta, getWidth() - delta, getHeight() - delta);
		mUnfinishedOuterRect.set(delta, delta, getWidth() - delta, getHeight() - delta);

		// This is the radius of the background disc. Example: a 200 px square with both strokes at
		// 8 px gives delta 8 and (200 - 8 + 0) / 2 - 8 = 88. A negative result on a tiny view is
		// clamped to 0 below.
		float innerRadius = (Math.min(getWidth(), getHeight()) - Math.min(mFinishedStrokeWidth, mUnfinishedStrokeWidth)
				+ Math.abs(mFinishedStrokeWidth - mUnfinishedStrokeWidth)) / 2f - delta;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(innerRadius, 0), mInnerCirclePaint);
		// Canvas angles run clockwise from three o'clock, so 270 starts at the top. At 90 degrees
		// of progress the unfinished arc starts at 360 and sweeps the remaining 270.
		canvas.drawArc(mFinishedOuterRect, 270, getProgressAngle(), false, mFinishedPaint);
		canvas.drawArc(mUnfinishedOuterRect, 270 + getProgressAngle(), 360 - getProgressAngle(), false, mUnfinishedPaint);

		// A fixed text replaces the computed label entirely, prefix and suffix included.
		String text = mText != null ? mText : mPrefixText + mProgress + mSuffixText;
		if (!TextUtils.isEmpty(text)) {
			// ascent is negative, so this sum is minus the text's extent around the baseline.
			// Subtracting it from the height and halving places the baseline so the text looks
			// vertically centred.
			float textHeight = mTextPaint.descent() + mTextPaint.ascent();
			canvas.drawText(text, getWidth() / 2f, (getHeight() - textHeight) / 2f, mTextPaint);
		}
		if (!TextUtils.isEmpty(mInnerBottomText)) {
			// The bottom line's baseline sits at three quarters of the height, for example 150 px
			// on a 200 px view.
			float bottomTextBaseline = getHeight() - getHeight() * 0.25f;
			canvas.drawText(mInnerBottomText, getWidth() / 2f, bottomTextBaseline, mInnerBottomTextPaint);
		}
	}
}
