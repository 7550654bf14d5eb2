package com.melvenix.android.dao;

/**
 * Table groups of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class GroupsDataHelper {

	public static final class GroupsDBInfo {
		public static final String TABLE_NAME = "groups";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
