package com.ISales;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts ISales under Robolectric and talks to its plug-ins the way the page's JavaScript does:
 * PluginManager.exec for a call, the native-to-JS message queue for the answers.
 */
public class Host {
	public final ISales activity;
	public final CordovaWebView view;
	private final NativeToJsMessageQueue queue;
	private final List<String> messages = new ArrayList<String>();
	private int next;

	public Host() {
		activity = Robolectric.buildActivity(ISales.class).setup().get();
		view = (CordovaWebView) field(activity, org.apache.cordova.CordovaActivity.class, "appView");
		queue = (NativeToJsMessageQueue) field(view, view.getClass(), "nativeToJsMessageQueue");
		queue.setBridgeMode(0);
	}

	/** Calls service.action with a JSON array of arguments; returns the callback id. */
	public String exec(String service, String action, String jsonArgs) {
		String callbackId = service + (next++);
		view.getPluginManager().exec(service, action, callbackId, jsonArgs);
		return callbackId;
	}

	/** Waits up to timeoutMillis for the next answer to callbackId and returns it as the queue packs it. */
	public String await(String callbackId, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			ShadowLooper.idleMainLooper();
			String packed;
			while ((packed = queue.popAndEncode(false)) != null) {
				unpack(packed);
			}
			for (int i = 0; i < messages.size(); i++) {
				if (messages.get(i).contains(" " + callbackId + " ")) {
					return messages.remove(i);
				}
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
	}

	private void unpack(String packed) {
		int at = 0;
		while (at < packed.length() && packed.charAt(at) != '*') {
			int space = packed.indexOf(' ', at);
			int length = Integer.parseInt(packed.substring(at, space));
			messages.add(packed.substring(space + 1, space + 1 + length));
			at = space + 1 + length;
		}
	}

	private static Object field(Object target, Class<?> owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
