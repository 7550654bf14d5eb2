package com.melvenix.android.dao;

/**
 * Table app_content of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class AppContentDaoHelper {

	public static final class AppContentDBInfo {
		public static final String TABLE_NAME = "app_content";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
