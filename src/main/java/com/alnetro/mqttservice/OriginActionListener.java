/*
 * Adapts the Paho asynchronous action listener into per-operation callbacks. Each instance is
 * fixed to one Action when it is constructed, and Paho's onSuccess or onFailure is routed by that
 * Action to a private helper. The helper calls the matching callback if one has been registered,
 * then writes an info log line. A success passes true with a null exception, and a failure passes
 * false with Paho's exception. Only the callback field that matches the instance's Action is ever
 * read, so registering subscribe callbacks on a CONNECT listener has no effect.
 */
package com.alnetro.mqttservice;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class OriginActionListener implements IMqttActionListener{
	
	private String logTag = "ActionListener";
	
	/**
	 * Set once in the constructor and never changed. Both dispatch switches read it, so a null
	 * here makes them throw NullPointerException on the first Paho callback.
	 */
	private Action action;
	
	private ConnectCallbacks connectCallbacks;
	private DisconnectCallbacks disconnectCallbacks;
	
	private SubscribeCallbacks subscribeCallbacks;
	private UnsubscribeCallbacks unsubscribeCallbacks;
	
	private PublishCallbacks publishCallbacks;
	
	public enum Action{
		CONNECT,DISCONNECT,SUBSCRIBE,PUBLISH,UNSUBSCRIBE
		
	}
	
	/**
	 * Of these four methods, this class calls only onConnect.
	 */
	public interface ConnectCallbacks{
		void onConnect(boolean params,IMqttToken asyncActionToken, Throwable exception);
		void onMessageArrived(final String topic, final MqttMessage message);
		void onDeliveryComplete(IMqttDeliveryToken token);
		void onConnectionLost(Throwable cause);
	}
	
	public interface DisconnectCallbacks {
		void onDisconnect(boolean params, IMqttToken asyncActionToken, Throwable exception);
	}
	
	public interface SubscribeCallbacks{
		void onSubscribe(boolean params,IMqttToken asyncActionToken, Throwable exception);
	}
	
	public interface UnsubscribeCallbacks{
		void onUnsubscribe(boolean params,IMqttToken asyncActionToken, Throwable exception);
	}
	
	public interface PublishCallbacks{
		void onPublish(boolean params,IMqttToken asyncActionToken, Throwable exception);
	}
	
	public OriginActionListener(Action action){
		this.action = action;
	}

	/**
	 * Failure path: passes on the token and Paho's Throwable. For example, a failed SUBSCRIBE ends
	 * in onSubscribe(false, token, cause) followed by a "subscribe failed" log.
	 */
	@Override
	public void onFailure(IMqttToken asyncActionToken, Throwable arg1) {
		switch (action) {
		case CONNECT:
			connect(asyncActionToken, arg1);
			break;
		case DISCONNECT:
			disconnect(asyncActionToken, arg1);
			break;
		case PUBLISH:
			publish(asyncActionToken, arg1);
			break;
		case SUBSCRIBE:
			subscribe(asyncActionToken, arg1);
			break;
		case UNSUBSCRIBE:
			unsubscribe(asyncActionToken, arg1);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Mirrors onFailure, except that the helpers pass true and a null exception, so callbacks can
	 * tell the two outcomes apart by the boolean alone.
	 */
	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		switch (action) {
		case CONNECT:
			connect(asyncActionToken);
			break;
		case DISCONNECT:
			disconnect(asyncActionToken);
			break;
		case PUBLISH:
			publish(asyncActionToken);
			break;
		case SUBSCRIBE:
			subscribe(asyncActionToken);
			break;
		case UNSUBSCRIBE:
			unsubscribe(asyncActionToken);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The overload is picked by argument count: the one-argument form serves onSuccess and the
	 * two-argument form serves onFailure. The log line is written whether or not a callback was
	 * registered.
	 */
	private void connect(IMqttToken asyncActionToken){
		if(connectCallbacks != null){
			connectCallbacks.onConnect(true, asyncActionToken, null);
		}
		Log.i(logTag,"connect success");
	}
	
	private void connect(IMqttToken asyncActionToken,Throwable exception){
		if(connectCallbacks != null){
			connectCallbacks.onConnect(false, asyncActionToken, exception);
		}
		Log.i(logTag,"connect failed");
	}
	
	private void disconnect(IMqttToken asyncActionToken){
		if (disconnectCallbacks != null) {
			disconnectCallbacks.onDisconnect(true, asyncActionToken, null);
		}
		Log.i(logTag,"disconnect success");
	}

	private void disconnect(IMqttToken asyncActionToken, Throwable exception) {
		if (disconnectCallbacks != null) {
			disconnectCallbacks.onDisconnect(false, asyncActionToken, exception);
		}
		Log.i(logTag,"disconnect failed");
	}
	
	private void publish(IMqttToken asyncActionToken){
		if (publishCallbacks != null) {
			publishCallbacks.onPublish(true, asyncActionToken, null);
		}
		Log.i(logTag,"publish success");
	}

	private void publish(IMqttToken asyncActionToken, Throwable exception) {
		if (publishCallbacks != null) {
			publishCallbacks.onPublish(false, asyncActionToken, exception);
		}
		Log.i(logTag,"publish failed");
	}
	
	private void subscribe(IMqttToken asyncActionToken){
		if (subscribeCallbacks != null) {
			subscribeCallbacks.onSubscribe(true, asyncActionToken, null);
		}
		Log.i(logTag,"subscribe success");
	}

	private void subscribe(IMqttToken asyncActionToken, Throwable exception) {
		if (subscribeCallbacks != null) {
			subscribeCallbacks.onSubscribe(false, asyncActionToken, exception);
		}
		Log.i(logTag,"subscribe failed");
	}
	
	private void unsubscribe(IMqttToken asyncActionToken){
		if (unsubscribeCallbacks != null) {
			unsubscribeCallbacks.onUnsubscribe(true, asyncActionToken, null);
		}
		Log.i(logTag,"unsubscribe success");
	}

	private void unsubscribe(IMqttToken asyncActionToken, Throwable exception) {
		if (unsubscribeCallbacks != null) {
			unsubscribeCallbacks.onUnsubscribe(false, asyncActionToken, exception);
		}
		Log.i(logTag,"unsubscribe failed");
	}
	
	/**
	 * The setters only store a reference, which is read when Paho calls back. A callback must
	 * therefore be set before the action's token completes, or that outcome is missed. Passing
	 * null silences the callback but keeps the log.
	 */
	public void setConnectCallbacks(ConnectCallbacks connectCallbacks){
		this.connectCallbacks = connectCallbacks;
	}
	
	public void setDisconnectCallbacks(DisconnectCallbacks disconnectCallbacks){
		this.disconnectCallbacks = disconnectCallbacks;
	}
	
	public void setPublishCallbacks(PublishCallbacks publishCallbacks){
		this.publishCallbacks = publishCallbacks;
	}

	public void setSubscribeCallbacks(SubscribeCallbacks subscibeCallbacks){
		this.subscribeCallbacks = subscibeCallbacks;
	}
	
	public void setUnsubscribeCallbacks(UnsubscribeCallbacks unsubscribeCallbacks){
		this.unsubscribeCallbacks = unsubscribeCallbacks;
	}
	

	
}
