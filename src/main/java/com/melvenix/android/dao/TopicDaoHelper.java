package com.melvenix.android.dao;

/**
 * Table topic of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class TopicDaoHelper {

	public static final class TopicDBInfo {
		public static final String TABLE_NAME = "topic";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
