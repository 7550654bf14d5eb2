/*
 * Tests app utilities against Robolectric's shadows: the sign-in reminder receiver and the
 * notification manager, scheme URI routing through the started-activity queue, emoji packages
 * loaded from assets and copied to storage, and avatar download from a local HTTP server. Each
 * test drives the real helper and then reads its effect from the shadow, the file system or the
 * returned object. Results produced off the calling thread are polled for with Screens.await.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.melvenix.android.service.SignRemind_Receiver;
import com.melvenix.android.util.GifExpressionUtil;
import com.melvenix.android.util.SchemeUtil;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Saves the sign-in settings as the sign-in screen would, with the reminder at this minute of today. */
	private void saveReminderForNow(long lastSignTime) {
		// Day and time come from one Calendar, so the saved day and HH:mm match the moment of the
		// broadcast that follows; on a Tuesday at 09:05 this stores ms_days "3" (Calendar counts
		// Sunday as 1) and "09:05".
		Calendar now = Calendar.getInstance();
		// commit writes synchronously, so the values are in place when the broadcast sent right
		// after is handled.
		app.getSharedPreferences("melvenix_user_prefs", Context.MODE_PRIVATE).edit()
				.putString("ms_days", String.valueOf(now.get(Calendar.DAY_OF_WEEK)))
				.putString("ms_startwork_time", String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)))
				.putBoolean("ms_endwork_on", false).putLong("ms_last_sign_time", lastSignTime).commit();
	}

	@Test
	public void signReminderShowsAtTheSavedTimeUnlessSignedWithinTwoHours() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Last sign three hours ago is outside the two-hour window, so a notification is expected.
		saveReminderForNow(System.currentTimeMillis() - 3 * 3600 * 1000L);
		app.sendBroadcast(new Intent(app, SignRemind_Receiver.class));
		assertTrue(Screens.await(2000, () -> shadowOf(nm).getNotification(4403) != null));
		nm.cancelAll();
		// Last sign one hour ago is inside the window; since the absence of a notification can't
		// be awaited, the test settles for 100 ms and then checks.
		saveReminderForNow(System.currentTimeMillis() - 3600 * 1000L);
		app.sendBroadcast(new Intent(app, SignRemind_Receiver.class));
		Screens.settle(100);
		assertNull(shadowOf(nm).getNotification(4403));
	}

	@Test
	public void schemeUrisOpenTheirScreenOrReachTheListener() {
		// A bare activity serves as the starting context, so each intent it starts can be read
		// back from its shadow.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The chat host is expected to resolve through the manifest to ChatActivity, with the
		// groupId query parameter kept in the intent's data.
		SchemeUtil.gotoLightAppOrScheme(screen, "cloudhub://chat?groupId=g-project", null, "todo", "待办");
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		assertEquals("g-project", chat.getData().getQueryParameter("groupId"));
		// An empty URI with an app id takes the light-app path: NewsWebViewActivity with the id in
		// EXTRA_APPID.
		SchemeUtil.gotoLightAppOrScheme(screen, "", "app-101", "todo", "待办");
		Intent lightApp = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewsWebViewActivity.class.getName(), lightApp.getComponent().getClassName());
		assertEquals("app-101", lightApp.getStringExtra(NewsWebViewActivity.EXTRA_APPID));
		// a host no screen takes (the device throws ActivityNotFound) goes to the listener
		shadowOf(app).checkActivities(true);
		// One-slot array so the lambda can hand its result back to the test.
		String[] got = new String[1];
		// The listener is called with the host and the func value, which the lambda joins as
		// "local:camera".
		SchemeUtil.parseSchemeUri(screen, "cloudhub://local?func=camera", (uri, host, value) -> got[0] = host + ":" + value);
		assertEquals("local:camera", got[0]);
	}

	@Test
	public void emojiPackagesLoadFromAssetsAndAreCopiedToStorage() throws Exception {
		GifExpressionUtil.initEmoji(app);
		// Both a filled package list and a copied file under tempPath are required, so the wait
		// covers loading as well as copying.
		assertTrue(Screens.await(5000, () -> !GifExpressionUtil.mExpressionPackageList.isEmpty() && new File(GifExpressionUtil.tempPath, "xiaoluo/xl_03.png").isFile()));
		// A file id maps to the asset path, e.g. "XIAOLUO_03" to default_emoji/xiaoluo/xl_03.png;
		// opening it without the scheme proves the asset exists.
		String path = GifExpressionUtil.getPathWithFileId("XIAOLUO_03");
		assertEquals("assets://default_emoji/xiaoluo/xl_03.png", path);
		app.getAssets().open(path.substring("assets://".length())).close();
		assertTrue(new File(GifExpressionUtil.getPathWithInfo("难过").substring("file://".length())).isFile());
		assertNull(GifExpressionUtil.getPathWithFileId("nothing"));
	}

	@Test
	public void anAvatarIsDownloadedOverHttpAndAMissingOneRefused() throws Exception {
		// A 6 by 4 PNG is served, so a width of 6 after download shows the downloaded bytes were
		// decoded.
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(6, 4, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which base reads back below.
		com.sun.net.httpserver.HttpServer photos = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		photos.createContext("/photo/", exchange -> {
			boolean known = exchange.getRequestURI().getPath().endsWith("p-li.png");
			// A length of -1 tells HttpServer the 404 has no body; the 200 sends exactly the PNG's
			// size.
			exchange.sendResponseHeaders(known ? 200 : 404, known ? png.size() : -1);
			if (known) {
				exchange.getResponseBody().write(png.toByteArray());
			}
			exchange.close();
		});
		photos.start();
		try {
			String base = "http://127.0.0.1:" + photos.getAddress().getPort() + "/photo/";
			PersonDetail li = new PersonDetail();
			li.id = "p-li";
			li.photoUrl = base + "p-li.png";
			// doDownload returns true and fills logoBitmap for a served photo, and false when the
			// server answers 404.
			assertTrue(HeaderController.doDownload(li));
			assertEquals(6, li.logoBitmap.getWidth());
			li.photoUrl = base + "p-none.png";
			assertFalse(HeaderController.doDownload(li));
		} finally {
			// In finally, so the server stops even when an assertion fails.
			photos.stop(0);
		}
	}
}
