package com.melvenix.android.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.EContactApplication;

import java.util.LinkedList;
import java.util.List;

/**
 * The conversation lists of NewMsgFragment over the "xt" store. showType 0 is the main list,
 * 1 the folded public accounts, 2 the sessions with one public account, 3 the groups of a public
 * account its managers see (PublicGroupCacheItem). Every write tells the open list to reload.
 */
public class XTMessageDataHelper {

	public static final Uri GROUPS_CHANGED_URI = Uri.parse("content://" + BaseProvider.AUTHORITY + "/xtgroups");
	private static final String GROUPS = "GroupCacheItem";
	private static final String PUBLIC_GROUPS = "PublicGroupCacheItem";

	private final Context mContext;
	private final int mShowType;
	private String mPublicId;

	public XTMessageDataHelper(Context context, int showType, String publicId) {
		mContext = context;
		mShowType = showType;
		mPublicId = publicId;
	}

	public void setPublicId(String publicId) {
		mPublicId = publicId;
	}

	private String table() {
		return mShowType == 3 ? PUBLIC_GROUPS : GROUPS;
	}

	private static SQLiteDatabase db() {
		return StoreManager.getInstance().getDb();
	}

	public static void notifyGroupsChanged() {
		EContactApplication app = EContactApplication.getInstance();
		if (app != null) {
			app.getContentResolver().notifyChange(GROUPS_CHANGED_URI, null);
		}
	}

	/** The cached participants of the group, in their order; unknown persons are left out. */
	public static List<PersonDetail> loadPaticipant(String groupId) {
		List<PersonDetail> rtn = new LinkedList<PersonDetail>();
		if (groupId == null) {
			return rtn;
		}
		try {
			for (PersonDetail p : PersonCacheItem.getPersonsByIds(ParticipantCacheItem.loadPersonIds(groupId))) {
				if (p != null) {
					rtn.add(p);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/** The public account a group belongs to: its stored publicId, else its first participant. */
	public static String getpublicIdBygroupId(String groupId) {
		Cursor c = db().query(GROUPS, new String[] { "publicId" }, "groupId=?", new String[] { groupId }, null, null, null);
		try {
			if (c.moveToFirst() && c.getString(0) != null && c.getString(0).length() > 0) {
				return c.getString(0);
			}
		} finally {
			c.close();
		}
		List<String> ids = ParticipantCacheItem.loadPersonIds(groupId);
		return ids.isEmpty() ? null : ids.get(0);
	}

	private String where(List<String> args) {
		switch (mShowType) {
		case 1:
			return " WHERE g.fold=1";
		case 2:
			args.add(mPublicId);
			return " WHERE g.groupId IN (SELECT groupId FROM ParticipantCacheItem WHERE personId=?)";
		case 3:
			args.add(mPublicId);
			return " WHERE g.publicId=?";
		default:
			return " WHERE g.fold=0";
		}
	}

	public Loader<Cursor> getCursorLoader() {
		return new CursorLoader(mContext) {
			private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

			@Override
			public Cursor loadInBackground() {
				List<String> args = new LinkedList<String>();
				String sql = GroupCacheItem.query(table()) + where(args) + GroupCacheItem.ORDER;
				Cursor c = db().rawQuery(sql, args.toArray(new String[args.size()]));
				c.getCount();
				c.setNotificationUri(getContext().getContentResolver(), GROUPS_CHANGED_URI);
				c.registerContentObserver(observer);
				return c;
			}
		};
	}

	private void save(Group group) {
		if (mShowType == 3 && group.publicId == null) {
			group.publicId = mPublicId;
		}
		ContentValues v = GroupCacheItem.toValues(group);
		if (db().update(table(), v, "groupId=?", new String[] { group.groupId }) == 0) {
			db().insert(table(), null, v);
		}
		Group.addGroupToCache(group);
	}

	public void update(Group group) {
		save(group);
		notifyGroupsChanged();
	}

	public void delelteItem(Group group) {
		deleteByGroupId(group.groupId);
	}

	public void deleteByGroupId(String groupId) {
		db().delete(table(), "groupId=?", new String[] { groupId });
		notifyGroupsChanged();
	}

	/** Saves the groups the server sent in one transaction; notify tells the list afterwards. */
	public void bulkUpdate(List<Group> groups, boolean notify) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Group g : groups) {
				save(g);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (notify) {
			notifyGroupsChanged();
		}
	}

	/**
	 * Keeps what came with the groups: participants (and persons) and last messages. For the main
	 * list the public-account entry is recounted too.
	 */
	public void bulkDealWithGroups(List<Group> groups, boolean isMain) {
		for (Group g : groups) {
			if (g.paticipant != null && !g.paticipant.isEmpty()) {
				ParticipantCacheItem.updateGroupParticipant(g.groupId, g.paticipant);
			}
			if (g.lastMsg != null && g.lastMsg.msgId != null) {
				MsgCacheItem.insertOrUpdate(g.groupId, g.lastMsg);
			}
		}
		if (isMain) {
			updateInventGroup();
		}
		notifyGroupsChanged();
	}

	/** Unread messages over every enabled group of the main store. */
	public int queryAllUnreaderCount() {
		Cursor c = db().query(GROUPS, new String[] { "sum(unreadCount)" }, "(status&1)=1 and groupId<>?",
				new String[] { Group.INVENTED_GROUP_ID }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The public-account entry of the main list sums the folded public-account groups. */
	public void updateInventGroup() {
		updateAggregate(Group.INVENTED_GROUP_ID, "公众号", "fold=1", null, Group.STICK_LEVEL_SECOND);
	}

	/** The report entry of the main list sums the groups the server tags as reports. */
	public void updateReportGroup() {
		updateAggregate(Group.REPORT_GROUP_ID, "汇报", "tag=?", Group.REPORT_GROUP_ID, 0);
	}

	private void updateAggregate(String groupId, String name, String where, String arg, int stickFlag) {
		String[] args = arg == null ? new String[] { groupId } : new String[] { groupId, arg };
		Cursor c = db().query(GROUPS, new String[] { "count(*)", "sum(unreadCount)", "max(lastMsgSendTime)" },
				"groupId<>? and " + where, args, null, null, null);
		int count;
		Group g = new Group();
		try {
			c.moveToFirst();
			count = c.getInt(0);
			g.unreadCount = c.getInt(1);
			g.lastMsgSendTime = c.getString(2);
		} finally {
			c.close();
		}
		if (count == 0) {
			db().delete(GROUPS, "groupId=?", new String[] { groupId });
		} else {
			Cursor last = db().query(GROUPS, new String[] { "lastMsgId", "lastMsgContent" }, "groupId<>? and " + where, args, null, null,
					"lastMsgSendTime desc", "1");
			try {
				if (last.moveToFirst()) {
					g.lastMsgId = last.getString(0);
					g.lastMsgContent = last.getString(1);
				}
			} finally {
				last.close();
			}
			g.groupId = groupId;
			g.groupName = name;
			g.stickFlag = stickFlag;
			ContentValues v = GroupCacheItem.toValues(g);
			if (db().update(GROUPS, v, "groupId=?", new String[] { groupId }) == 0) {
				db().insert(GROUPS, null, v);
			}
		}
		notifyGroupsChanged();
	}
}
