/*
 * Stores the conversation list, one row per groupId, kept unique by the index from
 * getPostCreatSQL. toValues flattens a Group into the columns built by createSQL, and
 * insertOrUpdate writes them. loadGroups reads rows back through query(table) plus a caller's
 * WHERE clause plus ORDER, with each row turned into a Group by Group.fromCursor. Most methods
 * take the table name, so another table built by createSQL can share this code. deleteGroup also
 * clears the group's participant and draft rows.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * The conversation list: one row per group, with the columns Group.fromCursor reads (the draft
 * columns come from DraftCacheItem through QUERY).
 */
public class GroupCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static GroupCacheItem DUMY = new GroupCacheItem();
	static final String TABLE = "GroupCacheItem";

	/**
	 * The table name is a parameter so other tables get the same columns. The status default of 3
	 * sets bits 0 and 1, and Cache.loadGroupsType treats bit 0 as enabled.
	 */
	static String createSQL(String table) {
		return "CREATE TABLE " + table + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "groupId VARCHAR NOT NULL , " + "groupType INTEGER NOT NULL DEFAULT 0 , "
				+ "groupName VARCHAR , " + "creator VARCHAR , " + "publicId VARCHAR , "
				+ "status INTEGER NOT NULL DEFAULT 3 , " + "unreadVdCount INTEGER NOT NULL DEFAULT 0 , "
				+ "unreadCount INTEGER NOT NULL DEFAULT 0 , " + "mentionUnreadCount INTEGER NOT NULL DEFAULT 0 , "
				+ "notifyUnreadCount INTEGER NOT NULL DEFAULT 0 , " + "notifyDesc VARCHAR , "
				+ "notifyType INTEGER NOT NULL DEFAULT 0 , " + "stickFlag INTEGER NOT NULL DEFAULT 0 , "
				+ "lastMsgId VARCHAR , " + "lastMsgSendTime VARCHAR , " + "lastMsgContent VARCHAR , "
				+ "paticipantCache VARCHAR , " + "tag VARCHAR , " + "subTag VARCHAR , "
				+ "fold INTEGER NOT NULL DEFAULT 0 , " + "manager INTEGER NOT NULL DEFAULT 0 , "
				+ "menu VARCHAR" + ")";
	}

	/** Rows of the table joined with their drafts, with the _id a CursorAdapter needs. */
	public static String query(String table) {
		// Because of the LEFT JOIN, a group with no draft still appears, with null draftContent
		// and lastChangedTime. Callers append a WHERE clause that uses the alias g, followed by
		// ORDER.
		return "SELECT g.id AS _id, g.*, d.draftContent AS draftContent, d.lastChangedTime AS lastChangedTime FROM "
				+ table + " g LEFT JOIN " + DraftCacheItem.TABLE + " d ON g.groupId = d.groupId";
	}

	/** Newest first, pinned groups before the rest. */
	public static final String ORDER = " ORDER BY g.stickFlag DESC, ((g.status >> 2) & 1) DESC, "
			+ "max(ifnull(g.lastMsgSendTime, ''), ifnull(d.lastChangedTime, '')) DESC";

	@Override
	public String getCreateSQL() {
		return createSQL(TABLE);
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX " + TABLE + "GID on " + TABLE + " (groupId)";
	}

	private static SQLiteDatabase db() {
		return StoreManager.getInstance().getDb();
	}

	public static ContentValues toValues(Group g) {
		ContentValues v = new ContentValues();
		v.put("groupId", g.groupId);
		v.put("groupType", g.groupType);
		v.put("groupName", g.groupName);
		v.put("creator", g.creator);
		v.put("publicId", g.publicId);
		v.put("status", g.status);
		v.put("unreadVdCount", g.unreadVdCount);
		v.put("unreadCount", g.unreadCount);
		v.put("mentionUnreadCount", g.mentionUnreadCount);
		v.put("notifyUnreadCount", g.notifyUnreadCount);
		v.put("notifyDesc", g.notifyDesc);
		v.put("notifyType", g.notifyType);
		// A group that reports isStickFirst is stored at STICK_LEVEL_FIRST whatever its stickFlag
		// field holds; any other group keeps its stickFlag.
		v.put("stickFlag", g.isStickFirst() ? Group.STICK_LEVEL_FIRST : g.stickFlag);
		// When a full lastMsg object is present, it wins over the flat lastMsg fields.
		if (g.lastMsg != null) {
			v.put("lastMsgId", g.lastMsg.msgId);
			v.put("lastMsgSendTime", g.lastMsg.sendTime);
			v.put("lastMsgContent", g.lastMsg.content);
		} else {
			v.put("lastMsgId", g.lastMsgId);
			v.put("lastMsgSendTime", g.lastMsgSendTime);
			v.put("lastMsgContent", g.lastMsgContent);
		}
		// Participants' photo URLs are joined with ",,,", null participants are skipped, and a
		// null URL adds an empty string. For example, URLs a, b and c give "a,,,b,,,c".
		StringBuilder urls = new StringBuilder();
		if (g.paticipant != null) {
			for (PersonDetail p : g.paticipant) {
				if (p != null) {
					if (urls.length() > 0) {
						urls.append(",,,");
					}
					urls.append(p.photoUrl == null ? "" : p.photoUrl);
				}
			}
		}
		// When there are no participants, or no text at all was built, the column is stored as
		// null.
		v.put("paticipantCache", urls.length() > 0 ? urls.toString() : null);
		v.put("tag", g.tag);
		v.put("subTag", g.subTag);
		v.put("fold", g.fold);
		v.put("manager", g.manager);
		v.put("menu", g.menuStr);
		return v;
	}

	/** Writes the group to the table (GroupCacheItem or PublicGroupCacheItem), updating its row if any. */
	static void insertOrUpdate(String table, Group g) {
		ContentValues v = toValues(g);
		// Update first and insert only when no row matched, so an existing row keeps its id and
		// the columns not in toValues.
		if (db().update(table, v, "groupId=?", new String[] { g.groupId }) == 0) {
			db().insert(table, null, v);
		}
	}

	static Group loadGroup(String table, String groupId) {
		// The unique groupId index leaves at most one match.
		List<Group> list = loadGroups(table, " WHERE g.groupId=?", new String[] { groupId });
		return list.isEmpty() ? null : list.get(0);
	}

	static List<Group> loadGroups(String table, String where, String[] args) {
		List<Group> rtn = new LinkedList<Group>();
		Cursor c = null;
		try {
			// The where string must start with a space and use the alias g, and args must match
			// its placeholders.
			c = db().rawQuery(query(table) + where + ORDER, args);
			while (c.moveToNext()) {
				Group g = Group.fromCursor(c);
				// fromCursor leaves out the creator, which the settings screen needs (only the creator removes members)
				g.creator = c.getString(c.getColumnIndex("creator"));
				rtn.add(g);
			}
		} catch (Exception e) {
			LogUtil.v("GroupCacheItem", e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rtn;
	}

	/** The group's type, or -1 when it is not cached. */
	public static int getGroupTypeById(String groupId) {
		Cursor c = db().query(TABLE, new String[] { "groupType" }, "groupId=?", new String[] { groupId }, null, null, null);
		try {
			// -1 tells the caller the group is not cached, since stored types default to 0 or
			// above.
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	/** Unread messages in the other groups (of the same tag when one is given). */
	public static int getUnreadGroupCount(String groupId, String tag) {
		// The given group is always left out. A null or empty tag means no tag filter.
		String where = "groupId<>?";
		String[] args = new String[] { groupId };
		if (tag != null && tag.length() > 0) {
			where += " and tag=?";
			args = new String[] { groupId, tag };
		}
		Cursor c = db().query(TABLE, new String[] { "sum(unreadCount)" }, where, args, null, null, null);
		try {
			// An aggregate query always returns one row, so moveToFirst succeeds even when no
			// group matches.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Removes the group with its participants and draft; its messages stay. */
	public static void deleteGroup(String groupId) {
		// Rows in MsgCacheItem are not touched here; Cache keeps a separate delete for them.
		db().delete(TABLE, "groupId=?", new String[] { groupId });
		db().delete(ParticipantCacheItem.TABLE, "groupId=?", new String[] { groupId });
		db().delete(DraftCacheItem.TABLE, "groupId=?", new String[] { groupId });
	}
}
