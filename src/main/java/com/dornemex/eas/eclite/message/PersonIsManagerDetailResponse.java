/*
 * Decodes a public account's details, including the manager flag, into a single PersonDetail.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 公众号详情响应。data 为公众号，其 manager 表示当前用户是否为管理员；data 为空时 getPersonDetail 为 null。
 */
public class PersonIsManagerDetailResponse extends Response {
	private PersonDetail personDetail;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// optJSONObject tolerates a missing data key, so the decode still succeeds and
		// personDetail stays null.
		JSONObject data = bodyJSON.optJSONObject("data");
		if (data != null) {
			personDetail = PersonDetail.parse(data);
		}
	}

	public PersonDetail getPersonDetail() {
		return personDetail;
	}
}
