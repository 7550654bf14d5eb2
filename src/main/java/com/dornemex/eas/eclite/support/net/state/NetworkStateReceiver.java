/*
 * Tracks connectivity through ConnectivityManager and rebroadcasts ACTION_NET_STATE only when the
 * connected state flips. The first static isNetworkAvailable() call made while the application
 * exists registers a single receiver instance. Every state query also updates lastAvailable, the
 * fallback used when no context or manager is available.
 */
package com.dornemex.eas.eclite.support.net.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dornemex.eas.eclite.ui.EContactApplication;

/**
 * 监听网络连接变化（android.net.conn.CONNECTIVITY_CHANGE），变化时广播 com.dornemex.xt.net_state，
 * 会话列表与聊天界面据此显示断网提示并重启轮询。第一次在应用中查询网络状态时自行注册到应用上下文。
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	public static final String ACTION_NET_STATE = "com.dornemex.xt.net_state";

	/**
	 * Starts true, so the network is assumed up before any query.
	 */
	private static boolean lastAvailable = true;
	private static boolean registered = false;
	/** 注册时的状态，之后只由 onReceive 更新；与之相同的（粘性）广播不再转发 */
	private static Boolean receivedAvailable;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean available = isNetworkAvailable(context);
		Boolean before = receivedAvailable;
		receivedAvailable = available;
		// Example: the receiver is registered while connected (true). The sticky broadcast also
		// reads true, so nothing is sent. Losing the network reads false and is forwarded, and so
		// is reconnecting. A null before only records the state.
		if (before != null && before != available) {
			context.sendBroadcast(new Intent(ACTION_NET_STATE));
		}
	}

	/**
	 * 应用尚未创建时（Application.onCreate 之前）返回最近一次得知的状态。
	 */
	public static boolean isNetworkAvailable() {
		Context ctx = EContactApplication.getInstance();
		if (ctx == null) {
			return lastAvailable;
		}
		register(ctx);
		return isNetworkAvailable(ctx);
	}

	private static synchronized void register(Context ctx) {
		if (!registered) {
			// Set first, and the method is synchronized, so concurrent first queries cannot
			// register twice.
			registered = true;
			receivedAvailable = isNetworkAvailable(ctx);
			ctx.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return lastAvailable;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		lastAvailable = info != null && info.isConnected();
		return lastAvailable;
	}
}
