/*
 * Singleton holding two EngineManagers: a five-thread pool for concurrent tasks and a
 * single-thread queue for tasks that must run in order. The static helpers submit a typed
 * TaskRunnable and return its id. To cancel, call cancelById on the same manager through its
 * getter; another manager will not find the id.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.exception.AbsException;

/**
 * 后台任务：并发的任务池和按顺序执行的任务队列
 */
public class TaskManager {

	private static TaskManager instance;

	private final EngineManager mConcurrentEngineManager = new EngineManager(5);
	/**
	 * One thread, so tasks run in submission order and a long task delays every task queued after
	 * it.
	 */
	private final EngineManager mSerialEngineManager = new EngineManager(1);

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public EngineManager getConcurrentEngineManager() {
		return mConcurrentEngineManager;
	}

	public EngineManager getSerialEngineManager() {
		return mSerialEngineManager;
	}

	/** 在并发任务池中执行，返回任务id */
	public static <T> int runInConcurrentTaskManager(T data, TaskRunnable<T> runnable) {
		return getInstance().mConcurrentEngineManager.putTask(data, runnable);
	}

	/** 按提交顺序逐个执行，返回任务id */
	public static <T> int runInSerialTaskManager(T data, TaskRunnable<T> runnable) {
		return getInstance().mSerialEngineManager.putTask(data, runnable);
	}

	/**
	 * run 在工作线程执行；之后 success 或 fail 在主线程执行
	 */
	public interface TaskRunnable<T> {
		public void run(T data) throws AbsException;

		public void success(T data);

		public void fail(T data, AbsException exception);
	}
}
