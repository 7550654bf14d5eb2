/*
 * Requests a token tied to one public-account menu by sending five identifiers to the getPubToken
 * action.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 公众号菜单打开网页前取访问令牌的请求（开放服务器）。
 */
public class GetPubTokenRequest extends Request {
	private String deviceid;
	private String menuid;
	private String opentoken;
	private String openid;
	/**
	 * This is the only field with a getter, so callers can read back which account the request was
	 * built for.
	 */
	private String pubaccid;

	@Override
	public Pair[] getParams() {
		return Pair.p("deviceid", deviceid)
				.p("menuid", menuid)
				.p("opentoken", opentoken)
				.p("openid", openid)
				.p("pubaccid", pubaccid)
				.get();
	}

	@Override
	public void genMetaData() {
		// Uses type 2 and an openaccess path, unlike the ecLite requests in this package, which
		// pass type 1.
		setTypeAndAction(2, "openaccess/pubacc/getPubToken");
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}

	public void setOpentoken(String opentoken) {
		this.opentoken = opentoken;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getPubaccid() {
		return pubaccid;
	}

	public void setPubaccid(String pubaccid) {
		this.pubaccid = pubaccid;
	}
}
