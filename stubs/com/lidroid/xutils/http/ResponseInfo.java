/* Stand-in for xUtils' ResponseInfo (com.lidroid.xutils, not served on Maven Central): the result of a request (the body as a String, or the downloaded File). */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
