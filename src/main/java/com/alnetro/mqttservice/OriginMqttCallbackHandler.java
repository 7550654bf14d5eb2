/*
 * Passes the Paho callbacks of one client handle to a single ConnectCallbacks object, logging only
 * lost connections. Until setConnectCallbacks gives a non-null object, all three events are
 * dropped.
 */
package com.alnetro.mqttservice;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Handles the client callbacks of one client handle and passes them to the ConnectCallbacks set.
 */
public class OriginMqttCallbackHandler implements MqttCallback {

	private String logTag = "OriginMqttCallbackHandler";

	/** the client handle the callbacks are for */
	private String clientHandle;

	private OriginActionListener.ConnectCallbacks connectCallbacks;

	public OriginMqttCallbackHandler(String clientHandle) {
		this.clientHandle = clientHandle;
	}

	@Override
	public void connectionLost(Throwable cause) {
		Log.i(logTag, "connection lost " + clientHandle);
		if (connectCallbacks != null) {
			connectCallbacks.onConnectionLost(cause);
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		// Messages that arrive before callbacks are set are not kept for later.
		if (connectCallbacks != null) {
			connectCallbacks.onMessageArrived(topic, message);
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		if (connectCallbacks != null) {
			// Delivery completions go to the same object as messages and losses.
			connectCallbacks.onDeliveryComplete(token);
		}
	}

	public void setConnectCallbacks(OriginActionListener.ConnectCallbacks connectCallbacks) {
		this.connectCallbacks = connectCallbacks;
	}
}
