/*
 * Started service whose only job is to keep a PhoneReceiver registered for phone-state and
 * outgoing-call broadcasts while the service lives. The static helpers start and stop it by
 * explicit intent.
 */
package com.melvenix.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.dornemex.eas.eclite.ui.PhoneReceiver;

/**
 * 来电提示：运行期间接收来电和去电的广播，由 PhoneReceiver 显示同事的信息
 */
public class IncomingService extends Service {

	private PhoneReceiver mPhoneReceiver;

	public static void startService(Context context) {
		context.startService(new Intent(context, IncomingService.class));
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, IncomingService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs once per service instance, so repeated startService calls reach only
		// onStartCommand and do not register the receiver twice.
		mPhoneReceiver = new PhoneReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(mPhoneReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it. onCreate then
		// runs again and re-registers the receiver; the intent may be null in that case, and it is
		// not used here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate; leaving it out would leak the receiver after the
		// service ends.
		unregisterReceiver(mPhoneReceiver);
		super.onDestroy();
	}
}
