/*
 * Builds and posts a status-bar notification from public fields set on one shared instance. It can
 * also copy a sound from a stream into a file and use that file's path as the notification sound.
 * initProperties must run first because it stores the Context; without it createNotification
 * silently does nothing. createNotification reads the switch fields to decide the icon, defaults,
 * sound, time and flags, then posts under notificationID. It writes fallback values back into
 * icon, title, contentText and tickerText, so they carry into later calls.
 */
package com.alnetro.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alnetro.application.ApplicationInfo;
import com.alnetro.application.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * 提示音设置:通知提示音（铃声）、震动、LED灯
 * 1.全部采用默认设置（通知提示音、震动、LED灯启用）。
 * 2.选择性开启（通知提示音、震动、LED灯）。
 * 3.都不开（没有声音、震动或者LED灯）。
 * 4.可以自定义声音。
 * 
 * 自动隐藏（自动清除通知）：通知栏通知默认设置自动隐藏
 * 
 */
public class AlneTro_Notification {
	
	public static final int FLAG_ONGOING_EVENT = Notification.FLAG_ONGOING_EVENT;
	
	public static final int FLAG_INSISTENT = Notification.FLAG_INSISTENT;
	
	public static final int FLAG_ONLY_ALERT_ONCE = Notification.FLAG_ONLY_ALERT_ONCE;
	
	public static final int FLAG_AUTO_CANCEL = Notification.FLAG_AUTO_CANCEL;

	private NotificationManager notificationManager;
	
	private Context context;
	
	private final int LENGTH = 1024;

	private ApplicationInfo applicationInfo;
	/**
	 * Created eagerly and returned by getInstance, so every caller shares its fields.
	 */
	private static AlneTro_Notification alneTro_Notification = new AlneTro_Notification();
	private String className = "com.alnetro.notification.AlneTro_Notification";
	private String sdkName = "AlneTro_Notification";
	
	//如果没有特殊要求不要设置此项
	public Intent intent = new Intent();
	
	// 通知文字显示在状态栏[可不设置]
	public String tickerText;

	// 通知标题[可不设置]
	public String title;

	// 通知显示详细说明[可不设置]
	public String contentText;

	// 是否开启通知声音[默认关闭]
	public boolean isSoundPlay = false;

	// 是否允许震动[默认关闭]
	public boolean isVibrate = false;

	// 是否允许开启LED灯[默认关闭]
	public boolean isLed = false;

	// 是否设置显示通知时间[默认关闭]
	public boolean isSettingTime = false;

	// 设置显示通知时间[位于isSettingTime=true有效]
	public long settingTime;
	
	//是否采用全部默认通知声音[默认关闭]
	public boolean defaultForAll = false;
	
	// 通知flag
	public int flag = Notification.FLAG_AUTO_CANCEL;//默认通知用户自动取消

	// 自定义图标[如需使用此属性,isSettingIcon=true,同时标注icon]
	public int icon = -1;

	public boolean isSettingIcon = false;

	// 自定义声音[如需使用此属性,isSoundPlay=true,同时标注soundPath]
	public String soundPath;

	/**
	 * Passed to notify. Posting again with the same ID replaces the earlier notification, while a
	 * different ID adds another one.
	 */
	public int notificationID = 0;

	private AlneTro_Notification() {
	}

	public static AlneTro_Notification getInstance() {
		return alneTro_Notification;
	}

	public ApplicationInfo getApplicationInfo(){
		return applicationInfo;
	}
	
	// 取消通知
	public void cancelNotification() {
		// notificationManager is assigned only inside createNotification, so calling this first
		// throws NullPointerException. It clears every notification this app posted, not just
		// notificationID.
		notificationManager.cancelAll();
	}

	public void initProperties(Context _context) {
		context = _context;
		
		applicationInfo = new ApplicationInfo(_context, null);
		applicationInfo.initLog(className, sdkName, context);
		applicationInfo.analysis(sdkName, applicationInfo.getSdkVersion());
	}

	public void createNotification() {
		if(context != null){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification();

			// 设置图标[是否采用自定义图标，默认采用应用图标]
			if (!isSettingIcon || icon == -1) {// 默认图标设置为应用图标
				icon = context.getApplicationInfo().icon;
			}
			notification.icon = icon;

			//使用默认全部通知声音
			if (defaultForAll) {
				notification.defaults = Notification.DEFAULT_ALL;
			}else {
				// 是否开启通知声音
				if (isSoundPlay) {
					// 自定义声音
					if (soundPath != null) {
						Uri uri = Uri.parse(soundPath);
						notification.sound = uri;
					} else {
						notification.defaults |= Notification.DEFAULT_SOUND;
					}
				}
				// 是否开启震动
				if (isVibrate) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				// 是否开启LED灯
				if (isLed) {
					notification.defaults |= Notification.DEFAULT_LIGHTS;
				}
			}
			
			// 显示时间[是否采用自定义时间]
			if (isSettingTime) {
				notification.when = settingTime;
			}
			if(tickerText == null){
				tickerText = "";
			}
			notification.tickerText = tickerText;
			
			if (title == null) {
				title = "";
			}
			if (contentText == null) {
				contentText = "";
			}
			// 设置通知flag
			notification.flags = flag;

			PendingIntent pit = PendingIntent.getActivity(context, 0, intent, 0);
			notification.setLatestEventInfo(context, title, contentText, pit);

			notificationManager.notify(notificationID, notification);//单个消息覆盖，多个消息叠加
		}
	}

	// 设置自定义通知声音
	public void setNotificationSoundByStream(InputStream path,String suffix) {
		setNotificationSoundByStream(path, suffix, null);
	}

	/**
	 * Builds the target path as directory + "/" + suffix. When suffix is null, the current time in
	 * milliseconds is used as the name, so repeated null-suffix calls create separate files.
	 */
	public void setNotificationSoundByStream(InputStream path,String suffix,FileUtils.TYPE type) {
		String filePath = FileUtils.getDir(context, null, type);
		File file = new File(filePath);
		file.mkdirs();
		
		if (suffix == null) {
			suffix = String.valueOf(System.currentTimeMillis());
		}

		filePath = new StringBuilder(filePath).append("/").append(suffix).toString();

		saveSoundStream(path,filePath);
	}


	/**
	 * Deletes any existing file, then copies in LENGTH-byte chunks. If the copy throws, the
	 * partial file is removed and soundPath keeps its old value, because the exception is only
	 * printed.
	 */
	private void saveSoundStream(InputStream stream, String filePath) {
		try {
			byte[] buffer = new byte[LENGTH];
			int count = 0; 
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
			OutputStream fop = new FileOutputStream(filePath);
			boolean copied = false;
			try {
				while((count = stream.read(buffer)) != -1){
					fop.write(buffer, 0, count);
				}
				copied = true;
			} finally {
				fop.close();
				if (!copied) {
					file.delete();
				}
			}
			soundPath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
