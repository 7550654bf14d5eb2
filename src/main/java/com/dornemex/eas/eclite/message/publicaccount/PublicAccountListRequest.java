/*
 * Requests every public account from the pubacc list action; with no parameters, getParams returns
 * an empty array.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 全部公众号（已关注与可关注）列表请求。
 */
public class PublicAccountListRequest extends Request {

	@Override
	public Pair[] getParams() {
		return new Pair[0];
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/pubacc/list.action");
	}
}
