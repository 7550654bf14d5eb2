/*
 * Stand-in for com.baidu.android.pushservice.PushManager of the Baidu Cloud Push SDK (not served by
 * any registry). startWork "binds" at once without a push server: it makes a user id and channel
 * id for this device and app key and hands them, as the SDK does, by a broadcast to the app's
 * PushMessageReceiver (method_bind). No push messages arrive.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	private static boolean started;

	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = device + "/" + context.getPackageName() + "/" + apiKey;
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR, 0);
		intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, String.valueOf(Math.abs(apiKey.hashCode())));
		intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, String.valueOf(Math.abs((long) seed.hashCode())));
		intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, String.valueOf(Math.abs((long) (seed + "#channel").hashCode())));
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		started = false;
	}

	public static boolean isPushEnabled(Context context) {
		return started;
	}
}
