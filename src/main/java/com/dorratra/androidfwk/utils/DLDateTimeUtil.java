/*
 * Computes which week of its month a date falls in, with Sunday as the first day of the week.
 */
package com.dorratra.androidfwk.utils;

import java.util.Calendar;

/**
 * 日期计算
 */
public class DLDateTimeUtil {

	/**
	 * 某日（month为1-12）是所在月的第几周（周日为一周的第一天）
	 */
	public static int getWeekOfMonthByDayMonthYear(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		// With one minimal day, the week holding the 1st is always week 1; if the 1st is a
		// Saturday, Sunday the 2nd is in week 2.
		c.setMinimalDaysInFirstWeek(1);
		c.set(year, month - 1, day);
		return c.get(Calendar.WEEK_OF_MONTH);
	}
}
