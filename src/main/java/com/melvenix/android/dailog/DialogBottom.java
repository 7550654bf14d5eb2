/*
 * Bottom menu sheet built in code: a hidden title over an item container. initItems fills it with
 * buttons reported by position, and setItemStrsAndListeners with buttons reported by string
 * resource id. Both remove the old buttons, add one button per entry and then call show, so
 * calling either one displays the sheet and calling again replaces its items. Each button
 * dismisses the sheet before calling the listener.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Menu sheet at the bottom of the screen: an optional title over one button per item. Setting
 * the items shows the sheet; a tap closes it and reports the item.
 */
public class DialogBottom extends KdBaseDialog {

	public interface DialogBottomItemListener {
		void onItemClick(int position);
	}

	public interface DialogBottomItemStrIDsListener {
		void onItemStrClick(int itemStrID);
	}

	private final LinearLayout mContent;
	/**
	 * Stays GONE until setTitle(int) is called, so a sheet without a title shows only the buttons.
	 */
	private final TextView mTitle;
	private final LinearLayout mItems;

	public DialogBottom(Context context) {
		super(context);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);
		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mTitle.setPadding(pad, pad, pad, pad);
		mTitle.setVisibility(View.GONE);
		mContent.addView(mTitle);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		mContent.addView(mItems);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mContent);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
		mTitle.setVisibility(View.VISIBLE);
	}

	/** One button per text; the listener gets the tapped position. */
	public void initItems(List<String> items, final DialogBottomItemListener listener) {
		mItems.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			// Copies the index into a final local so each click listener keeps its own value, e.g.
			// the third button reports 2.
			final int position = i;
			addItem(items.get(i), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
		}
		show();
	}

	/** One button per string resource; the listener gets the tapped string id. */
	public void setItemStrsAndListeners(List<Integer> itemStrIds, final DialogBottomItemStrIDsListener listener) {
		mItems.removeAllViews();
		// Reports the resource id, not the position; two entries with the same id give the
		// listener no way to tell them apart.
		for (final Integer strId : itemStrIds) {
			addItem(getContext().getString(strId), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onItemStrClick(strId);
					}
				}
			});
		}
		show();
	}

	/**
	 * Buttons stack full width in list order, so position 0 is the top one.
	 */
	private void addItem(String text, View.OnClickListener l) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(l);
		mItems.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
