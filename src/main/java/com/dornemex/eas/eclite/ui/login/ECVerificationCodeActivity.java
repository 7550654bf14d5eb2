/*
 * Verifies the account again with an SMS code sent to the phone passed under
 * UnlockGesturePasswordActivity.MOBILE_PHONE_NUMBER, using the code as the password. On success it
 * cancels the gesture timer, updates the two lock preferences, stops ZdLockService and closes the
 * screen. A 60-second countdown starts when the screen opens and after each successful resend,
 * keeping the resend button disabled until it ends. onDestroy cancels the countdown.
 */
package com.dornemex.eas.eclite.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.eas.eclite.message.openserver.OpenReacquireCodeRequest;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.unlockgesture.ZdLockService;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.TimerUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

/**
 * 短信验证码：忘记手势密码时，用发到手机（"mPhone"）的验证码作为一次性密码重新验证帐号，
 * 通过后关闭手势锁。可在 60 秒后重新获取验证码
 */
public class ECVerificationCodeActivity extends SwipeBackActivity {
	/**
	 * 60 × 1000 = 60000 milliseconds, that is, 60 seconds between resends.
	 */
	private static final long RESEND_WAIT = 60 * 1000;
	private String phone;
	private EditText codeEdit;
	private Button resendBtn;
	/**
	 * Shared by startCountDown and onDestroy, which cancels it so ticks stop touching the button
	 * after the screen is gone.
	 */
	private final TimerUtils timer = new TimerUtils();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_verification_code);
		phone = getIntent().getStringExtra(UnlockGesturePasswordActivity.MOBILE_PHONE_NUMBER);
		((TextView) findViewById(R.id.vcode_phone)).setText("验证码已发送到 " + StringUtils.emptyIfNull(phone));
		codeEdit = (EditText) findViewById(R.id.vcode_input);
		codeEdit.setHint("验证码");
		resendBtn = (Button) findViewById(R.id.vcode_resend);
		resendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resend();
			}
		});
		Button submit = (Button) findViewById(R.id.vcode_submit);
		submit.setText("确定");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		startCountDown();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("输入验证码");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void startCountDown() {
		// The button is disabled before the timer starts, so it cannot be pressed during the wait.
		resendBtn.setEnabled(false);
		timer.startTimer(RESEND_WAIT, new TimerUtils.TimerListener() {
			@Override
			public void timeOnTick(long seconds) {
				resendBtn.setText(seconds + " 秒后重新获取");
			}

			@Override
			public void timeOnFinish() {
				resendBtn.setEnabled(true);
				resendBtn.setText("重新获取验证码");
			}
		});
	}

	private void resend() {
		OpenReacquireCodeRequest request = new OpenReacquireCodeRequest();
		request.setPhone(phone);
		NetInterface.doHttpRemote(this, request, new OpenResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response response) {
				// On failure the button stays enabled, because it can only be pressed after the
				// previous countdown has finished, and the server's error text is shown.
				if (response.isOk()) {
					startCountDown();
				} else {
					ToastUtils.showMessage(ECVerificationCodeActivity.this, response.getError());
				}
			}
		});
	}

	private void submit() {
		String code = codeEdit.getText().toString().trim();
		if (StringUtils.isBlank(code)) {
			ToastUtils.showMessage(this, "请输入验证码");
			return;
		}
		// The phone number acts as the account and the typed code as the password.
		RegisterFlowUtil.getInstance().startVerifyUser(this, phone, code, new RegisterFlowUtil.VerifyUserListener() {
			@Override
			public void onSuccess(User user) {
				// The lock state is updated and the service stopped before finish, so the screen
				// closes only after the app is unlocked.
				Utils.cancelGestureTimer();
				AppPrefs.setIslock(false);
				AppPrefs.setIslockinduration(true);
				ZdLockService.stopService(getApplicationContext());
				finish();
			}

			@Override
			public void onFailed(int code, String errMsg) {
				// Failures keep the screen open so the user can retry or request a new code; a
				// blank message becomes "验证失败".
				ToastUtils.showMessage(ECVerificationCodeActivity.this, StringUtils.isBlank(errMsg) ? "验证失败" : errMsg);
			}
		}, true);
	}

	@Override
	protected void onDestroy() {
		timer.cancelTimer();
		super.onDestroy();
	}
}
