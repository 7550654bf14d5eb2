package com.melvenix.android.dao;

/**
 * Unread counts of sent messages (how many recipients have not read each one), per group.
 * Read by MsgUnreadCacheItem and through MelvenixProvider's out_msgunread path.
 */
public class XTMsgCacheDataHelper {

	public static final class MsgUnreadDBInfo {
		public static final String TABLE_NAME = "MsgUnreadCacheItem";
		public static final String GROUP_ID = "groupId";
		public static final String MSG_ID = "msgId";
		public static final String UNREAD_COUNT = "unreadCount";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(GROUP_ID, "TEXT")
				.addColumn(MSG_ID, "TEXT")
				.addColumn(UNREAD_COUNT, "INTEGER");
	}
}
