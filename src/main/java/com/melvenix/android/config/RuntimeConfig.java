/*
 * Holds the logged-in session in static fields. init loads the user, token and secret from
 * UserPrefs, and clear wipes them at logout, along with the unread counts and network state. init
 * and clear are synchronized, but the getters and setters take no lock. The current network id is
 * not kept here; it is read from UserPrefs on each call.
 */
package com.melvenix.android.config;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Count;
import com.melvenix.android.domain.Network;
import com.melvenix.android.domain.User;

/**
 * 运行时的状态：当前用户、token、未读数、当前网络
 */
public class RuntimeConfig {

	/** 是否有本应用的界面在前台 */
	public static boolean activityVisible = false;

	/** 刚创建了企业，进入主界面后去邀请同事 */
	public static boolean isJustCreateEnterprise = false;

	private static User user;
	private static String token;
	private static String tokenSecret;
	private static Count count = new Count();
	private static long unreadMessage = 0;
	private static Network nw;
	private static String currentNetworkType;
	private static boolean onBackgroup = false;

	/** 由保存的登录信息初始化 */
	public static void init() {
		init(false);
	}

	/**
	 * @param resetCount 同时清空未读数
	 */
	public static synchronized void init(boolean resetCount) {
		user = UserPrefs.getUser();
		token = UserPrefs.getToken();
		tokenSecret = UserPrefs.getTokenSecret();
		// Counts are reset only on request or when they are missing, e.g. after setCount(null). A
		// plain init() after login keeps the badge numbers already held.
		if (resetCount || count == null) {
			count = new Count();
			unreadMessage = 0;
		}
	}

	/** 注销时清空 */
	public static synchronized void clear() {
		// Leaves activityVisible, isJustCreateEnterprise and onBackgroup unchanged.
		user = null;
		token = null;
		tokenSecret = null;
		count = new Count();
		unreadMessage = 0;
		nw = null;
		currentNetworkType = null;
	}

	public static User getUser() {
		return user;
	}

	public static void setUser(User u) {
		user = u;
	}

	public static String getToken() {
		return token;
	}

	public static void setToken(String t) {
		token = t;
	}

	public static String getTokenSecret() {
		return tokenSecret;
	}

	public static void setTokenSecret(String secret) {
		tokenSecret = secret;
	}

	public static Count getCount() {
		return count;
	}

	public static void setCount(Count c) {
		count = c;
	}

	public static long getUnreadMessage() {
		return unreadMessage;
	}

	public static void setUnreadMessage(long unread) {
		unreadMessage = unread;
	}

	/** 当前网络(工作圈) */
	public static String getNetwork() {
		// Read from UserPrefs every time, so the Network passed to setNw has no effect on what
		// this returns.
		return UserPrefs.getNetworkId();
	}

	public static void setNw(Network network) {
		nw = network;
	}

	public static void setCurrentNetworkType(String type) {
		currentNetworkType = type;
	}

	public static boolean isOnBackgroup() {
		return onBackgroup;
	}

	public static void setOnBackgroup(boolean background) {
		onBackgroup = background;
	}
}
