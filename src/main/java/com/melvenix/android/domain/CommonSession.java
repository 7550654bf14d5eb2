package com.melvenix.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message of a private-message session. mAttachmentType is a bit set of what it holds: 2 voice,
 * 4 file, 8 video, 0x10 photo, 0x20 location.
 */
public class CommonSession implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Sent by me or by someone else. */
	public enum MessageType {
		ME, OTHER
	}

	public enum MessageSign {
		NORMAL, DELETED
	}

	public int mAttachmentType;
	public List<Attachment> mAttachments = new ArrayList<Attachment>();
	public List<ImageUrl> mPhotos = new ArrayList<ImageUrl>();
	public MessageSign mSign = MessageSign.NORMAL;
	/** A voice message not played yet. */
	public boolean mUnread;

	private MessageType type = MessageType.OTHER;
	/** 2 sent, 3 failed, 4 received; anything else is still sending. */
	private int msgState;
	private String text;
	private double lat;
	private double lon;
	private String featureName;

	public MessageType getType() {
		return type;
	}

	public int getMsgState() {
		return msgState;
	}

	public String getText() {
		return text;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getFeatureName() {
		return featureName;
	}
}
