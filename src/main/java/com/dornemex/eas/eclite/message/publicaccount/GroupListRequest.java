/*
 * Requests the conversations of public account publicId that changed after lastUpdateTime, sending
 * both values to the pubacc groupList action.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 公众号管理员看到的会话列表请求：公众号 publicId 在 lastUpdateTime 之后有变化的会话。
 */
public class GroupListRequest extends Request {
	private String publicId;
	/**
	 * Kept as an opaque string and sent as given, never parsed here.
	 */
	private String lastUpdateTime;

	@Override
	public Pair[] getParams() {
		return Pair.p("publicId", publicId)
				.p("lastUpdateTime", lastUpdateTime)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/pubacc/groupList.action");
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
