package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * What a push notification carries to PushJumpUtil: its type (a number as text), the group or
 * business object it points to, the company and network, and the text.
 */
public class BaiduPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String type;
	public String groupId;
	public String bizId;
	public String eid;
	public String networkId;
	public String content;
}
