/*
 * Keeps the member list of each group as (groupId, personId) rows, written whole by
 * updateGroupParticipant and read back by loadPersonIds. The auto-numbered id records insertion
 * order, and loadPersonIds sorts by it, so members come back in the order they were last written.
 * The unique index keeps each person once per group.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.LinkedList;
import java.util.List;

/**
 * Who takes part in each group (besides the current user), in the server's order. The persons
 * themselves are in PersonCacheItem.
 */
public class ParticipantCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static ParticipantCacheItem DUMY = new ParticipantCacheItem();
	static final String TABLE = "ParticipantCacheItem";

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE " + TABLE + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "groupId VARCHAR NOT NULL , " + "personId VARCHAR NOT NULL" + ")";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX " + TABLE + "GPID on " + TABLE + " (groupId, personId)";
	}

	/** Replaces the group's participants; persons with a name are also saved to PersonCacheItem. */
	public static void updateGroupParticipant(String groupId, List<PersonDetail> persons) {
		if (groupId == null || persons == null) {
			return;
		}
		SQLiteDatabase db = StoreManager.getInstance().getDb();
		db.beginTransaction();
		try {
			// Deleting first makes the call a full replacement. Inside the transaction, a failure
			// before setTransactionSuccessful rolls the delete back, so the old list stays.
			db.delete(TABLE, "groupId=?", new String[] { groupId });
			for (PersonDetail p : persons) {
				if (p == null || p.id == null) {
					continue;
				}
				if (p.name != null) {
					PersonCacheItem.insertOrUpdate(p);
				}
				ContentValues v = new ContentValues();
				v.put("groupId", groupId);
				v.put("personId", p.id);
				// Example: persons A, B, A give rows A then B. The second A hits the unique index
				// and is ignored, so loadPersonIds returns [A, B].
				db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static List<String> loadPersonIds(String groupId) {
		List<String> ids = new LinkedList<String>();
		Cursor c = StoreManager.getInstance().getDb().query(TABLE, new String[] { "personId" }, "groupId=?",
				new String[] { groupId }, null, null, "id");
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}
}
