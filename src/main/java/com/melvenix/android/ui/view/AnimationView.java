package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay of the feature wizard: one picture per page, moved and faded between a start and an
 * end state while the pager scrolls from that page to the next.
 */
public class AnimationView extends View {

	/**
	 * State of a picture. row places it vertically (row / 4 of the height from the top); offset
	 * moves it horizontally by that share of the width from the centre; dimmed draws it at 40 %
	 * opacity; mirror flips the offset to the other side.
	 */
	public static class AnimationItem {
		final int row;
		final float offset;
		final boolean dimmed;
		final boolean mirror;

		public AnimationItem(int row, float offset, boolean dimmed, boolean mirror) {
			this.row = row;
			this.offset = offset;
			this.dimmed = dimmed;
			this.mirror = mirror;
		}

		float x() {
			return mirror ? -offset : offset;
		}
	}

	private static class Entry {
		int drawableRes;
		Bitmap bitmap;
		AnimationItem src;
		AnimationItem dst;
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int position = 0;
	private float positionOffset = 0f;

	public AnimationView(Context context) {
		super(context);
	}

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds the picture of the next page; it is decoded by initItemBitmap. */
	public void addItem(int drawableRes, AnimationItem src, AnimationItem dst) {
		Entry e = new Entry();
		e.drawableRes = drawableRes;
		e.src = src;
		e.dst = dst;
		entries.add(e);
	}

	/** Decodes the picture of page index, when its page is created. */
	public void initItemBitmap(int index) {
		if (index >= 0 && index < entries.size() && entries.get(index).bitmap == null) {
			entries.get(index).bitmap = BitmapFactory.decodeResource(getResources(), entries.get(index).drawableRes);
			invalidate();
		}
	}

	/** Frees the picture of page index, when its page is destroyed. */
	public void destroyItemBitmap(int index) {
		if (index >= 0 && index < entries.size() && entries.get(index).bitmap != null) {
			entries.get(index).bitmap.recycle();
			entries.get(index).bitmap = null;
		}
	}

	/** The pager is at page position, moved offset (0..1) towards the next page. */
	public void onScroll(int position, float offset) {
		this.position = position;
		this.positionOffset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (position < 0 || position >= entries.size()) {
			return;
		}
		Entry e = entries.get(position);
		if (e.bitmap == null) {
			return;
		}
		float f = positionOffset;
		float x = e.src.x() + (e.dst.x() - e.src.x()) * f;
		float row = e.src.row + (e.dst.row - e.src.row) * f;
		float srcAlpha = e.src.dimmed ? 0.4f : 1f;
		float alpha = srcAlpha + ((e.dst.dimmed ? 0.4f : 1f) - srcAlpha) * f;
		paint.setAlpha((int) (255 * Math.max(0f, Math.min(1f, alpha))));
		float left = (getWidth() - e.bitmap.getWidth()) / 2f + x * getWidth();
		float top = getHeight() * row / 4f;
		canvas.drawBitmap(e.bitmap, left, top, paint);
	}

	public void recycle() {
		for (int i = 0; i < entries.size(); i++) {
			destroyItemBitmap(i);
		}
		entries.clear();
	}
}
