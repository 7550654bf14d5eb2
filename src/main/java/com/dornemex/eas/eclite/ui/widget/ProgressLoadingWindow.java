package com.dornemex.eas.eclite.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * Small pop-up spinner shown while a public-account menu click is being answered.
 */
public class ProgressLoadingWindow extends PopupWindow {

	public ProgressLoadingWindow(Context context) {
		super(new ProgressBar(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(false);
	}
}
