/*
 * Sends one groupId to the delete-group action. setGroupId must be called first, as nothing else
 * sets the field.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 删除会话请求
 */
public class DelGroupRequest extends Request {
	private String groupId;

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/delGroup.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
