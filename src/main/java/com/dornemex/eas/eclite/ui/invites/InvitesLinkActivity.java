/*
 * Fetches an invitation link as soon as the screen opens and shows the resulting message. The user
 * can then share that message as plain text through the system share chooser.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 链接邀请：向服务器取邀请链接并显示，可发给同事
 */
public class InvitesLinkActivity extends SwipeBackActivity {
	private TextView linkText;
	private String inviteText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invites_link);
		linkText = (TextView) findViewById(R.id.invites_link_text);
		Button send = (Button) findViewById(R.id.invites_link_send);
		send.setText("发送邀请链接");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// inviteText stays null until a fetch succeeds, so after a failed fetch the button
				// does nothing.
				if (inviteText != null) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, inviteText);
					startActivity(Intent.createChooser(share, "发送邀请"));
				}
			}
		});
		// The approval flag comes from the caller's extras; when it is absent, InviteLink.fetch
		// sends "1". This screen always sends source type "3".
		InviteLink.fetch(this, getIntent().getStringExtra(InvitesColleaguesActivity.KEY_ISINVITATION_APPROVE), "3",
				new InviteLink.Listener() {
					@Override
					public void onLink(String url, String text) {
						inviteText = text;
						linkText.setText(text);
					}
				});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("链接邀请");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
