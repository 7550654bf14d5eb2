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

	/** The stand-in server on the manifest's port, waiting while another test JVM holds it. */
	public static server.ClientServer startServer() throws Exception {
		for (int i = 0;; i++) {
			try {
				return server.ClientServer.start(18090);
			} catch (java.net.BindException e) {
				if (i > 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** A stand-in server on a port of its own, the client pointed at it as its manifest meta-data would. */
	public static server.ClientServer startServerOnItsOwnPort() throws Exception {
		server.ClientServer s = server.ClientServer.start(0);
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.os.Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		for (String key : new String[] { "mcloud_endpoint", "open_endpoint", "melvenix_server" }) {
			meta.putString(key, s.base());
		}
		com.dornemex.emp.shell.module.ShellContextParamsModule.getInstance().load();
		com.dornemex.eas.eclite.support.net.HttpRemoter.setupCloudServerEndPoint(s.base());
		com.dornemex.eas.eclite.support.net.HttpRemoter.setupOpenServerEndPoint(s.base());
		return s;
	}

	/** Calls the server at base as user's client would (log in, then path with its openToken); returns the answer. */
	public static String as(String base, String user, String password, String path, String form) throws Exception {
		String token = com.google.gson.JsonParser.parseString(post(base, "3gol/authToken.action", "userName=" + user + "&password=" + password, null))
				.getAsJsonObject().getAsJsonObject("data").get("openToken").getAsString();
		return post(base, path, form, token);
	}

	/** Posts form (none when null) to base/path with the openToken (none when null); returns the answer. */
	public static String post(String base, String path, String form, String token) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(base + "/" + path).openConnection();
		c.setDoOutput(form != null);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (token != null) {
			c.setRequestProperty("openToken", token);
		}
		if (form != null) {
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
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
