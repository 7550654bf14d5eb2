/*
 * Asks the open server's reacquireCode action for a new SMS code, with phone as the single
 * parameter.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 重新获取短信验证码请求（开放服务器）。
 */
public class OpenReacquireCodeRequest extends Request {
	/**
	 * Null until setPhone runs.
	 */
	private String phone;

	@Override
	public Pair[] getParams() {
		return Pair.p("phone", phone).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "openaccess/user/reacquireCode");
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
