package com.melvenix.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Describes one table of the melvenix DB (its name and columns) and creates, upgrades, empties or
 * drops it. Every table gets an "_id" primary key, as CursorAdapter expects.
 */
public class SQLiteTable {

	private final String mTableName;
	private final List<String> mColumns = new ArrayList<String>();
	private final List<String> mTypes = new ArrayList<String>();

	public SQLiteTable(String tableName) {
		mTableName = tableName;
		addColumn("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
	}

	public SQLiteTable addColumn(String name, String type) {
		mColumns.add(name);
		mTypes.add(type);
		return this;
	}

	public String getTableName() {
		return mTableName;
	}

	public void create(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mTableName).append(" (");
		for (int i = 0; i < mColumns.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(mColumns.get(i)).append(' ').append(mTypes.get(i));
		}
		db.execSQL(sql.append(")").toString());
	}

	/** Creates the table when it is missing, else adds the columns an older schema lacks. */
	public void createOrUpdate(SQLiteDatabase db) {
		create(db);
		Set<String> existing = new HashSet<String>();
		Cursor c = db.rawQuery("PRAGMA table_info(" + mTableName + ")", null);
		try {
			while (c.moveToNext()) {
				existing.add(c.getString(c.getColumnIndex("name")).toLowerCase());
			}
		} finally {
			c.close();
		}
		for (int i = 1; i < mColumns.size(); i++) {
			if (!existing.contains(mColumns.get(i).toLowerCase())) {
				db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN " + mColumns.get(i) + " " + mTypes.get(i));
			}
		}
	}

	public void clear(SQLiteDatabase db) {
		db.delete(mTableName, null, null);
	}

	public void delete(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + mTableName);
	}
}
