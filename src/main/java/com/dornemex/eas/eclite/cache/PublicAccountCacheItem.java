/*
 * Caches public accounts keyed by publicId, with a unique index on that column. Accounts are
 * written one at a time through changeSubscribe as an update-or-insert.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PersonDetail;

/**
 * Public accounts with the user's subscription to each.
 */
public class PublicAccountCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static PublicAccountCacheItem DUMY = new PublicAccountCacheItem();
	static final String TABLE = "PublicAccountCacheItem";

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE " + TABLE + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "publicId VARCHAR NOT NULL , " + "name VARCHAR , " + "photoUrl VARCHAR , "
				+ "subscribe INTEGER NOT NULL DEFAULT 1" + ")";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX " + TABLE + "PID on " + TABLE + " (publicId)";
	}

	/** Stores the account's subscription, adding the account when it is not cached yet. */
	public static void changeSubscribe(PersonDetail p) {
		ContentValues v = new ContentValues();
		v.put("publicId", p.id);
		v.put("name", p.name);
		v.put("photoUrl", p.photoUrl);
		v.put("subscribe", p.subscribe);
		// The update runs first: 0 changed rows means the account is not cached, so it is
		// inserted. All four columns are written either way, so a null name or photoUrl in p
		// replaces the cached value.
		if (StoreManager.getInstance().getDb().update(TABLE, v, "publicId=?", new String[] { p.id }) == 0) {
			StoreManager.getInstance().getDb().insert(TABLE, null, v);
		}
	}
}
