/*
 * Single callback that delivers a MonthDayEvent when a day is clicked.
 */
package com.letv.view;

public interface OnMonthDayClickListener {
	public abstract void onMonthDayClick(MonthDayEvent event);
}
