// Stand-in for the patched paho Android service: an MQTT client for Android code that hands the
// protocol to org.eclipse.paho.client.mqttv3 (MqttAsyncClient, in-memory persistence), reports
// action outcomes and client callbacks on the main thread, and passes each arriving message to
// the notification callback class set with setServiceNotificationCallback.
package org.eclipse.paho.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient {
	/** AUTO_ACK: arrived messages are acknowledged to the broker at once; MANUAL_ACK: by acknowledgeMessage. */
	public enum Ack {
		AUTO_ACK, MANUAL_ACK
	}

	private final Context context;
	private final MqttAsyncClient client;
	private final Ack ack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, MqttMessage> unacknowledged = new ConcurrentHashMap<String, MqttMessage>();
	private volatile MqttCallback callback;
	private volatile MqttServiceNotificationCallback notificationCallback;
	private volatile boolean registered = true;

	/**
	 * The server URI is checked here, at construction, and a bad one throws
	 * IllegalArgumentException; the paho Android client only stores it and leaves it to the
	 * service at connect.
	 */
	public MqttAndroidClient(Context context, String serverURI, String clientId, Ack ack) {
		this.context = context;
		this.ack = ack;
		try {
			// Messages in flight are held in memory and are lost with the process; the paho
			// Android service keeps them in a file persistence by default.
			client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
		} catch (MqttException e) {
			throw new IllegalArgumentException(e);
		}
		client.setManualAcks(ack == Ack.MANUAL_ACK);
		client.setCallback(new MqttCallback() {
			public void connectionLost(final Throwable cause) {
				onMain(new Runnable() {
					public void run() {
						if (callback != null) callback.connectionLost(cause);
					}
				});
			}

			public void messageArrived(final String topic, MqttMessage message) {
				final String messageId = UUID.randomUUID().toString();
				final ParcelableMqttMessage arrived = new ParcelableMqttMessage(messageId, message);
				unacknowledged.put(messageId, message);
				onMain(new Runnable() {
					public void run() {
						if (notificationCallback != null) MqttService.on(MqttAndroidClient.this.context).notifyArrival(notificationCallback, topic, arrived);
						if (callback != null) {
							try {
								callback.messageArrived(topic, arrived);
							} catch (Exception e) {
								Log.e("MqttAndroidClient", "messageArrived", e);
							}
						}
					}
				});
			}

			public void deliveryComplete(final IMqttDeliveryToken token) {
				onMain(new Runnable() {
					public void run() {
						if (callback != null) callback.deliveryComplete(token);
					}
				});
			}
		});
	}

	private void onMain(final Runnable task) {
		main.post(new Runnable() {
			public void run() {
				if (registered) task.run();
			}
		});
	}

	/** Wraps a listener so that its outcome is reported on the main thread. */
	private IMqttActionListener onMain(final IMqttActionListener listener) {
		if (listener == null) return null;
		return new IMqttActionListener() {
			public void onSuccess(final IMqttToken token) {
				onMain(new Runnable() {
					public void run() {
						listener.onSuccess(token);
					}
				});
			}

			public void onFailure(final IMqttToken token, final Throwable exception) {
				onMain(new Runnable() {
					public void run() {
						listener.onFailure(token, exception);
					}
				});
			}
		};
	}

	public String getClientId() {
		return client.getClientId();
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public void setCallback(MqttCallback callback) {
		this.callback = callback;
	}

	/** Each arriving message also goes to one instance of this MqttServiceNotificationCallback class. */
	public void setServiceNotificationCallback(Class<?> callbackClass) {
		try {
			this.notificationCallback = (MqttServiceNotificationCallback) callbackClass.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot create " + callbackClass, e);
		}
	}

	public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
		return client.connect(options, userContext, onMain(callback));
	}

	public IMqttToken disconnect(long quiesceTimeout, Object userContext, IMqttActionListener callback) throws MqttException {
		return client.disconnect(quiesceTimeout, userContext, onMain(callback));
	}

	public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) throws MqttException {
		return client.subscribe(topic, qos, userContext, onMain(callback));
	}

	public IMqttToken unsubscribe(String topic, Object userContext, IMqttActionListener callback) throws MqttException {
		return client.unsubscribe(topic, userContext, onMain(callback));
	}

	public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
		return publish(topic, payload, qos, retained, null, null);
	}

	public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained, Object userContext, IMqttActionListener callback) throws MqttException {
		return client.publish(topic, payload, qos, retained, userContext, onMain(callback));
	}

	/** Acknowledges an arrived message by its id; false when no such message awaits it. */
	public boolean acknowledgeMessage(String messageId) {
		MqttMessage message = unacknowledged.remove(messageId);
		if (message == null) return false;
		if (ack == Ack.MANUAL_ACK) {
			try {
				client.messageArrivedComplete(message.getId(), message.getQos());
			} catch (MqttException e) {
				return false;
			}
		}
		return true;
	}

	/** An SSL socket factory trusting the certificates of the given key store. */
	public SSLSocketFactory getSSLSocketFactory(InputStream keyStore, String password) throws MqttSecurityException {
		try {
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(keyStore, password.toCharArray());
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(store);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, trust.getTrustManagers(), null);
			return ssl.getSocketFactory();
		} catch (Exception e) {
			throw new MqttSecurityException(e);
		}
	}

	/** Releases the client: no more callbacks, and its connection is closed. */
	public void unregisterResources() {
		// Here the connection is closed as well; in the paho Android client, unregisterResources
		// only unbinds from the service and stops listening, and the connection stays with the
		// service.
		registered = false;
		try {
			if (client.isConnected()) client.disconnectForcibly(0, 1000);
			client.close();
		} catch (MqttException e) {
			Log.e("MqttAndroidClient", "unregisterResources", e);
		}
	}
}
