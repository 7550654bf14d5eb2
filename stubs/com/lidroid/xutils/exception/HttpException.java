/* Stand-in for xUtils' HttpException (com.lidroid.xutils, not served on Maven Central): a failed request, with the HTTP status when the server answered. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
