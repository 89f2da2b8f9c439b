/*
 * Converts between date strings and Date or Calendar values with SimpleDateFormat, and computes
 * whole-second or whole-minute differences. The minute difference parses both of its inputs
 * through str2Date.
 */
package com.dorratra.androidfwk.utils.xmpp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串的转换及时间差
 */
public class DLDateUtil {

	/** 默认格式 */
	public static final String FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss";

	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * 按format解析；format为null时用 yyyy-MM-dd HH:mm:ss；无法解析时返回null
	 */
	public static Date str2Date(String str, String format) {
		if (str == null) {
			return null;
		}
		// A new SimpleDateFormat is built per call because the class is not thread-safe; parsing
		// uses the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat(format == null ? FORMAT_DEFAULT : format, Locale.getDefault());
		try {
			return sdf.parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按format格式化；format为null时用 yyyy-MM-dd HH:mm:ss
	 */
	public static String date2Str(Calendar c, String format) {
		if (c == null) {
			return null;
		}
		return new SimpleDateFormat(format == null ? FORMAT_DEFAULT : format, Locale.getDefault()).format(c.getTime());
	}

	/**
	 * end与start相差的整秒数
	 */
	public static long getSecondSub(Date start, Date end) {
		// Integer division truncates toward zero: 1999 ms gives 1, and -1500 ms gives -1.
		return (end.getTime() - start.getTime()) / 1000L;
	}

	/**
	 * 两个 yyyy-MM-dd HH:mm:ss 时间相差的整分钟数（endTime减startTime）
	 */
	public static long getDifferMinutesBetweenTimes(String startTime, String endTime) {
		Date start = str2Date(startTime, FORMAT_DEFAULT);
		Date end = str2Date(endTime, FORMAT_DEFAULT);
		// Both strings must parse; if either fails, str2Date returns null and this line throws
		// NullPointerException. Example: 10:00:00 to 10:02:59 is 179000 ms, which gives 2.
		return (end.getTime() - start.getTime()) / (60L * 1000L);
	}

	/**
	 * 日期是星期几，如"星期一"
	 */
	public static String getWeekDayOfDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK_DAYS
		// from 0 to 6.
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
