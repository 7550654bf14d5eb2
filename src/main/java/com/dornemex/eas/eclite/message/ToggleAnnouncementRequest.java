/*
 * Sends groupId and an integer status to the toggleAnnouncement action to switch a group's
 * announcement setting.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 群公告开关请求，status 1 开启，0 关闭
 */
public class ToggleAnnouncementRequest extends Request {
	private String groupId;
	/**
	 * An int that defaults to 0 if setStatus never runs; any value is passed through without a
	 * range check.
	 */
	private int status;

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("status", status)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/toggleAnnouncement.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
