/*
 * Decodes a send reply: the server's message id, send time and group id from data. sourceMsg is
 * not read from JSON; the caller attaches the sent message with setSourceMsg so both travel
 * together.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 发送消息响应：服务器给出的消息 id、发送时间和所属群组（新会话时由服务器建立）。sourceMsg 为所发的本地消息。
 */
public class SendResponse extends Response {
	private String groupId;
	private String msgId;
	private String sendTime;
	private SendMessageItem sourceMsg;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// A missing data object throws and fails the decode.
		JSONObject data = bodyJSON.getJSONObject("data");
		groupId = getString(data, "groupId");
		msgId = getString(data, "msgId");
		sendTime = getString(data, "sendTime");
	}

	public String getGroupId() {
		return groupId;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public SendMessageItem getSourceMsg() {
		return sourceMsg;
	}

	public void setSourceMsg(SendMessageItem sourceMsg) {
		this.sourceMsg = sourceMsg;
	}
}
