/*
 * Builds the add-members call for one group: setGroupId and addUserId fill it, getParams sends
 * both, and genMetaData sets the action path.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 向群组添加成员请求，userIds 以逗号分隔发送。
 */
public class AddGroupUserRequest extends Request {
	private String groupId;
	private List<String> userIds = new ArrayList<String>();

	@Override
	public Pair[] getParams() {
		// For ids u1 and u2 the userIds value is "u1,u2"; with none added it is empty.
		return Pair.p("groupId", groupId)
				.p("userIds", MessageUtils.join(userIds))
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/addGroupUser.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void addUserId(String userId) {
		userIds.add(userId);
	}
}
