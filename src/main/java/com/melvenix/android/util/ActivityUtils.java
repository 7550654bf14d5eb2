/*
 * Static helpers tied to an Activity or the app context. They hide the soft keyboard, check
 * whether an activity is going away, detect a first install or a change in the first two version
 * segments, add a launcher shortcut, inject a key press, and turn regex matches in a TextView into
 * colored clickable words. The version check keeps its only state in a private SharedPreferences
 * file and rewrites it on every call.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.view.HightLightTaskClickSpan;
import com.melvenix.client.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity 相关的通用操作
 */
public class ActivityUtils {
	/**
	 * Name of the private preferences file that holds the "last_version" entry.
	 */
	private static final String PREFS = "melvenix_version";

	/**
	 * hideSoftInputFromWindow needs the focused view's window token, so nothing happens when no
	 * view has focus.
	 */
	public static void hideInputManager(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * A null activity counts as finishing, so callers can bail out with one check.
	 */
	public static boolean isActivityFinishing(Activity activity) {
		return activity == null || activity.isFinishing();
	}

	/**
	 * 首次安装或主版本（前两段）变化时返回 true，并记下当前版本，例如 3.1.2 升到 3.2.0 为大版本更新
	 */
	public static boolean is_new_or_big_update() {
		Context ctx = AndroidUtils.appCtx();
		String current;
		// If the package info cannot be read, the version becomes "", and majorOf returns ""
		// unchanged.
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			current = pi.versionName == null ? "" : pi.versionName;
		} catch (Exception e) {
			current = "";
		}
		SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String last = sp.getString("last_version", null);
		// The current version is stored before the comparison, so a second call in the same
		// install returns false. commit writes synchronously.
		sp.edit().putString("last_version", current).commit();
		// For example, last "3.1.2" and current "3.2.0" give "3.1" against "3.2", so the result is
		// true. "3.1.2" to "3.1.5" gives "3.1" on both sides, so the result is false.
		return last == null || !majorOf(last).equals(majorOf(current));
	}

	/**
	 * Keeps the first two dot-separated segments, so "3.1.2" becomes "3.1". A version with fewer
	 * segments, such as "7", is returned whole.
	 */
	private static String majorOf(String version) {
		String[] parts = version.split("\\.");
		return parts.length >= 2 ? parts[0] + "." + parts[1] : version;
	}

	public static void addShortCut(Activity activity) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		// The shortcut always launches StartActivity through a MAIN/LAUNCHER intent, whatever
		// activity created it.
		launch.setClass(activity, StartActivity.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
		activity.sendBroadcast(shortcut);
	}

	/**
	 * 模拟按键（在后台线程发送，Instrumentation 不能在主线程同步发送）
	 */
	public static void simulateKey(final int keyCode) {
		// Each call starts a new thread, because sendKeyDownUpSync blocks until the key is
		// delivered. Failures are only logged.
		new Thread() {
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					KLog.d("ActivityUtils", "simulateKey: " + e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * 把文本中匹配 regex 的词高亮并可点击，点击时回调 listener
	 */
	public static void makeHigthLightTaskText(TextView tv, SpannableString ss, String regex,
			final HightLightTaskClickSpan.HightLightTaskClickListener listener, int colorRes) {
		// The color is resolved once and shared by every span created below.
		final int color = tv.getContext().getResources().getColor(colorRes);
		Matcher m = Pattern.compile(regex).matcher(ss);
		while (m.find()) {
			// Each span captures its own matched text, so a click reports the word that span
			// covers.
			final String word = m.group();
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null) {
						listener.onClick(word);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(color);
					ds.setUnderlineText(false);
				}
			}, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The spans are added to the caller's SpannableString in place before it is set on the
		// view.
		tv.setText(ss);
		// Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, so
		// onClick would never fire.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
