/*
 * Counts only ACTION_DOWN events and fires the action when two fall within the system double-tap
 * timeout; it returns false so the view still handles the touch itself.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that runs its action when the view is tapped twice in quick succession.
 */
public class OnDoubleClick implements View.OnTouchListener {

	public interface DoubleClickAction {
		void doubleClickCallBack();
	}

	private DoubleClickAction action;
	private long lastTapTime = 0;

	public void setDoubleClickAction(DoubleClickAction action) {
		this.action = action;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			long now = event.getEventTime();
			if (now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
				// Resetting to 0 makes a third quick tap start a new pair rather than fire again.
				lastTapTime = 0;
				if (action != null) {
					action.doubleClickCallBack();
				}
			} else {
				lastTapTime = now;
			}
		}
		return false;
	}
}
