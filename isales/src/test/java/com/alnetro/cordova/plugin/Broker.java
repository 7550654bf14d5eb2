/*
 * Starts an in-memory moquette broker and a Paho client subscribed to every topic, so the push
 * tests can read what the plug-in publishes and publish to it. Each message the client receives
 * goes into one queue in arrival order. next drains that queue until a message on the wanted topic
 * turns up, and publish sends at QoS 1 through the same client. stop disconnects the client before
 * it shuts the broker down.
 */
package com.alnetro.cordova.plugin;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/** The push tests' MQTT side: a moquette broker on 127.0.0.1:1883 and a second client that sees every topic and publishes. */
class Broker {
	final Server server = new Server();
	private final MqttClient observer;
	/**
	 * Filled on the Paho callback thread and drained by next, as topic and payload pairs.
	 */
	private final BlockingQueue<String[]> seen = new LinkedBlockingQueue<String[]>();

	Broker() throws Exception {
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", "1883");
		config.setProperty("persistence_enabled", "false");
		// Anonymous connections are allowed, so clients need no account on the broker.
		config.setProperty("allow_anonymous", "true");
		config.setProperty("telemetry_enabled", "false");
		server.startServer(new MemoryConfig(config));
		observer = new MqttClient("tcp://127.0.0.1:1883", "observer", new MemoryPersistence());
		observer.setCallback(new MqttCallback() {
			public void connectionLost(Throwable cause) {
			}

			public void messageArrived(String topic, MqttMessage message) {
				seen.add(new String[] {topic, new String(message.getPayload())});
			}

			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
		observer.connect();
		observer.subscribe("#");
	}

	/** The payload of the next message the observer sees on topic, waiting up to 5 s; null if none. */
	String next(String topic) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Messages on other topics are taken off the queue and lost, so a later next call for
		// their topic will not find them.
		for (String[] m; (m = seen.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
			if (m[0].equals(topic)) return m[1];
		}
		return null;
	}

	void publish(String topic, String payload) throws Exception {
		observer.publish(topic, payload.getBytes(), 1, false);
	}

	void stop() throws Exception {
		observer.disconnect();
		observer.close();
		server.stopServer();
	}
}
