/*
 * Bridges Cordova JavaScript calls to an MQTT messaging service, with execute dispatching on the
 * action string. Two paths share one AlneTro_MqttService instance. The login path
 * (loginPushService and its listener setters) keeps a single LoginCallbackHandler under a fixed
 * map key. The handle path starts with getClient, which builds a handle string and stores an
 * MqttAndroidClient and a ClientCallbackHandler under it; later actions pass that handle as their
 * first argument. Long-lived JavaScript callbacks are kept open by sending NO_RESULT with
 * keepCallback set. Publish tokens map to their message JSON in sentMessageMap until delivery
 * completes.
 */
package com.alnetro.cordova.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alnetro.mqttservice.AlneTro_MqttService;
import com.alnetro.mqttservice.OriginActionListener;
import com.alnetro.mqttservice.OriginMqttCallbackHandler;

import java.io.InputStream;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.ParcelableMqttMessage;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paho Android Cordova Plugin
 */
public class HaierPushMessagePlugin extends CordovaPlugin {
    /** connect action */
    private static final String CONNECT_ACTION = "connect";
    /** disconnect action */
    private static final String DISCONNECT_ACTION = "disconnect";
    /** subscribe action */
    private static final String SUBSCRIBE_ACTION = "subscribe";
    /**
     * The topic-only actions (subscribeTopic, unsubscribeTopic, sendInfo) take no client handle,
     * so their arguments start at index 0; subscribe, unsubscribe and send read the handle at
     * index 0 and their own arguments from index 1.
     */
    private static final String SUBSCRIBETOPIC_ACTION = "subscribeTopic";

    /** unsubscribe action */
    private static final String UNSUBSCRIBE_ACTION = "unsubscribe";
    /** unsubscribeTopic action */
    private static final String UNSUBSCRIBETOPIC_ACTION = "unsubscribeTopic";
    /** loginPushService action */
    private static final String LOGINPS_ACTION = "loginPushService";
    /** logoutPushService action */
    private static final String LOGOUTPS_ACTION = "logoutPushService";
    /** send action */
    private static final String SEND_ACTION = "send";
    /** sendInfo aciton */
    private static final String SENDINFO_ACTION = "sendInfo";
    /** getClient action */
    private static final String GET_CLIENT_ACTION = "getClient";
    /** acknowledgement action */
    private static final String ACKNOWLEDGE_RECEIPT_ACTION = "acknowledgeReceipt";
    /** message arrived callback */
    private static final String SET_ON_MESSAGE_ARRIVED_CALLBACK = "setOnMessageArrivedCallback";
    /** message arrived listener for login */
    private static final String SET_ON_MESSAGEAVD_LISTENER = "setOnMessageArrivedListenerForLogin";
    /** connection lost callback */
    private static final String SET_ON_CONNECTIONLOST_CALLBACK = "setOnConnectionLostCallback";
    /** connection lost listener for login */
    private static final String SET_ON_CONNECTIONLOST_LISTENER = "setOnConnectionLostForLogin";
    /** message delivered callback */
    private static final String SET_ON_MESSAGE_DELIVERED_CALLBACK = "setOnMessageDeliveredCallback";
    /** login success callback */
    private static final String SET_ON_ONLOGIN_LISTENER = "setOnLoginListener";
    /** logout success callback */
    private static final String SET_ON_ONLOGOUT_LISTENER = "setOnLogoutListener";
    /** MqttPluginAndroid */
    private static final String TAG = "MqttPluginAndroid";
    
    /** destinationName */
    private static final String DESTINATION_NAME = "destinationName";
    /** qos */
    private static final String QOS = "qos";
    /** retained */
    private static final String RETAINED = "retained";
    /** payload */
    private static final String PAYLOAD = "payload";
    /** duplicate */
    private static final String DUPLICATE = "duplicate";
    /** messageId */
    private static final String MESSAGE_ID = "messageId";

    /**
     * Reported as errorCode whenever the cause is not an MqttException; the connection-lost
     * handlers replace it with 0 when there is no cause at all.
     */
    private static final int generalError = -1; // could be anything

    /**
     * ERROR messages
     */
    private static final String ERROR_LOGIN_FAIL = "Unable to login to the push server";
    private static final String ERROR_LOGOUT_FAIL = "Logout push server failure";
    /**
     * Returned when the handle in args[0] has no entry in clientMap, either because getClient
     * never produced it or because a successful disconnect removed it.
     */
    private static final String ERROR_HANDLE = "Invalid clientHandle";
    private static final String ERROR_ACK = "Unable to acknowledge message";
    /**
     * Returned by the login and connect actions when networkStatusOK reports no usable network,
     * before the service is touched.
     */
    private static final String ERROR_NETWORK = "Network is unavailable";
    
    /**
     * Shared service obtained from sharedMessenger(); both loginPushService and getClient assign
     * it, and every subscribe, publish, connect and disconnect goes through it. It stays null
     * until one of those two actions has run.
     */
    private AlneTro_MqttService mqttService;
    
    /**
     * Reports true only when there is an active network that is both available and connected; any
     * exception while querying is printed and gives false.
     */
    public static boolean networkStatusOK(Context mContext)  
    {  
        boolean netStatus = false;  
        try  
        {  
            // The system service lookup and cast sit inside the try, so a failure here is caught
            // and reported as no network rather than thrown to execute.
            ConnectivityManager connectManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo networkinfo = connectManager.getActiveNetworkInfo();  
            // getActiveNetworkInfo returns null when no network is active, so the null check has
            // to come before the two state calls.
            if (networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnected())  
            {  
                netStatus = true;  
            }  
        }  
        catch(Exception e)  
        {  
            e.printStackTrace();  
        }  
        return netStatus;  
    } 
    
    /**
     * Receives login, logout, message and connection-lost events from the shared service for the
     * login path and forwards each one to the Cordova callback stored for it. A callback that was
     * never set makes the matching event a no-op apart from logging. One instance is created per
     * loginPushService call and kept in loginHandlerMap.
     */
    class LoginCallbackHandler implements AlneTro_MqttService.OnLoginListener,AlneTro_MqttService.OnMessageArrivedListenerForLogin, AlneTro_MqttService.OnConnectionLostForLogin, AlneTro_MqttService.OnLogoutListener {
        /** callback id for connection lost */
        private CallbackContext connectionLostCallback;
        /** callback id for message arrived */
        private CallbackContext messageArrivedCallback;
        /** callback id for onLoginCallback */
        private CallbackContext onLoginCallback;
        /** callback id for onLogoutCallback */
        private CallbackContext onLogoutCallback;

        /**
         * Set the connection lost callback
         *
         * @param connectionLostCallback
         */
        public void setConnectionLostCallback(CallbackContext connectionLostCallback) {
            this.connectionLostCallback = connectionLostCallback;
        }

        /**
         * Set the message arrived callback
         *
         * @param messageArrivedCallback
         */
        public void setMessageArrivedCallback(CallbackContext messageArrivedCallback) {
            this.messageArrivedCallback = messageArrivedCallback;
        }
        
        /**
         * Set both by loginPushService after it starts the login and by setOnLoginListener;
         * whichever call comes last receives onLogin.
         */
        public void setOnLoginCallback(CallbackContext onLoginCallback) {
            this.onLoginCallback = onLoginCallback;
        }
        
        public void setOnLogoutCallback(CallbackContext onLogoutCallback) {
            this.onLogoutCallback = onLogoutCallback;
        }

        /**
         * Sends {errorMessage, errorCode} to the connection-lost callback. Example: a null cause
         * gives errorMessage "none" and errorCode 0; an MqttException gives its reason code; any
         * other Throwable gives -1 with its localized message.
         */
        public void connectionLost(Throwable cause) {
            if (connectionLostCallback != null) {
                // get the specific error code if we can
                int errorNumber = generalError;
                if (cause == null)
                    errorNumber = 0; // looks like a clean disconnect
                // A null cause is never an instance of MqttException, so the 0 set above survives
                // this check.
                if (cause instanceof MqttException)
                    errorNumber = ((MqttException) cause).getReasonCode();
                JSONObject callbackResult = new JSONObject();
                PluginResult result;
                try {
                    callbackResult.put(
                            "errorMessage",
                            cause != null ? cause.getLocalizedMessage()
                                    : "none");
                    callbackResult.put("errorCode", errorNumber);
                    Log.i(TAG, "connectionLost(" + callbackResult + ")");
                    result = new PluginResult(PluginResult.Status.OK,
                            callbackResult);
                } catch (JSONException e) {
                    Log.i(TAG, "connectionLost(" + e + ")");
                    result = new PluginResult(PluginResult.Status.ERROR,
                            e.toString());
                }
                // Keeping the callback lets the same JavaScript callback be called again on every
                // later loss instead of being released after the first.
                result.setKeepCallback(true);
                connectionLostCallback.sendPluginResult(result);
            }
        }

        /**
         * Turns an MQTT message into a JSON object with payload, destinationName, qos, retained,
         * duplicate and, when available, messageId, and pushes it to the JavaScript callback,
         * which stays open for the next message.
         */
        public void messageArrived(String topic, MqttMessage message)
                throws Exception {
            if (messageArrivedCallback != null) {
                JSONObject jsMsg = new JSONObject();
                try {
                    byte[] payload = message.getPayload();
                    // convert the payload bytes to unsigned ints
                    JSONArray jsPayload = new JSONArray();
                    for (byte i : payload) {
                        // Masking with 0xff turns signed bytes into 0..255; for example the byte
                        // -1 (0xFF) becomes 255 and 127 stays 127.
                        jsPayload.put(i & 0xff);
                    }

                    jsMsg.put(PAYLOAD, jsPayload);
                    jsMsg.put(DESTINATION_NAME, topic);
                    jsMsg.put(QOS, message.getQos());
                    jsMsg.put(RETAINED, message.isRetained());
                    jsMsg.put(DUPLICATE, message.isDuplicate());

                    // The messageId key is added only for ParcelableMqttMessage instances; for any
                    // other message type the key is simply absent on the JavaScript side.
                    if (message instanceof ParcelableMqttMessage)
                        jsMsg.put(MESSAGE_ID,
                                ((ParcelableMqttMessage) message).getMessageId());
                } catch (JSONException e) {
                    // On a JSON failure the partly built object is still sent below, so the
                    // JavaScript side may receive a message missing some keys.
                    Log.e(TAG, "failed to build result message", e);
                }
                Log.i(TAG, "messageArrived(" + jsMsg + ")");
                PluginResult result = new PluginResult(PluginResult.Status.OK,
                        jsMsg);
                result.setKeepCallback(true);
                messageArrivedCallback.sendPluginResult(result);
            }
        }
        
        /**
         * Listener entry point for lost connections; it reuses connectionLost so the login path
         * and the handle path send the same JSON shape.
         */
        public void onConnectionLost(Throwable cause) {
            Log.i(TAG, "====>onConnectionLost");
            connectionLost(cause);
        }

        /**
         * handler for message arrived
         */
        public void onMessageArrived(String topic,MqttMessage message){
            // The listener signature declares no exception, so anything thrown by messageArrived
            // is printed and dropped here.
            Log.i(TAG, "====>onMessageArrived(" + topic + ")");
            try {
                messageArrived(topic, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Calls success() or error() with the fixed login message; the cause is not passed on.
         * Neither call keeps the callback, so Cordova releases it after this single result.
         */
        public void onLogin(boolean isSuccess, Throwable cause) {
            Log.i(TAG, "====>onLogin(" + isSuccess + ")");
            if (onLoginCallback != null) {
                if (isSuccess){
                    onLoginCallback.success();
                } else {
                    onLoginCallback.error(ERROR_LOGIN_FAIL);
                }
            }
        }

        /**
         * Same pattern as onLogin for logout: one success or one error with a fixed message, after
         * which Cordova releases the callback.
         */
        public void onLogout(boolean isSuccess, Throwable cause) {
            Log.i(TAG, "====>onLogout(" + isSuccess + ")");
            if (onLogoutCallback != null) {
                if (isSuccess){
                    onLogoutCallback.success();
                } else {
                    onLogoutCallback.error(ERROR_LOGOUT_FAIL);
                }
            }
        }

    }

    /**
     * The handler used for 'global' callbacks. These are callbacks which are
     * associated with the client connection and are not specific to a
     * particular operation.
     */
    private class ClientCallbackHandler implements OriginActionListener.ConnectCallbacks {
        /** callback id for connection lost */
        private CallbackContext connectionLostCallback;
        /** callback id for message arrived */
        private CallbackContext messageArrivedCallback;
        /** callback id for delivery complete */
        private CallbackContext deliveryCompleteCallback;

        /**
         * Set the connection lost callback
         * 
         * @param connectionLostCallback
         */
        public void setConnectionLostCallback(CallbackContext connectionLostCallback) {
            // Each setter replaces the previous context; the replaced context receives nothing
            // further and is not closed here.
            this.connectionLostCallback = connectionLostCallback;
        }

        /**
         * Set the message arrived callback
         * 
         * @param messageArrivedCallback
         */
        public void setMessageArrivedCallback(CallbackContext messageArrivedCallback) {
            this.messageArrivedCallback = messageArrivedCallback;
        }

        /**
         * Set the delivery complete callback.
         * 
         * @param deliveryCompleteCallback
         */
        public void setDeliveryCompleteCallback(CallbackContext deliveryCompleteCallback) {
            this.deliveryCompleteCallback = deliveryCompleteCallback;
        }

        /**
         * Remove all globally registered callbacks. This should be called when
         * related the client object which this handler is associated with has
         * been disconnected.
         */
        public void cleanup() {
            // reset all the global callback contexts. Any left over operations
            // will be left dangling.
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            // The shared NO_RESULT is sent without keepCallback, which makes Cordova release each
            // JavaScript callback. The fields are then nulled, so events arriving later for this
            // handle are dropped.
            if (connectionLostCallback != null) {
                connectionLostCallback.sendPluginResult(result);
                connectionLostCallback = null;
            }
            if (messageArrivedCallback != null) {
                messageArrivedCallback.sendPluginResult(result);
                messageArrivedCallback = null;
            }
            if (deliveryCompleteCallback != null) {
                deliveryCompleteCallback.sendPluginResult(result);
                deliveryCompleteCallback = null;
            }
        }

        /**
         * Same JSON shape and error-code rules as LoginCallbackHandler.connectionLost;
         * doDisconnect calls this with null so a clean disconnect arrives with errorCode 0 and
         * errorMessage "none".
         */
        public void connectionLost(Throwable cause) {
            if (connectionLostCallback != null) {
                // get the specific error code if we can
                int errorNumber = generalError;
                if (cause == null)
                    errorNumber = 0; // looks like a clean disconnect
                if (cause instanceof MqttException)
                    errorNumber = ((MqttException) cause).getReasonCode();
                JSONObject callbackResult = new JSONObject();
                PluginResult result;
                try {
                    callbackResult.put(
                            "errorMessage",
                            cause != null ? cause.getLocalizedMessage()
                                    : "none");
                    callbackResult.put("errorCode", errorNumber);
                    Log.i(TAG, "connectionLost(" + callbackResult + ")");
                    result = new PluginResult(PluginResult.Status.OK,
                            callbackResult);
                } catch (JSONException e) {
                    Log.i(TAG, "connectionLost(" + e + ")");
                    result = new PluginResult(PluginResult.Status.ERROR,
                            e.toString());
                }
                result.setKeepCallback(true);
                connectionLostCallback.sendPluginResult(result);
            }
        }

        /**
         * Same conversion as LoginCallbackHandler.messageArrived: the payload becomes an array of
         * unsigned ints, and the callback is kept open for later messages.
         */
        public void messageArrived(String topic, MqttMessage message)
                throws Exception {
            if (messageArrivedCallback != null) {
                JSONObject jsMsg = new JSONObject();
                try {
                    byte[] payload = message.getPayload();
                    // convert the payload bytes to unsigned ints
                    JSONArray jsPayload = new JSONArray();
                    for (byte i : payload) {
                        jsPayload.put(i & 0xff);
                    }

                    jsMsg.put(PAYLOAD, jsPayload);
                    jsMsg.put(DESTINATION_NAME, topic);
                    jsMsg.put(QOS, message.getQos());
                    jsMsg.put(RETAINED, message.isRetained());
                    jsMsg.put(DUPLICATE, message.isDuplicate());

                    if (message instanceof ParcelableMqttMessage)
                        jsMsg.put(MESSAGE_ID,
                                ((ParcelableMqttMessage) message).getMessageId());
                } catch (JSONException e) {
                    Log.e(TAG, "failed to build result message", e);
                }
                Log.i(TAG, "messageArrived(" + jsMsg + ")");
                PluginResult result = new PluginResult(PluginResult.Status.OK,
                        jsMsg);
                result.setKeepCallback(true);
                messageArrivedCallback.sendPluginResult(result);
            }
        }

        public void deliveryComplete(IMqttDeliveryToken token) {
            // The token is removed before the callback check, so a sent-message entry is dropped
            // even when no delivery callback is registered. A token that doSend never stored
            // yields null and sends nothing.
            JSONObject jsMsg = sentMessageMap.remove(token);
            if (deliveryCompleteCallback != null) {
                if (jsMsg != null) {

                    PluginResult result = new PluginResult(
                            PluginResult.Status.OK, jsMsg);
                    result.setKeepCallback(true);
                    // The JSON sent back is the exact object the caller passed to send, so
                    // JavaScript can match the delivery to its request.
                    deliveryCompleteCallback.sendPluginResult(result);
                }
            }

        }

		/**
		 * Left empty because the outcome of a connect request goes to the ConnectCallback that
		 * doConnect hands to the service, not to this per-handle handler.
		 */
		@Override
		public void onConnect(boolean isSuccess, IMqttToken asyncActionToken,
				Throwable cause) {
		}

		@Override
		public void onMessageArrived(String topic, MqttMessage message) {
			// The interface method declares no exception, so failures from messageArrived are
			// printed and swallowed here.
			try {
				messageArrived(topic,message);
			} catch (Exception e1) {
			    e1.printStackTrace();
			}
		}

		@Override
		public void onConnectionLost(Throwable cause) {
			// Forwards client connection loss to the JSON-producing method above.
			connectionLost(cause) ;
		}

		@Override
		public void onDeliveryComplete(IMqttDeliveryToken token) {
			// Forwards delivery notices so the matching sentMessageMap entry is removed and
			// reported.
			deliveryComplete(token);
		}
    }

    /** A map of the open MqttAndroidClient objects */
    private HashMap<String, MqttAndroidClient> clientMap = new HashMap<String, MqttAndroidClient>();
    /** A map of the handlers related to each client connection. */
    private HashMap<String, ClientCallbackHandler> handlerMap = new HashMap<String, ClientCallbackHandler>();
    
    /**
     * Holds at most one entry under the fixed key "loginHandler"; each loginPushService call
     * replaces it, and the listener-setter actions read it back from here.
     */
    private HashMap<String, LoginCallbackHandler> loginHandlerMap = new HashMap<String, LoginCallbackHandler>();

    /** a map of sent messages which haven't been given a delivery complete yet */
    private HashMap<IMqttDeliveryToken, JSONObject> sentMessageMap = new HashMap<IMqttDeliveryToken, JSONObject>();

	/**
	 * Dispatches on action and returns true for every branch except an unrecognised action on a
	 * valid handle, which returns false so Cordova reports it as an invalid action. An unknown
	 * action with an unknown handle gets ERROR_HANDLE and true. A JSONException from a missing or
	 * mistyped argument propagates out to Cordova.
	 */
	@SuppressWarnings("deprecation")
	public boolean execute(final String action, final JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {

    	// args are not logged since they may carry passwords
    	Log.i(TAG, "==>execute(" + action + ","
                + callbackContext.getCallbackId() + ")");
    	   	
        if (action.equals(LOGINPS_ACTION)) {
            Log.i(TAG, "==>loginPushService action begin");
            // Without a usable network the JavaScript side gets ERROR_NETWORK straight away, and
            // neither the service nor loginHandlerMap is touched.
            if (networkStatusOK(this.cordova.getActivity().getApplicationContext())){
	            final String uName = args.getString(0);
	            final String uPswd = args.getString(1);
	            
	            // The same shared instance is used afterwards by the topic actions and the handle
	            // actions, so logging in also sets the service they will use.
	            mqttService = AlneTro_MqttService.sharedMessenger();
	            mqttService.initProperties(this.cordova.getActivity());
	            mqttService.notificationClassName =  MqttServiceNotificationCallbackImp.class.getName();

	            // One handler object fills all four listener slots on the service, so login,
	            // logout, message and connection-lost events for this login reach the same set of
	            // callbacks.
	            LoginCallbackHandler lhandler = new LoginCallbackHandler();
	            mqttService.setOnLoginListener(lhandler);
				mqttService.setOnMessageArrivedListenerForLogin(lhandler);
				mqttService.setOnConnectionLostForLogin(lhandler);
				mqttService.setOnLogoutListener(lhandler);
	            
	            // Stored so the later logout and listener-setter actions can find this handler by
	            // its fixed key.
	            this.loginHandlerMap.put("loginHandler", lhandler);
	            mqttService.loginPushService(uName,uPswd) ;
	            // The current request's callback becomes the onLogin target; the NO_RESULT with
	            // keepCallback below keeps it open until onLogin answers with success or error.
	            lhandler.setOnLoginCallback(callbackContext);
	            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
	            result.setKeepCallback(true);
	            callbackContext.sendPluginResult(result);
		    } else {
		    	callbackContext.error(ERROR_NETWORK);
		    }	                 
       
        } else if (action.equals(LOGOUTPS_ACTION)) {
            Log.i(TAG, "==>logoutPushService action begin");
            LoginCallbackHandler loginHandler = this.loginHandlerMap.get("loginHandler");
            // Logout needs both the service and a handler stored by an earlier login; without
            // either, the request fails at once with ERROR_LOGOUT_FAIL.
            if (mqttService == null || loginHandler == null) {
                callbackContext.error(ERROR_LOGOUT_FAIL);
                return true;
            }
            mqttService.logoutPushService();
            // The logout request's callback is held open by the NO_RESULT below until onLogout
            // calls success or error on it.
            loginHandler.setOnLogoutCallback(callbackContext);
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT) ;
            result.setKeepCallback(true) ;
            callbackContext.sendPluginResult(result) ;
        } else if (action.equals(SUBSCRIBETOPIC_ACTION)) {
            Log.i(TAG, "==>subscribeTopic action begin");
            // Arguments are [topicFilter, qos, invocationContext]; optJSONObject gives null when
            // the third entry is absent or not an object.
            final String topicFilter = args.getString(0);
            int qos = args.getInt(1);
            JSONObject invocationContext = args.optJSONObject(2);
            // GeneralCallback answers this request exactly once, with success or error, carrying
            // the invocationContext back.
            mqttService.subscribe(topicFilter, qos, new GeneralCallback(invocationContext, callbackContext));
        } else if (action.equals(UNSUBSCRIBETOPIC_ACTION)) {
            Log.i(TAG, "==>unsubscribeTopic action begin");
            // Arguments are [topicFilter, invocationContext], with the context optional as in
            // subscribeTopic.
            final String topicFilter = args.getString(0);
            JSONObject invocationContext = args.optJSONObject(1);
            mqttService.unsubscribe(topicFilter, new GeneralCallback(invocationContext, callbackContext));
        } else if (action.equals(SENDINFO_ACTION)) {
            Log.i(TAG, "==>sendInfo action begin");
            // args[0] must be an object with destinationName, qos, payload and retained. Here the
            // payload is read as a string, unlike the byte array that messageFromJSON reads for a
            // will message.
            final JSONObject jsMsg = args.getJSONObject(0);
            Log.i(TAG, "==>doSend doSend jsMsg:" + jsMsg);
            String topic = jsMsg.getString(DESTINATION_NAME);
            int qos = jsMsg.getInt(QOS) ;
            String payload = jsMsg.getString(PAYLOAD);
            Boolean retained = jsMsg.getBoolean(RETAINED);
            JSONObject invocationContext = args.optJSONObject(1);           
            // The token returned by publish is not stored in sentMessageMap here, so
            // deliveryComplete has no JSON to send for this message.
            mqttService.publish(topic, payload, qos, retained, new GeneralCallback(invocationContext, callbackContext));
        } else if (action.equals(SET_ON_MESSAGEAVD_LISTENER)){
            Log.i(TAG, "==>setOnMessageArrivedListenerForLogin  begin");
            // Reads the handler stored by loginPushService; the NO_RESULT with keepCallback keeps
            // this callback open for every message arriving through the login listener.
            LoginCallbackHandler loginHandler = this.loginHandlerMap.get("loginHandler");
            loginHandler.setMessageArrivedCallback(callbackContext);
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT) ;
            result.setKeepCallback(true) ;
            callbackContext.sendPluginResult(result) ;
        } else if (action.equals(SET_ON_CONNECTIONLOST_LISTENER)){
            Log.i(TAG, "==>setOnConnectionLostForLogin begin");
            // Same lookup as above; this callback receives the {errorMessage, errorCode} object
            // each time the login connection is lost.
            LoginCallbackHandler loginHandler = this.loginHandlerMap.get("loginHandler");
            loginHandler.setConnectionLostCallback(callbackContext);
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT) ;
            result.setKeepCallback(true) ;
            callbackContext.sendPluginResult(result) ;
        } else if (action.equals(SET_ON_ONLOGIN_LISTENER)) {
        	Log.i(TAG, "==>setOnLoginListener begin");
            // Replaces the login callback set by loginPushService, so the onLogin result goes to
            // this request's callback instead.
            LoginCallbackHandler loginHandler = this.loginHandlerMap.get("loginHandler");
            loginHandler.setOnLoginCallback(callbackContext);
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT) ;
            result.setKeepCallback(true) ;
            callbackContext.sendPluginResult(result) ;
        } else if (action.equals(SET_ON_ONLOGOUT_LISTENER)) {
        	Log.i(TAG, "==>setOnLogoutListener begin");
            // Replaces any logout callback, including one set by logoutPushService, for the next
            // onLogout result.
            LoginCallbackHandler loginHandler = this.loginHandlerMap.get("loginHandler");
            loginHandler.setOnLogoutCallback(callbackContext);
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT) ;
            result.setKeepCallback(true) ;
            callbackContext.sendPluginResult(result) ;
        }else {
	        // first get the client corresponding to this handle
			if (action.equals(GET_CLIENT_ACTION)) {
				// getClient also initialises the shared service with the activity, so the handle
				// path works without a prior login.
				mqttService = AlneTro_MqttService.sharedMessenger();
				mqttService.initProperties(this.cordova.getActivity());
				// Arguments are [address, port, clientId, useSSL]; port must be an int and useSSL
				// a boolean, or getInt and getBoolean throw.
				String address = args.getString(0);
				final int port = args.getInt(1);
				final String clientId = args.getString(2);
				boolean useSSL = args.getBoolean(3);
				Log.i(TAG, ">>>useSSL:" + useSSL);
				String uri;
				if (useSSL)
					uri = "ssl://" + address + ":" + port;
				else
					uri = "tcp://" + address + ":" + port;
				final String clientHandle = uri + ":" + clientId;
				// The client is created with automatic acknowledgement, and the service
				// notification class is set on it just below.
				MqttAndroidClient client = mqttService.initClient(address,port,clientId,useSSL,cordova.getActivity(), MqttAndroidClient.Ack.AUTO_ACK) ;
				client.setServiceNotificationCallback(MqttServiceNotificationCallbackImp.class);
	            ClientCallbackHandler handler = new ClientCallbackHandler();
	            // The OriginMqttCallbackHandler receives client events for this handle and
	            // forwards them to the ClientCallbackHandler through the ConnectCallbacks
	            // interface.
	            OriginMqttCallbackHandler mqttCallbackHandler = new OriginMqttCallbackHandler(clientHandle);
	            mqttCallbackHandler.setConnectCallbacks(handler);
				client.setCallback(mqttCallbackHandler);
				// A repeated getClient with the same address, port, id and scheme produces the
				// same handle and replaces both map entries.
				this.clientMap.put(clientHandle, client);
	            this.handlerMap.put(clientHandle, handler);
	            // The handle goes back to JavaScript, which must pass it as args[0] to every
	            // handle-based action that follows.
	            callbackContext.success(clientHandle);
	            return true;
			} else {
				// Every non-getClient action in this branch reads its handle from args[0], so
				// their own arguments start at index 1.
				final String clientHandle = args.getString(0);
		        final MqttAndroidClient client = this.clientMap.get(clientHandle);
		        final ClientCallbackHandler handler = this.handlerMap.get(clientHandle);
		        // An unknown handle stops here with ERROR_HANDLE, before the action name is even
		        // checked.
		        if (client == null) {
		            callbackContext.error(ERROR_HANDLE) ;
		        } else {
					// acknowledge message
					if (action.equals(ACKNOWLEDGE_RECEIPT_ACTION)) {
	                	// args[1] is the message id; the result of acknowledgeMessage decides
	                	// between success and the fixed ERROR_ACK message.
	                	String messageId = args.getString(1);
	                    if (client.acknowledgeMessage(messageId))
	                    	callbackContext.success();
	                    else
	                    	callbackContext.error(ERROR_ACK);
		                return true;
		            }	            
		            // connect
		            if (action.equals(CONNECT_ACTION)) {
		            	Log.i(TAG, "==>doConnect action begin");
				        // The network check is made only for connect; the other handle actions go
				        // to the service without it.
				        if (networkStatusOK(this.cordova.getActivity().getApplicationContext())){
				            doConnect(args, callbackContext, client);
					    } else {
					    	callbackContext.error(ERROR_NETWORK);
					    }	
		            } else if (action.equals(DISCONNECT_ACTION)) {
		            	Log.i(TAG, "==>disconnet action begin");
		            	// The handler is passed so that a successful disconnect can report the
		            	// loss, release its callbacks and drop the handle.
		            	doDisconnect(args, callbackContext, clientHandle, client,
		                        handler);
		            } else if (action.equals(SEND_ACTION)) {
		            	Log.i(TAG, "==>doSend action begin");
		            	doSend(args, callbackContext, client);
		            } else if (action.equals(SUBSCRIBE_ACTION)) {
		            	Log.i(TAG, "==>doSubscribe action begin");
		            	doSubscribe(args, callbackContext, client);
		            } else if (action.equals(UNSUBSCRIBE_ACTION)) {
		            	Log.i(TAG, "==>doUnsubscribe action begin");
		            	doUnsubscribe(args, callbackContext, client);
		            } else if (action.equals(SET_ON_CONNECTIONLOST_CALLBACK)) {
		                // Like the login listeners, this callback is kept open with NO_RESULT so
		                // it can receive every later connection-lost event for this handle.
		                handler.setConnectionLostCallback(callbackContext);
		                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT) ;
		                result.setKeepCallback(true) ;
		                callbackContext.sendPluginResult(result) ;
		            } else if (action.equals(SET_ON_MESSAGE_DELIVERED_CALLBACK)) {
		                // Receives the stored message JSON each time deliveryComplete finds a
		                // token recorded by doSend.
		                handler.setDeliveryCompleteCallback(callbackContext);
		                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT) ;
		                result.setKeepCallback(true) ;
		                callbackContext.sendPluginResult(result) ;
		            } else if (action.equals(SET_ON_MESSAGE_ARRIVED_CALLBACK)) {
		                // Receives each incoming message as JSON, for as long as the handle stays
		                // registered.
		                handler.setMessageArrivedCallback(callbackContext);
		                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT) ;
		                result.setKeepCallback(true) ;
		                callbackContext.sendPluginResult(result) ;
		            } else {
		                // Returning false lets Cordova treat the call as an unknown action.
		                Log.i(TAG, "Unrecognised action '" + action + "'");
		                return false;
		            }
		        }
			}      
        }
		// All handled branches fall through to here; their results are delivered through
		// callbackContext, now or later.
		return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.cordova.CordovaPlugin#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Releases each client's resources when the plugin is destroyed; the entries stay in
        // clientMap and handlerMap.
        super.onDestroy();
        // clean up all the clients
        for (MqttAndroidClient client : clientMap.values()) {
            client.unregisterResources();
        }

    }

    /**
     * Reads topicFilter from args[1] and the optional context from args[2]; the unsubscribe goes
     * through the shared service, and the client argument is not used for the call.
     */
    private void doUnsubscribe(JSONArray args,
            CallbackContext callbackContext, MqttAndroidClient client)
            throws JSONException {
        final String topicFilter = args.getString(1);
        JSONObject invocationContext = args.optJSONObject(2);
        mqttService.unsubscribe(topicFilter, new GeneralCallback(invocationContext, callbackContext));
    }

    /**
     * Arguments are [handle, topicFilter, qos, invocationContext]; as with unsubscribe, the
     * request goes to the shared service rather than the client argument.
     */
    private void doSubscribe(JSONArray args, CallbackContext callbackContext,
            MqttAndroidClient client) throws JSONException {
        final String topicFilter = args.getString(1);
        int qos = args.getInt(2);
        JSONObject invocationContext = args.optJSONObject(3);
        mqttService.subscribe(topicFilter, qos, new GeneralCallback(invocationContext, callbackContext));
    }

    /**
     * Reads [handle, message, invocationContext] and publishes through the shared service; the
     * message object needs destinationName, qos, a string payload and retained, or a JSONException
     * is thrown.
     */
    private void doSend(JSONArray args,
            CallbackContext callbackContext, MqttAndroidClient client)
            throws JSONException {
    	final JSONObject jsMsg = args.getJSONObject(1);
    	Log.i(TAG, "==>doSend doSend jsMsg:" + jsMsg);
        String topic = jsMsg.getString(DESTINATION_NAME);
        int qos = jsMsg.getInt(QOS) ;
        String payload = jsMsg.getString(PAYLOAD);
        Boolean retained = jsMsg.getBoolean(RETAINED);
        JSONObject invocationContext = args.optJSONObject(2);       
        IMqttDeliveryToken token = mqttService.publish(topic, payload, qos, retained, new GeneralCallback(invocationContext, callbackContext));
        // The returned token is the key deliveryComplete later uses to find and remove this same
        // JSON object.
        sentMessageMap.put(token, jsMsg);
    }

    /**
     * Reads [handle, timeout, invocationContext] and disconnects through the shared service. The
     * anonymous subclass adds cleanup on top of the plain GeneralCallback reply.
     */
    private void doDisconnect(JSONArray args,
            CallbackContext callbackContext, String clientHandle,
            MqttAndroidClient client, final ClientCallbackHandler handler)
            throws JSONException {
    	int timeout = args.getInt(1);
        final JSONObject invocationContext = args.optJSONObject(2);
        final ClientCallbackHandler handlerCopy = handler;
        final String clientHandleCopy = clientHandle;
        mqttService.disconnectWithTimeout(timeout, new GeneralCallback(invocationContext, callbackContext){
        	public void onDisconnect(boolean isSuccess, IMqttToken iMqttToken,
					Throwable throwable) {
        		// The super call answers the disconnect request first, so JavaScript gets its
        		// result before the connection-lost event below.
        		super.onDisconnect(isSuccess, iMqttToken, throwable);
        		if (isSuccess) {
                    // A null cause makes the lost-connection callback report errorCode 0 and
                    // errorMessage "none", marking a requested disconnect.
                    handlerCopy.connectionLost(null);

                    // null all the callbacks
                    handlerCopy.cleanup();
                    // The maps change only after a successful disconnect; on failure the handle
                    // stays valid and can be retried.
                    handlerMap.remove(clientHandleCopy);
                    clientMap.remove(clientHandleCopy);
                }
        	}
        });
    }

    /**
     * Arguments are [handle, timeout, cleanSession, userName, password, keepAlive, will, useSSL,
     * sslProperties, invocationContext]. The reads before the try throw JSONException to execute;
     * sslProperties must be present as an object even when useSSL is false.
     */
    private void doConnect(JSONArray args,
            CallbackContext callbackContext, MqttAndroidClient client)
            throws JSONException {

        int timeout = args.getInt(1); // timeout in seconds
        boolean cleanSession = args.getBoolean(2);
        Log.i(TAG, "cleanSession:"+cleanSession );
        String uName = args.getString(3);
        String uPswd = args.getString(4);
        int keepAlive = args.getInt(5);
        JSONObject jsWillMsg = args.optJSONObject(6);
        boolean useSSL = args.getBoolean(7);
        JSONObject jsSslProperties = args.getJSONObject(8);
        JSONObject invocationContext = args.optJSONObject(9);
        try {

            // connect
            final MqttConnectOptions conOpt = new MqttConnectOptions();

            // mandatory
            conOpt.setCleanSession(cleanSession);
            // The connection timeout and keep-alive interval are both set in seconds on the Paho
            // options.
            conOpt.setConnectionTimeout(timeout);
            conOpt.setKeepAliveInterval(keepAlive);

            // The protocol level is fixed to MQTT 3.1 whatever the caller passes.
            conOpt.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);

            // optional - otherwise not set
            if (uName.length() > 0) {
                // An empty user name or password leaves that option unset, so the server sees no
                // credential at all rather than an empty one.
                conOpt.setUserName(uName);
            }
            if (uPswd.length() > 0) {
                conOpt.setPassword(uPswd.toCharArray());
            }

            // optional last will message
            if (jsWillMsg != null) {
                // The will payload must be a JSON array of ints; messageFromJSON throws
                // IllegalArgumentException otherwise, and the catch below turns that into an error
                // result.
                MqttMessage willMessage = messageFromJSON(jsWillMsg);
                String topic = jsWillMsg.getString(DESTINATION_NAME);
                conOpt.setWill(topic, willMessage.getPayload(),
                        willMessage.getQos(), willMessage.isRetained());
            }

            // optional SSL using a keystore from the app assets
            if (useSSL) {
                // The keystore path names an app asset and is trimmed before opening; a missing
                // asset throws and is reported through createError.
                String keyPath = jsSslProperties.getString("keyStorePath")
                        .trim();
                String keyPswd = jsSslProperties.getString("keyStorePassword");
                InputStream keyStore = cordova.getActivity().getAssets()
                        .open(keyPath);
                try {
                    SSLSocketFactory theFact = client.getSSLSocketFactory(keyStore,
                            keyPswd);
                    conOpt.setSocketFactory(theFact);
                } finally {
                    // The stream is closed in finally, so it is released even when building the
                    // socket factory fails.
                    keyStore.close();
                }
            }

            // ConnectCallback keeps the JavaScript callback open on both success and failure.
            mqttService.connect(conOpt,new ConnectCallback(invocationContext, callbackContext)) ;
           
        } catch (Exception e) {
        	// Any exception here, including JSON, asset, SSL and will-message errors, ends the
        	// request with the createError shape, and the service's connect is not called.
        	Log.e("exception", "ex");
            callbackContext.error(createError(e, invocationContext));
            Log.e("sslconn", "ssl", e);
        }
    }

    /**
     * Helper class which handles callbacks from individual
     * clients/operations/etc.
     */
    public class ConnectCallback implements OriginActionListener.ConnectCallbacks {
        /**
         * used to pass back context for this request
         */
        private final JSONObject invocationContext;
        /**
         * Used to make the appropriate callback to the Cordova GUI
         */
        private final CallbackContext cordovaCallback;

        /**
         * Creates a connect callback handler for a particular Cordova request.
         * 
         * @param invocationContext
         *            JS invocation context
         * @param callbackContext
         *            JS callback context
         */
        private ConnectCallback(JSONObject invocationContext,
                CallbackContext callbackContext) {
            // Each connect request gets its own instance, so the context and callback belong to
            // that request only.
            this.invocationContext = invocationContext;
            this.cordovaCallback = callbackContext;
        }

        @SuppressWarnings("deprecation")
		public void onSuccess(IMqttToken token) {
            // Sends {"invocationContext": ...} with OK status; when no context was passed,
            // org.json's put with null leaves the key out.
            JSONObject callbackResult = new JSONObject();
            try {
                callbackResult.put("invocationContext", invocationContext);
            } catch (JSONException e) {
                // this is extremely unlikely to ever happen (only if there is
                // already corruption in the invocationContext)
                // but for completeness we will make the callback.
                cordovaCallback.error(e.getMessage());
            }
            Log.i(TAG, "operation Success(" + cordovaCallback + ")");    
            PluginResult result = new PluginResult(PluginResult.Status.OK,
                    callbackResult);
            // Keeping the callback lets the same JavaScript callback receive later results for
            // this connect request.
            result.setKeepCallback(true);
            cordovaCallback.sendPluginResult(result);
        }

        /**
         * Example: an MqttException with reason code 32103 gives errorCode 32103; any other
         * Throwable gives -1, and a null exception gives errorMessage "null".
         */
        @SuppressWarnings("deprecation")
		public void onFailure(IMqttToken token, Throwable exception) {
            // get the specific error code if we can
            int errorNumber = generalError;
            if (exception instanceof MqttException)
                errorNumber = ((MqttException) exception).getReasonCode();
            PluginResult result;
            JSONObject callbackResult = new JSONObject();
            try {
                callbackResult.put("invocationContext", invocationContext);
                String errorMsg = exception != null ? exception.getLocalizedMessage()
                        : "null";
                callbackResult.put("errorMessage",errorMsg);
                callbackResult.put("errorCode", errorNumber);
                Log.i(TAG, "operation failure(" + cordovaCallback + ", {"
                        + callbackResult + "})");
                result = new PluginResult(PluginResult.Status.ERROR,
                        callbackResult);
            } catch (JSONException e) {
                // this is extremely unlikely to ever happen (only if there is
                // already corruption in the invocationContext)
                Log.i(TAG, "connection failure (" + e + ")");
                result = new PluginResult(PluginResult.Status.ERROR,
                        e.toString());
            }
           
            // Failure also keeps the callback, matching onSuccess, so the JavaScript callback
            // stays registered either way.
            result.setKeepCallback(true);
            cordovaCallback.sendPluginResult(result);       
        }

        /**
         * Maps the service's single boolean outcome onto the success and failure reporting above.
         */
        @Override
        public void onConnect(boolean isSuccess, IMqttToken asyncActionToken,
                Throwable cause) {
              if (isSuccess){
              this.onSuccess(asyncActionToken);
              } else {
              this.onFailure(asyncActionToken, cause);
              }
        }

        /**
         * These events are reported through the per-handle ClientCallbackHandler, so the connect
         * callback ignores them.
         */
        @Override
        public void onMessageArrived(String topic, MqttMessage message) {
        }

        @Override
        public void onConnectionLost(Throwable cause) {
        }

        @Override
        public void onDeliveryComplete(IMqttDeliveryToken token) {
        }

    }

    /**
     * Helper class which handles callbacks from individual
     * clients/operations/etc.
     */
    private class GeneralCallback implements
			OriginActionListener.UnsubscribeCallbacks,
			OriginActionListener.SubscribeCallbacks,
			OriginActionListener.PublishCallbacks,
			OriginActionListener.DisconnectCallbacks {
        /**
         * used to pass back context for this request
         */
        private final JSONObject invocationContext;
        /**
         * Used to make the appropriate callback to the Cordova GUI
         */
        private final CallbackContext cordovaCallback;

        /**
         * Creates a general callback handler for a particular Cordova request.
         * 
         * @param invocationContext
         *            JS invocation context
         * @param callbackContext
         *            JS callback context
         */
        private GeneralCallback(JSONObject invocationContext,
                CallbackContext callbackContext) {
            // One instance per subscribe, unsubscribe, publish or disconnect request; it answers
            // that request once.
            this.invocationContext = invocationContext;
            this.cordovaCallback = callbackContext;
        }

        /**
         * success() does not keep the callback, so Cordova releases it after this single reply.
         */
        @SuppressWarnings("deprecation")
		public void onSuccess(IMqttToken token) {
            JSONObject callbackResult = new JSONObject();
            try {
                callbackResult.put("invocationContext", invocationContext);
            } catch (JSONException e) {
                // this is extremely unlikely to ever happen (only if there is
                // already corruption in the invocationContext)
                // but for completeness we will make the callback.
                cordovaCallback.error(e.getMessage());
            }
            Log.i(TAG, "operation Success(" + cordovaCallback + ")");
            cordovaCallback.success(callbackResult);
        }

        /**
         * Builds {invocationContext, errorMessage, errorCode} with the same code rules as
         * ConnectCallback.onFailure and sends it through error(), which also ends the callback.
         */
        @SuppressWarnings("deprecation")
		public void onFailure(IMqttToken token, Throwable exception) {
            // get the specific error code if we can
            int errorNumber = generalError;
            if (exception instanceof MqttException)
                errorNumber = ((MqttException) exception).getReasonCode();
            JSONObject callbackResult = new JSONObject();
            try {
                callbackResult.put("invocationContext", invocationContext);
                String errorMsg = exception != null ? exception.getLocalizedMessage()
                        : "null";
                callbackResult.put("errorMessage",
                        errorMsg);
                callbackResult.put("errorCode", errorNumber);
                Log.i(TAG, "operation failure(" + cordovaCallback + ", {"
                        + callbackResult + "})");
                cordovaCallback.error(callbackResult);
            } catch (JSONException e) {
                // this is extremely unlikely to ever happen (only if there is
                // already corruption in the invocationContext)
                cordovaCallback.error(e.getMessage());
            }
        }

		/**
		 * Each of the four operation callbacks maps isSuccess to onSuccess or onFailure in the
		 * same way, so every operation replies in one shape.
		 */
		@Override
		public void onDisconnect(boolean isSuccess, IMqttToken iMqttToken,
				Throwable throwable) {
			if (isSuccess){
				this.onSuccess(iMqttToken);
            } else {
            	this.onFailure(iMqttToken, throwable);
            }
			
		}

		@Override
		public void onPublish(boolean isSuccess, IMqttToken iMqttToken,
				Throwable throwable) {
			if (isSuccess){
				this.onSuccess(iMqttToken);
            } else {
            	this.onFailure(iMqttToken, throwable);
            }
			
		}

		@Override
		public void onSubscribe(boolean isSuccess, IMqttToken iMqttToken,
				Throwable throwable) {
			if (isSuccess){
				this.onSuccess(iMqttToken);
            } else {
            	this.onFailure(iMqttToken, throwable);
            }
			
		}

		@Override
		public void onUnsubscribe(boolean isSuccess, IMqttToken iMqttToken,
				Throwable throwable) {
			if (isSuccess){
				this.onSuccess(iMqttToken);
            } else {
            	this.onFailure(iMqttToken, throwable);
            }
			
		}
    }

    /**
     * Builds {invocationContext, errorMessage, errorCode} for exceptions raised before a connect
     * is attempted; a null localized message falls back to toString(), and the code is the MQTT
     * reason code or -1.
     */
    private JSONObject createError(Exception e, JSONObject invocationContext)
            throws JSONException {
        JSONObject callbackResult = new JSONObject();
        try {
            callbackResult.put("invocationContext", invocationContext);
            String errorMessage = e.getLocalizedMessage();
            if (errorMessage == null)
                errorMessage = e.toString();
            callbackResult.put("errorMessage", errorMessage);
            // get the specific error code if we can
            if (e instanceof MqttException)
                callbackResult.put("errorCode", ((MqttException) e).getReasonCode());
            else
                callbackResult.put("errorCode", generalError);
        } catch (JSONException e2) {
            // this is extremely unlikely to ever happen (only if there is
            // already corruption in the invocationContext)
            Log.e(TAG, e2.getMessage());
        }
        // Any JSONException is logged inside, so this returns the object even if some keys failed.
        return callbackResult;
    }
    
    /**
     * Set MqttMessage fields
     * 
     * @param jsMsg
     * @return MqttMessage
     */
    private MqttMessage messageFromJSON(JSONObject jsMsg) {
        // Throws IllegalArgumentException when the payload array is missing or holds non-integers. qos defaults to 0
        // and retained defaults to false when those keys are absent.
        MqttMessage mqttMsg = null;
        try {
            JSONArray jsPayload = jsMsg.getJSONArray(PAYLOAD);
            // Each int is cast to a byte, the reverse of the masking in messageArrived: 255
            // becomes -1, and values outside 0..255 keep only their low 8 bits, so 256 becomes 0.
            byte[] payload = new byte[jsPayload.length()];
            for (int i = 0; i < jsPayload.length(); i++) {
                payload[i] = (byte) jsPayload.getInt(i);
            }
            mqttMsg = new MqttMessage(payload);
            mqttMsg.setQos(jsMsg.optInt("qos", 0));
            mqttMsg.setRetained(jsMsg.optBoolean("retained", false));

        } catch (JSONException e) {
            Log.e(TAG, "messageFromJSON", e);
            // Wrapped as an unchecked exception, so the caller's catch of Exception in doConnect
            // turns it into an error callback.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return mqttMsg;

    }

}
