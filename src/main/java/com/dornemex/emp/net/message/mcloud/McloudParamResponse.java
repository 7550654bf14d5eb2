/*
 * Copies each key of the data object into AppSPConfigModule, taking the value through optString;
 * no data means nothing is stored, and same-named entries there are overwritten.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 工作圈云端参数：data 中的每一项按原名存入 AppSPConfigModule。
 */
public class McloudParamResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.optJSONObject("data");
		if (data == null) {
			return;
		}
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Each putString commits on its own.
			AppSPConfigModule.getInstance().putString(key, data.optString(key));
		}
	}
}
