/*
 * Maps each character of a string to a lowercase initial. ASCII is kept, and a Chinese character
 * is encoded as GB2312 and its two-byte code is looked up in a sorted table of range starts.
 * Anything outside the table is returned unchanged.
 */
package com.melvenix.android.util;

/**
 * 汉字拼音首字母（按 GB2312 一级汉字的拼音区位）
 */
public class PinyinUtils {
	/**
	 * Sorted range starts. Index i begins the range for LETTERS[i], and the final entry only
	 * closes the last range. Where two adjacent entries are equal, the letter at that index
	 * matches no code.
	 */
	private static final int[] AREA_START = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
			48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52698, 52698,
			52980, 53689, 54481, 55290 };
	/**
	 * 26 letters for 27 range starts, so AREA_START[i + 1] below always stays in bounds.
	 */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
			'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };

	/**
	 * 每个字符取首字母：字母原样返回，一级汉字返回其拼音首字母，其余字符原样返回
	 */
	public static String pinyinFirstLetter(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(firstLetter(c));
		}
		return sb.toString();
	}

	private static char firstLetter(char c) {
		if (c < 128) {
			return c;
		}
		byte[] b;
		try {
			b = String.valueOf(c).getBytes("GB2312");
		} catch (Exception e) {
			return c;
		}
		// Fewer than two bytes means no double-byte code, so the character is kept.
		if (b.length < 2) {
			return c;
		}
		// The & 0xff masks undo Java's signed bytes. For example, bytes 0xC0 and 0xA0 give (0xC0
		// << 8) | 0xA0 = 49312.
		int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
		if (code < AREA_START[0] || code >= AREA_START[AREA_START.length - 1]) {
			return c;
		}
		for (int i = 0; i < LETTERS.length; i++) {
			// 49312 falls between 49062 and 49324 at index 10, so it maps to LETTERS[10], which is
			// 'k'.
			if (code >= AREA_START[i] && code < AREA_START[i + 1]) {
				return LETTERS[i];
			}
		}
		return c;
	}
}
