/*
 * Renames a group by sending groupId and the new groupName to the updateGroupName action.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 修改群名称请求
 */
public class UpdateGroupNameRequest extends Request {
	private String groupId;
	/**
	 * Both fields stay null until their setters run, and both are sent as they stand.
	 */
	private String groupName;

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("groupName", groupName)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/updateGroupName.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
