package com.melvenix.android.dao;

/**
 * Table vote_item of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class VoteItemDaoHelper {

	public static final class VoteItemDBInfo {
		public static final String TABLE_NAME = "vote_item";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("vote_id", "TEXT")
				.addColumn("json", "TEXT");
	}
}
