package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A local picture or video attached to a status being written: its kind, thumbnail file and the
 * rotation to apply.
 */
public class StatusAttachment implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum AttachmentType {
		IMAGE, VIDEO, UNKNOW
	}

	private AttachmentType type = AttachmentType.UNKNOW;
	private String thumbUrl;
	private int rotateDegree;

	public AttachmentType getType() {
		return type;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public int getRotateDegree() {
		return rotateDegree;
	}
}
