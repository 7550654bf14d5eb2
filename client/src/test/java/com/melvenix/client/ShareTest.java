package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.DialogShareSuccessActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesLinkActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing from another app (choice -> success) and inviting colleagues, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private server.ClientServer backend;
	/**
	 * Static so the static helpers can reach it; it is reassigned on every start, so it always
	 * points at the current test's server.
	 */
	private static String base;

	@Before
	public void startServer() throws Exception {
		backend = start();
	}

	@After
	public void stopServer() {
		backend.stop();
	}

	/** A stand-in server on a port of its own, the client pointed at it as its manifest meta-data would. */
	static server.ClientServer start() throws Exception {
		server.ClientServer s = Screens.startServerOnItsOwnPort();
		base = s.base();
		return s;
	}

	/** Calls the server as that user's client would (log in, then the ecLite path with its openToken); returns the answer. */
	static String as(String user, String password, String path, String form) throws Exception {
		return Screens.as(base, user, password, path, form);
	}


	/** The messages of a conversation as lina's client fetches them, as type:content|... */
	static String said(String groupId) throws Exception {
		// Builds "type:content|" for each message in timeline order, so two text messages A and B
		// give "2:A|2:B|".
		StringBuilder out = new StringBuilder();
		for (JsonElement e : JsonParser.parseString(as("lina", "ln123456", "ecLite/convers/recordTimeline.action", "groupId=" + groupId))
				.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list")) {
			out.append(e.getAsJsonObject().get("msgType").getAsInt()).append(':').append(e.getAsJsonObject().get("content").getAsString()).append('|');
		}
		return out.toString();
	}

	/** The newest message of a conversation as lina's client fetches it. */
	static JsonObject last(String groupId) throws Exception {
		JsonArray list = JsonParser.parseString(as("lina", "ln123456", "ecLite/convers/recordTimeline.action", "groupId=" + groupId))
				.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list");
		// Takes the final list entry as the newest; an empty list makes list.get(-1) throw.
		return list.get(list.size() - 1).getAsJsonObject();
	}

	/** Another app's share request, as the client's pickers hand it on (appId/appName and the target). */
	private static Intent share(Activity from, String type) {
		// The shareType extra selects the kind of share; the tests use "1" for text, "2" for an
		// image, "3" for news and "4" for a light app.
		return new Intent(from, DialogShareChoiceActivity.class).putExtra("shareType", type).putExtra("appId", "app-1").putExtra("appName", "日报");
	}

	/** Sends with the optional text and returns the success dialog it leads to. */
	private static DialogShareSuccessActivity send(DialogShareChoiceActivity choice, String note) {
		((EditText) choice.findViewById(R.id.share_edit)).setText(note);
		// The text, empty or not, is typed before sending because the screen sends it as a message
		// of its own.
		choice.findViewById(R.id.share_send).performClick();
		Intent next = Screens.awaitStarted(choice, 8000);
		// Comparing against null instead of dereferencing makes a missing next screen fail as an
		// assertion rather than as a NullPointerException.
		assertEquals(DialogShareSuccessActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
		return Screens.open(next);
	}

	@Test
	public void textWithANoteGoesToAPersonAndTheSuccessDialogStaysInTheApp() throws Exception {
		Activity home = Screens.login("zhangwei", "zw123456");
		DialogShareChoiceActivity choice = Screens.open(share(home, "1").putExtra("text", "周报已发布").putExtra("userId", "p-li"));
		assertTrue(Screens.describe(choice).contains("[周报已发布] [来自 : 日报]"));
		DialogShareSuccessActivity success = send(choice, "请查看");
		// The shared text and then the note arrive as two separate text messages, in that order,
		// at the end of the conversation.
		assertTrue(said("g-zhang-li").endsWith("2:周报已发布|2:请查看|"));
		assertTrue(Screens.describe(success).contains("[返回日报]"));
		success.findViewById(R.id.stay_in_paper).performClick();
		assertEquals(HomeMainFragmentActivity.class.getName(), Screens.nextStarted(success).getComponent().getClassName());
	}

	@Test
	public void aShareWithoutTextOrThatTheServerRefusesEndsWithoutTheSuccessDialog() {
		Activity home = Screens.login("zhangwei", "zw123456");
		DialogShareChoiceActivity empty = Screens.open(share(home, "1").putExtra("userId", "p-li"));
		// Without a text extra the screen shows an error toast and finishes as soon as it opens,
		// before any send.
		assertEquals("error:text is null", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
		DialogShareChoiceActivity refused = Screens.open(share(home, "1").putExtra("text", "周报").putExtra("groupId", "g-todo-zhang"));
		refused.findViewById(R.id.share_send).performClick();
		assertTrue(Screens.await(5000, () -> "分享失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		// A refused send shows a failure toast and starts no success screen.
		assertEquals(null, Screens.nextStarted(refused));
	}

	@Test
	public void newsToSeveralPeopleCreatesTheirGroupAndReturnToTheAppClosesTheDialog() throws Exception {
		Activity home = Screens.login("zhangwei", "zw123456");
		DialogShareChoiceActivity choice = Screens.open(share(home, "3").putExtra("title", "新版发布").putExtra("content", "新版客户端下周一发布")
				.putExtra("webpageUrl", "http://127.0.0.1/news/1").putExtra("personIdArray", new String[] { "p-li", "p-wang" }));
		DialogShareSuccessActivity success = send(choice, "");
		// The group is read from a third participant's group list, so it must exist for every
		// recipient, not just the sender.
		JsonArray groups = JsonParser.parseString(as("wangfang", "wf123456", "ecLite/convers/groupList.action", ""))
				.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list");
		JsonObject made = groups.get(groups.size() - 1).getAsJsonObject();
		// The new group's name joins the sender and both recipients with the list separator.
		assertEquals("张伟、李娜、王芳", made.get("groupName").getAsString());
		assertEquals("新版发布", made.getAsJsonObject("lastMsg").get("content").getAsString());
		// The news share is stored with its title as content and message type 7.
		assertEquals(7, made.getAsJsonObject("lastMsg").get("msgType").getAsInt());
		success.findViewById(R.id.back_to_applications).performClick();
		// Returning to the app finishes the dialog with RESULT_OK so the calling app can tell the
		// share went through.
		assertEquals(Activity.RESULT_OK, shadowOf(success).getResultCode());
		assertTrue(success.isFinishing());
	}

	@Test
	public void anImageGoesToAGroup() throws Exception {
		Activity home = Screens.login("zhangwei", "zw123456");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		// An 8×8 bitmap compressed to PNG and Base64-encoded is the image payload the choice
		// screen expects in imageData.
		String data = java.util.Base64.getEncoder().encodeToString(png.toByteArray());
		DialogShareChoiceActivity choice = Screens.open(share(home, "2").putExtra("imageData", data).putExtra("groupId", "g-project"));
		// Gives the choice screen time to load the image before the send.
		Screens.settle(300);
		send(choice, "");
		// The last message in the group must have type 4; the pattern allows any content, since
		// the server decides what is stored for an image.
		assertTrue(said("g-project").matches(".*\\|4:[^|]*\\|$"));
	}

	@Test
	public void aLightAppGetsItsTicketFromTheAppAndConfirmingOpensTheGroupChat() throws Exception {
		com.sun.net.httpserver.HttpServer app = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		app.createContext("/ticket", ex -> {
			byte[] body = "{\"success\":true,\"data\":\"ticket=t-1\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		app.start();
		try {
			Activity home = Screens.login("zhangwei", "zw123456");
			// Waits until the home screen lists the target group, so the group is known before the
			// share names it.
			assertTrue(Screens.await(5000, () -> Screens.describe(home).contains("项目组")));
			DialogShareChoiceActivity choice = Screens.open(share(home, "4").putExtra("title", "请假审批").putExtra("groupId", "g-project")
					.putExtra("webpageUrl", "http://127.0.0.1/app?x=1").putExtra("callbackUrl", "http://127.0.0.1:" + app.getAddress().getPort() + "/ticket")
					.putExtra("cellContent", "审批单").putExtra("lightAppId", "la-1"));
			DialogShareSuccessActivity success = send(choice, "");
			JsonObject last = last("g-project");
			assertEquals("请假审批", last.get("content").getAsString());
			// The ticket is appended with "&" because the URL already has a query, so "?x=1"
			// becomes "?x=1&ticket=t-1".
			assertEquals("http://127.0.0.1/app?x=1&ticket=t-1", last.getAsJsonObject("param").get("webpageUrl").getAsString());
			// A light-app share offers only the confirm button and no way back to the calling app.
			assertTrue(Screens.describe(success).contains("[确定]") && !Screens.describe(success).contains("返回"));
			success.findViewById(R.id.stay_in_paper).performClick();
			Intent chat = Screens.nextStarted(success);
			assertEquals("g-project", chat.getStringExtra("groupId"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			app.stop(0);
		}
	}

	/** Taps the link invite until the server's answers let it through; returns the screen it starts. */
	static Intent linkInvite(InvitesColleaguesActivity invites) {
		// Each poll clicks once more, because a click may start nothing until the server's answers
		// about invite rights have arrived.
		Intent[] next = new Intent[1];
		assertTrue(Screens.await(5000, () -> {
			invites.findViewById(R.id.link_invite).performClick();
			return (next[0] = Screens.nextStarted(invites)) != null;
		}));
		return next[0];
	}

	@Test
	public void anAdminInvitesFromTheDrawerWhenOnlyAdminsMay() throws Exception {
		// Sets the company's invitation parameter to "0" on the server's private customer object
		// through reflection, before the client loads it at login.
		java.lang.reflect.Field customer = backend.getClass().getDeclaredField("customer");
		customer.setAccessible(true);
		((JsonObject) customer.get(backend)).getAsJsonObject("params").addProperty("invitation", "0"); // zhangwei is an admin
		InvitesColleaguesActivity invites = SettingsTest.pick((HomeMainFragmentActivity) Screens.login("zhangwei", "zw123456"), "邀请同事");
		Intent link = linkInvite(invites);
		assertEquals(InvitesLinkActivity.class.getName(), link.getComponent().getClassName());
		// An admin's invite carries "0" as its approval flag, meaning no approval step.
		assertEquals("an admin's invites need no approval", "0", link.getStringExtra(InvitesColleaguesActivity.KEY_ISINVITATION_APPROVE));
	}

	@Test
	public void aColleagueGetsTheInviteLinkFromTheDrawerAndInvitesByPhoneOnceTheServerAllowsIt() {
		InvitesColleaguesActivity invites = SettingsTest.pick((HomeMainFragmentActivity) Screens.login("lina", "ln123456"), "邀请同事");
		InvitesLinkActivity link = Screens.open(linkInvite(invites));
		// The link is built from the server's base URL and carries a join code.
		assertTrue(Screens.await(5000, () -> Screens.describe(link).contains(base + "/snsapi/invite/join?code=")));

		invites.findViewById(R.id.input_phone).performClick();
		InvitesPhoneNumberActivity phone = Screens.open(Screens.nextStarted(invites));
		((EditText) phone.findViewById(R.id.invites_phone_number)).setText("13800000009");
		phone.findViewById(R.id.invites_phone_send).performClick();
		Intent sms = Screens.awaitStarted(phone, 5000);
		// Sending by phone hands off to an SMS app with an smsto: URI for the typed number and a
		// body containing the join link.
		assertEquals("smsto:13800000009", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("/snsapi/invite/join?code="));
	}
}
