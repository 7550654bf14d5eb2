package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A status (post) shared into a chat: its id and who wrote it.
 */
public class Status implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public User user;
}
