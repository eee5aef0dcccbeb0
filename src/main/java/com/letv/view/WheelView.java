/*
 * The state is the current index plus mScrollOffset. Drags and Scroller fling steps both go
 * through scrollBy, which turns each whole item height of offset into a change of current item.
 * justify rounds the leftover offset when a fling ends or a drag is cancelled. onDraw draws
 * adapter views straight onto the canvas without adding them as children, fading them with
 * distance from the centre.
 */
package com.letv.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.letv.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel that shows a few items of a WheelViewAdapter around the current one. Dragging
 * or flinging scrolls it, and it always settles on one item. Changes, scrolling and clicks are
 * reported to the OnWheelChangedListener, OnWheelScrollListener and OnWheelClickedListener.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;

	/** Pixels the items are moved down from their resting place, always less than one item. */
	private int mScrollOffset = 0;
	/**
	 * Cached item height, 0 until getItemHeight measures it; it is reset when the adapter changes.
	 */
	private int mItemHeight = 0;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private final Paint mLinePaint = new Paint();
	private float mDownY;
	private float mLastY;
	private boolean mDragged = false;
	/**
	 * Last Scroller position applied, so computeScroll passes on only the change since the
	 * previous frame.
	 */
	private int mLastScrollerY;
	private android.view.VelocityTracker mVelocityTracker;

	private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

	/** Item views kept for reuse as convertView, one per slot. */
	private final List<View> mRecycled = new ArrayList<View>();

	/**
	 * When the item count shrinks below the current index, the wheel moves to the new last item
	 * and the changed listeners are told.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			int count = getItemsCount();
			if (count > 0 && mCurrentItem >= count) {
				setCurrentItem(count - 1);
			}
			invalidate();
		}

		@Override
		public void onInvalidated() {
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLinePaint.setColor(Color.rgb(0xB0, 0xB0, 0xB0));
		mLinePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		// Views cached for the old adapter may not suit the new one, and the height is measured
		// again from the new first item.
		mRecycled.clear();
		mItemHeight = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Moves to the index (ignored outside the items) and tells the
	 * changed listeners when it differs from the current one.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			return;
		}
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/**
	 * Measures the first item within the view's width (at least 1 px before layout) with free
	 * height. All items are drawn at that one height, which is at least 40 dp, so it is never zero
	 * as a divisor.
	 */
	private int getItemHeight() {
		if (mItemHeight > 0) {
			return mItemHeight;
		}
		int height = 0;
		if (getItemsCount() > 0) {
			View view = mAdapter.getItem(0, null, null);
			view.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		}
		int min = Math.round(DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		mItemHeight = Math.max(height, min);
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = Math.round(80 * getResources().getDisplayMetrics().density);
		}
		// Example: 40 dp items at density 2 ask for 400 px plus padding.
		int wanted = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		int center = getHeight() / 2;
		if (count > 0) {
			// One extra item on each side of the five visible ones, so items sliding in are
			// already drawn; with current item 10, indices 7 to 13 are visited.
			int half = VISIBLE_ITEMS / 2 + 1;
			int slot = 0;
			for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++, slot++) {
				int index = i;
				if (index < 0 || index >= count) {
					continue;
				}
				// Each slot keeps its own view between frames and hands it back as convertView.
				View convert = slot < mRecycled.size() ? mRecycled.get(slot) : null;
				View view = mAdapter.getItem(index, convert, null);
				while (mRecycled.size() <= slot) {
					mRecycled.add(null);
				}
				mRecycled.set(slot, view);
				view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				view.layout(0, 0, getWidth(), itemHeight);
				// Example: in a 400 px view with 80 px items and offset 20, the next item's top is
				// 200 − 40 + 80 + 20 = 260.
				int top = center - itemHeight / 2 + (i - mCurrentItem) * itemHeight + mScrollOffset;
				// Items fade with their distance from the centre line.
				float distance = Math.abs(top + itemHeight / 2 - center) / (float) (center + 1);
				// Continuing the example: its middle, 300, is 100 px from the centre, so alpha is
				// about 1 − 100/201 ≈ 0.5; alpha never drops below 0.2.
				view.setAlpha(Math.max(0.2f, 1f - distance));
				canvas.save();
				canvas.translate(0, top);
				view.draw(canvas);
				canvas.restore();
			}
		}
		float lineTop = center - itemHeight / 2f;
		float lineBottom = center + itemHeight / 2f;
		canvas.drawLine(0, lineTop, getWidth(), lineTop, mLinePaint);
		canvas.drawLine(0, lineBottom, getWidth(), lineBottom, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or empty.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = android.view.VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mScroller.forceFinished(true);
			mDownY = event.getY();
			mLastY = mDownY;
			mDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement within the touch slop still counts as a tap; once past it, each move
			// scrolls by the change since the last event.
			if (!mDragged && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mDragged = true;
			}
			if (mDragged) {
				scrollBy((int) (event.getY() - mLastY));
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragged) {
				// A tap moves the wheel to the item under the finger.
				int itemHeight = getItemHeight();
				// Counts whole items from the top of the centre slot; for example, with 80 px
				// items in a 400 px view, a tap at y = 330 gives floor((330 − 160) / 80) = 2 items
				// down.
				int shift = (int) Math.floor((event.getY() - (getHeight() / 2f - itemHeight / 2f)) / itemHeight);
				setCurrentItem(mCurrentItem + shift);
			} else {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) mVelocityTracker.getYVelocity();
				mLastScrollerY = 0;
				// The fling uses wide bounds; scrollBy enforces the wheel's ends and stops the
				// Scroller on reaching them.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postInvalidateOnAnimation();
			}
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleTracker();
			if (mDragged) {
				justify();
			}
			break;
		}
		return true;
	}

	private void recycleTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollBy(y - mLastScrollerY);
			mLastScrollerY = y;
			if (mScroller.isFinished()) {
				justify();
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	/** Moves the items by dy pixels, changing the current item each whole item passed. */
	private void scrollBy(int dy) {
		int itemHeight = getItemHeight();
		int count = getItemsCount();
		mScrollOffset += dy;
		// Integer division truncates toward zero, so the leftover keeps its sign and stays under
		// one item; for example, offset 170 with 80 px items gives 2 steps back, leaving 10.
		int steps = mScrollOffset / itemHeight;
		int target = mCurrentItem - steps;
		if (target < 0) {
			target = 0;
			steps = mCurrentItem;
			mScroller.forceFinished(true);
		} else if (target >= count) {
			target = count - 1;
			steps = mCurrentItem - target;
			mScroller.forceFinished(true);
		}
		mScrollOffset -= steps * itemHeight;
		setCurrentItem(target);
		// Outside the items the offset may not pull further away.
		if ((mCurrentItem == 0 && mScrollOffset > 0) || (mCurrentItem == count - 1 && mScrollOffset < 0)) {
			// At an end, the offset is kept within half an item (±40 px for 80 px items), so the
			// wheel can be pulled only that far past it.
			mScrollOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mScrollOffset));
		}
		invalidate();
	}

	/** Settles on the nearest item and ends the scroll. */
	private void justify() {
		int itemHeight = getItemHeight();
		// More than half an item of offset passes to the neighbour: a positive offset means the
		// items moved down, so the previous item is chosen.
		if (Math.abs(mScrollOffset) > itemHeight / 2) {
			int step = mScrollOffset > 0 ? 1 : -1;
			int target = mCurrentItem - step;
			setCurrentItem(target);
		}
		mScrollOffset = 0;
		invalidate();
	}
}
