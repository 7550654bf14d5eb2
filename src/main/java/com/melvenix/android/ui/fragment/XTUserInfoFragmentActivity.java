/*
 * Shows one person's name, department, job title and phone, plus a chat button. The person comes
 * from the serialized "header" extra, or else from the cache by "userId"; with neither, the
 * activity closes at once. Depending on "isFromChat", the chat button either hands the person back
 * to the calling chat screen as the result or opens a new chat screen.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 人员资料：姓名、部门、职位、电话，可发起聊天。从聊天打开（"isFromChat"）时，
 * 以 userId、title、hasOpened、defaultPhone 返回给聊天界面
 */
public class XTUserInfoFragmentActivity extends SwipeBackActivity {
	private PersonDetail person;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xt_user_info);
		userId = getIntent().getStringExtra("userId");
		Object header = getIntent().getSerializableExtra("header");
		// A PersonDetail in "header" wins, so userId is only looked up when the header is absent
		// or of another type.
		person = header instanceof PersonDetail ? (PersonDetail) header : Cache.getPersonDetail(userId);
		if (person == null) {
			finish();
			// The return keeps the view setup below from using a null person.
			return;
		}
		((TextView) findViewById(R.id.user_info_name)).setText(StringUtils.emptyIfNull(person.name));
		((TextView) findViewById(R.id.user_info_department)).setText(StringUtils.emptyIfNull(person.department));
		((TextView) findViewById(R.id.user_info_jobtitle)).setText(StringUtils.emptyIfNull(person.jobTitle));
		((TextView) findViewById(R.id.user_info_phone)).setText(StringUtils.emptyIfNull(person.defaultPhone));
		Button chat = (Button) findViewById(R.id.user_info_chat);
		chat.setText("发消息");
		// The button is hidden on the user's own profile, when the person's id equals the id of
		// Me; a null id keeps it visible.
		chat.setVisibility(person.id != null && person.id.equals(Me.get().id) ? View.GONE : View.VISIBLE);
		chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoChat();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("个人资料");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void gotoChat() {
		if (getIntent().getBooleanExtra("isFromChat", false)) {
			Intent result = new Intent();
			result.putExtra("userId", person.id);
			result.putExtra("header", person);
			result.putExtra("title", person.name);
			// hasOpened goes back as a boolean: 0 or more gives true, e.g. 0 gives true and -1
			// gives false.
			result.putExtra("hasOpened", person.hasOpened >= 0);
			result.putExtra("defaultPhone", person.defaultPhone);
			setResult(RESULT_OK, result);
			finish();
			return;
		}
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("userId", person.id);
		intent.putExtra("header", person);
		intent.putExtra("title", person.name);
		intent.putExtra("defaultPhone", person.defaultPhone);
		startActivity(intent);
		// Finishing after startActivity puts the chat screen in place of this profile, so going
		// back from the chat skips it.
		finish();
	}
}
