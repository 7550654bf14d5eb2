/*
 * Keeps settings in Android SharedPreferences through one shared instance that is made on first
 * use. Per-enterprise values go to a file whose name is the prefix plus the cust3gNo, while the
 * server URL and the share limit go to one common file. Every write uses commit, so the value is
 * written to storage before the call returns. Each call looks the preferences up again from the
 * application context.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

/**
 * 按企业(cust3gNo)分开保存的配置，另有当前企业的服务器地址等
 */
public class ShellSPConfigModule {

	/**
	 * The enterprise number is appended to this to name that enterprise's file, e.g. cust3gNo
	 * "1001" gives the file "shell_sp_1001".
	 */
	private static final String SP_PREFIX = "shell_sp_";
	private static final String SHELL_SP = "shell_sp";
	private static final String SERVER_URL = "server_url";
	private static final String LIMIT_MOBILE_SHARE = "limit_mobile_share";

	private static ShellSPConfigModule instance;

	/**
	 * Synchronized so that two threads calling it first at the same time cannot each create an
	 * instance.
	 */
	public static synchronized ShellSPConfigModule getInstance() {
		if (instance == null) {
			instance = new ShellSPConfigModule();
		}
		return instance;
	}

	private SharedPreferences sp(String cust3gNo) {
		return MelvenixApplication.getContext().getSharedPreferences(SP_PREFIX + cust3gNo, Context.MODE_PRIVATE);
	}

	private SharedPreferences shellSp() {
		return MelvenixApplication.getContext().getSharedPreferences(SHELL_SP, Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 when the key is absent, so a stored 0 cannot be told apart from a missing value;
	 * the same holds for fectchLong.
	 */
	public int fectchInt(String cust3gNo, String key) {
		return sp(cust3gNo).getInt(key, 0);
	}

	public void putInt(String cust3gNo, String key, int value) {
		sp(cust3gNo).edit().putInt(key, value).commit();
	}

	public long fectchLong(String cust3gNo, String key) {
		return sp(cust3gNo).getLong(key, 0);
	}

	public void putLong(String cust3gNo, String key, long value) {
		sp(cust3gNo).edit().putLong(key, value).commit();
	}

	public boolean fetchBoolean(String cust3gNo, String key, boolean def) {
		return sp(cust3gNo).getBoolean(key, def);
	}

	public void putBoolean(String cust3gNo, String key, boolean value) {
		sp(cust3gNo).edit().putBoolean(key, value).commit();
	}

	/** 清除该企业的配置 */
	public void cleanSP(String cust3gNo) {
		// Empties only this enterprise's file; the common file with the server URL and share limit
		// is left as it is.
		sp(cust3gNo).edit().clear().commit();
	}

	/** 登录后得到的EMP数据服务器地址 */
	public String getServerUrl() {
		// Empty string until setServerUrl has stored a value.
		return shellSp().getString(SERVER_URL, "");
	}

	public void setServerUrl(String url) {
		shellSp().edit().putString(SERVER_URL, url).commit();
	}

	/** "1"时限制复制和分享消息 */
	public String getLimitMobileShare() {
		// Defaults to "0", so sharing is not limited until a value is stored.
		return shellSp().getString(LIMIT_MOBILE_SHARE, "0");
	}

	public void setLimitMobileShare(String limit) {
		shellSp().edit().putString(LIMIT_MOBILE_SHARE, limit).commit();
	}
}
