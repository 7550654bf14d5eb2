/*
 * Reads the networks cached in the melvenix DB, where each row holds one network as JSON text, and
 * turns them into Network objects filtered by type.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.dao.NetworkDaoHelper.NetworkDBInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A network (company or community) the user belongs to, as cached in the melvenix DB.
 */
public class Network implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String type;
	private String sub_domain_name;

	public String getSub_domain_name() {
		return sub_domain_name;
	}

	/** The cached networks of this type ("ALL" for every one). */
	public static List<Network> getNetwroks(String type) {
		List<Network> list = new ArrayList<Network>();
		Cursor c = MelvenixDbBuilder.getDBHelper().getReadableDatabase()
				.query(NetworkDBInfo.TABLE_NAME, new String[] { "json" }, null, null, null, null, "_id");
		try {
			// Rows come in _id order. A row whose JSON fails to parse ends the loop, and the
			// networks read before it are still returned.
			while (c.moveToNext()) {
				JSONObject o = new JSONObject(c.getString(0));
				Network n = new Network();
				n.id = o.optString("id");
				n.name = o.optString("name");
				n.type = o.optString("type");
				n.sub_domain_name = o.optString("sub_domain_name");
				// "ALL" keeps every row. Any other type must match exactly, and a row with no type
				// field reads as "" and so never matches a non-empty type.
				if ("ALL".equals(type) || type.equals(n.type)) {
					list.add(n);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally frees the cursor even when parsing stops early.
			c.close();
		}
		return list;
	}
}
