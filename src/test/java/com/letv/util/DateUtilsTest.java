package com.letv.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

	private static HashMap<String, Object> row(String name, Integer sort) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("name", name);
		if (sort != null) {
			row.put("sort", sort);
		}
		return row;
	}

	@Test
	public void getTimeShowsMinutesAndTwoDigitSeconds() {
		assertEquals("0:00", DateUtils.getTime(0));
		assertEquals("1:05", DateUtils.getTime(65));
		assertEquals("62:05", DateUtils.getTime(3725));
	}

	@Test
	public void descSortPutsLargestFirstAndKeepsTies() {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(row("a", 1));
		rows.add(row("b", 3));
		rows.add(row("none", null));
		rows.add(row("c", 1));
		rows.add(row("d", -1));
		DateUtils.descSort(rows, "sort");
		String order = "";
		for (HashMap<String, Object> r : rows) {
			order += r.get("name") + " ";
		}
		assertEquals("b a c d none ", order);
	}

	@Test
	public void getDateShowsMonthsAsAge() {
		assertEquals("8个月", DateUtils.getDate(8));
		assertEquals("3岁", DateUtils.getDate(36));
		assertEquals("1岁6个月", DateUtils.getDate(18));
	}

	@Test
	public void getStringDateShortShowsTheDay() {
		// 2023-11-15 12:00 UTC: the same day in every time zone within 11 hours of UTC.
		assertEquals("2023-11-15", DateUtils.getStringDateShort("1700049600"));
		assertEquals("", DateUtils.getStringDateShort("null"));
	}
}
