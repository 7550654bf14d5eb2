/*
 * Keeps at most one ProgressDialog across the app in a lazily created singleton. Showing a dialog
 * first dismisses the current one, and every path ends with the field either holding the visible
 * dialog or null.
 */
package com.melvenix.android.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载对话框
 */
public class LoadingDialog {
	private static LoadingDialog instance;
	/**
	 * The current dialog, or null. It keeps its Context alive until dismissed.
	 */
	private ProgressDialog dialog;

	public static synchronized LoadingDialog getInstance() {
		if (instance == null) {
			instance = new LoadingDialog();
		}
		return instance;
	}

	public void showLoading(Context ctx, String msg) {
		showLoading(ctx, msg, false, false);
	}

	public void showLoading(Context ctx, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
		// Dismisses any earlier dialog first, so two loading dialogs never stack.
		dismissLoading();
		dialog = new ProgressDialog(ctx);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		try {
			dialog.show();
		} catch (Exception e) {
			// 所在 Activity 已关闭
			dialog = null;
		}
	}

	public void dismissLoading() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception ignored) {
			}
			// Cleared even if dismiss threw, so a later showLoading starts fresh.
			dialog = null;
		}
	}
}
