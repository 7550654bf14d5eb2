/*
 * Runs as a sticky service that listens for screen-on and screen-off broadcasts. On screen-on, if
 * an activity of this app is on top and AppPrefs.islock() is true, it brings
 * UnlockGesturePasswordActivity to the front. Both receivers are registered in onCreate and
 * unregistered in onDestroy, so they live exactly as long as the service.
 * UnlockGesturePasswordActivity calls the static stopService helper once the login password turns
 * gesture locking off.
 */
package com.melvenix.android.unlockgesture;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.List;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.Utils;

/**
 * 锁屏服务
 * 
 * */
public class ZdLockService extends Service {

    /**
     * Built once in onCreate; FLAG_ACTIVITY_NEW_TASK is needed because an activity started from a
     * Service context has no task to join.
     */
    private Intent zdLockIntent = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        zdLockIntent = new Intent(this, UnlockGesturePasswordActivity.class);
        zdLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts are delivered to receivers registered in code like these,
        // not to ones declared in the manifest.
        this.registerReceiver(mScreenOnReceiver, mScreenOnFilter);
        IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(mScreenOffReceiver, mScreenOffFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which registers
        // the receivers again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mScreenOnReceiver);
        unregisterReceiver(mScreenOffReceiver);
    }

    // 屏幕唤醒标识
    private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only the most recent task's top activity is checked; if none is reported, the
            // broadcast is ignored.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
                return;
            }
            ComponentName task = tasks.get(0).topActivity;

            String packageName = task.getPackageName();

            // The lock screen is shown only when the top activity belongs to this app and locking
            // is enabled. The in-duration flag is cleared here and set again by
            // UnlockGesturePasswordActivity on a successful unlock.
            if ("com.melvenix.client".equals(packageName)) {
                if (AppPrefs.islock()) {
                    //需要加锁状态
                    Utils.cancelGestureTimer();
                    AppPrefs.setIslockinduration(false);

                    startActivity(zdLockIntent);
                }

            }

        }
    };

    // 屏幕睡眠标识
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
                return;
            }
            ComponentName task = tasks.get(0).topActivity;

            String packageName = task.getPackageName();

            if ("com.melvenix.client".equals(packageName)) {
                if (AppPrefs.islock()) {
                    // The service starts itself while already running, which only delivers another
                    // onStartCommand that returns START_STICKY.
                    Intent intent_ZdLockService = new Intent(ZdLockService.this, ZdLockService.class);
                    startService(intent_ZdLockService);
                }

            }
        }
    };

    /**
     * 停止锁屏服务
     * */
    public static void stopService(Context context) {
        Intent i = new Intent(context, ZdLockService.class);
        context.stopService(i);
    }

    /**
     * 开启锁屏服务
     * */
    public static void startService(Context context) {
        Intent i = new Intent(context, ZdLockService.class);
        context.startService(i);
    }

}
