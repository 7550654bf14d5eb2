package com.melvenix.android.dailog;

/**
 * Buttons and closing of a share dialog.
 */
public interface ShareDialogListener {
	void onOkClick();

	void onCancelClick();

	void onDismissListener();
}
