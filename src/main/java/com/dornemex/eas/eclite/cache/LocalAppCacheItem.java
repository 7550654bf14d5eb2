package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * Light apps the user added to the workbench, in their order.
 */
public class LocalAppCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static LocalAppCacheItem DUMY = new LocalAppCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE " + "LocalAppCacheItem" + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "appId VARCHAR NOT NULL , " + "json VARCHAR , " + "position INTEGER" + ")";
	}
}
