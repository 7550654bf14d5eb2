/*
 * Edits the announcement text passed as the "groupchat" extra and returns it to the caller as
 * "groupmessage" with RESULT_OK when the title bar's right button is tapped.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 群聊设置界面-群公告（群消息）修改界面，返回 "groupmessage"
 */
public class ChatSettingGroupChatModifyActivity extends SwipeBackActivity {
	EditText editor;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting_groupname_editor_activity);
		editor = (EditText) findViewById(R.id.group_name_editor);
		String text = getIntent().getStringExtra("groupchat");
		editor.setText(text == null ? "" : text);
		// Puts the cursor after the existing text; a missing extra starts the editor empty.
		editor.setSelection(editor.getText().length());
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("群公告");
		mTitleBar.setRightBtnText("保存");
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("groupmessage", editor.getText().toString());
				// Leaving without tapping the button sets no result, so the caller gets Android's
				// default RESULT_CANCELED and no extra.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
