/*
 * Lists recent documents under a header of shortcuts (the document helper chat, uploaded,
 * downloaded and favourite files), and in file-selection mode lets the user check files and hand
 * them back as the activity result. On start it either reads the recent list cached in the local
 * database, when opened with the selection title and a cache has been saved, or fetches the first
 * page from the server. After a fetch it replaces the list and stores its file infos in the
 * database in the background, which also marks the cache as saved. dirOrFiles backs the adapter
 * and is refreshed by posting runnableUi to the handler. Results from the category screens come
 * back through onActivityResult and are passed on unchanged.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.dao.MyFileRecentDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.adapter.KdFileListAdatper;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.FileShareActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyFileActivity extends MelveNixFragmentActivity{
	/**
	 * Filled from the intent's "titleName" extra in initTitleBar; comparing it with the selection
	 * title switches the whole screen between browse and select behaviour.
	 */
	private String titleName = "";
	public static final int REQUESTCODE = 100;
	/**
	 * Shared with the adapter; positions stored in the adapter's check list are indexes into this
	 * list.
	 */
	private List<KdDirOrFile> dirOrFiles = new ArrayList<KdDirOrFile>();
	private KdFileListAdatper fileListAdapter;
	private ListView listview;
	private RelativeLayout fileToPc, fileUpLoad, fileDownLoad, fileCollection;
	private Button btn_send;
	private LinearLayout linear_send, linear_norecent_myfile;
	/**
	 * true means preview mode, where taps open a preview and check marks are hidden; false means
	 * send mode, where taps toggle check marks. Outside the selection title initTitleBar fixes it
	 * to true.
	 */
	private boolean modeFlag;
	private MyFileRecentDaoHelper myfiledaohelper;
	private List<KdDocInfos> list_fielInfos = new ArrayList<KdDocInfos>();
	private List<KdDocInfos> list_saved_fileInfos = new ArrayList<KdDocInfos>();
	/**
	 * Written by the background run() of initRecentFile and read in its success().
	 */
	private MyFileResponse resp;
	private LoadingFooter mLoadingFooter;
	/**
	 * Created in onCreate, so runnables posted to it run on the UI thread even when posted from a
	 * worker thread.
	 */
	private Handler handler = null;
	public static final String DOCUMENT_HELPER_ID = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myfile);
		initViews();
		initDB();
		initViewsEvent();
		// The local cache is read only in selection mode and only after saveRecentDatas has once
		// set the saved flag; otherwise the list comes from the server.
		if("选择文件".equals(titleName) && AppPrefs.getIsMyFileSaved()){
			getRecentData();
		} else{
			initRecentFile();
		}
		handler = new Handler();
	}
	
	/**
	 * 初始化View
	 */
	public void initViews() {
		// Header rows sit above the recent list in the same ListView.
		View headview = LayoutInflater.from(this).inflate(
				R.layout.myfile_listheadr, null);
		mLoadingFooter = new LoadingFooter(this);
		fileToPc = (RelativeLayout) headview.findViewById(R.id.myfile_topc);
		fileUpLoad = (RelativeLayout) headview
				.findViewById(R.id.myfile_upload);
		fileDownLoad = (RelativeLayout) headview
				.findViewById(R.id.myfile_download);
		fileCollection = (RelativeLayout) headview
				.findViewById(R.id.myfile_collection);
		linear_norecent_myfile = (LinearLayout) headview
				.findViewById(R.id.myfile_norecent_layout);
		listview = (ListView) findViewById(R.id.myfile_recent_list);
		btn_send = (Button) findViewById(R.id.myfile_sendFileBtn);
		linear_send = (LinearLayout) findViewById(R.id.myfile_linear_sendfile);
		// Added as not selectable and placed at list position 0, so every item position is shifted
		// by one.
		listview.addHeaderView(headview, null, false);
		listview.addFooterView(mLoadingFooter.getView());
		// Relies on titleName already holding the intent's title, which initTitleBar sets;
		// selection mode hides the PC shortcut, shows the send bar and builds the adapter with
		// check marks enabled.
		if ("选择文件".equals(titleName)) {
			fileToPc.setVisibility(View.GONE);
			linear_send.setVisibility(View.VISIBLE);
			fileListAdapter = new KdFileListAdatper(this, dirOrFiles, true);
		} else {
			fileListAdapter = new KdFileListAdatper(this, dirOrFiles, false);
		}
		listview.setAdapter(fileListAdapter);
	}

	private void initDB() {

		myfiledaohelper = new MyFileRecentDaoHelper("");
	}

	/**
	 * 保存数据库
	 * 
	 * @param list_fileInfos
	 */
	private void saveRecentDatas(final List<KdDocInfos> list_fileInfos) {
		// The database write runs off the UI thread, and the saved flag is set only after it
		// finishes, so a later selection-mode start reads a complete cache.
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				myfiledaohelper.saveKdFileInfos(list_fileInfos);
				AppPrefs.setIsMyFileSaved(true);
				return null;
			}
		}, new Void[0]);
	}

	/**
	 * 获取已保存的近期文档
	 */
	private void getRecentData() {
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {

					@Override
					public void run(Object params) throws AbsException {
						// Runs in the background; success() then wraps each stored info in a
						// KdDirOrFile.
						list_saved_fileInfos = myfiledaohelper.queryAll();
					}

					@Override
					public void success(Object params) {
						KdDirOrFile dirOrfile;
						List<KdDirOrFile> list = new ArrayList<KdDirOrFile>();
						for (int i = 0; i < list_saved_fileInfos.size(); i++) {
							dirOrfile = new KdDirOrFile();
							dirOrfile.fileInfo = list_saved_fileInfos.get(i);
							// Entries without file info are dropped.
							if (dirOrfile.fileInfo != null) {
								list.add(dirOrfile);
							}
						}
						// Appends to the current list rather than replacing it.
						dirOrFiles.addAll(list);
						if (!dirOrFiles.isEmpty()) {
							// The thread only posts runnableUi, so notifyDataSetChanged still runs
							// on the handler's thread.
							new Thread() {
								public void run() {
									handler.post(runnableUi);
								}
							}.start();
						} else {
							linear_norecent_myfile.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void fail(Object params, AbsException e) {

					}
				});

	}

	private void initViewsEvent() {
		fileToPc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoDocumentHelper();
				TrackUtil.traceEvent(MyFileActivity.this, "myfile_extrans");
			}
		});
		fileUpLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				gotoMyFileOperationClassifyActivity("我上传的");
				TrackUtil.traceEvent(MyFileActivity.this, "app_dochelper_myupload");
			}
		});
		fileDownLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMyFileOperationClassifyActivity("我下载的");
				TrackUtil.traceEvent(MyFileActivity.this, "myfile_download");
			}
		});
		fileCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMyFileOperationClassifyActivity("我收藏的");
				TrackUtil.traceEvent(MyFileActivity.this, "myfile_favorite");
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareAllSelectFile();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 位置0为列表头
				if (arg2 - 1 >= 0 && arg2 - 1 < dirOrFiles.size()) {
					if ("选择文件".equals(titleName)) {
						// In selection mode a tap toggles the check mark in send mode and opens a
						// preview in preview mode.
						if (!modeFlag) {
							setCheckList(arg1, arg2 - 1);
						} else {
							gotoFilePreviewActivity(dirOrFiles.get(arg2 - 1));
						}
					} else {
						gotoFilePreviewActivity(dirOrFiles.get(arg2 - 1));
					}
				}
			}
		});

	}

	/**
	 * 近期获取远程数据
	 */
	private void initRecentFile() {
		// The footer stays in the loading state until success posts runnableState or fail sets it
		// to the end state.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {

					@Override
					public void run(Object params) throws AbsException {

						// Asks for page 0 with 50 recent documents, newest first, for the current
						// network.
						MyFileRequest request = new MyFileRequest(
								MelvenixConfiguration.ip,
								"/docrest/doc/user/showmydoc");
						try {
							request.setPageIndex(0);
							request.setPageSize(50);
							request.setNetworkId(UserPrefs.getNetworkId());
							request.setType("recent");
							request.setDesc(true);
							resp = (MyFileResponse) ActivityIntentTools
									.operationFile(MyFileActivity.this, request);
						} catch (JSONException e) {
							// The exception is only logged; resp keeps its earlier value, which is
							// null on the first call, and success() then shows the no-recent
							// layout.
							e.printStackTrace();
						}
					}

					@Override
					public void success(Object params) {
						if (resp != null && resp.isOk()) {
							if(resp.dirOrFiles!=null && !resp.dirOrFiles.isEmpty()){
								linear_norecent_myfile.setVisibility(View.GONE);
								// Server results replace whatever the list held.
								dirOrFiles.clear();
								dirOrFiles.addAll(resp.dirOrFiles);
								new Thread() {
									@Override
									public void run() {
										handler.post(runnableUi);
									}
								}.start();
								// Only the non-null file infos are collected for the database
								// cache.
								list_fielInfos.clear();
								for (int i = 0; i < dirOrFiles.size(); i++) {
									KdDocInfos fileInfo = dirOrFiles.get(i).fileInfo;
									if (fileInfo != null) {
										list_fielInfos.add(fileInfo);
									}
								}

								saveRecentDatas(list_fielInfos);
							}else{
								linear_norecent_myfile.setVisibility(View.VISIBLE);
							}
						} else {
							linear_norecent_myfile.setVisibility(View.VISIBLE);
						}
						// Whichever branch ran above, the footer is moved to its end state on the
						// UI thread.
						new Thread() {
						@Override
						public void run() {
							handler.post(runnableState);
						}
					}.start();
					}

					@Override
					public void fail(Object params, AbsException e) {
						linear_norecent_myfile.setVisibility(View.VISIBLE);
						mLoadingFooter.setState(LoadingFooter.State.TheEnd);
					}
				});
	}

	private void gotoDocumentHelper(){
		String publicId = DOCUMENT_HELPER_ID;
		AppOperationsUtil.gotoPublicChatActivity(MyFileActivity.this, publicId, 1);
	}
	/**
	 * 设置check
	 * 
	 * @param view
	 * @param position
	 */
	private void setCheckList(View view, int position) {
		// Expects the row's tag to be the adapter's FileListViewHolder.
		KdFileListAdatper.FileListViewHolder viewHolder = (KdFileListAdatper.FileListViewHolder) view.getTag();
		// The checked state lives as a Boolean tag on the check image; a missing tag counts as
		// unchecked.
		Object obj = viewHolder.ivFileCheck.getTag();
		boolean isCheck = false;
		if (obj != null) {
			isCheck = (Boolean) obj;
		}
		if (!isCheck) {
			// Positions are stored as strings and parsed back in shareAllSelectFile; checking the
			// third item adds "2", and unchecking it removes "2".
			fileListAdapter.getCheckList().add(String.valueOf(position));
		} else {
			fileListAdapter.getCheckList().remove(String.valueOf(position));
		}
		// Swaps the tick image and flips the tag so the next tap reverses this one.
		viewHolder.ivFileCheck
				.setImageResource(isCheck ? R.drawable.file_img_tick_normal
						: R.drawable.file_img_tick_down);
		viewHolder.ivFileCheck.setTag(!isCheck);
	}

	public void gotoMyFileOperationClassifyActivity(String titleName) {
		Intent goto_it = new Intent(MyFileActivity.this,
				FileShareActivity.class);
		goto_it.putExtra("titleName", titleName);
		// In preview mode the category screen opens without check marks or a send button; in send
		// mode it shows both, and its choice returns under REQUESTCODE.
		if (modeFlag) {
			goto_it.putExtra("isShowCheckList", false);
			goto_it.putExtra("isShowSendBtn", false);
		} else {
			goto_it.putExtra("isShowCheckList", true);
			goto_it.putExtra("isShowSendBtn", true);
		}
		startActivityForResult(goto_it, REQUESTCODE);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		Intent intent = getIntent();
		if (intent != null) {
			titleName = intent.getExtras().getString("titleName");
		} else {
			titleName = "";
		}
		mTitleBar.setTopTitle(titleName);
		mTitleBar.setRightBtnText("预览模式");
		// Each tap toggles modeFlag, swaps the button label, shows or hides the send bar and check
		// marks, then refreshes the list.
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!modeFlag) {
					mTitleBar.setRightBtnText("发送模式");
					modeFlag = true;
					linear_send.setVisibility(View.GONE);
					fileListAdapter.setShowCheck(false);
				} else {
					mTitleBar.setRightBtnText("预览模式");
					modeFlag = false;
					linear_send.setVisibility(View.VISIBLE);
					fileListAdapter.setShowCheck(true);
				}
				new Thread() {
					@Override
					public void run() {
						handler.post(runnableUi);
					}
				}.start();
			}
		});
		// Outside selection mode the mode button is hidden and the screen stays in preview mode.
		if (!"选择文件".equals(titleName)) {
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
			modeFlag = true;
		}
	}

	/**
	 * Maps each checked position back to its item, e.g. a check list of "0" and "2" returns items
	 * 0 and 2 as the "fileList" extra with RESULT_OK, then closes.
	 */
	public void shareAllSelectFile() {
		Intent sharePic = new Intent();
		List<String> temp = fileListAdapter.getCheckList();
		List<KdDirOrFile> result = new ArrayList<KdDirOrFile>();
		int size = temp.size();
		for (int i = 0; i < size; i++) {
			KdDirOrFile file_ = dirOrFiles.get(Integer.parseInt(temp.get(i)));
			result.add(file_);
		}
		sharePic.putExtra("fileList", (Serializable) result);
		setResult(RESULT_OK, sharePic);
		finish();
	}

	/**
	 * 查看文件
	 */
	private void gotoFilePreviewActivity(KdDirOrFile item) {
		if (item != null) {
			Intent previewActivity = new Intent(MyFileActivity.this,
					FilePreviewActivity.class);
			previewActivity.putExtra("previewfile", item.fileInfo);
			startActivity(previewActivity);
		}
	}

	/**
	 * 获取回传的文件列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE:
			if (resultCode == RESULT_OK) {
				// Passes the child's "fileList" extra unchanged to this screen's caller and
				// closes; a cancelled result or null data leaves this screen open.
				Intent sharePic = new Intent();
				if (data != null) {
					sharePic.putExtra("fileList",
							(Serializable) data.getExtras().get("fileList"));
					setResult(RESULT_OK, sharePic);
					finish();
				}
			}
			break;
		}
	}

	/**
	 * Posted to the handler so the adapter is refreshed on the UI thread.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			fileListAdapter.notifyDataSetChanged();
		}
	};
	Runnable runnableState = new Runnable() {
		@Override
		public void run() {
			// 更新界面
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}
	};
}
