package com.melvenix.android.network.base;

import com.melvenix.android.network.exception.AbsException;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * 一次HTTP请求：生成请求，解析响应。由 HttpManager 执行
 */
public abstract class GJHttpBasePacket {

	/** 响应的HTTP状态码 */
	public int mStatusCode;

	/** 生成要发出的请求 */
	public abstract HttpUriRequest buildHttpRequest() throws AbsException;

	/** 解析响应，出错时抛出异常 */
	public abstract void parseResponse(int statusCode, String body) throws AbsException;
}
