/*
 * Decodes a person-search reply by turning each entry of data.list into a PersonDetail and
 * exposing the results as an untyped list.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组织人员搜索响应。data.list 为人员；请求失败时 getPersonDetails 为 null。
 */
public class OrgSerchPersonResponse extends Response {
	private List<Object> personDetails;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// getJSONObject and getJSONArray throw when data or list is absent, so the decode fails
		// rather than yielding an empty list.
		JSONArray list = bodyJSON.getJSONObject("data").getJSONArray("list");
		List<Object> persons = new ArrayList<Object>();
		for (int i = 0; i < list.length(); i++) {
			persons.add(PersonDetail.parse(list.getJSONObject(i)));
		}
		// Assigned only after the loop finishes, so a failure on any entry leaves the field null
		// instead of half-filled.
		personDetails = persons;
	}

	public List<Object> getPersonDetails() {
		return personDetails;
	}
}
