/*
 * Sends a userId and an int flag to the favorite action.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 收藏/取消收藏人员请求，flag 1 收藏，0 取消
 */
public class FavoriteRequest extends Request {
	private String userId;
	/**
	 * Defaults to 0, so a request whose setFlag is never called sends 0.
	 */
	private int flag;

	@Override
	public Pair[] getParams() {
		return Pair.p("userId", userId)
				.p("flag", flag)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/person/favorite.action");
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
