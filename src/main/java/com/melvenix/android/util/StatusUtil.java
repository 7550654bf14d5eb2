/*
 * Shares a chat message's text through the system share chooser. An optional comment goes first on
 * its own line, and the group name is sent as the subject.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.Intent;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * 把聊天消息连同附言分享出去（系统分享面板）
 */
public class StatusUtil {

	public static void sendToStatus(Context context, RecMessageItem recMsg, String comment, Group group) {
		StringBuilder text = new StringBuilder();
		// A null or whitespace-only comment is left out, so no leading blank line appears.
		if (!StringUtils.isBlank(comment)) {
			text.append(comment).append("\n");
		}
		// recMsg itself must not be null. Only its content may be null, in which case the text has
		// just the comment.
		if (recMsg.content != null) {
			text.append(recMsg.content);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (group != null && group.groupName != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, group.groupName);
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		context.startActivity(Intent.createChooser(send, "分享到"));
	}
}
