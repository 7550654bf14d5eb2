/* Stand-in for xUtils' RequestCallBackHandler (com.lidroid.xutils, not served on Maven Central): told the progress of a request body while it is sent. */
package com.lidroid.xutils.http.callback;

public interface RequestCallBackHandler {
	void updateProgress(long total, long current);
}
