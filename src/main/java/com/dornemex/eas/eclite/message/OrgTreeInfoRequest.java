/*
 * Asks for one level of the organization tree, sending orgId as the only parameter to the
 * orgTreeInfo action.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 组织架构某一层（下级组织与人员）请求，orgId 为空时取根组织
 */
public class OrgTreeInfoRequest extends Request {
	/**
	 * Null until setOrgId runs, and sent as it stands.
	 */
	private String orgId;

	@Override
	public Pair[] getParams() {
		return Pair.p("orgId", orgId)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/org/orgTreeInfo.action");
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
