/*
 * Sends one lastUpdateTime value to the group-list action. setLastUpdateTime fills it, and it is
 * null otherwise. The value is passed through as given, without parsing.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 会话列表请求：lastUpdateTime 之后有变化的会话（为空时取全部）。
 */
public class GroupListRequest extends Request {
	private String lastUpdateTime;

	@Override
	public Pair[] getParams() {
		return Pair.p("lastUpdateTime", lastUpdateTime).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/groupList.action");
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
