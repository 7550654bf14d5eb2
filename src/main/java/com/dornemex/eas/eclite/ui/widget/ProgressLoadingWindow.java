package com.dornemex.eas.eclite.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * Small pop-up spinner shown while a public-account menu click is being answered. The answer comes
 * as a message of its own, so the spinner goes away by itself after SHOW_MILLIS.
 */
public class ProgressLoadingWindow extends PopupWindow {
	private static final long SHOW_MILLIS = 1500;

	public ProgressLoadingWindow(Context context) {
		super(new ProgressBar(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(false);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		anchor.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, SHOW_MILLIS);
	}
}
