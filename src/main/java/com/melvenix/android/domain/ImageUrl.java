package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A picture chosen to send or show: its original path or URL, a thumbnail, the rotation to apply
 * and its content type ("image/gif", "image/jpeg").
 */
public class ImageUrl implements Serializable {
	private static final long serialVersionUID = 1L;

	public String original_pic;
	public String mContentType;
	private String thumbUrl;
	private int rotateDegree;

	public ImageUrl(String originalUrl) {
		this.original_pic = originalUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public int getRotateDegree() {
		return rotateDegree;
	}

	public void setRotateDegree(int rotateDegree) {
		this.rotateDegree = rotateDegree;
	}
}
