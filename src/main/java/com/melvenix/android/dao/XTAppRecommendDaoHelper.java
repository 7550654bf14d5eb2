package com.melvenix.android.dao;

/**
 * Table xt_app_recommend of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class XTAppRecommendDaoHelper {

	public static final class RecommendPortalModelDBInfo {
		public static final String TABLE_NAME = "xt_app_recommend";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("json", "TEXT");
	}
}
