/*
 * Base for requests that learn their server type and path lazily.
 */
package com.dornemex.eas.eclite.support.net;

/**
 * 请求基类。子类在 genMetaData 中用 setTypeAndAction 指定服务器类型与路径，getParams 给出参数。
 * 类型：TYPE_MCLOUD 云服务器，TYPE_EMP 协同（ecLite）服务器，TYPE_OPEN 开放服务器，TYPE_URL action 为完整地址。
 */
public abstract class Request {
	public static final int TYPE_MCLOUD = 0;
	public static final int TYPE_EMP = 1;
	public static final int TYPE_OPEN = 2;
	public static final int TYPE_URL = 3;

	private int type = -1;
	private String action;

	public abstract Pair[] getParams();

	public abstract void genMetaData();

	protected void setTypeAndAction(int type, String action) {
		this.type = type;
		this.action = action;
	}

	public int getType() {
		// While action is null, each call runs genMetaData again; type stays -1 if a subclass
		// never sets it, and HttpRemoter routes that to the EMP server.
		if (action == null) {
			genMetaData();
		}
		return type;
	}

	public String getAction() {
		if (action == null) {
			genMetaData();
		}
		return action;
	}

	/**
	 * 非空时作为 JSON 正文发送，参数不再以表单发送。
	 */
	public String getJsonBody() {
		return null;
	}
}
