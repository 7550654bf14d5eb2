package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * Attachments of messages (files, images) with where they were saved locally.
 */
public class MsgAttachCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static MsgAttachCacheItem DUMY = new MsgAttachCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE " + "MsgAttachCacheItem" + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "msgId VARCHAR NOT NULL , " + "fileId VARCHAR , " + "localPath VARCHAR" + ")";
	}
}
