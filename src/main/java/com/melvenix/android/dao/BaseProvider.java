/*
 * Routes content provider calls on the melvenix database. Each call maps the URI to a table
 * through the subclass's matchTable and runs the SQL on that table. Writes hold
 * MelvenixDbBuilder.DBLock, the same lock AttachmentDaoHelper.deleteAll takes, while query reads
 * without it. Each write notifies observers of the URI after the lock is released, and the cursors
 * returned by query are registered on that URI so they see those changes.
 */
package com.melvenix.android.dao;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider over the melvenix DB: a subclass registers its paths with addURI and names the
 * table of each URI in matchTable; reads and writes go to that table and notify the URI.
 */
public abstract class BaseProvider extends ContentProvider {

	public static final String AUTHORITY = "com.haiersdkiyx.melvenix.provider";

	/**
	 * Static, so a single matcher is shared by every subclass; codes must therefore stay distinct
	 * across all providers that register paths here.
	 */
	protected static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	protected static void addURI(String path, int code) {
		sUriMatcher.addURI(AUTHORITY, path, code);
	}

	protected abstract String matchTable(Uri uri);

	@Override
	public boolean onCreate() {
		// Returns true with no setup, since the database is fetched from MelvenixDbBuilder on each
		// call.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = MelvenixDbBuilder.getDBHelper().getReadableDatabase()
				.query(matchTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		synchronized (MelvenixDbBuilder.DBLock) {
			id = MelvenixDbBuilder.getDBHelper().getWritableDatabase().insert(matchTable(uri), null, values);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns -1 on failure, which yields a URI ending in /-1, and
		// observers are still notified.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String table = matchTable(uri);
		synchronized (MelvenixDbBuilder.DBLock) {
			SQLiteDatabase db = MelvenixDbBuilder.getDBHelper().getWritableDatabase();
			// All rows commit in one transaction. If an exception is thrown,
			// setTransactionSuccessful is skipped and endTransaction rolls every row back.
			db.beginTransaction();
			try {
				for (ContentValues v : values) {
					db.insert(table, null, v);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns the length of the array given, which includes any row whose insert returned -1
		// without throwing.
		return values.length;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		synchronized (MelvenixDbBuilder.DBLock) {
			count = MelvenixDbBuilder.getDBHelper().getWritableDatabase().update(matchTable(uri), values, selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		synchronized (MelvenixDbBuilder.DBLock) {
			count = MelvenixDbBuilder.getDBHelper().getWritableDatabase().delete(matchTable(uri), selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
