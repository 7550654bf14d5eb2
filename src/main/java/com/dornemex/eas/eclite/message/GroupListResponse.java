/*
 * Decodes a conversation list. It reads count and updateTime from the data object, then turns each
 * entry of data.list into a Group, filling in its fields, last message, menu items and
 * participants, and appends it to groups. Entries with one fixed group name are skipped. If
 * decodeBody runs twice on the same instance, groups keeps the earlier entries and grows.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会话列表
 * 
 */
public class GroupListResponse extends Response
{
	private int count = 0;
	private String updateTime = null;
	/**
	 * Starts empty and is only appended to by decodeBody until it is replaced through setGroups.
	 */
	private List<Group> groups = new LinkedList<Group>();
	
	@Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// data and data.list are required, because getJSONObject and getJSONArray throw when
		// either is missing, and that fails the whole decode.
		JSONObject data = bodyJSON.getJSONObject("data");
		this.count = getInt(data, "count");
		this.updateTime = getString(data, "updateTime");
		
		JSONArray list = data.getJSONArray("list");
		
		for (int i = 0; i < list.length(); i++) {
			JSONObject groupo = list.getJSONObject(i);
			LogUtil.i("groupInfo", groupo.toString());
			Group group = new Group();
			group.groupId = getString(groupo, "groupId");
			group.creator = getString(groupo, "creator");
			group.groupMessage=getString(groupo, "groupMessage");//群公告
			group.groupType = getInt(groupo, "groupType");
			group.groupName = getString(groupo, "groupName");
			// The name check runs before the remaining fields are read. A skipped entry is never
			// added, and its later fields are not parsed.
			if ("云之家团队".equals(group.groupName)) {
				continue;
			}
			group.unreadCount = getInt(groupo, "unreadCount");
			group.notifyUnreadCount = getInt(groupo, "notifyUnreadCount");
			// param is optional; without it, notifyDesc and notifyType keep whatever values Group
			// starts with.
			JSONObject param = groupo.optJSONObject("param");
			if (param != null) {
				group.notifyDesc = param.optString("notifyDesc");
				group.notifyType = param.optInt("notifyType");
			}
			group.status = getInt(groupo, "status");
			group.lastMsgId = getString(groupo, "lastMsgId");
			group.lastMsgSendTime = getString(groupo, "lastMsgSendTime");
			group.tag = getString(groupo, "tag");
			group.subTag = getString(groupo, "subTag");
			group.menuStr = getString(groupo, "menu");
			// fold becomes 1 for true and 0 for false. When the key is absent, the value Group
			// starts with is kept.
			if(groupo.has("fold")){
				group.fold = getBoolean(groupo, "fold")? 1 : 0;
			}
			group.manager = groupo.optInt("manager", 0);
			// A present, non-null lastMsg overrides the lastMsgId and lastMsgSendTime read just
			// above with the values from the parsed message.
			if (groupo.has("lastMsg") && !groupo.isNull("lastMsg")) {
				group.lastMsg = RecMessageItem.parse(groupo.getJSONObject("lastMsg"));
				group.lastMsgId = group.lastMsg.msgId;
				group.lastMsgSendTime = group.lastMsg.sendTime;
			}
			// menu is already stored in menuStr above. Here, when present and not null, it is also
			// read as a JSON array whose items are parsed into the menu list.
			if (groupo.has("menu") && !groupo.isNull("menu")) {
				JSONArray menu = groupo.getJSONArray("menu");
				for (int k = 0; k < menu.length(); k++) {
					group.menu.add(XtMenu.parse(menu.getJSONObject(k)));
				}
			}
			if (groupo.has("participant") && !groupo.isNull("participant")) {
				JSONArray poarr = groupo.getJSONArray("participant");
				for (int j = 0; j < poarr.length(); j++) {
					group.paticipant.add(PersonDetail.parse(poarr.getJSONObject(j)));
				}
			}
			this.groups.add(group);
		}
    }

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

}
