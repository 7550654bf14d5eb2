/*
 * Static helpers that build intents for chat, public-account, profile, picker and scheme targets
 * and start them. Others send shared messages, read and write per-group drafts and unread counts
 * through the group caches, and inspect local image files. Most chat and profile entries use the
 * same right-to-left transition. Draft helpers load the Group from Cache, or from
 * PublicGroupCacheItem whenever a non-blank publicId is passed.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.GroupListActivity;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 页面跳转与会话相关的公共操作
 */
public class ActivityIntentTools {

	public static void gotoActivity(Context context, Class<?> cls) {
		// The caller is finished only when it is an Activity, so the new screen replaces it in the
		// back stack.
		context.startActivity(new Intent(context, cls));
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public static void gotoActivityNotFinish(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void gotoActivityNotFinishWithBundle(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void gotoActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	/**
	 * 带 data 回到启动页（scheme 启动但未登录时）
	 */
	public static void gotoStartActivity(Activity activity, Uri uri) {
		Intent intent = new Intent(activity, StartActivity.class);
		intent.setData(uri);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 交给本应用中声明了该 scheme 的页面；没有页面能处理时抛出 ActivityNotFoundException
	 */
	public static void gotoTargetActivityByScheme(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Restricting the intent to this package keeps other apps that declare the same scheme
		// from receiving it. The new-task flag is added because a non-Activity context cannot
		// start an activity into an existing task.
		intent.setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 当前前台任务的顶层页面是否属于本应用
	 */
	public static boolean isClientTopActivy(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is checked. An empty or null list, or a task without a top
		// activity, counts as not on top.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return false;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top != null && context.getPackageName().equals(top.getPackageName());
	}

	/**
	 * 工作圈由管理员后台维护（集成模式），不支持在客户端退出
	 */
	public static boolean isIntergrationMode() {
		// Only the exact string "1" turns the mode on. A missing or other value means off.
		return "1".equals(AppSPConfigModule.getInstance().fetchString("intergration_mode"));
	}

	/**
	 * 主页面被销毁后，下次进入需要重新手势解锁
	 */
	public static void doUnlcokIfHomemainKilled(Activity activity) {
		// Nothing happens while the gesture lock is off. Otherwise the gesture timer is cancelled
		// and the in-duration flag cleared.
		if (AppPrefs.islock()) {
			Utils.cancelGestureTimer();
			AppPrefs.setIslockinduration(false);
		}
	}

	public static void gotoChatActivity(Activity activity, Group g, XTMessageDataHelper helper, String publicId) {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("groupId", g.groupId);
		intent.putExtra("header", g);
		intent.putExtra("title", g.groupName);
		if (!StringUtils.isBlank(publicId)) {
			intent.putExtra("publicId", publicId);
		}
		// A type-1 group with exactly one participant also passes that participant's id as userId.
		// A type-1 group with two participants, or any other type, sends no userId.
		if (g.groupType == 1 && g.paticipant != null && g.paticipant.size() == 1) {
			intent.putExtra("userId", g.paticipant.get(0).id);
		}
		activity.startActivity(intent);
		// The right-to-left slide is set after startActivity, which is where
		// overridePendingTransition must come to apply to that start.
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 点推送通知进入对应的会话
	 */
	public static void gotoChatActivityFromPush(Activity activity, String groupId) {
		Group g = Cache.loadGroup(groupId);
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("groupId", groupId);
		if (g != null) {
			intent.putExtra("header", g);
			intent.putExtra("title", g.groupName);
		}
		activity.startActivity(intent);
	}

	/**
	 * 公共号会话：类型 5 打开其会话列表，其余打开公共号聊天
	 */
	public static void checkForGotoPublicAccountChatAct(Activity activity, Group g, XTMessageDataHelper helper, String publicId) {
		if (g.groupType == 5) {
			Intent intent = new Intent(activity, GroupListActivity.class);
			intent.putExtra("groupId", g.groupId);
			intent.putExtra("header", g);
			intent.putExtra("title", g.groupName);
			activity.startActivity(intent);
			return;
		}
		// The account id is the first participant's id, falling back to the group's own publicId.
		// A blank publicId argument is then replaced by that account id, so both extras are always
		// set.
		String accountId = g.paticipant != null && g.paticipant.size() > 0 ? g.paticipant.get(0).id : g.publicId;
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("groupId", g.groupId);
		intent.putExtra("header", g);
		intent.putExtra("title", g.groupName);
		intent.putExtra("userId", accountId);
		intent.putExtra("publicId", StringUtils.isBlank(publicId) ? accountId : publicId);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 公共号管理员查看某个公共号的会话
	 */
	public static void gotoChatActivityByPublicManager(Activity activity, String publicId) {
		// No title is passed, so the chat screen gets only the public id, as both userId and
		// publicId.
		gotoPublicAccountChatActivity(activity, null, publicId);
	}

	public static void gotoPublicAccountChatActivity(Activity activity, String name, String publicId) {
		Intent intent = new Intent(activity, ChatActivity.class);
		intent.putExtra("userId", publicId);
		intent.putExtra("publicId", publicId);
		if (name != null) {
			intent.putExtra("title", name);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public static void gotoNewMsgFragmentAct(Activity activity, int showType) {
		Intent intent = new Intent(activity, NewMsgActivity.class);
		intent.putExtra("ShowType", showType);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 设置头像、名字的提示：打开自己的个人资料
	 */
	public static void gotoSettingFragmentActivity(Activity activity, String event) {
		TrackUtil.traceEvent(activity, event);
		Intent intent = new Intent(activity, XTUserInfoFragmentActivity.class);
		// Expects Me.get() to be non-null, since both the id and the cached detail are read
		// through it.
		intent.putExtra("userId", Me.get().id);
		intent.putExtra("header", Cache.getPersonDetail(Me.get().id));
		activity.startActivity(intent);
	}

	public static void gotoPersonInfoActivity(Activity activity, PersonDetail person) {
		activity.startActivity(personInfoIntent(activity, person));
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public static void gotoPersonInfoActivityForResult(Activity activity, PersonDetail person, int requestCode) {
		activity.startActivityForResult(personInfoIntent(activity, person), requestCode);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private static Intent personInfoIntent(Activity activity, PersonDetail person) {
		Intent intent = new Intent();
		// Ids beginning with XT- or EXT_ open the public-account info screen. Any other id,
		// including null, opens the user profile.
		if (person.id != null && (person.id.startsWith("XT-") || person.id.startsWith("EXT_"))) {
			intent.setClass(activity, PublicInfoActivity.class);
		} else {
			intent.setClass(activity, XTUserInfoFragmentActivity.class);
		}
		intent.putExtra("userId", person.id);
		intent.putExtra("header", person);
		return intent;
	}

	/**
	 * 转发：打开选人页面，选中后分享
	 */
	public static void gotoPersonContactsSelectAndShare(Context context, RecMessageItem recMsg, Group group) {
		Intent intent = new Intent(context, PersonContactsSelectActivity.class);
		intent.putExtra(PersonContactsSelectActivity.BUNDLE_SHARE_MSG, SendMessageItem.fromRecMsgForShare(recMsg));
		intent.putExtra(PersonContactsSelectActivity.BUNDLE_ACTION_TYPE, PersonContactsSelectActivity.ACTION_TYPE_SHARE);
		// "create": the picker shares to the one person picked, or to a new group of several
		intent.putExtra("grouplist", "create");
		context.startActivity(intent);
	}

	public static void shareMsgToPerson(Activity activity, SendMessageItem msg, String userId) {
		// Exactly one target is left set on the message object the caller passed: a person share
		// clears groupId, and a group share clears toUserId.
		msg.groupId = null;
		msg.toUserId = userId;
		sendShare(activity, msg);
	}

	public static void shareMsgToGroup(Activity activity, SendMessageItem msg, Group group) {
		msg.groupId = group.groupId;
		msg.toUserId = null;
		sendShare(activity, msg);
	}

	private static void sendShare(final Activity activity, final SendMessageItem msg) {
		SendRequest req = new SendRequest();
		req.setMessage(msg);
		final SendResponse resp = new SendResponse();
		NetInterface.doHttpRemote(activity, req, resp, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				// On success the calling activity gets RESULT_OK and is finished. On failure it
				// stays open and shows the error text in a toast.
				if (r.isOk()) {
					resp.setSourceMsg(msg);
					ToastUtils.showMessage(activity, "分享成功");
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					ToastUtils.showMessage(activity, "分享失败:" + r.getError());
				}
			}
		});
	}

	/**
	 * 文件操作（收藏等），在后台线程同步执行
	 */
	public static MyFileResponse operationFile(Context context, MyFileRequest request) {
		MyFileResponse resp = new MyFileResponse();
		// The response is filled in place by doRemote and returned as is.
		HttpRemoter.doRemote(request, resp);
		return resp;
	}

	public static void setUnreadCount(Context context, XTMessageDataHelper helper, String groupId, int count) {
		Group g = Cache.loadGroup(groupId);
		// A group that is not cached is skipped silently, so no count is written for it.
		if (g != null) {
			g.unreadCount = count;
			helper.update(g);
		}
	}

	public static void clearUnreadCount(Context context, XTMessageDataHelper helper, String groupId) {
		setUnreadCount(context, helper, groupId, 0);
	}

	/**
	 * 保存会话草稿到会话表
	 */
	public static void storeDraft(Activity activity, String groupId, String publicId, String draft) {
		Group g = loadGroup(groupId, publicId);
		if (g == null) {
			return;
		}
		String old = g.draftMsg == null ? "" : g.draftMsg;
		// Null and empty drafts count as equal, so clearing an absent draft writes nothing and
		// does not move lastDraftTime.
		if (old.equals(draft == null ? "" : draft)) {
			return;
		}
		g.draftMsg = draft;
		com.dornemex.eas.eclite.cache.DraftCacheItem.saveDraft(groupId, draft);
		g.lastDraftTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The helper is built with type 0 for ordinary groups and 3 when a publicId is given, the
		// same split loadGroup uses.
		new XTMessageDataHelper(activity, StringUtils.isBlank(publicId) ? 0 : 3, publicId).update(g);
	}

	public static String getDraft(Activity activity, String groupId, String publicId) {
		Group g = loadGroup(groupId, publicId);
		// The group lookup only gates the result. The text comes from DraftCacheItem, not from the
		// group's draftMsg field.
		return g == null ? null : com.dornemex.eas.eclite.cache.DraftCacheItem.loadDraft(groupId);
	}

	private static Group loadGroup(String groupId, String publicId) {
		// Blank ids return null before any cache lookup.
		if (StringUtils.isBlank(groupId)) {
			return null;
		}
		return StringUtils.isBlank(publicId) ? Cache.loadGroup(groupId) : PublicGroupCacheItem.loadGroup(groupId);
	}

	/**
	 * 按文件头判断是否 GIF 图片
	 */
	public static boolean judgeIsGif(Context context, String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] head = new byte[4];
			// GIF files start with the ASCII signature GIF87a or GIF89a, so only the first four
			// bytes are compared. A file shorter than four bytes, or one that cannot be read,
			// counts as not GIF.
			return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 大图（原图）路径，随图片消息一起发送
	 */
	public static String getEncryptImgPath(Context context, RecMessageItem recItem, File srcFile) {
		// 上传用的编码副本（同语音：MessageUtils.encrypt）
		File encrypt = new File(com.dornemex.eas.eclite.message.MessageUtils.genImageMsgFileName(recItem.msgId, 0, 0) + ".up");
		// Both streams close when the block ends. If encoding fails, the source file's path is
		// returned instead, so callers get a path either way, but it may point at the unencoded
		// file.
		try (InputStream in = new FileInputStream(srcFile); java.io.OutputStream out = new java.io.FileOutputStream(encrypt)) {
			com.dornemex.eas.eclite.message.MessageUtils.encrypt(in, out);
			return encrypt.getAbsolutePath();
		} catch (java.io.IOException e) {
			return srcFile.getAbsolutePath();
		}
	}
}
