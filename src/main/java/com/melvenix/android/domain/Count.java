package com.melvenix.android.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Unread counts polled from the server: inbox, invites, notices per community (by sub domain),
 * new public statuses, and whether the token has expired.
 */
public class Count implements Serializable {
	private static final long serialVersionUID = 1L;

	private int inbox_count;
	private long invite_count;
	private boolean publicStatus;
	private boolean tokenExpired;
	private Map<String, Integer> communityNotices = new HashMap<String, Integer>();

	public int getInbox_count() {
		return inbox_count;
	}

	public long getInvite_count() {
		return invite_count;
	}

	public boolean hasPublicStatus() {
		return publicStatus;
	}

	public boolean isTokenExpired() {
		return tokenExpired;
	}

	public void setTokenExpired(boolean tokenExpired) {
		this.tokenExpired = tokenExpired;
	}

	public Map<String, Integer> getCommunityNotices() {
		return communityNotices;
	}
}
