/*
 * Decides at launch which screen comes next. onCreate exits the process when free internal storage
 * is under 5 MB. Otherwise it copies launch extras into fields. onStart posts a task that loads
 * the device id, token pair and runtime config, and logs the user out when the extras point to
 * another account or carry a third-party token. About one second after onCreate it calls
 * gotoWhere. gotoWhere checks the login flags, a one-time upgrade, the launcher shortcuts and the
 * stored open token and server URL, then opens the welcome, login or home flow and finishes.
 */
package com.melvenix.android.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.config.UserManager;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.XauthByThridPartyPacket;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.update.UpgradTo30;
import com.melvenix.android.update.upgradTask;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.login.ECLoginActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * 启动Activity,根据情况转向其他Activity
 * 
 */
public class StartActivity extends KDBaseActivity {

	/**
	 * Loaded from UserPrefs in initParams; gotoWhere and checkFromThirdPartApp treat the user as
	 * signed in only when both this and tokenSecret have text.
	 */
	private String token;
	private String tokenSecret;
	/**
	 * Set in onCreate, so the one-second splash wait is measured from creation, not from each
	 * onStart.
	 */
	private long startTime = 0;
	private Handler mHandler = new Handler();
	/**
	 * Filled from the "modle" extra; a non-blank value opens the login screen straight from
	 * onCreate and is passed on to that screen.
	 */
	private String checkFlag="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		long ms = AndroidUtils.getAvailableInternalMemorySize();
		// 5 * 1024 * 1024 = 5,242,880 bytes; below that the app shows a message and exits instead
		// of starting.
		if (ms < 5 * 1024 * 1024) { // condition less than 5M
			// prompt user
			new Thread() {
				public void run() {
					Looper.prepare();
					Toast.makeText(getApplicationContext(),
							"内存空间已满，应用无法启动",
							Toast.LENGTH_SHORT).show();
					Looper.loop();
				};
			}.start();

			try {
				// The 1.5 s pause gives the toast time to appear before the process dies; an
				// interrupt only shortens the wait.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			// abort start,kill this application
			this.finish();
			// Both the kill and System.exit end the process, so super.onCreate is never reached on
			// this branch.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		} else {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.act_start);
			startTime = System.currentTimeMillis();
			
			// Runs before onStart, so init and checkFromThirdPartApp see the extras already stored
			// in fields.
			getIntentFromThirdPartApp();
			
			// When the switch-company flag and both lock flags are all set, the in-duration lock
			// and switch-company flags are cleared.
			if (AppPrefs.isSwitchcompany() && AppPrefs.islock() && AppPrefs.islockinduration()) {
				AppPrefs.setIslockinduration(false);
				AppPrefs.setisSwitchcompany(false);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Posted to the main thread so routing runs after onStart has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Execute the init() method
				init();
				/** Check and extract the intergation partner request params */
				checkFromThirdPartApp();

				// Check out whether update or not, jump to home page after 1
				// sec
				long restTime = 1000 - (System.currentTimeMillis() - startTime);
				// restTime = 1000 - elapsed. If onCreate was 300 ms ago, restTime is 700 and
				// gotoWhere is delayed 700 ms. At 950 ms elapsed, restTime is 50, which is under
				// 100, so it runs at once.
				if (restTime < 100) {
					gotoWhere();
				} else {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							gotoWhere();
						}
					}, restTime);
				}
			}
		});
	}

	@Override
	protected void onStop() {
		// Drops a pending gotoWhere so leaving the screen does not route. On return, onStart posts
		// again, but startTime is not reset.
		mHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	/**
	 * 为启动做的初始化方法.
	 * **/
	private void init() {
		HomeMainFragmentActivity.finishSelf();

		// Kept in a static field on the application class so other code can read the device id.
		MelvenixApplication.deviceId = TrackUtil.getDeviceInfo(this);
		DebugTool.info("deviceId", MelvenixApplication.deviceId);
		// Initialize param
		initParams();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so the splash cannot be closed before routing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Forwards every intent extra to the shell login screen when there are any. gotoWhere uses it
	 * while the upgrade task still has work or the upgrade-success flag is false.
	 */
	private void updateLoginActivity(){
		Bundle b = getIntent().getExtras();
		if(b != null){
			ShellUtils.gotoXTLoginActivity(this, b);
		}else{
			ShellUtils.gotoXTLoginActivity(this);
		}
		finish();
	}
	
	private void goLoginActivity(){
		Bundle b = getIntent().getExtras();
		if(b != null){
			ShellUtils.gotoXTLoginActivity(this, b);
		}else{
			ShellUtils.gotoXTLoginActivity(this);
		}
		finish();
	}
	
	/**
	 * With no saved login user name, opens ECLoginActivity with a slide animation; otherwise opens
	 * the shell login with any extras. Both paths finish this screen.
	 */
	private void goWelcomeActivity(){
		Uri uri = getIntent().getData();
		Bundle b = getIntent().getExtras();
		String logName = AppSPConfigModule.getInstance().fetchString("login_user_name");
		if(StringUtils.isBlank(logName)){
			Intent intent = new Intent(StartActivity.this, ECLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}else{
			if(b != null){
				ShellUtils.gotoXTLoginActivity(this, b);
			}else{
				ShellUtils.gotoXTLoginActivity(this);
			}
		}
		finish();
	}

	/**
	 * Needs a saved User; without one it falls back to the login screen.
	 */
	private void gotoFrame() {
		User user = UserPrefs.getUser();
		if (user != null) {
			boolean isNewo = ActivityUtils.is_new_or_big_update();
			
			if (isNewo) {
				ActivityIntentTools.gotoActivity(StartActivity.this,
						FunctionWizardActivity.class);
			} else {
				Uri uri = getIntent().getData();
				if (uri != null) {
					KLog.d("melvenix",uri.toString());

					Intent intent = new Intent(
							StartActivity.this,
							HomeMainFragmentActivity.class);
					// Each query parameter becomes a string extra: a link ending in ?a=1&b=2 gives
					// extras a="1" and b="2".
					for (String key : Utils.getQueryParameterNames(uri
							.getQuery())) {
						intent.putExtra(key, uri.getQueryParameter(key));
					}
					startActivity(intent);
				} else {
					RegisterFlowUtil.getInstance().checkForGotoHomeMainActivity(this);
				}
				finish();
			}
		} else {
			goLoginActivity();
		}
	}

	private String paramSource;
	private String paramThirdToken;
	private String paramCallback, paramDomainName, mobile_sign;

	private void initParams() {

		// Read for later use from the NOTIFICATION_TARGET_TYPE extra.
		mobile_sign = this.getIntent().getStringExtra(
				"NOTIFICATION_TARGET_TYPE");

		token = UserPrefs.getToken();
		tokenSecret = UserPrefs.getTokenSecret();
		/**
		 * Initialize Runtime configuration.
		 */
		RuntimeConfig.init(true);
	}

	private void gotoWhere() {
		if (!AppPrefs.isIs_login()) {
			// A user who is not logged in is marked as already cleared, so the person-index clear
			// below never runs after they log in.
			AppPrefs.setHasClearUpdateUserInfos();
			goWelcomeActivity();
		} else {
			
			// For logged-in users, the person index is cleared once; the flag then stops it from
			// running again.
			if(AppPrefs.getHasClearUpdateUserInfos() == false ){
				ECUtils.clearPersonIndex();
				AppPrefs.setHasClearUpdateUserInfos();
			}
			
			// Runs the upgrade check until it has been marked done. If the task still has work, it
			// goes to login and returns early, skipping the shortcut check.
			if(AppPrefs.getUpdateTo30()==false){
				upgradTask task = new UpgradTo30(this);
				if (((UpgradTo30)task).hasShortCut()) {
					AppPrefs.setCheck_shortCut(true);
				}
				if(task.hasUpgrad()){
					updateLoginActivity();
					return;
				}else{
					AppPrefs.updated30();
					
				}
			}
			// Runs before the final routing whenever the upgrade step did not return early.
			checkShortcut();
			if(AppPrefs.getIfUpTo30Success() == false){
				updateLoginActivity();
			}else{
				String openToken = AppSPConfigModule.getInstance().fetchString(
						"openToken");
				
				String serverUrl = ShellSPConfigModule.getInstance().getServerUrl();
		
				// Both the open token and the server URL are needed to talk to the server; if
				// either is blank, the user goes to the welcome flow.
				if (StringUtils.isBlank(openToken)||StringUtils.isBlank(serverUrl)) {
					goWelcomeActivity();
				}else{
					// The endpoint and open token are registered with HttpRemoter before any route
					// is chosen, so later requests can use them.
					HttpRemoter.setupEMPServerEndPoint(serverUrl);
					HttpRemoter.regOpenToken(openToken);
					Log.e("hiih", serverUrl);
					
					// Requests from other apps (source param) are handled first.
					if (StringUtils.hasText(paramSource)) {
						// huawei
						if (paramSource.equals("huawei")) {
							
						}
		
						// When a source extra is present, a stored token pair installs an OAuth
						// consumer signed with the app key and secret and opens the home frame;
						// without the pair, the login screen gets the extras.
						if (StringUtils.hasText(token)
								&& StringUtils.hasText(tokenSecret)) {
							OAuthConsumer oAuthConsumer = new CommonsHttpOAuthConsumer(
									MelvenixConfiguration.CONSUMER_KEY,
									MelvenixConfiguration.CONSUMER_SECRET);// initialize
																			// authorize
							oAuthConsumer.setTokenWithSecret(token, tokenSecret);
							HttpManager.getInstance().setAuthConsumer(oAuthConsumer);
		
							gotoFrame();
						} else {
							login();
						}
					} else { // Normal
						if (StringUtils.hasText(token)
								&& StringUtils.hasText(tokenSecret)) {
							OAuthConsumer oAuthConsumer = new CommonsHttpOAuthConsumer(
									MelvenixConfiguration.CONSUMER_KEY,
									MelvenixConfiguration.CONSUMER_SECRET);
							oAuthConsumer.setTokenWithSecret(token, tokenSecret);
							HttpManager.getInstance().setAuthConsumer(oAuthConsumer);
		
							 gotoFrame();
						}else if (!StringUtils.isBlank(openToken)&&!StringUtils.isBlank(serverUrl)){
							RegisterFlowUtil.getInstance().setIsLoginMelveNixSuccess(false);
							RegisterFlowUtil.getInstance().checkForGotoHomeMainActivity(this);
							finish();
						}
						else {
							goWelcomeActivity();
						}
					}
				}
			}
		}	
	}

	/**
	 * Hands the username, password and checkFlag from the intent to ECLoginActivity, then
	 * finishes.
	 */
	private void login() {
		/** Login Screen */
		Bundle bargs = new Bundle();
		bargs.putString("userName", mUserName);
		bargs.putString("userPassword", mPassword);
		bargs.putString("checkFlag", checkFlag);
		Intent intent = new Intent(StartActivity.this, ECLoginActivity.class);
		intent.putExtras(bargs);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);

		finish();
	}

	private HttpManager mHttpManager = HttpManager.getInstance();
	/**
	 * Holds the id returned when the third-party request is queued.
	 */
	private int http_id = 0;

	// 从第三方登录
	private void doThirdPartLogin() {

		// The consumer starts without a token. On success, the returned token pair goes to that
		// consumer and to UserPrefs, then the credentials are verified. On failure, a toast is
		// shown.
		OAuthConsumer auth = new CommonsHttpOAuthConsumer(
				MelvenixConfiguration.CONSUMER_KEY,
				MelvenixConfiguration.CONSUMER_SECRET);
		mHttpManager.setAuthConsumer(auth);

		HttpClientKDPacket hukPacket = new XauthByThridPartyPacket(
				paramThirdToken);

		http_id = mHttpManager.getConcurrentEngineManager().putHttpEngine(
				hukPacket,
				getApplicationContext(),
				new GJHttpCallBack<XauthByThridPartyPacket>() {

					@Override
					public void onSuccess(
							int Id,
							com.melvenix.android.packet.XauthByThridPartyPacket packet) {
						mHttpManager
								.getAuthConsumer()
								.setTokenWithSecret(packet.mOauthToken,
										packet.mTokenSecret);
						UserPrefs.setToken(packet.mOauthToken,
								packet.mTokenSecret);

						verifyCredentialsPacket();

					}

					@Override
					public void onFail(
							int Id,
							com.melvenix.android.packet.XauthByThridPartyPacket packet,
							AbsException exception) {
						Toast.makeText(StartActivity.this,"登陆失败1", Toast.LENGTH_LONG).show();
						Log.i("wwpppwp", exception.msg);
						
					}
				});
	}

	/**
	 * Verification is delegated to RegisterFlowUtil; its success callback does nothing here, and a
	 * failure shows a toast.
	 */
	private void verifyCredentialsPacket() {
		RegisterFlowUtil
				.getInstance().verifyCredentialsPacket(this,
						new RegisterFlowUtil.RegisterFlowListener() {

							@Override
							public void onSuccess(User user) {
							}

							@Override
							public void onFailed(AbsException exception) {
								// show error msg
								Toast.makeText(StartActivity.this,"登陆失败2", Toast.LENGTH_LONG).show();
								Log.i("wwpppwp", exception.msg);
							}
						}, false);
	}
	/**
	 * Copies the credentials into RegisterFlowUtil's static fields, then opens the shell login
	 * with them.
	 */
	private void doLogin() {
		RegisterFlowUtil.loginAccount = mUserName;
		RegisterFlowUtil.loginPwd = mPassword;
		Log.i("wwpppwp", "mUserName3333= " + mUserName);
		
		Bundle arguments = new Bundle();
		arguments.putString("userName", mUserName);
		arguments.putString("userPassword", mPassword);

		ShellUtils.gotoXTLoginActivity(this, arguments);
	}

	private String paramAuth, mUserName, mPassword;

	private void getIntentFromThirdPartApp() {
		paramAuth = this.getIntent().getStringExtra("auth");
		paramSource = this.getIntent().getStringExtra("source");
		paramThirdToken = this.getIntent().getStringExtra("third_token");
		paramCallback = this.getIntent().getStringExtra("callback");
		paramDomainName = this.getIntent().getStringExtra("domain_name");
		checkFlag = this.getIntent().getStringExtra("modle");

		// When UrlEncoded is true, username and password are decoded as UTF-8: "a%40b" becomes
		// "a@b" and "+" becomes a space.
		boolean isUrlEncoded = this.getIntent().getBooleanExtra("UrlEncoded",
				false);
		if (isUrlEncoded) {
			try {
				mUserName = URLDecoder.decode(this.getIntent()
						.getStringExtra("username"), "UTF-8");
				mPassword = URLDecoder.decode(this.getIntent()
						.getStringExtra("password"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			mUserName = this.getIntent().getStringExtra("username");
			mPassword = this.getIntent().getStringExtra("password");
		}

		Log.i("wwpppwp", "userName = " +mUserName);
		
		DebugTool.debug("Get param from third party application."
				+ "paramThirdToken =" + paramThirdToken);
		// The check uses trim, so a flag of only spaces does not count as set.
		if(null != checkFlag && checkFlag.trim().length() >0){
			login();//根据自己的传参进行登陆页面
		}
	}

	private void checkFromThirdPartApp() {
		// A third-party token always clears the current session first.
		if (StringUtils.hasText(paramThirdToken)) {
			UserManager.logoutUser(this);
		}
		if (StringUtils.hasText(mUserName)) {
			// The session is kept only when a token pair exists and the passed username equals the
			// stored login name; any other username logs the user out.
			if (StringUtils.hasText(token) && StringUtils.hasText(tokenSecret)
					&& mUserName.equals(UserPrefs.getLoginUserName()))
				;
			else {
				UserManager.logoutUser(this);
			}
		}
	}

	private final String ipAddress = "mobile.company.example";
	
	@Override
	public boolean enableUnlock() {
		return false;
	}
	
	/**
	 * Broadcasts the launcher's uninstall-shortcut intent for the given title and component class;
	 * delShortcut2 does the same with the other class name.
	 */
	private void delShortcut(String title){
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		//快捷方式名称  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title); 
		String appClass="com.melvenix.clientactivities.ACT_Start";
		
			ComponentName comp = new ComponentName(getPackageName(), appClass);  
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(Intent.ACTION_MAIN).setComponent(comp));
		sendBroadcast(shortcut);
	}
	
	private void delShortcut2(String title){
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		//快捷方式名称  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title); 
		String appClass="com.melvenix.client.activities.ACT_Start";
		
			ComponentName comp = new ComponentName(getPackageName(), appClass);  
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(Intent.ACTION_MAIN).setComponent(comp));
		sendBroadcast(shortcut);
	}
	
	private void checkShortcut() {
		// Runs once: after the flag is set it is skipped. gotoWhere also sets the flag when the
		// upgrade task reports a shortcut.
		if (AppPrefs.isCheck_shortCut()) {
			return;
		}else{
			// Removes old shortcuts under two titles and both class names before adding the
			// current one.
			delShortcut("金蝶微博");
			delShortcut2("金蝶微博");
			delShortcut("云之家");
			delShortcut2("云之家");
			ActivityUtils.addShortCut(this);
			AppPrefs.setCheck_shortCut(true);
		}
	}
}
