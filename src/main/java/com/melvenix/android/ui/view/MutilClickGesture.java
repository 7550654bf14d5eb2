/*
 * Wraps a GestureDetector so that single and double taps reach a ClickEvent, while every other
 * gesture goes to the listener given at construction. It sees nothing unless the owning view
 * passes each touch event to onTouchEvent. A single tap is reported only after the detector has
 * ruled out a second tap.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells a single tap from a double tap on a view; the other gestures go to the given listener.
 */
public class MutilClickGesture {

	public interface ClickEvent {
		void onSingleTap();

		void onDoubleTap();
	}

	private final GestureDetector detector;
	/**
	 * May stay null. Both tap callbacks then just consume the tap.
	 */
	private ClickEvent clickEvent;

	public MutilClickGesture(Context context, GestureDetector.OnGestureListener listener) {
		detector = new GestureDetector(context, listener);
		detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (clickEvent != null) {
					clickEvent.onSingleTap();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (clickEvent != null) {
					clickEvent.onDoubleTap();
				}
				return true;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
		});
	}

	public void setClickEvent(ClickEvent clickEvent) {
		this.clickEvent = clickEvent;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
