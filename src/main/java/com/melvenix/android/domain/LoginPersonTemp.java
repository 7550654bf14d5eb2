package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A user who logged in on this device: id, login name and head photo URL.
 */
public class LoginPersonTemp implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String profile;
}
