/*
 * Renders the current user's name once into a small bitmap and installs it as a background
 * drawable repeated in both directions. isRendering reports true only while setWaterMarkBackground
 * is running. recycle drops the background and frees the tile, and a new render calls it only
 * after the new bitmap has been drawn.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.io.IOException;

/**
 * Background of a chat tiled with the user's name, slanted and faint, so screenshots show who
 * took them.
 */
public class WaterMarkView extends View {

	private boolean rendering = false;
	private Bitmap tile;

	public WaterMarkView(Context context) {
		super(context);
	}

	public WaterMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isRendering() {
		return rendering;
	}

	/** Draws the name tile and sets it as the repeated background. */
	public void setWaterMarkBackground() throws IOException {
		rendering = true;
		try {
			PersonDetail me = Me.get();
			String mark = me == null || me.name == null ? "" : me.name;
			if (mark.length() == 0) {
				// A missing user or an empty name ends the render with IOException and leaves the
				// previous tile in place. The finally block still clears the rendering flag.
				throw new IOException("no user name for the watermark");
			}
			float density = getResources().getDisplayMetrics().density;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.argb(0x22, 0, 0, 0));
			paint.setTextSize(16 * density);
			// The text is drawn 30dp from the left, so the tile has 30dp of space on each side. At
			// density 2.0 and a 100-pixel-wide name, the tile is 220 by 180 pixels.
			int w = (int) (paint.measureText(mark) + 60 * density);
			int h = (int) (90 * density);
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.rotate(-20, w / 2f, h / 2f);
			c.drawText(mark, 30 * density, h / 2f, paint);
			recycle();
			tile = b;
			BitmapDrawable d = new BitmapDrawable(getResources(), tile);
			d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			setBackgroundDrawable(d);
		} finally {
			rendering = false;
		}
	}

	public void recycle() {
		// The background is detached before recycling so the view never draws a recycled bitmap.
		setBackgroundDrawable(null);
		if (tile != null) {
			tile.recycle();
			tile = null;
		}
	}
}
