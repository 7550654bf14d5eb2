/*
 * Singleton entry point for message fetches. The three list methods pass their arguments straight
 * to EcLite static calls. remoteSetTodoNotifyCount instead runs an HttpRemoter request on the
 * calling thread and turns the response into a count.
 */
package com.melvenix.android.service;

import com.dornemex.eas.eclite.message.GroupNotifyMarkAllAsReadRequest;
import com.dornemex.eas.eclite.message.GroupNotifyMarkAllAsReadResponse;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.support.net.HttpRemoter;

/**
 * 取消息：请求交给 EcLite 排队执行，结果由 EcLite 分发给对应类型的监听者
 */
public class GetMsgManager {

	private static GetMsgManager instance;

	public static synchronized GetMsgManager getInstance() {
		if (instance == null) {
			instance = new GetMsgManager();
		}
		return instance;
	}

	/** 会话(或与 userId 的单聊)在 lastUpdateTime 之后的消息 */
	public void remoteGetMessageList(String groupId, String userId, String lastUpdateTime) {
		EcLite.getMessageList(groupId, userId, lastUpdateTime);
	}

	/** 公众号会话在 lastUpdateTime 之后的消息 */
	public void remoteGetPublicAccountMessageList(String groupId, String publicId, String lastUpdateTime) {
		EcLite.getPublicAccountMessageList(groupId, publicId, lastUpdateTime);
	}

	/** 公众号管理员的会话列表 */
	public void remoteGetPublicAccountGroupList(String publicId, String lastUpdateTime) {
		EcLite.delayGetPublicAccountGroupList(publicId, lastUpdateTime, 0);
	}

	/**
	 * 把会话的待办通知全部标为已读(同步执行)
	 * @return 剩下的未读通知数：成功为0，失败为-1
	 */
	public int remoteSetTodoNotifyCount(String groupId) {
		GroupNotifyMarkAllAsReadRequest req = new GroupNotifyMarkAllAsReadRequest();
		req.setGroupId(groupId);
		GroupNotifyMarkAllAsReadResponse resp = new GroupNotifyMarkAllAsReadResponse();
		// doRemote fills resp in place. The result only tells success (0) from failure (-1); the
		// cause of a failure is not returned.
		HttpRemoter.doRemote(req, resp);
		return resp.isOk() ? 0 : -1;
	}
}
