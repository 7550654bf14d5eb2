package com.melvenix.android.dao;

/**
 * Table sign of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class SignDaoHelper {

	public static final class SignDBInfo {
		public static final String TABLE_NAME = "sign";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
