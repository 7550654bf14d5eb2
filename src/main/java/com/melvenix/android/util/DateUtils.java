/*
 * Parses server timestamps in "yyyy-MM-dd HH:mm:ss" form and reformats them for display or
 * compares their calendar days. Each method creates its own SimpleDateFormat, so no formatter
 * instance is shared between calls.
 */
package com.melvenix.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 消息时间格式化，输入为服务器时间 "yyyy-MM-dd HH:mm:ss"
 */
public class DateUtils {
	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Returns null for null or unparseable text. Callers treat null as "cannot format".
	 */
	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(SERVER_FORMAT).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 例如 "2015年3月5日"；当年的日期为 "3月5日"
	 */
	public static String getFormatMyChDayStr(String time) {
		Date d = parse(time);
		if (d == null) {
			// Input that cannot be parsed, including null, is returned unchanged.
			return time;
		}
		Calendar c = Calendar.getInstance();
		// Reads the current year before setTime overwrites the calendar with the message time.
		int year = c.get(Calendar.YEAR);
		c.setTime(d);
		String pattern = c.get(Calendar.YEAR) == year ? "M月d日" : "yyyy年M月d日";
		return new SimpleDateFormat(pattern).format(d);
	}

	/**
	 * 例如 "03-05 14:30"
	 */
	public static String getFormatMdHmStr(String time) {
		Date d = parse(time);
		// Unparseable input is returned as is. Otherwise the result is month-day and 24-hour time.
		return d == null ? time : new SimpleDateFormat("MM-dd HH:mm").format(d);
	}

	public static boolean isSameDay(String t1, String t2) {
		Date d1 = parse(t1);
		Date d2 = parse(t2);
		// If either time is missing or invalid, the days are never equal.
		if (d1 == null || d2 == null) {
			return false;
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		// Comparing "yyyyMMdd" strings checks the calendar day in the default time zone and
		// ignores the time of day.
		return day.format(d1).equals(day.format(d2));
	}
}
