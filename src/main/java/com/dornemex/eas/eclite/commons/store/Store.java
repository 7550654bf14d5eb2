package com.dornemex.eas.eclite.commons.store;

import java.io.Serializable;

/**
 * One table of the "xt" store. Each subclass names its table after its own class and gives the SQL
 * that creates it; StoreManager runs that SQL for every registered store.
 */
public abstract class Store implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract String getCreateSQL();

	/** SQL run right after the table is created (an index), or null. */
	public String getPostCreatSQL() {
		return null;
	}

	public String getTableName() {
		return getClass().getSimpleName();
	}
}
