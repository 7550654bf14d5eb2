/*
 * Builds a banner in code and lays it over the top of the activity's content frame, remembering
 * the mentioning message while the banner is up. showMention hides any earlier banner first, so at
 * most one is attached per instance. Each tap removes the banner before calling the listener, so
 * getMentioningMsg already returns null inside the callbacks.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * Banner over the top of a chat telling that a message mentions the user. Tapping the text
 * jumps to the message, the "×" closes the banner; both go to the listener.
 */
public class TopMentionCrouton {

	private final Activity mActivity;
	private View mView;
	private RecMessageItem mMentioningMsg;

	public TopMentionCrouton(Activity activity) {
		mActivity = activity;
	}

	public RecMessageItem getMentioningMsg() {
		return mMentioningMsg;
	}

	public void showMention(final RecMessageItem msg, final TopMentionListener listener) {
		hideMention();
		mMentioningMsg = msg;
		float density = mActivity.getResources().getDisplayMetrics().density;
		int pad = (int) (10 * density);
		LinearLayout bar = new LinearLayout(mActivity);
		bar.setBackgroundColor(Color.argb(0xE6, 0xFF, 0xF4, 0xD6));
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(pad, pad, pad, pad);

		TextView text = new TextView(mActivity);
		text.setSingleLine(true);
		// A null nickname or content shows as empty text instead of the word null.
		text.setText((msg.nickname == null ? "" : msg.nickname) + " @了你: " + (msg.content == null ? "" : msg.content));
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMention();
				if (listener != null) {
					listener.onItemClick(msg);
				}
			}
		});
		// Width 0 with weight 1 gives the text all the space the close mark leaves, and
		// single-line keeps the bar one row high.
		bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		TextView close = new TextView(mActivity);
		close.setText("×");
		close.setTextSize(18);
		close.setPadding(pad, 0, 0, 0);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMention();
				if (listener != null) {
					listener.onCloseClick(msg);
				}
			}
		});
		bar.addView(close);

		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		// android.R.id.content is a FrameLayout, so Gravity.TOP pins the bar at the top, over the
		// existing views, which keep their layout underneath.
		content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		mView = bar;
	}

	public void hideMention() {
		// The parent check lets this run when nothing is shown or the bar was already detached.
		// The fields are cleared either way.
		if (mView != null && mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		mView = null;
		mMentioningMsg = null;
	}

	/** Null-safe form of hideMention. */
	public static void hideMention(TopMentionCrouton crouton) {
		if (crouton != null) {
			crouton.hideMention();
		}
	}
}
