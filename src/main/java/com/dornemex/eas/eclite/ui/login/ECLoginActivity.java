/*
 * Login screen that pre-fills the account and password from the launching Intent's extras, or else
 * from the last account name saved after a successful login. Pressing login checks that both
 * fields are non-blank, disables the button and verifies the credentials through RegisterFlowUtil.
 * On success the name is saved for next time and MessageUtils.remoteAuth runs; on failure the
 * button is re-enabled and the error is shown. enableUnlock returns false for this screen.
 */
package com.dornemex.eas.eclite.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.melvenix.android.domain.User;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.MessageUtils;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

/**
 * 登录界面：帐号和密码，登录走 RegisterFlowUtil.startVerifyUser，成功后登录 EMP 服务并进入主界面
 */
public class ECLoginActivity extends KDBaseActivity {
	private EditText nameEdit;
	private EditText pwdEdit;
	private Button loginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ec_login);
		nameEdit = (EditText) findViewById(R.id.login_name);
		pwdEdit = (EditText) findViewById(R.id.login_password);
		loginBtn = (Button) findViewById(R.id.login_btn);
		nameEdit.setHint("帐号");
		pwdEdit.setHint("密码");
		loginBtn.setText("登录");

		// 第三方应用带来的帐号、密码和模块
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// StartActivity.login() passes userName / userPassword, its hand-off to another user username / password
			String name = b.getString("userName") != null ? b.getString("userName") : b.getString("username");
			String password = b.getString("userPassword") != null ? b.getString("userPassword") : b.getString("password");
			if (name != null) {
				nameEdit.setText(name);
			}
			if (password != null) {
				pwdEdit.setText(password);
			}
			String checkFlag = b.getString("checkFlag");
			if (checkFlag != null) {
				// checkFlag is handed to ShellContextParamsModule only when the caller supplies
				// it.
				ShellContextParamsModule.getInstance().setCheckFlag(checkFlag);
			}
		} else {
			// Used only when the Intent has no extras at all; an Intent with extras but no name
			// leaves the field empty.
			String lastName = AppSPConfigModule.getInstance().fetchString("login_user_name");
			if (!StringUtils.isBlank(lastName)) {
				nameEdit.setText(lastName);
			}
		}

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		final String name = nameEdit.getText().toString().trim();
		// The account is trimmed but the password is kept as typed, so leading or trailing spaces
		// stay part of it.
		String pwd = pwdEdit.getText().toString();
		if (StringUtils.isBlank(name)) {
			ToastUtils.showMessage(this, "请输入帐号");
			return;
		}
		if (StringUtils.isBlank(pwd)) {
			ToastUtils.showMessage(this, "请输入密码");
			return;
		}
		// Disabled to block a second login while one is running; only the failure path re-enables
		// it.
		loginBtn.setEnabled(false);
		RegisterFlowUtil.getInstance().startVerifyUser(this, name, pwd, new RegisterFlowUtil.VerifyUserListener() {
			@Override
			public void onSuccess(User user) {
				// The trimmed name is stored under login_user_name, the key that onCreate reads
				// back.
				AppSPConfigModule.getInstance().putString("login_user_name", name);
				MessageUtils.remoteAuth(ECLoginActivity.this, null);
			}

			@Override
			public void onFailed(int code, String errMsg) {
				loginBtn.setEnabled(true);
				// A blank error message from the verifier is replaced with "登录失败".
				ToastUtils.showMessage(ECLoginActivity.this, StringUtils.isBlank(errMsg) ? "登录失败" : errMsg);
			}
		});
	}

	@Override
	public boolean enableUnlock() {
		return false;
	}
}
