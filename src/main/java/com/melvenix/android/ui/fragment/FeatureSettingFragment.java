/*
 * A settings screen activity that wires seven clickable views to actions: clearing cached files,
 * toggling the call reminder, rebuilding the person search index, opening the about and
 * gesture-password screens, logging out and leaving the workplace. Slow work runs off the main
 * thread. Cache sizing and deletion use AsyncTasks whose onPostExecute updates the UI. The index
 * update runs on a plain thread that reports back through mHandler messages. These flows share the
 * mProgressDialog field, each creating a fresh dialog and dismissing it when done. Leaving the
 * workplace first asks the server for the user's network type, then either shows a refusal or
 * opens the quit screen.
 */
package com.melvenix.android.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dao.AttachmentDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.QuitWorkPlaceActivity;
import com.melvenix.android.unlockgesture.CreateGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.message.UpdatePersonInfoUtil;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * Handles its own clicks. onCreate must run findViews before initDatas and initEvent, because both
 * use the views it looks up.
 */
public class FeatureSettingFragment extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Result code that onActivityResult requires before it copies the returned gesture-lock label
	 * onto the row.
	 */
	public static int ACTIVITYFORRESULT = 1;
	/**
	 * Message codes read by mHandler: 16 reruns initDatas, 17 shows the progress dialog with
	 * msg.obj as text, and 18 dismisses it and reports the index update.
	 */
	static final int OPERATION_INIT_DATA = 16;
	static final int OPERATION_SHOW_LOADING = 17;
	static final int OPERATION_DISM_LOADING = 18;

	static final int OPERATION_UPDATECALLBACK_REF = 19;
	static final int OPERATION_UPDATECALLBACK_COUNT_REF = 20;
	static final int OPERATION_UPDATE_INFO_TIME_REF = 21;
	static final int OPERATION_QUIT_WORKPLACE = 22;
	private static final int REQ_CHAT = 1;
	private static final int REQ_CHAT2 = 2;

	RelativeLayout layout_clear_cache, layout_call_remind, layout_push_remind,
			linearOpinion, linearAbout, layout_update_user_index, layout_safe, quit_workplace_layout,
			layout_app_recommendation, layout_new_feature, layout_setting;
	/**
	 * Shared by cache sizing, cache deletion and the index update. Each flow replaces it with a
	 * new dialog, and onDestroy dismisses whatever is left.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Set in onDestroy so that a late OPERATION_DISM_LOADING from the index-update thread still
	 * dismisses the dialog but skips the toast and label update.
	 */
	private boolean activityDestroyed = false;

	private TextView logout;

	private TextView safe_lock;

	private ImageView safe_lock_new;

	private TextView tv_update_user_index_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature_setting);
		findViews();
		initDatas();
		initEvent();
	}

	@Override
	protected void onResume() {
		// Registers for bus events only while the screen is in the foreground; onPause
		// unregisters, so the two calls stay paired.
		BusProvider.register(this);
		super.onResume();
    }

	@Override
	protected void onPause() {
		BusProvider.unregister(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		activityDestroyed = true;
		// Drops queued messages, such as a pending dismiss. A worker thread still running can post
		// again after this, which the activityDestroyed check handles.
		mHandler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("功能设置");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);

	}

	private void findViews() {
		layout_clear_cache = (RelativeLayout) findViewById(R.id.layout_clear_cache);

		layout_call_remind = (RelativeLayout) findViewById(R.id.layout_call_remind);
		layout_update_user_index = (RelativeLayout) findViewById(R.id.layout_update_user_index);
		linearAbout = (RelativeLayout) findViewById(R.id.layout_about);
		tv_update_user_index_time = (TextView)findViewById(R.id.tv_update_user_index_time);
		logout = (TextView) findViewById(R.id.logout);
		layout_safe = (RelativeLayout) findViewById(R.id.layout_safe);
		safe_lock = (TextView) findViewById(R.id.tv_safelock);
		// The label depends on whether a gesture lock is already set: change the password if it
		// is, enable it if not.
		if (AppPrefs.islock()) {
			safe_lock.setText("修改手势密码");
		}else {
			safe_lock.setText("启用手势密码");
		}

		quit_workplace_layout = (RelativeLayout) findViewById(R.id.quit_workplace_layout);
		safe_lock_new = (ImageView) findViewById(R.id.tv_safelock_new);
	}

	private void initEvent() {
		layout_clear_cache.setOnClickListener(this);
		layout_call_remind.setOnClickListener(this);
		layout_update_user_index.setOnClickListener(this);
		linearAbout.setOnClickListener(this);
		layout_safe.setOnClickListener(this);
		logout.setOnClickListener(this);
		quit_workplace_layout.setOnClickListener(this);
		// Shows the new-feature badge on the gesture-lock row while the saved flag is true;
		// tapping the row clears it.
		initSafeLockNewIcon();
	}

	private void initDatas() {
		Me.getPublicAccounts(this);
		tv_update_user_index_time.setText(updateLastUpdatePeronTime());
		initPhotoReceiverUI();

	}

	private void initSafeLockNewIcon() {
		boolean isSafeLockNew = AppPrefs.getIsFeatureFragmentSettingNew();
		if (isSafeLockNew) {
			safe_lock_new.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 验证当前用户是否为开发团队成员
	 */
	private boolean isAccountInDeveloperGroup(PublicAccount mPublicAccount){
		// True only when the account's public id equals XT-10000, ignoring case, and the current
		// user's id is in its member list.
		return (mPublicAccount.getPublicId().equalsIgnoreCase("XT-10000") && mPublicAccount.isInMember(Me.get().id));
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main looper and handleMessage runs on the UI thread. The index-update worker uses it to
	 * hand results back.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case OPERATION_INIT_DATA: {
					initDatas();
					break;
				}

			case OPERATION_UPDATECALLBACK_REF: {
				if (linearOpinion == null)
					break;
				break;
			}

				case OPERATION_SHOW_LOADING: {
					// String.valueOf turns a null obj into the text null instead of throwing.
					String progressMsg = String.valueOf(msg.obj);
					mProgressDialog = DialogFactory.getProgressDlg(FeatureSettingFragment.this, progressMsg);
					mProgressDialog.show();
					break;
				}

				case OPERATION_DISM_LOADING: {
					// The worker sends update on success and fail after all retries. Any other
					// value only dismisses the dialog.
					String operation = String.valueOf(msg.obj);
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					if (activityDestroyed) {
						break;
					}
					if ("update".equalsIgnoreCase(operation)) {
						Toast.makeText(FeatureSettingFragment.this, "更新人员索引成功", Toast.LENGTH_SHORT).show();
						tv_update_user_index_time.setText(updateLastUpdatePeronTime());
					} else if ("fail".equalsIgnoreCase(operation)) {
						Toast.makeText(FeatureSettingFragment.this, "更新人员索引失败", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	};

	/**
	 * Builds the two-line label: a cached time T gives the heading, a newline, then T, and a blank
	 * cached value gives the heading followed by a none marker. It only returns the text; callers
	 * must set it on the view.
	 */
	private String updateLastUpdatePeronTime() {
		//设置最后一次更新时间
		String text = "上次更新时间\n";
		if (StringUtils.isBlank(Cache.getLastUpdatePersonInfoUpdateTime())) {
			text += "无";
		} else {
			text += Cache.getLastUpdatePersonInfoUpdateTime();
		}
		return text;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_clear_cache) {
			clearCache();
			TrackUtil.traceEvent(this, "settings_wipecache"); //"清除缓存",
		} else if (id == R.id.layout_call_remind) {
			// Flips the stored call-reminder flag, then redraws the checkbox from the stored
			// value, so the icon always matches what was saved.
			boolean isCalling = Cache.isEnablePhotoReceiver();
			Cache.saveEnablePhotoReceiver(!isCalling);
			initPhotoReceiverUI();
		} else if (id == R.id.layout_update_user_index) {
			updateUserIndex();
			TrackUtil.traceEvent(this, "settings_upgradeindex"); //"更新人员索引",
		} else if (id == R.id.layout_about) {
			Intent intent = new Intent();
			intent.setClass(this, AboutFragment.class);
			startActivity(intent);
			TrackUtil.traceEvent(this, "settings_about_open"); //"进入关于业页面",
		} else if (id == R.id.logout) {
			ECUtils.clreanData(this);
			logout();
			TrackUtil.traceEvent(this, "settings_logout_ok"); //"成功注销登录",
		} else if (id == R.id.quit_workplace_layout) {
			// In integration mode a notice says leaving from mobile is not supported. Both buttons
			// only dismiss it, and no server request is made.
			if(ActivityIntentTools.isIntergrationMode()){
				DialogFactory.showAlert(this,
						"温馨提示",
						"该工作圈由管理员设置为后台维护，不支持移动端退出操作",
						"确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, "",  new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						},null);
			}else{
				doJudgeCompany();
				TrackUtil.traceEvent(this, "settings_quitband_open"); //"点击退出工作圈",
			}
		} else if (id == R.id.layout_safe) {
			// Clears the badge and its saved flag on the first tap, so the badge stays hidden on
			// later visits.
			if (safe_lock_new != null && safe_lock_new.getVisibility()==View.VISIBLE) {
				AppPrefs.setIsFeatureFragmentSettingNew(false);
				safe_lock_new.setVisibility(View.GONE);
			}
			// Request code 100 is not checked in onActivityResult; only the result code and the
			// extra matter there.
			ActivityIntentTools.gotoActivityForResult(this, CreateGesturePasswordActivity.class, 100);
			TrackUtil.traceEvent(this, "menu_newfeature"); //"新功能",
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that carries data, result code ACTIVITYFORRESULT and a string_safe_lock extra
		// replaces the gesture-lock label. A null Intent or a missing extra leaves the label
		// unchanged.
		if (data!=null) {
			String string_safe_lock = data.getStringExtra("string_safe_lock");
			if (resultCode == ACTIVITYFORRESULT && string_safe_lock!=null) {
				safe_lock.setText(string_safe_lock);
			}
		}
	}

	/***
	 * 计算图片和文档缓存大小，后台任务返回 0表示无缓存,
	 * 1表示有缓存
	 */
	private void clearCache() {
		// The dialog is shown before sizing starts and dismissed in onPostExecute whatever the
		// result.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在计算缓存大小，请稍候...");
		mProgressDialog.show();

		// image_size and attach_size are written in doInBackground and read in onPostExecute,
		// which AsyncTask runs afterwards on the UI thread.
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Integer>() {
					String image_size = "";
					String attach_size = "";

					@Override
					protected Integer doInBackground(Object... params) {
						image_size = FileUtils.getDirSize(FileUtils.IMAGE_PATH,
								ECContextParameter.IMAGE_PATH,
								ECContextParameter.HEADER_PATH);
						attach_size = FileUtils.getDirSize(
								FileUtils.STORED_VIDEO_PATH,
								FileUtils.SDCARD_VOICE_STORE_DIR,
								ECContextParameter.VOICE_PATH);
						// Returns 0 only when both directory groups report exactly the text 0 B.
						// Any other size string counts as cache present.
						if (attach_size.equals("0 B")
								&& image_size.equals("0 B")) {
							return 0;
						}

						return 1;
					}

					@Override
					protected void onPostExecute(Integer result) {
						if (result == 0) {
							// The person index is cleared even when there are no files to delete.
							ECUtils.clearPersonIndex();
							ToastUtils.showMessage(
									FeatureSettingFragment.this, "没有缓存", 0);
						} else {
							// Passes the size strings from getDirSize unchanged into the
							// confirmation message.
							deleteCacheFile(image_size, attach_size);
						}
						if (mProgressDialog != null &&
								mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}

				}
		);
	}

	/**
	 * 删除缓存文件
	 */
	private void deleteCacheFile(final String imageSize, final String fileSize) {
		// Deletion starts only from the positive button; the neutral button just closes the
		// dialog.
		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("确定要清除缓存？")
				.setMessage("预计清除" + imageSize + "图片缓存" + "和" + fileSize + "文档缓存")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mProgressDialog = new ProgressDialog(
										FeatureSettingFragment.this);
								mProgressDialog.setMessage("正在清理缓存，请稍候...");
								mProgressDialog.show();

								AsyncTaskUtils.executeAsyncTask(
										new AsyncTask<Object, Object, Integer>() {
											@Override
											protected Integer doInBackground(
													Object... params) {
												// Runs in the background: the person index is
												// cleared first, then the files.
												ECUtils.clearPersonIndex();
												int result = FileUtils
														.ClearCache();
												return result;
											}

											@Override
											protected void onPostExecute(
													Integer result) {
												// A ClearCache result of 0 means success here.
												// Attachment records are deleted only in that case,
												// so a failed file cleanup leaves them in place.
												if (result == 0) {
													AttachmentDaoHelper mAttachmentDaoHelper = new AttachmentDaoHelper(
															"");
													mAttachmentDaoHelper
															.deleteAll();
													ToastUtils.showMessage(
															FeatureSettingFragment.this,
															"清除缓存成功", 0);
												} else {
													ToastUtils.showMessage(
															FeatureSettingFragment.this,
															"清除缓存失败", 0);
												}
												if (mProgressDialog != null
														&& mProgressDialog
														.isShowing()) {
													mProgressDialog.dismiss();
												}
											}
										});
							}
						})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	private void logout() {
		RegisterFlowUtil.getInstance().userLogout(this);
	}

	/**
	 * After confirmation, the update runs on a new thread that prepares its own Looper, because
	 * UpdatePersonInfoUtil.update is called off the UI thread.
	 */
	private void updateUserIndex() {
		DialogFactory.showAlert(this,
				"是否更新人员搜索索引？",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mHandler.obtainMessage(OPERATION_SHOW_LOADING, "正在更新人员索引\n请稍候...").sendToTarget();
						new Thread() {
							public void run() {
								Looper.prepare();
								int retryNums = 0;
								boolean updated = false;
								// Makes up to 11 attempts. retryNums goes from 0 to 10 while
								// attempts fail, and each failure sleeps 21 s, so a total failure
								// waits 11 × 21 = 231 s before reporting fail.
								do {
									boolean result = UpdatePersonInfoUtil.update(FeatureSettingFragment.this);
									if (result) {
										updated = true;
										break;
									} else {
										try {
											Thread.sleep(1000 * 21);
										} catch (Exception e) {
										}
										retryNums++;
									}
								} while (retryNums <= 10);
								// T9 search data is reinitialised whether or not the update
								// succeeded.
								T9.get().init();
								updateLastUpdatePeronTime();
								// The result goes back through mHandler, so the dialog dismissal
								// and the toast happen on the UI thread.
								mHandler.obtainMessage(OPERATION_DISM_LOADING, updated ? "update" : "fail").sendToTarget();
							}

							;
						}.start();

					}

				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Both branches also send a tracking event with the current state, so each call logs it,
	 * including the one from initDatas.
	 */
	private void initPhotoReceiverUI() {
		if (Cache.isEnablePhotoReceiver()) {
			((ImageView) findViewById(R.id.iv_call_remind))
					.setImageResource(R.drawable.check_on);
			TrackUtil.traceEvent(this, "settings_call" ,"开启状态");
		} else {
			((ImageView) findViewById(R.id.iv_call_remind))
					.setImageResource(R.drawable.check_off);
			TrackUtil.traceEvent(this, "settings_call" ,"关闭状态");
		}

	}

	Dialog companyDialog = null;

	/**
	 * Company workplaces get the refusal dialog; any other type opens QuitWorkPlaceActivity.
	 */
	private void doQuitWorkplace(boolean isCompany) {
		if (isCompany) {
			showCompanyDialog();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, QuitWorkPlaceActivity.class);
			startActivity(intent);
		}
	}

	private void doJudgeCompany() {
		User user = UserPrefs.getUser();
		// Without a stored user id no request is sent, and a generic error toast is shown instead.
		if (user == null || TextUtils.isEmpty(user.getId())) {
			ToastUtils.showMessage(this, "出现异常");
			return;
		}
		// 查看当前网络的类型
		final Dialog loadingDialog = DialogFactory.getProgressDlg(FeatureSettingFragment.this, AndroidUtils.s(R.string.gzit_loading_dialog_content));
		loadingDialog.show();
		HttpClientKDCommonGetPacket packet = AccountBusinessPacket.showUser(user.getId());
		// The callback cancels the loading dialog on both success and failure before acting on the
		// result.
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
			@Override
			public void onSuccess(int Id, final HttpClientKDCommonGetPacket packet) {
				loadingDialog.cancel();
				String company = packet.mJsonObject.optString("defaultNetworkType");
				// Only a defaultNetworkType equal to COMPANY, ignoring case, blocks leaving the
				// workplace.
				boolean isCompany = "COMPANY".equalsIgnoreCase(company);
				doQuitWorkplace(isCompany);
			}

			@Override
			public void onFail(int Id, final HttpClientKDCommonGetPacket packet, AbsException exception) {
				loadingDialog.cancel();
				ToastUtils.showMessage(FeatureSettingFragment.this, "出现异常");
			}
		});
	}

	private void showCompanyDialog() {
		// Built on first use and reused on later taps.
		if (companyDialog == null) {
			companyDialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("该工作圈属于企业工作圈，不允许退出").setPositiveButton("确定", null).create();
		}
		companyDialog.show();

	}
}
