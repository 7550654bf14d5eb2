/*
 * Builds a bar of three buttons at runtime and adds it, hidden, to the top of the activity's
 * content view. It shows or hides the bar with a short slide. Callers attach one click listener
 * per button and control visibility through showSearchView and hideSearchView.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Bar of chat search shortcuts (images, files, keyword) over the top of the chat; pulling the
 * message list down shows it and it hides again on its own.
 */
public class ChatSearchView extends LinearLayout {

	private final Button btnLeft;
	private final Button btnMiddle;
	private final Button btnRight;

	public ChatSearchView(Activity activity) {
		super(activity);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.argb(0xF0, 0xF5, 0xF5, 0xF5));
		btnLeft = addButton("图片");
		btnMiddle = addButton("文件");
		btnRight = addButton("搜索");
		setVisibility(View.GONE);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The bar is added as the last child of the content frame, on top of the activity layout
		// and pinned to its top edge.
		content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	private Button addButton(String text) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setBackgroundColor(Color.TRANSPARENT);
		// Width 0 with weight 1 gives each of the three buttons a third of the bar.
		addView(b, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	public void setOnLeftClickListener(View.OnClickListener l) {
		btnLeft.setOnClickListener(l);
	}

	public void setOnMiddleClickListener(View.OnClickListener l) {
		btnMiddle.setOnClickListener(l);
	}

	public void setOnRightClickListener(View.OnClickListener l) {
		btnRight.setOnClickListener(l);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void showSearchView(boolean animate) {
		// Showing an already visible bar does nothing, so the slide does not restart.
		if (isShowing()) {
			return;
		}
		setVisibility(View.VISIBLE);
		// bringToFront keeps the bar above any views added to the content after it.
		bringToFront();
		if (animate) {
			// Slides in from 48 dp above, e.g. 96 px at density 2, over 200 ms.
			TranslateAnimation a = new TranslateAnimation(0, 0, -getResources().getDisplayMetrics().density * 48, 0);
			a.setDuration(200);
			startAnimation(a);
		}
	}

	public void hideSearchView(boolean animate) {
		if (!isShowing()) {
			return;
		}
		if (animate) {
			// Slides up by the bar's own current height rather than a fixed 48 dp.
			TranslateAnimation a = new TranslateAnimation(0, 0, 0, -getHeight());
			a.setDuration(200);
			startAnimation(a);
		}
		setVisibility(View.GONE);
	}
}
