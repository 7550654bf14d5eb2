/*
 * Carries a server error. The status-and-body constructor parses the body twice, once for the
 * message and once for the code, and the other constructors leave both codes at -1.
 */
package com.melvenix.android.exception;

import com.melvenix.android.network.exception.AbsException;

import org.json.JSONObject;

/**
 * 服务器返回的错误：HTTP状态码，以及返回体中的 error_code 和 error
 */
public class WeiboException extends AbsException {

	private static final long serialVersionUID = 1L;

	private int statusCode = -1;
	private int errorCode = -1;

	public WeiboException(String msg) {
		super(msg);
	}

	public WeiboException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/** 由错误的响应构造，返回体为 {"error_code":..,"error":".."} 时取出其中的信息 */
	public WeiboException(int statusCode, String body) {
		// The helpers are static because super must be the first statement. For example, status
		// 500 with body {"error_code":20003,"error":"x"} gives the message x and errorCode 20003.
		super(parseError(statusCode, body));
		this.statusCode = statusCode;
		this.errorCode = parseErrorCode(body);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	private static JSONObject toJson(String body) {
		try {
			return body == null ? null : new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}

	private static String parseError(int statusCode, String body) {
		JSONObject json = toJson(body);
		// A missing or empty error text, or a body that is not JSON, falls back to a generic
		// message holding the status code.
		if (json != null && json.optString("error").length() > 0) {
			return json.optString("error");
		}
		return "服务器错误(" + statusCode + ")";
	}

	private static int parseErrorCode(String body) {
		JSONObject json = toJson(body);
		// A missing or non-numeric error_code stays -1.
		return json == null ? -1 : json.optInt("error_code", -1);
	}
}
