/*
 * Decodes one level of the organization tree: the level's own name and parentId, then its child
 * organizations and its direct people. Children become OrgInfo objects built field by field, while
 * people are parsed as PersonDetail and their ids are also collected into a parallel list.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组织架构一层：本组织的名称与上级 id，下级组织（children）和直属人员（person）。
 */
public class OrgTreeInfoResponse extends Response {
	private String name;
	private String parentId;
	private List<OrgInfo> children = new ArrayList<OrgInfo>();
	/**
	 * perdetail and person are filled in the same loop step, so index i in both lists refers to
	 * the same person.
	 */
	private ArrayList<PersonDetail> perdetail = new ArrayList<PersonDetail>();
	private List<String> person = new ArrayList<String>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.getJSONObject("data");
		name = getString(data, "name");
		parentId = getString(data, "parentId");
		// optJSONArray returns null for a missing children key, so a level without children
		// decodes to an empty list instead of failing.
		JSONArray orgs = data.optJSONArray("children");
		if (orgs != null) {
			for (int i = 0; i < orgs.length(); i++) {
				JSONObject o = orgs.getJSONObject(i);
				OrgInfo org = new OrgInfo();
				org.setId(getString(o, "id"));
				org.setName(getString(o, "name"));
				// personCount is kept as a string and falls back to "0" when the key is absent.
				org.setPersonCount(o.optString("personCount", "0"));
				children.add(org);
			}
		}
		JSONArray persons = data.optJSONArray("person");
		if (persons != null) {
			for (int i = 0; i < persons.length(); i++) {
				PersonDetail p = PersonDetail.parse(persons.getJSONObject(i));
				perdetail.add(p);
				person.add(p.id);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}

	public List<OrgInfo> getChildren() {
		return children;
	}

	public ArrayList<PersonDetail> getPerdetail() {
		return perdetail;
	}

	/**
	 * 本层直属人员的 id。
	 */
	public List<String> getPerson() {
		return person;
	}
}
