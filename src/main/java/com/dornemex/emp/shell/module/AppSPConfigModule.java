/*
 * Lazily created singleton over one private SharedPreferences file; sp() loads it on first use, so
 * load() need not be called first.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

/**
 * 应用壳的全局配置(与企业无关)，如 openToken、login_user_name
 */
public class AppSPConfigModule {

	private static final String SP_NAME = "shell_app_config";

	private static AppSPConfigModule instance;

	private SharedPreferences sp;

	public static synchronized AppSPConfigModule getInstance() {
		if (instance == null) {
			instance = new AppSPConfigModule();
		}
		return instance;
	}

	public AppSPConfigModule load() {
		sp = MelvenixApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return this;
	}

	private SharedPreferences sp() {
		if (sp == null) {
			load();
		}
		return sp;
	}

	public String fetchString(String key) {
		// A missing key returns "".
		return sp().getString(key, "");
	}

	public void putString(String key, String value) {
		// commit writes to disk synchronously on the calling thread.
		sp().edit().putString(key, value).commit();
	}
}
