package com.melvenix.android.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable, coloured span over a task word in a message (e.g. "明天", "开会"); a tap hands the
 * word to the listener.
 */
public class HightLightTaskClickSpan extends ClickableSpan {

	public interface HightLightTaskClickListener {
		void onClick(String text);
	}

	private final String mText;
	private final int mColor;
	private final HightLightTaskClickListener mListener;

	/** color is a colour value (not a resource id). */
	public HightLightTaskClickSpan(String text, int color, HightLightTaskClickListener listener) {
		mText = text;
		mColor = color;
		mListener = listener;
	}

	@Override
	public void onClick(View widget) {
		if (mListener != null) {
			mListener.onClick(mText);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mColor);
		ds.setUnderlineText(false);
	}
}
