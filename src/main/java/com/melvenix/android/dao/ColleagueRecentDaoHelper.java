package com.melvenix.android.dao;

/**
 * Table colleague_recent of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class ColleagueRecentDaoHelper {

	public static final class ColleagueRecentDBInfo {
		public static final String TABLE_NAME = "colleague_recent";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
