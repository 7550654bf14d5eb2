/*
 * Sends a document-service call to an absolute URL built from host and path, carrying its
 * arguments as a JSON body rather than as pairs. Each setter writes one key into the shared body,
 * and getJsonBody serializes it when called, so setters must run before the request is sent.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档服务请求：发往 host + path（如 /docrest/doc/user/showmydoc、/docrest/doc/user/stowfile），
 * 参数以 JSON 正文发送。
 */
public class MyFileRequest extends Request {
	private final String url;
	private final JSONObject body = new JSONObject();

	public MyFileRequest(String host, String path) {
		// Only host goes through normalize; path is appended unchanged, so it carries its own
		// leading slash, as in the class doc's examples.
		this.url = HttpRemoter.normalize(host) + path;
	}

	@Override
	public Pair[] getParams() {
		return new Pair[0];
	}

	@Override
	public void genMetaData() {
		// The whole URL is passed with TYPE_URL, where the other requests pass a numeric type with
		// a relative action.
		setTypeAndAction(TYPE_URL, url);
	}

	@Override
	public String getJsonBody() {
		return body.toString();
	}

	public void setPageIndex(int pageIndex) throws JSONException {
		body.put("pageIndex", pageIndex);
	}

	public void setPageSize(int pageSize) throws JSONException {
		body.put("pageSize", pageSize);
	}

	public void setNetworkId(String networkId) throws JSONException {
		body.put("networkId", networkId);
	}

	public void setType(String type) throws JSONException {
		body.put("type", type);
	}

	public void setDesc(boolean desc) throws JSONException {
		body.put("desc", desc);
	}

	public void setFileID(String fileID) throws JSONException {
		// The Java name fileID is written under the JSON key fileId.
		body.put("fileId", fileID);
	}
}
