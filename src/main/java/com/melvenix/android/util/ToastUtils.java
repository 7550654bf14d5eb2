package com.melvenix.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtils {

	public static void showMessage(Context context, String msg) {
		showMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, String msg, int duration) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}

	public static void showMessage(Context context, int resId) {
		showMessage(context, context.getString(resId));
	}
}
