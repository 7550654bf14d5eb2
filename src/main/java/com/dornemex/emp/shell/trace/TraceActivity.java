/*
 * Reports each resume and pause of the activity to TrackUtil, each time after the framework's own
 * handling has run.
 */
package com.dornemex.emp.shell.trace;

import android.app.Activity;

import com.melvenix.android.util.TrackUtil;

/**
 * 记录界面的显示和离开
 */
public class TraceActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		TrackUtil.traceActivityrResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TrackUtil.traceActivityrPause(this);
	}
}
