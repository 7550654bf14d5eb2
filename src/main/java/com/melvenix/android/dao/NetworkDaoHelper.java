package com.melvenix.android.dao;

/**
 * Table networks of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class NetworkDaoHelper {

	public static final class NetworkDBInfo {
		public static final String TABLE_NAME = "networks";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("json", "TEXT");
	}
}
