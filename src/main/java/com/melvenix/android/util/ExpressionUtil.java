/*
 * Builds a SpannableString in which each regex match that equals a name in the expressions array
 * gets an ImageSpan. The image is drawn from the same index of the images array and sized to 20
 * dp.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.melvenix.client.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文本中的表情符号（如 "[微笑]"）换成表情图片。表情名与图片按位置对应：
 * R.array.expression_names 的第 i 项对应 R.array.expression_images 的第 i 个图片。
 */
public class ExpressionUtil {

	public static SpannableString getExpressionString(Context context, String content, String regex) {
		// A null content becomes an empty string, so the result is never null.
		SpannableString ss = new SpannableString(content == null ? "" : content);
		String[] names = context.getResources().getStringArray(R.array.expression_names);
		android.content.res.TypedArray images = context.getResources().obtainTypedArray(R.array.expression_images);
		try {
			// Scales by density and truncates. At density 1.5 each icon is 30 by 30 pixels.
			int size = (int) (context.getResources().getDisplayMetrics().density * 20);
			Matcher m = Pattern.compile(regex).matcher(ss);
			while (m.find()) {
				String key = m.group();
				// The loop is bounded by the shorter array, so arrays of unequal length do not
				// throw.
				for (int i = 0; i < names.length && i < images.length(); i++) {
					if (names[i].equals(key)) {
						Drawable d = images.getDrawable(i);
						if (d != null) {
							d.setBounds(0, 0, size, size);
							ss.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// Stops at the first matching name. A match with no matching name stays as
						// plain text.
						break;
					}
				}
			}
		} finally {
			// Recycling in finally releases the TypedArray even if the regex fails to compile.
			images.recycle();
		}
		return ss;
	}
}
