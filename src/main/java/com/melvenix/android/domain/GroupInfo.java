package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A company circle the user was invited to or applied for, from the register flow's lists.
 */
public class GroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String networkId;
	public String eid;

	public GroupInfo(JSONObject o) {
		id = o.optString("id");
		name = o.optString("name");
		networkId = o.optString("networkId");
		eid = o.optString("eid");
	}

	/** Parses the data array (as text) of a register-flow answer. */
	public static ArrayList<GroupInfo> getGroupInfoList(String data) throws WeiboException {
		ArrayList<GroupInfo> list = new ArrayList<GroupInfo>();
		try {
			JSONArray arr = new JSONArray(data);
			for (int i = 0; i < arr.length(); i++) {
				list.add(new GroupInfo(arr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage(), e);
		}
		return list;
	}
}
