/*
 * Draws a row of vertical bars whose heights change at random, as an audio level animation.
 * onSizeChanged stores the new size and calls initRangeList, which builds one Range per bar and
 * starts a Timer that requests a redraw every 200 ms. Each onDraw picks new random heights before
 * painting, so the bars move on every tick. The switch methods recolor the same list and repaint
 * at once. The Timer is started only after the first size change and is cancelled on detach.
 */
package com.letv.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频可视化
 */
public class FrequencyDistributionBarView extends View {

    public FrequencyDistributionBarView(Context context) {
        this(context, null);
    }

    public FrequencyDistributionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrequencyDistributionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Number of bars built on every size change.
     */
    private final int SEGMENT_COUNT_DEFAULT = 5;
    private final int NORMAL_BAR_COLOR = Color.argb(255, 72, 196, 198);
    private final int LOWER_POWER_BAR_COLOR = Color.argb(255, 255, 94, 66);

    private int xoffset;
    private int yoffset;
    private int controlWidth;
    private int controlHeight;
    /**
     * One Range per bar; initRangeList replaces the whole list, while the color switches and each
     * draw change its entries in place.
     */
    private List<Range> mFrequenceRangeList;
    /**
     * Drives the periodic redraw; a new one is created on each size change.
     */
    private Timer mRedrawTimer;

    public void init() {

        // Starts empty, so the color switches and onDraw loop over nothing until the first
        // onSizeChanged builds the bars.
        mFrequenceRangeList = new ArrayList<>(SEGMENT_COUNT_DEFAULT);

    }

    /**
     * 测量view的大小
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fallback size of 30 by 30 pixels: with AT_MOST 500 the width becomes min(30, 500) = 30,
        // with UNSPECIFIED it is 30, and only EXACTLY uses the parent's size.
        int desiredWidth = 30;
        int desiredHeight = 30;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    /**
     * 当大小改变的时候
     * @param xNew the new size of the view.
     * @param yNew the new size of the view.
     * @param xOld the old size of the view.
     * @param yOld the old size of the view.
     */
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        controlWidth = xNew;
        controlHeight = yNew;
        // Every size change discards the old bars, with their colors, and restarts the timer.
        initRangeList(SEGMENT_COUNT_DEFAULT);
    }

    /**
     * 当前的宽度和高度为容器的宽度和高度
     *
     * @param totalSegment
     */
    private void initRangeList(int totalSegment) {
        mFrequenceRangeList = new ArrayList<>(totalSegment);

        int totalHPadding = getPaddingLeft() + getPaddingRight();
        int totalVPadding = getPaddingBottom() + getPaddingTop();

        // segmentWidth = 单个的segament的宽度
        // 每段右边留1f 的间隔
        float segmentWidth = (controlWidth - totalHPadding) / totalSegment;
        // Values are pixels from the top, so a bar drawn from value to max is max - value tall;
        // with height 100 and no padding a value of 30 gives a 70 pixel bar.
        int maxSegmentHeight = controlHeight - totalVPadding;
        float gapBetweenSeg = 1f;

        for (int i = 0; i < totalSegment; i++) {
            Range r = new Range();

            // getColorByIndex returns the given color for every index, so all bars start in the
            // normal color.
            r.color = getColorByIndex(i, NORMAL_BAR_COLOR);
            r.start = i * segmentWidth;
            r.end = r.start + segmentWidth - gapBetweenSeg;
            r.value = randInt(0, maxSegmentHeight);
            r.min = 0;
            r.max = maxSegmentHeight;

            mFrequenceRangeList.add(r);
        }


        // One timer at a time: the one of an earlier size is cancelled, as is the last at detach.
        if (mRedrawTimer != null) {
            mRedrawTimer.cancel();
        }
        mRedrawTimer = new Timer();
        // The task runs on the Timer's own thread, hence postInvalidate, which queues the redraw
        // on the UI thread; the first tick is immediate, then one every 200 ms.
        mRedrawTimer.schedule(new TimerTask() {
            public void run() {
                postInvalidate();
            }
        }, 0, 200);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRedrawTimer != null) {
            mRedrawTimer.cancel();
        }
    }

    // 正常颜色
    public void switchToNormalColor() {
        // Recolors the current bars only; the next initRangeList builds them in the normal color
        // again.
        for (Range r : mFrequenceRangeList) {
            r.color = NORMAL_BAR_COLOR;
        }

        invalidate();
    }
    // 能量过低颜色
    public void switchToLowerPowerColor() {
        for (Range r : mFrequenceRangeList) {
            r.color = LOWER_POWER_BAR_COLOR;
        }

        invalidate();
    }

    /**
     * 随机状态List
     */
    private void randomFrequencyList() {
        for (Range r : mFrequenceRangeList) {
            // Each value stays within its own min and max, that is 0 up to the padded height,
            // inclusive.
            r.value = randInt((int) r.min, (int) r.max);
        }
    }
    // 随机数
    public int randInt(int min, int max) {

            Random rand = new Random();
            // nextInt(n) yields 0 to n - 1, so adding min gives min to max inclusive; for 0 and
            // 100 that is nextInt(101). max must be at least min, because nextInt throws
            // IllegalArgumentException for a bound of zero or less.
            return rand.nextInt((max - min) + 1) + min;
    }

    private int getColorByIndex(int i, int color) {
        int resolvedColor;

        switch (i) {
            default:
                resolvedColor = color;
                break;
        }

        return resolvedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRangeList(canvas);
    }

    /**
     * 绘制频率范围列表
     * @param canvas
     */
    private void drawRangeList(Canvas canvas) {
        Paint paint = new Paint();

        // Heights are drawn again on every draw, so any invalidate, including the color switches,
        // also moves the bars, not just the timer ticks.
        randomFrequencyList();

        for (Range r : mFrequenceRangeList) {
            paint.setColor(r.color);
            // Left and right come from start and end, the top is the random value and the bottom
            // is max, so all bars rise from the same baseline.
            canvas.drawRect(r.start, r.value, r.end, r.max, paint);
        }

    }

    /**
     * 值
     */
    public class Range {
         /**
          * min and max bound the random top, value is the current top, and start and end give the
          * bar's horizontal extent, all in pixels.
          */
         float min;
         float max;
         float value;
         float start;
         float end;
         int color;
    }
}
