/*
 * Binds a list of LyricSentence to rows, colouring and enlarging the row at mCurrentSentenceIndex.
 * An optional countdown, kept as an uptime end point in mCountDownEnd, is refreshed by mTick on
 * the main looper every 250 ms. Each refresh redraws the first row with the seconds still left.
 * setLyric and setCurrentSentenceIndex do not refresh, so callers must call notifyDataSetChanged
 * after them.
 */
package com.letv.lyric;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lyric lines for a list, one row each, with the current sentence highlighted. While a countdown
 * runs, the first line shows the whole seconds left until it starts, e.g. "3 …".
 */
public class LyricAdapter extends BaseAdapter {
	private static final int CURRENT_COLOR = Color.rgb(0xFF, 0x7A, 0x2E);
	private static final int OTHER_COLOR = Color.rgb(0x66, 0x66, 0x66);

	private final Context mContext;
	private List<LyricSentence> mLyric = new ArrayList<LyricSentence>();
	/**
	 * -1 highlights no row.
	 */
	private int mCurrentSentenceIndex = -1;

	/**
	 * Bound to the main looper, so ticks and refreshes run on the UI thread whichever thread
	 * starts the countdown.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Uptime at which the first sentence starts; 0 when no countdown runs. */
	private long mCountDownEnd = 0;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mCountDownEnd == 0) {
				return;
			}
			// Once the end is reached the countdown clears itself and refreshes one last time,
			// which drops the prefix; until then it reschedules.
			if (SystemClock.uptimeMillis() >= mCountDownEnd) {
				mCountDownEnd = 0;
			} else {
				mHandler.postDelayed(this, 250);
			}
			notifyDataSetChanged();
		}
	};

	public LyricAdapter(Context context) {
		mContext = context;
	}

	public void setLyric(List<LyricSentence> lyric) {
		mLyric = lyric;
	}

	public void setCurrentSentenceIndex(int index) {
		mCurrentSentenceIndex = index;
	}

	/** Counts down from now to the first sentence's start time. */
	public void startCountDown() {
		mHandler.removeCallbacks(mTick);
		mCountDownEnd = 0;
		// No countdown starts for an empty lyric or one whose first line starts at 0; e.g. a first
		// start of 3000 sets the end 3000 ms from now.
		if (mLyric != null && !mLyric.isEmpty() && mLyric.get(0).getStartTime() > 0) {
			mCountDownEnd = SystemClock.uptimeMillis() + mLyric.get(0).getStartTime();
			mHandler.post(mTick);
		}
		notifyDataSetChanged();
	}

	/** Keeps a countdown that is still running ticking (its end time stays fixed). */
	public void resumeCountDown() {
		if (mCountDownEnd != 0) {
			// Removing before posting keeps a single tick chain running even when this is called
			// repeatedly.
			mHandler.removeCallbacks(mTick);
			mHandler.post(mTick);
		}
	}

	/** Ends any countdown; the first line shows plain again. */
	public void abortCountDown() {
		mHandler.removeCallbacks(mTick);
		if (mCountDownEnd != 0) {
			mCountDownEnd = 0;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null lyric counts as empty.
		return mLyric == null ? 0 : mLyric.size();
	}

	@Override
	public LyricSentence getItem(int position) {
		return mLyric.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lyric_line, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.lyric_line_text);
		String content = getItem(position).getContent();
		if (position == 0 && mCountDownEnd != 0) {
			// Adding 999 rounds up to whole seconds: 2100 ms left gives 3, 1 ms gives 1, and 0 or
			// less gives no prefix.
			long seconds = (mCountDownEnd - SystemClock.uptimeMillis() + 999) / 1000;
			if (seconds > 0) {
				content = seconds + " … " + content;
			}
		}
		textView.setText(content);
		boolean current = position == mCurrentSentenceIndex;
		textView.setTextColor(current ? CURRENT_COLOR : OTHER_COLOR);
		// Sizes are in sp, as setTextSize(float) uses.
		textView.setTextSize(current ? 18 : 15);
		return convertView;
	}
}
