package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 关注/取消关注公众号响应。
 */
public class SubscribePublicAccountResponse extends Response {

	/**
	 * 只看 success，正文不带结果数据。
	 */
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}
}
