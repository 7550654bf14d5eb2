/*
 * Posts a sign-in reminder notification when a broadcast arrives at a configured start-of-work or
 * end-of-work minute. onReceive compares the current weekday and HH:mm time with reminder settings
 * from UserPrefs, and posts a notification that opens HomeMainFragmentActivity only if no sign-in
 * is recorded within two hours. stopSignReminder cancels an alarm that fires this receiver.
 */
package com.melvenix.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;

import java.util.Calendar;

public class SignRemind_Receiver extends BroadcastReceiver {

	public SignRemind_Receiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; it becomes a string so it can be
		// searched for in the stored day list.
		String currentDayNumber = String.valueOf(cal.get(java.util.Calendar.DAY_OF_WEEK));// 日期 1-7
		int currentHour = cal.get(java.util.Calendar.HOUR_OF_DAY);
		int currentMinute = cal.get(java.util.Calendar.MINUTE);
		int alarmminute = cal.get(java.util.Calendar.SECOND);
		long now = cal.getTimeInMillis();
		// The window uses an absolute difference, so a stored sign time up to two hours ahead of
		// now also suppresses reminders; signed at 09:00 and now 10:30 gives 5,400,000 ms, below
		// 7,200,000, so nothing is posted.
		long lastSigntime = UserPrefs.ms_getLastSignTime();
		// 两小时内已签到则不再提醒
		boolean isSigned = Math.abs(lastSigntime - now) - 1000 * 2 * 60 * 60 < 0 ? true : false;

		String currentTime = formatTime(currentHour, currentMinute);

		String remindDays = UserPrefs.ms_getDaysNumber();
		String startworkRemindTime = UserPrefs.ms_getStartworkTime();
		String endtworkRemindTime = UserPrefs.ms_getEndworkTime();
		boolean startworkOn = UserPrefs.ms_isStartworkOn();
		boolean endworkOn = UserPrefs.ms_isEndworkOn();

		// Days match by substring, so a list such as "23456" matches Monday (2) to Friday (6); a
		// null time or day list, or a switched-off reminder, gives false, and the time matches
		// only within the same minute.
		boolean startRemindFlag = !isSigned && startworkOn && startworkRemindTime != null
				&& startworkRemindTime.equals(currentTime) && remindDays != null
				&& remindDays.contains(currentDayNumber);
		boolean endRemindFlag = !isSigned && endworkOn && endtworkRemindTime != null
				&& endtworkRemindTime.equals(currentTime) && remindDays != null && remindDays.contains(currentDayNumber);
		if (startRemindFlag) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notification_intent = new Intent(context, HomeMainFragmentActivity.class);
			notification_intent.putExtra("NOTIFICATION_TARGET_TYPE", "MS");

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notification_intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.notif_icon;
			notification.tickerText = context.getText(R.string.app_name) + "-移动签到";
			notification.defaults = Notification.DEFAULT_SOUND;

			notification.setLatestEventInfo(context, context.getText(R.string.app_name) + "-移动签到",
					context.getResources().getString(R.string.mobileSign_startWork_hint), contentIntent);
			nm.notify(4403, notification);
		}
		// Both blocks notify with id 4403, so if start and end times are equal the end-of-work
		// notice replaces the start one.
		if (endRemindFlag) {
			// 下班签到
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notification_intent = new Intent(context, HomeMainFragmentActivity.class);
			notification_intent.putExtra("NOTIFICATION_TARGET_TYPE", "MS");

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notification_intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.notif_icon;
			notification.tickerText = context.getText(R.string.app_name) + "-移动签到";
			notification.defaults = Notification.DEFAULT_SOUND;

			notification.setLatestEventInfo(context, context.getText(R.string.app_name) + "-移动签到",
					context.getResources().getString(R.string.mobileSign_endWork_hint), contentIntent);
			nm.notify(4403, notification);
		}
	}

	/**
	 * Pads each part to two digits so it equals the stored string: hour 7, minute 3 gives "07:03".
	 */
	private String formatTime(int hour, int minute) {
		// 变成 timeString "10:15"

		String _hour = hour < 10 ? "0" + hour : String.valueOf(hour);
		String _minute = minute < 10 ? "0" + minute : String.valueOf(minute);
		return _hour + ":" + _minute;
	}

	/**
	 * 停止闹钟提醒
	 * 
	 * @param context
	 */
	public static void stopSignReminder(Context context) {
		// Only an alarm set with an equal broadcast PendingIntent, meaning this component and
		// request code 0, is cancelled.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SignRemind_Receiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		am.cancel(pi);
	}
}
