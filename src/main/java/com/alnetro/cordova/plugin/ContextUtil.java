package com.alnetro.cordova.plugin;

import android.app.Application;

/** The ISales Application; keeps itself for code that needs a context outside an activity. */
public class ContextUtil extends Application {
	private static ContextUtil instance;

	public static ContextUtil getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
