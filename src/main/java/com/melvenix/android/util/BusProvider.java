/*
 * Holds a single app-wide Otto Bus. register and unregister call it directly, while post always
 * delivers on the main thread: a call from another thread is handed to a Handler on the main
 * looper.
 */
package com.melvenix.android.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * 全局事件总线；post 总在主线程投递
 */
public class BusProvider {
	/**
	 * A Bus created with the default constructor checks that it is called on the main thread. That
	 * check is why post hops threads.
	 */
	private static final Bus BUS = new Bus();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void register(Object o) {
		BUS.register(o);
	}

	public static void unregister(Object o) {
		BUS.unregister(o);
	}

	public static void post(final Object event) {
		// On the main thread the event is delivered at once. Otherwise delivery happens later,
		// after post has returned.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			BUS.post(event);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					BUS.post(event);
				}
			});
		}
	}
}
