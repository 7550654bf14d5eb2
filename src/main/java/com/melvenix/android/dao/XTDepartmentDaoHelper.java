package com.melvenix.android.dao;

/**
 * Table xt_department of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class XTDepartmentDaoHelper {

	public static final class DepartmentModelDBInfo {
		public static final String TABLE_NAME = "xt_department";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("json", "TEXT");
	}
}
