/*
 * Requests conversation messages newer than lastUpdateTime. All four fields are sent, and whether
 * publicId is set decides which endpoint genMetaData picks.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 会话消息请求：groupId（或单聊对方 userId）在 lastUpdateTime 之后的消息。给出 publicId 时取公众号会话的消息。
 */
public class RecordTimelineRequest extends Request {
	private String groupId;
	private String userId;
	private String publicId;
	private String lastUpdateTime;

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId)
				.p("userId", userId)
				.p("publicId", publicId)
				.p("lastUpdateTime", lastUpdateTime)
				.get();
	}

	@Override
	public void genMetaData() {
		// Only a null publicId selects the convers action. Any non-null value, even an empty
		// string, selects the pubacc action, so setPublicId must run before genMetaData for the
		// choice to hold.
		setTypeAndAction(1, publicId == null ? "ecLite/convers/recordTimeline.action" : "ecLite/pubacc/recordTimeline.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
