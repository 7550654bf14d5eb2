/*
 * Reads serverUrl from the body's data object; getJSONObject throws when data is missing, and
 * decodeBody lets that propagate.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 登录第一步的响应：协同服务器地址 serverUrl。
 */
public class AuthResponse extends Response {
	private String serverUrl;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		serverUrl = getString(bodyJSON.getJSONObject("data"), "serverUrl");
	}

	public String getServerUrl() {
		return serverUrl;
	}
}
