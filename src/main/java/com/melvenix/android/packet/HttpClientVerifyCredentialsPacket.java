/*
 * A GET to verify_credentials signed with a consumer passed in by the caller rather than the one
 * captured from HttpManager. This lets a token be checked without installing it as the current
 * consumer; the 200 body is parsed into mJSONObject.
 */
package com.melvenix.android.packet;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.exception.AbsException;

import oauth.signpost.OAuthConsumer;

import org.json.JSONObject;

/**
 * 用token验证登录，返回当前用户
 */
public class HttpClientVerifyCredentialsPacket extends HttpClientKDPacket {

	public JSONObject mJSONObject;

	private final OAuthConsumer mConsumer;

	public HttpClientVerifyCredentialsPacket(OAuthConsumer consumer) {
		super(METHOD_GET, MelvenixConfiguration.getApiUrl("/snsapi/account/verify_credentials.json"));
		mConsumer = consumer;
	}

	@Override
	protected OAuthConsumer getConsumer() {
		return mConsumer;
	}

	@Override
	protected void parseBody(String body) throws AbsException {
		mJSONObject = toJSONObject(body);
	}
}
