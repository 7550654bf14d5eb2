/*
 * Decodes a message timeline reply: the group id, the update time, and each entry of data.list as
 * a RecMessageItem kept in server order.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会话消息响应：所属群组、本次更新时间和按时间顺序的消息。
 */
public class RecordTimelineResponse extends Response {
	private String groupId;
	private String updateTime;
	/**
	 * decodeBody appends to this list in array order, and the getter returns the list itself
	 * rather than a copy.
	 */
	private List<RecMessageItem> messageList = new LinkedList<RecMessageItem>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.getJSONObject("data");
		groupId = getString(data, "groupId");
		updateTime = getString(data, "updateTime");
		// A missing list key throws and fails the decode after groupId and updateTime have already
		// been set.
		JSONArray list = data.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			messageList.add(RecMessageItem.parse(list.getJSONObject(i)));
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public List<RecMessageItem> getMessageList() {
		return messageList;
	}
}
