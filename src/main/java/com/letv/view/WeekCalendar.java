/*
 * The constructor builds the week once from the clock. It steps back to Monday, creates seven
 * clickable TextViews paired by index with the Calendars in mDays, and highlights today through
 * select. A click selects its index and sends a copy of that day's Calendar, so listeners cannot
 * change the stored date. The week is never rebuilt.
 */
package com.letv.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A strip of the seven days of the current week, Monday first, each with its weekday and day of
 * the month. Today starts selected; clicking a day selects it and reports it to the
 * OnMonthDayClickListener. Each cell takes a seventh of the screen width given by
 * setmDisplayMetrics.
 */
public class WeekCalendar extends LinearLayout {
	private static final String[] WEEKDAY_NAMES = { "一", "二", "三", "四", "五", "六", "日" };
	private static final int SELECTED_COLOR = Color.rgb(0xFF, 0x7A, 0x2E);
	private static final int TEXT_COLOR = Color.rgb(0x33, 0x33, 0x33);

	private OnMonthDayClickListener mOnMonthDayClickListener;
	private final List<TextView> mDayViews = new ArrayList<TextView>();
	private final List<Calendar> mDays = new ArrayList<Calendar>();
	/**
	 * Index into mDayViews and mDays of the highlighted cell, or -1 for none.
	 */
	private int mSelected = -1;

	public WeekCalendar(Context context) {
		this(context, null);
	}

	public WeekCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		buildWeek();
	}

	public void setmDisplayMetrics(DisplayMetrics displayMetrics) {
		// Fixed widths replace the equal weights set in buildWeek; for example, a 1080 px screen
		// gives 154 px cells, with 2 px left over.
		int cellWidth = displayMetrics.widthPixels / 7;
		for (TextView dayView : mDayViews) {
			LayoutParams lp = (LayoutParams) dayView.getLayoutParams();
			lp.width = cellWidth;
			lp.weight = 0;
			dayView.setLayoutParams(lp);
		}
	}

	public void setOnMonthDayClickListner(OnMonthDayClickListener listener) {
		mOnMonthDayClickListener = listener;
	}

	private void buildWeek() {
		Calendar today = Calendar.getInstance();
		Calendar day = (Calendar) today.clone();
		// Back to this week's Monday.
		int fromMonday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		day.add(Calendar.DAY_OF_MONTH, -fromMonday);
		int padding = Math.round(8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < 7; i++) {
			final int index = i;
			final Calendar cal = (Calendar) day.clone();
			mDays.add(cal);
			TextView dayView = new TextView(getContext());
			dayView.setGravity(Gravity.CENTER);
			dayView.setPadding(0, padding, 0, padding);
			dayView.setText(WEEKDAY_NAMES[i] + "\n" + cal.get(Calendar.DAY_OF_MONTH));
			dayView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
					if (mOnMonthDayClickListener != null) {
						mOnMonthDayClickListener.onMonthDayClick(new MonthDayEvent((Calendar) cal.clone()));
					}
				}
			});
			addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mDayViews.add(dayView);
			// Only the date is compared, so the time of day held in the Calendars does not matter.
			if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				mSelected = i;
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		select(mSelected);
	}

	/**
	 * Repaints every cell, giving the chosen one a new oval background and white text and clearing
	 * the rest, so the previous selection need not be remembered.
	 */
	private void select(int index) {
		mSelected = index;
		for (int i = 0; i < mDayViews.size(); i++) {
			TextView dayView = mDayViews.get(i);
			if (i == index) {
				GradientDrawable background = new GradientDrawable();
				background.setShape(GradientDrawable.OVAL);
				background.setColor(SELECTED_COLOR);
				dayView.setBackgroundDrawable(background);
				dayView.setTextColor(Color.WHITE);
			} else {
				dayView.setBackgroundDrawable(null);
				dayView.setTextColor(TEXT_COLOR);
			}
		}
	}
}
