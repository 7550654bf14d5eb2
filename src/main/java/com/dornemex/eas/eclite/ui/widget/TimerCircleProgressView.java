/*
 * Counts down whole seconds on the view's own message queue: setDuration resets the count and
 * posts tick, and each tick lowers remaining by one, redraws and reposts itself until remaining
 * reaches zero, when it calls the callback and stops. onDraw sizes the ring from remaining over
 * duration, and detaching from the window cancels the pending tick.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown drawn as a shrinking ring with the seconds left in its middle; at zero it calls the
 * callback once.
 */
public class TimerCircleProgressView extends View {

	public interface TimerFinishCallBack {
		void finish();
	}

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int duration;
	private int remaining;
	private TimerFinishCallBack callback;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			remaining--;
			invalidate();
			// Once this branch runs no tick is posted, so the callback fires once per setDuration;
			// setDuration(0) still waits a second, then fires with remaining at -1.
			if (remaining <= 0) {
				if (callback != null) {
					callback.finish();
				}
			} else {
				postDelayed(this, 1000);
			}
		}
	};

	public TimerCircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(2 * density);
		ringPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
		textPaint.setColor(Color.rgb(0xFF, 0x8C, 0x00));
		textPaint.setTextSize(10 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Starts counting down from seconds. */
	public void setDuration(int seconds) {
		duration = seconds;
		remaining = seconds;
		// Removing first keeps a restart from leaving two ticks queued, which would count down
		// twice per second.
		removeCallbacks(tick);
		postDelayed(tick, 1000);
		invalidate();
	}

	public void setCallback(TimerFinishCallBack callback) {
		this.callback = callback;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float stroke = ringPaint.getStrokeWidth();
		float left = (getWidth() - size) / 2f + stroke;
		float top = (getHeight() - size) / 2f + stroke;
		oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
		// e.g. duration 10 and remaining 7 sweep 252 degrees clockwise from 12 o'clock; a duration
		// of 0 draws no arc.
		float sweep = duration > 0 ? 360f * remaining / duration : 0f;
		canvas.drawArc(oval, -90, sweep, false, ringPaint);
		float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(String.valueOf(Math.max(remaining, 0)), oval.centerX(), y, textPaint);
	}
}
