/*
 * Fetches an invitation link for the current user from the server and passes the link, together
 * with a ready-made invitation message, to a Listener. A loading dialog shows while the request
 * runs and is dismissed on both success and failure. The listener is called only when the response
 * reports success and carries a non-empty url; every other outcome shows a failure toast instead.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.Activity;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import org.json.JSONObject;

/**
 * 向服务器取邀请链接（getInviteUrl），组成邀请文字
 */
class InviteLink {

	interface Listener {
		void onLink(String url, String text);
	}

	static void fetch(final Activity act, String isInvitationApprove, String sourceType, final Listener listener) {
		LoadingDialog.getInstance().showLoading(act, "正在加载，请稍后");
		HttpClientKDCommonGetPacket p = CommonBusinessPacket.getInviteUrl(Me.get().openId, Me.get().open_eid,
				isInvitationApprove == null ? "1" : isInvitationApprove, sourceType);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(p, act, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
						LoadingDialog.getInstance().dismissLoading();
						JSONObject json = packet.mJsonObject;
						JSONObject data = json == null ? null : json.optJSONObject("data");
						// A missing body, success false, no data object or an empty url each count
						// as failure.
						if (json == null || !json.optBoolean("success") || data == null
								|| data.optString("url").length() == 0) {
							ToastUtils.showMessage(act, "获取邀请链接失败");
							return;
						}
						String url = data.optString("url");
						// The message fills the invite_link_friend string with the user's name,
						// the current customer name, the url and an expiry line; a missing
						// timeline leaves only the "有效期至：" label.
						String text = act.getResources().getString(R.string.invite_link_friend, Me.get().name,
								ShellContextParamsModule.getInstance().getCurCustName(), url,
								"有效期至：" + data.optString("timeline"));
						listener.onLink(url, text);
					}

					@Override
					public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
						LoadingDialog.getInstance().dismissLoading();
						ToastUtils.showMessage(act, "获取邀请链接失败");
					}
				});
	}
}
