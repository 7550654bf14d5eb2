package com.melvenix.android.dao;

/**
 * Table users of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class UserDataHelper {

	public static final class UserDBInfo {
		public static final String TABLE_NAME = "users";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
