/*
 * Routes server responses to callbacks by numeric type, running requests on two single-thread
 * executors. Sends go through sender one at a time, while the group-list poll, message fetches and
 * delayed public-account fetches share worker, so none of these overlap. A poll that finds the
 * open chat among the changed groups queues a fetch of its new messages behind itself on worker.
 * Fetched messages are written to Cache before any listener is told. Fetch tasks are kept in
 * getMsgTasks so that removeAllGetMsgMessage can drop the ones not yet started.
 */
package com.dornemex.eas.eclite.service;

import android.util.Log;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupListRequest;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.RecordTimelineRequest;
import com.dornemex.eas.eclite.message.RecordTimelineResponse;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 消息中心：按类型把服务器响应分发给监听者。
 * init 之后每 15 秒轮询一次会话列表（有会话列表监听者时）；sendMsg 依次发送消息；
 * getMessageList 等取消息的工作排队执行，removeAllGetMsgMessage 丢弃尚未开始的。
 */
public class EcLite {
	private static final String TAG = "EcLite";

	/**
	 * Matched against EcLiteMessageCallback.getType(); a callback hears only the responses
	 * delivered under its own type.
	 */
	public static final int TYPE_GROUP_LIST = 2;
	public static final int TYPE_MESSAGE_LIST = 3;
	public static final int TYPE_SEND = 6;
	public static final int TYPE_PUBLIC_GROUP_LIST = 7;
	public static final int TYPE_PUBLIC_MESSAGE_LIST = 8;

	/**
	 * Milliseconds from the end of one poll to the start of the next, because init schedules with
	 * a fixed delay.
	 */
	public static final long GROUP_LIST_INTERVAL = 15000;

	/**
	 * Copy-on-write, so UI threads can add or remove callbacks while worker or sender is iterating
	 * the list to notify.
	 */
	private static final List<EcLiteMessageCallback> listeners = new CopyOnWriteArrayList<EcLiteMessageCallback>();
	/**
	 * Futures of queued fetches; each queueGetMsg prunes the finished ones, so the list holds only
	 * tasks that may still run.
	 */
	private static final List<Future<?>> getMsgTasks = new CopyOnWriteArrayList<Future<?>>();
	/**
	 * Kept apart from worker so a send never waits behind a slow fetch, and sends leave in the
	 * order sendMsg was called.
	 */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	private static Future<?> groupListPoller;
	/**
	 * Written from the UI and read on worker by getGroupList; the empty string matches no group id
	 * from the server.
	 */
	private static String currentGroupId = "";

	/**
	 * 开始轮询会话列表（重复调用不会重复轮询）。
	 */
	public static synchronized void init() {
		if (groupListPoller == null) {
			// An initial delay of 0 runs the first poll at once. The poller stays scheduled even
			// with no group-list listener; the check inside run only skips the request.
			groupListPoller = worker.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					if (hasListener(TYPE_GROUP_LIST)) {
						getGroupList();
					}
				}
			}, 0, GROUP_LIST_INTERVAL, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 轮询已开始时，新加入的会话列表监听者立即触发一次取会话列表。
	 */
	public static void addListener(EcLiteMessageCallback callback) {
		// Adding the same callback twice keeps one entry, so it is not notified twice.
		if (!listeners.contains(callback)) {
			listeners.add(callback);
		}
		// Before init, nothing is queued here; the poll's first run fetches the list instead.
		if (callback.getType() == TYPE_GROUP_LIST && groupListPoller != null) {
			worker.execute(new Runnable() {
				@Override
				public void run() {
					getGroupList();
				}
			});
		}
	}

	public static void removeListener(EcLiteMessageCallback callback) {
		listeners.remove(callback);
	}

	/**
	 * 当前打开的聊天的群组 id，没有打开时为 ""。
	 */
	public static void setCurrentGroupId(String groupId) {
		currentGroupId = groupId;
	}

	public static String getCurrentGroupId() {
		return currentGroupId;
	}

	/**
	 * 立即取一次会话列表，结果交给 TYPE_GROUP_LIST 监听者。
	 */
	public static void getGroupList() {
		GroupListRequest req = new GroupListRequest();
		// Asks only for groups changed since the last fetch time held in Cache.
		req.setLastUpdateTime(Cache.getGroupLastFetchTime());
		GroupListResponse resp = new GroupListResponse();
		remote(req, resp, TYPE_GROUP_LIST);
		// 打开的聊天出现在变化的会话里时，取它的新消息
		for (com.dornemex.eas.eclite.model.Group g : resp.isOk() ? resp.getGroups() : new java.util.ArrayList<com.dornemex.eas.eclite.model.Group>()) {
			// A failed response contributes no groups, and a null groupId never matches.
			if (g.groupId != null && g.groupId.equals(currentGroupId)) {
				// This runs on worker, so the queued fetch starts only after this poll finishes;
				// its start point is the update time that remote saved for this group.
				getMessageList(g.groupId, null, com.dornemex.eas.eclite.cache.Cache.getUpdateLastUpdateTime(g.groupId));
			}
		}
	}

	/**
	 * 排队取会话（或与 userId 的单聊）在 lastUpdateTime 之后的消息，结果交给 TYPE_MESSAGE_LIST 监听者。
	 */
	public static void getMessageList(String groupId, String userId, String lastUpdateTime) {
		RecordTimelineRequest req = new RecordTimelineRequest();
		req.setGroupId(groupId);
		req.setUserId(userId);
		req.setLastUpdateTime(lastUpdateTime);
		queueGetMsg(req, new RecordTimelineResponse(), TYPE_MESSAGE_LIST);
	}

	/**
	 * 排队取公众号会话的消息，结果交给 TYPE_PUBLIC_MESSAGE_LIST 监听者。
	 */
	public static void getPublicAccountMessageList(String groupId, String publicId, String lastUpdateTime) {
		RecordTimelineRequest req = new RecordTimelineRequest();
		req.setGroupId(groupId);
		req.setPublicId(publicId);
		req.setLastUpdateTime(lastUpdateTime);
		queueGetMsg(req, new RecordTimelineResponse(), TYPE_PUBLIC_MESSAGE_LIST);
	}

	/**
	 * delayMillis 之后取公众号 publicId 的会话列表，结果交给 TYPE_PUBLIC_GROUP_LIST 监听者。
	 */
	public static void delayGetPublicAccountGroupList(String publicId, String lastUpdateTime, long delayMillis) {
		com.dornemex.eas.eclite.message.publicaccount.GroupListRequest req = new com.dornemex.eas.eclite.message.publicaccount.GroupListRequest();
		req.setPublicId(publicId);
		req.setLastUpdateTime(lastUpdateTime);
		worker.schedule(remoteTask(req, new com.dornemex.eas.eclite.message.publicaccount.GroupListResponse(publicId), TYPE_PUBLIC_GROUP_LIST),
				delayMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * 丢弃排队中尚未开始的取消息工作（切换聊天时调用）。
	 */
	public static void removeAllGetMsgMessage() {
		for (Future<?> task : getMsgTasks) {
			// cancel(false) lets a fetch already on the wire finish, and its response still
			// reaches listeners. Tasks from delayGetPublicAccountGroupList and the poller are not
			// in this list and are not affected.
			task.cancel(false);
		}
		getMsgTasks.clear();
	}

	/**
	 * 依次发送消息：带语音（bundle "Voice"）或图片（bundle "BigImg"）文件的走文件上传，
	 * 结果（SendResponse，sourceMsg 为 item）交给 TYPE_SEND 监听者。
	 */
	public static void sendMsg(final SendMessageItem item) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				File file = attachedFile(item);
				SendResponse resp;
				// Example: a voice item whose bundle path points at an existing file goes through
				// sendFileToServer; if that file is gone, the item is sent as a plain SendRequest.
				if (file != null) {
					resp = MessageUtils.sendFileToServer(item, file);
				} else {
					SendRequest req = new SendRequest();
					req.setMessage(item);
					resp = new SendResponse();
					HttpRemoter.doRemote(req, resp);
					// Set after doRemote so listeners can match the response to the message they
					// queued.
					resp.setSourceMsg(item);
				}
				notifyListeners(resp, TYPE_SEND);
			}
		});
	}

	private static File attachedFile(SendMessageItem item) {
		if (item.bundle == null) {
			return null;
		}
		String path = null;
		if (item.msgType == SendMessageItem.TYPE_VOICE) {
			path = item.bundle.getString("Voice");
		} else if (item.msgType == SendMessageItem.TYPE_IMAGE) {
			path = item.bundle.getString("BigImg");
		}
		// Null when this message type has no path or the file no longer exists.
		return path == null || !new File(path).exists() ? null : new File(path);
	}

	private static void queueGetMsg(Request req, Response resp, int type) {
		// Removing while iterating works because the copy-on-write list iterates over a snapshot.
		for (Future<?> task : getMsgTasks) {
			if (task.isDone()) {
				getMsgTasks.remove(task);
			}
		}
		// Submitted to worker, so fetches run one at a time in queue order, interleaved with
		// polls.
		getMsgTasks.add(worker.submit(remoteTask(req, resp, type)));
	}

	private static Runnable remoteTask(final Request req, final Response resp, final int type) {
		return new Runnable() {
			@Override
			public void run() {
				remote(req, resp, type);
			}
		};
	}

	private static void remote(Request req, Response resp, int type) {
		HttpRemoter.doRemote(req, resp);
		// 取到的消息存入本地库，聊天页从库里加载和翻页
		if (resp instanceof RecordTimelineResponse && resp.isOk() && ((RecordTimelineResponse) resp).getGroupId() != null) {
			for (com.dornemex.eas.eclite.model.RecMessageItem item : ((RecordTimelineResponse) resp).getMessageList()) {
				com.dornemex.eas.eclite.cache.Cache.cacheMessage(((RecordTimelineResponse) resp).getGroupId(), item);
			}
			// Saving the update time lets the next poll that sees this group fetch only the
			// messages after it.
			com.dornemex.eas.eclite.cache.Cache.saveUpdateLastUpdateTime(((RecordTimelineResponse) resp).getGroupId(),
					((RecordTimelineResponse) resp).getUpdateTime());
		}
		// Called after caching, so a listener that reads Cache sees the new messages; failed
		// responses are delivered too.
		notifyListeners(resp, type);
	}

	private static boolean hasListener(int type) {
		for (EcLiteMessageCallback l : listeners) {
			if (l.getType() == type) {
				return true;
			}
		}
		return false;
	}

	private static void notifyListeners(Response resp, int type) {
		for (EcLiteMessageCallback l : listeners) {
			if (l.getType() == type) {
				// An exception from one callback is logged and skipped, so the others are still
				// told. Nothing escapes into a worker task, where an exception would stop a
				// scheduleWithFixedDelay poll from running again.
				try {
					l.callback(resp);
				} catch (Exception e) {
					Log.e(TAG, "listener of type " + type + " failed", e);
				}
			}
		}
	}
}
