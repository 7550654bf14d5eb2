/*
 * Requests one person's details by sending personId, the sole parameter, to the personInfo action.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 人员详情请求
 */
public class PersonInfoRequest extends Request {
	/**
	 * Null until setPersonId runs, and sent as given.
	 */
	private String personId;

	@Override
	public Pair[] getParams() {
		return Pair.p("personId", personId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/person/personInfo.action");
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}
}
