/*
 * Reuses the base group-list decoding, then stamps every decoded group with the public id given at
 * construction.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.model.Group;

import org.json.JSONObject;

/**
 * 公众号会话列表：格式同普通会话列表，每个会话记下所属公众号 publicId。
 */
public class GroupListResponse extends com.dornemex.eas.eclite.message.GroupListResponse {
	private final String publicId;

	public GroupListResponse(String publicId) {
		this.publicId = publicId;
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// The base decode must run first so that getGroups holds the groups to stamp.
		super.decodeBody(bodyJSON);
		for (Group group : getGroups()) {
			group.publicId = publicId;
		}
	}
}
