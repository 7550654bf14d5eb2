// Stand-in for the patched paho Android service: the Service (on the application's context)
// that hands each arriving message to a new instance of the client's notification callback class.
package org.eclipse.paho.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttService extends Service {
	static MqttService on(Context context) {
		MqttService service = new MqttService();
		service.attachBaseContext(context.getApplicationContext());
		return service;
	}

	void notifyArrival(Class<?> callbackClass, String topic, MqttMessage message) {
		try {
			((MqttServiceNotificationCallback) callbackClass.newInstance()).notify(this, topic, message);
		} catch (ReflectiveOperationException e) {
			Log.e("MqttService", "cannot create " + callbackClass, e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
