/*
 * Bundles input data, fixed at construction, with the work to run on it and the success and
 * failure callbacks, which each take that data as a parameter.
 */
package com.melvenix.android.localTask;

import android.content.Context;

import com.melvenix.android.network.exception.AbsException;

/**
 * 后台任务：doTask 在工作线程执行，结果在主线程回调
 */
public abstract class GJBaseTaskPacket<T> {

	private final T mData;

	public GJBaseTaskPacket(T data) {
		mData = data;
	}

	public T getData() {
		return mData;
	}

	public abstract void doTask(T data, Context context) throws AbsException;

	public abstract void onSuccess(int Id, T data);

	public abstract void onFail(int Id, T data, AbsException exception);
}
