/*
 * Decodes a single person's details from the data object into flat fields, each read with
 * getString except the opened flag, which is read with getBoolean. The values are exposed through
 * getters, and wbUserId alone is a public field with no getter.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 人员详情响应（data 为人员）。open 表示该人员已开通（hasOpened）。
 */
public class PersonInfoResponse extends Response {
	private String id;
	private String name;
	public String wbUserId;
	private String jobTitle;
	private String department;
	private String photoUrl;
	private String photoId;
	private boolean open;
	private String defaultPhone;
	private String fullPinyin;
	private String orgId;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// data is required: getJSONObject throws when it is missing, so such a reply fails to
		// decode and every field stays unset.
		JSONObject data = bodyJSON.getJSONObject("data");
		id = getString(data, "id");
		name = getString(data, "name");
		wbUserId = getString(data, "wbUserId");
		jobTitle = getString(data, "jobTitle");
		department = getString(data, "department");
		photoUrl = getString(data, "photoUrl");
		photoId = getString(data, "photoId");
		// The server key hasOpened is stored under the name open and read back through isOpen.
		open = getBoolean(data, "hasOpened");
		defaultPhone = getString(data, "defaultPhone");
		fullPinyin = getString(data, "fullPinyin");
		orgId = getString(data, "orgId");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getDepartment() {
		return department;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getPhotoId() {
		return photoId;
	}

	public boolean isOpen() {
		return open;
	}

	public String getDefaultPhone() {
		return defaultPhone;
	}

	public String getFullPinyin() {
		return fullPinyin;
	}

	public String getOrgId() {
		return orgId;
	}
}
