package com.melvenix.android.dao;

/**
 * Table direct_message of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class DirectMessageHelper {

	public static final class DirectMessageDBInfo {
		public static final String TABLE_NAME = "direct_message";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
