/*
 * The constructor reads sizes, colours, angles and progress from the layout, clamping max and
 * progress and normalising angles into 0 to 360. onMeasure fits the ring's radii to the view,
 * leaving room for the stroke and pointer. onDraw draws around the view's centre: background arc,
 * stroke, progress arc, then the pointer at the progress angle. Touches are taken relative to the
 * same centre: a down on the ring starts a drag, each move is turned into progress by moveTo, and
 * up or cancel ends it. After construction only setProgress and moveTo change the progress, and
 * each tells the listener only on a real change.
 */
package com.letv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorrobex.A6961908129125.R;

/**
 * A seek bar bent into a circle (or an arc from start_angle to end_angle, clockwise, in degrees
 * from three o'clock). The progress runs from 0 to max along the arc and is dragged with a round
 * pointer; {@link OnCircularSeekBarChangeListener} hears the changes like a SeekBar's listener.
 * Its looks come from the attributes of R.styleable.CircularSeekBar.
 */
public class CircularSeekBar extends View {

	/**
	 * Told of progress changes (fromUser is true while the pointer is dragged) and of the start and
	 * end of each drag.
	 */
	public interface OnCircularSeekBarChangeListener {
		void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

		void onStopTrackingTouch(CircularSeekBar seekBar);

		void onStartTrackingTouch(CircularSeekBar seekBar);
	}

	private static final int DEFAULT_MAX = 100;
	/**
	 * Start and end both at 270 give a whole circle starting at twelve o'clock, since angles grow
	 * clockwise with the screen's y axis pointing down.
	 */
	private static final float DEFAULT_START_ANGLE = 270f;
	private static final float DEFAULT_END_ANGLE = 270f;
	private static final int DEFAULT_CIRCLE_COLOR = Color.DKGRAY;
	private static final int DEFAULT_CIRCLE_PROGRESS_COLOR = Color.argb(235, 74, 138, 255);
	private static final int DEFAULT_POINTER_COLOR = Color.argb(235, 74, 138, 255);
	private static final int DEFAULT_POINTER_HALO_COLOR = Color.argb(135, 74, 138, 255);
	private static final int DEFAULT_POINTER_HALO_COLOR_ONTOUCH = Color.argb(135, 74, 138, 255);
	/**
	 * An alpha out of 255, applied to the halo while a drag lasts.
	 */
	private static final int DEFAULT_POINTER_ALPHA_ONTOUCH = 100;

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCircleProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPointerHaloBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleRect = new RectF();

	private int mProgress;
	private int mMax;
	private boolean mMoveOutsideCircle;
	private boolean mMaintainEqualCircle;
	private boolean mUseCustomRadii;
	private boolean mLockEnabled;
	private float mCircleXRadius;
	private float mCircleYRadius;
	private float mCircleStrokeWidth;
	private float mPointerRadius;
	private float mPointerHaloWidth;
	private float mPointerHaloBorderWidth;
	private int mPointerHaloColor;
	private int mPointerHaloColorOnTouch;
	private int mPointerAlphaOnTouch;
	private float mStartAngle;
	private float mEndAngle;

	/**
	 * True from a down on the track until up or cancel; moves are ignored while it is false, and
	 * onDraw adds the halo border while it is true.
	 */
	private boolean mUserIsMovingPointer;
	/** While a locked drag has reached an end, the progress stays there until the drag comes back. */
	private boolean mLockAtStart;
	private boolean mLockAtEnd;
	private OnCircularSeekBarChangeListener mOnSeekBarChangeListener;

	public CircularSeekBar(Context context) {
		this(context, null);
	}

	public CircularSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar, defStyle, 0);
		try {
			mMax = a.getInt(R.styleable.CircularSeekBar_max, DEFAULT_MAX);
			// Max is a divisor in getProgressDegrees and moveTo, so zero or less falls back to
			// 100.
			if (mMax <= 0) {
				mMax = DEFAULT_MAX;
			}
			// Clamped into 0..max: 150 with max 100 gives 100.
			mProgress = Math.max(0, Math.min(a.getInt(R.styleable.CircularSeekBar_progress, 0), mMax));
			mMoveOutsideCircle = a.getBoolean(R.styleable.CircularSeekBar_move_outside_circle, false);
			mMaintainEqualCircle = a.getBoolean(R.styleable.CircularSeekBar_maintain_equal_circle, true);
			mUseCustomRadii = a.getBoolean(R.styleable.CircularSeekBar_use_custom_radii, false);
			mLockEnabled = a.getBoolean(R.styleable.CircularSeekBar_lock_enabled, true);
			mCircleXRadius = a.getDimension(R.styleable.CircularSeekBar_circle_x_radius, 30 * density);
			mCircleYRadius = a.getDimension(R.styleable.CircularSeekBar_circle_y_radius, 30 * density);
			mCircleStrokeWidth = a.getDimension(R.styleable.CircularSeekBar_circle_stroke_width, 5 * density);
			mPointerRadius = a.getDimension(R.styleable.CircularSeekBar_pointer_radius, 7 * density);
			mPointerHaloWidth = a.getDimension(R.styleable.CircularSeekBar_pointer_halo_width, 6 * density);
			mPointerHaloBorderWidth = a.getDimension(R.styleable.CircularSeekBar_pointer_halo_border_width, 2 * density);
			mCirclePaint.setColor(a.getColor(R.styleable.CircularSeekBar_circle_color, DEFAULT_CIRCLE_COLOR));
			mCircleProgressPaint.setColor(a.getColor(R.styleable.CircularSeekBar_circle_progress_color,
					DEFAULT_CIRCLE_PROGRESS_COLOR));
			mPointerPaint.setColor(a.getColor(R.styleable.CircularSeekBar_pointer_color, DEFAULT_POINTER_COLOR));
			mPointerHaloColor = a.getColor(R.styleable.CircularSeekBar_pointer_halo_color, DEFAULT_POINTER_HALO_COLOR);
			mPointerHaloColorOnTouch = a.getColor(R.styleable.CircularSeekBar_pointer_halo_color_ontouch,
					DEFAULT_POINTER_HALO_COLOR_ONTOUCH);
			mPointerAlphaOnTouch = a.getInt(R.styleable.CircularSeekBar_pointer_alpha_ontouch, DEFAULT_POINTER_ALPHA_ONTOUCH);
			mStartAngle = normalize(a.getFloat(R.styleable.CircularSeekBar_start_angle, DEFAULT_START_ANGLE));
			mEndAngle = normalize(a.getFloat(R.styleable.CircularSeekBar_end_angle, DEFAULT_END_ANGLE));
			mCircleFillPaint.setColor(a.getColor(R.styleable.CircularSeekBar_circle_fill, Color.TRANSPARENT));
		} finally {
			a.recycle();
		}
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(mCircleStrokeWidth);
		mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
		mCircleFillPaint.setStyle(Paint.Style.FILL);
		mCircleProgressPaint.setStyle(Paint.Style.STROKE);
		mCircleProgressPaint.setStrokeWidth(mCircleStrokeWidth);
		mCircleProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mPointerPaint.setStyle(Paint.Style.FILL);
		mPointerHaloPaint.setColor(mPointerHaloColor);
		mPointerHaloPaint.setStyle(Paint.Style.STROKE);
		mPointerHaloPaint.setStrokeWidth(mPointerRadius + mPointerHaloWidth);
		mPointerHaloBorderPaint.setColor(mPointerHaloColor);
		mPointerHaloBorderPaint.setStyle(Paint.Style.STROKE);
		mPointerHaloBorderPaint.setStrokeWidth(mPointerHaloBorderWidth);
	}

	private static float normalize(float angle) {
		// Java's % keeps the dividend's sign, so -90 stays -90 and becomes 270, while 450 gives
		// 90.
		float a = angle % 360f;
		return a < 0 ? a + 360f : a;
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
		mOnSeekBarChangeListener = listener;
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * Sets the progress (kept within 0..max) and tells the listener, with fromUser false, when it
	 * changed.
	 */
	public void setProgress(int progress) {
		int value = Math.max(0, Math.min(progress, mMax));
		// An unchanged value neither calls the listener nor redraws.
		if (value != mProgress) {
			mProgress = value;
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onProgressChanged(this, value, false);
			}
			invalidate();
		}
	}

	/** The arc's length in degrees; a start equal to the end makes a whole circle. */
	private float getTotalDegrees() {
		// Clockwise span from start to end: start 135 and end 45 give normalize(-90) = 270
		// degrees.
		float total = normalize(mEndAngle - mStartAngle);
		return total == 0 ? 360f : total;
	}

	private float getProgressDegrees() {
		// Float division keeps fractions: progress 25 of 100 on a 270-degree arc gives 67.5
		// degrees.
		return mProgress / (float) mMax * getTotalDegrees();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		if (mMaintainEqualCircle) {
			int min = Math.min(width, height);
			setMeasuredDimension(min, min);
		} else {
			setMeasuredDimension(width, height);
		}
		// Leaves room outside the ring for half the stroke plus pointer, halo and halo border: the
		// defaults give 2.5 + 7 + 6 + 2 = 17.5 dp per side.
		float margin = mCircleStrokeWidth / 2f + mPointerRadius + mPointerHaloWidth + mPointerHaloBorderWidth;
		float xRadius = getMeasuredWidth() / 2f - margin;
		float yRadius = getMeasuredHeight() / 2f - margin;
		// With custom radii, the attribute values are kept as read, whatever the view's size.
		if (!mUseCustomRadii) {
			mCircleXRadius = Math.max(xRadius, 0);
			mCircleYRadius = Math.max(yRadius, 0);
		}
		// This also shrinks custom radii to the smaller one.
		if (mMaintainEqualCircle) {
			float min = Math.min(mCircleXRadius, mCircleYRadius);
			mCircleXRadius = min;
			mCircleYRadius = min;
		}
		// Centred on the origin because onDraw moves the canvas origin to the view's centre.
		mCircleRect.set(-mCircleXRadius, -mCircleYRadius, mCircleXRadius, mCircleYRadius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		// Filled with useCenter false, the background covers the area between the arc and its
		// chord, which is the whole ellipse for a full circle.
		canvas.drawArc(mCircleRect, mStartAngle, getTotalDegrees(), false, mCircleFillPaint);
		canvas.drawArc(mCircleRect, mStartAngle, getTotalDegrees(), false, mCirclePaint);
		canvas.drawArc(mCircleRect, mStartAngle, getProgressDegrees(), false, mCircleProgressPaint);
		// Uses the same parametric angle as the arcs, with x on the x radius and y on the y
		// radius, so on an ellipse the pointer sits on the drawn track.
		double pointerAngle = Math.toRadians(mStartAngle + getProgressDegrees());
		float px = (float) (mCircleXRadius * Math.cos(pointerAngle));
		float py = (float) (mCircleYRadius * Math.sin(pointerAngle));
		canvas.drawCircle(px, py, mPointerRadius + mPointerHaloWidth, mPointerHaloPaint);
		canvas.drawCircle(px, py, mPointerRadius, mPointerPaint);
		if (mUserIsMovingPointer) {
			canvas.drawCircle(px, py, mPointerRadius + mPointerHaloWidth + mPointerHaloBorderWidth / 2f,
					mPointerHaloBorderPaint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Relative to the view's centre, matching the translated canvas and the radii.
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isOnTrack(x, y)) {
				// Returning false for a down off the ring lets the touch go elsewhere, and this
				// view gets no more events of that gesture.
				return false;
			}
			mUserIsMovingPointer = true;
			mLockAtStart = false;
			mLockAtEnd = false;
			mPointerHaloPaint.setColor(mPointerHaloColorOnTouch);
			// Set after setColor, which also applies the colour's own alpha, so the touch alpha
			// wins.
			mPointerHaloPaint.setAlpha(mPointerAlphaOnTouch);
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStartTrackingTouch(this);
			}
			moveTo(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mUserIsMovingPointer) {
				return false;
			}
			// Without move_outside_circle, moves that stray off the band are skipped, but the drag
			// goes on.
			if (mMoveOutsideCircle || isOnTrack(x, y)) {
				moveTo(x, y);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mUserIsMovingPointer) {
				return false;
			}
			mUserIsMovingPointer = false;
			// setColor brings back the colour's own alpha as well, undoing the touch alpha.
			mPointerHaloPaint.setColor(mPointerHaloColor);
			invalidate();
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onStopTrackingTouch(this);
			}
			return true;
		default:
			return false;
		}
	}

	/** Whether a touch at (x, y), from the centre, lies on the ring or its pointer's reach. */
	private boolean isOnTrack(float x, float y) {
		double distance = Math.sqrt(x * x + y * y);
		float reach = mCircleStrokeWidth / 2f + mPointerRadius + mPointerHaloWidth;
		float radius = Math.min(mCircleXRadius, mCircleYRadius);
		float outer = Math.max(mCircleXRadius, mCircleYRadius);
		// The band reaches twice the reach on each side: with radii of 100 dp and default sizes,
		// the reach is 15.5 dp, so 69 to 131 dp from the centre counts.
		return distance >= radius - reach * 2 && distance <= outer + reach * 2;
	}

	private void moveTo(float x, float y) {
		// Dividing by each radius maps a point on the ellipse to the unit circle, giving the same
		// angle as the drawing. The floor of 1 avoids dividing by zero before layout.
		float touchAngle = normalize((float) Math.toDegrees(Math.atan2(y / Math.max(mCircleYRadius, 1f),
				x / Math.max(mCircleXRadius, 1f))));
		float total = getTotalDegrees();
		// Degrees travelled clockwise from the start to the touch.
		float along = normalize(touchAngle - mStartAngle);
		if (along > total) {
			// In the gap of an arc: the nearer end.
			along = (along - total) < (360f - along) ? total : 0;
		}
		// Rounded to the nearest step: along 135 of 270 with max 100 gives 50.
		int progress = Math.round(mMax * along / total);
		if (mLockEnabled) {
			// A drag that passes the arc's start does not jump from max to 0 or back: it stays at the end it
			// reached until it comes back to that end's half.
			int quarter = mMax / 4;
			if (mLockAtEnd) {
				if (progress >= mMax / 2) {
					mLockAtEnd = false;
				} else {
					progress = mMax;
				}
			} else if (mLockAtStart) {
				if (progress <= mMax / 2) {
					mLockAtStart = false;
				} else {
					progress = 0;
				}
			} else if (mProgress > mMax - quarter && progress < quarter) {
				mLockAtEnd = true;
				progress = mMax;
			} else if (mProgress < quarter && progress > mMax - quarter) {
				mLockAtStart = true;
				progress = 0;
			}
		}
		// The listener hears only real changes, but the view redraws on every move.
		if (progress != mProgress) {
			mProgress = progress;
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onProgressChanged(this, progress, true);
			}
		}
		invalidate();
	}
}
