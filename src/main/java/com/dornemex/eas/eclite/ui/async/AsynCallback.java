package com.dornemex.eas.eclite.ui.async;

/**
 * Receives the result of an asynchronous request on the calling (UI) thread.
 */
public interface AsynCallback<T> {
	void callback(T r);
}
