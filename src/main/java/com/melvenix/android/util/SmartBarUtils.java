/*
 * Detects a SmartBar by calling Build.hasSmartBar through reflection, and hides the navigation bar
 * on a given decor view.
 */
package com.melvenix.android.util;

import android.os.Build;
import android.view.View;

/**
 * 魅族 SmartBar 适配：有 SmartBar 的设备不使用 ActionBar
 */
public class SmartBarUtils {

	public static boolean hasSmartBar() {
		try {
			// On a build without that static method, the reflection throws and the result is
			// false.
			return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
		} catch (Exception e) {
			return false;
		}
	}

	public static void hide(View decorView) {
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
