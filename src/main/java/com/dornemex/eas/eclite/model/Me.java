/*
 * Keeps the logged-in person as a lazily loaded singleton backed by a private preferences file.
 * parse replaces the singleton from login JSON and saves the raw JSON, and get rebuilds it from
 * that JSON after a restart. Both go through fromJson, so the same fields are restored, and both
 * are synchronized on the class.
 */
package com.dornemex.eas.eclite.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.data.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The logged-in person. Parsed from the login data and kept in preferences, so a restarted app
 * knows who is logged in.
 */
public class Me extends PersonDetail {
	private static final long serialVersionUID = 1L;

	private static final String PREFS = "xt_me";
	private static final String KEY = "me";
	private static Me me;

	/** Open-platform id of the person, and of the company (open_eid). */
	public String oId;
	public String openId;
	public String open_eid;
	public String orgId;
	public boolean kingdeeCompany;

	public static synchronized Me get() {
		if (me == null) {
			me = new Me();
			// Starts as an empty person with id "". It is kept if there is no application context,
			// no saved JSON, or JSON that fails to parse. Because it is cached, later calls return
			// it without re-reading preferences until parse replaces it.
			me.id = "";
			Context ctx = EContactApplication.getInstance();
			if (ctx != null) {
				String json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
				if (json != null) {
					try {
						me = fromJson(new JSONObject(json));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return me;
	}

	/** Takes the login data as the current person and saves it. */
	public static synchronized void parse(Context ctx, JSONObject o) {
		// The singleton is replaced before saving. commit writes synchronously, and the full
		// incoming JSON is stored, not only the fields fromJson reads.
		me = fromJson(o);
		UserPrefs.setBindPhone(me.defaultPhone);
		SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		sp.edit().putString(KEY, o.toString()).commit();
	}

	private static Me fromJson(JSONObject o) {
		Me m = new Me();
		m.id = o.optString("id");
		m.name = o.optString("name");
		m.oId = o.optString("oId");
		m.openId = o.optString("openId");
		m.open_eid = o.optString("open_eid");
		m.orgId = o.optString("orgId");
		m.defaultPhone = o.optString("defaultPhone");
		m.department = o.optString("department");
		m.jobTitle = o.optString("jobTitle");
		m.wbUserId = o.optString("wbUserId");
		m.photoUrl = o.optString("photoUrl");
		// photoId is derived as the MD5 of photoUrl, or "" when photoUrl is blank.
		m.photoId = StringUtils.isBlank(m.photoUrl) ? "" : MD5.toMD5(m.photoUrl);
		m.kingdeeCompany = o.optBoolean("kingdeeCompany");
		return m;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public static boolean isKingdeeCompany() {
		return get().kingdeeCompany;
	}

	/**
	 * The cached public accounts; those the current person manages list him as a member.
	 */
	public static List<PublicAccount> getPublicAccounts(Context ctx) {
		List<PublicAccount> list = new ArrayList<PublicAccount>();
		for (PersonDetail p : Cache.getAllPublicAccountList()) {
			PublicAccount a = new PublicAccount();
			a.id = p.id;
			a.name = p.name;
			a.photoUrl = p.photoUrl;
			a.photoId = p.photoId;
			a.hasOpened = p.hasOpened;
			a.subscribe = p.subscribe;
			a.manager = p.manager;
			a.menu = p.menu;
			// Entries with manager equal to 1 get the current person's id added to members,
			// loading that person through get if needed.
			if (p.manager == 1) {
				a.members.add(get().id);
			}
			list.add(a);
		}
		return list;
	}
}
