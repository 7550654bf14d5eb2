/*
 * Shows a short Toast; like any Toast it needs a thread with a Looper.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 简写
 */
public class T {

	public static void showShort(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
