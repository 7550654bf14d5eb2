/*
 * Sends a broadcast that names this app's launcher component as "package/class" and carries the
 * unread count as text, for launchers that listen for this action.
 */
package com.melvenix.android.ui.fragment;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标未读数角标（MIUI 的应用消息广播）
 */
public class AddIconBadge {

	public static void xiaoMiIconBadge(Context context, Class<?> launcher, int count) {
		Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
		intent.putExtra("android.intent.extra.update_application_component_name",
				context.getPackageName() + "/" + launcher.getName());
		// A count of zero or less sends empty text in place of a number.
		intent.putExtra("android.intent.extra.update_application_message_text", count > 0 ? String.valueOf(count) : "");
		context.sendBroadcast(intent);
	}
}
