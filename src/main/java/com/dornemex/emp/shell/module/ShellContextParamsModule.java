/*
 * Singleton holding launch parameters: load copies manifest meta-data into fields and
 * MelvenixConfiguration.ip, and returns false when mcloud_endpoint, open_endpoint or
 * melvenix_server is missing or blank. Account and password come fresh from UserPrefs on each call
 * and push ids live in AppSPConfigModule, so only meta-data values are cached here. Methods
 * needing a Context use the one from initContext or, before that, the application's global
 * context.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.UserPrefs;

import java.io.File;

/**
 * 应用壳的运行参数。服务器地址等由 AndroidManifest 中 application 的 meta-data 给出：
 * <ul>
 * <li>mcloud_endpoint：云平台(登录认证)的地址，必须</li>
 * <li>open_endpoint：开放平台的地址，必须</li>
 * <li>melvenix_server：API及文档服务器的地址(MelvenixConfiguration.ip)，必须</li>
 * <li>cust_3gno、cust_name：企业号及企业名称</li>
 * <li>contact_style：选人界面的样式</li>
 * <li>bosstalkshow：老板说公众号的id</li>
 * </ul>
 */
public class ShellContextParamsModule {

	public static final String META_MCLOUD_ENDPOINT = "mcloud_endpoint";
	public static final String META_OPEN_ENDPOINT = "open_endpoint";
	public static final String META_MELVENIX_SERVER = "melvenix_server";
	public static final String META_CUST_3GNO = "cust_3gno";
	public static final String META_CUST_NAME = "cust_name";
	public static final String META_CONTACT_STYLE = "contact_style";
	public static final String META_BOSSTALKSHOW = "bosstalkshow";

	private static final String SP_DEVICE_TOKEN = "push_device_token";
	private static final String SP_CHANNEL_ID = "push_channel_id";

	private static ShellContextParamsModule instance;

	private Context context;
	private String mCloudEndPoint;
	private String openEndPoint;
	private String curCust3gNo = "";
	private String curCustName = "";
	private String contactStyle = "A"; // the people picker's list: "A" the address book A-Z, "B" recent contacts
	private String checkFlag = "";

	/** 老板说公众号的id，没有配置时为null */
	public String bosstalkshow;

	public static synchronized ShellContextParamsModule getInstance() {
		if (instance == null) {
			instance = new ShellContextParamsModule();
		}
		return instance;
	}

	public ShellContextParamsModule initContext(Context ctx) {
		// The application context is kept when there is one, so the singleton does not hold on to
		// an activity passed in.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		return this;
	}

	private Context context() {
		return context != null ? context : MelvenixApplication.getContext();
	}

	/** 读取 meta-data，缺少必须的项时返回false */
	public boolean load() {
		Bundle meta;
		try {
			ApplicationInfo info = context().getPackageManager().getApplicationInfo(
					context().getPackageName(), PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		if (meta == null) {
			return false;
		}
		// Both endpoints are assigned before the check, so after a false return they may already
		// hold new values or null.
		mCloudEndPoint = metaString(meta, META_MCLOUD_ENDPOINT);
		openEndPoint = metaString(meta, META_OPEN_ENDPOINT);
		String server = metaString(meta, META_MELVENIX_SERVER);
		if (mCloudEndPoint == null || openEndPoint == null || server == null) {
			return false;
		}
		// Only one trailing slash is cut: "abc/" becomes "abc", "abc//" becomes "abc/".
		MelvenixConfiguration.ip = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
		// Optional keys replace the defaults only when present; bosstalkshow is assigned
		// unconditionally, so a reload without it sets it back to null.
		if (metaString(meta, META_CUST_3GNO) != null) {
			curCust3gNo = metaString(meta, META_CUST_3GNO);
		}
		if (metaString(meta, META_CUST_NAME) != null) {
			curCustName = metaString(meta, META_CUST_NAME);
		}
		if (metaString(meta, META_CONTACT_STYLE) != null) {
			contactStyle = metaString(meta, META_CONTACT_STYLE);
		}
		bosstalkshow = metaString(meta, META_BOSSTALKSHOW);
		return true;
	}

	/** 数字形式的值在 meta-data 中是整数，统一取为字符串 */
	static String metaString(Bundle meta, String key) {
		// Bundle.get returns the typed value, so an Integer 12345 becomes "12345"; values that
		// trim to empty count as absent.
		Object value = meta.get(key);
		if (value == null) {
			return null;
		}
		String s = String.valueOf(value).trim();
		return s.length() == 0 ? null : s;
	}

	public String getmCloudEndPoint() {
		return mCloudEndPoint;
	}

	public String getOpenEndPoint() {
		return openEndPoint;
	}

	public String getCurCust3gNo() {
		return curCust3gNo;
	}

	public String getCurCustName() {
		return curCustName;
	}

	public String getContactStyle() {
		return contactStyle;
	}

	/** 当前登录的帐号，即登录时保存的帐号 */
	public String getCurUserName() {
		// Read on every call, not cached; MCloudBusiness captures it once per login.
		return UserPrefs.getLoginUserName();
	}

	public String getCurPassword() {
		return UserPrefs.getLoginUserPsd();
	}

	/** 第三方应用要求进入的模块，没有时为"" */
	public String getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(String flag) {
		// null is stored as "".
		checkFlag = flag == null ? "" : flag;
	}

	/** 推送服务给本设备的id */
	public String getDeviceToken() {
		// A missing value comes back as "" from AppSPConfigModule.
		return AppSPConfigModule.getInstance().fetchString(SP_DEVICE_TOKEN);
	}

	public void setDeviceToken(String token) {
		AppSPConfigModule.getInstance().putString(SP_DEVICE_TOKEN, token);
	}

	public String getBaiduPushChannelId() {
		return AppSPConfigModule.getInstance().fetchString(SP_CHANNEL_ID);
	}

	public void setBaiduPushChannelId(String channelId) {
		AppSPConfigModule.getInstance().putString(SP_CHANNEL_ID, channelId);
	}

	public String getDeviceID() {
		String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID may be null; the application's deviceId field is used then.
		return id != null ? id : MelvenixApplication.deviceId;
	}

	/** 应用的数据目录，不存在时创建 */
	public String getAppDataDir() {
		// getExternalFilesDir returns null when external storage is unavailable, so a data folder
		// under the internal files directory is used instead, created if missing.
		File dir = context().getExternalFilesDir(null);
		if (dir == null) {
			dir = new File(context().getFilesDir(), "data");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
