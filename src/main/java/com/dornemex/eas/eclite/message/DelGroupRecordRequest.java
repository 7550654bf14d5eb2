/*
 * Sends one groupId to the clear-record action. groupId stays null unless setGroupId is called
 * before the request is sent.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 清除会话聊天记录请求
 */
public class DelGroupRecordRequest extends Request {
	private String groupId;

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/delGroupRecord.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
