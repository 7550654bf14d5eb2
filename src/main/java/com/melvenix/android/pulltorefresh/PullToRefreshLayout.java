/*
 * FrameLayout that adds an indeterminate horizontal ProgressBar as its first child, pinned to the
 * top edge and hidden. HeaderTransformer only toggles that bar's visibility. Because FrameLayout
 * draws children in order, content added later, such as inflated children, would cover the bar;
 * showHeaderView therefore brings it to the front.
 */
package com.melvenix.android.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Layout holding refreshable content with a progress header over its top edge. The header is
 * shown while a refresh runs and hidden through the header transformer.
 */
public class PullToRefreshLayout extends FrameLayout {

	private final HeaderTransformer mHeaderTransformer;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Horizontal style, so the header is a thin bar instead of a spinner.
		ProgressBar header = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		header.setIndeterminate(true);
		header.setVisibility(View.GONE);
		// Added in the constructor, before any inflated children, so it starts at index 0 and is
		// drawn underneath them.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		mHeaderTransformer = new HeaderTransformer(header);
	}

	public HeaderTransformer getHeaderTransformer() {
		return mHeaderTransformer;
	}


	public static class HeaderTransformer {
		private final View mHeaderView;

		/**
		 * Package-private, so the only instance is the one created by the layout for its own
		 * header.
		 */
		HeaderTransformer(View headerView) {
			mHeaderView = headerView;
		}

		public void showHeaderView() {
			// Moves the header to the end of the child list so it draws over content added after
			// it.
			mHeaderView.bringToFront();
			mHeaderView.setVisibility(View.VISIBLE);
		}

		public void hideHeaderView() {
			mHeaderView.setVisibility(View.GONE);
		}
	}
}
