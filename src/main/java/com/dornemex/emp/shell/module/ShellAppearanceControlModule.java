/*
 * Singleton that reads the default cust_3gno from the manifest meta-data; initContext must run
 * before load, which uses context directly with no fallback.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用壳的外观配置，由 AndroidManifest 的 meta-data 给出。默认企业号为 cust_3gno
 */
public class ShellAppearanceControlModule {

	private static ShellAppearanceControlModule instance;

	private Context context;
	private String defaultCustomerNumber = "";

	public static synchronized ShellAppearanceControlModule getInstance() {
		if (instance == null) {
			instance = new ShellAppearanceControlModule();
		}
		return instance;
	}

	public ShellAppearanceControlModule initContext(Context ctx) {
		context = ctx;
		return this;
	}

	public boolean load() {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (meta == null) {
				return false;
			}
			// metaString turns numbers into text and blanks into null, which is stored as ""; a
			// false return from load leaves the previous value, "" at first.
			String cust = ShellContextParamsModule.metaString(meta, ShellContextParamsModule.META_CUST_3GNO);
			defaultCustomerNumber = cust == null ? "" : cust;
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getDefaultCustomerNumber() {
		return defaultCustomerNumber;
	}
}
