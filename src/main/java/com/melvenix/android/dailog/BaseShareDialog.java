/*
 * Builds the share dialog's views in code in the constructor and installs them in onCreate, so a
 * subclass can fill mPreview and mEditText before the dialog is shown. Both buttons dismiss the
 * dialog first and then call the listener. Because a dismiss listener is also installed, a
 * listener receives onDismissListener as well as onOkClick or onCancelClick. The listener can be
 * set or replaced at any time, and each callback checks it for null.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * Share dialog: a preview of what is shared, a field for the user's own words, and "分享" /
 * "取消" buttons reported to the ShareDialogListener. Subclasses fill the preview.
 */
public abstract class BaseShareDialog extends KdBaseDialog {

	protected final TextView mPreview;
	protected final EditText mEditText;
	private final LinearLayout mContent;
	private ShareDialogListener mListener;

	public BaseShareDialog(Context context) {
		super(context);
		// Converts 12 dp to pixels with truncation: density 2.0 gives 24 px, density 1.5 gives 18
		// px.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mContent.setBackgroundColor(Color.WHITE);
		mContent.setPadding(pad, pad, pad, pad);
		mPreview = new TextView(context);
		// Long shared content is cut to four lines in the preview.
		mPreview.setMaxLines(4);
		mContent.addView(mPreview);
		mEditText = new EditText(context);
		mEditText.setHint("说点什么吧");
		mContent.addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onCancelClick();
				}
			}
		});
		Button ok = new Button(context);
		ok.setText("分享");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onOkClick();
				}
			}
		});
		// A width of 0 with weight 1 on both buttons splits the row into equal halves.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mContent.addView(buttons);
		// Runs on every close, including the button taps and back or outside touches, so cleanup
		// placed here is not skipped.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onDismissListener();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mContent);
		// An AlertDialog blocks the soft keyboard unless this flag is cleared.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	public void setShareDialogListener(ShareDialogListener listener) {
		mListener = listener;
	}

	/**
	 * The field keeps its text after dismiss, so onOkClick can still read the user's words here.
	 */
	public String getEditTextString() {
		return mEditText.getText().toString();
	}

	/** Fills the preview from the message (and the group it was sent in) and clears the field. */
	public abstract void initShareContentByMsg(RecMessageItem msg, Group group);
}
