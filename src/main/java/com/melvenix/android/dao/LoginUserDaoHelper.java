/*
 * Records the users who have logged in on this device in table login_user, one row per pair of id
 * and name. The two writes hold MelvenixDbBuilder.DBLock around the writable database, while the
 * lookup uses the readable database without the lock.
 */
package com.melvenix.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.melvenix.android.domain.LoginPersonTemp;

/**
 * Users who logged in on this device (name and head photo), for the login screen's list.
 */
public class LoginUserDaoHelper {

	/**
	 * Column names are kept as constants so TABLE and the queries below always use the same
	 * spelling.
	 */
	public static final class LoginUserDBInfo {
		public static final String TABLE_NAME = "login_user";
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String PROFILE = "profile";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(ID, "TEXT")
				.addColumn(NAME, "TEXT")
				.addColumn(PROFILE, "TEXT");
	}

	/** The saved login with this id and name, or null. */
	public LoginPersonTemp queryByIdAndName(String id, String name) {
		// A null projection returns every column, so getColumnIndex finds all three, and the ?
		// arguments keep id and name out of the SQL text.
		Cursor c = MelvenixDbBuilder.getDBHelper().getReadableDatabase().query(LoginUserDBInfo.TABLE_NAME, null,
				LoginUserDBInfo.ID + "=? AND " + LoginUserDBInfo.NAME + "=?", new String[] { id, name }, null, null, null);
		try {
			// With several matching rows, only the first one is read.
			if (!c.moveToFirst()) {
				return null;
			}
			LoginPersonTemp login = new LoginPersonTemp();
			login.id = c.getString(c.getColumnIndex(LoginUserDBInfo.ID));
			login.name = c.getString(c.getColumnIndex(LoginUserDBInfo.NAME));
			login.profile = c.getString(c.getColumnIndex(LoginUserDBInfo.PROFILE));
			return login;
		} finally {
			// The finally block closes the cursor on both the null path and the found path.
			c.close();
		}
	}

	/**
	 * Returns how many rows were removed, which is 0 when no row has that pair.
	 */
	public int deleteLogin(String id, String name) {
		synchronized (MelvenixDbBuilder.DBLock) {
			return MelvenixDbBuilder.getDBHelper().getWritableDatabase().delete(LoginUserDBInfo.TABLE_NAME,
					LoginUserDBInfo.ID + "=? AND " + LoginUserDBInfo.NAME + "=?", new String[] { id, name });
		}
	}

	/**
	 * No existing row is checked first, so saving the same pair twice leaves two rows.
	 */
	public void bulkInsert(LoginPersonTemp login) {
		ContentValues v = new ContentValues();
		v.put(LoginUserDBInfo.ID, login.id);
		v.put(LoginUserDBInfo.NAME, login.name);
		v.put(LoginUserDBInfo.PROFILE, login.profile);
		synchronized (MelvenixDbBuilder.DBLock) {
			MelvenixDbBuilder.getDBHelper().getWritableDatabase().insert(LoginUserDBInfo.TABLE_NAME, null, v);
		}
	}
}
