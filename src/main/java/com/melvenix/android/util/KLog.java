/*
 * Wraps android.util.Log for debug and info lines. A null message is logged as "null".
 */
package com.melvenix.android.util;

import android.util.Log;

/**
 * 客户端日志
 */
public class KLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
