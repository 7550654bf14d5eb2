/*
 * Shows the name, size and upload time of a file passed as a serialized KdDocInfos under
 * "previewfile", and lets the user save it to their own files. Tapping the collect button sends
 * the file's ID to the stowfile endpoint on a background thread. When that finishes, a toast on
 * the UI thread reports success or failure. The screen closes at once when the extra is missing,
 * so the rest of onCreate and collect can rely on fileInfo being set.
 */
package com.dornemex.eas.eclite.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

/**
 * 文件详情："previewfile"（KdDocInfos）的名称、大小、上传时间，可收藏到我的文件
 */
public class FilePreviewActivity extends SwipeBackActivity {
	private KdDocInfos fileInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_file_preview);
		fileInfo = (KdDocInfos) getIntent().getSerializableExtra("previewfile");
		if (fileInfo == null) {
			finish();
			// The return is needed because finish does not stop onCreate, and the lines below
			// would dereference a null fileInfo.
			return;
		}
		((TextView) findViewById(R.id.file_preview_name)).setText(StringUtils.emptyIfNull(fileInfo.fileName));
		((TextView) findViewById(R.id.file_preview_size)).setText(StringUtils.getFileSize(String.valueOf(fileInfo.length)));
		((TextView) findViewById(R.id.file_preview_date)).setText(StringUtils.emptyIfNull(fileInfo.uploadDate));
		Button collect = (Button) findViewById(R.id.file_preview_collect);
		collect.setText("收藏");
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collect();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("文件详情");
		// The right title-bar button is hidden; saving is done through the collect button in the
		// layout.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void collect() {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, MyFileResponse>() {
			@Override
			protected MyFileResponse doInBackground(Object... params) {
				try {
					MyFileRequest request = new MyFileRequest(MelvenixConfiguration.ip, "/docrest/doc/user/stowfile");
					request.setFileID(fileInfo.fileID);
					return ActivityIntentTools.operationFile(FilePreviewActivity.this, request);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(MyFileResponse resp) {
				// Success needs both a non-null response and isOk(); a null from the catch above
				// and a refused request both show "收藏失败".
				ToastUtils.showMessage(FilePreviewActivity.this, resp != null && resp.isOk() ? "收藏成功" : "收藏失败");
			}
		});
	}
}
