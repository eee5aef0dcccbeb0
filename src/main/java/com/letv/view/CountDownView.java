/*
 * Draws a horizontal slider of five evenly spaced circular stops joined by a thin bar, with a
 * round button on top, and turns a release over a stop into a countdown duration sent to a
 * registered listener. onSizeChanged builds the OptionArea stops, the track outline points and the
 * OptionButtonArea from the measured width. onDraw and onTouchEvent read that shared state, so
 * both rely on a size change having happened first. Touch-down picks up the button and moves drag
 * it along the row. Up or cancel snap it to the stop under the finger and compute a
 * pixels-per-second velocity; refreshRemainningSeconds later places the button from that velocity
 * and formats the time left.
 */
package com.letv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CountDownView extends View {
    private final FaceType mFaceType = FaceType.LINEAR;
    private static final String TAG = "CountDownView";
    /**
     * Number of stops; the geometry loops use it, while initParameters' literal index 4 and the
     * two five-entry arrays line up with it being five.
     */
    private static final int OPTIONS_COUNT = 5;
    /**
     * Milliseconds per second; dividing an option's TotalMillis by it gives whole seconds, so 15 *
     * 60 * 1000 becomes 900.
     */
    private static final long INTERVAL = 1000;

    private final int OptionColor = Color.rgb(255, 255, 255);
    private final int OptionBackgroundColor = Color.rgb(200, 200, 200);
    private final int InnerSelectorColor = Color.rgb(122, 122, 255);
    private final int OutterSelectorColor = Color.rgb(255, 255, 255);
    private final int ProgressColor = Color.rgb(72, 196, 198);
    private final int ComplementProgressColor = Color.rgb(160, 160, 160);
    private final int DescriptionColor = Color.rgb(113, 113, 113);
    /**
     * Label text size in pixels; updateTextSize rescales it from the base of 30 once display
     * metrics are supplied.
     */
    private int DescriptionTextSize = 30;

    private final float SelectorRadius = 30;
    private final float OptionRectWidth = 50;
    private final float HalfOptionRectWidth = OptionRectWidth / 2;
    private final float OptionCircleRadius = 10;
    private final float OptionInnerCircleRadius = 0;

    /**
     * One entry per stop in left-to-right order; index 0 is the zero-duration stop and also the
     * left end of the track.
     */
    private List<OptionArea> mOptionAreaList;
    /**
     * Closed outline of the whole track, rebuilt on each size change by parseOptionAreaList and
     * filled by drawOptionBackground.
     */
    private List<PointF> mBackgroundPointList;
    private List<PointF> mProgressPointList;
    private List<PointF> mRestProgressPointList;
    /**
     * True only while a gesture that began inside the button is in progress; ACTION_MOVE drags the
     * button only when it is set.
     */
    private boolean mSelected = false;
    private float CurrentHeight;
    private float CurrentWidth;
    private String[] DescriptionArrayList;

    /**
     * Durations in milliseconds, index-matched to DescriptionArrayList.
     */
    private long[] TotalMillisList;

    private boolean mCountingDown = false;
    private final boolean mDrawCountDownProgress = false;
    /**
     * Seconds of the chosen stop's duration, set by setDiscretePosition and overwritten by
     * refreshRemainningSeconds.
     */
    private long mTotalSecondsRemaining = 0;
    /**
     * x of the first stop's center, the point the button's x is measured from.
     */
    private float mInitialPos = 0;
    /**
     * Pixels the button moves per second of countdown, computed in setDiscretePosition.
     */
    private float mVelocity = 0;
    private String mCurrentTimeStamp = "";
    private OnCountDownTimerListener mCountDownTimerListener;
    private OptionButtonArea mOptionButton;
    private Bitmap mOptionButtonBitmap;
    /**
     * Left and top padding captured in initParameters; every OptionArea center is shifted by them.
     */
    private float XOffset;
    private float YOffset;
    private static float Text_XOffset = 0;
    /**
     * Vertical gap in pixels between a stop's circle and its label; tripled for a stop whose
     * Activate flag is set.
     */
    private static float Text_YOffset = 4;

    private enum FaceType {NONE, LINEAR, CIRCLE}

    /**
     * The four points where the bar joining two stops meets a stop's circle: right-hand ones sit
     * at angle ±GapAngle, left-hand ones at π ± GapAngle.
     */
    private enum GapPosition {NONE, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT}

    /**
     * Which end of the row a stop is on; it decides which arcs getArcPoints keeps so the outline
     * is closed only at the two ends.
     */
    private enum AreaPosition {NONE, LEFT_MOST, RIGHT_MOST, MUNDANE}


    /**
     * Scale factor from a 1080 by 1920 reference screen, set in updateTextSize.
     */
    float RATIO;
    DisplayMetrics mDisplayMetrics;

    public DisplayMetrics getmDisplayMetrics() {
        return mDisplayMetrics;
    }

    /**
     * Setting metrics is what actually applies text scaling, since the constructors run before any
     * metrics can be supplied.
     */
    public void setmDisplayMetrics(DisplayMetrics mDisplayMetrics) {
        this.mDisplayMetrics = mDisplayMetrics;
        updateTextSize();
    }

    /**
     * Constructors chain down to the three-argument form, so updateTextSize runs once per level;
     * each call is a no-op while mDisplayMetrics is null.
     */
    public CountDownView(Context context) {
        this(context, null);
        updateTextSize();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        updateTextSize();
    }

    /**
     * Uses the smaller of the width and height ratios so text never outgrows either dimension.
     * Example: a 720 by 1280 screen gives ratios 0.667 and 0.667, so the size becomes round(30 *
     * 0.667) = 20. The base is reset to 30 first so repeated calls don't compound.
     */
    private void updateTextSize() {
        if (mDisplayMetrics != null) {
            int screenWidth = mDisplayMetrics.widthPixels;
            int screenHeight = mDisplayMetrics.heightPixels;
            float ratioWidth = screenWidth / 1080f;
            float ratioHeight = screenHeight / 1920f;
            RATIO = Math.min(ratioWidth, ratioHeight);
            DescriptionTextSize = 30;
            DescriptionTextSize = Math.round(DescriptionTextSize * RATIO);
        }
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateTextSize();
    }

    public void registerCountDownTimerListener(OnCountDownTimerListener listener) {
        mCountDownTimerListener = listener;
    }

    /**
     * Needs mOptionButton, so it may be called only after the first size change. The button's x is
     * initialPos plus the first argument times velocity, the same formula setDiscretePosition uses
     * with seconds.
     */
    public void refreshRemainningSeconds(long totalMillis, long secondsLeft, float velocity, float initialPos) {
        mTotalSecondsRemaining = secondsLeft;
        mOptionButton.Position.x = totalMillis * velocity + initialPos;
        // Splits seconds into hours, minutes and seconds: 3725 gives 1 hour, remainder 125, then 2
        // minutes and 5 seconds, formatted as "01:02:05".
        int hoursRemaining = (int) secondsLeft / 3600;
        int remainder = (int) secondsLeft - hoursRemaining * 3600;
        int minuteRemaining = remainder / 60;
        remainder = remainder - minuteRemaining * 60;
        int secondsRemaining = remainder;
        mCurrentTimeStamp = String.format("%02d:%02d:%02d", hoursRemaining, minuteRemaining, secondsRemaining);
        mCountingDown = true;
        // Reaching zero seconds ends the counting-down state, even though it was set just above.
        if (mTotalSecondsRemaining == 0) {
            mCountingDown = false;
        }
        invalidate();

    }

    /**
     * Builds a rounded rectangle with an offset shadow: two layers with 12-pixel corners. Every
     * gradient stop uses the same color, so the back layer paints one flat color.
     */
    private LayerDrawable makeOptionButtonBackground() {
        RoundRectShape rs = new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null);
        ShapeDrawable sd = new ShapeDrawable(rs);
        RoundRectShape rss = new RoundRectShape(new float[]{12, 12, 12, 12, 12, 12, 12, 12}, null, null);
        ShapeDrawable sds = new ShapeDrawable(rss);
        sds.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, 0, height,
                        new int[]{Color.parseColor("#e5e5e5"), Color.parseColor("#e5e5e5"),
                                Color.parseColor("#e5e5e5"), Color.parseColor("#e5e5e5")},
                        new float[]{0, 0.5f, 0.5f, 1}, Shader.TileMode.REPEAT);
            }
        });
        LayerDrawable ld = new LayerDrawable(new Drawable[]{sds, sd});
        // The back layer is inset 5 pixels from the top-left and the front one 5 pixels from the
        // bottom-right, so the back layer shows below and to the right as a shadow.
        ld.setLayerInset(0, 5, 5, 0, 0);
        ld.setLayerInset(1, 0, 0, 5, 5);
        return ld;
    }

    /**
     * The draggable button. Position is shared with the view's drawing and timing code, and
     * XRANGE/YRANGE bound where dragging may put it.
     */
    private class OptionButtonArea {
        public PointF Position;
        public float Radius;
        public float InnerRadius;
        public Range XRANGE;
        public Range YRANGE;
        public Bitmap ButtonBody;
        public int OptionButtonColor = Color.argb(255, 198, 198, 198);
        public int OptionButtonShadowColor = Color.argb(255, 177, 177, 177);
        public int OptionButtonShadowSize = 0;
        public int InnerOptionButtonColor = Color.argb(255, 252, 95, 64);
        public int TimeColor = Color.argb(255, 113, 113, 113);
        public float TIMESTAMP_YOFFSET = 25;

        public OptionButtonArea(PointF pos, float r) {
            Position = pos;
            Radius = r;
            // Inner radius is r/3 + r/7; for r = 12.5 that is about 4.17 + 1.79 = 5.95.
            InnerRadius = r / 3 + r / 7;
            // The int cast binds to Radius before doubling, so a radius of 12.5 gives a 24 by 24
            // bitmap.
            ButtonBody = Bitmap.createBitmap((int) Radius * 2, (int) Radius * 2, Bitmap.Config.ARGB_8888);
            // Initial bounds just surround the button; initParameters replaces them through
            // setBoundary with the span from the first to the last stop center.
            XRANGE = new Range(Position.x - Radius, Position.x + Radius);
            YRANGE = new Range(Position.y - Radius, Position.y + Radius);
        }

        public void setBoundary(Range xLimit, Range yLimit) {
            XRANGE = xLimit;
            YRANGE = yLimit;
        }

        /**
         * Square hit box, inclusive on all edges, around the center; corners outside the circle
         * still count as hits.
         */
        public boolean contains(int x, int y) {
            return x >= Position.x - Radius && x <= Position.x + Radius && y >= Position.y - Radius && y <= Position.y + Radius;
        }

        /**
         * Clamps the dragged point into the allowed ranges. Since initParameters gives YRANGE
         * equal min and max, y is pinned to the row's center line and only x follows the finger.
         */
        public void setPosition(float x, float y, List<OptionArea> optionAreaList) {
            if (x < XRANGE.Min) {
                x = XRANGE.Min;
            }
            if (x > XRANGE.Max) {
                x = XRANGE.Max;
            }
            if (y < YRANGE.Min) {
                y = YRANGE.Min;
            }
            if (y > YRANGE.Max) {
                y = YRANGE.Max;
            }
            // Each contains call updates that stop's Activate flag, so the label of the stop under
            // the button is raised while dragging; the return values are not used.
            int c = optionAreaList.size();
            for (int i = 0; i < c; i++) {
                optionAreaList.get(i).contains(x, y);
            }
            Position.x = x;
            Position.y = y;
        }

        /**
         * Snaps the button to the center of the stop containing the touch and starts or stops the
         * countdown. A touch outside every stop changes nothing, leaving the button where a drag
         * left it.
         */
        public void setDiscretePosition(float touchX, float touchY, List<OptionArea> optionAreaList) {
            int c = optionAreaList.size();
            for (int i = 0; i < c; i++) {
                // Adjacent stops share their boundary x, so a touch exactly on it matches both;
                // the loop keeps going and the later stop's values win.
                if (optionAreaList.get(i).contains(touchX, touchY)) {
                    PointF newPos = new PointF(optionAreaList.get(i).Center.x, optionAreaList.get(i).Center.y);
                    Position.x = newPos.x;
                    Position.y = newPos.y;
                    // The first stop has a 0 ms duration. Returning here skips the velocity
                    // division, which with zero seconds would give 0/0. The listener is told stop
                    // and then start with 0 ms and the previous velocity and start x.
                    if (i == 0) {
                        //stop counting down
                        mCountingDown = false;
                        if (mCountDownTimerListener != null) {
                            mCountDownTimerListener.onCountDownTimerStop();
                        }
                        if (mCountDownTimerListener != null) {
                            mCountDownTimerListener.onCountDownTimerStart(optionAreaList.get(i).TotalMillis, mVelocity, mInitialPos);
                        }
                        CountDownView.this.invalidate();
                        return;
                    } else {
                        mCountingDown = true;
                    }
                    // Velocity is pixels per second from the first stop to the chosen one. Example
                    // with a 500-pixel width: stop 1 is 100 px right of stop 0 and lasts 900 s, so
                    // velocity is about 0.111 px/s.
                    float totalLength = optionAreaList.get(i).Center.x - optionAreaList.get(0).Center.x;
                    mInitialPos = optionAreaList.get(0).Center.x;
                    mVelocity = totalLength / (optionAreaList.get(i).TotalMillis / INTERVAL);
                    mTotalSecondsRemaining = optionAreaList.get(i).TotalMillis / INTERVAL;
                    // Recomputes x from seconds * velocity + start, which lands back on the chosen
                    // center (900 * 0.111 + 50 = 150), the same formula refreshRemainningSeconds
                    // uses.
                    Position.x = mTotalSecondsRemaining * mVelocity + mInitialPos;


                    if (mCountDownTimerListener != null) {
                        mCountDownTimerListener.onCountDownTimerStart(optionAreaList.get(i).TotalMillis, mVelocity, mInitialPos);
                    }
                }
            }
        }

        /**
         * Renders a filled, shadowed circle and a 4-pixel stroked ring into a new transparent
         * bitmap.
         */
        private Bitmap generateBallBitmap(int ballColor, int ballColorShadow, float ballSize, int ballShadowSize) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(ballColor);
            // The shadow is offset downward by one and a half times the shadow size; integer math,
            // so a size of 3 gives an offset of 4.
            paint.setShadowLayer(ballShadowSize, 0, ballShadowSize * 3 / 2, ballColorShadow);
            // The bitmap side is twice the sum of ball and shadow size, so the shadow has room
            // beyond the ball's edge.
            Bitmap bitmap = Bitmap.createBitmap((int) ((ballShadowSize + ballSize) * 2), (int) ((ballShadowSize + ballSize) * 2), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawCircle(ballSize, ballSize, ballSize, paint);


            paint.setShadowLayer(0, 0, 0, 0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(android.R.color.black);
            canvas.drawCircle(ballSize, ballSize, ballSize + 4, paint);
            return bitmap;
        }

        /**
         * Draws a one-pixel outline just outside the button in the track color, then fills the
         * button at its current Position.
         */
        public void draw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(OptionBackgroundColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(Position.x, Position.y, Radius + 1, paint);

            paint.setColor(OptionButtonColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(Position.x, Position.y, Radius, paint);
            paint.setColor(InnerOptionButtonColor);
            canvas.drawCircle(Position.x, Position.y, Radius, paint);

        }

    }

    /**
     * Inclusive min/max pair used for hit tests and for clamping button drags.
     */
    private class Range {
        public float Min;
        public float Max;

        public Range(float min, float max) {
            Min = min;
            Max = max;
        }
    }

    /**
     * Rebuilds every stop, the track outline and the button from CurrentWidth and the padding. It
     * must run after CurrentWidth is set, because OptionArea reads it when constructed. Each call
     * puts the button back on the first stop.
     */
    private void initParameters() {
        XOffset = this.getPaddingLeft();
        YOffset = this.getPaddingTop();
        mOptionAreaList = new ArrayList<OptionArea>();
        DescriptionArrayList = new String[]{"关闭", "15分钟", "30分钟", "1小时", "2小时"};
        TotalMillisList = new long[]{0, 15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 2 * 60 * 60 * 1000};
        for (int i = 0; i < OPTIONS_COUNT; i++) {
            OptionArea oa = new OptionArea(i);
            oa.Description = DescriptionArrayList[i];
            oa.TotalMillis = TotalMillisList[i];
            // The first and last stops are the closed ends of the track; all others are open on
            // both sides.
            if (i == 0) {
                oa.GlobePositon = AreaPosition.LEFT_MOST;
            } else if (i == 4) {
                oa.GlobePositon = AreaPosition.RIGHT_MOST;
            } else {
                oa.GlobePositon = AreaPosition.MUNDANE;
            }
            mOptionAreaList.add(oa);
        }
        mBackgroundPointList = parseOptionAreaList();
        mProgressPointList = new ArrayList<PointF>();
        mRestProgressPointList = new ArrayList<PointF>();
        OptionArea firstOptionArea = mOptionAreaList.get(0);
        OptionArea lastOptionArea = mOptionAreaList.get(4);
        // Both y bounds come from stop centers that share the same y, so the button can only slide
        // horizontally.
        Range xRange = new Range(firstOptionArea.Center.x, lastOptionArea.Center.x);
        Range yRange = new Range(firstOptionArea.Center.y, lastOptionArea.Center.y);
        PointF initialPos = new PointF(firstOptionArea.Center.x, firstOptionArea.Center.y);
        // The button's radius equals a stop's outer radius, so on a stop it exactly covers that
        // circle.
        float initialRadius = firstOptionArea.OutterRadius * 1;
        mOptionButton = new OptionButtonArea(initialPos, initialRadius);
        mOptionButton.setBoundary(xRange, yRange);

    }

    /**
     * Builds the closed polygon for the elapsed part of the track: the first stop's upper arc,
     * then the bar's top edge out to the button's x, down to the bottom edge, back to the first
     * stop, and around its lower arc to the start.
     */
    private List<PointF> getProgressPointList(OptionArea leftmost, OptionButtonArea currentOptionButtonArea) {
        List<PointF> progressPath = new ArrayList<PointF>();
        progressPath.addAll(Arrays.asList(leftmost.getArcPoints(true)));
        PointF leftTopRight = leftmost.getGapPoint(GapPosition.TOP_RIGHT);
        PointF rightmostTopLeft = new PointF(currentOptionButtonArea.Position.x, leftTopRight.y);

        progressPath.add(leftTopRight);
        progressPath.add(rightmostTopLeft);
        PointF leftBottomRight = leftmost.getGapPoint(GapPosition.BOTTOM_RIGHT);
        PointF rightmostBottomLeft = new PointF(currentOptionButtonArea.Position.x, leftBottomRight.y);

        progressPath.add(rightmostBottomLeft);
        progressPath.add(leftBottomRight);
        progressPath.addAll(Arrays.asList(leftmost.getArcPoints(false)));
        return progressPath;
    }

    /**
     * Builds the polygon for the part of the track right of the button: from the button's x on the
     * top edge, around the last stop's right side, and back to the button's x on the bottom edge.
     */
    private List<PointF> getRestProgressPointList(OptionButtonArea currentOptionButtonArea, OptionArea rightmost) {
        List<PointF> restProgressPath = new ArrayList<PointF>();
        PointF rightMostPointUp = rightmost.getGapPoint(GapPosition.TOP_RIGHT);
        PointF rightMostPointBottom = rightmost.getGapPoint(GapPosition.BOTTOM_RIGHT);

        PointF leftPointUp = new PointF(currentOptionButtonArea.Position.x, rightMostPointUp.y);
        PointF leftPointDown = new PointF(currentOptionButtonArea.Position.x, rightMostPointBottom.y);
        // The arc runs from -GapAngle to +GapAngle through angle 0, the rightmost point of the
        // last circle.
        PointF[] rightmostArcPart = rightmost.getPointsByAngleRange(-rightmost.GapAngle, rightmost.GapAngle, OptionArea.SAMPLE_COUNT);

        restProgressPath.add(leftPointUp);
        restProgressPath.addAll(Arrays.asList(rightmostArcPart));
        restProgressPath.add(leftPointDown);
        return restProgressPath;
    }

    /**
     * Walks the stops left to right along their tops, adding each arc plus the two points bridging
     * to the next stop, then right to left along the bottoms. The result is one point loop that
     * traces the outline of all circles and bars.
     */
    private List<PointF> parseOptionAreaList() {
        List<PointF> backgroundPathList = new ArrayList<PointF>();
        int i = 0;
        for (i = 0; i < OPTIONS_COUNT; i++) {
            OptionArea currentItem = mOptionAreaList.get(i);
            backgroundPathList.addAll(Arrays.asList(currentItem.getArcPoints(true)));
            OptionArea nextItem = null;
            if (i + 1 < OPTIONS_COUNT) {
                nextItem = mOptionAreaList.get(i + 1);
            }
            backgroundPathList.addAll(Arrays.asList(currentItem.getNeigborPoints(true, nextItem)));
        }
        // Bottom arcs run from the right gap to the left gap, so walking right to left keeps the
        // points in one continuous direction.
        for (i = OPTIONS_COUNT - 1; i > -1; i--) {
            OptionArea currentItem = mOptionAreaList.get(i);
            backgroundPathList.addAll(Arrays.asList(currentItem.getArcPoints(false)));
            OptionArea nextItem = null;
            if (i - 1 > -1) {
                nextItem = mOptionAreaList.get(i - 1);
            }
            backgroundPathList.addAll(Arrays.asList(currentItem.getNeigborPoints(false, nextItem)));
        }

        return backgroundPathList;
    }

    /**
     * The track and stop circles are drawn first so the button, drawn last, sits on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOptionBackground(canvas);
        handleSelector(canvas);
    }

    /**
     * Down picks up the button only if it is hit, move drags it, and up or cancel snap to the stop
     * under the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP: {
                Log.w(TAG, "Motion Up");

                int xTouch = (int) event.getX(0);
                int yTouch = (int) event.getY(0);
                // Snapping runs whether or not the gesture started on the button, so a plain tap
                // on a stop also selects it.
                mOptionButton.setDiscretePosition(xTouch, yTouch, mOptionAreaList);
                mSelected = false;
                invalidate();
                handled = true;
                break;
            }
            case MotionEvent.ACTION_DOWN: {

                int xTouch = (int) event.getX(0);
                int yTouch = (int) event.getY(0);
                // Returning handled for the down event is what lets this view receive the rest of
                // the gesture.
                mSelected = mOptionButton.contains(xTouch, yTouch);
                invalidate();
                handled = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                Log.w(TAG, "Move");
                int xTouch = (int) event.getX(0);
                int yTouch = (int) event.getY(0);
                if (mSelected) {
                    mOptionButton.setPosition(xTouch, yTouch, mOptionAreaList);
                }
                invalidate();
                handled = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                Log.w(TAG, "Motion Cancel");

                int xTouch = (int) event.getX(0);
                int yTouch = (int) event.getY(0);
                mOptionButton.setDiscretePosition(xTouch, yTouch, mOptionAreaList);
                mSelected = false;
                invalidate();
                handled = true;
                break;
            }
        }
        // The four handled actions always report true; other actions report whatever the base View
        // returns.
        return super.onTouchEvent(event) || handled;
    }

    /**
     * Fills the elapsed polygon in the progress color and the remaining polygon in the complement
     * color. Both are rebuilt from the button's current x on every call.
     */
    private void drawCountDownProgress(Canvas canvas) {
        mProgressPointList = getProgressPointList(mOptionAreaList.get(0), mOptionButton);
        mRestProgressPointList = getRestProgressPointList(mOptionButton, mOptionAreaList.get(4));
        Path path1 = new Path();
        for (int i = 0; i < mProgressPointList.size(); i++) {
            if (i == 0) {
                path1.moveTo(mProgressPointList.get(i).x, mProgressPointList.get(i).y);
            } else {
                path1.lineTo(mProgressPointList.get(i).x, mProgressPointList.get(i).y);
            }
        }
        path1.close();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ProgressColor);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawPath(path1, paint);

        Path path2 = new Path();
        for (int i = 0; i < mRestProgressPointList.size(); i++) {
            if (i == 0) {
                path2.moveTo(mRestProgressPointList.get(i).x, mRestProgressPointList.get(i).y);
            } else {
                path2.lineTo(mRestProgressPointList.get(i).x, mRestProgressPointList.get(i).y);
            }
        }
        path2.close();
        paint.setColor(ComplementProgressColor);
        canvas.drawPath(path2, paint);
        float cx = mOptionAreaList.get(0).Center.x;
        float cy = mOptionAreaList.get(0).Center.y;
        paint.setColor(OptionColor);
        canvas.drawCircle(cx, cy, 0, paint);
    }

    private void handleSelector(Canvas canvas) {
        mOptionButton.draw(canvas);
    }

    /**
     * Joins the outline points into one closed path and fills it, then lets each stop draw its
     * circle and label on top.
     */
    private void drawOptionBackground(Canvas canvas) {
        Path path = new Path();
        for (int i = 0; i < mBackgroundPointList.size(); i++) {
            if (i == 0) {
                path.moveTo(mBackgroundPointList.get(i).x, mBackgroundPointList.get(i).y);
            } else {
                path.lineTo(mBackgroundPointList.get(i).x, mBackgroundPointList.get(i).y);
            }
        }
        path.close();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(OptionBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
        for (int i = 0; i < mOptionAreaList.size(); i++) {
            mOptionAreaList.get(i).draw(canvas);
        }

    }

    /**
     * Rebuilds all geometry for the new size, so layout changes reset the button and the stops.
     */
    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        CurrentWidth = xNew;
        CurrentHeight = yNew;
        initParameters();
    }

    /**
     * Uses 500 by 280 as the preferred size. EXACTLY takes the given size, AT_MOST caps the
     * preferred one (AT_MOST 400 gives width 400), and anything else uses the preferred size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = 500;
        int desiredHeight = 280;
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
     * One stop on the track: its center, its hit rectangle, its label and duration, and helpers
     * that give points on its circle for building paths.
     */
    private class OptionArea {
        public static final int SAMPLE_COUNT = 20;
        private final int Order;
        public PointF Center;
        public boolean Activate;
        public Range XAreaRange;
        public Range YAreaRange;
        public String Description;
        public float InnerRadius = 4;
        public float OutterRadius = 15;
        public float GapHeight = 6;
        public double GapAngle;
        public long TotalMillis;
        public AreaPosition GlobePositon;
        /**
         * Read at construction, so every stop's width is one fifth of the view width at that
         * moment; 500 pixels gives 100.
         */
        public float Width = CurrentWidth / OPTIONS_COUNT;

        /**
         * The radii and gap height scale with the width and replace the field defaults. A width of
         * 100 gives radius 12.5, inner radius about 4.17 and gap height about 4.17.
         */
        public OptionArea(int i) {
            Activate = false;
            InnerRadius = Width / 24;
            OutterRadius = Width / 8;
            GapHeight = OutterRadius / 3;


            Order = i;
            Center = new PointF();
            // Centers sit in the middle of each fifth: with width 100 and no padding, x is 50,
            // 150, 250, 350, 450, and y is 50.
            Center.x = XOffset + (Order * 2 + 1) * Width / 2;
            Center.y = YOffset + Width / 2;
            // The angle at which a horizontal line GapHeight/2 from the center meets the circle,
            // since R * sin(asin(GapHeight / 2R)) = GapHeight/2. For the numbers above that is
            // asin(0.1667), about 0.167 rad.
            double d = GapHeight / (OutterRadius * 2);
            GapAngle = Math.asin(d);
            XAreaRange = new Range(Center.x - Width / 2, Center.x + Width / 2);
            YAreaRange = new Range(Center.y - Width / 2, Center.y + Width / 2);
        }

        /**
         * Inclusive test against the stop's square area. As a side effect it sets Activate, which
         * draw uses to lift the label.
         */
        public boolean contains(float x, float y) {
            boolean passed = true;
            if (x > XAreaRange.Max || x < XAreaRange.Min || y > YAreaRange.Max || y < YAreaRange.Min) {
                passed = false;
                Activate = false;
            } else {
                Activate = true;
            }
            return passed;
        }

        /**
         * Picks the arc variant for this stop's place in the row; a stop whose GlobePositon was
         * never set yields null.
         */
        public PointF[] getArcPoints(boolean upward) {
            PointF[] arcPoints = null;
            switch (GlobePositon) {
                case LEFT_MOST: {
                    arcPoints = getArcPoints(upward, true, false);
                    break;
                }
                case RIGHT_MOST: {
                    arcPoints = getArcPoints(upward, false, true);
                    break;
                }
                case MUNDANE: {
                    arcPoints = getArcPoints(upward, false, false);
                    break;
                }
            }
            return arcPoints;
        }

        /**
         * Returns the two points that bridge to the neighbor along the top or bottom edge of the
         * bar; with no neighbor there is nothing to bridge, so it returns an empty array.
         */
        public PointF[] getNeigborPoints(boolean upward, OptionArea neighbor) {
            PointF[] points = null;
            if (neighbor == null) {
                points = new PointF[]{};
            } else if (upward) {
                PointF topR = getGapPoint(GapPosition.TOP_RIGHT);
                PointF topL2 = neighbor.getGapPoint(GapPosition.TOP_LEFT);
                points = new PointF[]{topR, topL2};
            } else {
                PointF bottomL = getGapPoint(GapPosition.BOTTOM_LEFT);
                PointF bottomR2 = neighbor.getGapPoint(GapPosition.BOTTOM_RIGHT);
                points = new PointF[]{bottomL, bottomR2};
            }
            return points;
        }

        /**
         * Angles grow clockwise on screen because y points down, so π to 2π is the upper half.
         * Closed ends keep the arc down to the horizontal point at 0 or π; open sides stop at the
         * gap angle so the bar can attach.
         */
        public PointF[] getArcPoints(boolean upward, boolean leftClosed, boolean rightClosed) {
            PointF[] points = null;
            double end = Math.PI * 2;
            double start = 0;
            double pi = Math.PI;
            if (upward && leftClosed && !rightClosed) {
                points = getPointsByAngleRange(pi, end - GapAngle, SAMPLE_COUNT);
            } else if (!upward && leftClosed && !rightClosed) {
                points = getPointsByAngleRange(GapAngle, pi, SAMPLE_COUNT);
            } else if (upward && !leftClosed && !rightClosed) {
                points = getPointsByAngleRange(pi + GapAngle, end - GapAngle, SAMPLE_COUNT);
            } else if (!upward && !leftClosed && !rightClosed) {
                points = getPointsByAngleRange(GapAngle, end - GapAngle, SAMPLE_COUNT);
            } else if (upward && !leftClosed && rightClosed) {
                points = getPointsByAngleRange(pi + GapAngle, end, SAMPLE_COUNT);
            } else if (!upward && !leftClosed && rightClosed) {
                points = getPointsByAngleRange(start, pi - GapAngle, SAMPLE_COUNT);
            }

            return points;
        }

        /**
         * Gives the point where the bar's top or bottom edge meets this circle on the requested
         * side; NONE gives null.
         */
        public PointF getGapPoint(GapPosition gaptype) {
            PointF point = null;
            switch (gaptype) {
                case TOP_LEFT: {
                    double topL = Math.PI + GapAngle;
                    point = getPointByAngle(topL);
                    break;
                }
                case TOP_RIGHT: {
                    double topR = -GapAngle;
                    point = getPointByAngle(topR);
                    break;
                }
                case BOTTOM_LEFT: {
                    double bottomL = Math.PI - GapAngle;
                    point = getPointByAngle(bottomL);
                    break;
                }
                case BOTTOM_RIGHT: {
                    double bottomR = GapAngle;
                    point = getPointByAngle(bottomR);
                    break;
                }
                case NONE:
                default: {
                    point = null;
                    break;
                }
            }
            return point;
        }

        /**
         * Samples the arc at evenly spaced angles, including start and, unless rounding
         * overshoots, end. End must exceed start and samples must be positive for the step to move
         * the loop forward.
         */
        private PointF[] getPointsByAngleRange(double start, double end, int samples) {
            double range = end - start;
            double step = range / samples;
            List<PointF> points = new ArrayList<PointF>();
            for (double c = start; c <= end; c += step) {
                PointF n = getPointByAngle(c);
                points.add(n);
            }
            return points.toArray(new PointF[points.size()]);
        }

        /**
         * Point on the outer circle at the given angle, in view coordinates.
         */
        private PointF getPointByAngle(double rotateAngle) {
            PointF p = new PointF();
            p.x = Center.x + OutterRadius * (float) Math.cos(rotateAngle);
            p.y = Center.y + OutterRadius * (float) Math.sin(rotateAngle);
            return p;
        }

        /**
         * Fills the stop's circle one pixel inside its outer radius, then draws its label above
         * it.
         */
        public void draw(Canvas canvas) {
            Paint paint = new Paint();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(OptionColor);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawCircle(Center.x, Center.y, OutterRadius - 1, paint);


            paint.setColor(DescriptionColor);
            paint.setTextSize(DescriptionTextSize);
            float textYOffset = Text_YOffset;
            if (Activate) {
                textYOffset = Text_YOffset * 3;
            }
            Rect bounds = new Rect();
            paint.getTextBounds(Description, 0, Description.length(), bounds);
            int width = bounds.width();
            int height = bounds.height();
            // Centers the label on the stop's x and places its baseline above the circle by half
            // the text height plus the offset, which is 4 normally and 12 when the stop is active.
            canvas.drawText(Description, Center.x - width / 2, Center.y - OutterRadius - height / 2 - textYOffset, paint);

        }

    }


}
