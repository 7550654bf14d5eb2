package com.dornemex.eas.eclite.support.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's standard dialogs: confirmations, progress dialogs and list builders.
 */
public class DialogFactory {

	public static AlertDialog.Builder getAlertDialogBuilder(Context ctx) {
		return new AlertDialog.Builder(ctx);
	}

	public static ProgressDialog getProgressDlg(Context ctx, String msg) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * "确定" / "取消" dialog; a null listener only closes the dialog, and the cancel button is left
	 * out when cancel is null.
	 */
	public static AlertDialog showAlert(Context ctx, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		return showAlert(ctx, null, msg, "确定", ok, cancel == null ? null : "取消", cancel, null);
	}

	public static AlertDialog showAlert(Context ctx, String msg, String okText, DialogInterface.OnClickListener ok,
			String cancelText, DialogInterface.OnClickListener cancel) {
		return showAlert(ctx, null, msg, okText, ok, cancelText, cancel, null);
	}

	/**
	 * A button whose text is null or empty is left out.
	 */
	public static AlertDialog showAlert(Context ctx, String title, String msg, String okText,
			DialogInterface.OnClickListener ok, String cancelText, DialogInterface.OnClickListener cancel,
			DialogInterface.OnCancelListener onCancel) {
		AlertDialog.Builder builder = getAlertDialogBuilder(ctx);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		if (okText != null && okText.length() > 0) {
			builder.setPositiveButton(okText, ok != null ? ok : DISMISS);
		}
		if (cancelText != null && cancelText.length() > 0) {
			builder.setNegativeButton(cancelText, cancel != null ? cancel : DISMISS);
		}
		if (onCancel != null) {
			builder.setOnCancelListener(onCancel);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
}
