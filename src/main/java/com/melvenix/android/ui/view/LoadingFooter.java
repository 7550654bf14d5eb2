/*
 * Wraps a spinner and a label in one row whose look follows the last state set. Callers add
 * getView to their list and call setState as loading starts and ends.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer row of a list: a spinner with "正在加载..." while loading, "已全部加载" at the end,
 * nothing when idle.
 */
public class LoadingFooter {

	public enum State {
		Idle, Loading, TheEnd
	}

	private final LinearLayout mView;
	private final ProgressBar mProgress;
	private final TextView mText;
	private State mState = State.Idle;

	public LoadingFooter(Context context) {
		mView = new LinearLayout(context);
		mView.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		mView.setPadding(pad, pad, pad, pad);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mText = new TextView(context);
		mText.setPadding(pad, 0, 0, 0);
		mView.addView(mProgress);
		mView.addView(mText);
		// The footer starts hidden.
		setState(State.Idle);
	}

	public View getView() {
		return mView;
	}

	public void setState(State state) {
		mState = state;
		switch (state) {
		case Loading:
			mView.setVisibility(View.VISIBLE);
			// The spinner is made visible again here because TheEnd hides it.
			mProgress.setVisibility(View.VISIBLE);
			mText.setText("正在加载...");
			break;
		case TheEnd:
			mView.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mText.setText("已全部加载");
			break;
		default:
			// Idle hides the whole row, so it takes no space in the list.
			mView.setVisibility(View.GONE);
			break;
		}
	}
}
