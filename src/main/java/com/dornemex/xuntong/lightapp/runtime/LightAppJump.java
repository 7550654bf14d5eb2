/*
 * Opens web pages and light apps in NewsWebViewActivity. webIntent builds the base intent with the
 * URL, back label and title, and each entry point adds its own extras. The public-account path
 * first asks the server for a pub token asynchronously, then appends the token fields to the menu
 * URL and starts the page from the callback. gotoNewsWebViewActivity plays a slide-in animation
 * after starting; gotoLightApp and the token path do not.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import android.content.Intent;

import com.dornemex.eas.eclite.message.openserver.GetPubTokenRequest;
import com.dornemex.eas.eclite.message.openserver.GetPubTokenResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.melvenix.client.R;

/**
 * 打开轻应用与网页
 */
public class LightAppJump {

	/**
	 * 打开轻应用：应用 id 随地址一起交给内置浏览器
	 */
	public static void gotoLightApp(Activity activity, String appId, String backName, String url) {
		// The title is passed as null here; the app id travels as a separate extra instead of
		// inside the URL.
		Intent intent = webIntent(activity, url, backName, null);
		intent.putExtra(NewsWebViewActivity.EXTRA_APPID, appId);
		activity.startActivity(intent);
	}

	public static void gotoNewsWebViewActivity(Activity activity, String url, String backName, String title) {
		activity.startActivity(webIntent(activity, url, backName, title));
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * The group argument is not used; only the menu's URL and name reach the page.
	 */
	public static void gotoNewsWebViewActivity(Activity activity, XtMenu menu, String backName, Group group) {
		gotoNewsWebViewActivity(activity, menu.getUrl(), backName, menu.getName());
	}

	public static void gotoNewsWebViewActivity(Activity activity, String url, String backName, String title,
			RecMessageItem recMsg, Group group) {
		Intent intent = webIntent(activity, url, backName, title);
		// The group and message ids are added only when those objects are given, so the page sees
		// no such extras otherwise.
		if (group != null) {
			intent.putExtra(NewsWebViewActivity.EXTRA_GROUPID, group.groupId);
		}
		if (recMsg != null) {
			intent.putExtra(NewsWebViewActivity.EXTRA_MSGID, recMsg.msgId);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 公共号菜单中的应用：先向服务器取票据（pub token），附在应用地址后打开
	 */
	public static void getTicketAndJumpFromPublic(final Activity activity, final XtMenu xtmenu, final String backName,
			final RecMessageItem recMsg, final Group group) {
		final GetPubTokenRequest req = new GetPubTokenRequest();
		req.setDeviceid(ShellContextParamsModule.getInstance().getDeviceID());
		// Uses the menu id unless isStickBlank holds for it, in which case the app id is sent in
		// its place.
		req.setMenuid(!StringUtils.isStickBlank(xtmenu.getId()) ? xtmenu.getId() : xtmenu.getAppid());
		req.setOpentoken(HttpRemoter.openToken);
		req.setOpenid(Me.get().oId);
		// The public account id is taken from the first participant, and only when the group has
		// at least one; otherwise it is left unset.
		if (group != null && group.paticipant != null && group.paticipant.size() > 0) {
			req.setPubaccid(group.paticipant.get(0).id);
		}
		NetInterface.doSimpleHttpRemoter(req, new GetPubTokenResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				String url = xtmenu.getUrl();
				// On failure the error is toasted and nothing opens; a blank menu URL also ends
				// the callback, silently, after a successful reply.
				if (!r.isOk()) {
					AndroidUtils.toastShort(r.getError());
					return;
				}
				if (StringUtils.isBlank(url)) {
					return;
				}
				GetPubTokenResponse resp = (GetPubTokenResponse) r;
				// Picks the separator: "page" becomes "page?opentoken=…", "page?" becomes
				// "page?opentoken=…" with nothing added, and "page?x=1" becomes
				// "page?x=1&opentoken=…".
				String sep = url.contains("?") ? (url.endsWith("?") ? "" : "&") : "?";
				// Adds opentoken, nonce and timestamp from the reply, then openid and eid of the
				// current user and the menu's app id, in that order.
				url += sep + "opentoken=" + resp.getOpentoken() + "&nonce=" + resp.getNonce() + "&timestamp="
						+ resp.getTimestamp() + "&openid=" + Me.get().oId + "&eid=" + Me.get().open_eid
						+ "&appid=" + xtmenu.getAppid();
				Intent intent = webIntent(activity, url, backName, xtmenu.getName());
				intent.putExtra(NewsWebViewActivity.EXTRA_APPID, xtmenu.getAppid());
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * Shared by every entry point; a null title or back name is still put into the intent as an
	 * extra.
	 */
	private static Intent webIntent(Activity activity, String url, String backName, String title) {
		Intent intent = new Intent(activity, NewsWebViewActivity.class);
		intent.putExtra(NewsWebViewActivity.EXTRA_URL, url);
		intent.putExtra(NewsWebViewActivity.EXTRA_BACKNAME, backName);
		intent.putExtra(NewsWebViewActivity.EXTRA_TITLE, title);
		return intent;
	}
}
