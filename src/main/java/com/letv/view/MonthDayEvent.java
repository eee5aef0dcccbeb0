/*
 * Carries one Calendar, stored as given, for day-click listeners.
 */
package com.letv.view;

import java.util.Calendar;

/**
 * What WeekCalendar reports when a day is clicked: the day's date in Cal.
 */
public class MonthDayEvent {
	public Calendar Cal;

	public MonthDayEvent(Calendar cal) {
		Cal = cal;
	}
}
