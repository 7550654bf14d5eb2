/*
 * Sends a msgId and its groupId to the notify-unread action. Both come only from their setters, so
 * a request sent without them carries nulls.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 短信提醒消息未读人员请求
 */
public class MessageNotifyUnReadRequest extends Request {
	private String msgId;
	private String groupId;

	@Override
	public Pair[] getParams() {
		return Pair.p("msgId", msgId)
				.p("groupId", groupId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/notifyUnread.action");
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
