/*
 * Lets the user edit a group chat's name: the current name arrives in the "groupname" extra and is
 * placed in an editor with the keyboard raised. The title bar's save button sends the edited text
 * back under the same "groupname" key with RESULT_OK. A name that is empty after trimming is
 * refused with an alert, and the screen stays open.
 */
package com.dornemex.eas.eclite.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * 群聊设置界面-群聊名称修改界面
 */
public class ChatSettingGroupNameModifyActivity extends SwipeBackActivity {
	EditText groupNameEditor;

	@Override
	public void finish() {
		super.finish();
		// Plays the left-in, right-out slide whenever the screen closes, including after a save.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting_groupname_editor_activity);
		Bundle b = this.getIntent().getExtras();
		String groupname = b.getString("groupname");
		groupNameEditor = (EditText) findViewById(R.id.group_name_editor);
		groupNameEditor.setText(groupname);
		
		//默认弹出软键盘
		groupNameEditor.postDelayed(new Runnable() {
			public void run() {
				// Runs 200 ms after creation and re-reads the text so the cursor lands after the
				// last character, e.g. a 4-character name gets selection 4; the keyboard is
				// requested only if the editor actually took focus.
				String groupname = groupNameEditor.getText().toString();
				groupNameEditor.setSelection(groupname.length());
				boolean checkFocus = groupNameEditor.requestFocus();
				if (checkFocus) {
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.showSoftInput(groupNameEditor, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 200);
	}
	
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("群聊名称");
		mTitleBar.setRightBtnText("保存");
		mTitleBar.setTopRightClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Only the check trims: "  " is refused, but " team " is returned with its spaces.
				if(!StringUtils.isBlank(groupNameEditor.getText().toString().trim())){
					Intent intent = new Intent();
					intent.putExtra("groupname", groupNameEditor.getText().toString());
					setResult(RESULT_OK ,intent);
					finish();
				}else{
					DialogFactory.showAlert(ChatSettingGroupNameModifyActivity.this,"群组名称不能为空", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}}, null);
				}
				
			}
			
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		EContactApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.activityResumed();
	}
}
