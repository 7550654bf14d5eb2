/*
 * Holds the fields of a group join approval, filled through setters, and sends all nine as named
 * parameters to 3gol/appSaoEWM.action.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 扫码入群申请的审批请求：updatFlag Y 同意，N 驳回
 */
public class AppSaoEWMRequest extends Request {
	private String groupid;
	private String creator;
	private String updatFlag;
	private String uuid;
	private String eid;
	private String userid;
	private String userName;
	private String password;
	private String openToken;

	@Override
	public Pair[] getParams() {
		// Parameter names match the field names, updatFlag spelling included; a field whose setter
		// was never called is passed to Pair as null.
		return Pair.p("groupid", groupid)
				.p("creator", creator)
				.p("updatFlag", updatFlag)
				.p("uuid", uuid)
				.p("eid", eid)
				.p("userid", userid)
				.p("userName", userName)
				.p("password", password)
				.p("openToken", openToken)
				.get();
	}

	@Override
	public void genMetaData() {
		// Type 0 is the one every 3gol request in this package uses; LoginRequest uses 1.
		setTypeAndAction(0, "3gol/appSaoEWM.action");
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setUpdatFlag(String updatFlag) {
		this.updatFlag = updatFlag;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setOpenToken(String openToken) {
		this.openToken = openToken;
	}
}
