/*
 * Starts ECLoginActivity from a given activity; the shorter overloads pass null extras and 0 flags
 * to the three-argument form.
 */
package com.dornemex.emp.shell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.login.ECLoginActivity;

/**
 * 应用壳的跳转
 */
public class ShellUtils {

	/** 打开登录界面 */
	public static void gotoXTLoginActivity(Activity activity) {
		gotoXTLoginActivity(activity, null);
	}

	/** 打开登录界面，extras(如 userName、userPassword、checkFlag)交给登录界面 */
	public static void gotoXTLoginActivity(Activity activity, Bundle extras) {
		gotoXTLoginActivity(activity, extras, 0);
	}

	public static void gotoXTLoginActivity(Activity activity, Bundle extras, int flags) {
		Intent intent = new Intent(activity, ECLoginActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// 0 means no flags are added; overridePendingTransition is called right after
		// startActivity so the slide applies to this transition.
		if (flags != 0) {
			intent.addFlags(flags);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
