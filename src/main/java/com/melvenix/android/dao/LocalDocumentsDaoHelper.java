package com.melvenix.android.dao;

/**
 * Table local_documents of the melvenix DB (built by MelvenixDbBuilder): rows kept as the server's JSON.
 */
public class LocalDocumentsDaoHelper {

	public static final class DocumentDBInfo {
		public static final String TABLE_NAME = "local_documents";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn("id", "TEXT")
				.addColumn("network", "TEXT")
				.addColumn("json", "TEXT");
	}
}
