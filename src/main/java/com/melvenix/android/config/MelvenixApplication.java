package com.melvenix.android.config;

import android.content.Context;

import com.dornemex.eas.eclite.ui.EContactApplication;

/**
 * Process-wide state of the client. The running Application is EContactApplication; getContext
 * hands it out to code that has no context of its own.
 */
public class MelvenixApplication {

	/** Device info, set by StartActivity at launch */
	public static String deviceId;

	/** Set by the conversation list adapter for special groups, cleared when the list reloads */
	public static boolean flag = false;

	/** Whether the user is in the default network (company circle) */
	public static boolean isDefaultNetwork = true;

	public static Context getContext() {
		return EContactApplication.getInstance();
	}
}
