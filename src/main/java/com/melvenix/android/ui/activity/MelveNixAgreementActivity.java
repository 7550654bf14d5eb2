/*
 * Shows the user agreement from a string resource on a swipe-back screen titled 用户协议, with the
 * title bar's right button hidden.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 用户协议
 */
public class MelveNixAgreementActivity extends SwipeBackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_agreement);
		((TextView) findViewById(R.id.agreement_text)).setText(R.string.c5_agreement_text);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("用户协议");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
