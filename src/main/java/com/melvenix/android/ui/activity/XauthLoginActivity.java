/*
 * Login screen that offers the last-used account name from UserPrefs as a list entry. Tapping the
 * entry copies the name into the account field, and delLoginUser removes the entry from the list
 * and from LoginUserDaoHelper. The login button checks both fields and passes them to
 * RegisterFlowUtil.startVerifyUser. On success it continues with MessageUtils.remoteAuth; on
 * failure it shows a toast.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.domain.User;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.adapter.LoginPersonListAdapter;
import com.melvenix.android.util.MessageUtils;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换网络后的登录界面：上次登录的帐号可点选或删除，再输入密码登录
 */
public class XauthLoginActivity extends KDBaseActivity {
	private final List<LoginPersonTemp> logins = new ArrayList<LoginPersonTemp>();
	private LoginPersonListAdapter adapter;
	private EditText nameEdit;
	private EditText pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xauth_login);
		nameEdit = (EditText) findViewById(R.id.xauth_name);
		pwdEdit = (EditText) findViewById(R.id.xauth_password);
		nameEdit.setHint("帐号");
		pwdEdit.setHint("密码");
		User user = UserPrefs.getUser();
		String lastName = UserPrefs.getLoginUserName();
		// The list gets an entry only when a last login name was saved. Its id stays null if
		// UserPrefs holds no user.
		if (!StringUtils.isBlank(lastName)) {
			LoginPersonTemp login = new LoginPersonTemp();
			login.id = user != null ? user.id : null;
			login.name = lastName;
			logins.add(login);
		}
		ListView list = (ListView) findViewById(R.id.login_person_list);
		// The adapter shares the logins list itself, so removing an entry and calling
		// notifyDataSetChanged is enough to update the rows.
		adapter = new LoginPersonListAdapter(this, logins);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				nameEdit.setText(logins.get(position).name);
			}
		});
		Button login = (Button) findViewById(R.id.xauth_login);
		login.setText("登录");
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * 删除一条保存的登录帐号
	 */
	public void delLoginUser(int position) {
		// A position outside the list throws IndexOutOfBoundsException before anything is deleted
		// from storage.
		LoginPersonTemp login = logins.remove(position);
		new LoginUserDaoHelper().deleteLogin(login.id, login.name);
		adapter.notifyDataSetChanged();
	}

	private void login() {
		String name = nameEdit.getText().toString().trim();
		// The name is trimmed but the password is kept exactly as typed, since spaces can be part
		// of it.
		String pwd = pwdEdit.getText().toString();
		if (StringUtils.isBlank(name) || StringUtils.isBlank(pwd)) {
			ToastUtils.showMessage(this, "请输入帐号和密码");
			return;
		}
		RegisterFlowUtil.getInstance().startVerifyUser(this, name, pwd, new RegisterFlowUtil.VerifyUserListener() {
			@Override
			public void onSuccess(User user) {
				// remoteAuth is called with a null second argument once the account has been
				// verified.
				MessageUtils.remoteAuth(XauthLoginActivity.this, null);
			}

			@Override
			public void onFailed(int code, String errMsg) {
				// If the server gives no message, a generic "登录失败" text is shown.
				ToastUtils.showMessage(XauthLoginActivity.this, StringUtils.isBlank(errMsg) ? "登录失败" : errMsg);
			}
		});
	}

	@Override
	public boolean enableUnlock() {
		return false;
	}
}
