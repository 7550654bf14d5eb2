// Stand-in for the patched paho Android service: an arrived message with the id
// MqttAndroidClient.acknowledgeMessage takes.
package org.eclipse.paho.android.service;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ParcelableMqttMessage extends MqttMessage {
	private final String messageId;

	ParcelableMqttMessage(String messageId, MqttMessage original) {
		super(original.getPayload());
		setQos(original.getQos());
		setRetained(original.isRetained());
		setDuplicate(original.isDuplicate());
		this.messageId = messageId;
	}

	public String getMessageId() {
		return messageId;
	}
}
