/*
 * Screen for editing the user's nickname in one group chat. The caller passes the current value
 * under "groupNickName", and the Save button in the title bar returns the edited text under the
 * same key with RESULT_OK. A blank entry shows an alert and keeps the screen open, so no result is
 * set.
 */
package com.dornemex.eas.eclite.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 群聊设置界面-我在本群的昵称修改界面，返回 "groupNickName"
 */
public class ChatSettingGroupNickNameModifyActivity extends SwipeBackActivity {
	EditText editor;

	@Override
	public void finish() {
		super.finish();
		// Every finish plays the left-to-right exit animation, including the one that follows a
		// successful save.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting_groupname_editor_activity);
		editor = (EditText) findViewById(R.id.group_name_editor);
		String nick = getIntent().getStringExtra("groupNickName");
		// A missing extra leaves the field empty.
		editor.setText(nick == null ? "" : nick);
		// Puts the cursor after the existing text, so typing appends to the current nickname.
		editor.setSelection(editor.getText().length());
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("我在本群的昵称");
		mTitleBar.setRightBtnText("保存");
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(editor.getText().toString())) {
					DialogFactory.showAlert(ChatSettingGroupNickNameModifyActivity.this, "昵称不能为空",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, null);
					return;
				}
				Intent intent = new Intent();
				// The returned nickname is trimmed on both sides, so "  abc " comes back as "abc";
				// the blank check above runs on the untrimmed text.
				intent.putExtra("groupNickName", editor.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
