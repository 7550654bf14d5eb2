/*
 * Static checks on input strings and pattern matching over message text. The regular expressions
 * are compiled once as constants. getHighLightText builds a new string with coloured spans and
 * leaves the input unchanged.
 */
package com.melvenix.android.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入校验与文本匹配
 */
public class VerifyTools {
	/**
	 * The whole string must be 1 followed by exactly ten digits; input is trimmed before matching.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern MENTION = Pattern.compile("@([^@\\s]+)");

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 11 位大陆手机号，例如 13800138000
	 */
	public static boolean isPhoneNumber(String s) {
		return s != null && PHONE.matcher(s.trim()).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/**
	 * 空串、"null" 或空数组 "[]" 为 true
	 */
	public static boolean isJsonArrayStrNull(String s) {
		if (isEmpty(s) || "null".equals(s.trim())) {
			return true;
		}
		try {
			// Text that does not parse as a JSON array, such as "{}", throws and is also reported
			// as null.
			return new JSONArray(s).length() == 0;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * 文本中 "@名字" 的名字列表，例如 "hi @A @B " 得到 [A, B]
	 */
	public static List<String> getMentionNames(String content) {
		List<String> names = new ArrayList<String>();
		if (content == null) {
			return names;
		}
		Matcher m = MENTION.matcher(content);
		while (m.find()) {
			names.add(m.group(1));
		}
		return names;
	}

	/**
	 * 把匹配 regex 的部分着色。onlyGroup 为 true 时匹配部分换成第一个分组的内容，
	 * 例如 "[审批]\n请处理" 得到着色的 "审批" 加换行和 "请处理"
	 */
	public static SpannableString getHighLightText(String text, String regex, int color, boolean onlyGroup) {
		if (text == null) {
			return new SpannableString("");
		}
		Matcher m = Pattern.compile(regex).matcher(text);
		StringBuilder sb = new StringBuilder();
		// Ranges are kept in output offsets because replaced matches shift the text after them;
		// spans are set only once the final string exists.
		List<int[]> ranges = new ArrayList<int[]>();
		int last = 0;
		while (m.find()) {
			sb.append(text, last, m.start());
			// If regex has no group, the whole match is kept even when onlyGroup is true.
			String part = onlyGroup && m.groupCount() > 0 ? m.group(1) : m.group();
			ranges.add(new int[] { sb.length(), sb.length() + part.length() });
			sb.append(part);
			// With regex "\\[(.+?)\\]\n" the match "[审批]\n" becomes "审批", coloured at 0 to 2, and
			// its newline is put back here.
			if (onlyGroup && m.group().endsWith("\n")) {
				sb.append('\n');
			}
			last = m.end();
		}
		sb.append(text.substring(last));
		SpannableString ss = new SpannableString(sb.toString());
		for (int[] r : ranges) {
			ss.setSpan(new ForegroundColorSpan(color), r[0], r[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
}
