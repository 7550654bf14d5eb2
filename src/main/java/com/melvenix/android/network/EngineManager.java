/*
 * Runs work on a thread pool and delivers the outcome on the main thread. Each submission is
 * wrapped in an Engine whose run executes on a worker thread and whose success or fail is then
 * posted to a Handler on the main looper. execute gives each job an id from a counter shared by
 * every instance and records its Future in mRunning. mRunning is the cancellation record:
 * cancelById removes the id, and both the worker and the posted callback check for it, so a
 * cancelled id gets no callback. The three public methods adapt HTTP packets, task packets and
 * typed runnables to Engine.
 */
package com.melvenix.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在线程池中执行请求和任务，结果回到主线程。每个任务有一个id，可用 cancelById 取消，取消后不再回调
 */
public class EngineManager {

	/**
	 * Static, so ids are unique across all EngineManager instances in the process. They start at 1
	 * and increase, and wrap to negative values after Integer.MAX_VALUE.
	 */
	private static final AtomicInteger sNextId = new AtomicInteger(1);

	private final ExecutorService mExecutor;
	/**
	 * A concurrent map, because worker threads, the main thread and callers of cancelById all read
	 * and remove entries.
	 */
	private final Map<Integer, Future<?>> mRunning = new ConcurrentHashMap<Integer, Future<?>>();
	private Handler mHandler;

	public EngineManager(int threads) {
		// A value of 1 gives a single worker, so jobs run one at a time in submission order. Other
		// values use newFixedThreadPool, which rejects 0 or less with IllegalArgumentException.
		mExecutor = threads == 1 ? Executors.newSingleThreadExecutor() : Executors.newFixedThreadPool(threads);
	}

	private abstract static class Engine {
		abstract void run() throws AbsException;

		abstract void success(int id);

		abstract void fail(int id, AbsException e);
	}

	private int execute(final Engine engine) {
		final int id = sNextId.getAndIncrement();
		FutureTask<Object> task = new FutureTask<Object>(new Runnable() {
			@Override
			public void run() {
				// Any other Exception is wrapped, so fail always receives an AbsException. Errors
				// are not caught here.
				AbsException error = null;
				try {
					engine.run();
				} catch (AbsException e) {
					error = e;
				} catch (Exception e) {
					error = new AbsException(e);
				}
				// First cancel check: if the id was removed while run was executing, nothing is
				// posted.
				if (!mRunning.containsKey(id)) {
					return; // cancelled
				}
				final AbsException result = error;
				mainHandler().post(new Runnable() {
					@Override
					public void run() {
						// Second check on the main thread, because cancelById may run between the
						// post and this callback. The remove also drops the finished entry, so
						// each id reports at most once.
						if (mRunning.remove(id) == null) {
							return; // cancelled
						}
						if (result == null) {
							engine.success(id);
						} else {
							engine.fail(id, result);
						}
					}
				});
			}
		}, null);
		// The id is registered before the task is queued. Otherwise a fast task could reach the
		// containsKey check first and treat itself as cancelled.
		mRunning.put(id, task);
		mExecutor.execute(task);
		return id;
	}

	/**
	 * Lazily creates one Handler shared by all workers; synchronized so concurrent first calls
	 * don't each create one.
	 */
	private synchronized Handler mainHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	/** 执行一个HTTP请求 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int putHttpEngine(final GJHttpBasePacket packet, Context context, final GJHttpCallBack callback) {
		// HttpManager.execute both sends the request and lets the packet parse the response, all
		// on the worker thread. A null callback still runs the request.
		return execute(new Engine() {
			@Override
			void run() throws AbsException {
				HttpManager.getInstance().execute(packet);
			}

			@Override
			void success(int id) {
				if (callback != null) {
					callback.onSuccess(id, packet);
				}
			}

			@Override
			void fail(int id, AbsException e) {
				if (callback != null) {
					callback.onFail(id, packet, e);
				}
			}
		});
	}

	/** 执行一个后台任务 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int putHttpEngine(final GJBaseTaskPacket task, final Context context) {
		return execute(new Engine() {
			@Override
			void run() throws AbsException {
				// The same getData() value goes to doTask and later to onSuccess or onFail.
				task.doTask(task.getData(), context);
			}

			@Override
			void success(int id) {
				task.onSuccess(id, task.getData());
			}

			@Override
			void fail(int id, AbsException e) {
				task.onFail(id, task.getData(), e);
			}
		});
	}

	public <T> int putTask(final T data, final TaskManager.TaskRunnable<T> runnable) {
		return execute(new Engine() {
			@Override
			void run() throws AbsException {
				runnable.run(data);
			}

			@Override
			void success(int id) {
				runnable.success(data);
			}

			@Override
			void fail(int id, AbsException e) {
				runnable.fail(data, e);
			}
		});
	}

	/**
	 * Removing first suppresses the callback even when the job has finished and its post is still
	 * pending. With mayInterruptIfRunning set, the worker thread is interrupted. An unknown or
	 * finished id is ignored.
	 */
	public void cancelById(int id, boolean mayInterruptIfRunning) {
		Future<?> f = mRunning.remove(id);
		if (f != null) {
			f.cancel(mayInterruptIfRunning);
		}
	}
}
