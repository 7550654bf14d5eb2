/*
 * Decodes the full person list by parsing every entry of data.list into PersonDetail and appending
 * it to a list created with the object.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全体人员响应：data.list 为人员。
 */
public class PersonListResponse extends Response {
	private List<PersonDetail> persons = new ArrayList<PersonDetail>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// A missing data or list key throws, and any entries parsed before a failing entry remain
		// in persons.
		JSONArray list = bodyJSON.getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			persons.add(PersonDetail.parse(list.getJSONObject(i)));
		}
	}

	public List<PersonDetail> getPersons() {
		return persons;
	}
}
