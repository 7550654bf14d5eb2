/*
 * Turns each MQTT message from the Paho service into a status-bar notification through the
 * AlneTro_Notification singleton. A JSON payload supplies the title (noticebarTitle) and text
 * (content); otherwise the topic becomes the title and the raw payload the text. Notification IDs
 * run 0 to 998 and then wrap to 0, and every notification plays the 01.mp3 asset.
 */
package com.alnetro.cordova.plugin;

import android.content.Intent;
import android.util.Log;

import com.ISales.ISales;
import com.alnetro.notification.AlneTro_Notification;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.android.service.MqttServiceNotificationCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttServiceNotificationCallbackImp implements MqttServiceNotificationCallback {

    /**
     * Next notification ID, kept across messages on this callback object.
     */
    int index = 0;
	@Override
	public void notify(MqttService service, String topic, MqttMessage message) {

		Log.i("Notification:", "notify OK!");
		
		String contentText = new String(message.getPayload());
		String tickerText = null;
		
		try {
			JSONObject msgObj = new JSONObject(contentText);
			tickerText = msgObj.getString("noticebarTitle");
			contentText = msgObj.getString("content");
		} catch (Exception e) {
			// If content is missing after noticebarTitle was read, contentText keeps the raw
			// payload and the title falls back to the topic.
			tickerText = topic;
		}
		
		AlneTro_Notification sdk_Notification = AlneTro_Notification.getInstance();
		sdk_Notification.initProperties(service); 
		
		sdk_Notification.tickerText = tickerText;
		sdk_Notification.title = tickerText;
		sdk_Notification.contentText = contentText;
		sdk_Notification.intent = new Intent(ContextUtil.getInstance(),ISales.class);
		// Once index reaches 999 it restarts, so message 1000 reuses ID 0 and replaces that
		// notification.
		if (index < 999)
			sdk_Notification.notificationID = index++;
		else {
			index = 0;
			sdk_Notification.notificationID = index++;
		}
		sdk_Notification.defaultForAll = false; 
		sdk_Notification.isSoundPlay = true;
		
		
		try {
			InputStream inputStream = service.getAssets().open("01.mp3");
			sdk_Notification.setNotificationSoundByStream(inputStream,"04"); 
            
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		sdk_Notification.createNotification();
	}
}
