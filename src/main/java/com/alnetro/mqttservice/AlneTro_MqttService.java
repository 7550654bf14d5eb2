/*
 * Runs one shared MQTT push session for the app through a single MqttAndroidClient held by an
 * eager singleton. initProperties must run first, because loginPushService reads the context and
 * applicationInfo that it sets. Login derives a client id and a per-user topic, saves the user and
 * topic in SharedPreferences, and connects; ActionListener callbacks then unsubscribe an earlier
 * user's topic if the user changed, subscribe, publish a login record and call OnLoginListener.
 * Logout runs unsubscribe, logout publish, disconnect and resource release in that order. The
 * other public methods pass through to the client and report to OriginActionListener callbacks.
 */
package com.alnetro.mqttservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alnetro.application.ApplicationInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

/**
 * Android client interface to the MQTT message service.
 * It provides operations which can be used to interact with the message service from Android client applications.
 */
public class AlneTro_MqttService {
    /**
     * Created at class load, so sharedMessenger always returns this one object and all state below
     * is shared by every caller.
     */
    private static AlneTro_MqttService instance = new AlneTro_MqttService();

    /**
     * Private so that sharedMessenger stays the only way to reach the instance.
     */
    private AlneTro_MqttService() {}

    private String logTag = "AlneTro_MqttService";

    /** the client handle used to identify the TCP connection to the broker */
    private MqttAndroidClient mqttClient = null;

    /** store the context for later use */
    Context context;

    /** the server URI used to to construct the client. For example tcp://localhost:1883 */
    private String serverUri = "";

    /**
     * Topic of the latest loginPushService call; logoutPushService unsubscribes from this value.
     */
    public String topic;

    /**
     * Timeout passed to disconnect by logoutPushService.
     */
    int timeoutSeconds = 5;
    /** 订阅并连接成功监听器 */
    OnLoginListener onLoginListener;

    /**
     * Set from the connect options on every connect, then compared in preSubscribe and published
     * on login.
     */
    public String userName_Custom;
    /**
     * User name saved by the previous login, read before the new one is written.
     */
    public String userName_Stored;
    private String serviceClassName = "com.alnetro.mqttservice.AlneTro_MqttService";
    private String pushPlugInName = "AlneTro_Push_PlugIn";
    public String notificationClassName;
    /**
     * First segment of every login topic.
     */
    private String topicPrefix = "HAIER";
    private String sdkVersion;
    /** 退出登录监听器 */
    OnLogoutListener onLogoutListener;
    public static AlneTro_MqttService sharedMessenger() {
        return instance;
    }
    public ApplicationInfo applicationInfo;
    /**
     * Delivery token of the most recent successful publish call.
     */
    public IMqttDeliveryToken token = null;
    private OnMessageArrivedListenerForLogin onMessageArrivedListenerForLogin;
    private OnConnectionLostForLogin onConnectionLostForLogin;

    /**
     * Hashes the id with MD5, writes each byte as two lowercase hex digits and keeps the middle 16
     * characters. Example: byte -1 becomes 255 and gives ff, while byte 5 is padded to 05. Returns
     * null if MD5 is unavailable.
     */
    private String  md5Digest(String clientId) {
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance("MD5");
            instance.update(clientId.getBytes());
            byte[] b = instance.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            // Characters 8 through 23 of the 32-digit hex string give a 16-character id.
            return buf.toString().substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Construct the server URI based on the parameters supplied by the caller.
     * returns a fully qualified Server URI of the Tcp implementation.
     */
    private String buildServerUri(boolean sslConnection, String host, int port) {
        String scheme = (sslConnection) ? "ssl://" : "tcp://";
        return scheme + host + ":" + port;
    }

    /**
     * Does nothing when there is no context, no client or no live connection. The field is cleared
     * as soon as the disconnect is issued, and releaseAfter keeps the old client so it can be
     * unregistered when the disconnect completes.
     */
    private void disconnectClient(long timeoutSeconds, IMqttActionListener actionListener) {
        if (context == null || mqttClient == null) return;
        if (!mqttClient.isConnected()) return;
        try {
            mqttClient.disconnect(timeoutSeconds, null, releaseAfter(mqttClient, actionListener));
            mqttClient = null;
        } catch (MqttException e) {
            Log.e(getClass().getCanonicalName(), "Failed to disconnect the client with the handle " + serverUri, e);
        }
    }

    /**
     * Wraps a listener so that the client is unregistered after either outcome, but only once the
     * caller's listener has run; a null listener is skipped.
     */
    private IMqttActionListener releaseAfter(final MqttAndroidClient client, final IMqttActionListener listener) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                if (listener != null) listener.onSuccess(asyncActionToken);
                client.unregisterResources();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if (listener != null) listener.onFailure(asyncActionToken, exception);
                client.unregisterResources();
            }
        };
    }

    /**
     * Close the client
     * Releases all resources associated with the client.
     */
    public void unRegisterResources() {
        // Unregisters and forgets the client, so later calls that need mqttClient return early
        // until initClient runs again.
        if (mqttClient != null) {
            mqttClient.unregisterResources();
            mqttClient = null;
        }
    }

    /** 初始化并将客户机连接到服务器 */
    private void initAndConnect(String clientId, String clientHandle, int serverPort, boolean sslConnection, MqttConnectOptions connectOptions,MqttCallback mqttCallbackHandler, IMqttActionListener actionListener) {
        // Creates a fresh client, attaches the callback handler, then connects, so the handler is
        // in place before the connection opens.
        if (context == null) return;
        initClient(clientId, serverPort, clientHandle, sslConnection, context, MqttAndroidClient.Ack.AUTO_ACK);
        mqttClient.setCallback(mqttCallbackHandler);
        connectClient(connectOptions, actionListener);
    }

    private void subscribeTopic(String topic, int qos, IMqttActionListener actionListener) {
        if (context == null || mqttClient == null) return;
        try {
            this.mqttClient.subscribe(topic, qos, null, actionListener);
        } catch (MqttSecurityException e) {
            Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + topic + " the client with the handle " + serverUri, e);
        } catch (MqttException e) {
            Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + topic + " the client with the handle " + serverUri, e);
        }
    }
    /** Unsubscribe from a Topic */
    private void unsubscribeTopic(String topic, IMqttActionListener actionListener) {
        if (context == null || mqttClient == null) return;
        try {
            this.mqttClient.unsubscribe(topic, null, actionListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connect to the server specified when the client was created
     * This connects to the server with the specified connection options.
     * */
    private void connectClient(MqttConnectOptions connectOptions, IMqttActionListener actionListener) {
        try {
            // Records the connecting user before the connect starts, so preSubscribe can compare
            // it with the stored name once connected.
            userName_Custom = connectOptions.getUserName();
            this.mqttClient.connect(connectOptions, null, actionListener);
        } catch (MqttException e) {
            Log.e(this.getClass().getCanonicalName(), "MqttException Occured", e);
        }
    }

    /**
     * Connect to the server specified when the client was created
     * This connects to the server with the specified connection options.
     * */
    public void connect(MqttConnectOptions connectOptions, OriginActionListener.ConnectCallbacks callback) {
        // Requires a client already built by initClient; the given callback receives the connect
        // result through an OriginActionListener.
        try {
            userName_Custom = connectOptions.getUserName();
            OriginActionListener actionListener = null;
            actionListener = new OriginActionListener(OriginActionListener.Action.CONNECT);
            actionListener.setConnectCallbacks(callback);
            OriginMqttCallbackHandler originMqttCallbackHandler = null;
            originMqttCallbackHandler = new OriginMqttCallbackHandler(serverUri);
            originMqttCallbackHandler.setConnectCallbacks(callback);
            this.mqttClient.connect(connectOptions, null, actionListener);
        } catch (MqttException e) {
            Log.e(this.getClass().getCanonicalName(), "MqttException Occured", e);
        }
    }

    /**
     * 连接并且订阅
     */
    public void loginPushService(String userName, String password, final String serverHost, final int serverPort) {
        // Relies on initProperties having set applicationInfo and context.
        String appId = applicationInfo.getAppID();
        String deviceId = applicationInfo.getDeviceId();
        String temp_clientId = appId + "_" + deviceId;
        // The client id is the shortened MD5 of appId_deviceId, so the same app on the same device
        // always gets the same id.
        String clientId = md5Digest(temp_clientId);
        Log.i(logTag, "clientId" + clientId);
        String appName = applicationInfo.getHaierAPPName();
        // Example: with app name A and user u1, the topic becomes the prefix, then /A/USERS/u1/#,
        // which covers every subtopic of that user.
        final String finalTopic = topicPrefix + "/" + appName + "/USERS/" + userName + "/#";
        topic = finalTopic;
        Log.i(logTag, "finalTopic: " + finalTopic);
        // The stored values must be read before the new ones are written below; otherwise
        // preSubscribe would always see the current user. On a first login the defaults are random
        // UUIDs, so the names differ and the random topic is unsubscribed.
        userName_Stored = getUserNameStored();
        final String topic_stored = getTopicStored();
        //在sp中存储用户信息
        SharedPreferences sharedPreferences = context.getSharedPreferences("Config_Mqtt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USER_NAME", userName);
        editor.putString("TOPIC", topic);
        // commit writes synchronously, so the new user and topic are saved before the connect
        // starts.
        editor.commit();
        //连接成功后订阅监听器
        SubscribeWithConnectedListener subscribeWithConnectedListener = new SubscribeWithConnectedListener() {
            /**
             * 在订阅前获取上次的用户名和topic，如果和当前的用户不同，退出上次用户的登陆，退订上次的topic
             */
            @Override
            public void preSubscribe(){
                // userName_Stored is never null, because of its UUID default, while a null
                // userName_Custom simply compares unequal.
                if (!userName_Stored.equals(userName_Custom)) {
                    ActionListener unsubscribeActionListener = new ActionListener(context, ActionListener.Action.UNSUBSCRIBE);
                    // The logout record published after this unsubscribe then carries the previous
                    // user's name.
                    unsubscribeActionListener.setCleanPreviousFlag(true);
                    unsubscribeTopic(topic_stored, unsubscribeActionListener);
                }
            }

            @Override
            public void subscribeAfterConnected() {
                ActionListener subscribeActionListener = new ActionListener(context, ActionListener.Action.SUBSCRIBE);
                subscribeActionListener.setOnLoginListener(onLoginListener);
                // Subscribes at QoS 0; the login listener hears the result through ActionListener.
                subscribeTopic(finalTopic, 0, subscribeActionListener);
            }


        };
        //MQTT连接选项设置
        MqttConnectOptions connectOptions = new MqttConnectOptions();
        // A persistent session asks the broker to keep this client id's subscriptions between
        // connections, so a stale user's topic has to be removed in preSubscribe.
        connectOptions.setCleanSession(false);
        connectOptions.setConnectionTimeout(5);
        connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
        // The user name is set whenever it is given, but the password only when both are given.
        if (userName != null) {
            connectOptions.setUserName(userName);
        }
        if (password != null && userName != null) {
            connectOptions.setPassword(password.toCharArray());
            connectOptions.setUserName(userName);
        }

        // The connect listener gets the subscribe step and the login listener; it reports login
        // failure only if the connect itself fails.
        ActionListener actionListener = new ActionListener(context, ActionListener.Action.CONNECT);
        actionListener.setSubscribeWithConnectedListener(subscribeWithConnectedListener);
        actionListener.setOnLoginListener(onLoginListener);
        boolean isSsl = false;
        String uri = buildServerUri(isSsl, serverHost, serverPort);
        MqttCallbackHandler callback = null;
        callback = new MqttCallbackHandler(uri);
        callback.setOnMessageArrivedListenerForLogin(onMessageArrivedListenerForLogin);
        callback.setOnConnectionLostForLogin(onConnectionLostForLogin);
        // serverHost fills initAndConnect's first slot and clientId its second; initAndConnect
        // swaps them again when calling initClient, so initClient receives serverHost as the host
        // and the digest as the client id.
        initAndConnect(serverHost, clientId, serverPort, false, connectOptions, callback, actionListener);
    }

    /** 退出登录 */
    public void logoutPushService() {
        // Does nothing without a context or client, so no logout callback fires in that case.
        if(context == null || mqttClient == null) return;
        try {
            ActionListener actionListener = new ActionListener(context, ActionListener.Action.UNSUBSCRIBE);
            // Disconnect starts only after the unsubscribe succeeds and the logout record is
            // published; an unsubscribe failure goes to onLogoutListener instead.
            actionListener.setUnSubscribeSuccessListener(new UnsubscribeSuccessListener() {
                @Override
                public void disconnectAfterUnsubscribeSuccess(){
                    ActionListener actionListener1 = new ActionListener(context, ActionListener.Action.DISCONNECT);
                    actionListener1.setOnLogoutListener(onLogoutListener);
                    disconnectClient(timeoutSeconds, actionListener1);
                }

            });
            actionListener.setOnLogoutListener(onLogoutListener);
            // Unsubscribes the topic set by the last loginPushService in this process.
            mqttClient.unsubscribe(topic, null, actionListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribe to a topic that the client may already have subscribed to.
     * This is a mechanism to deliver a message to one or more MQTT clients.
     */
    public void subscribe(String topic, int qos, OriginActionListener.SubscribeCallbacks subscribeCallbacks) {
        // Returns silently without a context or client, so the callbacks are not called.
        if (context == null || mqttClient == null) return;
        OriginActionListener actionListener = null;
        actionListener = new OriginActionListener(OriginActionListener.Action.SUBSCRIBE);
        actionListener.setSubscribeCallbacks(subscribeCallbacks);
        try {
            this.mqttClient.subscribe(topic, qos, null, actionListener);
        } catch (MqttSecurityException e) {
            Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + topic + " the client with the handle " + serverUri, e);
        } catch (MqttException e) {
            Log.e(this.getClass().getCanonicalName(), "Failed to subscribe to" + topic + " the client with the handle " + serverUri, e);
        }
    }
    /**
     * Unsubscribe from a topic that the client may already have subscribed to.
     */
    public void unsubscribe(String topic, OriginActionListener.UnsubscribeCallbacks unsubscribeCallbacks) {
        // Same early return as subscribe; an MqttException is only printed.
        if (context == null || mqttClient == null) return;

        OriginActionListener actionListener = null;
        actionListener = new OriginActionListener(OriginActionListener.Action.UNSUBSCRIBE);
        actionListener.setUnsubscribeCallbacks(unsubscribeCallbacks);
        try {
            this.mqttClient.unsubscribe(topic, null, actionListener);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
    /**
     * Disconnect from the server
     * This disconnects the client with a timeout to allow work to complete.
     */
    public void disconnectWithTimeout(long timeoutSeconds, OriginActionListener.DisconnectCallbacks callback) {
        // The field is cleared once the disconnect is issued, and the wrapped listener unregisters
        // the old client after the callbacks run.
        if (context == null || mqttClient == null) return;
        if (!mqttClient.isConnected()) return;
        OriginActionListener actionListener = null;
        actionListener = new OriginActionListener(OriginActionListener.Action.DISCONNECT);
        actionListener.setDisconnectCallbacks(callback);
        try {
            mqttClient.disconnect(timeoutSeconds, null, releaseAfter(mqttClient, actionListener));
            mqttClient = null;
        } catch (MqttException e) {
            Log.e(this.getClass().getCanonicalName(), "Failed to disconnect the client with the handle " + serverUri, e);
        }
    }

    /**
     * Publish a message to a topic
     * This delivers a message to the server at a requested quality of service.
     */
    public IMqttDeliveryToken publish(String topic, String message, int qos, boolean retained, OriginActionListener.PublishCallbacks publishCallbacks) {
        // Returns null when there is no context or client, or when publish throws; otherwise it
        // returns the new token, also kept in the token field.
        IMqttDeliveryToken token;
        if (context == null ) return null;
        if (mqttClient == null ) return null;
        OriginActionListener actionListener = null;
        actionListener = new OriginActionListener(OriginActionListener.Action.PUBLISH);
        actionListener.setPublishCallbacks(publishCallbacks);
        try {
            // Encodes the text with the platform default charset.
            byte[] payload = message.getBytes();
            this.token = mqttClient.publish(topic, payload, qos, retained, null, actionListener);
            token = this.token;
        } catch (MqttSecurityException e) {
            token = null;
            Log.e(this.getClass().getCanonicalName(), "Failed to publish a messged from the client with the handle " + serverUri, e);
        } catch (MqttException e) {
            token = null;
            Log.e(this.getClass().getCanonicalName(), "Failed to publish a messged from the client with the handle " + serverUri, e);
        }
        return token;
    }

    /**
     * Initialize the Mqtt client
     */
    public MqttAndroidClient initClient(String serverHost, int serverPort, String clientId, boolean sslConnection, Context Context, MqttAndroidClient.Ack ack) {
        // Saves the given context, so a later login uses it for preferences.
        this.context = Context;
        if (sslConnection) Log.e("SSLConnection", "Doing an SSL Connect");
        String scheme = "tcp://";
        if (sslConnection) scheme = "ssl://";
        serverUri = scheme + serverHost + ":" + serverPort;
        // An existing client is unregistered and replaced, so only one client is ever held.
        if (mqttClient != null) {
            mqttClient.unregisterResources();
            mqttClient = null;
        }
        mqttClient = new MqttAndroidClient(Context, serverUri, clientId, ack);
        // When a notification class name is set, it is loaded by name and handed to the client; a
        // missing class is printed and otherwise ignored.
        if (notificationClassName != null){
            try {
                Class clazz = Class.forName(notificationClassName);
                mqttClient.setServiceNotificationCallback(clazz);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mqttClient;
    }

    /** 初始化应用信息和日志 */
    public void initProperties(Context context) {
        // Sets context and applicationInfo, which loginPushService and ActionListener need later.
        this.context = context;
        applicationInfo = new ApplicationInfo(context, ApplicationInfo.getServerUri(serviceClassName, pushPlugInName, context));
        applicationInfo.initLog(serviceClassName, pushPlugInName, context);
        sdkVersion = applicationInfo.getSdkVersion();
        applicationInfo.analysis(pushPlugInName, sdkVersion);
    }
    /**
     * Returns the client
     * @return mqttClient
     */
    public MqttAndroidClient getClient() {
        return mqttClient;
    }

    /**
     * False when no client exists, without touching the network.
     */
    public boolean isConnected() {
        if (mqttClient != null) return mqttClient.isConnected();
        else return false;
    }
    /**
     * Expects the stored address as host:port. Example: h:1883 splits into h and 1883, which go to
     * the four-argument login.
     */
    public void loginPushService(String userName, String password) {
        String address = applicationInfo.getServerUri();
        String[] strings = address.split(":");
        loginPushService(userName,password,strings[0],Integer.parseInt(strings[1]));
    }
    public String getTopicStored(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Config_Mqtt", Context.MODE_PRIVATE);
        // When no topic has been saved, a new random UUID string is returned on each call.
        String topicStored = sharedPreferences.getString("TOPIC", UUID.randomUUID().toString());
        return topicStored;
    }
    public String getUserNameStored(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("Config_Mqtt", Context.MODE_PRIVATE);
        // Same random-UUID default as getTopicStored.
        String userNameStored = sharedPreferences.getString("USER_NAME", UUID.randomUUID().toString());
        return userNameStored;
    }
    public void setOnLoginListener(OnLoginListener listener) {
        this.onLoginListener = listener;
    }
    public void setOnLogoutListener(OnLogoutListener onLogoutListener) {
        this.onLogoutListener = onLogoutListener;
    }
    public void setOnMessageArrivedListenerForLogin(OnMessageArrivedListenerForLogin listener) {
        this.onMessageArrivedListenerForLogin = listener;
    }
    public void setOnConnectionLostForLogin(OnConnectionLostForLogin listener) {
        this.onConnectionLostForLogin = listener;
    }
    /** 用于通知对象服务已经自己登陆成功，可以进行订阅 */
    public interface SubscribeWithConnectedListener {
        /**
         * ActionListener calls preSubscribe and then subscribeAfterConnected, in that order, after
         * a connect success.
         */
        void preSubscribe();
        void subscribeAfterConnected();
    }
    /** 用于通知对象服务已退订 成功 */
    public interface UnsubscribeSuccessListener {
        /**
         * Called by ActionListener only after an unsubscribe success and its logout publish.
         */
        void disconnectAfterUnsubscribeSuccess();
    }

    /** 用于通知对象服务已经登录 */
    public interface OnLoginListener {
        /**
         * true with a null throwable after the subscribe succeeds; false with the exception when
         * the connect or subscribe fails.
         */
        void onLogin(boolean success, Throwable throwable);
    }
    /** 用于通知对象服务已经收到消息 */
    public interface OnMessageArrivedListenerForLogin {
        /**
         * Handed to MqttCallbackHandler by loginPushService.
         */
        void onMessageArrived(String topic, MqttMessage message);
    }
    /** 用于通知对象服务连接已经丢失*/
    public interface OnConnectionLostForLogin {
        /**
         * Handed to MqttCallbackHandler by loginPushService together with the message listener.
         */
        void onConnectionLost(Throwable cause);
    }

    /** 用于通知对象服务已经注销 */
    public interface OnLogoutListener {
        /**
         * true with a null throwable after a disconnect success; false with the exception when the
         * unsubscribe or disconnect fails.
         */
        void onLogout(boolean success, Throwable throwable);
    }
}
