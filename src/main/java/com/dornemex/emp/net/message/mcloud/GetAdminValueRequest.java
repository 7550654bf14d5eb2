/*
 * The caller sets the public fields directly; they are sent as method, eid, openid and token to
 * 3gol/getAdminValue.action, and the method value decides which response class fits.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 工作圈管理设置请求：method isadmin 查询当前用户是否管理员，getParam 取邀请设置
 */
public class GetAdminValueRequest extends Request {
	public String method;
	public String eid;
	public String openid;
	public String token;

	@Override
	public Pair[] getParams() {
		return Pair.p("method", method)
				.p("eid", eid)
				.p("openid", openid)
				.p("token", token)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(0, "3gol/getAdminValue.action");
	}
}
