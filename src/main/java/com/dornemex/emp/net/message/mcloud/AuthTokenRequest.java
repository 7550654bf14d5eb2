/*
 * Second-step request with the same userName, password and cust3gNo as AuthRequest but no device
 * id, sent with type 0 to 3gol/authToken.action; MCloudBusiness fills it with credentials captured
 * once per login.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 登录第二步：云服务器发放 openToken 和当前用户信息
 */
public class AuthTokenRequest extends Request {
	private final String userName;
	private final String password;
	private final String cust3gNo;

	public AuthTokenRequest(String userName, String password, String cust3gNo) {
		this.userName = userName;
		this.password = password;
		this.cust3gNo = cust3gNo;
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("userName", userName)
				.p("password", password)
				.p("cust3gNo", cust3gNo)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(0, "3gol/authToken.action");
	}
}
