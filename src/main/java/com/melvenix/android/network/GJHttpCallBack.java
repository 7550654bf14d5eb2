/*
 * Result callbacks for a packet submitted through EngineManager.putHttpEngine, identified by the
 * id that call returned.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;

/**
 * 请求的结果，在主线程回调
 */
public interface GJHttpCallBack<T extends GJHttpBasePacket> {

	public void onSuccess(int Id, T packet);

	public void onFail(int Id, T packet, AbsException exception);
}
