/*
 * Static factories for push-device registration and invite-link packets. Each returns a new,
 * unsent, signed API packet, and the reply is read from mJsonObject.
 */
package com.melvenix.android.packet.common;

import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 通用请求：推送设备的登记，邀请链接
 */
public class CommonBusinessPacket {

	/** 登记本设备的推送token，服务器据此推送消息 */
	public static HttpClientKDCommonPostPacket setDeviceToken(String deviceToken, String channelId) {
		HttpClientKDCommonPostPacket p = new HttpClientKDCommonPostPacket("/snsapi/push/set_device_token.json");
		p.addParam("device_token", deviceToken);
		// A null argument, such as channelId, is left out of the request rather than sent empty.
		p.addParam("channel_id", channelId);
		p.addParam("device_type", "android");
		return p;
	}

	/** 注销时取消本设备的推送登记 */
	public static HttpClientKDCommonPostPacket removeDeviceToken() {
		HttpClientKDCommonPostPacket p = new HttpClientKDCommonPostPacket("/snsapi/push/remove_device_token.json");
		// The device token is read from ShellContextParamsModule when the packet is built; if it
		// is null, no device_token is sent.
		p.addParam("device_token", ShellContextParamsModule.getInstance().getDeviceToken());
		return p;
	}

	/** 邀请链接，返回 {"success":..,"data":{"url":..,"timeline":..}} */
	public static HttpClientKDCommonGetPacket getInviteUrl(String openId, String eid, String isInvitationApprove, String sourceType) {
		HttpClientKDCommonGetPacket p = new HttpClientKDCommonGetPacket("/snsapi/invite/url.json");
		// Each null argument is omitted from the query string.
		p.addParam("openId", openId);
		p.addParam("eid", eid);
		p.addParam("invitationApprove", isInvitationApprove);
		p.addParam("sourceType", sourceType);
		return p;
	}
}
