/*
 * Builds the parameters for sending one chat message. getParams reads any attached file as a UTF-8
 * string, fills in a group text message's param when it is still null, then sends every message
 * field plus the file content. genMetaData picks the send or sendFile action by whether a file is
 * set. setMessage must run before getParams, which dereferences message.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 发送消息请求。带文件（语音、图片，已经 MessageUtils.encrypt 编码）时改发 sendFile，文件内容在参数 file 中。
 */
public class SendRequest extends Request {
	private SendMessageItem message;
	private File file;

	@Override
	public Pair[] getParams() {
		String fileContent = null;
		if (file != null) {
			try {
				fileContent = FileUtils.readFileToString(file, "UTF-8");
			} catch (IOException e) {
				// A read failure is rethrown as an unchecked exception, so getParams never returns
				// parameters without the file content.
				throw new IllegalStateException("cannot read " + file, e);
			}
		}
		// 文字里 @ 到的群成员放进 param 的 notifyTo
		if (message.msgType == SendMessageItem.TYPE_TEXT && message.groupId != null && message.param == null) {
			SendMessageItem.buildSendMessageItemParam(message);
		}
		return Pair.p("groupId", message.groupId)
				.p("toUserId", message.toUserId)
				.p("publicId", message.publicId)
				.p("msgType", message.msgType)
				.p("msgLen", message.msgLen)
				.p("content", message.content)
				.p("param", message.param)
				.p("isGif", message.isGif)
				.p("clientMsgId", message.msgId)
				.p("file", fileContent)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, file == null ? "ecLite/convers/send.action" : "ecLite/convers/sendFile.action");
	}

	public void setMessage(SendMessageItem message) {
		this.message = message;
	}

	void setFile(File file) {
		this.file = file;
	}
}
