/*
 * Wraps HttpRemoter.doRemote for UI code: the request runs on a cached thread pool, so several can
 * be in flight at once, and the filled response is handed back on the main thread.
 */
package com.dornemex.eas.eclite.support.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步调用 HttpRemoter：请求在后台线程执行，回调在主线程收到填好的响应。
 * doHttpRemote 期间显示加载对话框，doSimpleHttpRemoter 不显示。
 */
public class NetInterface {
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void doHttpRemote(Context ctx, Request req, Response resp, AsynCallback<Response> callback) {
		// A loading dialog needs an Activity; any other Context gets the empty callback, so no
		// dialog is shown.
		LoadingCallback loading = ctx instanceof Activity ? new LoadingCallback.DefaultLoadingCallback((Activity) ctx) : LoadingCallback.EMPTY;
		doRemote(req, resp, callback, loading);
	}

	public static void doSimpleHttpRemoter(Request req, Response resp, AsynCallback<Response> callback) {
		doRemote(req, resp, callback, LoadingCallback.EMPTY);
	}

	private static void doRemote(final Request req, final Response resp, final AsynCallback<Response> callback, final LoadingCallback loading) {
		loading.showLoading();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpRemoter.doRemote(req, resp);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog is hidden before the callback runs, and a null callback only
						// hides it; the response is passed back whether it succeeded or failed.
						loading.hideLoading();
						if (callback != null) {
							callback.callback(resp);
						}
					}
				});
			}
		});
	}
}
