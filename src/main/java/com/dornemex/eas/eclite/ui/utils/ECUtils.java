/*
 * Static helpers: a login check on the stored Me, wiping the cached person index, handing logout
 * cleanup to the application object, and turning a URL query string into a map.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;
import android.net.Uri;

import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.EContactApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 轻应用客户端公共方法
 */
public class ECUtils {

	/**
	 * 已登录：本地有当前人员信息
	 */
	public static boolean isLogin() {
		Me me = Me.get();
		return me != null && !StringUtils.isBlank(me.id);
	}

	/**
	 * 清空本地人员索引，下次更新时重新全量下载
	 */
	public static void clearPersonIndex() {
		try {
			// A null where clause deletes every row of the table; errors are only logged, so
			// callers cannot tell whether the rows are gone.
			StoreManager.getInstance().getDb().delete("PersonCacheItem", null, null);
		} catch (Exception e) {
			LogUtil.e("ECUtils", "clearPersonIndex: " + e.getMessage());
		}
	}

	/**
	 * 注销时清理本地数据
	 */
	public static void clreanData(Context ctx) {
		EContactApplication app = (EContactApplication) ctx.getApplicationContext();
		app.onEraseData();
	}

	/**
	 * 解析 url 的查询参数，例如 "cloudhub://local?func=camera" 得到 {func=camera}
	 */
	public static Map<String, String> formatUrlToParam(String url) {
		Map<String, String> param = new HashMap<String, String>();
		if (url == null) {
			return param;
		}
		int i = url.indexOf('?');
		if (i < 0) {
			return param;
		}
		// Only the text after the first '?' is split, and only the first '=' of a pair splits it;
		// e.g. "x?a=1&&b&c=%20" gives {a=1, b="", c=" "}, and a repeated key keeps its last value.
		for (String pair : url.substring(i + 1).split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int e = pair.indexOf('=');
			if (e < 0) {
				param.put(Uri.decode(pair), "");
			} else {
				param.put(Uri.decode(pair.substring(0, e)), Uri.decode(pair.substring(e + 1)));
			}
		}
		return param;
	}
}
