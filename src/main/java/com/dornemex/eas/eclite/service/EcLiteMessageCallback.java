package com.dornemex.eas.eclite.service;

import com.dornemex.eas.eclite.support.net.Response;

/**
 * EcLite 的监听者：收到 getType() 类型的响应时被回调（后台线程）。
 * 类型见 EcLite.TYPE_*。
 */
public interface EcLiteMessageCallback {
	void callback(Response r);

	int getType();
}
