/*
 * Shows a read-only debug page in one text view, one item per line: the version name and code,
 * device model and system version, device id, network type, and the stored push token and channel
 * id.
 */
package com.melvenix.android.ui.push;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.DeviceTool;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

/**
 * 调试信息页（关于页连点 5 次进入）：版本、设备、网络与推送标识
 */
public class FindBugsActivity extends SwipeBackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_bugs);
		// The push values are read from the shell params, where MelvenixPushManager saves them
		// after a successful registration, so they show what was last saved there.
		ShellContextParamsModule shell = ShellContextParamsModule.getInstance();
		StringBuilder sb = new StringBuilder();
		// Each line ends with a newline, e.g. the version line reads "版本:" then the name and the
		// code in brackets.
		sb.append("版本:").append(AndroidUtils.getVersionName()).append(" (").append(AndroidUtils.getVersionCode()).append(")\n");
		sb.append("设备:").append(Build.MODEL).append(" Android ").append(DeviceTool.getSystemVersion()).append("\n");
		sb.append("设备ID:").append(TrackUtil.getDeviceInfo(this)).append("\n");
		sb.append("网络:").append(DeviceTool.getNetWorkType(this)).append("\n");
		sb.append("推送Token:").append(shell.getDeviceToken()).append("\n");
		sb.append("推送ChannelId:").append(shell.getBaiduPushChannelId()).append("\n");
		((TextView) findViewById(R.id.find_bugs_info)).setText(sb.toString());
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("调试信息");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
