package com.melvenix.android.dao;

/**
 * Table status_timeline of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class StatusDataHelper {

	public static final class StatusDBInfo {
		public static final String TABLE_NAME = "status_timeline";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("category", "INTEGER")
				.addColumn("json", "TEXT");
	}
}
