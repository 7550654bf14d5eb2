/*
 * Decodes the token reply into opentoken, nonce and timestamp, all kept as strings.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 公众号访问令牌：opentoken、nonce、timestamp，附加在菜单网址后面。
 */
public class GetPubTokenResponse extends Response {
	private String opentoken;
	private String nonce;
	private String timestamp;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// data is mandatory; if it is missing the decode throws before any assignment, so all
		// three fields stay null.
		JSONObject data = bodyJSON.getJSONObject("data");
		opentoken = getString(data, "opentoken");
		nonce = getString(data, "nonce");
		timestamp = getString(data, "timestamp");
	}

	public String getOpentoken() {
		return opentoken;
	}

	public String getNonce() {
		return nonce;
	}

	public String getTimestamp() {
		return timestamp;
	}
}
