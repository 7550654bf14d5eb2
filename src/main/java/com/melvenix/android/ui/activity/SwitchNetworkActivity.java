/*
 * Splash shown while switching network. It reads the target network extras, clears the stored
 * network, resets the runtime config, and about two seconds after onCreate opens the home frame if
 * an auth consumer exists, otherwise the xauth login.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Count;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

public class SwitchNetworkActivity extends KDBaseActivity {
	
	/**
	 * Intent extra keys read in initParams.
	 */
	public static final String NETWORK_TYPE = "NETWORK_TYPE";
	public static final String NETWORK = "NETWORK";
	public static final String IS_MOBILE_SIGN = "IS_MOBILE_SIGN";
	
	private String network;
	private String network_type;
	
	private long startTime = 0;
	
	private boolean isMobileSign = false;
	
	private Bitmap mBgBitmap;
	
	//缺省转向时间
	private long MIN_TIME = 2*1000l;
	
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_network);
		initParams();
		
		startTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		mHandler.post(new Runnable() {
			public void run() {
				// restTime = MIN_TIME - elapsed; for example, 2000 - 500 = 1500 ms of delay. Under
				// 100 it routes at once.
				long restTime = MIN_TIME - (System.currentTimeMillis() - startTime);
				if (restTime < 100) {
					gotoWhere();
				} else {
					mHandler.postDelayed(new Runnable() {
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
		// Cancels pending routing when the screen stops; onStart posts again on return.
		mHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Frees the background bitmap's memory when one was set.
		if(mBgBitmap != null){
			mBgBitmap.recycle();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goLoginActivity(){
		Intent intent = new Intent(getApplicationContext(), XauthLoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void gotoFrame(){
		Intent intent = new Intent(getApplicationContext(), HomeMainFragmentActivity.class);
		// The MS target type tells the home frame that this came from mobile sign.
		if (isMobileSign) {
			intent.putExtra("NOTIFICATION_TARGET_TYPE", "MS");
		}
		startActivity(intent);
		finish();
	}
	
	/***
	 * 为启动做的初始化方法.
	 *****/
	private void initParams(){
		network = this.getIntent().getStringExtra(NETWORK);
		network_type = this.getIntent().getStringExtra(NETWORK_TYPE);
		isMobileSign = this.getIntent().getBooleanExtra(IS_MOBILE_SIGN, false);
		// Clears the stored network, then resets the runtime config with a fresh Count. The
		// network type is applied only when it is not empty.
		UserPrefs.setNetwork("");
		/**
		 * 初始化运行时的配置
		 */
		RuntimeConfig.init();
		RuntimeConfig.setCount(new Count());
		if (!Utils.isEmptyString(network_type)) {
			RuntimeConfig.setCurrentNetworkType(network_type);
		}

	}

	private void gotoWhere(){
		// A present auth consumer counts as signed in.
		if(HttpManager.getInstance().getAuthConsumer() != null){
			gotoFrame();
		}else{
			goLoginActivity();
		}
	}
}
