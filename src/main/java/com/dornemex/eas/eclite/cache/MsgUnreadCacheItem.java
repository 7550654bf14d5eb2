package com.dornemex.eas.eclite.cache;

import android.database.Cursor;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.dao.XTMsgCacheDataHelper.MsgUnreadDBInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * How many recipients have not read each sent message, kept in the melvenix DB.
 */
public class MsgUnreadCacheItem {

	/** msgId to unread count for the group's messages. */
	public static Map<String, Integer> queryMsgUnreadByGroupId(String groupId) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		Cursor c = MelvenixDbBuilder.getDBHelper().getReadableDatabase().query(MsgUnreadDBInfo.TABLE_NAME,
				new String[] { MsgUnreadDBInfo.MSG_ID, MsgUnreadDBInfo.UNREAD_COUNT }, MsgUnreadDBInfo.GROUP_ID + "=?",
				new String[] { groupId }, null, null, null);
		try {
			while (c.moveToNext()) {
				map.put(c.getString(0), c.getInt(1));
			}
		} finally {
			c.close();
		}
		return map;
	}
}
