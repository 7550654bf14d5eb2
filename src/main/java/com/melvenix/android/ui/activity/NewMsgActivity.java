/*
 * Hosts a NewMsgFragment that fills the group_timeline container, and sets the title bar from the
 * intent's show type. initDatas reads the show type (1 when absent), public id, group name and
 * current group, and adjusts the title before the fragment is created, so the fragment receives
 * the public id and group. initTitleBar first sets a default title with a hidden right button.
 * resetTitleBar then overrides these for types 1, 2 and 3.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;

public class NewMsgActivity extends SwipeBackActivity{

	private String publicId;
	private String groupName;
	private NewMsgFragment newMsgFragment = null;
	private int showType; 
	private Group currentGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_group_timeline);
		// Must run before the fragment is built, since the fragment is given publicId and
		// currentGroup read here.
		initDatas(getIntent());
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		newMsgFragment = NewMsgFragment.newInstance(showType);
		newMsgFragment.setPublicId(publicId);
		newMsgFragment.setCurrentGroup(currentGroup);
		ft.replace(R.id.group_timeline, newMsgFragment);
		ft.commit();
		
	}
	
	private void resetTitleBar(int showType){
		switch (showType) {
		// Type 1 chooses between two public-account titles by the current user's company, and
		// shows a right button with empty text whose listener does nothing.
		case 1:
			if(Me.isKingdeeCompany())
				mTitleBar.setTopTitle(R.string.title_public_account_kingdee);
			else
				mTitleBar.setTopTitle(R.string.title_public_account);
			mTitleBar.setRightBtnStatus(View.VISIBLE);
			mTitleBar.setRightBtnText("");
			mTitleBar.setTopRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			break;
		case 2:
			mTitleBar.setTopTitle(R.string.title_mutil_sessions);
			break;
		// Type 3 uses the group name as the title, and its right button opens the chat for
		// publicId. Other values keep the default title from initTitleBar.
		case 3:
			mTitleBar.setTopTitle(groupName);
			mTitleBar.setRightBtnStatus(View.VISIBLE);
			mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_fayan);
			mTitleBar.setTopRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityIntentTools.gotoChatActivityByPublicManager(NewMsgActivity.this, publicId);
				}
			});
			break;
		}
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.title_public_account);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
	
	
	/**
	 * 初始化数据 
	 * @param intent
	 */
	public void initDatas(Intent intent){
		if (intent == null) {
			finish();
		} else {
			showType = intent.getIntExtra("ShowType", 1);
			publicId = intent.getStringExtra("PublicId");
			groupName = intent.getStringExtra("GroupName");
			currentGroup = (Group)intent.getSerializableExtra("CurrentGroup");
			resetTitleBar(showType);
		}
	}
	
}
