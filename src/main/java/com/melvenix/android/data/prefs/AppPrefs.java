/*
 * Static accessors over the SharedPreferences file melvenix_app_prefs, whose values hold for the
 * whole device and not for one login. Each getter reads through prefs() with its own default. Each
 * setter commits before it returns. Some keys, such as has_new_level and water_mark_visibal, are
 * read here but have no writer in this class.
 */
package com.melvenix.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

/**
 * 应用级别的配置，与登录用户无关
 */
public class AppPrefs {

	/**
	 * Under a different file name, every getter would return its default until values are written
	 * again.
	 */
	private static final String PREFS_NAME = "melvenix_app_prefs";

	private static final String EMOJI_VERSION = "emoji_version";
	private static final String HAS_CLEAR_UPDATE_USER_INFOS = "has_clear_update_user_infos";
	private static final String HAS_NEW_LEVEL = "has_new_level";
	private static final String UPDATE_TO_30 = "update_to_30";
	private static final String UP_TO_30_SUCCESS = "up_to_30_success";
	private static final String FEATURE_SETTING_NEW = "feature_setting_new";
	private static final String MY_FILE_SAVED = "my_file_saved";
	private static final String SHOW_MSG_TODO_TIPS = "show_msg_todo_tips";
	private static final String USER_TOKEN = "user_token";
	private static final String WATER_MARK_VISIBAL = "water_mark_visibal";
	private static final String CHECK_SHORTCUT = "check_shortcut";
	private static final String IS_LOGIN = "is_login";
	private static final String SWITCH_COMPANY = "switch_company";
	private static final String LOCK = "lock";
	private static final String LOCK_IN_DURATION = "lock_in_duration";
	private static final String COLLEAGES_WX = "colleages_wx";
	private static final String MSG_UNREAD_COUNT = "msg_unread_count";

	/**
	 * The preferences are looked up on each call, so MelvenixApplication.getContext() must already
	 * return a context before any accessor runs.
	 */
	private static SharedPreferences prefs() {
		return MelvenixApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	private static void putBoolean(String key, boolean value) {
		// commit() writes synchronously, so the value is on disk when the setter returns, at the
		// cost of blocking the calling thread.
		prefs().edit().putBoolean(key, value).commit();
	}

	public static int getEmojiVersion() {
		// Returns 0 when no version has been stored yet.
		return prefs().getInt(EMOJI_VERSION, 0);
	}

	public static void setEmojiVersion(int version) {
		prefs().edit().putInt(EMOJI_VERSION, version).commit();
	}

	public static boolean getHasClearUpdateUserInfos() {
		return getBoolean(HAS_CLEAR_UPDATE_USER_INFOS, false);
	}

	/**
	 * Only ever writes true; this class has no way to reset the flag.
	 */
	public static void setHasClearUpdateUserInfos() {
		putBoolean(HAS_CLEAR_UPDATE_USER_INFOS, true);
	}

	/** 是否有新版本 */
	public static boolean getHas_new_level() {
		return getBoolean(HAS_NEW_LEVEL, false);
	}

	public static boolean getUpdateTo30() {
		return getBoolean(UPDATE_TO_30, false);
	}

	public static boolean getIfUpTo30Success() {
		return getBoolean(UP_TO_30_SUCCESS, false);
	}

	/** 已升级到3.0的数据格式 */
	public static void updated30() {
		// Both flags are written in one edit, so after this call neither one is true without the
		// other.
		prefs().edit().putBoolean(UPDATE_TO_30, true).putBoolean(UP_TO_30_SUCCESS, true).commit();
	}

	public static boolean getIsFeatureFragmentSettingNew() {
		// Defaults to true, so the setting counts as new until it is explicitly set to false.
		return getBoolean(FEATURE_SETTING_NEW, true);
	}

	public static void setIsFeatureFragmentSettingNew(boolean isNew) {
		putBoolean(FEATURE_SETTING_NEW, isNew);
	}

	public static boolean getIsMyFileSaved() {
		return getBoolean(MY_FILE_SAVED, false);
	}

	public static void setIsMyFileSaved(boolean saved) {
		putBoolean(MY_FILE_SAVED, saved);
	}

	public static boolean getIsShowMsgTodoTips() {
		// Defaults to true, so the tips show until they are turned off.
		return getBoolean(SHOW_MSG_TODO_TIPS, true);
	}

	public static void setIsShowMsgTodoTips(boolean show) {
		putBoolean(SHOW_MSG_TODO_TIPS, show);
	}

	/** 设置手势密码时登录用户的token */
	public static String getUserToken() {
		// Returns null when no token has been stored.
		return prefs().getString(USER_TOKEN, null);
	}

	public static void setUserToken(String token) {
		prefs().edit().putString(USER_TOKEN, token).commit();
	}

	public static boolean getWaterMarkVisibal() {
		return getBoolean(WATER_MARK_VISIBAL, false);
	}

	public static boolean isCheck_shortCut() {
		return getBoolean(CHECK_SHORTCUT, false);
	}

	public static void setCheck_shortCut(boolean checked) {
		putBoolean(CHECK_SHORTCUT, checked);
	}

	public static boolean isIs_login() {
		return getBoolean(IS_LOGIN, false);
	}

	/** 进入主界面即为已登录 */
	public static void setIs_login() {
		putBoolean(IS_LOGIN, true);
	}

	/** 退出登录 */
	public static void clearIs_login() {
		// Writes false instead of removing the key; isIs_login reads false in both cases.
		putBoolean(IS_LOGIN, false);
	}

	public static boolean isSwitchcompany() {
		return getBoolean(SWITCH_COMPANY, false);
	}

	public static void setisSwitchcompany(boolean switchCompany) {
		putBoolean(SWITCH_COMPANY, switchCompany);
	}

	/** 是否开启了手势密码 */
	public static boolean islock() {
		return getBoolean(LOCK, false);
	}

	public static void setIslock(boolean lock) {
		putBoolean(LOCK, lock);
	}

	/** 是否在免解锁的时间内 */
	public static boolean islockinduration() {
		return getBoolean(LOCK_IN_DURATION, false);
	}

	public static void setIslockinduration(boolean inDuration) {
		putBoolean(LOCK_IN_DURATION, inDuration);
	}

	/**
	 * Write-only here, since this class has no getter for the key.
	 */
	public static void setIsColleagesWX(boolean wx) {
		putBoolean(COLLEAGES_WX, wx);
	}

	/**
	 * Stored as a long, so any reader of this key must use getLong, because getInt on a long value
	 * throws ClassCastException.
	 */
	public static void setMsgUnreadCount(long count) {
		prefs().edit().putLong(MSG_UNREAD_COUNT, count).commit();
	}
}
