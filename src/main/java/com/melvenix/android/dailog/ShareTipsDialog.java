/*
 * Shows a fixed tip on sharing a message by long-pressing it. The text view is the whole content,
 * so a tap anywhere on it closes the dialog; the view is built in the constructor and installed in
 * onCreate.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Tip on how to share a chat message (long-press it); closed by a tap.
 */
public class ShareTipsDialog extends KdBaseDialog {

	private final TextView mTip;

	public ShareTipsDialog(Context context) {
		super(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		mTip = new TextView(context);
		mTip.setBackgroundColor(Color.WHITE);
		mTip.setPadding(pad, pad, pad, pad);
		mTip.setText("长按消息可以把它分享给同事");
		mTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mTip);
	}
}
