/*
 * Keeps the body's top-level data value as a string, read through the base class's getString, for
 * callers of getData.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 入群审批响应：data 为申请的新状态（"5" 已通过，"3" 已驳回）。
 */
public class AppSaoEWMResponse extends Response {
	private String data;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		data = getString(bodyJSON, "data");
	}

	public String getData() {
		return data;
	}
}
