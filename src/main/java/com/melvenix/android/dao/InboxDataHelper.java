package com.melvenix.android.dao;

/**
 * Table inbox of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class InboxDataHelper {

	public static final class InboxDBInfo {
		public static final String TABLE_NAME = "inbox";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
