package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view that colours the parts of its text matching a pattern, e.g. the searched words.
 */
public class HighLightTextView extends TextView {

	private static final int HIGHLIGHT_COLOR = Color.rgb(0xFF, 0x8C, 0x00);

	public HighLightTextView(Context context) {
		super(context);
	}

	public HighLightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows text with every match of regex highlighted, and every occurrence of keyword when regex
	 * is empty; both empty shows the text as it is (its own spans, e.g. emoji, are kept).
	 */
	public void setText(CharSequence text, String keyword, String regex) {
		if (text == null || ((keyword == null || keyword.length() == 0) && (regex == null || regex.length() == 0))) {
			setText(text);
			return;
		}
		SpannableString ss = new SpannableString(text);
		Pattern p = (regex != null && regex.length() > 0) ? Pattern.compile(regex) : Pattern.compile(Pattern.quote(keyword));
		Matcher m = p.matcher(text);
		while (m.find()) {
			ss.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(ss);
	}
}
