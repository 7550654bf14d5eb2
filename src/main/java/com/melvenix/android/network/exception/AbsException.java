/*
 * Checked exception for requests and background tasks; msg holds the same text as getMessage.
 */
package com.melvenix.android.network.exception;

/**
 * 网络请求及后台任务的异常
 */
public class AbsException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 可显示给用户的错误信息 */
	public String msg;

	public AbsException(String msg) {
		super(msg);
		this.msg = msg;
	}

	public AbsException(String msg, Throwable cause) {
		super(msg, cause);
		this.msg = msg;
	}

	public AbsException(Throwable cause) {
		// Uses the cause's toString as the message; a null cause gives a null msg and message.
		this(cause == null ? null : cause.toString(), cause);
	}
}
