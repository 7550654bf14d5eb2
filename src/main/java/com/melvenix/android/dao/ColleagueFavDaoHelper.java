package com.melvenix.android.dao;

/**
 * Table colleague_fav of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class ColleagueFavDaoHelper {

	public static final class ColleagueFavDBInfo {
		public static final String TABLE_NAME = "colleague_fav";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
