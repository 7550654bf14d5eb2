/*
 * Holds one application Context in a static field and offers helpers built on it: string lookups,
 * toasts, network and version queries, and bitmap conversion to and from PNG bytes. Helpers that
 * read appCtx need regAppContext to have run first; until then the field is null and those calls
 * throw NullPointerException.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

/**
 * 应用级工具：全局 Context、Toast、字符串资源、系统信息与图片转换
 */
public class AndroidUtils {
	private static Context appCtx;

	public static void regAppContext(Context ctx) {
		// Stores the application Context when there is one, so the static field does not keep an
		// Activity alive, and falls back to ctx itself otherwise.
		appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static Context appCtx() {
		return appCtx;
	}

	public static String s(int resId) {
		return appCtx.getString(resId);
	}

	public static String s(int resId, Object... args) {
		return appCtx.getString(resId, args);
	}

	public static void toastShort(String msg) {
		Toast.makeText(appCtx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(String msg) {
		Toast.makeText(appCtx, msg, Toast.LENGTH_LONG).show();
	}

	public static void startBrowser(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ctx.startActivity(intent);
	}

	public static class System {

		public static boolean isNetworkAvailable() {
			ConnectivityManager cm = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null ConnectivityManager and having no active network both count as offline.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}

		public static String getDeviceModel() {
			return Build.MODEL;
		}

		public static String getVersionName() {
			try {
				PackageInfo pi = appCtx.getPackageManager().getPackageInfo(appCtx.getPackageName(), 0);
				return pi.versionName;
			} catch (Exception e) {
				return "";
			}
		}
	}

	public static class Image {

		public static Bitmap getBitmapFromResourceDrawable(int resId) {
			return BitmapFactory.decodeResource(appCtx.getResources(), resId);
		}

		public static byte[] bitmap2bytes(Bitmap bm) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 does not change the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			return out.toByteArray();
		}

		public static Bitmap bytes2bitmap(byte[] data) {
			// Null or empty input returns null without calling the decoder; bytes that cannot be
			// decoded also give null from BitmapFactory.
			if (data == null || data.length == 0) {
				return null;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
	}
}
