package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Messages of every group, one row per msgId. Rows are read back through RecMessageItem.parse,
 * so the attachments are rebuilt from the stored param JSON.
 */
public class MsgCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static MsgCacheItem DUMY = new MsgCacheItem();
	static final String TABLE = "MsgCacheItem";

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE " + TABLE + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "msgId VARCHAR NOT NULL , " + "groupId VARCHAR , " + "fromUserId VARCHAR , "
				+ "nickname VARCHAR , " + "sendTime VARCHAR , " + "content VARCHAR , "
				+ "msgLen INTEGER NOT NULL DEFAULT 0 , " + "msgType INTEGER NOT NULL DEFAULT 0 , "
				+ "status INTEGER NOT NULL DEFAULT 0 , " + "direction INTEGER NOT NULL DEFAULT 0 , "
				+ "paramJson VARCHAR , " + "todoPriStatus INTEGER NOT NULL DEFAULT 2 , "
				+ "isGif INTEGER NOT NULL DEFAULT 0 , " + "oriPath VARCHAR , "
				+ "notifyDesc VARCHAR , " + "notifyType INTEGER NOT NULL DEFAULT 0 , "
				+ "notifyStatus INTEGER NOT NULL DEFAULT 1" + ")";
	}

	@Override
	public String getPostCreatSQL() {
		return "CREATE UNIQUE INDEX " + TABLE + "MID on " + TABLE + " (msgId)";
	}

	private static SQLiteDatabase db() {
		return StoreManager.getInstance().getDb();
	}

	/** Stores the message under groupId, replacing a row with the same msgId but for its notifyStatus. */
	public static void insertOrUpdate(String groupId, RecMessageItem m) {
		ContentValues v = new ContentValues();
		v.put("msgId", m.msgId);
		v.put("groupId", groupId);
		v.put("fromUserId", m.fromUserId);
		v.put("nickname", m.nickname);
		v.put("sendTime", m.sendTime);
		v.put("content", m.content);
		v.put("msgLen", m.msgLen);
		v.put("msgType", m.msgType);
		v.put("status", m.status);
		v.put("direction", m.direction);
		v.put("paramJson", m.paramJson);
		v.put("todoPriStatus", m.todoPriStatus);
		v.put("isGif", m.isGif);
		v.put("oriPath", m.oriPath);
		v.put("notifyDesc", m.notifyDesc);
		v.put("notifyType", m.notifyType);
		// A stored message keeps its notice status: a mention is seen here, once its row is drawn
		// or its banner closed, not when the server has handed it out before.
		Cursor c = db().query(TABLE, new String[] { "notifyStatus" }, "msgId=?", new String[] { m.msgId }, null, null, null);
		v.put("notifyStatus", c.moveToFirst() ? c.getInt(0) : m.notifyStatus);
		c.close();
		db().replace(TABLE, null, v);
	}

	static RecMessageItem fromCursor(Cursor c) throws Exception {
		JSONObject o = new JSONObject();
		o.put("msgId", c.getString(c.getColumnIndex("msgId")));
		o.put("fromUserId", c.getString(c.getColumnIndex("fromUserId")));
		o.put("nickname", c.getString(c.getColumnIndex("nickname")));
		o.put("sendTime", c.getString(c.getColumnIndex("sendTime")));
		o.put("content", c.getString(c.getColumnIndex("content")));
		o.put("msgLen", c.getInt(c.getColumnIndex("msgLen")));
		o.put("msgType", c.getInt(c.getColumnIndex("msgType")));
		o.put("status", c.getInt(c.getColumnIndex("status")));
		o.put("direction", c.getInt(c.getColumnIndex("direction")));
		String param = c.getString(c.getColumnIndex("paramJson"));
		if (param != null && param.length() > 0) {
			o.put("param", new JSONObject(param));
		}
		RecMessageItem m = RecMessageItem.parse(o);
		m.todoPriStatus = c.getInt(c.getColumnIndex("todoPriStatus"));
		m.isGif = c.getInt(c.getColumnIndex("isGif"));
		String oriPath = c.getString(c.getColumnIndex("oriPath"));
		m.oriPath = oriPath == null ? "" : oriPath;
		m.notifyDesc = c.getString(c.getColumnIndex("notifyDesc"));
		m.notifyType = c.getInt(c.getColumnIndex("notifyType"));
		m.notifyStatus = c.getInt(c.getColumnIndex("notifyStatus"));
		return m;
	}

	/**
	 * Messages matching the where clause, in the given order and limit ("20" or "40,20").
	 */
	static List<RecMessageItem> query(String where, String[] args, String order, String limit) {
		List<RecMessageItem> rtn = new LinkedList<RecMessageItem>();
		Cursor c = null;
		try {
			c = db().query(TABLE, null, where, args, null, null, order, limit);
			while (c.moveToNext()) {
				rtn.add(fromCursor(c));
			}
		} catch (Exception e) {
			LogUtil.v("MsgCacheItem", e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rtn;
	}

	public static RecMessageItem loadMsg(String msgId) {
		List<RecMessageItem> list = query("msgId=?", new String[] { msgId }, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public static void delete(String groupId, RecMessageItem m) {
		db().delete(TABLE, "msgId=?", new String[] { m.msgId });
	}

	/** Deletes every message of the group. */
	public static void delMessage(String groupId) {
		db().delete(TABLE, "groupId=?", new String[] { groupId });
	}

	/** Marks every notice of the group as read. */
	public static void markAllAsRead(String groupId) {
		ContentValues v = new ContentValues();
		v.put("notifyStatus", 1);
		db().update(TABLE, v, "groupId=?", new String[] { groupId });
	}

	public static void updateState(String msgId, int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		db().update(TABLE, v, "msgId=?", new String[] { msgId });
	}

	/** Sets a message's notice status on a background thread. */
	public static void updateNotifyStatusInThread(final String msgId, final int notifyStatus) {
		new Thread() {
			@Override
			public void run() {
				try {
					ContentValues v = new ContentValues();
					v.put("notifyStatus", notifyStatus);
					db().update(TABLE, v, "msgId=?", new String[] { msgId });
				} catch (Exception e) {
					LogUtil.v("MsgCacheItem", e.getMessage(), e);
				}
			}
		}.start();
	}

	/** The newest unread notice of this type (1: mention) in the group, or null. */
	public static RecMessageItem queryLastestMentionMsgItem(String groupId, int notifyType) {
		List<RecMessageItem> list = query("groupId=? and notifyType=? and notifyStatus=0",
				new String[] { groupId, String.valueOf(notifyType) }, "sendTime desc", "1");
		return list.isEmpty() ? null : list.get(0);
	}
}
