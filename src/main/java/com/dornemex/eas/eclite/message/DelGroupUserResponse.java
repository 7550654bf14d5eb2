package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 移除群成员响应
 */
public class DelGroupUserResponse extends Response {

	/**
	 * 只看 success，正文不带结果数据。
	 */
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}
}
