/*
 * Turns the asynchronous results of Paho actions into the login and logout steps of the push
 * service, with one instance per requested action. The stored action picks which private handler
 * runs in onSuccess or onFailure, and each handler reports to the listeners set from
 * AlneTro_MqttService. A connect success hands control to a SubscribeWithConnectedListener, and
 * login is reported only after the later subscribe succeeds. Subscribe and unsubscribe successes
 * also publish a JSON record through the singleton's client, and a logout unsubscribe then asks
 * its UnsubscribeSuccessListener to disconnect.
 */
package com.alnetro.mqttservice;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alnetro.mqttservice.AlneTro_MqttService.OnLoginListener;
import com.alnetro.mqttservice.AlneTro_MqttService.OnLogoutListener;
import com.alnetro.mqttservice.AlneTro_MqttService.SubscribeWithConnectedListener;
import com.alnetro.mqttservice.AlneTro_MqttService.UnsubscribeSuccessListener;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles call backs from the MQTT Client
 */
public class ActionListener implements IMqttActionListener {
    /**
     * Selects the handler pair used by onSuccess and onFailure; CONNECT can be switched to
     * SUBSCRIBE after a connect success.
     */
    public enum Action {
        CONNECT, DISCONNECT, SUBSCRIBE, PUBLISH, UNSUBSCRIBE
    }

    /** the Android activity that will be used as a context. */
    private Context context;

    /** the MQTT action which is upon the client. */
    private Action action;

    /**
     * Tag for every Log.i line this class writes.
     */
    private String logTag = "ActionListener";

    /**
     * Told of login failure on connect or subscribe failure, and of login success only on
     * subscribe success.
     */
    private OnLoginListener onLoginListener;
    /**
     * When true, an unsubscribe success publishes the previously stored user name instead of the
     * current one; preSubscribe sets it while dropping the old user's topic.
     */
    private boolean cleanPreviousFlag=false;

    /**
     * Constructor
     **/
    public ActionListener(Context context, Action action) {
        this.context = context;
        this.action = action;
    }

    /** Call back to indicate a failure condition */
    public void onFailure(IMqttToken token, Throwable exception) {
        // Dispatches on the current action, so a listener whose connect already succeeded reports
        // any later failure as a subscribe failure.
        switch (action) {
            case CONNECT:
                connect(exception);
                break;
            case DISCONNECT:
                disconnect(exception);
                break;
            case SUBSCRIBE:
                subscribe(exception);
                break;
            case PUBLISH:
                publish(exception);
                break;
            case UNSUBSCRIBE:
                unsubscribe(exception);
                break;
        }
    }

    /** Call back to indicate a successful outcome */
    public void onSuccess(IMqttToken token) {
        // Each case reaches one no-argument handler; a case whose listener was never set only
        // logs.
        switch (action) {
            case CONNECT:
                connect();
                break;
            case DISCONNECT:
                disconnect();
                break;
            case SUBSCRIBE:
                subscribe();
                break;
            case PUBLISH:
                publish();
                break;
            case UNSUBSCRIBE:
                unsubscribe();
                break;
        }
    }

    /**
     * These three stay null unless their setters are called, and every handler checks for null
     * before calling them.
     */
    private OnLogoutListener onLogoutListener;
    private SubscribeWithConnectedListener subscribeConnectedListener;
    private UnsubscribeSuccessListener unsubscribeListener;

    /**
     * Connect success alone does not report login; without a SubscribeWithConnectedListener
     * nothing follows the log line.
     */
    private void connect() {
        Log.i(logTag, "connect success");
        if (subscribeConnectedListener != null) {
            // preSubscribe runs first so that the previous user's topic is unsubscribed before the
            // new topic's subscribe is issued.
            subscribeConnectedListener.preSubscribe();
            subscribeConnectedListener.subscribeAfterConnected();
            // Later callbacks on this same instance then take the subscribe path.
            action = Action.SUBSCRIBE;
        }
    }

    private void connect(Throwable exception) {
        // Reports the connect exception as a failed login.
        if (onLoginListener != null) onLoginListener.onLogin(false, exception);
        Log.i(logTag, "connect failed");

    }

    private void disconnect() {
        // Successful disconnect is reported with a null throwable.
        if (onLogoutListener != null) onLogoutListener.onLogout(true, null);
        Log.i(logTag, "disconnect success");

    }

    private void disconnect(Throwable exception) {
        if (onLogoutListener != null) onLogoutListener.onLogout(false, exception);
        Log.i(logTag, "disconnect failed");

    }

    private void publish() {
        Log.i(logTag, "publish success");
    }

    private void publish(Throwable exception) {
        Log.i(logTag, "publish failed");
    }

    //向服务端发送数据
    private void sendDataToServer(String topic, String userName) {
        String clientId = AlneTro_MqttService.sharedMessenger().getClient().getClientId();
        String appName = AlneTro_MqttService.sharedMessenger().applicationInfo.getHaierAPPName();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // A null client id, user name or device id becomes a single space, so each of the three
        // keys is always present; appName is put as returned.
        clientId = clientId != null ? clientId : " ";
        userName = userName != null ? userName : " ";
        imei = imei != null ? imei : " ";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clientId", clientId);
            jsonObject.put("deviceId", imei);
            jsonObject.put("userName", userName);
            jsonObject.put("appName", appName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = jsonObject.toString();
        Log.i(logTag, message);
        try {
            AlneTro_MqttService.sharedMessenger().getClient().publish(topic, message.getBytes(), 0, false);
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * On subscribe success the current user name is published to the login topic before the login
     * listener hears true.
     */
    private void subscribe() {
        String topic = "HAIER/LOGIN";//订阅消息
        String userName = AlneTro_MqttService.sharedMessenger().userName_Custom;
        sendDataToServer(topic, userName);
        if (onLoginListener != null) onLoginListener.onLogin(true, null);
        Log.i(logTag, "subscribe success");
    }

    private void subscribe(Throwable exception) {
        if (onLoginListener != null) onLoginListener.onLogin(false, exception);
        Log.i(logTag, "subscribe failed");
    }

    /**
     * Publishes the logout record first and only then lets the UnsubscribeSuccessListener start
     * the disconnect; the preSubscribe unsubscribe sets no such listener, so it never disconnects.
     */
    private void unsubscribe() {
        String topic = "HAIER/LOGOUT";
        // Example: stored name a and current name b with the flag set publish a; without the flag
        // they publish b.
        String userName = cleanPreviousFlag?AlneTro_MqttService.sharedMessenger().userName_Stored:AlneTro_MqttService.sharedMessenger().userName_Custom;
        sendDataToServer(topic, userName);
        if (unsubscribeListener != null) unsubscribeListener.disconnectAfterUnsubscribeSuccess();
        Log.i(logTag, "unsubscribe success");
    }

    private void unsubscribe(Throwable exception) {
        // Unsubscribe failure is reported as a failed logout, and the disconnect step is skipped.
        if (onLogoutListener != null) onLogoutListener.onLogout(false, exception);
        Log.i(logTag, "unsubscribe failed");
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.onLoginListener = listener;
    }

    public void setOnLogoutListener(OnLogoutListener listener) {
        this.onLogoutListener = listener;
    }

    public void setSubscribeWithConnectedListener(SubscribeWithConnectedListener listener) {
        this.subscribeConnectedListener = listener;
    }

    public void setUnSubscribeSuccessListener(UnsubscribeSuccessListener listener) {
        this.unsubscribeListener = listener;
    }

    public void setCleanPreviousFlag(boolean cleanPreviousFlag){
        this.cleanPreviousFlag = cleanPreviousFlag;
    }
}
