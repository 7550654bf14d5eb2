/*
 * Passes the login client's Paho callbacks on to two optional listeners, one for arrived messages
 * and one for lost connections, after logging each event. Listeners are set after construction and
 * can be replaced at any time. An event that comes while its listener is null is only logged, and
 * delivery completions are always only logged.
 */
package com.alnetro.mqttservice;

import android.util.Log;

import com.alnetro.mqttservice.AlneTro_MqttService.OnConnectionLostForLogin;
import com.alnetro.mqttservice.AlneTro_MqttService.OnMessageArrivedListenerForLogin;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Handles the client callbacks of the login session and passes them to its listeners
 */
public class MqttCallbackHandler implements MqttCallback {
    private String logTag = "MqttCallbackHandler";

    /** the server URI of the login session */
    private String serverUri;

    private OnMessageArrivedListenerForLogin onMessageArrivedListenerForLogin;
    private OnConnectionLostForLogin onConnectionLostForLogin;

    public MqttCallbackHandler(String serverUri) {
        this.serverUri = serverUri;
    }

    public void connectionLost(Throwable cause) {
        Log.i(logTag, "connection lost " + serverUri);
        // Without a listener the loss is only logged. Nothing is kept for a listener set later.
        if (onConnectionLostForLogin != null) onConnectionLostForLogin.onConnectionLost(cause);
    }

    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Log.i(logTag, "message arrived " + topic);
        // Any exception the listener throws is passed on to the Paho caller, as the throws clause
        // allows.
        if (onMessageArrivedListenerForLogin != null) onMessageArrivedListenerForLogin.onMessageArrived(topic, message);
    }

    public void deliveryComplete(IMqttDeliveryToken token) {
        Log.i(logTag, "delivery complete");
    }

    public void setOnMessageArrivedListenerForLogin(OnMessageArrivedListenerForLogin listener) {
        this.onMessageArrivedListenerForLogin = listener;
    }

    public void setOnConnectionLostForLogin(OnConnectionLostForLogin listener) {
        this.onConnectionLostForLogin = listener;
    }
}
