/*
 * Shows a dialog-style screen after a share finishes and decides where the user goes next. The
 * group comes from the intent's "groupId", or from the cache by "userId" when that is blank, and
 * is loaded only when an id is found. The intent's "shareType" picks the layout: light-app shares
 * show a single "确定" button that opens the chat for the group, while other shares offer a return
 * button and a button that opens the home screen.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

public class DialogShareSuccessActivity extends Activity {

	private Button back_to_applications;//返回操作Button
	private Button stay_in_paper;//留在工作圈Button

	private String userId;//用户Id
	private String groupId;//群组Id
	private Activity that = this;
	private Group group = null;//群组实例
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_dialog_success);
		userId = getIntent().getStringExtra("userId");
		groupId = getIntent().getStringExtra("groupId");
		
		// With no group id in the intent, the cache lookup by user id supplies one; if that is
		// blank too, group stays null.
		if(StringUtils.isBlank(groupId)){
			groupId = Cache.getSingleGroupid(userId);
		}
		
		if(!StringUtils.isBlank(groupId)){
			group = Cache.loadGroup(groupId);
		}
		final String appName = getIntent().getStringExtra("appName");
		final String shareType = getIntent().getStringExtra("shareType");
		stay_in_paper = (Button) findViewById(R.id.stay_in_paper);
		back_to_applications = (Button) findViewById(R.id.back_to_applications);
		// A blank appName gives "返回应用", and an appName of "Mail" gives "返回Mail".
		back_to_applications.setText("返回" + (StringUtils.isBlank(appName) ? "应用" : appName));
		
		
		back_to_applications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//-1代表成功
				setResult(RESULT_OK);
				finish();
				// This activity is finished first, and then HomeMainFragmentActivity.finishSelf()
				// is called as well.
				HomeMainFragmentActivity.finishSelf();
			}
		});
		
		// Light-app shares hide the return button, so only the relabelled stay button remains.
		if(ShareConstants.ShareTypes.LIGHT_APP.value().equals(shareType)){
			back_to_applications.setVisibility(View.GONE);
			stay_in_paper.setText("确定");
		}
		
		stay_in_paper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_OK);
				//如果是轻应用分享，直接返回会话界面
				if(ShareConstants.ShareTypes.LIGHT_APP.value().equals(shareType)){
					// Without a loaded group there is no chat to open, so the dialog just closes.
					if(group != null){
						// The "light_app_share" broadcast goes out before the chat screen is
						// started.
						that.sendBroadcast(new Intent("light_app_share"));
						gotoChatActivity(group);
					}else{
						finish();
					}
				}else{
					// This activity is not finished on this path.
					ActivityIntentTools.gotoActivity(DialogShareSuccessActivity.this,
							HomeMainFragmentActivity.class);
				}
			}
		});
	}

	private void gotoChatActivity(Group group){
		Intent intent = new Intent();
		intent.setClass(this, ChatActivity.class);
		intent.putExtra("groupId", group.groupId);
		intent.putExtra("header", group);
		intent.putExtra("title", group.groupName);
		// A group with exactly one participant also passes that participant's id as "userId".
		int cntPerson = group.paticipant.size();
		if(cntPerson == 1) {
			intent.putExtra("userId", group.paticipant.get(0).id);
		}
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns before super.onKeyDown, so the default back handling never runs and
		// the user has to press one of the buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回事件
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
