/*
 * Keeps at most one unsent draft per group, stamped with the time it last changed. saveDraft
 * overwrites the group's row, or deletes it when the text is null or empty, so a blank draft is
 * never stored. loadDraft reads the text back. GroupCacheItem left-joins this table to show each
 * draft and to sort the conversation list by draft time.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The unsent text typed in a chat, per group, with when it last changed.
 */
public class DraftCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static DraftCacheItem DUMY = new DraftCacheItem();
	static final String TABLE = "DraftCacheItem";

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE " + TABLE + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "groupId VARCHAR NOT NULL , " + "draftContent VARCHAR , " + "lastChangedTime VARCHAR" + ")";
	}

	@Override
	public String getPostCreatSQL() {
		// This unique index on groupId is what makes the replace in saveDraft overwrite the
		// group's earlier draft instead of adding a second row.
		return "CREATE UNIQUE INDEX " + TABLE + "GID on " + TABLE + " (groupId)";
	}

	/** Saves the group's draft stamped with the current time; an empty one removes it. */
	public static void saveDraft(String groupId, String content) {
		if (content == null || content.length() == 0) {
			StoreManager.getInstance().getDb().delete(TABLE, "groupId=?", new String[] { groupId });
			return;
		}
		ContentValues v = new ContentValues();
		v.put("groupId", groupId);
		v.put("draftContent", content);
		// Fixed-width, zero-padded fields make text order match time order, which
		// GroupCacheItem.ORDER relies on when it takes max() of this and lastMsgSendTime.
		// Locale.US keeps the digits ASCII.
		v.put("lastChangedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		StoreManager.getInstance().getDb().replace(TABLE, null, v);
	}

	public static String loadDraft(String groupId) {
		Cursor c = StoreManager.getInstance().getDb().query(TABLE, new String[] { "draftContent" }, "groupId=?",
				new String[] { groupId }, null, null, null);
		try {
			// Null when the group has no draft, because saveDraft deletes the row rather than
			// storing an empty one.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
