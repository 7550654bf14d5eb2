package com.dornemex.eas.eclite.cache;

import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;

/**
 * Conversations of a public account seen by its managers (one row per group, publicId says whose),
 * with the same columns as GroupCacheItem.
 */
public class PublicGroupCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static PublicGroupCacheItem DUMY = new PublicGroupCacheItem();
	static final String TABLE = "PublicGroupCacheItem";

	@Override
	public String getCreateSQL() {
		return GroupCacheItem.createSQL(TABLE);
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX " + TABLE + "GID on " + TABLE + " (groupId)";
	}

	public static Group loadGroup(String groupId) {
		return GroupCacheItem.loadGroup(TABLE, groupId);
	}

	/** Send time of the newest cached message of the group, or null; later fetches start there. */
	public static String getUpdateLastUpdateTime(String groupId) {
		Cursor c = StoreManager.getInstance().getDb().query(MsgCacheItem.TABLE, new String[] { "max(sendTime)" },
				"groupId=?", new String[] { groupId }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
