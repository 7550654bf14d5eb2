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

	/** The same picture: the chosen list is searched and trimmed by path. */
	@Override
	public boolean equals(Object o) {
		return o instanceof ImageUrl && (original_pic == null ? ((ImageUrl) o).original_pic == null : original_pic.equals(((ImageUrl) o).original_pic));
	}

	@Override
	public int hashCode() {
		return original_pic == null ? 0 : original_pic.hashCode();
	}
}
