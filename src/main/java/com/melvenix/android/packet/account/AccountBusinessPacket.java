/*
 * Static factories for account API packets. Each returns a new, unsent packet for the caller to
 * submit, for example through EngineManager.putHttpEngine. The parsed reply is read from
 * mJsonObject after success.
 */
package com.melvenix.android.packet.account;

import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;

/**
 * 帐号相关的请求
 */
public class AccountBusinessPacket {

	/** 邀请我加入的团队 */
	public static HttpClientKDCommonGetPacket getInvitedTeamsList() {
		return new HttpClientKDCommonGetPacket("/snsapi/account/invited_teams.json");
	}

	/** 我申请加入中的团队 */
	public static HttpClientKDCommonGetPacket applyingJoinTeams() {
		return new HttpClientKDCommonGetPacket("/snsapi/account/applying_teams.json");
	}

	/** 是否设置过密码，返回 {"hasRestPassword":..} */
	public static HttpClientKDCommonGetPacket checkIfHasPwd() {
		return new HttpClientKDCommonGetPacket("/snsapi/account/has_password.json");
	}

	public static HttpClientKDCommonPostPacket setPwd(String pwd) {
		HttpClientKDCommonPostPacket p = new HttpClientKDCommonPostPacket("/snsapi/account/set_password.json");
		// A null password is dropped by addParam, and the request still goes out without it.
		p.addParam("password", pwd);
		return p;
	}

	/** 用户信息，含 defaultNetworkType */
	public static HttpClientKDCommonGetPacket showUser(String userId) {
		HttpClientKDCommonGetPacket p = new HttpClientKDCommonGetPacket("/snsapi/users/show.json");
		// A null userId omits user_id, and the request still goes out.
		p.addParam("user_id", userId);
		return p;
	}
}
