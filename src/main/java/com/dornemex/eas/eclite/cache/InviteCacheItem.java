/*
 * Records which persons have already been invited, with one row per personId kept unique by its
 * index. isInvited only checks whether such a row exists.
 */
package com.dornemex.eas.eclite.cache;

import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;

/**
 * Persons already invited to open the app (one row each).
 */
public class InviteCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static InviteCacheItem DUMY = new InviteCacheItem();
	static final String TABLE = "InviteCacheItem";

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE " + TABLE + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "personId VARCHAR NOT NULL , " + "inviteTime VARCHAR" + ")";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX " + TABLE + "PID on " + TABLE + " (personId)";
	}

	public static boolean isInvited(String personId) {
		Cursor c = StoreManager.getInstance().getDb().query(TABLE, new String[] { "id" }, "personId=?",
				new String[] { personId }, null, null, null);
		try {
			// A count above zero means the person has a row; the unique index keeps that count at
			// most one.
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}
}
