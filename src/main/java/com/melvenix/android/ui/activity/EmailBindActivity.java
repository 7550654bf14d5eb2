/*
 * Lets the user enter an email address. It checks the trimmed text with VerifyTools.isEmail and
 * returns it as "email" with RESULT_OK, along with the caller's EmailBindFromWhere value. Leaving
 * without binding sets no result.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

/**
 * 绑定邮箱：输入邮箱，格式正确时以 "email" 返回
 */
public class EmailBindActivity extends SwipeBackActivity {
	private EditText emailEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_email_bind);
		emailEdit = (EditText) findViewById(R.id.email_bind_input);
		emailEdit.setHint("邮箱");
		Button ok = (Button) findViewById(R.id.email_bind_ok);
		ok.setText("绑定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so surrounding spaces neither fail the check nor appear in the result.
				String email = emailEdit.getText().toString().trim();
				if (!VerifyTools.isEmail(email)) {
					ToastUtils.showMessage(EmailBindActivity.this, "请输入正确的邮箱");
					return;
				}
				Intent data = new Intent();
				data.putExtra("email", email);
				// Echoes the caller's EmailBindFromWhere extra, or 0 if it was absent, so the
				// caller can tell which flow started this screen.
				data.putExtra("EmailBindFromWhere", getIntent().getIntExtra("EmailBindFromWhere", 0));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("绑定邮箱");
		// The title bar's right button is not used here and is hidden.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
