// Stand-in for the patched paho Android service: the Service (on the application's context)
// that hands each arriving message to the client's notification callback.
package org.eclipse.paho.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttService extends Service {
	static MqttService on(Context context) {
		MqttService service = new MqttService();
		service.attachBaseContext(context.getApplicationContext());
		return service;
	}

	void notifyArrival(MqttServiceNotificationCallback callback, String topic, MqttMessage message) {
		callback.notify(this, topic, message);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
