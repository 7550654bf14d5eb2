/*
 * Null-tolerant blank checks and a byte-count formatter that scales by powers of 1024 into B, KB,
 * MB or GB with two decimals.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.text.DecimalFormat;

/**
 * 字符串工具类
 */
public class StringUtils {

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 空串、空白串以及服务器返回的 "null" 都视为空
	 */
	public static boolean isStickBlank(String s) {
		return isBlank(s) || "null".equalsIgnoreCase(s.trim());
	}

	public static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * 字节数转为可读大小，例如 "2048" 得到 "2.00KB"
	 */
	public static String getFileSize(String bytes) {
		// Null or non-numeric input hits the catch and yields ""; e.g. "1536" gives 1.5 and so
		// "1.50KB", while "500" gives "500B" with no decimals.
		long size;
		try {
			size = Long.parseLong(bytes.trim());
		} catch (Exception e) {
			return "";
		}
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
