/*
 * Runs any AsyncTask on the shared thread pool instead of the default executor, so several tasks
 * can run at the same time.
 */
package com.melvenix.android.util;

import android.os.AsyncTask;

/**
 * 在线程池中并行执行 AsyncTask
 */
public class AsyncTaskUtils {

	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
