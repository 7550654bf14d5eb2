/*
 * Requests the full person list from the list action, with an empty parameter array because
 * nothing narrows the query.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 全体人员请求（更新本地人员搜索索引用）。
 */
public class PersonListRequest extends Request {

	@Override
	public Pair[] getParams() {
		return new Pair[0];
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/person/list.action");
	}
}
