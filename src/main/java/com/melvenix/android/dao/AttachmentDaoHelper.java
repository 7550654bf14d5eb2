package com.melvenix.android.dao;

/**
 * Attachments of topics, comments and documents cached in the melvenix DB, per network.
 */
public class AttachmentDaoHelper {

	public static final class AttachmentDBInfo {
		public static final String TABLE_NAME = "attachment";
		public static final String ID = "id";
		public static final String NETWORK = "network";
		public static final String JSON = "json";

		public static final SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
				.addColumn(ID, "TEXT")
				.addColumn(NETWORK, "TEXT")
				.addColumn(JSON, "TEXT");
	}

	private final String mNetwork;

	public AttachmentDaoHelper(String network) {
		mNetwork = network;
	}

	/** Deletes every cached attachment, whatever its network, as clearing the file cache does. */
	public int deleteAll() {
		synchronized (MelvenixDbBuilder.DBLock) {
			return MelvenixDbBuilder.getDBHelper().getWritableDatabase()
					.delete(AttachmentDBInfo.TABLE_NAME, null, null);
		}
	}
}
