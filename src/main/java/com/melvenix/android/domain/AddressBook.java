package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A colleague in the address book list: name, department, photo, whether collected, and the
 * alphabet section (stort) the row belongs to.
 */
public class AddressBook implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String department;
	public String ProfileImageURL;
	public boolean collect;
	public boolean isProtected;
	public String stort;
}
