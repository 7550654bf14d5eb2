/*
 * Sends one userId to the invite action. setUserId must be called before sending, as the field is
 * otherwise null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 短信邀请未开通的同事请求
 */
public class InviteRequest extends Request {
	private String userId;

	@Override
	public Pair[] getParams() {
		return Pair.p("userId", userId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/person/invite.action");
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
