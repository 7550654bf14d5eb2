/*
 * Sends the eid given to setEid to 3gol/mcloudParams.action with type 0; without setEid the eid is
 * null.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 工作圈（eid）的云端参数请求
 */
public class McloudParamsRequest extends Request {
	private String eid;

	@Override
	public Pair[] getParams() {
		return Pair.p("eid", eid)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(0, "3gol/mcloudParams.action");
	}

	public void setEid(String eid) {
		this.eid = eid;
	}
}
