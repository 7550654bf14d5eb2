package com.melvenix.android.dailog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One-time tip pointing at the to-do conversation at the top of the list; shown when made,
 * closed by a tap.
 */
public class TipsMsgTodoDialog extends KdBaseDialog {

	private final TextView mTip;

	public TipsMsgTodoDialog(Context context) {
		super(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		mTip = new TextView(context);
		mTip.setBackgroundColor(Color.WHITE);
		mTip.setGravity(Gravity.CENTER);
		mTip.setPadding(pad, pad, pad, pad);
		mTip.setText("待办事项都集中在置顶的\"待办\"会话里，点这里查看和处理");
		mTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mTip);
		setGravity(Gravity.TOP);
	}
}
