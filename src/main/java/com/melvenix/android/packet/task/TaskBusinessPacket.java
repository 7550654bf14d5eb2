/*
 * Factory for the packet that forwards shared content to a light app's callback URL.
 */
package com.melvenix.android.packet.task;

import com.melvenix.android.network.HttpClientKDNormalUrlPostPacket;

/**
 * 轻应用相关的请求
 */
public class TaskBusinessPacket {

	/**
	 * 把分享的内容交给轻应用的回调地址，返回 {"success":..,"data":..}，data为要发送的消息
	 * @param id 会话的组id，没有组时为用户id
	 */
	public static HttpClientKDNormalUrlPostPacket getXTLightAPP(String callbackUrl, String id, String eid, String oId, String content) {
		// Unsigned POST to callbackUrl; null values among id, eid, oid and content are omitted.
		HttpClientKDNormalUrlPostPacket p = new HttpClientKDNormalUrlPostPacket(callbackUrl);
		p.addParam("id", id);
		p.addParam("eid", eid);
		p.addParam("oid", oId);
		p.addParam("content", content);
		return p;
	}
}
