package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;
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

	/** A manager's copy first; a follower's public-account (and to-do) conversations are in the main list's table. */
	public static Group loadGroup(String groupId) {
		Group g = GroupCacheItem.loadGroup(TABLE, groupId);
		return g != null ? g : Cache.loadGroup(groupId);
	}

	/** As Cache.getUpdateLastUpdateTime: where the next message fetch of the group starts, or null. */
	public static String getUpdateLastUpdateTime(String groupId) {
		return Cache.getUpdateLastUpdateTime(groupId);
	}
}
