/*
 * Collects a name and a phone number and checks the number. It then fetches an invitation link and
 * opens the SMS app addressed to that number with the invitation text. Only the phone number is
 * used in the request and the SMS. Subclasses change sourceType to send their own source value
 * through the same flow.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

/**
 * 手机号邀请：输入姓名和手机号，取邀请链接后用短信发给对方
 */
public class InvitesPhoneNumberActivity extends SwipeBackActivity {
	/**
	 * Protected so that a subclass can fill both fields, for example from a picked contact.
	 */
	protected EditText nameEdit;
	protected EditText phoneEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invites_phone);
		nameEdit = (EditText) findViewById(R.id.invites_phone_name);
		phoneEdit = (EditText) findViewById(R.id.invites_phone_number);
		nameEdit.setHint("姓名");
		phoneEdit.setHint("手机号");
		Button send = (Button) findViewById(R.id.invites_phone_send);
		send.setText("发送邀请");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInvite();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("手机号邀请");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * Subclasses override this to tag the request; this screen sends "1".
	 */
	protected String sourceType() {
		return "1";
	}

	private void sendInvite() {
		final String phone = phoneEdit.getText().toString().trim();
		// The trimmed number must pass VerifyTools.isPhoneNumber before any network call is made.
		if (!VerifyTools.isPhoneNumber(phone)) {
			ToastUtils.showMessage(this, "请输入正确的手机号");
			return;
		}
		InviteLink.fetch(this, getIntent().getStringExtra(InvitesColleaguesActivity.KEY_ISINVITATION_APPROVE),
				sourceType(), new InviteLink.Listener() {
					@Override
					public void onLink(String url, String text) {
						// phone is captured when the button is pressed, so edits made while the
						// link loads do not change the recipient.
						Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
						sms.putExtra("sms_body", text);
						startActivity(sms);
					}
				});
	}
}
