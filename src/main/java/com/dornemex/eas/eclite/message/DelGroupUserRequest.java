/*
 * Sends a groupId and one userId to the remove-member action. Each call removes a single person,
 * set through setGroupId and setUserId before sending.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 移除群成员（或退出群组）请求
 */
public class DelGroupUserRequest extends Request {
	private String groupId;
	private String userId;

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("userId", userId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/delGroupUser.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
