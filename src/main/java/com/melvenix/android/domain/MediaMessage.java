package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * What to share to another app: title, text, link, the kind of share and the target.
 */
public class MediaMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String shareTitle;
	public String shareContent;
	public String shareUrl;
	public int shareType;
	public int shareTarget;
}
