/*
 * First-step login request: the constructor fixes userName, password, cust3gNo and deviceId, and
 * getParams sends them under those four names.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 登录第一步：云服务器验证帐号密码，返回协同服务器地址
 */
public class AuthRequest extends Request {
	private final String userName;
	private final String password;
	private final String cust3gNo;
	private final String deviceId;

	public AuthRequest(String userName, String password, String cust3gNo, String deviceId) {
		this.userName = userName;
		this.password = password;
		this.cust3gNo = cust3gNo;
		this.deviceId = deviceId;
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("userName", userName)
				.p("password", password)
				.p("cust3gNo", cust3gNo)
				.p("deviceId", deviceId)
				.get();
	}

	@Override
	public void genMetaData() {
		// Type 0 as in the other 3gol requests; MCloudBusiness builds this from
		// ShellContextParamsModule values.
		setTypeAndAction(0, "3gol/auth.action");
	}
}
