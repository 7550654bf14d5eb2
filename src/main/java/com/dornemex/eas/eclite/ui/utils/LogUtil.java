/*
 * Thin static wrappers over android.util.Log for the verbose, debug, info and error levels; each
 * passes msg through String.valueOf, so a null message is logged as the text "null" instead of
 * reaching Log as null.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.util.Log;

/**
 * 日志工具类，统一输出到 logcat
 */
public class LogUtil {

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg, Throwable t) {
		Log.v(tag, String.valueOf(msg), t);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable t) {
		Log.d(tag, String.valueOf(msg), t);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable t) {
		Log.i(tag, String.valueOf(msg), t);
	}

	public static void e(String msg) {
		// The one-argument form always logs under the tag "EMP".
		Log.e("EMP", String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}
}
