/*
 * Reads isAdmin from the data object with the base class's getBoolean into a public field.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * method=isadmin 的响应：data.isAdmin 当前用户是否为工作圈管理员。
 */
public class GetAdminValueResponse extends Response {
	public boolean isAdmin;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		isAdmin = getBoolean(bodyJSON.getJSONObject("data"), "isAdmin");
	}
}
