/*
 * Requires data and its openToken, while extraData is optional: when it is absent getExtraData
 * returns null, so callers check before use.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 登录第二步的响应：openToken，以及 extraData（当前用户 id、name、openId、oId、open_eid 等），
 * 由 EContactApplication.onMessage 写入 Me。
 */
public class AuthTokenResponse extends Response {
	private String openToken;
	private ExtraData extraData;

	public static class ExtraData {
		public JSONObject plainObject;
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.getJSONObject("data");
		openToken = getString(data, "openToken");
		JSONObject extra = data.optJSONObject("extraData");
		if (extra != null) {
			extraData = new ExtraData();
			// The raw JSON object is kept as is; no fields are pulled out here.
			extraData.plainObject = extra;
		}
	}

	public String getOpenToken() {
		return openToken;
	}

	public ExtraData getExtraData() {
		return extraData;
	}
}
