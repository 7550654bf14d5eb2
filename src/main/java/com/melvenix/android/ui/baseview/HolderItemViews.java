package com.melvenix.android.ui.baseview;

import android.view.View;

/**
 * Base of the view holders that BaseViewTemplate keeps in a row's tag.
 */
public class HolderItemViews {
	public final View convertView;

	public HolderItemViews(View convertView) {
		this.convertView = convertView;
	}
}
