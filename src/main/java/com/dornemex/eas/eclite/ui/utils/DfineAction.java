package com.dornemex.eas.eclite.ui.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 当前登录会话的全局状态
 */
public class DfineAction {

	/** 当前登录人员 id */
	public static String currentPersonId;

	/** 当前登录人员 openId */
	public static String currentOpenId;

	/** 登录完成后才允许写入人员缓存 */
	public static boolean insertEnable = false;

	/** 正在发送中的消息 id */
	public static Set<String> sendingMsgIds = Collections.synchronizedSet(new HashSet<String>());
}
