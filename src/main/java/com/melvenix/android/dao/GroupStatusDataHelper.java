package com.melvenix.android.dao;

/**
 * Table group_status_timeline of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class GroupStatusDataHelper {

	public static final class GroupStatusDBInfo {
		public static final String TABLE_NAME = "group_status_timeline";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("group_id", "TEXT")
				.addColumn("json", "TEXT");
	}
}
