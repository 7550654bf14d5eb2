/*
 * Tests the gesture lock across settings, the lock service, the unlock screen and activities
 * coming back from the background, with a local server started for every test for login and SMS
 * lookups. Patterns are drawn by synthesising touch events over a 3 by 3 grid of cells, and topApp
 * fakes the foreground task that the lock code checks before it locks. Lock state is read and set
 * through AppPrefs. Time is moved on by idling the main looper, which is how the tests reach the
 * 30-second lockout and the one-minute background limit without real waiting.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.fragment.FeatureSettingFragment;
import com.melvenix.android.unlockgesture.LockPatternView;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.unlockgesture.ZdLockService;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Gesture lock: set a pattern, the lock service on screen-on, pattern check and lockout, forgot password, SMS code, lock after background time. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	private server.ClientServer backend;

	@Before
	public void startServer() throws Exception {
		backend = Screens.startServer();
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/** Draws the pattern through the given cells (row * 3 + column) with a finger on view. */
	private static void draw(LockPatternView view, int... cells) {
		// Cells are numbered 0 to 8 row by row, over a centred square whose side is the shorter
		// view dimension, and every touch lands on a cell's centre. For example, a 300 by 400 view
		// gives cells of 100 and a vertical offset of 50, so cell 5 (row 1, column 2) is touched
		// at x 250, y 200.
		float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = (view.getWidth() - size * 3) / 2 + size * (cells[i] % 3) + size / 2;
			float y = (view.getHeight() - size * 3) / 2 + size * (cells[i] / 3) + size / 2;
			// The first cell is a down and the rest are moves, all stamped with the same time; an
			// up on the last cell ends the pattern.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/** Tells the system which app is on top, as the lock service and the base activities ask. */
	private static void topApp(String pkg) {
		// Replaces the activity manager's task list with a single task whose top activity lies in
		// pkg.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
	}

	private static LockPatternView lockView(Activity a, int id) {
		return (LockPatternView) a.findViewById(id);
	}

	@Test
	public void aPatternSetInSettingsLocksOnScreenOnAndFiveWrongTriesLockOutFor30Seconds() {
		FragmentActivity home = (FragmentActivity) Screens.login("zhangwei", "zw123456");
		FeatureSettingFragment settings = SettingsTest.pick(home, "设置");
		settings.findViewById(R.id.layout_safe).performClick();
		Intent asked = Screens.nextStarted(settings);
		Activity create = Screens.open(asked);
		// The same five-cell pattern is drawn twice on the create screen, after which the lock
		// preference reads on.
		draw(lockView(create, R.id.gesture_create_lockview), 0, 1, 2, 5, 8);
		draw(lockView(create, R.id.gesture_create_lockview), 0, 1, 2, 5, 8);
		assertTrue(AppPrefs.islock());
		// The create screen's result is fed back to settings, which must then relabel the entry as
		// changing the pattern.
		shadowOf(settings).receiveResult(asked, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		assertEquals("修改手势密码", ((TextView) settings.findViewById(R.id.tv_safelock)).getText().toString());

		Robolectric.buildService(ZdLockService.class).create();
		// Drains every activity started so far, so the checks below see only what the screen-on
		// broadcasts start.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		topApp("com.android.launcher"); // another app in front: its screen is not locked
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		topApp("com.melvenix.client");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Skips any other started activities until the unlock screen's intent is found.
		while (next != null && !UnlockGesturePasswordActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		UnlockGesturePasswordActivity unlock = Screens.open(next);
		LockPatternView view = lockView(unlock, R.id.gesturepwd_unlock_lockview);
		TextView head = (TextView) unlock.findViewById(R.id.gesturepwd_wrongpwd_tv);
		draw(view, 0, 3, 6, 7);
		// A wrong four-cell pattern counts as one failure, and the head text reports four tries
		// left.
		assertEquals("密码错误，还可以再输入4次", head.getText().toString());
		for (int i = 0; i < 4; i++) {
			draw(view, 0, 3, 6, 7);
		}
		// Four more wrong tries, five in all, disable the pattern view.
		assertFalse(view.isEnabled());
		draw(view, 0, 1, 2, 5, 8); // refused during the lockout
		assertFalse(unlock.isFinishing());
		// Idling the looper for 31 seconds takes time past the 30-second lockout and enables the
		// view again.
		ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(view.isEnabled());
		draw(view, 0, 1, 2, 5, 8);
		assertTrue(unlock.isFinishing());
		// The right pattern finishes the unlock screen and sets the in-duration preference.
		assertTrue(AppPrefs.islockinduration());
	}

	/** Enters text in the forgot-password dialog and confirms it. */
	private static void forgot(Activity unlock, String password) {
		unlock.findViewById(R.id.gesturepwd_unlock_forget).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's input has no id to look up, so the first EditText in its view tree is used.
		EditText edit = find(dialog.getWindow().getDecorView());
		edit.setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Depth-first search for the first EditText at or below v; returns null when there is none.
	 */
	private static EditText find(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = find(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void forgottenPatternAsksForTheLoginPasswordOrAnSmsCodeAndTheRightPasswordTurnsTheLockOff() {
		Activity home = Screens.login("zhangwei", "zw123456");
		AppPrefs.setIslock(true);
		UnlockGesturePasswordActivity unlock = Screens.open(new Intent(home, UnlockGesturePasswordActivity.class));

		forgot(unlock, "wrong");
		// After a wrong password, the latest dialog offers recovery. Its negative button leads to
		// another dialog whose positive button asks the server for an SMS code for the login name.
		AlertDialog findBack = (AlertDialog) ShadowDialog.getLatestDialog();
		findBack.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 找回密码
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the login name is not a registered phone: the server's answer is shown
		assertTrue(Screens.await(5000, () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
		// A failed recovery leaves the lock on.
		assertTrue(AppPrefs.islock());

		// The login password turns the lock off, finishes the unlock screen and stops the lock
		// service.
		forgot(unlock, "zw123456");
		assertFalse(AppPrefs.islock());
		assertTrue(unlock.isFinishing());
		assertEquals(ZdLockService.class.getName(), shadowOf(unlock).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void screensAskForThePatternAgainAfterAMinuteInTheBackground() {
		Activity home = Screens.login("zhangwei", "zw123456");
		AppPrefs.setIslock(true);
		AppPrefs.setIslockinduration(true);
		// A settings screen is set up, sent to the background with another app on top, and time is
		// moved on 61 seconds. When it restarts with this app on top it must start the unlock
		// screen.
		ActivityController<FeatureSettingFragment> screen = Robolectric.buildActivity(FeatureSettingFragment.class).setup();
		topApp("com.android.launcher");
		screen.pause().stop();
		ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
		topApp("com.melvenix.client");
		screen.restart().start().resume();
		assertEquals(UnlockGesturePasswordActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
