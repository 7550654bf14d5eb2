/*
 * Collects app and device identity and reads SDK settings from properties files. The constructor
 * fills the identity fields from the Context and build constants, and it takes an app name from a
 * bundled asset properties file, with the package name as the fallback. getServerUri finds a
 * server URL, and a value in the asset file wins over one in a classpath file named after the
 * config. initLog reads the SDK version from that classpath file and then, through reflection,
 * gives a logger the context and enables analytics. analysis logs a JSON record and sends it, so
 * callers run initLog first to get the version they pass to it.
 */
package com.alnetro.application;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import org.json.JSONObject;

public class ApplicationInfo {

	private String logTag = "ApplicationInfo";

	String appName;

	String appID;
	
	String deviceId;

	String osType = "Android";

	String osVersion = android.os.Build.VERSION.RELEASE;

	String deviceModel = android.os.Build.MODEL;

	String deviceCpu = android.os.Build.CPU_ABI;

	/**
	 * Stays null until initLog finds an SDKVersion key in the classpath properties file.
	 */
	String sdkVersion;

	/**
	 * Holds only the constructor argument; the static getServerUri returns its result and does not
	 * store it here.
	 */
	String serverUri;
	
	/**
	 * App name from the asset properties file, or the package name when the key is absent or the
	 * file cannot be read.
	 */
	String haierAPPName;

	public ApplicationInfo(Context context, String uri) {

		appName = context.getApplicationInfo().loadLabel(context.getPackageManager())
				.toString();
		
		appID = context.getPackageName();
		
		deviceId = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		
		serverUri = uri;
		
		Properties properties = new Properties();
		InputStream assetIn = null;
		// An IOException, such as a missing asset, leaves the package name as the app name.
		try {
			assetIn = context.getAssets().open("AlneTro.properties");
			properties.load(assetIn);
			
			if (properties.get("HaierAPPName") != null) {
				haierAPPName = properties.get("HaierAPPName").toString();
			}else {
				haierAPPName = appID;
			}
			
		} catch (IOException e) {
			haierAPPName = appID;
		} finally {
			// Runs on every path, so the asset stream is released even when loading fails.
			closeQuietly(assetIn);
		}
		
	}
	
	/**
	 * Looks up the key configName + "_ServerURL". For configName "AlneTro_Camera" it checks
	 * AlneTro_Camera_ServerURL in the asset file first, then in AlneTro_Camera.properties loaded
	 * as a resource beside className. The asset value wins. The classpath file must exist even
	 * when the asset has the value, and a RuntimeException is thrown if it is absent or if neither
	 * source holds the key.
	 */
	public static String getServerUri(String className, String configName, Context context) {
		String serverUri = null;
		String serverUriName = configName + "_ServerURL";
		Properties properties = new Properties();
		InputStream assetIn = null;
		
		try {
			assetIn = context.getAssets().open("AlneTro.properties");
			properties.load(assetIn);
			if (properties.get(serverUriName) != null) {
				serverUri = properties.get(serverUriName).toString();
			}
			
		} catch (IOException e) {
			serverUri = null;
		} finally {
			closeQuietly(assetIn);
		}

		
		InputStream is = null;
		try {
			is = Class.forName(className).getResourceAsStream(
					configName + ".properties");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (null == is) {
			throw new RuntimeException(configName + ".properties is not exist!");
		}
		String temp = null;
		try {
			// Loads into the same Properties object and merges over the asset keys; temp is only
			// used when the asset gave no value.
			properties.load(is);
			if (properties.get(serverUriName) != null) {
				temp = properties.get(serverUriName).toString();
			}
		} catch (IOException e) {
		} finally {
			closeQuietly(is);
		}
		if (null != serverUri) {
		}else if (null != temp) {
			serverUri = temp;
		}else {
			throw new RuntimeException(serverUriName + "is not configed");
		}
		
		return serverUri;
	}

	/**
	 * Swallows close failures, so cleanup in finally blocks never changes how the caller finishes.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public String getHaierAPPName() {
		return haierAPPName;
	}
	
	public String getSdkVersion() {
		return sdkVersion;
	}

	public String getAppName() {
		return appName;
	}

	public String getOsType() {
		return osType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getAppID() {
		return appID;
	}

	public String getDeviceCpu() {
		return deviceCpu;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	public String getServerUri() {
		return serverUri;
	}

	public void initLog(String className, String configName, Context context) {

		InputStream is = null;
		try {
			is = Class.forName(className).getResourceAsStream(
					configName + ".properties");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			// Returns before the version read and before the logger setup when the class cannot be
			// found.
			return;
		}
		Properties properties = new Properties();
		try {
			properties.load(is);
			if (properties.getProperty("SDKVersion") != null) {
				sdkVersion = properties.getProperty("SDKVersion").toString();
			}
		} catch (IOException e) {
			return;
		} finally {
			closeQuietly(is);
		}

		// Any failure here, including the logger or analytics class being absent, is swallowed and
		// leaves only sdkVersion set.
		try {
			final Class<?> loggerClass = Class
					.forName("com.worklight.common.Logger");
			final Class<?> wlanalyticsClass = Class
					.forName("com.worklight.common.WLAnalytics");

			final Method setContext = loggerClass.getMethod("setContext",
					Context.class);
			final Method enableAnalytics = wlanalyticsClass.getMethod(
					"enable", new Class[] {});

			// The null receiver invokes both methods as static methods.
			setContext.invoke(null, context);
			enableAnalytics.invoke(null, new Object[] {});

		} catch (Exception e) {
		}

	}

	/**
	 * Builds {"sdkName": configName, "sdkVersion": version} and writes it to the Android log. It
	 * then logs it reflectively under "sdkAnalytics" and sends it. Any exception silently stops
	 * the remaining steps.
	 */
	public void analysis(String configName, String version) {

		JSONObject metadata = new JSONObject();

		try {
			metadata.put("sdkName", configName);
			metadata.put("sdkVersion", version);
			Log.i(logTag, metadata.toString());
			
	        final Class<?> wlcommon = Class
	                .forName("com.worklight.common.WLAnalytics");
	        
	        final Method log = wlcommon.getMethod("log", 
	        		new Class[] {String.class , JSONObject.class});
	        final Method sendLog = wlcommon.getMethod("send", new Class[] {});
	    
	        
	        log.invoke(null,  new Object[] {"sdkAnalytics",metadata});
	        sendLog.invoke(null);

			
		} catch (Exception e) {
		}

	}

}
