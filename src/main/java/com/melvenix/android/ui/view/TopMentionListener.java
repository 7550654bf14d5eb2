package com.melvenix.android.ui.view;

import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * Taps on the "someone mentioned you" banner.
 */
public interface TopMentionListener {
	void onItemClick(RecMessageItem msg);

	void onCloseClick(RecMessageItem msg);
}
