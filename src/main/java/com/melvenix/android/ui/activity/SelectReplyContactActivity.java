/*
 * Lets the user pick several members of the "groupId" conversation, leaving out the current user.
 * The picks come back as a list of User objects under "reply_contact_result". The members list and
 * the shown names are filled in step, so a checked list position is also the index of the person
 * in members.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.User;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ 提及：从会话（"groupId"）成员中多选，以 "reply_contact_result"（List&lt;User&gt;）返回
 */
public class SelectReplyContactActivity extends SwipeBackActivity {
	private final List<PersonDetail> members = new ArrayList<PersonDetail>();
	private ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_reply_contact);
		List<PersonDetail> all = XTMessageDataHelper.loadPaticipant(getIntent().getStringExtra("groupId"));
		List<String> names = new ArrayList<String>();
		if (all != null) {
			for (PersonDetail p : all) {
				// Null entries and the logged-in user (Me.get().id) are skipped, so nobody can
				// pick themselves.
				if (p != null && !p.id.equals(Me.get().id)) {
					members.add(p);
					names.add(p.name);
				}
			}
		}
		list = (ListView) findViewById(R.id.reply_contact_list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		Button ok = (Button) findViewById(R.id.reply_contact_ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<User> users = new ArrayList<User>();
				SparseBooleanArray checked = list.getCheckedItemPositions();
				// Checked positions are read in list order, so the users come back in the order
				// they are listed. With nothing checked, an empty list is still returned with
				// RESULT_OK.
				for (int i = 0; i < members.size(); i++) {
					if (checked != null && checked.get(i)) {
						User u = new User();
						u.id = members.get(i).id;
						u.screenName = members.get(i).name;
						users.add(u);
					}
				}
				Intent data = new Intent();
				// The cast selects the putExtra overload for Serializable values.
				data.putExtra("reply_contact_result", (Serializable) users);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("选择提醒的人");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
