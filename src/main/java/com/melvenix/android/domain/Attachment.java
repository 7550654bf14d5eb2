package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A file attached to a session message: voice (with its length in ms), picture or document.
 */
public class Attachment implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String fileName;
	public String contentType;
	private long fileTime;
	private String thumbUrl;

	public long getFileTime() {
		return fileTime;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}
}
