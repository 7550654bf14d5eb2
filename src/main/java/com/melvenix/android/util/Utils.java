/*
 * Static helpers shared across the app: a main-thread timer that sets the AppPrefs in-duration
 * lock flag to false once its delay runs out, plus helpers for storage state, strings, pixels,
 * query strings, media paths, map image urls and text highlighting. Only the two timer methods
 * share state, the handler and runnable below, so startGestureCountDuration and cancelGestureTimer
 * act on the same pending run.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 通用工具：手势锁后台计时、存储卡、文本高亮等
 */
public class Utils {

	/** 应用在后台超过这个时长（毫秒）后回来需要手势解锁 */
	public static final long UNLOCKDURATIONTIME = 60 * 1000;

	/**
	 * Bound to the main looper, so the flag is cleared on the UI thread whichever thread started
	 * the timer.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Runnable lockRunnable = new Runnable() {
		@Override
		public void run() {
			AppPrefs.setIslockinduration(false);
		}
	};

	/**
	 * 进入后台时开始计时，到时后标记需要解锁
	 */
	public static void startGestureCountDuration(long duration) {
		// Removing first keeps at most one pending run, so calling this again restarts the delay
		// rather than adding a second one.
		handler.removeCallbacks(lockRunnable);
		handler.postDelayed(lockRunnable, duration);
	}

	public static void cancelGestureTimer() {
		handler.removeCallbacks(lockRunnable);
	}

	public static boolean chekSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 从相册选一张图片的 Intent
	 */
	public static Intent getPicFromSDCard(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	public static boolean isEmptyString(String s) {
		// Blank strings and the literal text "null" in any case, for example " NULL ", count as
		// empty.
		return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive sizes to the nearest pixel: 3dp at density
		// 1.5 is 4.5, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 查询串中的参数名，例如 "a=1&b=2" 得到 [a, b]
	 */
	public static Set<String> getQueryParameterNames(String query) {
		// Insertion order is kept and repeats collapse, so "b=1&a=2&b=3" gives [b, a].
		Set<String> names = new LinkedHashSet<String>();
		if (query == null) {
			return names;
		}
		for (String pair : query.split("&")) {
			int e = pair.indexOf('=');
			String name = e < 0 ? pair : pair.substring(0, e);
			// Empty names, from "&&" or a pair like "=x", are skipped.
			if (name.length() > 0) {
				// Decoding after the split lets an encoded "%26" stay inside a name instead of
				// splitting it.
				names.add(Uri.decode(name));
			}
		}
		return names;
	}

	/**
	 * 媒体库 Uri 对应的文件路径；file:// 直接取路径；查不到返回 null
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Only the DATA column is requested, which is why index 0 is read below.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			KLog.d("Utils", "getRealPathFromURI: " + e.getMessage());
		} finally {
			// Closing in finally covers both the early return and the caught exception; any
			// failure falls through to null.
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * 位置消息的静态地图图片地址
	 */
	public static String getSosoMapUrl(double lat, double lon, int width, int height) {
		// Longitude comes before latitude in both center and markers: lat 31.2, lon 121.5 at 200
		// by 100 gives size=200*100&center=121.5,31.2.
		return "http://st.map.soso.com/api?size=" + width + "*" + height + "&center=" + lon + "," + lat
				+ "&zoom=15&markers=" + lon + "," + lat;
	}

	/**
	 * 把 keyword 在文本中的每次出现加上底色；spannable 为空时用 TextView 当前文本
	 */
	public static void textHighlight(Context context, TextView tv, SpannableString spannable, String keyword) {
		// A passed spannable receives the spans itself, so spans already on it are kept.
		SpannableString ss = spannable != null ? spannable : new SpannableString(tv.getText());
		if (keyword != null && keyword.length() > 0) {
			// Both sides are lower-cased, which makes the match case-insensitive.
			String text = ss.toString().toLowerCase();
			String key = keyword.toLowerCase();
			int i = text.indexOf(key);
			while (i >= 0) {
				ss.setSpan(new BackgroundColorSpan(Color.YELLOW), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The next search starts after the whole match, so hits never overlap: "aa" in
				// "aaaa" is marked at 0 and 2, not at 1.
				i = text.indexOf(key, i + key.length());
			}
		}
		tv.setText(ss);
	}
}
