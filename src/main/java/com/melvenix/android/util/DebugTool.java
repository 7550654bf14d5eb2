/*
 * Writes info and debug lines to the Android log under a fixed tag or one the caller supplies.
 */
package com.melvenix.android.util;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugTool {
	private static final String TAG = "melvenix";

	public static void info(String msg) {
		// String.valueOf turns a null message into the text "null" before it is logged.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
