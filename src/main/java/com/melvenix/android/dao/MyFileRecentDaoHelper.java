/*
 * Caches the recent-document list of one network in table my_file_recent, with one row per
 * document. saveKdFileInfos swaps that network's whole list under MelvenixDbBuilder.DBLock inside
 * one transaction. queryAll reads the list back in the order it was saved.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.domain.KdDocInfos;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's recent documents (MyFileActivity), kept so the list shows before the server answers.
 */
public class MyFileRecentDaoHelper {

	public static final class MyFileRecentDBInfo {
		public static final String TABLE_NAME = "my_file_recent";
		public static final String NETWORK = "network";
		public static final String FILE_ID = "fileId";
		public static final String FILE_NAME = "fileName";
		public static final String FILE_EXT = "fileExt";
		public static final String LENGTH = "length";
		public static final String UPLOAD_DATE = "uploadDate";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(NETWORK, "TEXT")
				.addColumn(FILE_ID, "TEXT")
				.addColumn(FILE_NAME, "TEXT")
				.addColumn(FILE_EXT, "TEXT")
				.addColumn(LENGTH, "INTEGER")
				.addColumn(UPLOAD_DATE, "TEXT");
	}

	/**
	 * Every delete, insert and query filters on this value, so other networks' rows stay
	 * untouched.
	 */
	private final String mNetwork;

	public MyFileRecentDaoHelper(String network) {
		mNetwork = network;
	}

	/** Replaces this network's saved list with the given one, in its order. */
	public void saveKdFileInfos(List<KdDocInfos> infos) {
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper().getWritableDatabase();
			// If anything throws before setTransactionSuccessful, endTransaction rolls back the
			// delete and the inserts together, and the old list survives.
			db.beginTransaction();
			try {
				// Deleting first makes the save a replacement rather than an append, and an empty
				// list leaves the network with no rows.
				db.delete(MyFileRecentDBInfo.TABLE_NAME, MyFileRecentDBInfo.NETWORK + "=?", new String[] { mNetwork });
				for (KdDocInfos info : infos) {
					ContentValues v = new ContentValues();
					v.put(MyFileRecentDBInfo.NETWORK, mNetwork);
					v.put(MyFileRecentDBInfo.FILE_ID, info.fileID);
					v.put(MyFileRecentDBInfo.FILE_NAME, info.fileName);
					v.put(MyFileRecentDBInfo.FILE_EXT, info.fileExt);
					v.put(MyFileRecentDBInfo.LENGTH, info.length);
					v.put(MyFileRecentDBInfo.UPLOAD_DATE, info.uploadDate);
					db.insert(MyFileRecentDBInfo.TABLE_NAME, null, v);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	public List<KdDocInfos> queryAll() {
		List<KdDocInfos> list = new ArrayList<KdDocInfos>();
		Cursor c = MelvenixDbBuilder.getDBHelper().getReadableDatabase().query(MyFileRecentDBInfo.TABLE_NAME, null,
				MyFileRecentDBInfo.NETWORK + "=?", new String[] { mNetwork }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				KdDocInfos info = new KdDocInfos();
				info.fileID = c.getString(c.getColumnIndex(MyFileRecentDBInfo.FILE_ID));
				info.fileName = c.getString(c.getColumnIndex(MyFileRecentDBInfo.FILE_NAME));
				info.fileExt = c.getString(c.getColumnIndex(MyFileRecentDBInfo.FILE_EXT));
				info.length = c.getLong(c.getColumnIndex(MyFileRecentDBInfo.LENGTH));
				info.uploadDate = c.getString(c.getColumnIndex(MyFileRecentDBInfo.UPLOAD_DATE));
				list.add(info);
			}
		} finally {
			c.close();
		}
		// Returns an empty list, never null, when nothing has been saved.
		return list;
	}
}
