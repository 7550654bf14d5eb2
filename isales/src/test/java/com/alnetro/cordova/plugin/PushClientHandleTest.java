/*
 * Tests the push plug-in's per-client actions against one moquette Broker that is shared by the
 * whole class. Each client is named by a handle built from the server URI and the client id. exec
 * returns the id that answers arrive under. next waits up to 10 s and strips that id, so answers
 * can be compared as fixed strings. json parses what follows the first space. Callback
 * registrations return ids that are read later, once the broker triggers them.
 */
package com.alnetro.cordova.plugin;

import static org.junit.Assert.assertEquals;

import com.ISales.Host;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push plug-in's client-handle actions, driven through the Cordova host against a broker on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PushClientHandleTest {
	static Broker broker;
	Host host = new Host();

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new Broker();
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		broker.stop();
	}

	String exec(String action, Object... args) {
		return host.exec("HaierPushMessage", action, new JSONArray(Arrays.asList(args)).toString());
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
	public void aClientHandleConnectsSubscribesSendsAndDisconnects() throws Exception {
		assertEquals("S01 stcp://127.0.0.1:1883:handle-client", call("getClient", "127.0.0.1", 1883, "handle-client", false));
		// The handle is the server URI followed by a colon and the client id.
		String handle = "tcp://127.0.0.1:1883:handle-client";
		String lost = exec("setOnConnectionLostCallback", handle);
		String arrived = exec("setOnMessageArrivedCallback", handle);
		String delivered = exec("setOnMessageDeliveredCallback", handle);
		JSONObject context = new JSONObject("{\"c\":1}");
		// Connect answers S11, a kept success, and every call given a context echoes it back.
		assertEquals("S11 {\"invocationContext\":{\"c\":1}}", call("connect", handle, 5, true, "", "", 60, JSONObject.NULL, false, new JSONObject(), context));
		assertEquals("S01 {\"invocationContext\":{\"c\":1}}", call("subscribe", handle, "dev/#", 0, context));

		broker.publish("dev/in", "hey");
		JSONObject message = json(next(arrived));
		assertEquals("dev/in", message.getString("destinationName"));
		assertEquals("S01 sOK", call("acknowledgeReceipt", handle, message.getString("messageId")));
		// Acknowledging the same message id twice fails with code 09.
		assertEquals("F09 sUnable to acknowledge message", call("acknowledgeReceipt", handle, message.getString("messageId")));

		JSONObject out = new JSONObject("{\"destinationName\":\"dev/out\",\"qos\":1,\"payload\":\"ho\",\"retained\":false}");
		assertEquals("S01 {\"invocationContext\":{\"c\":1}}", call("send", handle, out, context));
		assertEquals("ho", broker.next("dev/out"));
		// The delivered callback reports the topic of the sent message.
		assertEquals("dev/out", json(next(delivered)).getString("destinationName"));

		assertEquals("S01 {\"invocationContext\":{\"c\":1}}", call("unsubscribe", handle, "dev/#", context));
		assertEquals("S01 {\"invocationContext\":{\"c\":1}}", call("disconnect", handle, 5, context));
		// A requested disconnect still reaches the lost callback, with error code 0.
		assertEquals(0, json(next(lost)).getInt("errorCode"));
		// After disconnect the handle is no longer known.
		assertEquals("F09 sInvalid clientHandle", call("send", handle, out));
	}

	@Test
	public void anUnknownHandleIsRefused() {
		assertEquals("F09 sInvalid clientHandle", call("subscribe", "tcp://127.0.0.1:1883:nobody", "dev/#", 0));
	}
}
