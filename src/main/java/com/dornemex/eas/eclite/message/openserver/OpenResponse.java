/*
 * Response for open-server calls whose body holds nothing to keep; decodeBody reads no fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 开放服务器的通用响应：只看 success 与 error。
 */
public class OpenResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}
}
