/*
 * Sends groupId, msgId and publicId to the delete-message action. Each value is filled only by its
 * own setter.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 删除消息请求
 */
public class DelMessageRequest extends Request {
	private String groupId;
	private String msgId;
	/**
	 * Stays null unless setPublicId is called, yet getParams passes it to Pair along with the
	 * other two.
	 */
	private String publicId;

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("msgId", msgId)
				.p("publicId", publicId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/delMessage.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}
}
