package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * An option of a vote: id, text and how many voted for it.
 */
public class VoteItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	public String content;
	private int count;

	public String getId() {
		return id;
	}

	public int getCount() {
		return count;
	}
}
