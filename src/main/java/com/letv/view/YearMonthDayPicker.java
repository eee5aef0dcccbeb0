/*
 * build must run before show, getDialog or getSelectedDate, since they use the wheels and dialog
 * it creates. Wheel indices stand for values: the year index plus mFirstYear, the month index as
 * Calendar's 0-based month, and the day index plus one. A year or month change calls updateDays,
 * which resizes the day adapter; the adapter's observer in WheelView then clamps the chosen day.
 */
package com.letv.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.A6961908129125.R;
import com.letv.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Birthday picker: a dialog of three wheels (year, month, day) that starts on today's date. The
 * day wheel follows the chosen month's length; getSelectedDate gives the date as yyyy-MM-dd.
 */
public class YearMonthDayPicker {
	/** How many years back from this year the year wheel reaches. */
	private static final int YEARS_BACK = 20;

	private final Context mContext;
	private final int mFirstYear;
	private WheelView mYearWheel;
	private WheelView mMonthWheel;
	private WheelView mDayWheel;
	private NumberAdapter mDayAdapter;
	private AlertDialog mDialog;

	public YearMonthDayPicker(Context context) {
		mContext = context;
		// The year wheel runs from mFirstYear to the current year, 21 entries.
		mFirstYear = Calendar.getInstance().get(Calendar.YEAR) - YEARS_BACK;
	}

	/**
	 * Builds the dialog; the positive listener runs on 确定 and the negative one (may be null) on
	 * 取消.
	 */
	public void build(DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.year_month_day_picker_view, null);
		mYearWheel = (WheelView) view.findViewById(R.id.yearNumberPicker);
		mMonthWheel = (WheelView) view.findViewById(R.id.monthNumberPicker);
		mDayWheel = (WheelView) view.findViewById(R.id.dayNumberPicker);

		Calendar today = Calendar.getInstance();
		mYearWheel.setViewAdapter(new NumberAdapter(mContext, mFirstYear, today.get(Calendar.YEAR), "年"));
		mMonthWheel.setViewAdapter(new NumberAdapter(mContext, 1, 12, "月"));
		mDayAdapter = new NumberAdapter(mContext, 1, 31, "日");
		mDayWheel.setViewAdapter(mDayAdapter);

		mYearWheel.setCurrentItem(today.get(Calendar.YEAR) - mFirstYear);
		// Calendar.MONTH is 0-based, matching the month wheel's index.
		mMonthWheel.setCurrentItem(today.get(Calendar.MONTH));
		// The day range is fitted to the month before today's day is set, so the index is within
		// it. The listeners are added afterwards, so these first moves notify nobody.
		updateDays();
		mDayWheel.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);

		OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		mYearWheel.addChangingListener(monthChanged);
		mMonthWheel.addChangingListener(monthChanged);

		// The holo theme keeps the title divider that the callers colour.
		mDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(R.string.datetime_picker_title)
				.setView(view)
				.setPositiveButton("确定", positiveListener)
				.setNegativeButton("取消", negativeListener)
				.create();
	}

	/** Limits the day wheel to the days of the chosen month. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear drops the current time fields, so only the set year, month and day count.
		calendar.clear();
		calendar.set(mFirstYear + mYearWheel.getCurrentItem(), mMonthWheel.getCurrentItem(), 1);
		// Example: a leap-year February gives 29, so the day wheel shows 1 to 29.
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mDayAdapter.setMax(days);
		// Keeps the day index inside the month; for example, day 31 becomes 30 on moving to a
		// 30-day month.
		if (mDayWheel.getCurrentItem() >= days) {
			mDayWheel.setCurrentItem(days - 1);
		}
	}

	public void show() {
		mDialog.show();
	}

	public Dialog getDialog() {
		return mDialog;
	}

	/** The chosen date as yyyy-MM-dd, e.g. 2012-03-05. */
	public String getSelectedDate() {
		// Locale.US keeps ASCII digits whatever the device locale.
		return String.format(Locale.US, "%04d-%02d-%02d", mFirstYear + mYearWheel.getCurrentItem(),
				mMonthWheel.getCurrentItem() + 1, mDayWheel.getCurrentItem() + 1);
	}

	/** Numbers min..max, each followed by a unit. */
	private static class NumberAdapter implements WheelViewAdapter {
		private final Context mContext;
		private final int mMin;
		private int mMax;
		private final String mUnit;
		private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

		NumberAdapter(Context context, int min, int max, String unit) {
			mContext = context;
			mMin = min;
			mMax = max;
			mUnit = unit;
		}

		/**
		 * Only an actual change notifies observers, so choosing a month of the same length leaves
		 * the day wheel alone.
		 */
		void setMax(int max) {
			if (max != mMax) {
				mMax = max;
				for (DataSetObserver observer : mObservers) {
					observer.onChanged();
				}
			}
		}

		@Override
		public int getItemsCount() {
			// Example: min 1 and max 28 give 28 items, and index i shows mMin + i.
			return mMax - mMin + 1;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView textView = (TextView) getEmptyItem(convertView, parent);
			textView.setText((mMin + index) + mUnit);
			return textView;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			// Reuses any TextView handed back; otherwise it makes a centred 18 sp text, and
			// getItem adds the number and unit.
			if (convertView instanceof TextView) {
				return convertView;
			}
			TextView textView = new TextView(mContext);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(18);
			textView.setTextColor(0xFF333333);
			return textView;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mObservers.add(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mObservers.remove(observer);
		}
	}
}
