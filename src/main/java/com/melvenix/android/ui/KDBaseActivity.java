package com.melvenix.android.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.AddIconBadge;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.dornemex.eas.eclite.ui.EContactApplication;

/**
 * Base of the plain (title-less) activities: portrait only, reports pause and resume, and asks
 * for the gesture password after the app has been in the background too long.
 */
public class KDBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TrackUtil.traceActivityrPause(this);
		EContactApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackUtil.traceActivityrResume(this);
		EContactApplication.activityResumed();
		Utils.cancelGestureTimer();
		if (enableUnlock() && AppPrefs.islock() && !AppPrefs.islockinduration()) {
			ActivityIntentTools.gotoActivityNotFinish(this, UnlockGesturePasswordActivity.class);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!ActivityIntentTools.isClientTopActivy(this)) {
			if (enableUnlock()) {
				Utils.startGestureCountDuration(Utils.UNLOCKDURATIONTIME);
			}
			AddIconBadge.xiaoMiIconBadge(this, StartActivity.class, (int) RuntimeConfig.getUnreadMessage());
		}
	}

	/**
	 * Return false to skip the gesture-lock check and its countdown (e.g. the launch screen).
	 */
	public boolean enableUnlock() {
		return true;
	}
}
