/*
 * Rewrites the launching Intent so that the inherited message list opens in manager view for one
 * public account.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dornemex.eas.eclite.model.Group;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.melvenix.android.ui.fragment.NewMsgFragment;

/**
 * 公共号（类型 5）下的会话列表：以管理员视图显示该公共号的会话
 */
public class GroupListActivity extends NewMsgActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Group group = (Group) intent.getSerializableExtra("header");
		if (group != null) {
			// The public ID comes from the group's first participant when it has any, and
			// otherwise from group.publicId.
			String publicId = group.paticipant != null && group.paticipant.size() > 0 ? group.paticipant.get(0).id
					: group.publicId;
			intent.putExtra("ShowType", NewMsgFragment.SHOW_TYPE_MANAGER);
			intent.putExtra("PublicId", publicId);
			intent.putExtra("GroupName", intent.getStringExtra("title"));
			intent.putExtra("CurrentGroup", group);
		}
		// The extras are written before super.onCreate runs; without a "header" group the Intent
		// is passed on unchanged.
		super.onCreate(savedInstanceState);
	}
}
