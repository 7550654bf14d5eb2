/*
 * Shows the current work circle name taken from ShellContextParamsModule. The quit button runs
 * ECUtils.clreanData, then RegisterFlowUtil's userLogout, and only after both calls opens
 * StartActivity and closes this screen.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.client.R;

/**
 * 退出工作圈：确认后清除本地数据、注销并回到启动页
 */
public class QuitWorkPlaceActivity extends SwipeBackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_quit_workplace);
		((TextView) findViewById(R.id.quit_workplace_name)).setText("当前工作圈："
				+ ShellContextParamsModule.getInstance().getCurCustName());
		Button quit = (Button) findViewById(R.id.quit_workplace_btn);
		quit.setText("退出工作圈");
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ECUtils.clreanData(QuitWorkPlaceActivity.this);
				RegisterFlowUtil.getInstance().userLogout(QuitWorkPlaceActivity.this);
				Intent intent = new Intent(QuitWorkPlaceActivity.this, StartActivity.class);
				// CLEAR_TOP removes any activities stacked above an existing StartActivity, and
				// NEW_TASK lets it start as the root of a task; finish() then drops this screen as
				// well.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("退出工作圈");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
