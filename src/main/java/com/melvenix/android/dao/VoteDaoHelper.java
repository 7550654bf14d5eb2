package com.melvenix.android.dao;

/**
 * Table vote of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class VoteDaoHelper {

	public static final class VoteDBInfo {
		public static final String TABLE_NAME = "vote";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
