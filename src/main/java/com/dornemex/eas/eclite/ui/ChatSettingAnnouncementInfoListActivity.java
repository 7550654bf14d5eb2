/*
 * Shows a read-only list with the cached group's announcement for the id passed as the "groupid"
 * extra.
 */
package com.dornemex.eas.eclite.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群公告列表：显示本地缓存群（"groupid"）的公告
 */
public class ChatSettingAnnouncementInfoListActivity extends SwipeBackActivity {

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so the closing screen slides out to the right.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_announcement_list);
		ListView list = (ListView) findViewById(R.id.announcement_list);
		List<String> items = new ArrayList<String>();
		Group group = Cache.loadGroup(getIntent().getStringExtra("groupid"));
		// A group missing from Cache, or one with a blank message, adds nothing, and the list then
		// holds only the placeholder line; it never has more than one item.
		if (group != null && !StringUtils.isBlank(group.groupMessage)) {
			items.add(group.groupMessage);
		}
		if (items.isEmpty()) {
			items.add("暂无群公告");
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("群公告");
		// Hidden because this read-only list has no action to offer.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
