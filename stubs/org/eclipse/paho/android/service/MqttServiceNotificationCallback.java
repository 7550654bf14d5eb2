// Stand-in for the patched paho Android service: the callback named by
// MqttAndroidClient.setServiceNotificationCallback, told of each arriving message.
package org.eclipse.paho.android.service;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttServiceNotificationCallback {
	void notify(MqttService service, String topic, MqttMessage message);
}
