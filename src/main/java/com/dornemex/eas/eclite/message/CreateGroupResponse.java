/*
 * Decodes the new group from the body's data object into a Group that getGroup returns. addUserId
 * must be called before the body is decoded, since those ids are the fallback source of members.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建群组响应。data 为新群组；服务器未给出成员时，用 addUserId 记下的人员从本地缓存补齐。
 */
public class CreateGroupResponse extends Response {
	private List<String> userIds = new ArrayList<String>();
	private Group group;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.getJSONObject("data");
		group = new Group();
		group.groupId = getString(data, "groupId");
		group.groupName = getString(data, "groupName");
		group.groupType = getInt(data, "groupType");
		group.creator = getString(data, "creator");
		// status is read only when present; otherwise the Group keeps its own default.
		if (data.has("status")) {
			group.status = getInt(data, "status");
		}
		group.lastMsgId = getString(data, "lastMsgId");
		group.lastMsgSendTime = getString(data, "lastMsgSendTime");
		JSONArray participant = data.optJSONArray("participant");
		if (participant != null) {
			for (int i = 0; i < participant.length(); i++) {
				group.paticipant.add(PersonDetail.parse(participant.getJSONObject(i)));
			}
		} else {
			for (String userId : userIds) {
				PersonDetail person = PersonCacheItem.getPersonDetail(userId);
				if (person != null) {
					group.paticipant.add(person);
				}
			}
		}
	}

	public void addUserId(String userId) {
		userIds.add(userId);
	}

	public Group getGroup() {
		return group;
	}
}
