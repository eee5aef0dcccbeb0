/*
 * Shows a circular avatar that spins like a record, with pulsing ripple circles behind it. init
 * reads styled attributes and adds rippleAmount RippleView children centered in the layout. It
 * also builds one AnimatorSet that scales and fades every ripple, each with its own start delay.
 * play() builds a rotation animator from the last recorded angle mValueAvatar, and a listener
 * keeps that angle current, so pause() followed by play() resumes where it stopped while stop()
 * resets it to zero. onFinishInflate must run before play or stop, because it finds the avatar
 * children and creates the first animator.
 */
package com.letv.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.dorrobex.A6961908129125.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class MusicPlayView2 extends RelativeLayout {
	/**
	 * Fallbacks used when the matching rb_ attribute is absent from the layout.
	 */
	private static final int DEFAULT_DURATION_TIME = 3000;
	private static final float DEFAULT_SCALE = 6.0f;
	private static final int DEFAULT_FILL_TYPE = 0;
	private static final int DEFAULT_RIPPLE_COUNT = 6;
	private CircleImageView mAvatar;
	private CircleImageView mPauseAvatar;
	ObjectAnimator mAniAvatar;
	private static final int ROTATE_TIME = 12000;// 黑胶转一圈的时间
	private static final int ROTATE_COUNT = 10000;// 黑胶转几圈
	private final Context mContext;
	// 图片结束的位置
	float mValueDisc;
	// 指针结束的位置
	float mValueNeedle;
	private Paint paint;
	private int rippleColor;
	private float rippleStrokeWidth;
	private float rippleRadius;
	private int rippleDurationTime;
	private int rippleAmount;
	private int rippleDelay;
	private float rippleScale;
	private int rippleType;
	private RelativeLayout.LayoutParams rippleParams;
	private AnimatorSet animatorSet;
	private ArrayList<Animator> animatorList;
	private boolean animationRunning = false;// 动画是否正在播放
	private final ArrayList<RippleView> rippleViewList = new ArrayList<>();
	private boolean isPlay = false;// 是否正在播放
	private long mAnimationTime = 0; // 当前黑胶动画的进度

	/**
	 * Unlike the attribute constructors, this one does not call init, so no ripple children, paint
	 * or ripple animators are built.
	 */
	public MusicPlayView2(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public MusicPlayView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context, attrs);
	}
	
	public MusicPlayView2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		// In the layout editor preview all ripple setup is skipped.
		if (isInEditMode())
			return;
		if (attrs == null) {
			throw new IllegalArgumentException("Attributes should be provided to this view,");
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MusicPlayView2);
		rippleColor = typedArray
				.getColor(R.styleable.MusicPlayView2_rb_color, getResources().getColor(R.color.rippelColor));
		rippleStrokeWidth = typedArray
				.getDimension(R.styleable.MusicPlayView2_rb_strokeWidth,
						getResources().getDimension(R.dimen.rippleStrokeWidth));
		rippleRadius = typedArray.getDimension(R.styleable.MusicPlayView2_rb_radius,
				getResources().getDimension(R.dimen.rippleRadius));
		rippleDurationTime = typedArray.getInt(R.styleable.MusicPlayView2_rb_duration, DEFAULT_DURATION_TIME);
		rippleAmount = typedArray.getInt(R.styleable.MusicPlayView2_rb_rippleAmount, DEFAULT_RIPPLE_COUNT);
		rippleScale = typedArray.getFloat(R.styleable.MusicPlayView2_rb_scale, DEFAULT_SCALE);
		rippleType = typedArray.getInt(R.styleable.MusicPlayView2_rb_type, DEFAULT_FILL_TYPE);
		typedArray.recycle();
		// Integer spacing between ripple starts, which spreads them evenly over one cycle: 3000 /
		// 6 gives 500 ms. rippleAmount must be non-zero here.
		rippleDelay = rippleDurationTime / rippleAmount;
		paint = new Paint();
		paint.setAntiAlias(true);
		// Fill type 0 forces the stroke width to 0, so onDraw's circle uses the full half-size and
		// the child size adds no stroke.
		if (rippleType == DEFAULT_FILL_TYPE) {
			rippleStrokeWidth = 0;
			paint.setStyle(Paint.Style.FILL);
		}
		else {
			paint.setStyle(Paint.Style.STROKE);
		}
		paint.setColor(rippleColor);
		// Each ripple child is a square as wide as the circle's diameter plus stroke on both
		// sides: a radius of 64 px with a 2 px stroke gives 132 px.
		rippleParams = new RelativeLayout.LayoutParams((int) (2 * (rippleRadius + rippleStrokeWidth)),
				(int) (2 * (rippleRadius + rippleStrokeWidth)));
		rippleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorList = new ArrayList<Animator>();
		// Each ripple gets three animators (scaleX, scaleY, alpha), so the list ends with 3 ×
		// rippleAmount entries.
		for (int i = 0; i < rippleAmount; i++) {
			final RippleView rippleView = new RippleView(getContext());
			addView(rippleView, rippleParams);
			this.rippleViewList.add(rippleView);
			// Grows from its own size up to rippleScale times, for example 6×, restarting from 1
			// on every repeat without end.
			final android.animation.ObjectAnimator scaleXAnimator = android.animation.ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, rippleScale);
			scaleXAnimator.setRepeatCount(android.animation.ObjectAnimator.INFINITE);
			scaleXAnimator.setRepeatMode(android.animation.ObjectAnimator.RESTART);
			// Staggered start: ripple i = 2 with a 500 ms delay waits 1000 ms, so circles leave
			// the center one after another.
			scaleXAnimator.setStartDelay(i * rippleDelay);
			scaleXAnimator.setDuration(rippleDurationTime);
			animatorList.add(scaleXAnimator);
			final android.animation.ObjectAnimator scaleYAnimator = android.animation.ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, rippleScale);
			scaleYAnimator.setRepeatCount(android.animation.ObjectAnimator.INFINITE);
			scaleYAnimator.setRepeatMode(android.animation.ObjectAnimator.RESTART);
			scaleYAnimator.setStartDelay(i * rippleDelay);
			scaleYAnimator.setDuration(rippleDurationTime);
			animatorList.add(scaleYAnimator);
			// Fades from opaque to transparent over the same duration, so each circle vanishes as
			// it reaches full scale.
			final android.animation.ObjectAnimator alphaAnimator = android.animation.ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
			alphaAnimator.setRepeatCount(android.animation.ObjectAnimator.INFINITE);
			alphaAnimator.setRepeatMode(android.animation.ObjectAnimator.RESTART);
			alphaAnimator.setStartDelay(i * rippleDelay);
			alphaAnimator.setDuration(rippleDurationTime);
			animatorList.add(alphaAnimator);
		}
		// All animators start together when the set starts, and each still waits its own start
		// delay.
		animatorSet.playTogether(animatorList);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both ids must be present among the inflated children; mAvatar is used unchecked by
		// setAvatarImageResource and the rotation animators.
		mAvatar = (CircleImageView) findViewById(R.id.avatar);
		mPauseAvatar = (CircleImageView) findViewById(R.id.pause_avatar);
		// Creates an animator at angle 0 so mAniAvatar exists before the first play or pause.
		initAvatarAnimation(0);
	}
	
	public void changePauseImageSrc(int resId) {
		if (mPauseAvatar != null) {
			mPauseAvatar.setImageResource(resId);
		}
	}
	
	public void setAvatarImageResource(int resourceId) {
		mAvatar.setImageDrawable(getResources().getDrawable(resourceId));
	}
	
	public void play() {
		// A second play while already playing first saves the angle and cancels the running
		// animator, hiding the pause overlay.
		if (isPlay) {
			this.pause(false);
		}
		if (mPauseAvatar != null) {
			mPauseAvatar.setVisibility(View.GONE);
		}
		// A fresh animator is built each time because pause cancels and drops the old one. If
		// paused at 90°, this one turns from 90° to 450°.
		initAvatarAnimation(mValueAvatar);
		mAniAvatar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Keeps the last reported angle so a later pause and play continues from it.
				mValueAvatar = (Float) animation.getAnimatedValue("rotation");
			}
		});
		mAniAvatar.start();
		this.setPlay(true);
	}
	
	public void pause(boolean needResume) {
		// true shows the pause overlay image; false hides it.
		if (needResume) {
			if (mPauseAvatar != null) {
				mPauseAvatar.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (mPauseAvatar != null) {
				mPauseAvatar.setVisibility(View.GONE);
			}
		}
		if (isPlay) {
			// Only a running animator is touched: the angle listener is detached and the animator
			// cancelled, leaving mValueAvatar at the last angle it reported.
			mAnimationTime = mAniAvatar.getCurrentPlayTime();
			mAniAvatar.removeAllUpdateListeners();
			mAniAvatar.cancel();
		}
		this.setPlay(false);
	}
	
	public void stop() {
		// Resets the stored angle so the next play starts from 0°.
		mValueAvatar = 0;
		if (mPauseAvatar != null) {
			mPauseAvatar.setVisibility(View.GONE);
		}
		this.pause(false);
		// A 1 ms animator from 0 to 0 that is started and at once ended applies rotation 0 to the
		// avatar view.
		mAniAvatar = ObjectAnimator.ofFloat(mAvatar, "rotation", mValueAvatar, mValueAvatar);
		mAniAvatar.setDuration(1);
		mAniAvatar.setInterpolator(new LinearInterpolator());
		mAniAvatar.setRepeatCount(0);
		mAniAvatar.start();
		mAniAvatar.cancel();
		mAniAvatar.end();
		// After stop no animator is held; play rebuilds one, and pause skips it because isPlay is
		// false.
		mAniAvatar = null;
	}
	
	/**
	 * 下一首
	 */
	public void next(int resourceId) {
		this.changeImage(resourceId);
	}
	
	private void changeImage(final int resourceId) {
		// Posting with a zero delay queues the change on the view's message queue instead of
		// running it inline. The same resource becomes both the layout background and the avatar
		// image.
		this.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MusicPlayView2.this.setBackgroundResource(resourceId);
				setAvatarImageResource(resourceId);
			}
		}, 0);
	}
	
	private Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
		if (background == null) {
			return null;
		}
		int bgWidth = background.getWidth();
		int bgHeight = background.getHeight();
		// create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图
		Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.RGB_565);
		Canvas cv = new Canvas(newbmp);
		// draw bg into
		cv.drawBitmap(background, 0, 0, null);// 在 0，0坐标开始画入src
		// draw fg into
		cv.drawBitmap(foreground, 0, 0, null);// 在 0，0坐标开始画入前景
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newbmp;
	}
	
	/**
	 * 上一首
	 */
	public void previous(int resourceId) {
		this.changeImage(resourceId);
	}
	
	public boolean isPlay() {
		return isPlay;
	}
	
	/**
	 * Only sets the flag; it does not start or stop any animation.
	 */
	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}
	
	// 与黑胶是一个种子
	float mValueAvatar = 0;
	
	private void initAvatarAnimation(float start) {
		// One turn per 12 s at constant speed, repeated 10000 times. Each repeat restarts at
		// start, and start + 360 is the same visible angle, so the spin looks continuous.
		mAniAvatar = ObjectAnimator.ofFloat(mAvatar, "rotation", start, start + 360);
		mAniAvatar.setDuration(ROTATE_TIME);
		mAniAvatar.setInterpolator(new LinearInterpolator());
		mAniAvatar.setRepeatCount(ROTATE_COUNT);
	}
	
	private void initNeedleAnimation(float start) {}
	
	/**
	 * 开始动画
	 */
	public void startRippleAnimation() {
		// Guarded by the flag, so a second call does nothing. The ripples start INVISIBLE and are
		// shown only here.
		if (!isRippleAnimationRunning()) {
			for (final RippleView rippleView : rippleViewList) {
				rippleView.setVisibility(VISIBLE);
			}
			animatorSet.start();
			animationRunning = true;
		}
	}
	
	/**
	 * 结束动画
	 */
	public void stopRippleAnimation() {
		if (isRippleAnimationRunning()) {
			// The ripple children stay VISIBLE. Clearing the flag lets startRippleAnimation run
			// the set again.
			animatorSet.end();
			animationRunning = false;
		}
	}
	
	/**
	 * 动画是否正在播放
	 * 
	 * @return true为正在播放，false则相反
	 */
	public boolean isRippleAnimationRunning() {
		return animationRunning;
	}
	
	/**
	 * A plain child view that paints one circle with the outer paint and stays hidden until the
	 * ripples start.
	 */
	private class RippleView extends View {
		public RippleView(Context context) {
			super(context);
			this.setVisibility(View.INVISIBLE);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Radius is half the shorter side, shrunk by the stroke width: a 132 px square with a
			// 2 px stroke draws a circle of radius 64 centered at (66, 66).
			int radius = (Math.min(getWidth(), getHeight())) / 2;
			canvas.drawCircle(radius, radius, radius - rippleStrokeWidth, paint);
		}
	}
}
