package com.melvenix.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Drives the client's screens under Robolectric: follows the activity a screen starts, lets the main looper run, describes and draws a screen. */
public final class Screens {
	private Screens() {
	}

	/** Launches the client as the launcher does: a device with free storage, then StartActivity; returns the screen it leads to. */
	public static Activity launch(Intent intent) {
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
		Activity start = Robolectric.buildActivity(com.melvenix.android.ui.activity.StartActivity.class, intent).setup().get();
		Intent next = awaitStarted(start, 3000);
		return next == null ? start : open(next);
	}

	/** Runs the main looper (and its delayed posts) for the given time while background work finishes. */
	public static void settle(long millis) {
		await(millis, () -> false);
	}

	/** Runs the main looper until done answers true or timeoutMillis pass; returns done's last answer. */
	public static boolean await(long timeoutMillis, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Waits up to timeoutMillis for from to start another activity and returns that intent, or null. */
	public static Intent awaitStarted(Activity from, long timeoutMillis) {
		Intent[] next = new Intent[1];
		await(timeoutMillis, () -> (next[0] = nextStarted(from)) != null);
		return next[0];
	}

	/** Logs in through the login screen from the launcher and returns the screen the client lands on. */
	public static Activity login(String name, String password) {
		Activity login = launch(new Intent(Intent.ACTION_MAIN));
		((android.widget.EditText) login.findViewById(R.id.login_name)).setText(name);
		((android.widget.EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		Intent next = awaitStarted(login, 10000);
		return next == null ? login : open(next);
	}

	/** The intent of the next activity that from started, or null. */
	public static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Opens the activity that intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts a person sees on the screen, in view order. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder();
		describe(activity.getWindow().getDecorView(), out);
		return out.toString().trim();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append('[').append(shown).append("] ");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into target/name.png and returns the file. */
	public static File screenshot(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File file = new File("target/" + name + ".png");
		try (FileOutputStream stream = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		return file;
	}
}
