/*
 * A GET to a server path resolved by MelvenixConfiguration.getApiUrl, signed by the base class; a
 * 200 body is parsed into mJsonObject.
 */
package com.melvenix.android.network;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.network.exception.AbsException;

import org.json.JSONObject;

/**
 * 服务器上一个API路径的GET请求，返回json
 */
public class HttpClientKDCommonGetPacket extends HttpClientKDPacket {

	public JSONObject mJsonObject;

	public HttpClientKDCommonGetPacket(String path) {
		super(METHOD_GET, MelvenixConfiguration.getApiUrl(path));
	}

	@Override
	protected void parseBody(String body) throws AbsException {
		// A malformed or null body throws WeiboException and leaves mJsonObject unset.
		mJsonObject = toJSONObject(body);
	}
}
