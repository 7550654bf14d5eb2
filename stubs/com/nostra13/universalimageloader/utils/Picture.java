/*
 * Stand-in: the client's own picture bean, kept in the image loader's utils package where its
 * callers name it. universal-image-loader 1.9.5 has no such class.
 */
package com.nostra13.universalimageloader.utils;

import java.io.Serializable;

/**
 * One picture handed to the gallery: its url, name and MIME type.
 */
public class Picture implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url;
	public String name;
	public String contentType;
}
