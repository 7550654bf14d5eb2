package com.melvenix.android.ui.adapter;

import android.widget.ListView;

/**
 * List view helpers.
 */
public class ListViewUtils {

	/** Brings row pos to the top of the list: at once when near, by a smooth scroll when close. */
	public static void scrollListViewToPos(ListView listView, int pos) {
		if (listView == null) {
			return;
		}
		int first = listView.getFirstVisiblePosition();
		if (Math.abs(first - pos) > 20) {
			listView.setSelection(pos);
		} else {
			listView.smoothScrollToPositionFromTop(pos, 0);
		}
	}
}
