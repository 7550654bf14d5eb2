/*
 * decodeBody reads nothing, so the object carries only what the Response base class sets.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 登录协同服务器的响应：只看 success 与 error。
 */
public class LoginResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}
}
