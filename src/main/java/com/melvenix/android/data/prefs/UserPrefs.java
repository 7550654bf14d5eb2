/*
 * Static accessors over the SharedPreferences file melvenix_user_prefs for the logged-in user. It
 * holds the token pair, the user as JSON, account details, the current network, per-user switches
 * and the sign-in reminder settings. Getters return null or a fixed default for a missing key.
 * Setters commit synchronously. clearLogin ends a session by removing only the session keys.
 */
package com.melvenix.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.User;

/**
 * 登录用户的配置：token、用户信息、登录帐号及用户的设置
 */
public class UserPrefs {

	/**
	 * A file separate from AppPrefs, so clearing login data here never touches the device-wide
	 * settings.
	 */
	private static final String PREFS_NAME = "melvenix_user_prefs";

	private static final String TOKEN = "token";
	private static final String TOKEN_SECRET = "token_secret";
	private static final String USER = "user";
	private static final String USER_ACCOUNT = "user_account";
	private static final String USER_PASSWD = "user_passwd";
	private static final String BIND_PHONE = "bind_phone";
	private static final String NETWORK = "network";
	private static final String LOGIN_SUCCESS = "login_melvenix_success";
	private static final String HAS_SET_PWD = "has_set_pwd";
	private static final String SHOW_TOP_SET_AVATAR = "show_top_set_avatar";
	private static final String ADMIN_SHOW_TIPS = "admin_show_tips";
	private static final String AUTO_PUSH = "auto_push";
	private static final String SHOW_CALL_TIP = "show_call_tip";
	private static final String SHOW_CALL_TIP_STATUS = "show_call_tip_status";
	private static final String MS_LAST_SIGN_TIME = "ms_last_sign_time";
	private static final String MS_DAYS = "ms_days";
	private static final String MS_STARTWORK_TIME = "ms_startwork_time";
	private static final String MS_ENDWORK_TIME = "ms_endwork_time";
	private static final String MS_STARTWORK_ON = "ms_startwork_on";
	private static final String MS_ENDWORK_ON = "ms_endwork_on";

	private static SharedPreferences prefs() {
		return MelvenixApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Callers get null, not an empty string, when the key is missing.
	 */
	private static String getString(String key) {
		return prefs().getString(key, null);
	}

	private static void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	private static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	private static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static String getToken() {
		return getString(TOKEN);
	}

	public static String getTokenSecret() {
		return getString(TOKEN_SECRET);
	}

	public static void setToken(String token, String tokenSecret) {
		// Token and secret are written in one edit, so they always change together.
		prefs().edit().putString(TOKEN, token).putString(TOKEN_SECRET, tokenSecret).commit();
	}

	/** 当前登录的用户，保存为json */
	public static User getUser() {
		String json = getString(USER);
		// Missing or empty JSON reads as no user.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// Unparsable JSON is also caught and returned as null, so a damaged stored value looks the
		// same as a logged-out state.
		try {
			return new Gson().fromJson(json, User.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setUser(User user) {
		// Passing null writes null, which SharedPreferences treats as removing the key, so getUser
		// then returns null.
		putString(USER, user == null ? null : new Gson().toJson(user));
	}

	/** 登录帐号 */
	public static void setUserAccount(String account) {
		putString(USER_ACCOUNT, account);
	}

	/**
	 * Reads the account that setUserAccount wrote.
	 */
	public static String getLoginUserName() {
		return getString(USER_ACCOUNT);
	}

	public static void setUserPasswd(String passwd) {
		putString(USER_PASSWD, passwd);
	}

	/**
	 * Reads the value that setUserPasswd wrote.
	 */
	public static String getLoginUserPsd() {
		return getString(USER_PASSWD);
	}

	/** 绑定的手机号 */
	public static String getBindPhone() {
		return getString(BIND_PHONE);
	}

	public static void setBindPhone(String phone) {
		putString(BIND_PHONE, phone);
	}

	/** 当前所在的网络(工作圈) */
	public static void setNetwork(String network) {
		putString(NETWORK, network);
	}

	public static String getNetworkId() {
		// Returns null until setNetwork has been called, and again after clearLogin.
		return getString(NETWORK);
	}

	public static boolean isLoginMelveNixSuccess() {
		return getBoolean(LOGIN_SUCCESS, false);
	}

	public static void setLoginMelveNixSuccess(boolean success) {
		putBoolean(LOGIN_SUCCESS, success);
	}

	public static boolean getIfHasSetPwd() {
		return getBoolean(HAS_SET_PWD, false);
	}

	public static void setIfHasSetPwd(boolean hasSet) {
		putBoolean(HAS_SET_PWD, hasSet);
	}

	public static boolean getIfNeedShowTopSetAvatar() {
		// Defaults to true, so the prompt shows until it is turned off.
		return getBoolean(SHOW_TOP_SET_AVATAR, true);
	}

	public static void setIfNeedShowTopSetAvatar(boolean show) {
		putBoolean(SHOW_TOP_SET_AVATAR, show);
	}

	public static void setIfAdminNeedShowTips(boolean show) {
		putBoolean(ADMIN_SHOW_TIPS, show);
	}

	public static boolean isAutoPush() {
		// Defaults to true, so push stays on until the user disables it.
		return getBoolean(AUTO_PUSH, true);
	}

	public static void setAutoPush(boolean push) {
		putBoolean(AUTO_PUSH, push);
	}

	/** 来电提示 */
	public static boolean isShowCallTip() {
		return getBoolean(SHOW_CALL_TIP, false);
	}

	public static void setShowCallTip(boolean show) {
		putBoolean(SHOW_CALL_TIP, show);
	}

	public static boolean isShowCallTipStatus() {
		return getBoolean(SHOW_CALL_TIP_STATUS, false);
	}

	public static void setShowCallTipStatus(boolean show) {
		putBoolean(SHOW_CALL_TIP_STATUS, show);
	}

	/** 移动签到：最后一次签到时间 */
	public static long ms_getLastSignTime() {
		// Returns 0 when no sign-in time has been stored.
		return prefs().getLong(MS_LAST_SIGN_TIME, 0);
	}

	/** 移动签到：提醒的星期，如"23456"(周日为1) */
	public static String ms_getDaysNumber() {
		// Returns the stored string as it is, with no check on its format.
		return prefs().getString(MS_DAYS, "23456");
	}

	/** 移动签到：上班提醒时间，如"09:00" */
	public static String ms_getStartworkTime() {
		return prefs().getString(MS_STARTWORK_TIME, "09:00");
	}

	public static String ms_getEndworkTime() {
		// Pairs with ms_getStartworkTime and falls back to "18:00" when unset.
		return prefs().getString(MS_ENDWORK_TIME, "18:00");
	}

	public static boolean ms_isStartworkOn() {
		// Both reminders default to on until they are stored as false.
		return getBoolean(MS_STARTWORK_ON, true);
	}

	public static boolean ms_isEndworkOn() {
		return getBoolean(MS_ENDWORK_ON, true);
	}

	/** 注销时清除登录信息，保留登录帐号以便再次登录 */
	public static void clearLogin() {
		// Removes the token, secret, user, password, login flag and network in one commit, after
		// which getToken, getUser and getNetworkId return null. The account, bound phone, password
		// flag and other settings stay.
		prefs().edit().remove(TOKEN).remove(TOKEN_SECRET).remove(USER).remove(USER_PASSWD)
				.remove(LOGIN_SUCCESS).remove(NETWORK).commit();
	}
}
