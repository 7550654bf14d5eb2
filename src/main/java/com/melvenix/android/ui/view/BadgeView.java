package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count badge drawn over a target view. The target is wrapped in a frame at its place in
 * the parent so the badge can sit on one of its corners.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private int badgePosition = POSITION_TOP_RIGHT;
	private final ShapeDrawable defaultBackground;

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		defaultBackground = new ShapeDrawable(new OvalShape());
		defaultBackground.getPaint().setColor(Color.RED);
		setBackgroundDrawable(defaultBackground);
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * density));
		setMinHeight((int) (16 * density));
		int pad = (int) (3 * density);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);
		attach(context, target);
	}

	private void attach(Context context, View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout frame = new FrameLayout(context);
		if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(frame, index, lp);
		}
		frame.addView(target);
		frame.addView(this);
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	/** Shows the badge with its text on the default red background. */
	public void show() {
		setBackgroundDrawable(defaultBackground);
		showBadge();
	}

	/** Shows the badge with the given background and no text, e.g. a "new" dot. */
	public void show(int backgroundRes) {
		setText("");
		setBackgroundResource(backgroundRes);
		showBadge();
	}

	/** Shows the red badge without its text. */
	public void showOnlyIcon() {
		setText("");
		show();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void showBadge() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}
}
