/*
 * Dialog built in code for an empty address book: a tip line and two full-width buttons. Each
 * button closes the dialog and starts a fixed activity. The views are made in the constructor and
 * set as content in onCreate.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.NavOrgActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;

/**
 * Shown when the address book has nobody yet: offers to find colleagues in the organisation or
 * to invite them.
 */
public class ColleaguesSelectDialog extends KdBaseDialog {

	private final LinearLayout mContent;

	public ColleaguesSelectDialog(final Context context) {
		super(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);
		mContent.setPadding(pad, pad, pad, pad);
		TextView tip = new TextView(context);
		tip.setText("通讯录中还没有同事");
		mContent.addView(tip);
		// Each intent is built once from the constructor's context and reused on every tap, so a
		// second tap starts the same screen again.
		addButton("从组织架构中查找", new Intent(context, NavOrgActivity.class));
		addButton("邀请同事加入", new Intent(context, InvitesColleaguesActivity.class));
	}

	private void addButton(String text, final Intent intent) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog before starting the screen, so the dialog is gone when the
				// user comes back.
				dismiss();
				getContext().startActivity(intent);
			}
		});
		mContent.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mContent);
	}
}
