/*
 * Requests one public account's details, sending the id given to the constructor as the only
 * parameter.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 按 id 取公众号详情请求（含当前用户是否为其管理员）。
 */
public class PublicAccountRequest extends Request {
	/**
	 * Has no setter, so it stays what the constructor received.
	 */
	private String id;

	public PublicAccountRequest(String id) {
		this.id = id;
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("id", id).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/pubacc/pubAccount.action");
	}
}
