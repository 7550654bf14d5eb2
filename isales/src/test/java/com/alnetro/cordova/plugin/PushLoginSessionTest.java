/*
 * Tests the push plug-in's login session. This is one shared client that loginPushService
 * connects, subscribes to the user's topic subtree and announces on a login topic. The broker
 * starts once for the class, while each test gets a new Host. Broker messages are read by topic,
 * and each test checks only its own user's traffic. Listener actions return an id that receives
 * each later message or loss as a kept S11 answer.
 */
package com.alnetro.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ISales.Host;
import com.ISales.ISales;
import com.alnetro.mqttservice.AlneTro_MqttService;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push plug-in's login session, driven through the Cordova host against a broker on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PushLoginSessionTest {
	static final String PUSH = "HaierPushMessage";
	static Broker broker;
	Host host;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new Broker();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	@Before
	public void start() {
		host = new Host();
	}

	/** Calls the plug-in; returns the id its answers carry. */
	String exec(String action, Object... args) {
		return host.exec(PUSH, action, new JSONArray(Arrays.asList(args)).toString());
	}

	/** The next answer to id, with the id taken out ("S01 sOK": status, kept flag, result code, message). */
	String next(String id) {
		String answer = host.await(id, 10000);
		return answer == null ? null : answer.replace(" " + id + " ", " ");
	}

	String call(String action, Object... args) {
		return next(exec(action, args));
	}

	static JSONObject json(String answer) throws Exception {
		return new JSONObject(answer.substring(answer.indexOf(' ') + 1));
	}

	@Test
	public void loginConnectsSubscribesAndAnnouncesTheUser() throws Exception {
		assertEquals("S01 sOK", call("loginPushService", "alice", "pw"));
		JSONObject login = new JSONObject(broker.next("HAIER/LOGIN"));
		assertEquals("alice", login.getString("userName"));
		assertEquals("ISales", login.getString("appName"));
		// The announced id is the shared client's own id, which is also how the broker lists that
		// client.
		assertEquals(AlneTro_MqttService.sharedMessenger().getClient().getClientId(), login.getString("clientId"));
	}

	@Test
	public void loginWithoutNetworkIsRefused() {
		// With no active network, login fails with code 09 and a plain-text reason.
		shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("F09 sNetwork is unavailable", call("loginPushService", "alice", "pw"));
	}

	@Test
	public void logoutAnnouncesTheUserAndDisconnects() throws Exception {
		call("loginPushService", "bob", "pw");
		assertEquals("S01 sOK", call("logoutPushService"));
		// The login announcement is read first: it was published first, and broker.next discards
		// messages on other topics while it looks for one.
		String clientId = new JSONObject(broker.next("HAIER/LOGIN")).getString("clientId");
		assertEquals("bob", new JSONObject(broker.next("HAIER/LOGOUT")).getString("userName"));
		// The broker may still list the client just after logout answers, so this checks the
		// connected list every 20 ms for up to 5 s.
		for (long end = System.currentTimeMillis() + 5000; connected(clientId) && System.currentTimeMillis() < end; ) Thread.sleep(20);
		assertTrue(!connected(clientId));
	}

	boolean connected(String clientId) {
		// True when moquette's current client list holds exactly this id.
		for (io.moquette.broker.ClientDescriptor client : broker.server.listConnectedClients()) {
			if (client.getClientID().equals(clientId)) return true;
		}
		return false;
	}

	@Test
	public void aMessageToTheUsersTopicReachesTheKeptCallback() throws Exception {
		call("loginPushService", "carol", "pw");
		String arrived = exec("setOnMessageArrivedListenerForLogin");
		// A topic two levels below the user's name still arrives, so the login subscription covers
		// the whole subtree.
		broker.publish("HAIER/ISales/USERS/carol/news", "hi");
		String answer = next(arrived);
		assertTrue(answer, answer.startsWith("S11 "));
		JSONObject message = json(answer);
		assertEquals("HAIER/ISales/USERS/carol/news", message.getString("destinationName"));
		// The payload comes back as a JSON array of byte values: "hi" is 104 and 105.
		assertEquals("[104,105]", message.getJSONArray("payload").toString());
		assertEquals(0, message.getInt("qos"));
		assertTrue(message.has("messageId"));
	}

	@Test
	public void aDroppedConnectionReachesTheConnectionLostListener() throws Exception {
		call("loginPushService", "dave", "pw");
		String lost = exec("setOnConnectionLostForLogin");
		// Drops the client at the broker, not through the plug-in, so the loss is reported with a
		// nonzero code, unlike the 0 that a requested disconnect gives.
		broker.server.disconnectClient(AlneTro_MqttService.sharedMessenger().getClient().getClientId());
		String answer = next(lost);
		assertTrue(answer, answer.startsWith("S11 "));
		assertEquals(32109, json(answer).getInt("errorCode"));
	}

	@Test
	public void aNewUserNoLongerGetsThePreviousUsersMessages() throws Exception {
		call("loginPushService", "erin", "pw");
		call("loginPushService", "frank", "pw");
		String arrived = exec("setOnMessageArrivedListenerForLogin");
		// The first user's message is published first. If it still arrived, the next call would
		// return it and the assertion would fail.
		broker.publish("HAIER/ISales/USERS/erin/x", "old");
		broker.publish("HAIER/ISales/USERS/frank/x", "new");
		assertEquals("HAIER/ISales/USERS/frank/x", json(next(arrived)).getString("destinationName"));
	}

	@Test
	public void topicActionsAnswerOnceOnTheSharedSession() throws Exception {
		call("loginPushService", "gina", "pw");
		String arrived = exec("setOnMessageArrivedListenerForLogin");
		JSONObject context = new JSONObject("{\"n\":1}");
		assertEquals("S01 {\"invocationContext\":{\"n\":1}}", call("subscribeTopic", "news/#", 0, context));
		// A topic outside the user's subtree arrives only while subscribeTopic holds it.
		broker.publish("news/a", "n");
		assertEquals("news/a", json(next(arrived)).getString("destinationName"));
		JSONObject message = new JSONObject("{\"destinationName\":\"HAIER/ISales/info\",\"qos\":1,\"payload\":\"hello\",\"retained\":false}");
		assertEquals("S01 {\"invocationContext\":{\"n\":1}}", call("sendInfo", message, context));
		assertEquals("hello", broker.next("HAIER/ISales/info"));
		assertEquals("S01 {\"invocationContext\":{\"n\":1}}", call("unsubscribeTopic", "news/#", context));
		broker.publish("news/b", "n");
		broker.publish("HAIER/ISales/USERS/gina/z", "n");
		// news/b was sent after unsubscribing, so the next message seen must be the later one on
		// the user's topic.
		assertEquals("HAIER/ISales/USERS/gina/z", json(next(arrived)).getString("destinationName"));
	}

	@Test
	public void anArrivingMessageRaisesANotificationThatOpensISales() throws Exception {
		call("loginPushService", "hank", "pw");
		String arrived = exec("setOnMessageArrivedListenerForLogin");
		NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's title and text come from the noticebarTitle and content fields of a
		// JSON payload.
		broker.publish("HAIER/ISales/USERS/hank/n", "{\"noticebarTitle\":\"Sale\",\"content\":\"New order\"}");
		next(arrived);
		Notification shown = shadowOf(manager).getNotification(0);
		assertEquals("Sale", shadowOf(shown).getContentTitle());
		assertEquals("New order", shadowOf(shown).getContentText());
		// The notification's intent opens the main activity class.
		assertEquals(ISales.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		broker.publish("HAIER/ISales/USERS/hank/n", "plain words");
		next(arrived);
		// The second message is notification 1, so it does not replace the first.
		shown = shadowOf(manager).getNotification(1);
		// For a payload that is not JSON, the title is the topic and the body is the raw text.
		assertEquals("HAIER/ISales/USERS/hank/n", shadowOf(shown).getContentTitle());
		assertEquals("plain words", shadowOf(shown).getContentText());
	}
}
