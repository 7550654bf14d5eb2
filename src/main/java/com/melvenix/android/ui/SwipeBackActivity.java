package com.melvenix.android.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Title-bar activity that closes on a rightward swipe starting at the left edge of the screen.
 */
public class SwipeBackActivity extends MelveNixFragmentActivity {

	/** A swipe must start within this many dp of the left edge. */
	private static final int EDGE_DP = 30;

	private boolean swipeBackEnable = true;
	private GestureDetector gestureDetector;

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackEnable && getSwipeDetector().onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	private GestureDetector getSwipeDetector() {
		if (gestureDetector == null) {
			final float density = getResources().getDisplayMetrics().density;
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 == null || e1.getX() > EDGE_DP * density) {
						return false;
					}
					float dx = e2.getX() - e1.getX();
					float dy = Math.abs(e2.getY() - e1.getY());
					if (dx > 100 * density && dx > 2 * dy) {
						finish();
						return true;
					}
					return false;
				}
			});
		}
		return gestureDetector;
	}
}
