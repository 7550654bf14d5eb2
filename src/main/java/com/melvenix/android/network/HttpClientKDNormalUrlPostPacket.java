/*
 * A POST of form parameters to a caller-supplied full URL, sent without OAuth signing; a 200 body
 * is parsed into mJsonObject.
 */
package com.melvenix.android.network;

import com.melvenix.android.network.exception.AbsException;

import oauth.signpost.OAuthConsumer;

import org.json.JSONObject;

/**
 * POST到一个完整的地址(如轻应用的回调地址)，返回json。不是本服务器，所以不带OAuth签名
 */
public class HttpClientKDNormalUrlPostPacket extends HttpClientKDPacket {

	public JSONObject mJsonObject;

	public HttpClientKDNormalUrlPostPacket(String url) {
		super(METHOD_POST, url);
	}

	/**
	 * Returning null makes buildHttpRequest skip signing, even though the base class captured a
	 * consumer at construction.
	 */
	@Override
	protected OAuthConsumer getConsumer() {
		return null;
	}

	@Override
	protected void parseBody(String body) throws AbsException {
		mJsonObject = toJSONObject(body);
	}
}
