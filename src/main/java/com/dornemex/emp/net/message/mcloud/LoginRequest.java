/*
 * Third login step: sends only the device id, with type 1 to ecLite/login.action, unlike the type
 * 0 of the 3gol requests.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 登录第三步：凭 openToken（请求头）登录协同服务器
 */
public class LoginRequest extends Request {
	private final String deviceId;

	public LoginRequest(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("deviceId", deviceId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/login.action");
	}
}
