/*
 * Exchanges a username and password for an access token: it POSTs xAuth parameters to the
 * access-token path and reads the token and secret from the form-encoded reply. The request is
 * signed with the consumer HttpManager held at construction; if that was null, it is sent
 * unsigned.
 */
package com.melvenix.android.packet;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.exception.AbsException;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;

/**
 * xAuth：用帐号和密码换取access token
 */
public class HttpClientOauthPacket extends HttpClientKDPacket {

	public static final String ACCESS_TOKEN_PATH = "/snsapi/oauth/access_token";

	public String mOauthToken;
	public String mTokenSecret;

	public HttpClientOauthPacket(String userName, String pwd) {
		super(METHOD_POST, MelvenixConfiguration.getApiUrl(ACCESS_TOKEN_PATH));
		// A null username or password is dropped by addParam, yet the request is still sent.
		addParam("x_auth_mode", "client_auth");
		addParam("x_auth_username", userName);
		addParam("x_auth_password", pwd);
	}

	/**
	 * Lets subclasses send their own x_auth parameters in place of the username and password.
	 */
	protected HttpClientOauthPacket() {
		super(METHOD_POST, MelvenixConfiguration.getApiUrl(ACCESS_TOKEN_PATH));
	}

	/** 响应为 oauth_token=..&oauth_token_secret=.. */
	@Override
	protected void parseBody(String body) throws AbsException {
		// getFirst takes the first value of each key. If either key is missing, WeiboException is
		// thrown, so on normal return both fields are non-null.
		HttpParameters params = OAuth.decodeForm(body);
		mOauthToken = params.getFirst(OAuth.OAUTH_TOKEN);
		mTokenSecret = params.getFirst(OAuth.OAUTH_TOKEN_SECRET);
		if (mOauthToken == null || mTokenSecret == null) {
			throw new WeiboException("获取授权失败");
		}
	}
}
