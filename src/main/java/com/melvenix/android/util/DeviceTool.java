/*
 * Reports the OS release string and the state of the active network, found through
 * ConnectivityManager.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 设备信息
 */
public class DeviceTool {

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 返回 "WIFI"、"MOBILE" 或 "无网络"
	 */
	public static String getNetWorkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			// This covers both having no active network and having one that is not connected.
			return "无网络";
		}
		// Any connected network that is not Wi-Fi is reported as "MOBILE".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If there is no ConnectivityManager, the result is null, which callers treat as offline.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
