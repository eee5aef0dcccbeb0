/*
 * Draws page labels on a SeekBar. It shows "1" at the left end cap, max + 1 at the right end cap,
 * and progress + 1 beside the thumb, over a second copy of the thumb image. The text paint is
 * created by the three-argument constructor or later in onSizeChanged, and its size is shrunk
 * there until a sample word fits the width. setThumb must have run before onDraw, because it
 * supplies the thumb, end-cap and copy drawables.
 */
package com.letv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dorrobex.A6961908129125.R;
import com.letv.util.Tools;

/**
 * 书阅读模式下SeekBar控件
 */
public class PageSeekBar extends SeekBar {
	/**
	 * mThumb is the drawable given to setThumb; the end-cap and copy drawables are loaded from
	 * resources in that same call.
	 */
	Drawable mThumb, mTerminalThumb, mThumbCopy;
	/**
	 * The maximum is scaled by the pixel ratio, but the minimum is used as raw pixels.
	 */
	final private int maxTextSize = 35;
	final private int minTextSize = 10;
	final private static int textMargin = 6;
	final private static int leftPlusRightTextMargins = textMargin * 2;
	final private String sampleText = "test";
	protected Paint textPaint;
	protected String mCurrentPage;
	protected String mFirstPage;
	protected String mLastPage;
	private float ratio = 1;
	
	public PageSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Used only to scale the starting text size in setFontSmallEnoughToFit.
		ratio = Tools.getPixelRatio(context);
		this.getResources();
		initTextPaint();
	}
	
	public PageSeekBar(Context context, AttributeSet attrs) {
		// Builds no text paint; onSizeChanged creates it before the first draw.
		super(context, attrs, 0);
		ratio = Tools.getPixelRatio(context);
	}
	
	public PageSeekBar(Context context) {
		super(context, null, 0);
		ratio = Tools.getPixelRatio(context);
	}
	
	private void initTextPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xff48c4c6);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// Also fills both end labels: "1" and the last page computed from getMax.
		setLeftMostText();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (textPaint == null)
			initTextPaint();
		// The sample must fit the view width less 6 px of margin on each side.
		setFontSmallEnoughToFit(w - leftPlusRightTextMargins);
	}
	
	protected void setFontSmallEnoughToFit(int width) {
		// With a ratio of 2 the size starts at 70 and drops by 1 until "test" fits or the size
		// reaches 10. A start below 10 is kept unchanged.
		int textSize = (int) (maxTextSize * ratio);
		textPaint.setTextSize(textSize);
		while (textPaint.measureText(sampleText) > width && textSize > minTextSize)
			textPaint.setTextSize(--textSize);
	}
	
	public void setOverlayText(String s) {
		mCurrentPage = s;
		invalidate();
	}
	
	public void setLeftMostText() {
		mFirstPage = String.valueOf(1);
		setRightMostText(getMax());
	}
	
	/**
	 * 设置右侧的内容
	 * 
	 * @param count
	 *            总页数
	 */
	public void setRightMostText(int count) {
		// 如果第一页显示第一页进度，则所以页显示的是count的实际值
		// 如果第一页显示的进度是0，则所有页的显示就要+1
		mLastPage = String.valueOf(count + 1);
	}
	
	/**
	 * Keeps the right-hand label in step with the new max.
	 */
	public void setMax(int max) {
		super.setMax(max);
		this.setRightMostText(max);
	}
	
	public void setProgress(int progress) {
		super.setProgress(progress);
		// Progress 0 is shown as page "1".
		mCurrentPage = String.valueOf(progress + 1);
	}
	
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		this.mThumb = thumb;
		// The end-cap and copy drawables are reloaded on every setThumb call.
		mTerminalThumb = getResources().getDrawable(R.drawable.book_terminal_thumb);
		mThumbCopy = getResources().getDrawable(R.drawable.custom_thumb_state_default);
		postInvalidate();
	}
	
	public Drawable getSeekBarThumb() {
		return mThumb;
	}
	
	public Drawable getSeekBarThumbCopy() {
		return mThumbCopy;
	}
	
	public Drawable getTerminalThumb() {
		return mTerminalThumb;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = this.getHeight();
		// Baseline sits half a line height above the bottom: a 60 px view with a 21 px line gives
		// 60 − 10 = 50.
		int fontLineHeight = (int) (Math.abs(textPaint.ascent()) + textPaint.descent() + 1);
		int pageTextWidth = (int) (textPaint.measureText(mCurrentPage));
		float baseLine = height - fontLineHeight / 2;
		// 绘制首尾端点图片
		canvas.save();
		Drawable terminalThumb = getTerminalThumb();
		int thumbWidth = getSeekBarThumb().getBounds().width();
		int thumbHeight = getSeekBarThumb().getBounds().height();
		// The end cap spans from half to one and a half thumb widths, moved left by the thumb
		// offset and centered on the top edge. A 40 px thumb with offset 20 gives 0 to 40.
		int thumbLeft = -getThumbOffset();
		int thumbTop = 0;
		terminalThumb.setBounds(thumbWidth / 2 + thumbLeft, thumbTop - thumbHeight / 2, thumbWidth * 3 / 2 + thumbLeft, thumbTop
				+ thumbHeight / 2);
		int pageStartTextWidth = (int) (textPaint.measureText(mFirstPage));
		// Centers the "1" label under the left end cap.
		int pageStartX = (int) (terminalThumb.getBounds().exactCenterX() - pageStartTextWidth / 2);
		terminalThumb.draw(canvas);
		// 绘制文字
		textPaint.setColor(0xFFA1A1A1);
		canvas.drawText(mFirstPage, pageStartX, baseLine, textPaint);
		// Mirror of the left cap, measured from the right edge and moved right by the thumb
		// offset.
		terminalThumb.setBounds(this.getWidth() - thumbWidth * 3 / 2 + this.getThumbOffset(), thumbTop - thumbHeight / 2, this
				.getWidth() - thumbWidth / 2 + this.getThumbOffset(), thumbTop + thumbHeight / 2);
		int pageEndTextWidth = (int) (textPaint.measureText(mLastPage));
		int pageEndX = (int) terminalThumb.getBounds().exactCenterX() - pageEndTextWidth / 2;
		terminalThumb.draw(canvas);
		canvas.drawText(mLastPage, pageEndX, baseLine, textPaint);
		canvas.restore();
		// 绘制进度文字
		canvas.save();
		Drawable drawable = getSeekBarThumb();
		Drawable thumbCopy = getSeekBarThumbCopy();
		// Snapshot of the thumb's current bounds, which follow the progress position.
		Rect thumb_rect = drawable.copyBounds();
		// Text is left-aligned, so it starts half its width right of the thumb center: center 100
		// with 30 px text gives x = 115.
		float px = (int) (thumb_rect.exactCenterX()) + pageTextWidth / 2;
		int startX = thumb_rect.width();
		// The copy is the thumb rectangle moved right by half the thumb width less the thumb
		// offset.
		thumbCopy.setBounds(thumb_rect.left + startX / 2 - this.getThumbOffset(), thumb_rect.top, thumb_rect.right
				+ startX / 2 - this.getThumbOffset(), thumb_rect.bottom);
		thumbCopy.draw(canvas);
		textPaint.setColor(0xFF48C4C6);
		canvas.drawText(mCurrentPage, px, baseLine, textPaint);
		canvas.restore();
	}
}
