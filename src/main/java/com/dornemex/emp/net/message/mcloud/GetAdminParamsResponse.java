/*
 * Reads invitation and isInviteApprove as strings from the data object into public fields; data
 * must be present or decodeBody throws.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * method=getParam 的响应：invitation 非管理员能否邀请（"1" 能），isInviteApprove 邀请是否需审核（"1" 需要）。
 */
public class GetAdminParamsResponse extends Response {
	public String invitation;
	public String isInviteApprove;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.getJSONObject("data");
		invitation = getString(data, "invitation");
		isInviteApprove = getString(data, "isInviteApprove");
	}
}
