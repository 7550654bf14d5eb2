/*
 * Logs the user out in a set order. It stops unread polling, wipes the stored and in-memory login
 * state together with the HTTP auth consumer, and then, for an activity other than StartActivity,
 * opens the login screen in a new task.
 */
package com.melvenix.android.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.service.GetUnreadService;
import com.melvenix.android.ui.activity.StartActivity;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

/**
 * 注销登录用户
 */
public class UserManager {

	/**
	 * 清除登录信息(token、用户、登录状态、openToken)，停止未读数轮询，然后打开登录界面。
	 * 启动界面自己决定去向，所以由它调用时不打开登录界面。
	 */
	public static void logoutUser(final Context context) {
		GetUnreadService.stopService(context);
		UserPrefs.clearLogin();
		AppPrefs.clearIs_login();
		AppSPConfigModule.getInstance().putString("openToken", "");
		RuntimeConfig.clear();
		HttpManager.getInstance().setAuthConsumer(null);

		// A non-activity context only has its state cleared. StartActivity is excluded because it
		// chooses where to go itself.
		if (context instanceof Activity && !(context instanceof StartActivity)) {
			final Activity activity = (Activity) context;
			// The screen change runs on the UI thread, since the caller may be on another thread.
			// The two flags clear the task, so Back cannot return to logged-in screens.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ShellUtils.gotoXTLoginActivity(activity, null,
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					activity.finish();
				}
			});
		}
	}
}
