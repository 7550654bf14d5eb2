/*
 * Helpers for public accounts and app configuration. getPublicById fetches a public account's
 * details asynchronously and caches them. gotoPublicChatActivity opens the chat screen and
 * attaches any cached details. isAppConfigUpdate and remoteAppConfig share one "yyyyMMdd" day
 * stamp in AppSPConfigModule, which limits a refresh to once per day. The light-app entry is
 * logged and remembered under its own key.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.PersonIsManagerDetailResponse;
import com.dornemex.eas.eclite.message.PublicAccountRequest;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用与公共号相关的操作
 */
public class AppOperationsUtil {
	/**
	 * Key for the day stamp written by remoteAppConfig and read by isAppConfigUpdate.
	 */
	private static final String KEY_APP_CONFIG_DAY = "app_config_day";

	public interface Callback {
		void onSuccess(PersonDetail item);
	}

	/**
	 * 从服务器取公共号资料，存入人员缓存后回调
	 */
	public static void getPublicById(Context ctx, String publicId, int retry, final Callback callback) {
		PublicAccountRequest req = new PublicAccountRequest(publicId);
		NetInterface.doSimpleHttpRemoter(req, new PersonIsManagerDetailResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				// Only an OK response that carries a non-null account is cached and reported. On
				// any other outcome the callback is never called.
				if (r.isOk()) {
					PersonDetail account = ((PersonIsManagerDetailResponse) r).getPersonDetail();
					if (account != null) {
						// The account is stored in the person cache before the callback runs, so
						// the callback can already look it up there.
						PersonCacheItem.insertOrUpdate(account);
						if (callback != null) {
							callback.onSuccess(account);
						}
					}
				}
			}
		});
	}

	/**
	 * 打开公共号的聊天
	 */
	public static void gotoPublicChatActivity(Activity activity, String publicId, int from) {
		PersonDetail person = PersonCacheItem.getPersonDetail(publicId);
		Intent intent = new Intent(activity, ChatActivity.class);
		// The public id is passed as both "userId" and "publicId".
		intent.putExtra("userId", publicId);
		intent.putExtra("publicId", publicId);
		// Details are attached only if the account is already in the cache. Otherwise ChatActivity
		// receives only the ids.
		if (person != null) {
			intent.putExtra("personDetail", person);
			intent.putExtra("title", person.name);
		}
		activity.startActivity(intent);
	}

	/**
	 * 应用配置每天最多取一次
	 */
	public static boolean isAppConfigUpdate() {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Returns true unless today's stamp has already been stored. A missing or older value both
		// count as "update needed".
		return !today.equals(AppSPConfigModule.getInstance().fetchString(KEY_APP_CONFIG_DAY));
	}

	public static void remoteAppConfig() {
		// Stores today's stamp, so isAppConfigUpdate returns false for the rest of the day.
		AppSPConfigModule.getInstance().putString(KEY_APP_CONFIG_DAY, new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	/**
	 * 记录从服务器入口打开的轻应用（应用 id 与入口）
	 */
	public static void LAppJumpFromServer(PortalModel item, String from) {
		KLog.d("AppOperationsUtil", "light app " + item.getAppId() + " opened from " + from);
		// Overwrites the previous value, so only the most recently opened app id is kept.
		AppSPConfigModule.getInstance().putString("lapp_last_open", item.getAppId());
	}
}
