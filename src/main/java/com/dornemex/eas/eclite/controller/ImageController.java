package com.dornemex.eas.eclite.controller;

import android.graphics.Point;

/**
 * Sizes in which chat images are requested: the thumbnail shown in the message row and the big
 * picture shown in the gallery.
 */
public class ImageController {

	public static final Point SmallSize = new Point(240, 240);
	public static final Point BigSize = new Point(1280, 1280);

	/** One image of a message, as asked from the server. A width or height of 0 means original. */
	public static class Image {
		public String msgId;
		public int isGif;
		public int width;
		public int height;
	}
}
