/*
 * Turns any AbsException into a code and a message for display. Any type other than WeiboException
 * yields -1 and the network-failure text.
 */
package com.melvenix.android.exception;

import com.melvenix.android.network.exception.AbsException;

/**
 * 取出异常的错误码及错误信息
 */
public class ExceptionUtil {

	public static final String NETWORK_ERROR_MSG = "网络连接失败，请稍后重试";

	/** 服务器的 error_code，没有时为HTTP状态码，非服务器错误为-1 */
	public static int getWeiboExceptionCode(AbsException exception) {
		if (exception instanceof WeiboException) {
			WeiboException e = (WeiboException) exception;
			// A WeiboException built only from a message keeps both codes at -1, so -1 comes back.
			return e.getErrorCode() != -1 ? e.getErrorCode() : e.getStatusCode();
		}
		return -1;
	}

	public static String getWeiboExceptionMsg(AbsException exception) {
		if (exception instanceof WeiboException && exception.msg != null) {
			return exception.msg;
		}
		return NETWORK_ERROR_MSG;
	}
}
