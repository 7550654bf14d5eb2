/*
 * Keeps process-wide state about entry through an invitation: a lazily created instance holds the
 * invited flag, and two static flags record facts about the user's work circles.
 */
package com.melvenix.android.util;

/**
 * 通过邀请链接进入时的参数
 */
public class InvitedParamUtil {
	private static InvitedParamUtil instance;

	/** 只有一个工作圈时登录成功 */
	public static boolean inOnlyOneLoginSuccess = false;
	/** 用户只属于一个工作圈 */
	public static boolean isOnlyOneCompany = false;

	/**
	 * Kept on the singleton, so it lasts until the process ends or it is reset.
	 */
	private boolean fromInvited = false;
	private String invitedUrl;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized InvitedParamUtil get() {
		if (instance == null) {
			instance = new InvitedParamUtil();
		}
		return instance;
	}

	public boolean isFromInvited() {
		return fromInvited;
	}

	public void setFromInvited(boolean fromInvited) {
		this.fromInvited = fromInvited;
	}

	public String getInvitedUrl() {
		return invitedUrl;
	}
}
