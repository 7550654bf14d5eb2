/*
 * Collects user ids through addUserId and sends them as one joined value to the create-group
 * action. The ids are neither checked nor deduplicated, and with none added the value is empty.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 以选中的人员（不含自己）创建群组请求，userIds 以逗号分隔发送。
 */
public class CreateGroupRequest extends Request {
	private List<String> userIds = new ArrayList<String>();

	@Override
	public Pair[] getParams() {
		return Pair.p("userIds", MessageUtils.join(userIds)).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/createGroup.action");
	}

	public void addUserId(String userId) {
		userIds.add(userId);
	}
}
