/*
 * Labels a date relative to the start of today or prints it in full. format needs one '#': text
 * before it is copied as is, text after it is a SimpleDateFormat pattern.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 友好的时间格式：今天、昨天、前天的时间用 format 显示（其中 "#" 换成 "今天"/"昨天"/"前天"），
 * 更早的时间用 fullFormat 显示
 */
public class PrettyDateFormat {
	private final String format;
	private final SimpleDateFormat fullFormat;

	public PrettyDateFormat(String format, String fullFormat) {
		this.format = format;
		this.fullFormat = new SimpleDateFormat(fullFormat);
	}

	public String format(Date date) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// diff is midnight today minus the date, so past days give positive values; e.g. yesterday
		// 15:00 gives 9 hours and lands in the second branch, while any date from tomorrow's
		// midnight on, or more than two days back, goes to fullFormat.
		long diff = today.getTimeInMillis() - date.getTime();
		long day = 24L * 60 * 60 * 1000;
		String name = null;
		if (diff <= 0 && -diff < day) {
			name = "今天";
		} else if (diff > 0 && diff <= day) {
			name = "昨天";
		} else if (diff > day && diff <= 2 * day) {
			name = "前天";
		}
		if (name == null) {
			return fullFormat.format(date);
		}
		int i = format.indexOf('#');
		String pattern = format.substring(i + 1);
		return format.substring(0, i) + name + new SimpleDateFormat(pattern).format(date);
	}
}
