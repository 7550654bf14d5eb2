/*
 * Toggles a subscription by sending the account id and its current subscribe value to the
 * subscribe action.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 关注/取消关注公众号请求。data 为当前的 subscribe 值（PersonDetail.subscribe：0 已关注，1 未关注），服务器将其翻转。
 */
public class SubscribePublicAccountRequest extends Request {
	private String id;
	/**
	 * An int that defaults to 0 if setData never runs; it is sent as given.
	 */
	private int data;

	@Override
	public Pair[] getParams() {
		return Pair.p("id", id)
				.p("data", data)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/pubacc/subscribe.action");
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setData(int data) {
		this.data = data;
	}
}
