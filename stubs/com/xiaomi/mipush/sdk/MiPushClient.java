/*
 * Stand-in for com.xiaomi.mipush.sdk.MiPushClient of the Xiaomi push SDK (not served by any
 * registry). registerPush registers at once without a push server, making a registration id for
 * this device and app; getRegId returns it while push is not paused. No push messages arrive.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.provider.Settings;

public class MiPushClient {

	private static String regId;
	private static boolean paused;

	public static void registerPush(Context context, String appId, String appKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		regId = "mi" + Math.abs((long) (device + "/" + appId + "/" + appKey).hashCode());
		paused = false;
	}

	public static String getRegId(Context context) {
		return paused ? null : regId;
	}

	public static void pausePush(Context context, String category) {
		paused = true;
	}

	public static void resumePush(Context context, String category) {
		paused = false;
	}
}
