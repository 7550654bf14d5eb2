package com.dornemex.eas.eclite.ui.image.lib;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of decoded bitmaps by url, bounded by their total size in bytes.
 */
public class BitmapManager extends LruCache<String, Bitmap> {

	public BitmapManager(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
