/*
 * Holds the static settings and the registered Store list, and owns the SQLiteOpenHelper that
 * creates, upgrades and opens the database file. Calls must come in order: dbName, dbVersion,
 * dbPath and regStores, then getInstance().initDBOpenHelper, and only then getDb. The helper is
 * null until it is initialized, and it creates tables from the list as it stands at the first
 * open. clear resets all of this so the sequence can run again.
 */
package com.dornemex.eas.eclite.commons.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the "xt" store: one SQLite file holding a table per registered Store. A new version drops
 * and recreates every table, since they only cache server data.
 */
public class StoreManager {

	private static String dbName = "xt";
	private static int dbVersion = 1;
	private static String dbPath;
	private static final List<Store> stores = new ArrayList<Store>();
	private static StoreManager instance;

	private SQLiteOpenHelper helper;

	public static void dbName(String name) {
		dbName = name;
	}

	public static void dbVersion(int version) {
		dbVersion = version;
	}

	public static void dbPath(String path) {
		dbPath = path;
	}

	/** Forgets the registered stores and closes the open file; regStores and initDBOpenHelper follow. */
	public static synchronized void clear() {
		stores.clear();
		if (instance != null && instance.helper != null) {
			instance.helper.close();
		}
		instance = null;
	}

	public static synchronized void regStores(Store... all) {
		stores.addAll(Arrays.asList(all));
	}

	public static synchronized StoreManager getInstance() {
		if (instance == null) {
			instance = new StoreManager();
		}
		return instance;
	}

	public static SQLiteDatabase db() {
		return getInstance().getDb();
	}

	public synchronized void initDBOpenHelper(Context ctx) {
		String name = dbName + ".db";
		if (dbPath != null) {
			// Without dbPath, SQLiteOpenHelper resolves the bare name in the app's default
			// database folder.
			new File(dbPath).mkdirs();
			name = new File(dbPath, name).getAbsolutePath();
		}
		helper = new SQLiteOpenHelper(ctx, name, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (Store s : stores) {
					db.execSQL(s.getCreateSQL());
					if (s.getPostCreatSQL() != null) {
						db.execSQL(s.getPostCreatSQL());
					}
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				for (Store s : stores) {
					// Tables are dropped by getTableName(), the class's simple name, so each
					// store's CREATE TABLE must use that name or the rebuild fails on an existing
					// table.
					db.execSQL("DROP TABLE IF EXISTS " + s.getTableName());
				}
				onCreate(db);
			}

			@Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				onUpgrade(db, oldVersion, newVersion);
			}
		};
	}

	public SQLiteDatabase getDb() {
		return helper.getWritableDatabase();
	}

	public SQLiteDatabase getReadOnlyDb() {
		return helper.getReadableDatabase();
	}
}
