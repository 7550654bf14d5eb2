/*
 * Records analytics events and activity resume and pause only as debug log lines under the "track"
 * tag, and reads the device's ANDROID_ID.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.Map;

/**
 * 行为统计：事件与页面的进出记录到日志
 */
public class TrackUtil {
	private static final String TAG = "track";

	public static void traceEvent(Context context, String eventId) {
		KLog.d(TAG, "event " + eventId);
	}

	public static void traceEvent(Context context, String eventId, String label) {
		KLog.d(TAG, "event " + eventId + " " + label);
	}

	public static void traceEvent(Context context, String eventId, Map<String, String> attrs) {
		// The attributes are logged in their Map's toString form.
		KLog.d(TAG, "event " + eventId + " " + attrs);
	}

	public static void traceActivityrResume(Activity activity) {
		// Only the activity's simple class name is logged.
		KLog.d(TAG, "resume " + activity.getClass().getSimpleName());
	}

	public static void traceActivityrPause(Activity activity) {
		KLog.d(TAG, "pause " + activity.getClass().getSimpleName());
	}

	/**
	 * 设备标识（ANDROID_ID）
	 */
	public static String getDeviceInfo(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID becomes "", so callers never get null.
		return id == null ? "" : id;
	}
}
