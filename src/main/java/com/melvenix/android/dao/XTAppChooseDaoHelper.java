package com.melvenix.android.dao;

/**
 * Table xt_app_choose of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class XTAppChooseDaoHelper {

	public static final class PortalModelDBInfo {
		public static final String TABLE_NAME = "xt_app_choose";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("json", "TEXT");
	}
}
