/*
 * Reads system facts through the application context: localized strings, this package's version
 * name and code, free bytes on the data partition, and screen size and dp conversion. Every method
 * fetches the context anew through ctx().
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

/**
 * 版本、存储空间、屏幕等系统信息
 */
public class AndroidUtils {

	/**
	 * Delegates to the appCtx helper of the other AndroidUtils class, which has the same simple
	 * name and is therefore fully qualified.
	 */
	private static Context ctx() {
		return com.dornemex.eas.eclite.ui.utils.AndroidUtils.appCtx();
	}

	public static String s(int resId) {
		return ctx().getString(resId);
	}

	public static String s(int resId, Object... args) {
		return ctx().getString(resId, args);
	}

	public static String getVersionName() {
		PackageInfo pi = packageInfo();
		// If the package lookup fails, the result is "" instead of null.
		return pi == null ? "" : pi.versionName;
	}

	public static int getVersionCode() {
		PackageInfo pi = packageInfo();
		// If the package lookup fails, the result is 0.
		return pi == null ? 0 : pi.versionCode;
	}

	private static PackageInfo packageInfo() {
		try {
			return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 内部存储可用字节数
	 */
	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The available byte count is free blocks times block size, both as long so the product
		// does not overflow int.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static class Screen {

		/**
		 * 返回 {宽, 高}（像素）
		 */
		public static int[] getDisplay() {
			DisplayMetrics dm = ctx().getResources().getDisplayMetrics();
			return new int[] { dm.widthPixels, dm.heightPixels };
		}

		public static int dp2pix(float dp) {
			// Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
			// example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
			return (int) (dp * ctx().getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
