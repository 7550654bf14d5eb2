/*
 * Declares the portal app table: one auto-numbered row per appId, with the app itself kept as a
 * JSON string.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * Apps offered by the company portal.
 */
public class PortalAppCacheItem extends Store {

	private static final long serialVersionUID = 1L;
	public final static PortalAppCacheItem DUMY = new PortalAppCacheItem();

	@Override
	public String getCreateSQL() {
		return "CREATE TABLE " + "PortalAppCacheItem" + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "appId VARCHAR NOT NULL , " + "json VARCHAR" + ")";
	}
}
