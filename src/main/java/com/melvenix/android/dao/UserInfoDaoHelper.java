package com.melvenix.android.dao;

/**
 * Table user_info of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class UserInfoDaoHelper {

	public static final class UserInfoDB {
		public static final String TABLE_NAME = "user_info";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
