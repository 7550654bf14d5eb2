/*
 * Lists the user's uploaded, downloaded or saved files, with the kind chosen by the title passed
 * under "titleName". In normal mode a tap opens a file's details; in check-list mode the ticked
 * entries are sent back to the caller. onCreate sets up the list and starts load(), which fetches
 * entries on a background thread and refills the shared files and names lists together on the UI
 * thread. The two lists stay index-aligned, so a row position maps to the same KdDirOrFile in the
 * click handler and in sendSelected. Selected files go back as a serialized list under "fileList".
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我上传的 / 我下载的 / 我收藏的文件列表（"titleName"）。选择模式（"isShowCheckList"）下勾选后发送，
 * 以 "fileList" 返回
 */
public class FileShareActivity extends SwipeBackActivity {
	/**
	 * Backing data for the rows: index i here is row i in names and in the ListView.
	 */
	private final List<KdDirOrFile> files = new ArrayList<KdDirOrFile>();
	/**
	 * Row labels; the adapter wraps this same list object, so it is cleared and refilled, never
	 * replaced.
	 */
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private boolean isShowCheckList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_file_share);
		isShowCheckList = getIntent().getBooleanExtra("isShowCheckList", false);
		listView = (ListView) findViewById(R.id.file_share_list);
		// Check-list mode uses the built-in multiple-choice row so ticks are visible; otherwise
		// each row is plain text.
		adapter = new ArrayAdapter<String>(this, isShowCheckList ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		// CHOICE_MODE_MULTIPLE makes the ListView record ticked positions, which sendSelected
		// reads back.
		listView.setChoiceMode(isShowCheckList ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A preview opens only outside check-list mode and only for entries that carry
				// file details; in check-list mode a tap just toggles the tick.
				if (!isShowCheckList && files.get(position).fileInfo != null) {
					Intent preview = new Intent(FileShareActivity.this, FilePreviewActivity.class);
					preview.putExtra("previewfile", files.get(position).fileInfo);
					startActivity(preview);
				}
			}
		});
		Button send = (Button) findViewById(R.id.file_share_send);
		send.setText("发送");
		// The send button appears only when the caller passes isShowSendBtn=true; check-list mode
		// alone does not show it.
		send.setVisibility(getIntent().getBooleanExtra("isShowSendBtn", false) ? View.VISIBLE : View.GONE);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSelected();
			}
		});
		load();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getIntent().getStringExtra("titleName"));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * Maps the title to the request type: "我上传的" gives "upload", "我下载的" gives "download", and any
	 * other title, including a missing one, gives "stow".
	 */
	private String typeOfTitle() {
		String title = getIntent().getStringExtra("titleName");
		if ("我上传的".equals(title)) {
			return "upload";
		} else if ("我下载的".equals(title)) {
			return "download";
		}
		return "stow";
	}

	private void load() {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, MyFileResponse>() {
			@Override
			protected MyFileResponse doInBackground(Object... params) {
				try {
					MyFileRequest request = new MyFileRequest(MelvenixConfiguration.ip, "/docrest/doc/user/showmydoc");
					// This screen requests only page 0 with at most 50 entries and never asks for
					// later pages.
					request.setPageIndex(0);
					request.setPageSize(50);
					request.setNetworkId(UserPrefs.getNetworkId());
					request.setType(typeOfTitle());
					request.setDesc(true);
					return ActivityIntentTools.operationFile(FileShareActivity.this, request);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(MyFileResponse resp) {
				// A failed load leaves the current rows in place; only a successful response
				// clears and refills them.
				if (resp == null || !resp.isOk()) {
					ToastUtils.showMessage(FileShareActivity.this, "获取文件失败");
					return;
				}
				files.clear();
				names.clear();
				if (resp.dirOrFiles != null) {
					for (KdDirOrFile f : resp.dirOrFiles) {
						files.add(f);
						// Entries without file details still get a row, with an empty label, so
						// positions stay aligned with files.
						names.add(f.fileInfo != null ? f.fileInfo.fileName : "");
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void sendSelected() {
		List<KdDirOrFile> result = new ArrayList<KdDirOrFile>();
		// Outside a choice mode this returns null, so nothing counts as selected and the "请选择文件"
		// toast shows.
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < files.size(); i++) {
			if (checked != null && checked.get(i)) {
				result.add(files.get(i));
			}
		}
		if (result.isEmpty()) {
			ToastUtils.showMessage(this, "请选择文件");
			return;
		}
		Intent data = new Intent();
		// The cast works because ArrayList is Serializable; writing the extra also needs each
		// KdDirOrFile to be serializable.
		data.putExtra("fileList", (Serializable) result);
		setResult(RESULT_OK, data);
		finish();
	}
}
