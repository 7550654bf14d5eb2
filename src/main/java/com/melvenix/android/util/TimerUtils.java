/*
 * Wraps one CountDownTimer at a time, ticking every second and reporting whole seconds left.
 */
package com.melvenix.android.util;

import android.os.CountDownTimer;

/**
 * 倒计时：每秒回调剩余秒数，结束时回调 timeOnFinish。再次 startTimer 会取消上一次计时。
 */
public class TimerUtils {
	private CountDownTimer timer;

	public interface TimerListener {
		void timeOnTick(long seconds);

		void timeOnFinish();
	}

	public void startTimer(long millis, final TimerListener listener) {
		// Cancels any running timer first, so the old listener gets no further ticks.
		cancelTimer();
		timer = new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up, so 2500 ms left is reported as (2500 + 999) / 1000 = 3 seconds. A
				// tick never reports 0 before the finish callback.
				listener.timeOnTick((millisUntilFinished + 999) / 1000);
			}

			@Override
			public void onFinish() {
				// listener must not be null, because both callbacks call it directly.
				listener.timeOnFinish();
			}
		};
		timer.start();
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
