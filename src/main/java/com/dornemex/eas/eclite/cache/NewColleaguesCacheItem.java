/*
 * Declares the table of recently joined colleagues: one auto-numbered row per person id, with the
 * join time stored as text.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * Colleagues who joined recently, as the server listed them.
 */
public class NewColleaguesCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static NewColleaguesCacheItem DUMY = new NewColleaguesCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE " + "NewColleaguesCacheItem" + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "personId VARCHAR NOT NULL , " + "joinTime VARCHAR" + ")";
	}
}
