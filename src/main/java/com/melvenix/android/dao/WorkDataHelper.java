package com.melvenix.android.dao;

/**
 * Table todo of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class WorkDataHelper {

	public static final class WorkDBInfo {
		public static final String TABLE_NAME = "todo";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
