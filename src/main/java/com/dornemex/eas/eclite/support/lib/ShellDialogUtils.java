package com.dornemex.eas.eclite.support.lib;

import android.app.Activity;

/**
 * Dialogs shown on behalf of the shell, e.g. a server error after a request.
 */
public class ShellDialogUtils {

	/** Shows msg with a single "确定" button, unless the activity is already closing. */
	public static void alert(Activity act, String msg) {
		if (act == null || act.isFinishing()) {
			return;
		}
		DialogFactory.showAlert(act, msg, null, null);
	}
}
