/*
 * Keeps a local SQLite table of people and converts its rows to and from PersonDetail objects. As
 * a Store subclass it supplies the table's creation SQL and a follow-up unique index on the person
 * id. Every read queries the shared database from StoreManager, walks the cursor and builds each
 * object with getPersonDetail(Cursor); read failures are logged and give an empty list, zero or
 * null. Most writes build ContentValues from a PersonDetail, try an update keyed on personId and
 * insert only when no row changed. The bulk writers stop as soon as DfineAction.insertEnable is
 * false.
 */
package com.dornemex.eas.eclite.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.dornemex.eas.eclite.commons.store.Store;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class PersonCacheItem extends Store {

	@Override
	public String getCreateSQL() {
		// Columns with defaults (share, subscribe, fold, reply, canUnsubscribe, manager) take
		// those values whenever a row is inserted without them. Text columns such as pinyin,
		// jobTitle and lastUseTime have no default and stay null if an insert leaves them out.
		return "CREATE TABLE " + "PersonCacheItem" + " ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "personId VARCHAR NOT NULL , " + "wbUserId VARCHAR , "
				+ "name VARCHAR ," + "pinyin VARCHAR ,"
				+ "share INTEGER NOT NULL DEFAULT 1 ,"
				+ "defaultPhone VARCHAR ," + "department VARCHAR ,"
				+ "jobTitle VARCHAR ," + "photoId VARCHAR ,"
				+ "photoUrl VARCHAR ," + "lastUseTime VARCHAR, "
				+ "hasOpened INTEGER ,"
				+ "subscribe INTEGER NOT NULL DEFAULT 1 ,"
				+ "fold INTEGER NOT NULL DEFAULT 0 ,"
				+ "reply INTEGER NOT NULL DEFAULT 0 ,"
				+ "canUnsubscribe INTEGER NOT NULL DEFAULT 0 ,"
				+ "menu VARCHAR ," + "manager INTEGER NOT NULL DEFAULT 0 ,"
				+ "note VARCHAR" + ")";
	}

	/**
	 * A shared instance created when the class loads; none of the static methods here use it.
	 */
	public final static PersonCacheItem DUMY = new PersonCacheItem();
	private static final long serialVersionUID = 1L;
	/**
	 * Column list for every full-row read. getPersonDetail(Cursor) looks columns up by name, so
	 * any column it reads must also appear here.
	 */
	private static String[] selectors = new String[] { "id",
			"personId", "wbUserId",
			"name", "pinyin",
			"defaultPhone", "department",
			"jobTitle", "photoId",
			"photoUrl", "hasOpened",
			"lastUseTime", "subscribe",
			"fold", "reply",
			"canUnsubscribe", "menu",
			"note", "manager", "share" };

	/**
	 * Returns local row ids whose name contains word, sorted by name, skipping rows with a
	 * negative hasOpened and person ids that begin with the XT- or EXT_ patterns. For example,
	 * word "li" is bound as "%li%", and SQLite LIKE ignores ASCII case.
	 */
	public static List<Integer> getIdByName(String word) {
		List<Integer> rtn = new LinkedList<Integer>();
		Cursor cursor = null;
		try {
			cursor = StoreManager
					.getInstance()
					.getDb()
					.query("PersonCacheItem",
							new String[] { "id" },
							"hasOpened>=0 and personId not like 'XT-%' "
									+ "and personId not like 'EXT_%' "
									+ "and name like ?",
							new String[] { "%" + word + "%" }, null, null,
							"name" + " asc");
			// On an empty result the count is 0, so the loop body never runs and the list stays
			// empty.
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			for (int i = 0; i < numRows; ++i) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				rtn.add(id);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// On failure the caller still gets the ids collected so far, which may be an empty
			// list.
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			// The cursor is closed on every path so that database resources are released even
			// after an exception.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return rtn;
	}

	/**
	 * Substring match on defaultPhone with no exclusions and no ordering. For example, "138"
	 * matches any stored number containing 138.
	 */
	public static List<Integer> getIdByPhonenumber(String word) {
		List<Integer> rtn = new LinkedList<Integer>();
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb()
					.query("PersonCacheItem", new String[] { "id" }, "defaultPhone like ?", new String[] { "%" + word + "%" }, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			for (int i = 0; i < numRows; ++i) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				rtn.add(id);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return rtn;
	}
	
	
	
	
	
	/**
	 * word is a complete WHERE clause with exactly one ? placeholder, and wordValue is bound to
	 * it, e.g. "name=?" with "Wang". Returns the number of matching rows, or 0 if the query fails.
	 */
	public static int getByNameSize(String word,String wordValue) {
		int numRows = 0;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb()
					.query("PersonCacheItem",new String[] { "personId" }, 
							word, new String[] { wordValue}, null, null, null);
			cursor.moveToFirst();
			numRows = cursor.getCount();
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return numRows;
	}
	
	/**
	 * Uses the same WHERE-clause contract as getByNameSize but returns every matching row as a
	 * PersonDetail, in the order the database yields them.
	 */
	public static List<PersonDetail> getByPerson(String word,String wordValue) {
		List<PersonDetail> rtn = new LinkedList<PersonDetail>();
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb()
					.query("PersonCacheItem", selectors,
							word, new String[] { wordValue}, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			for (int i = 0; i < numRows; ++i) {
				PersonDetail pd = getPersonDetail(cursor);
				rtn.add(pd);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", "getByPerson:" + e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return rtn;
	}

	/**
	 * 通过字段获得人.
	 * 
	 * @param word 查询条件
	 * @param wordValue 条件参数值
	 */
	public static PersonDetail getPersonDetail(String word,String wordValue) {
		// Only the first matching row is converted. Returns null when nothing matches or the query
		// throws.
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager.getInstance().getDb()
					.query("PersonCacheItem", selectors,
							word, new String[] { wordValue}, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return rtn;
	}
	/**
	 * 从查询的游标对象中提出person detail结构数据.
	 * 
	 * @param cursor
	 * @return 人员详细的结构数据.
	 */
	public static PersonDetail getPersonDetail(Cursor cursor) {
		// Reads whichever row the cursor is positioned on and does not move the cursor, so the
		// caller must position it first. The cursor must contain every column read below.
		PersonDetail rtn = new PersonDetail();
		rtn.id = cursor.getString(cursor.getColumnIndex("personId"));
		rtn.wbUserId = cursor.getString(cursor.getColumnIndex("wbUserId"));
		rtn.name = cursor.getString(cursor.getColumnIndex("name"));
		rtn.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
		rtn.defaultPhone = cursor.getString(cursor
				.getColumnIndex("defaultPhone"));
		rtn.department = cursor.getString(cursor.getColumnIndex("department"));
		rtn.jobTitle = cursor.getString(cursor.getColumnIndex("jobTitle"));
		rtn.photoUrl = cursor.getString(cursor.getColumnIndex("photoUrl"));
		rtn.photoId = cursor.getString(cursor.getColumnIndex("photoId"));
		rtn.hasOpened = cursor.getInt(cursor.getColumnIndex("hasOpened"));
		rtn.subscribe = cursor.getInt(cursor.getColumnIndex("subscribe"));
		rtn.share = cursor.getInt(cursor.getColumnIndex("share"));
		rtn.fold = cursor.getInt(cursor.getColumnIndex("fold"));

		rtn.manager = cursor.getInt(cursor.getColumnIndex("manager"));
		rtn.reply= cursor.getInt(cursor.getColumnIndex("reply"));
		rtn.canUnsubscribe= cursor.getInt(cursor.getColumnIndex("canUnsubscribe"));
		rtn.note = cursor.getString(cursor.getColumnIndex("note"));

		rtn.menuStr = cursor.getString(cursor.getColumnIndex("menu"));

		// 菜单以JSON数组保存，解析失败时忽略
		try {
			// Each array element is parsed with XtMenu.parse and appended to the menu list. If
			// parsing fails partway, the elements added before the failure stay in the list and
			// the rest are dropped without logging.
			if (rtn.menuStr != null && !"".equals(rtn.menuStr)) {
				JSONArray jsonArr = new JSONArray(rtn.menuStr);
				for (int k = 0; k < jsonArr.length(); k++) {
					rtn.menu.add(XtMenu.parse(jsonArr.getJSONObject(k)));
				}
			}
		} catch (Exception e) {
		}

		return rtn;
	}

	/**
	 * 通过本地id获得人.
	 * 
	 * @param id
	 */
	public static PersonDetail getPersonDetail(int id) {
		// Looks a person up by the local auto-increment id rather than by personId. For example,
		// id 42 is bound as the string "42".
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager
					.getInstance()
					.getDb()
					.query("PersonCacheItem", selectors, "id=?",
							new String[] { "" + id }, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return rtn;
	}

	/**
	 * wbUserId has no unique constraint, so when several rows share it only the first one returned
	 * is used.
	 */
	public static PersonDetail getPersonByWbUserId(String wbUserId) {
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager
					.getInstance()
					.getDb()
					.query("PersonCacheItem", selectors, "wbUserId=?",
							new String[] { wbUserId }, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return rtn;
	}

	/**
	 * 通过personId获得人.
	 * 
	 * @param personid
	 */
	public static PersonDetail getPersonDetail(String personid) {
		// The unique index on personid allows at most one matching row, so the first row is the
		// only row.
		PersonDetail rtn = null;
		Cursor cursor = null;
		try {
			cursor = StoreManager
					.getInstance()
					.getDb()
					.query("PersonCacheItem", selectors, "personId=?",
							new String[] { personid }, null, null, null);
			cursor.moveToFirst();
			int numRows = cursor.getCount();
			if (numRows > 0) {
				rtn = getPersonDetail(cursor);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			LogUtil.v("PersonCacheItem", e.getMessage(), e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return rtn;
	}

	/**
	 * 获得多个人的数据.
	 * 
	 * @param ids personId列表
	 */
	public static LinkedList<PersonDetail> getPersonsByIds(List<String> ids) {
		// Runs one query per id. An id with no row adds a null entry, so the result keeps the same
		// size and order as ids.
		LinkedList<PersonDetail> rtn = new LinkedList<PersonDetail>();
		for (String id : ids) {
			rtn.add(getPersonDetail(id));
		}
		return rtn;
	}

	/**
	 * 在一个事务中批量写入人员数据。
	 */
	public static void init(List<ContentValues> all) {
		// A null or empty list returns before any transaction is opened.
		if (all == null || all.size() == 0)
			return;
		// All the writes below share one transaction, so they commit together or not at all.
		StoreManager.getInstance().getDb().beginTransaction();
		try {
		for (ContentValues v : all) {
			if(DfineAction.insertEnable){
				String personid = v.getAsString("personId");
				// For these prefixes, replace relies on the unique personid index: a conflicting
				// row is deleted and the new values are inserted. Columns missing from v then fall
				// back to their defaults or null instead of keeping the old values.
				if(personid.startsWith("XT-") || personid.startsWith("EXT_")){
					StoreManager.getInstance().getDb().replace("PersonCacheItem", null, v);
					continue;
				}
				
				// Other ids keep their existing row and change only the columns present in v. An
				// insert follows only when no row had this personId.
				int c = StoreManager
						.getInstance()
						.getDb()
						.update("PersonCacheItem", v, "personId=?",
								new String[] { v.getAsString("personId") });
				if (c == 0) {
					StoreManager.getInstance().getDb().insert("PersonCacheItem", "", v);
				}
			} else{
				// Leaving the loop still reaches setTransactionSuccessful, so the rows written
				// before insertEnable turned false are committed.
				break;
			}
		}
		// If any write throws, this line is skipped and endTransaction rolls back every row
		// written in this call.
		StoreManager.getInstance().getDb().setTransactionSuccessful();
		} finally {
		StoreManager.getInstance().getDb().endTransaction();
		}
	}

	/**
	 * 批量插入或更新人员数据.
	 */
	public static void insertOrUpdate(List<PersonDetail> all) {
		// Each person is written separately with no shared transaction. An early return when
		// insertEnable turns false leaves the earlier rows saved and skips the timing log.
		if (all == null)
			return;
		long begin = System.currentTimeMillis();
		int len = all.size();
		for (PersonDetail p : all) {
			if(DfineAction.insertEnable){
				insertOrUpdate(p);
			} else{
				return;
			}
		}
		if (len > 0) {
			// Logs the list size and the elapsed milliseconds, but only after the whole list has
			// been processed.
			LogUtil.i("CACHE", "cache person" + "(" + len + ") use:"
					+ (System.currentTimeMillis() - begin));
		}
	}

	/**
	 * Plain insert with no existence check. The unique personid index makes a second insert for
	 * the same id fail.
	 */
	public static void insert(PersonDetail p) {
		ContentValues values = new ContentValues();
		values.put("personId",
				StringUtils.emptyIfNull(p.id));
		values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
		values.put("name",StringUtils.emptyIfNull(p.name));
		if (!StringUtils.isBlank(p.pinyin)) {
			values.put("pinyin",StringUtils.emptyIfNull(p.pinyin));
		}
		values.put("defaultPhone", StringUtils.emptyIfNull(p.defaultPhone));
		values.put("department", StringUtils.emptyIfNull(p.department));
		if (!StringUtils.isBlank(p.jobTitle)) {
			values.put("jobTitle",StringUtils.emptyIfNull(p.jobTitle));
		}
		values.put("photoId", StringUtils.emptyIfNull(p.photoId));
		values.put("photoUrl", StringUtils.emptyIfNull(p.photoUrl));
		values.put("hasOpened", p.hasOpened);
		values.put("menu", StringUtils.emptyIfNull(p.menuStr));
		values.put("note", StringUtils.emptyIfNull(p.note));
		values.put("subscribe", p.subscribe);
		values.put("share", p.share);
		values.put("fold", p.fold);
		values.put("manager", p.manager);
		values.put("reply", p.reply);
		values.put("canUnsubscribe", p.canUnsubscribe);
		if (!StringUtils.isBlank(p.lastUseTime)) {
			values.put("lastUseTime",p.lastUseTime);
		}
		// This replaces the empty-string personId put above with the raw p.id, so a null p.id
		// breaks the NOT NULL rule and the row is not stored.
		values.put("personId", p.id);
		StoreManager.getInstance().getDb()
				.insert("PersonCacheItem", "", values);
	}

	/**
	 * 按person id更新一个人的数据，不存在时插入.
	 * 
	 * @param p
	 */
	public static void insertOrUpdate(PersonDetail p) {
		// Blank pinyin, jobTitle or lastUseTime are left out of values, so an update keeps
		// whatever the row already held for those columns. Any exception is caught and logged with
		// its message.
		try {
			ContentValues values = new ContentValues();
			values.put("personId", StringUtils.emptyIfNull(p.id));
			values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
			values.put("name",StringUtils.emptyIfNull(p.name));
			if (!StringUtils.isBlank(p.pinyin)) {
				values.put("pinyin",StringUtils.emptyIfNull(p.pinyin));
			}
			values.put("defaultPhone", StringUtils.emptyIfNull(p.defaultPhone));
			values.put("department", StringUtils.emptyIfNull(p.department));
			if (!StringUtils.isBlank(p.jobTitle)) {
				values.put("jobTitle",StringUtils.emptyIfNull(p.jobTitle));
			}
			values.put("photoId", StringUtils.emptyIfNull(p.photoId));
			values.put("photoUrl", StringUtils.emptyIfNull(p.photoUrl));
			values.put("hasOpened", p.hasOpened);
			values.put("menu", StringUtils.emptyIfNull(p.menuStr));
			values.put("note", StringUtils.emptyIfNull(p.note));
			values.put("subscribe", p.subscribe);
			values.put("share", p.share);
			values.put("fold", p.fold);
			values.put("manager", p.manager);
			values.put("reply", p.reply);
			values.put("canUnsubscribe", p.canUnsubscribe);
			if (!StringUtils.isBlank(p.lastUseTime)) {
				values.put("lastUseTime",p.lastUseTime);
			}
			
			
			// c is the number of rows changed. Because personid is unique it is either 0 or 1.
			int c = StoreManager.getInstance().getDb()
					.update("PersonCacheItem", values, "personId=?", new String[] {p.id});

			if (c == 0) {
				// This rewrites personId with the raw p.id before the insert, in the same way as
				// insert().
				values.put("personId", p.id);
				StoreManager.getInstance().getDb().insert("PersonCacheItem", "", values);
			}
		} catch (Exception e) {
			LogUtil.e("insertOrUpdate-->PersonDetail",e.getMessage() + "");
		}
	}
		
	/**
	 * 用一条记录更新该记录，要求person id匹配。
	 * @param p 记录数据.
	 */
	public static void update(PersonDetail p) {
		// Update only: when no row has p.id, nothing is written and nothing reports it. Exceptions
		// reach the caller.
		ContentValues values = new ContentValues();

		values.put("personId", StringUtils.emptyIfNull(p.id));
		values.put("wbUserId", StringUtils.emptyIfNull(p.wbUserId));
		values.put("name",StringUtils.emptyIfNull(p.name));
		if (!StringUtils.isBlank(p.pinyin)) {
			values.put("pinyin",StringUtils.emptyIfNull(p.pinyin));
		}
		values.put("defaultPhone", StringUtils.emptyIfNull(p.defaultPhone));
		values.put("department", StringUtils.emptyIfNull(p.department));
		if (!StringUtils.isBlank(p.jobTitle)) {
			values.put("jobTitle",StringUtils.emptyIfNull(p.jobTitle));
		}
		values.put("photoId", StringUtils.emptyIfNull(p.photoId));
		values.put("photoUrl", StringUtils.emptyIfNull(p.photoUrl));
		values.put("hasOpened", p.hasOpened);
		values.put("menu", StringUtils.emptyIfNull(p.menuStr));
		values.put("note", StringUtils.emptyIfNull(p.note));
		values.put("subscribe", p.subscribe);
		values.put("share", p.share);
		values.put("fold", p.fold);
		values.put("manager", p.manager);
		values.put("reply", p.reply);
		values.put("canUnsubscribe", p.canUnsubscribe);
		if (!StringUtils.isBlank(p.lastUseTime)) {
			values.put("lastUseTime",p.lastUseTime);
		}
		StoreManager.getInstance().getDb()
				.update("PersonCacheItem", values, "personId=?",
						new String[] { p.id });
	}

	
	
	/**
	 * 将最近使用时间置空
	 * 
	 * @param personId
	 */
	public static void updateLastUseTimeById(String personId) {
		// Binding null through the Object array stores SQL NULL in lastUseTime for that person.
		StoreManager.getInstance()
				.getDb()
				.execSQL(
						"update "
								+ "PersonCacheItem"
								+ " set "
								+ "lastUseTime"
								+ "=?"
								+ " where "
								+ "personId" + "=?" ,
								new Object[] { null,personId });

	}

	/**
	 * 更新关注状态.
	 * 
	 * @param p
	 * @return 记录不存在时返回false
	 */
	public static boolean changeFavorite(PersonDetail p) {
		// 先查询是否已经存在
		Cursor cursor = StoreManager
				.getInstance()
				.getDb()
				.query("PersonCacheItem", null, "personId" + "=?",
						new String[] { p.id }, null, null, null);
		// Only an existing row is updated, and only its hasOpened column changes. With no row it
		// returns false without writing.
		int count = cursor.getCount();
		cursor.close();
		if (count == 0) {
			return false;
		} else {
			StoreManager
					.getInstance()
					.getDb()
					.execSQL(
							"update "
									+ "PersonCacheItem"
									+ " set "
									+ "hasOpened"
									+ "=?"
									+ " where "
									+ "personId" + "=?" ,
							new Object[] { p.hasOpened,p.id });
			return true;
		}
	}

	/**
	 * 更新Person的订阅状态.
	 * 
	 * @param p
	 */
	public static void changeSubscribe(PersonDetail p) {
		// Writes only the subscribe column. There is no existence check, so an unknown id simply
		// matches no rows.
		StoreManager
				.getInstance()
				.getDb()
				.execSQL(
						"update "
								+ "PersonCacheItem"
								+ " set "
								+ "subscribe"
								+ "=?"
								+ " where "
								+ "personId" + "=?" ,
						new Object[] { p.subscribe,p.id });
	}

	@Override
	public String getPostCreatSQL() {
		// SQLite column names ignore case, so the index named PersonCacheItemPID on personid
		// covers the personId column. This index makes replace() in init swap rows and makes
		// duplicate inserts fail.
		return "CREATE UNIQUE INDEX " + "PersonCacheItem" + "PID on " + "PersonCacheItem"
				+ " (personid)";
	}

}
