/*
 * Blank checks for strings, where null, empty and whitespace-only all count as blank.
 */
package com.melvenix.android.util;

/**
 * 字符串判断
 */
public class StringUtils {

	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isBlank(String s) {
		return !hasText(s);
	}

	/**
	 * 服务器返回的 "null" 也视为空
	 */
	public static boolean isStickBlank(String s) {
		// isBlank is checked first, so trim is never called on null. " NULL " also counts as
		// blank.
		return isBlank(s) || "null".equalsIgnoreCase(s.trim());
	}
}
