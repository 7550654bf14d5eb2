package com.melvenix.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.Count;
import com.melvenix.android.event.UnreadChangedEvent;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.BusProvider;

/**
 * 定时从服务器取未读数，结果存入 RuntimeConfig 并发出 UnreadChangedEvent。
 * token失效(401)时标记 Count 的 tokenExpired 并停止，由主界面重新登录后再启动。
 */
public class GetUnreadService extends Service {

	public static final String UNREAD_PATH = "/snsapi/statuses/unread.json";
	private static final long INTERVAL = 60 * 1000;

	private final Handler mHandler = new Handler();
	private int mHttpId = -1;

	public static void startService(Context context) {
		context.startService(new Intent(context, GetUnreadService.class));
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, GetUnreadService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mHandler.removeCallbacks(mFetch);
		mHandler.post(mFetch);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mFetch);
		HttpManager.getInstance().getConcurrentEngineManager().cancelById(mHttpId, true);
		super.onDestroy();
	}

	private final Runnable mFetch = new Runnable() {
		@Override
		public void run() {
			// not logged in, or the home screen is not in front: try again later
			if (HttpManager.getInstance().getAuthConsumer() == null || RuntimeConfig.isOnBackgroup()) {
				mHandler.postDelayed(mFetch, INTERVAL);
				return;
			}
			mHttpId = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
					new HttpClientKDCommonGetPacket(UNREAD_PATH), GetUnreadService.this,
					new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
						@Override
						public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
							Count count = new Gson().fromJson(packet.mJsonObject.toString(), Count.class);
							RuntimeConfig.setCount(count);
							BusProvider.post(new UnreadChangedEvent(count));
							mHandler.postDelayed(mFetch, INTERVAL);
						}

						@Override
						public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
							if (exception instanceof WeiboException
									&& ((WeiboException) exception).getStatusCode() == 401) {
								Count count = RuntimeConfig.getCount();
								count.setTokenExpired(true);
								BusProvider.post(new UnreadChangedEvent(count));
								stopSelf();
							} else {
								mHandler.postDelayed(mFetch, INTERVAL);
							}
						}
					});
		}
	};
}
