/*
 * Shows Toasts from a string or a string resource. The Toast is always created on the main thread.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtils {

	public static void showMessage(Context context, String msg) {
		showMessage(context, msg, Toast.LENGTH_SHORT);
	}

	/** Safe from any thread: off the main thread the toast is posted to it. */
	public static void showMessage(final Context context, final String msg, final int duration) {
		// A null context is silently ignored.
		if (context == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// A new Handler on the main looper shows the toast later, after this method has
			// returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}

	public static void showMessage(Context context, int resId) {
		// The resource is resolved here, then the text goes through the path above.
		showMessage(context, context.getString(resId));
	}
}
