package com.melvenix.android.dailog;

import android.content.Context;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * Share dialog for a chat message: the preview shows who sent it, where, and its text.
 */
public class MsgShareDialog extends BaseShareDialog {

	public MsgShareDialog(Context context) {
		super(context);
	}

	@Override
	public void initShareContentByMsg(RecMessageItem msg, Group group) {
		StringBuilder sb = new StringBuilder();
		if (msg.nickname != null && msg.nickname.length() > 0) {
			sb.append(msg.nickname);
			if (group != null && group.groupName != null) {
				sb.append(" @ ").append(group.groupName);
			}
			sb.append(": ");
		}
		sb.append(msg.msgType == 4 ? "[图片]" : (msg.content == null ? "" : msg.content));
		mPreview.setText(sb.toString());
		mEditText.setText("");
	}
}
