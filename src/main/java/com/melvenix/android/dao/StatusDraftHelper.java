package com.melvenix.android.dao;

/**
 * Table draft of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class StatusDraftHelper {

	public static final class DraftDBInfo {
		public static final String TABLE_NAME = "draft";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("network", "TEXT")
				.addColumn("content", "TEXT")
				.addColumn("json", "TEXT");
	}
}
