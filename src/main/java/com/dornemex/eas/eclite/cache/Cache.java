package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * What the client keeps between runs: small settings in preferences, and reads and writes of the
 * "xt" store's groups, messages and persons used by the chat screens.
 */
public class Cache {

	private static final String PREFS = "xt_cache";
	/** Messages in time order; local ones still sending (blank time) last. */
	private static final String MSG_ORDER = "ifnull(nullif(sendTime, ''), '9999') %s, id %s";
	private static final String PERSON_WHERE = "hasOpened>=0 and (hasOpened>>2&1)=0 and personId not like 'XT-%' and personId not like 'EXT_%'";
	private static final String PUBLIC_WHERE = "hasOpened>=0 and (hasOpened>>2&1)=1";

	private static SharedPreferences sp() {
		return EContactApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		return sp().getString(key, null);
	}

	private static void put(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	public static void cacheLastLoginUserName(String personId) {
		put("lastLoginUserName", personId);
	}

	public static String getLastLoginUserName() {
		return get("lastLoginUserName");
	}

	public static void cacheLast3GNo(String no) {
		put("last3GNo", no);
	}

	public static String getLast3GNo() {
		return get("last3GNo");
	}

	public static void saveCacheDBVersion(int version) {
		sp().edit().putInt("cacheDBVersion", version).commit();
	}

	/** Update time the server gave with the last group list (per person, and per public account). */
	public static String getGroupLastFetchTime() {
		return get("groupLastFetchTime_" + DfineAction.currentPersonId);
	}

	public static void saveGroupLastFetchTime(String time) {
		put("groupLastFetchTime_" + DfineAction.currentPersonId, time);
	}

	public static String getGroupLastFetchTime(String publicId) {
		return get("groupLastFetchTime_" + DfineAction.currentPersonId + "_" + publicId);
	}

	public static void saveGroupLastFetchTime(String publicId, String time) {
		put("groupLastFetchTime_" + DfineAction.currentPersonId + "_" + publicId, time);
	}

	public static String getLastUpdatePersonInfoUpdateTime() {
		return get("lastUpdatePersonInfoTime_" + DfineAction.currentPersonId);
	}

	public static void saveLastUpdatePersonInfoUpdateTime(String time) {
		put("lastUpdatePersonInfoTime_" + DfineAction.currentPersonId, time);
	}

	public static boolean isEnablePhotoReceiver() {
		return sp().getBoolean("enablePhotoReceiver", true);
	}

	public static void saveEnablePhotoReceiver(boolean enable) {
		sp().edit().putBoolean("enablePhotoReceiver", enable).commit();
	}

	/** Whether voice plays through the earpiece rather than the speaker. */
	public static boolean isUseHeadPhone() {
		return sp().getBoolean("useHeadPhone", false);
	}

	public static void saveLastCameraImgFileName(String name) {
		put("lastCameraImgFileName", name);
	}

	public static String getLastCameraImgFileName() {
		return get("lastCameraImgFileName");
	}

	/** Path of the last picture sent with quick-send, so it is not offered again. */
	public static String getQuickSendImgPath() {
		return get("quickSendImgPath");
	}

	public static PersonDetail getPersonDetail(String personId) {
		return PersonCacheItem.getPersonDetail(personId);
	}

	private static List<PersonDetail> persons(String where, String[] args, String order, String limit) {
		List<PersonDetail> rtn = new LinkedList<PersonDetail>();
		Cursor c = StoreManager.getInstance().getDb().query("PersonCacheItem", null, where, args, null, null, order, limit);
		try {
			while (c.moveToNext()) {
				rtn.add(PersonCacheItem.getPersonDetail(c));
			}
		} finally {
			c.close();
		}
		return rtn;
	}

	/** Every colleague (no public accounts or system persons) by pinyin; tag names the caller. */
	public static List<PersonDetail> getAllPersonList(String tag) {
		return persons(PERSON_WHERE, null, "pinyin asc, name asc", null);
	}

	/** Colleagues talked to lately, newest first. */
	public static List<PersonDetail> getCommonNewPerson() {
		return persons(PERSON_WHERE + " and lastUseTime is not null and lastUseTime<>''", null, "lastUseTime desc", "20");
	}

	/** Colleagues marked as favourite (bit 1 of hasOpened). */
	public static List<PersonDetail> getFavoriteNewPerson() {
		return persons(PERSON_WHERE + " and (hasOpened>>1&1)=1", null, "pinyin asc, name asc", null);
	}

	public static List<PersonDetail> getAllPublicAccountList() {
		return persons(PUBLIC_WHERE, null, "name asc", null);
	}

	/** Public accounts whose subscribe value is the one given. */
	public static List<PersonDetail> getSubscriptionAccountList(int subscribe) {
		return persons(PUBLIC_WHERE + " and subscribe=?", new String[] { String.valueOf(subscribe) }, "name asc", null);
	}

	/** Saves the group and its participants, and tells the conversation list. */
	public static void cacheGroup(Group group) {
		GroupCacheItem.insertOrUpdate(GroupCacheItem.TABLE, group);
		ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);
		Group.addGroupToCache(group);
		com.melvenix.android.dao.XTMessageDataHelper.notifyGroupsChanged();
	}

	/** The cached group with its participants, or null. */
	public static Group loadGroup(String groupId) {
		Group g = GroupCacheItem.loadGroup(GroupCacheItem.TABLE, groupId);
		if (g != null && (g.paticipant == null || g.paticipant.isEmpty())) {
			g.paticipant = com.melvenix.android.dao.XTMessageDataHelper.loadPaticipant(groupId);
		}
		return g;
	}

	/** Cached group chats (type 2) that are still enabled, newest first. */
	public static List<Group> loadGroupsType() {
		List<Group> groups = GroupCacheItem.loadGroups(GroupCacheItem.TABLE, " WHERE g.groupType=2 and (g.status&1)=1", null);
		for (Group g : groups) {
			if (g.paticipant == null || g.paticipant.isEmpty()) {
				g.paticipant = com.melvenix.android.dao.XTMessageDataHelper.loadPaticipant(g.groupId);
			}
		}
		return groups;
	}

	/** The cached group whose participants include this person, one-to-one chats first. */
	public static Group loadParticipantGroup(String personId) {
		String id = groupIdOf(personId, null);
		return id == null ? null : loadGroup(id);
	}

	/** Id of the one-to-one chat (type 1) with this person, or null. */
	public static String getSingleGroupid(String personId) {
		return groupIdOf(personId, 1);
	}

	private static String groupIdOf(String personId, Integer groupType) {
		if (personId == null) {
			return null;
		}
		String sql = "SELECT g.groupId FROM " + GroupCacheItem.TABLE + " g JOIN " + ParticipantCacheItem.TABLE
				+ " p ON g.groupId = p.groupId WHERE p.personId=?";
		String[] args = new String[] { personId };
		if (groupType != null) {
			sql += " and g.groupType=?";
			args = new String[] { personId, String.valueOf(groupType) };
		}
		Cursor c = StoreManager.getInstance().getDb().rawQuery(sql + " ORDER BY g.groupType", args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static void cacheMessage(String groupId, RecMessageItem item) {
		MsgCacheItem.insertOrUpdate(groupId, item);
	}

	public static void deleteMessage(String groupId, RecMessageItem item) {
		MsgCacheItem.delete(groupId, item);
	}

	/** The newest messages of the group in time order; limit is "20" or "offset,count" from the newest. */
	public static List<RecMessageItem> loadMsgFromCache(String groupId, String limit) {
		List<RecMessageItem> list = MsgCacheItem.query("groupId=?", new String[] { groupId },
				String.format(MSG_ORDER, "desc", "desc"), limit);
		Collections.reverse(list);
		return list;
	}

	/** As loadMsgFromCache, only messages of this to-do status. */
	public static List<RecMessageItem> loadMsgFromCache(String groupId, String limit, int todoStatus) {
		List<RecMessageItem> list = MsgCacheItem.query("groupId=? and todoPriStatus=?",
				new String[] { groupId, String.valueOf(todoStatus) }, String.format(MSG_ORDER, "desc", "desc"), limit);
		Collections.reverse(list);
		return list;
	}

	public static List<RecMessageItem> queryAllMsg(String groupId) {
		return MsgCacheItem.query("groupId=?", new String[] { groupId }, String.format(MSG_ORDER, "asc", "asc"), null);
	}

	public static List<RecMessageItem> queryAllMsg(String groupId, int todoStatus) {
		return MsgCacheItem.query("groupId=? and todoPriStatus=?", new String[] { groupId, String.valueOf(todoStatus) },
				String.format(MSG_ORDER, "asc", "asc"), null);
	}

	/**
	 * The updateTime the server gave with the group's last message fetch, or null (fetch all); the
	 * next fetch starts there. Not the newest cached send time: the conversation list caches each
	 * group's last message, and starting at it would skip the older ones.
	 */
	public static String getUpdateLastUpdateTime(String groupId) {
		return get("msgUpdateTime_" + groupId);
	}

	public static void saveUpdateLastUpdateTime(String groupId, String updateTime) {
		put("msgUpdateTime_" + groupId, updateTime);
	}

	/** Recounts the group's voice messages from others not played yet (status 0). */
	public static void updateVdCount(String groupId) {
		Cursor c = StoreManager.getInstance().getDb().query(MsgCacheItem.TABLE, new String[] { "count(*)" },
				"groupId=? and msgType=3 and status=0 and fromUserId<>?", new String[] { groupId, Me.get().id }, null, null, null);
		int count;
		try {
			count = c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("unreadVdCount", count);
		StoreManager.getInstance().getDb().update(GroupCacheItem.TABLE, v, "groupId=?", new String[] { groupId });
	}
}
