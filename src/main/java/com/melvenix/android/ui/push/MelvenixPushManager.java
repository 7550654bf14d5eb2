/*
 * Registers the device with Baidu or Xiaomi push, chosen by a stored push type that falls back to
 * Baidu. Both paths end in onRegistered. On success it stores the token and channel id in the
 * shell params, fixes the push type on the first success, and uploads the token when an auth
 * consumer exists; in every case it then broadcasts ACTION with the outcome. The Baidu bind result
 * arrives through one static receiver, which SwitchBaiduRegisterPush registers before
 * startBaiduService starts the service.
 */
package com.melvenix.android.ui.push;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.util.KLog;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 推送：百度推送或小米推送。注册成功后保存设备的推送id，登记到服务器，
 * 并发出 ACTION 广播(extra "baidu" 或 "xiaomi" 为 "success"/"fail")
 */
public class MelvenixPushManager {

	private static final String TAG = "MelvenixPushManager";

	public static final String ACTION = "com.melvenix.android.ui.push.action";
	public static final String TYPE_BAIDU = "baidu";
	public static final String TYPE_XIAOMI = "xiaomi";

	private static final String SP_PUSH_TYPE = "push_type";
	private static final String BAIDU_API_KEY = "melvenixBaiduPushApiKey";
	private static final String MI_APP_ID = "2882303761517000001";
	private static final String MI_APP_KEY = "5171700000001";

	/**
	 * Never cleared here; once non-null, the bind receiver is registered and later registration
	 * calls return early.
	 */
	private static PushMessageReceiver sBaiduReceiver;

	/** 当前的推送方式，未选定时为百度推送 */
	public static String getPushType() {
		String type = AppSPConfigModule.getInstance().fetchString(SP_PUSH_TYPE);
		return TextUtils.isEmpty(type) ? TYPE_BAIDU : type;
	}

	/** 还没有注册成功过任何推送 */
	public static boolean isNullPushType() {
		// Unlike getPushType, this tells the unset state apart from a stored Baidu choice.
		return TextUtils.isEmpty(AppSPConfigModule.getInstance().fetchString(SP_PUSH_TYPE));
	}

	public static void setPushType(String type) {
		AppSPConfigModule.getInstance().putString(SP_PUSH_TYPE, type);
	}

	/** 按当前的推送方式注册 */
	public static void registerPush(Context context) {
		if (TYPE_XIAOMI.equals(getPushType())) {
			SwitchXiaoMiRegisterPush(context);
		} else {
			SwitchBaiduRegisterPush(context);
		}
	}

	/** 用户开启推送时启动当前的推送 */
	public static void pushStart(Context context) {
		// Nothing starts while the user has auto push switched off.
		if (!UserPrefs.isAutoPush()) {
			return;
		}
		if (TYPE_XIAOMI.equals(getPushType())) {
			miResumePush(context);
		} else {
			startBaiduService(context);
		}
	}

	/** 注册小米推送，结果以广播发出 */
	public static void SwitchXiaoMiRegisterPush(Context context) {
		Context app = context.getApplicationContext();
		MiPushClient.registerPush(app, MI_APP_ID, MI_APP_KEY);
		// The reg id read right after registerPush is passed on as it is; an empty id gives a fail
		// broadcast and stores nothing.
		onRegistered(app, TYPE_XIAOMI, MiPushClient.getRegId(app), null);
	}

	public static void miResumePush(Context context) {
		MiPushClient.resumePush(context.getApplicationContext(), null);
	}

	/** 准备接收百度推送的绑定结果 */
	public static synchronized void SwitchBaiduRegisterPush(Context context) {
		// This check runs inside a synchronized method, so two callers cannot register two
		// receivers.
		if (sBaiduReceiver != null) {
			return;
		}
		sBaiduReceiver = new PushMessageReceiver() {
			@Override
			public void onBind(Context ctx, int errorCode, String appid, String userId, String channelId,
					String requestId) {
				// errorCode 0 means bound; any other code passes a null token, which onRegistered
				// reports as fail.
				onRegistered(ctx, TYPE_BAIDU, errorCode == 0 ? userId : null, channelId);
			}
		};
		IntentFilter filter = new IntentFilter(PushManager.ACTION_RECEIVE);
		Context app = context.getApplicationContext();
		// The form that takes RECEIVER_NOT_EXPORTED exists from API 33; the receiver then gets no
		// broadcasts from other apps. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(sBaiduReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			app.registerReceiver(sBaiduReceiver, filter);
		}
	}

	/** 启动百度推送，绑定结果由 SwitchBaiduRegisterPush 注册的接收者处理 */
	public static void startBaiduService(Context context) {
		// The receiver is registered first, so the bind result of startWork cannot arrive before
		// anyone listens.
		SwitchBaiduRegisterPush(context);
		if (TYPE_XIAOMI.equals(getPushType())) {
			// When the stored type is Xiaomi, Xiaomi push is paused before Baidu starts.
			MiPushClient.pausePush(context.getApplicationContext(), null);
		}
		PushManager.startWork(context.getApplicationContext(), 0, BAIDU_API_KEY);
	}

	private static void onRegistered(Context context, String type, String deviceToken, String channelId) {
		boolean success = !TextUtils.isEmpty(deviceToken);
		KLog.d(TAG, type + " register " + (success ? "success" : "fail"));
		if (success) {
			ShellContextParamsModule shell = ShellContextParamsModule.getInstance();
			shell.setDeviceToken(deviceToken);
			// Xiaomi passes no channel id, and that is stored as an empty string.
			shell.setBaiduPushChannelId(channelId == null ? "" : channelId);
			// Only the first successful type is stored; a later success of the other type keeps
			// the earlier choice.
			if (isNullPushType()) {
				setPushType(type);
			}
			uploadDeviceToken(context, deviceToken, channelId);
		}
		Intent intent = new Intent(ACTION);
		// setPackage limits the broadcast to this app. The extra key is the type itself, e.g. key
		// "xiaomi" with value "fail".
		intent.setPackage(context.getPackageName());
		intent.putExtra(type, success ? "success" : "fail");
		context.sendBroadcast(intent);
	}

	/** 登录后把推送id登记到服务器 */
	private static void uploadDeviceToken(Context context, String deviceToken, String channelId) {
		// With no auth consumer the upload is skipped; the token stays only in the shell params.
		if (HttpManager.getInstance().getAuthConsumer() == null) {
			return;
		}
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
				CommonBusinessPacket.setDeviceToken(deviceToken, channelId), context,
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
						KLog.d(TAG, "set deviceToken success.");
					}

					@Override
					public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
						KLog.d(TAG, "set deviceToken fail." + exception.msg);
					}
				});
	}
}
