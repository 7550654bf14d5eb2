package com.dornemex.eas.eclite.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.ShareTipsDialog;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.activity.SearchConversationActivity;
import com.melvenix.android.ui.activity.SearchConversationInputActivity;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.android.ui.view.ChatSearchView;
import com.melvenix.android.ui.view.MultExpressionView;
import com.melvenix.android.ui.view.TopMentionCrouton;
import com.melvenix.android.ui.view.TopMentionListener;
import com.melvenix.android.ui.view.WaterMarkView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.MessageUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.SmartBarUtils;
import com.melvenix.android.util.TimerUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.InviteCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.DelGroupRecordRequest;
import com.dornemex.eas.eclite.message.DelGroupRecordResponse;
import com.dornemex.eas.eclite.message.DelMessageRequest;
import com.dornemex.eas.eclite.message.DelMessageResponse;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadRequest;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadResponse;
import com.dornemex.eas.eclite.message.InviteRequest;
import com.dornemex.eas.eclite.message.InviteResponse;
import com.dornemex.eas.eclite.message.RecordTimelineResponse;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.message.openserver.GetPubTokenRequest;
import com.dornemex.eas.eclite.message.openserver.GetPubTokenResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.widget.ProgressLoadingWindow;
import com.dornemex.eas.eclite.ui.widget.SubMenuWindow;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity {
	private static final String TAG = "melvenix";
	private final static String CLASSNAME = ChatActivity.class.getSimpleName()+".";
	public static final String EXTRA_DEPARTMENT = "extra_department";
	public static final String RESULT_EXTRA_MSGID = "extra_messageid";
	/**
	 * Static, so it outlives this instance. jumpToMsg fills it with the whole cached history of
	 * the chat, and doRecordTimelineResponse appends fetched messages to it only while it is
	 * non-empty. onCreate and onDestroy clear it and set it to null, so a later chat starts
	 * without this one's messages.
	 */
	public static List<RecMessageItem> mAllMsgCache = null;
	private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
	private boolean hasOpened;
	private boolean hasInvited;

	private ChatSearchView mChatSearchView;
	private View mNoNetworkToastView;
	private Runnable mSearchViewHideRunnable;
	private String defaultPhone;
	
	/**
	 * Goes into the param of each image message as {"bgType":"..."} in sendImages, for example
	 * {"bgType":"0"} until changeBgType sets another value.
	 */
	private String bgType = "0";
	/**
	 * onPause sets this to false so that the window focus change which follows does not redraw the
	 * watermark; onWindowFocusChanged sets it back to true after that one skip.
	 */
	private boolean waterMarkDrawing = true;
	private WaterMarkView chat_watermark;
	
	//查询最近的提到你的消息的timer
	private TimerUtils mMentionTimer = null;
	/**
	 * Id of the running mention query. It is cancelled by id before each new query starts, and it
	 * is -1 until the first query runs.
	 */
	private int mMentionTaskId = -1;
	private RecMessageItem mMentionMsg = null;
	private TopMentionCrouton mMentionCrouton = null;
	/**
	 * When false, startQueryLastestMentionMsgItem does nothing and initNotifyListener installs no
	 * listener.
	 */
	private boolean ifShowMentionTips = true;//是否显示TopMentionCrouton 默认true
	

	private LinearLayout llSendInput;
	private LinearLayout llVoiceSend;
	private LinearLayout llSend;
	private LinearLayout llMode;
	private View mLineView;
	private LinearLayout llMenu;
	private ImageButton btnMode;
	private ImageButton btnKeyboardOrVoice;
	private ImageButton btnMore;
	private ImageButton btnFace;
	private Button btnSend;
	private Button btnVoiceSend;
	private EditText editInput;
	private ImageButton chat_nav_btn_todo,chat_nav_btn_done,chat_nav_btn_notice;//todo 待办
	private TextView tvUnReadCount;
	private int todo_status = todoStatus_todo;
	private static final int todoStatus_todo = 0;
	private static final int todoStatus_done = 1;
	private static final int todoStatus_notice = 2;

	private ListView listview;
	private XTMessageAdapter messageAdapter;
	private MultExpressionView mExpressionView;

	private String groupId;
	private String lastUpdateTime;

	private ImageController imageController;
	private ProgressLoadingWindow loadWindow;
	private ProgressDialog mProgressDialog;

	private String title;
	private String publicId;
	private String userId;
	private String tag;
	private List<XtMenu> menu;
	private PersonDetail personDetail;
	private SubMenuWindow currentMenuWindow;
	private Group group;
	private Uri mUri;
	private String msgId;
	private ShareTipsDialog mShareTipsDialog = null;
	/**
	 * Number of cached rows loaded so far, used as the offset of the next page in the scroll
	 * listener. It becomes -1 once a page comes back empty, and both paging branches require
	 * loadSize > 0, so paging stops there until jumpToMsg or a tab switch resets it.
	 */
	private int loadSize = 0;
	/**
	 * 1 after changeMode(MODE_TEXT) and 0 after changeMode(MODE_VOICE); MODE_MENU leaves it as it
	 * was. onDestroy saves it per chat and onCreate reads it back to choose the starting input
	 * mode.
	 */
	private int message_status = 0;
	private int sendMode = 3;
	private String cameraImgFileName = "";
	/**
	 * Sub-menu windows keyed by XtMenu id. addMenu builds them once, and menuClickListener looks
	 * them up again on each tap instead of building a new window.
	 */
	private Map<String, SubMenuWindow> popWindows = new HashMap<String, SubMenuWindow>();
	

	/**
	 * With no personDetail loaded, relaying and sharing are allowed; otherwise the contact's
	 * isCanShare decides.
	 */
	public boolean ifCanRelayOrShare() {
		return personDetail == null ? true:personDetail.isCanShare();
	}

	private static final int MODE_TEXT = 0;
	private static final int MODE_VOICE = 1;
	private static final int MODE_MENU = 2;
	private int currentMode = MODE_TEXT;

	private void initChatBottomView() {
		btnMode = (ImageButton) findViewById(R.id.chat_bottom_btn_mode);
		btnKeyboardOrVoice = (ImageButton) findViewById(R.id.chat_bottom_btn_keyboard);
		btnMore = (ImageButton) findViewById(R.id.chat_bottom_btn_more);
		btnFace = (ImageButton) findViewById(R.id.chat_bottom_btn_face);
		editInput = (EditText) findViewById(R.id.chat_bottom_edit_input);
		editInput.addTextChangedListener(mTextWatcher);
		llVoiceSend = (LinearLayout) findViewById(R.id.chat_bottom_ll_voice_send);
		llSend = (LinearLayout) findViewById(R.id.chat_bottom_ll_send);
		llMode = (LinearLayout) findViewById(R.id.chat_bottom_ll_mode);
		mLineView = (View) findViewById(R.id.chat_bottom_divider);
		llSendInput = (LinearLayout) findViewById(R.id.chat_bottom_ll_send_input);
		llMenu = (LinearLayout) findViewById(R.id.chat_bottom_ll_mainMenu);
		btnSend = (Button) findViewById(R.id.chat_bottom_btn_send);
		btnVoiceSend = (Button) findViewById(R.id.chat_bottom_btn_voice_send);

		// The switch in the function item listener below treats positions 0, 1 and 2 as the
		// gallery, the camera and the file picker, the same order in which these entries are put
		// into the LinkedHashMap.
		LinkedHashMap<String, Integer> data = new LinkedHashMap<String, Integer>();
		data.put("照片", R.drawable.selector_dm_btn_drop_picture);
		data.put("拍照", R.drawable.selector_dm_btn_drop_photo);
		data.put("文件", R.drawable.file_img_weizhi_normal);
		mExpressionView = new MultExpressionView(this, editInput,
				findViewById(R.id.chat_lay), data, false);

		// Simulates a DEL key press, so the edit box deletes the character before the cursor just
		// as the keyboard's delete key would.
		mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.simulateKey(KeyEvent.KEYCODE_DEL);
			}
		});
		// The Uri variant is left empty; only named emoji with a fileId leave through
		// sendEmojiExpression.
		mExpressionView.setSendGifExpressionOnClickListener(new MultExpressionView.SendGifExpressionOnClickListener(){
			@Override
			public void onClick(Uri uri, String bgType) {}

			@Override
			public void onClick(String name, String fileId, String info) {
				sendEmojiExpression(name,fileId,info);
			}
			
		});
		mExpressionView
				.setOnFunctionItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int postion, long arg3) {
						switch (postion) {
						case 0:
							mExpressionView.hide();
							sendImageByCloudHome();
							break;
						case 1:
							// With no SD card, the toast is shown and the panel stays open;
							// otherwise the capture goes to a file under
							// ECContextParameter.IMAGE_PATH.
							if (!Utils.chekSDCardExist()) {
								ToastUtils.showMessage(ChatActivity.this,
										"没有SD卡", Toast.LENGTH_LONG);
								break;
							}
							mExpressionView.hide();
							Intent intentCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The file name is built from nanoTime and saved to the cache before
							// the camera starts. If the REQ_TAKE_PICTURE result reaches an
							// instance whose field is still "", that result handler reads the
							// saved name back from the cache.
							cameraImgFileName = System.nanoTime()
									+ "-org.xtimg";
							com.dornemex.eas.eclite.cache.Cache
									.saveLastCameraImgFileName(cameraImgFileName);
							Uri uri = Uri.fromFile(new File(
									ECContextParameter.IMAGE_PATH,
									cameraImgFileName));
							// With EXTRA_OUTPUT set, the camera writes the full picture to that
							// file and does not have to return image data in the result intent.
							intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							intentCapture.putExtra("return-data", false);
							startActivityForResult(intentCapture,
									REQ_TAKE_PICTURE);
							TrackUtil.traceEvent(ChatActivity.this,
									"msg_send", "拍照");
							break;
						case 2:
							mExpressionView.hide();
							Intent intentFile = new Intent(ChatActivity.this,
									MyFileActivity.class);
							intentFile.putExtra("titleName", "选择文件");
							startActivityForResult(intentFile,
									REQ_SHAREFILE_INFO);
							break;
						default:
							break;
						}
					}

				});
	}

	private void initChatSearchView() {
		// The search bar is built only for chats that are not public accounts. Otherwise
		// mChatSearchView stays null, and the touch, scroll and resume code checks for null before
		// using it.
		if (group==null || !group.isPublicAccount()) {
			//公共号时不显示
			mChatSearchView = new ChatSearchView(this);
			// Posted 1 to 2 seconds after scrolling stops, a touch ends or the screen resumes, so
			// the bar hides itself. Each button below removes it first, so the bar stays put while
			// the search screen opens.
			mSearchViewHideRunnable = new Runnable() {
				@Override
				public void run() {
					mChatSearchView.hideSearchView(true);
				}
			};
			mChatSearchView.setOnLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TrackUtil.traceEvent(ChatActivity.this,
							"session_filter", "图片");
					if (mSearchViewHideRunnable != null) {
						handler.removeCallbacks(mSearchViewHideRunnable);
					}
					SearchConversationActivity.actionSearchImage(REQ_FILTER_SEARCH,
							ChatActivity.this, groupId, publicId, userId, title,
							messageAdapter.mScrolledImageId);
				}
			});
	
			mChatSearchView.setOnMiddleClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TrackUtil.traceEvent(ChatActivity.this,
							"session_filter", "文件");
					if (mSearchViewHideRunnable != null) {
						handler.removeCallbacks(mSearchViewHideRunnable);
					}
					SearchConversationActivity.actionSearchFile(REQ_FILTER_SEARCH,
							ChatActivity.this, groupId, publicId, userId, title,
							messageAdapter.mScrolledFileId);
				}
			});
	
			mChatSearchView.setOnRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TrackUtil.traceEvent(ChatActivity.this,
							"session_filter", "搜索");
					if (mSearchViewHideRunnable != null) {
						handler.removeCallbacks(mSearchViewHideRunnable);
					}
					SearchConversationInputActivity.actionSearch(REQ_FILTER_SEARCH,
							ChatActivity.this, groupId, publicId, userId, title);
				}
			});
		}
	}
	
	private void initNavigationView(){
		chat_nav_btn_todo = (ImageButton)findViewById(R.id.nav_top_btn_todo);
		chat_nav_btn_done = (ImageButton)findViewById(R.id.nav_top_btn_done);
		chat_nav_btn_notice = (ImageButton)findViewById(R.id.nav_top_btn_notice);
		chat_nav_btn_todo.setOnClickListener(onNavButtonClick);
		chat_nav_btn_done.setOnClickListener(onNavButtonClick);
		chat_nav_btn_notice.setOnClickListener(onNavButtonClick);
	}

	private void sendImageByCloudHome() {
		openMultiImageChoose(ChatActivity.this, GET_MULTIIMGS);
	}

	/**
	 * Static so other activities can open the same picker. The chosen images arrive in that
	 * activity's onActivityResult under requestCode, which here is GET_MULTIIMGS.
	 */
	public static void openMultiImageChoose(Activity activity, int requestCode) {
		if (Utils.chekSDCardExist()) {

			Intent intent = new Intent();
			intent.setClass(activity, MultiImageChooseActivity.class);
			activity.startActivityForResult(intent, requestCode);
		} else {
			ToastUtils.showMessage(activity, "没有SD卡", Toast.LENGTH_LONG);
		}
	}

	/**
	 * One listener serves the five bottom-bar buttons and tells them apart by view id.
	 */
	private View.OnClickListener onChatBottomClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.chat_bottom_btn_mode: // 更多菜单按钮
				// Any open sub-menu, the keyboard and the expression panel are closed before the
				// bar switches into or out of menu mode.
				if (currentMenuWindow != null && currentMenuWindow.isShowing()) {
					currentMenuWindow.dismiss();
				}
				ActivityUtils.hideInputManager(ChatActivity.this);
				if(mExpressionView.isShow()){
					mExpressionView.hide();
				}
				// Leaving menu mode returns to the input mode used last: text when message_status
				// is 1, voice when it is 0.
				if (MODE_MENU == currentMode) {
					if (message_status == 1) {
						changeMode(MODE_TEXT);
					} else {
						changeMode(MODE_VOICE);
					}
				} else {
					changeMode(MODE_MENU);
				}
				break;
			case R.id.chat_bottom_btn_keyboard: // 输入法（语音）按钮
				// changeMode stores the tag: true in voice mode, where the button shows the
				// keyboard icon, and false in text mode. With no tag yet, a tap means text mode.
				boolean isKeyboard = true;
				Object obj = v.getTag();
				if (obj != null) {
					isKeyboard = ((Boolean) obj).booleanValue();
				}
				changeMode(isKeyboard ? MODE_TEXT : MODE_VOICE);
				break;
			case R.id.chat_bottom_btn_more: // 更多按钮
				ActivityUtils.hideInputManager(ChatActivity.this);
				// There are three states here. If the emoji page is open, only that page closes.
				// If the panel is open, the whole panel closes. Otherwise showQuickPic looks for a
				// fresh photo to offer and the panel opens.
				if(mExpressionView.isExpressionShowing()){
					mExpressionView.hideExpression();
				}else{
					if(mExpressionView.isShow()){
						mExpressionView.hide();
					}else{
						showQuickPic();
						mExpressionView.show();
					}
				}
				break;
			case R.id.chat_bottom_btn_face: // 表情按钮
				// Tapping the emoji button again closes the emoji page and the panel. Otherwise
				// the panel opens on page 1 and isOpenInputSoft becomes false, so the delayed step
				// in changeMode(MODE_TEXT) below hides the keyboard instead of showing it over the
				// panel.
				if(mExpressionView.isExpressionShowing()){
					mExpressionView.hideExpression();
					mExpressionView.hide();
				}else{
					ActivityUtils.hideInputManager(ChatActivity.this);
					mExpressionView.show(1);
					isOpenInputSoft = false;
					TrackUtil.traceEvent(ChatActivity.this, "msg_send", "发表情");
				}
				changeMode(MODE_TEXT);
				break;
			case R.id.chat_bottom_btn_send: // 发送按钮
				// Whitespace-only text is refused with a toast and the box keeps it. Other text is
				// sent exactly as typed, spaces included, as a type 2 message, the type that
				// trackUmeng counts as text.
				String s = editInput.getText().toString();
				if(!StringUtils.isBlank(s)){
					editInput.setText("");
					if (s.length() > 0) {
						SendMessageItem messageItem = new SendMessageItem();
						messageItem.groupId = groupId;
						messageItem.toUserId = userId;
						messageItem.msgType = 2;
						messageItem.content = s;
						messageSender.send(messageItem);
					}
				}else{
					AndroidUtils.toastShort("内容不能为空");
				}
				break;
			default:
				break;
			}
		}
	};

	private MediaRecorder mMediaRecorder;
	/**
	 * Ticks of the 100 ms recording timer, so 10 ticks make one second. stopRecorder resets it to
	 * 0.
	 */
	private long mlCount = 0;
	private TimerTask task;
	private Timer timer;
	/**
	 * Set only after MediaRecorder.start succeeds. If prepare or start throws, the timer still
	 * ticks but onRecording ignores every tick.
	 */
	private AtomicBoolean recording = new AtomicBoolean(false);
	private File recAudioFile;
	/**
	 * Voice message being recorded. onRecording keeps its msgLen at whole seconds, and
	 * stopRecorder sends it and then drops it.
	 */
	private SendMessageItem currentMessageItem;

	private void initChatBottomListener() {
		btnMode.setOnClickListener(onChatBottomClick);
		btnKeyboardOrVoice.setOnClickListener(onChatBottomClick);
		btnMore.setOnClickListener(onChatBottomClick);
		btnFace.setOnClickListener(onChatBottomClick);
		btnSend.setOnClickListener(onChatBottomClick);
		llVoiceSend.setOnTouchListener(new View.OnTouchListener() {
			// Slide distance, in pixels, that turns a release into a cancel (5 dp converted for
			// this screen).
			private final int disYPX = DensityUtil.dip2px(getApplicationContext(), 5);

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true below keeps this view receiving the move and up events of the
				// same gesture.
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					btnVoiceSend.setPressed(true);
					isCancelSend.set(false);
					startRecorder();
				} else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
					// 手指上滑超出按钮一定距离后松开则取消发送
					float y = event.getYPrecision() * event.getY() + event.getY();
					// y is the touch y plus that y scaled by getYPrecision. Below -disYPX the
					// finger is above the button, so the release discards the recording with
					// stopRecorder(false).
					if (y < -disYPX) {
						stopRecorder(false);
					} else {
						stopRecorder(true);
					}
				} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
					// During the move, isCancelSend is updated and showRecordingStatus reads it on
					// each tick to switch between the level meter and the cancel hint.
					float y = event.getYPrecision() * event.getY() + event.getY();
					if (y < -disYPX) {
						isCancelSend.set(true);
					} else {
						isCancelSend.set(false);
					}
				}
				return true;
			}
		});
	}

	public void changeTextMode() {
		changeMode(MODE_TEXT);
	}

	public void changeBgType(String bgType) {
		this.bgType = bgType;
	}
	
	/**
	 * Changes which parts of the bottom bar are visible and records the chosen mode in
	 * currentMode.
	 */
	private void changeMode(int mode) {
		KLog.d(TAG,CLASSNAME+"changeMode() mode:"+mode);
		currentMode = mode;
		switch (mode) {
		case MODE_TEXT:
			message_status = 1;
			llMenu.setVisibility(View.GONE);
			llSend.setVisibility(View.VISIBLE);
			llSendInput.setVisibility(View.VISIBLE);
			llVoiceSend.setVisibility(View.GONE);
			btnFace.setVisibility(View.VISIBLE);
			btnMode.setImageResource(R.drawable.dm_btn_public_list_normal);
			btnKeyboardOrVoice
					.setImageResource(R.drawable.selector_dm_btn_voice);
			btnKeyboardOrVoice.setTag(false);
			// Deferred 100 ms so that focus and the keyboard apply after the visibility changes
			// above. The keyboard is shown only when focus was taken and isOpenInputSoft is true;
			// otherwise it is hidden. The list is then kept at its newest row.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean isCheckFocus=editInput.requestFocus();
					LogUtil.i("CheckFocus", ""+isCheckFocus);
					if (isCheckFocus&&isOpenInputSoft) {
						InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						mgr.showSoftInput(editInput, 0);
					}else{
						ActivityUtils.hideInputManager(ChatActivity.this);
					}
					ChatActivity.this.adjuestListView();
				}
			}, 100);
			break;
		// Voice mode hides the keyboard and the panel and swaps the edit box for the hold-to-talk
		// button.
		case MODE_VOICE:
			message_status = 0;
			ActivityUtils.hideInputManager(ChatActivity.this);
			mExpressionView.hide();
			llMenu.setVisibility(View.GONE);
			llSend.setVisibility(View.VISIBLE);
			llSendInput.setVisibility(View.GONE);
			llVoiceSend.setVisibility(View.VISIBLE);
			btnFace.setVisibility(View.GONE);
			btnMode.setImageResource(R.drawable.dm_btn_public_list_normal);
			btnKeyboardOrVoice
					.setImageResource(R.drawable.selector_dm_btn_keyboard);
			btnKeyboardOrVoice.setTag(true);
			break;
		// Menu mode leaves message_status untouched, so leaving the menu later returns to the
		// previous input mode.
		case MODE_MENU:
			ActivityUtils.hideInputManager(ChatActivity.this);
			llSend.setVisibility(View.GONE);
			llMenu.setVisibility(View.VISIBLE);
			btnMode.setImageResource(R.drawable.dm_btn_public_keyboard_normal);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a menu entry's app with three fallbacks in turn: the URL as intent data, then a
	 * component named from the URL, and last an offer to download the app from menu.getUrl().
	 */
	private void gotoApp(final XtMenu menu) {
		String url = menu.getAndroid();
		String AppName = menu.getName();
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		try {

			// 进入应用
			if (url != null && !url.contains("?")) { // 直接调用intent

				intent.setData(Uri.parse(url.trim()));
				startActivity(intent);
			} else { // 有参数
				Map<String, String> param = ECUtils.formatUrlToParam(url);

				if (url != null && url.startsWith("cloudhub://local")) {// 本地

					String response = param.get("func");
					if (response != null) {
						if (response.equals("camera")) {

							Intent intentCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							String cameraImgFileName = System.nanoTime()
									+ "-org.xtimg";
							com.dornemex.eas.eclite.cache.Cache
									.saveLastCameraImgFileName(cameraImgFileName);
							Uri photoUri = Uri.fromFile(new File(
									ECContextParameter.IMAGE_PATH,
									cameraImgFileName));
							intentCapture.putExtra(MediaStore.EXTRA_OUTPUT,
									photoUri);
							intentCapture.putExtra("return-data", false);
							startActivityForResult(intentCapture,
									REQ_TAKE_PICTURE);

						} else if (response.equals("gallery")) {
							Intent intentPhoto = Utils
									.getPicFromSDCard(ChatActivity.this);
							startActivityForResult(intentPhoto, REQ_GET_IMAGE);
						}
					}
				} else {

					// For any other URL with a query, each parameter goes into a string extra and
					// the whole URL becomes the intent's data.
					for (String key : param.keySet()) {
						intent.putExtra(key, param.get(key));
					}
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}

			}
		} catch (Exception e1) {
			try { // 调用别名
				if (!StringUtils.isBlank(menu.getAndroid())) {
					ComponentName com = new ComponentName(url.split("://")[0],
							url.replace("://", ""));
					intent.setComponent(com);
					startActivity(intent);
				}
			} catch (Exception e) { // 提示下载安装
				// When that also fails, a dialog offers the download. Its positive button opens
				// menu.getUrl() in the browser, and its negative button only closes the dialog.
				DialogFactory.showAlert(
						this,
						String.format("您尚未安装%s,是否下载安装?",AppName),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								AndroidUtils.startBrowser(ChatActivity.this,
										menu.getUrl());
								overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			}
		}
	}
	
	/**
	 * 如果应用注册成功并有内容访问权限，则直接获取Server_url和ticket并跳转，否则跳转到客户端内置的浏览器
	 * @param xtmenu
	 * @param backName
	 */
	public void gotoNewsWebViewActivity(final XtMenu xtmenu, String backName,RecMessageItem recMsg,Group group) {
		// A menu with an appid is handed to LightAppJump, which gets the ticket and opens the app.
		// Without one, an open token is requested here and added to the menu URL.
		if (!StringUtils.isStickBlank(xtmenu.getAppid())) { // 才有权限访问
			LightAppJump.getTicketAndJumpFromPublic(this, xtmenu, backName,recMsg,group);//会话中 公共号点击应用
		}
		else {
			// One ProgressDialog is created lazily and reused for later taps; the callback below
			// dismisses it.
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(AndroidUtils.s(R.string.gzit_loading_dialog_content));
			}
			mProgressDialog.show();
			GetPubTokenRequest req = new GetPubTokenRequest();
			req.setDeviceid(shellContext.getDeviceID());
			req.setMenuid(!StringUtils.isStickBlank(xtmenu.getId())?xtmenu.getId():"pubmessagelink");
			req.setOpentoken(HttpRemoter.openToken);
			req.setOpenid(Me.get().oId);
			// The public account id sent is the first participant of the group when one is known,
			// and userId otherwise.
			if(group!=null && group.paticipant!=null && group.paticipant.size()>0){
				req.setPubaccid(group.paticipant.get(0).id);
			}else{
				req.setPubaccid(userId);
			}
			NetInterface.doSimpleHttpRemoter(req, new GetPubTokenResponse(), new AsynCallback<Response>() {
				@Override
				public void callback(Response r) {
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					// When the token request fails, the plain menu URL is opened if there is one;
					// otherwise the error is shown in an alert.
					if (!r.isOk()) {
						if(!StringUtils.isBlank(xtmenu.getUrl())){
							LightAppJump.gotoNewsWebViewActivity(ChatActivity.this, xtmenu.getUrl(), backName, xtmenu.getName(),recMsg,group);
						}else{
							ShellDialogUtils.alert(ChatActivity.this, r.getError());
						}
					} else {
						GetPubTokenResponse resp = (GetPubTokenResponse)r;
						String url = xtmenu.getUrl();
						// Token parameters are joined to the URL in one of three ways: "a?" gets
						// "opentoken=...", "a?b=1" gets "&opentoken=...", and "a" gets
						// "?opentoken=...". Each form carries the same nonce, timestamp, openid,
						// eid and pubaccid.
						if(url.contains("?")){
							if(url.endsWith("?")){
								url += "opentoken="+resp.getOpentoken()+"&nonce="+resp.getNonce()+"&timestamp="+resp.getTimestamp()+"&openid="+Me.get().oId+"&eid="+Me.get().open_eid+"&pubaccid="+req.getPubaccid();
							}else{
								url += "&opentoken="+resp.getOpentoken()+"&nonce="+resp.getNonce()+"&timestamp="+resp.getTimestamp()+"&openid="+Me.get().oId+"&eid="+Me.get().open_eid+"&pubaccid="+req.getPubaccid();								
							}
						}else{
							url += "?opentoken="+resp.getOpentoken()+"&nonce="+resp.getNonce()+"&timestamp="+resp.getTimestamp()+"&openid="+Me.get().oId+"&eid="+Me.get().open_eid+"&pubaccid="+req.getPubaccid();
						}
						LightAppJump.gotoNewsWebViewActivity(ChatActivity.this, url, 
								backName, xtmenu.getName(),recMsg,group);
					}
				}
			});
		}
	}

	/**
	 * Acts only when the last row is visible. It then selects that row again 200 ms later, after
	 * the input area has changed size, so the newest message stays in view.
	 */
	private void adjuestListView() {
		KLog.d(TAG,CLASSNAME+"adjuestListView() :");
		if (listview != null) {
			final int end = listview.getLastVisiblePosition();
			if (end == messageAdapter.getCount() - 1) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listview.setSelection(end);
					}
				}, 200);
			}
		}
	}

	/**
	 * Removes the message from the local cache and the list first, then asks the server to delete
	 * it. Only a successful reply also calls deleteImage, and a failed reply leaves the row gone
	 * from the list.
	 */
	void deleteMsg(final RecMessageItem recMsg) {
		if (recMsg != null) {
			try {
				// Rows without a msgId are not looked up in the cache. A cache error is only
				// logged, and the row is still removed from the list.
				if (!StringUtils.isBlank(recMsg.msgId)){
					MsgCacheItem.delete("", recMsg);
				}
			} catch (Exception e) {
				LogUtil.e("ChatActivity", "deleteMsg: " + e.getMessage());
			}
			messageAdapter.deleteItem(recMsg);

			// 构造删除消息的请求
			DelMessageRequest delMessageRequest = new DelMessageRequest();
			delMessageRequest.setGroupId(groupId);
			delMessageRequest.setMsgId(recMsg.msgId);
			delMessageRequest.setPublicId(publicId);

			NetInterface.doSimpleHttpRemoter(delMessageRequest,
					new DelMessageResponse(), new AsynCallback<Response>() {
						@Override
						public void callback(Response r) {
							if (r.isOk()) {
								messageAdapter.deleteImage(recMsg);
								TrackUtil.traceEvent(ChatActivity.this,
										"msg_del");
							}
						}
					});
		}
	}

	/**
	 * Builds the result the caller reads: groupId, groupName, the unread count and the id and send
	 * time of the last row. It also updates or clears the conversation list's unread count after
	 * the activity finishes.
	 */
	@Override
	public void finish() {
		// Resets the group id that onCreate and onResume set, since this chat is no longer open.
		EcLite.setCurrentGroupId("");
		Intent result = new Intent();
		result.putExtra("groupId", groupId);
		result.putExtra("groupName", title);
		//点击完成的时候，发送标识完成的命令
		if(group != null && group.isTodoTaskGroup() && todo_status == todoStatus_notice){
			remoteMarkTodoGroupNotifyAllAsRead(groupId);
			
			try {
				//保证markall(1,2)完成后再进行后续操作
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(group != null && group.isTodoTaskGroup() && todo_status != todoStatus_notice){
			result.putExtra("unreadCount", UnReadCount);
		}else{
			result.putExtra("unreadCount", 0);
		}
		
		
		//这个最后的消息，应该是真是的最后一条消息，而不是来自可能变了的cache
		RecMessageItem msg = messageAdapter.getLastMessage();
		if(msg != null) {
			result.putExtra("lastMessageId", msg.msgId);
			result.putExtra("lastMessageSendTime", msg.sendTime);
		}
		
		// The result must be set before super.finish for the caller to receive it.
		setResult(Activity.RESULT_OK,result);
		ActivityUtils.hideInputManager(this);
		super.finish();
		
		int showType = 0;	//0：个人单聊与多人聊天，3：公共号聊天
		if(!TextUtils.isEmpty(publicId)){
			showType = 3;
		}
		XTMessageDataHelper mtMessageDataHelper = new XTMessageDataHelper(this,showType,publicId);
		//对应会话列表的事件中心行。只有在“待办”和“已办”时才显示私信的未读条数。
		if(group != null && group.isTodoTaskGroup() && (todo_status == todoStatus_done
				|| todo_status == todoStatus_todo)){
			ActivityIntentTools.setUnreadCount(this, mtMessageDataHelper, groupId, UnReadCount);
		}else{
			ActivityIntentTools.clearUnreadCount(this, mtMessageDataHelper, groupId);
		}
	}

	//viewHolder
	private Map<String, SoftReference<XTMessageAdapter.XTViewHolder>> imgViewMapping = new HashMap<String, SoftReference<XTMessageAdapter.XTViewHolder>>();
	public void putViewHolderIntoMapper(XTMessageAdapter.XTViewHolder viewHolder,String url){
		imgViewMapping.put(url, new SoftReference<XTMessageAdapter.XTViewHolder>(viewHolder));
	}
	/**
	 * Returns the row only while it still shows url in its image tag. A recycled row carries
	 * another url there, and drawing into it would put the picture on the wrong message.
	 */
	public XTMessageAdapter.XTViewHolder getHolderFromMapper(String url){
		SoftReference<XTMessageAdapter.XTViewHolder> ref = imgViewMapping.get(url);
		XTMessageAdapter.XTViewHolder holder = ref == null ? null : ref.get();
		Object tags = holder == null ? null : holder.contentImage.getTag();
		if(holder == null || tags==null || !url.equals(tags.toString())){
			holder = null;
		}
		return holder; 
	}
	
	//显示聊天设置
	public void gotoChatSettingActivity(String groupid, String userid,boolean isSetName) {
		ActivityUtils.hideInputManager(this);
		Intent intent = new Intent();
		intent.setClass(this, ChatSettingActivity.class);
		intent.putExtra("groupId", groupid);
		intent.putExtra("userId", userid);
		intent.putExtra("IsSetName", isSetName);
		startActivityForResult(intent, REQ_CHAT_SETTING);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void gotoPersonInfoActivity(String id, HeaderController.Header header) {
		// Blank ids, missing headers and the fixed id "XT-10000" open nothing, and neither does a
		// PersonDetail whose hasOpened is negative.
		if(StringUtils.isBlank(id) || header == null || id.equals("XT-10000")){
			return;
		}
		if(header instanceof PersonDetail){
			if(((PersonDetail)header).hasOpened < 0){
				return;
			}
		}
		
		ActivityUtils.hideInputManager(this);
		Intent intent = new Intent();
		// Ids starting with "XT-" or "EXT_" open the public account page; all others open the user
		// page, which also receives the group type when a group is loaded.
		if (id.startsWith("XT-") || id.startsWith("EXT_")) {
			intent.setClass(this, PublicInfoActivity.class);
		} else {
			intent.setClass(this, XTUserInfoFragmentActivity.class);
			if (group != null) intent.putExtra("extra_group_type", group.groupType);
			intent.putExtra("ParentActivityName", "ChatActivity");
			TrackUtil.traceEvent(
					this, "contact_personinfo");
			TrackUtil.traceEvent(this, "contact_total");
		}
		intent.putExtra("userId", id);
		intent.putExtra("header", header);
		intent.putExtra("isFromChat",true);
		startActivityForResult(intent, REQ_PERSON_INFO);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	private void gotoPublicInfoActivity(final PersonDetail person) {
		// Opens only for a loaded person whose hasOpened is 0 or more, and passes the group id
		// when a group is loaded.
		if(person != null && person.hasOpened >= 0){
			Intent intent = new Intent();
			intent.setClass(ChatActivity.this, PublicInfoActivity.class);
			intent.putExtra("userId", person.id);
			intent.putExtra("header", person);
			intent.putExtra("isFromChat",true);
			if(group != null) {
				intent.putExtra("groupId", group.groupId);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
		}
	}

	private void currentFinish() {
		finish();
	}

	/**
	 * Request codes that onActivityResult dispatches on. REQ_REPLY_SETTING is public and has the
	 * value 100.
	 */
	private static final int REQ_CHAT_SETTING = 0;
	private static final int REQ_GET_IMAGE = 1;
	private static final int REQ_TAKE_PICTURE = 2;
	private static final int REQ_PERSON_INFO = 3;
	private static final int REQ_SHAREFILE_INFO = 4;
	private static final int REQ_PHOTO_FILTER = 5;
	private static final int REQ_FILTER_SEARCH = 6;
	public static final int REQ_REPLY_SETTING = 100;
	private static final int GET_MULTIIMGS = 10;
	private static final int IMAGE_FILTER = 11;

	public static final String IMAGE_GRALLY = "image_grally";

	/**
	 * Collects, in list order, the ids of type 4, 10 and 8 rows, with type 8 rows filtered as the
	 * inner comment says. current becomes the 1-based position of msgid among the collected ids,
	 * so if it is the third one collected, current is 3 and the gallery opens at index 2. If msgid
	 * is not collected, current stays -1 and no gallery opens.
	 */
	public void gotoPicViewerActivity(final String msgid) {
		int count = messageAdapter.getCount();
		List<String> msgids = new LinkedList<String>();
		ArrayList<Integer> gifStateList = new ArrayList<Integer>();
		ArrayList<Integer> imageServerList = new ArrayList<Integer>();
		
		int current = -1;
		for (int i = 0; i < count; i++) {
			RecMessageItem msg = (RecMessageItem) messageAdapter.getItem(i);
			if (msg.msgType == 4 || msg.msgType == 10 || msg.msgType == 8) {
				if(msg.msgType == 8){
					// 文件消息中只保留非原始表情的图片
					List<MessageAttach> attachs = msg.param;
					if(attachs != null && attachs.size() > 0
							&& !(ImageUitls.isImageByExt(attachs.get(0).type) && !attachs.get(0).isOriginalEmoji())){
						continue;
					}
				}
				msgids.add(msg.msgId);
				gifStateList.add(new Integer(msg.isGif));
				// The server flag is 0 for type 4 messages and 1 for type 10 and type 8.
				imageServerList.add(msg.msgType == 4 ? 0 : 1);
				if(msgid.equals(msg.msgId)){
					current = msgids.size();
				}
			}
		}
		if (current > 0) {
			View rootView = this.listview.getRootView();
			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);
			MultiImagesFrameActivity.actionShowGalleryFromChatting(this, publicId, msgids.toArray(new String[msgids.size()]), gifStateList, imageServerList, current-1);
		}
	}

	private void gotoSMSInvite() {
		// Only the invite button acts, and only when userId is set. It sends an InviteRequest and
		// ignores the reply.
		DialogFactory.showAlert(this, String.format(
				"亲，%s 尚未使用该应用，赶快邀请TA吧", title),
				"邀请", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!StringUtils.isBlank(userId)) {
							InviteRequest req = new InviteRequest();
							req.setUserId(userId);
							NetInterface.doHttpRemote(ChatActivity.this, req,
									new InviteResponse(),
									new AsynCallback<Response>() {
										@Override
										public void callback(Response r) {

										}
									});

						}
					}
				}, "不邀请", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	private void hidRecordingStatus() {
		findViewById(R.id.record_dialog).setVisibility(View.GONE);
	}

	protected void loadHeader(HeaderController.Header h) {
		headerController.onMore(h);
	}

	public void setEnableGetPsw(boolean enableGetPsw_) {
	}

	/**
	 * Dispatches on requestCode. Several branches read data without a null check, so they rely on
	 * the started screen returning an intent with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent result = null;
		switch (requestCode) {
		case REQ_CHAT_SETTING: // 设置聊天信息
			if (Activity.RESULT_OK == resultCode) {
				messageAdapter.setIsCreate(false);
				String newGroupId = "";
				boolean isMarkAllAsRead = false, isDeleteAll = false;
				if (data.hasExtra("groupId")) {
					newGroupId = data.getStringExtra("groupId");
				}
				if (data.hasExtra("MarkAllAsRead")) {
					isMarkAllAsRead = data.getBooleanExtra("MarkAllAsRead",
							false);
				}
				if (data.hasExtra("DeleteAll")) {
					isDeleteAll = data.getBooleanExtra("DeleteAll", false);
				}
				// A different group id from settings makes this chat hand NewGroupId to its caller
				// and close. super.finish skips this class's finish, so no unread count or last
				// message is returned on this path.
				if (!StringUtils.isBlank(newGroupId)
						&& !newGroupId.equals(groupId)) {
					result = new Intent();
					result.putExtra("NewGroupId", newGroupId);
					setResult(Activity.RESULT_OK, result);
					ActivityUtils.hideInputManager(this);
					super.finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				}
				// DeleteAll empties the list and turns off stacking from the bottom, so later rows
				// fill from the top.
				if (isDeleteAll) {
					messageAdapter.reload(new LinkedList<RecMessageItem>());
					listview.setStackFromBottom(false);
				}
				if (isMarkAllAsRead) {
					messageAdapter.markAllAsRead();
				}
				// For groupType 2, the group is reloaded from the cache so that a rename or a
				// member change shows in the title, with the count being participants plus one.
				if(group != null && group.groupType == 2) {
					group = com.dornemex.eas.eclite.cache.Cache.loadGroup(group.groupId);
					if(group != null) {
						title = group.groupName;
						mTitleBar.setTopTitle(title + "(" + (group.paticipant.size() + 1) + "人)");
					}
				}
			}
			break;
		case REQ_GET_IMAGE: // 相册
			if (Activity.RESULT_OK == resultCode) {
				 // A resolvable file path goes through the photo filter first. Otherwise the URI
				 // is sent at once as a resized image.
				 String ph = Utils.getRealPathFromURI(this, data.getData());
				 if(com.melvenix.android.util.StringUtils.hasText(ph)){
					 gotoPhotoFilter(ChatActivity.this, ph);
				 }else {
					 Uri uri = data.getData();
					 sendImage(uri, false);
				 }
			}
			break;
		case REQ_TAKE_PICTURE: // 拍照
			if (Activity.RESULT_OK == resultCode) {
				 // An empty field is filled from the name saved to the cache when the camera
				 // started.
				 if(StringUtils.isBlank(cameraImgFileName)) {
					 cameraImgFileName = com.dornemex.eas.eclite.cache.Cache.getLastCameraImgFileName();
				 }
				
				String originalFileUrl = ECContextParameter.IMAGE_PATH + File.separator +  cameraImgFileName;
				gotoPhotoFilter(ChatActivity.this, originalFileUrl);
			}
			break;
		case REQ_PERSON_INFO:
			// A chosen user replaces this chat. The user and header extras are handed to the
			// caller, and this screen closes through super.finish without the unread extras.
			if (Activity.RESULT_OK == resultCode && data != null) {
				String userId = "";
				if (data.hasExtra("userId")) {
					userId = data.getStringExtra("userId");
				}
				if (!StringUtils.isBlank(userId)) {
					result = new Intent();
					result.putExtra("NewUserId", userId);
					result.putExtra("header", data.getSerializableExtra("header"));
					result.putExtra("title", data.getStringExtra("title"));
					result.putExtra("hasOpened", data.getBooleanExtra("hasOpened", true));
					result.putExtra("defaultPhone", data.getStringExtra("defaultPhone"));
					setResult(Activity.RESULT_OK, result);
					ActivityUtils.hideInputManager(this);
					super.finish();
				}
			}
			break;
		case REQ_SHAREFILE_INFO: // 文件
			if (Activity.RESULT_OK == resultCode) {
				sendshareFile(data);
			}
			break;
		case REQ_PHOTO_FILTER:// 图片处理回调
			if (Activity.RESULT_OK == resultCode) {
				
				// The filter screen returns its images under "sl", and only the thumb url of the
				// first is sent.
				ArrayList<ImageUrl> mlImageUrls = (ArrayList<ImageUrl>) data
						.getSerializableExtra("sl");
				if (mlImageUrls != null && mlImageUrls.size() > 0) {
					String sendingFilePath = mlImageUrls.get(0).getThumbUrl();
					sendChoosedImage(sendingFilePath);
				}
			}
			break;
		case REQ_FILTER_SEARCH://搜索页返回
			if (Activity.RESULT_OK == resultCode) {
				String selectedMsgid = data.getStringExtra(RESULT_EXTRA_MSGID);
				jumpToMsg(selectedMsgid);
			}
			break;
		case GET_MULTIIMGS://多图选择返回
			if(Activity.RESULT_OK == resultCode){
				// Each chosen image is copied and sent on its own, so three images make three
				// messages.
				List<ImageUrl> urls = (List<ImageUrl>) data.getExtras().get("result");
				for (ImageUrl url : urls) {
					sendChoosedImage(url.getThumbUrl());
				}
			}
			break;
		case REQ_REPLY_SETTING:
			// Clearing the flag lets drafts be stored again after the picker closes, chosen or not.
			isReplyContact = false;
			if(Activity.RESULT_OK == resultCode){
				List<User> users = (List<User>) data.getSerializableExtra("reply_contact_result");
				if(users != null && users.size()>0){
					String input = editInput.getText().toString();
					StringBuffer atString = new StringBuffer();
					// before ends at mLocation inclusive, which keeps the typed "@". For "hi @"
					// with mLocation 3 and users A and B, before is "hi @", the inserted text is
					// "A @B ", and the box reads "hi @A @B " with the cursor after it. The first
					// name gets no "@" of its own because the typed one comes before it.
					String before = input.substring(0, mLocation + 1);
					String end = input.substring(mLocation + 1, input.length());
					for (int i = 0; i < users.size(); i++) {
						User u = users.get(i);
						if(i == 0){
							atString.append(u.screenName).append(" ");
						}else{
							atString.append("@").append(u.screenName).append(" ");
						}
					}
					editInput.setText(before + atString.toString() + end);
					editInput.setSelection((before + atString.toString()).length());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The cache is read on a concurrent task whose id goes into taskId, so onDestroy can cancel
	 * it. A null id does nothing, which covers onCreate's call when no msgId was passed.
	 */
	private void jumpToMsg(String selectedMsgid) {
		KLog.d(TAG,CLASSNAME+"jumpToMsg() msgid:"+selectedMsgid);
		if(selectedMsgid!=null){
			//   读聊天记录库
			//   滚动到当前聊天记录
			 taskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<com.dornemex.eas.eclite.ui.utils.T>() {
							List<RecMessageItem> datas;
							int index = 0;
							@Override
							public void success(com.dornemex.eas.eclite.ui.utils.T data) {
								KLog.d(TAG,CLASSNAME+"jumpToMsg() concurrent task success:"+selectedMsgid);
								// When nothing was found, the rows already on screen stay as they
								// are.
								if(datas == null || datas.isEmpty()) return;
								if(group!=null && group.isTodoTaskGroup()){
									filterMsgListByTodoStatus(datas,todo_status);
								}
								messageAdapter.changeDataList(datas);
								// Selected after the list has laid out the new rows; before it, the
								// transcript mode would pin a list at its bottom there again.
								listview.post(new Runnable() {
									public void run() {
										listview.setSelection(index);
									}
								});
								// loadSize is reset to the rows now shown, so paging on scroll
								// continues from them.
								loadSize = messageAdapter.getCount();
							}
							
							@Override
							public void run(com.dornemex.eas.eclite.ui.utils.T data) throws AbsException {
								KLog.d(TAG,CLASSNAME+"jumpToMsg() concurrent task run:"+selectedMsgid);
								if(mAllMsgCache == null || mAllMsgCache.isEmpty()){
									//读取待办消息时读取对应待办状态的聊天信息
									if(group!=null && group.isTodoTaskGroup()){
										mAllMsgCache = com.dornemex.eas.eclite.cache.Cache.queryAllMsg(groupId,todo_status);
									}else{
										mAllMsgCache = com.dornemex.eas.eclite.cache.Cache.queryAllMsg(groupId);
									}
								}
								if(mAllMsgCache != null && !mAllMsgCache.isEmpty()){
									datas = new LinkedList<RecMessageItem>();
									datas.addAll(mAllMsgCache);
								}else{
									return;
								}
								
								if(datas != null && !datas.isEmpty()){
									
									// Keeps the newest 20 messages in their original order by
									// walking back from the end and inserting each at the front.
									// With 50 messages, that gives positions 30 to 49.
									List<RecMessageItem> twentyDatas = new LinkedList<RecMessageItem>();
									int size = datas.size();
									if(size > 20){
										for(int i = size-1;i>=size-20 ;i--){
											RecMessageItem cache = datas.get(i);
											twentyDatas.add(0,cache);
										}	
									}else{
										twentyDatas.addAll(datas);
									}
									// Drops messages from the front until the target is first.
									// Example with 50 messages: a target at position 10 leaves 40
									// (more than 20), so all of them are shown from the target,
									// with index 0. A target at position 35 leaves 15, so the
									// newest 20 (positions 30 to 49) are shown, with index 5. An
									// id not in the list runs the list empty, and the rows shown
									// stay as they are.
									while (!datas.isEmpty()) {
										final RecMessageItem msg = datas.get(0);
										if(msg.msgId.equals(selectedMsgid)){
											if(datas.size() > 20){												
												index = 0;
												break;
											}else{
												datas.clear();
												datas.addAll(twentyDatas);
												for(int i = 0;i<datas.size();i++){
													if(selectedMsgid.equals(datas.get(i).msgId)){
														index = i;
														break;
													}
												}
												break;
											}
										}
										datas.remove(0);
									}
								}
							}
							
							@Override
							public void fail(com.dornemex.eas.eclite.ui.utils.T data, AbsException exception) {
								
							}
						});
		}
	}

	private void showImageGrally(List<ImageUrl> urls) {
	}

	/**
	 * Copies the chosen file with ImageUtils.saveImageFile off the UI thread. The copy is then
	 * sent on the UI thread as an original image, so it is not resized again.
	 */
	private void sendChoosedImage(final String sendingFilePath) {
		TaskManager.TaskRunnable<String> runnable = new TaskManager.TaskRunnable<String>() {
			private String tempPath;
			
			@Override
			public void run(String data) throws AbsException {
				tempPath = ImageUtils.saveImageFile(false, sendingFilePath);
			}
			
			@Override
			public void success(String data) {
				// Runs after the copy finishes; sending with the original flag makes sendImages
				// skip a second resize.
				sendImage(Uri.fromFile(new File(tempPath)), true);
			}
			
			@Override
			public void fail(String data, AbsException exception) {}
		};
		
		TaskManager.runInConcurrentTaskManager(null, runnable);
	}

	/**
	 * The rotation from ImageUtils.readPictureDegree is passed along with the path as the only
	 * "sl" entry. The filtered result comes back as REQ_PHOTO_FILTER.
	 */
	private void gotoPhotoFilter(Activity activity, String originalUrl) {
		ArrayList<ImageUrl> originalPhotos = new ArrayList<ImageUrl>();
		int rotateDegree = ImageUtils.readPictureDegree(originalUrl);
		ImageUrl imageUrl = new ImageUrl(originalUrl);
		imageUrl.setThumbUrl(originalUrl);
		imageUrl.setRotateDegree(rotateDegree);
		originalPhotos.add(imageUrl);
		Intent intent = new Intent();
		intent.setClass(this, PhotoFilterActivity.class);
		intent.putExtra("sl", originalPhotos);
		activity.startActivityForResult(intent, REQ_PHOTO_FILTER);
	}

	/**表情包发送事件*/
	public void sendEmojiExpression(final String fileName, final String fileId,final String info){
		// Sends a stored emoji as a type 8 file message marked emojiType "original", which the
		// picture viewer leaves out. size is random between 20 and 24 KiB (nextInt 2 gives 22528),
		// and mtime is in seconds. Runs on the UI thread, which the list reads; message 19
		// refreshes the list afterwards.
		if(fileId != null && fileName != null){
			runOnUiThread(new Runnable() {
				public void run() {
					SendMessageItem msg = new SendMessageItem();
					String name = fileName;
					String ext = "png";
					String size = (new Random().nextInt(5) + 20) * 1024 + "";
					String fId = fileId;
					String uploadDate = System.currentTimeMillis() / 1000l + "";
					try {
						msg.msgType = 8;
						JSONObject paramJson = new JSONObject();
						paramJson.put("name", name);
						paramJson.put("ext", ext);
						paramJson.put("size", size);
						paramJson.put("file_id", fId);
						paramJson.put("mtime", uploadDate);
						paramJson.put("emojiType", "original");
						// Setting msgId here lets send find the row appended just above and update
						// it in place rather than add a second row.
						msg.msgId = System.nanoTime()+"";
						msg.groupId = groupId;
						msg.toUserId = userId;
						if (name != null) {
							// msgLen is the length of the file name, so "smile" gives 5.
							msg.msgLen = Integer.parseInt(name.length() + "");
						}
						msg.content = "[" + info + "]";
						msg.param = paramJson.toString();
						RecMessageItem recItem = msg.changeToRec(null);
						messageAdapter.appendWithNoNotify(recItem);
						messageSender.send(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(19);
				}
			});
		}
	}
	
	
	/**
	 * Sends each chosen cloud file as a type 8 message on the UI thread; entries without
	 * fileInfo are skipped. msgLen is the length of the file name, and the list refresh message is
	 * sent once per entry.
	 */
	public void sendshareFile(final Intent data) {
		if (data != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					List<KdDirOrFile> result = (List<KdDirOrFile>) data
							.getSerializableExtra("fileList");
					// Entries without fileInfo are skipped. Each sent entry gets its own nanoTime
					// id, which also makes send update the row appended just before it.
					if (result != null) {
						for (int i = 0, max = result.size(); i < max; i++) {
							KdDirOrFile dirOrFile = result.get(i);
							if (dirOrFile != null) {
								KdDocInfos fileInfos = dirOrFile.fileInfo;
								if (fileInfos == null) {
									continue;
								}
								SendMessageItem msg = new SendMessageItem();
								String name = fileInfos.fileName;
								String ext = fileInfos.fileExt;
								String size = fileInfos.length + "";
								String fileId = fileInfos.fileID;
								String uploadDate = fileInfos.uploadDate;
								try {
									msg.msgType = 8;
									JSONObject paramJson = new JSONObject();
									paramJson.put("name", name);
									paramJson.put("ext", ext);
									paramJson.put("size", size);
									paramJson.put("file_id", fileId);
									paramJson.put("mtime", uploadDate);
									// As with emoji, the preset id makes send update the row
									// appended next instead of adding a second one.
									msg.msgId = System.nanoTime()+"";
									msg.groupId = groupId;
									msg.toUserId = userId;
									if (name != null) {
										msg.msgLen = Integer.parseInt(name
												.length() + "");
									}
									// The text shown for the file is a fixed prefix followed by
									// the file name, and the file's details travel as JSON in
									// param.
									msg.content = "[分享文件]:" + name;
									msg.param = paramJson.toString();
									RecMessageItem recItem = msg
											.changeToRec(null);
									messageAdapter.appendWithNoNotify(recItem);
									messageSender.send(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							handler.sendEmptyMessage(19);
						}
					}
				}
			});
		}
	}

	/**
	 * The title starts empty and the settings button hidden; onCreate, handleGroupView and
	 * checkInitChatBottonOrTitle fill them in once the group is known.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatActivity.this.currentFinish();

			}
		});
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoChatSettingActivity(groupId, userId, false);
			}
		});
	}
	private boolean isCreate = false;
	private String publicUserAvatar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// begin and end only feed the load-time log line at the end of onCreate.
		long begin = Calendar.getInstance().getTimeInMillis();
		KLog.d(TAG,"start loading"+begin);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_xtchat_new);

		//注册关闭会话、分享及网络状态的广播
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("com.dornemex.xt.chatactivity_close");
		//分享响应广播
		intentFilter.addAction("light_app_share_chat");
		
		intentFilter.addAction("com.dornemex.xt.net_state");
		intentFilter.addAction("com.dornemex.network.connect.success");//状态变化监听广播
		registerReceiver(myBroadcastReceiver,intentFilter);
		
		
		// Chats are opened either with extras, which is this branch, or with a scheme URI, which
		// is the else branch.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			isCreate = data.getBoolean("isCreate", false);
			groupId = data.getString("groupId");
			msgId = data.getString("msgId");
			EcLite.setCurrentGroupId(groupId);
			publicId = data.getString("publicId");
			userId = data.getString("userId");
			publicUserAvatar = data.getString("publicUserAvatar");
			if(data.getSerializable("header") != null) {
				if(data.getSerializable("header") instanceof Group) {
					group = (Group)data.getSerializable("header");
				}
			}
			personDetail = (PersonDetail)data.getSerializable("personDetail");
			// A type 3 group opened with neither publicId nor userId takes its public account id
			// from the group and loads that contact.
			if (groupId!= null && GroupCacheItem.getGroupTypeById(groupId) == 3 && StringUtils.isBlank(publicId) && StringUtils.isBlank(userId)) {
				userId = XTMessageDataHelper.getpublicIdBygroupId(groupId);
				publicId = userId;
				personDetail = PersonCacheItem.getPersonDetail(userId);
			}
			if(personDetail == null && userId != null) {
				personDetail = PersonCacheItem.getPersonDetail(userId);
			}
			tag = data.getString("tag");
			// Whatever the header extra held, group is rebuilt here: from the public cache when
			// publicId is set, otherwise from the cache by groupId, which for a blank groupId is
			// first looked up from userId.
			group = null;
			if(StringUtils.isBlank(publicId)) {
				if(StringUtils.isBlank(groupId)) {
					groupId = com.dornemex.eas.eclite.cache.Cache.getSingleGroupid(userId);
				}
				if(!StringUtils.isBlank(groupId)) {
					group = com.dornemex.eas.eclite.cache.Cache.loadGroup(groupId);
				}
			}else {
				group = PublicGroupCacheItem.loadGroup(groupId);
			}
			// hasOpened defaults to true when the extra is missing.
			hasOpened = data.getBoolean("hasOpened",true);
			defaultPhone = data.getString("defaultPhone");
			if (!StringUtils.isBlank(userId)) {
				hasInvited = InviteCacheItem.isInvited(userId);
			}
			
			title = data.getString("title");
			if (title == null) {
				title = group != null ? group.groupName : "";
			}
			// For groupType 2 the title carries a member count. It is 1 when the only participant
			// is the current user; otherwise it is participants plus one, so three others show 4,
			// and a null list shows "0".
			if(group != null && group.groupType ==2){
				if(group.paticipant != null && group.paticipant.size() ==1 && group.paticipant.get(0).id.equals(Me.get().id)){
					mTitleBar.setTopTitle(title + "(" + (group.paticipant.size() ) + "人)");
				}else{
					mTitleBar.setTopTitle(title + "(" + (group.paticipant == null ? "0" : group.paticipant.size() + 1) + "人)");
				}
			}else{

				if (personDetail != null&&StringUtils.isBlank(title)) {
					title = personDetail.name;
				}
				mTitleBar.setTopTitle(title);
			}
		} else {
			// With neither extras nor a URI there is no chat to show, so the activity closes
			// through super.finish, skipping this class's finish and its result.
			mUri = getIntent().getData();
			if (mUri == null) {
				super.finish();
				return;
			}
			SchemeUtil.isNeedVerifyScheme(this);
			// Scheme links carry userId, msgId and groupId. publicId is not set on this path, so
			// the group comes from the ordinary cache.
			userId = SchemeUtil.getSchemeValueByKey(getIntent().getData(), "userId");
			msgId = SchemeUtil.getSchemeValueByKey(getIntent().getData(), "msgId");
			groupId = SchemeUtil.getSchemeValueByKey(getIntent().getData(), "groupId");
			
			group = null;
			if (StringUtils.isBlank(publicId)) {
				if (StringUtils.isBlank(groupId)) {
					groupId = com.dornemex.eas.eclite.cache.Cache
							.getSingleGroupid(userId);
				}
				if (!StringUtils.isBlank(groupId)) {
					group = com.dornemex.eas.eclite.cache.Cache
							.loadGroup(groupId);
				}
			}else {
				group = PublicGroupCacheItem.loadGroup(groupId);
			}
			handleGroupView();
		}
		if(personDetail != null){
			menu = personDetail.menu;
		}
		
		// Blank ids become "" so that the adapter, the requests and the draft keys receive
		// non-null strings.
		if (StringUtils.isBlank(publicId)) {
			publicId = "";
		}
		if (StringUtils.isBlank(userId)) {
			userId = "";
		}

		// The bottom views must exist before the changeMode calls below, which change their
		// visibility.
		initChatBottomView();
		initChatBottomListener();
		initChatSearchView();
		initNavigationView();
		chat_watermark = (WaterMarkView) findViewById(R.id.chat_watermark);
		
		findViewById(R.id.tip_listview_empty).setVisibility(View.GONE);
		
		tvUnReadCount = (TextView)findViewById(R.id.notify_unread_count);
		listview = (ListView) findViewById(R.id.listview);
		listview.setFocusable(true);
		listview.setFocusableInTouchMode(true);
		imageController = new ImageController();
		messageAdapter = new XTMessageAdapter(this, publicId, groupId, userId);
		messageAdapter.setIsCreate(isCreate);
		messageAdapter.setPublicUserAvatar(publicUserAvatar);
		initNotifyListener();//消息监听器
		messageAdapter.setMessageSender(messageSender);
		headerController.setup(listview, null);
		listview.setAdapter(messageAdapter);
		listview.setOnTouchListener(onTouchListener);
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll state change cancels the pending auto-hide, which is posted again 2
				// seconds after the list goes idle.
				handler.removeCallbacks(mSearchViewHideRunnable);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					
					// Near the top, the next 20 older rows are read using the offset string
					// "loadSize,20", for example "20,20" after the first page. If 13 rows come
					// back, loadSize becomes 33 and selecting row 13 keeps the previous top row
					// where it was.
					if (view.getFirstVisiblePosition() < 2) {
						if(group != null && !group.isTodoTaskGroup() && loadSize > 0){
							List<RecMessageItem> msg = com.dornemex.eas.eclite.cache.Cache.loadMsgFromCache(groupId, loadSize + ",20");
							
							int len = messageAdapter.insertToFront(msg);
							if (len == 0) {
								loadSize = -1;
							} else {
								loadSize += len;
								listview.setSelection(len);
							}
						}
						
					}else if(view.getLastVisiblePosition() > messageAdapter.getCount()-2
							&& group != null && group.isTodoTaskGroup() && loadSize > 0){
						List<RecMessageItem> msg = com.dornemex.eas.eclite.cache.Cache.loadMsgFromCache(groupId, loadSize + ",20",todo_status);
						int len = messageAdapter.appendAll(msg);						
						if (len == 0) {
							loadSize = -1;
						} else {
							loadSize += len;
							listview.setSelection(len);
						}
					}

					// Once scrolling stops, a mention query is scheduled for 500 ms later.
					startQueryLastestMentionMsgItem(500);
					
					if (mChatSearchView != null && mChatSearchView.isShowing() && mSearchViewHideRunnable != null) {
						handler.postDelayed(mSearchViewHideRunnable, 2000);
					}
				}
					

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Positions the list after its first layout; see scrollFristListviewToBottom.
		scrollFristListviewToBottom();

		messageAdapter.setEt_sendmessage(editInput);
		editInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatActivity.this.adjuestListView();
			}
		});

		if (!StringUtils.isBlank(groupId)) {
			checkInitChatBottonOrTitle(group);
			if (StringUtils.isBlank(publicId)) {
				lastUpdateTime = com.dornemex.eas.eclite.cache.Cache.getUpdateLastUpdateTime(groupId);
			} else {
				lastUpdateTime = PublicGroupCacheItem.getUpdateLastUpdateTime(groupId);
			}
			List<RecMessageItem> msg;
			if(group != null && group.isTodoTaskGroup()){
				msg = com.dornemex.eas.eclite.cache.Cache.loadMsgFromCache(groupId, "20",todo_status);
			}else{
				msg = com.dornemex.eas.eclite.cache.Cache.loadMsgFromCache(groupId, "20");
			}		
			loadSize = msg.size();
			messageAdapter.appendAll(msg);
		}
		if (group != null && group.groupType == 2) {
			mTitleBar.setRightBtnStatus(View.VISIBLE);
			mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_duoren);
		}

		updateUnreadMark();
	
		if(group != null && group.isTodoTaskGroup()){
			updateNotifyUnreadMark(group.notifyUnreadCount);
		}

		// The input mode saved by onDestroy is restored per groupId, or per userId when there is
		// no groupId: 1 means text and anything else voice.
		if (!StringUtils.isBlank(groupId)) {
			if (ShellSPConfigModule.getInstance().fectchInt(shellContext.getCurCust3gNo(), groupId) == 1) {
				changeMode(MODE_TEXT);
			} else {
				changeMode(MODE_VOICE);
			}
		} else if (!StringUtils.isBlank(userId)) {
			if (ShellSPConfigModule.getInstance().fectchInt(shellContext.getCurCust3gNo(), userId) == 1) {
				changeMode(MODE_TEXT);
			} else {
				changeMode(MODE_VOICE);
			}
		}

		// A contact with a menu starts in menu mode, overriding the restored mode. Without one,
		// the mode switch, the menu bar and its divider are hidden.
		if (menu == null || menu.size() == 0) {
			llMode.setVisibility(View.GONE);
			llMenu.setVisibility(View.GONE);
			mLineView.setVisibility(View.GONE);
		} else {
			addMenu();
			llMode.setVisibility(View.VISIBLE);
			llMenu.setVisibility(View.VISIBLE);
			mLineView.setVisibility(View.VISIBLE);
			changeMode(MODE_MENU);
		}
		
		mNoNetworkToastView = findViewById(R.id.quick_network_failed);
		// The no-network banner starts from the current state; myBroadcastReceiver and the fetch
		// listeners later hide or show it.
		mNoNetworkToastView.setVisibility(NetworkStateReceiver.isNetworkAvailable() ? View.GONE:View.VISIBLE);
		
		// A restored draft switches the bar to text mode.
		showDraft();
		// The static cache is cleared before jumpToMsg, so a jump reads this chat's history and
		// not a previous chat's.
		if(mAllMsgCache != null){
			mAllMsgCache.clear();
			mAllMsgCache = null;
		}
		
		
		sendPushSettingInfo();
		sendUmengSessionInfo();
		
		jumpToMsg(msgId);
		
		if(group != null && group.isTodoTaskGroup()){
			listview.setDividerHeight(2);
		}
		
		if(group == null || (group != null && group.groupType != 8)){
			findViewById(R.id.xt_chat_todo_ll_top).setVisibility(View.GONE);
		}
		
		long end = Calendar.getInstance().getTimeInMillis();
		long total = end - begin;
		KLog.d(TAG,"oncreate end loading:"+end +" tocal:"+total);
	}

	
	
	private void initMentionCrouton(RecMessageItem msg){
		// A null message hides the banner. A message already shown keeps the current banner, and a
		// different one replaces it.
		if(msg==null){//移除显示
			TopMentionCrouton.hideMention(mMentionCrouton);
		}else{
			
			if(mMentionCrouton==null){
				mMentionCrouton = new TopMentionCrouton(this);
			}
			RecMessageItem oldMsg = mMentionCrouton.getMentioningMsg();
			if(oldMsg==null || !oldMsg.msgId.equals(msg.msgId)){
				//还原Crouton
				mMentionCrouton.hideMention();
				//如果不一致
				mMentionCrouton.showMention(msg, new TopMentionListener() {
					@Override
					public void onItemClick(RecMessageItem msg) {
						//点击时直接跳转至这条消息
						if(msg!=null){
							jumpToMsg(msg.msgId);
						}
					}
					
					@Override
					public void onCloseClick(RecMessageItem msg) {
						// Closing the banner marks that message's notify status as 1 in a
						// background thread, then looks for the next unseen mention.
						MsgCacheItem.updateNotifyStatusInThread(msg.msgId, 1);
						//查询所有@类型的消息中未被查看的最后一条
						startQueryLastestMentionMsgItem(500);
					}
				});
			}
		}
	}
		
	//查询最新的@类型的消息
	private void startQueryLastestMentionMsgItem(long delay) {
		// The query runs after delay ms. The previous background query is cancelled by id and
		// mMentionMsg cleared before the new one starts. The result is shown only if the activity
		// is not finishing, and a failure hides the banner.
		KLog.d(TAG,CLASSNAME+"startQueryLastestMentionMsgItem() :"+delay);
		if(ifShowMentionTips){
			if(mMentionTimer == null){
				mMentionTimer = new TimerUtils();
			}
			mMentionTimer.startTimer(delay, new TimerUtils.TimerListener() {
				
				@Override
				public void timeOnTick(long seconds) {
					
				}
				
				@Override
				public void timeOnFinish() {
					//中断正在执行的后台任务
					TaskManager.getInstance().getConcurrentEngineManager().cancelById(mMentionTaskId, true);
					mMentionMsg = null;
					//重新开始执行后台任务
					mMentionTaskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
						@Override
						public void success(Object data) {
							if(!ActivityUtils.isActivityFinishing(ChatActivity.this))
								initMentionCrouton(mMentionMsg);
						}
						
						@Override
						public void run(Object data) throws AbsException {
							mMentionMsg = MsgCacheItem.queryLastestMentionMsgItem(groupId, 1);
						}
						
						@Override
						public void fail(Object data, AbsException exception) {
							TopMentionCrouton.hideMention(mMentionCrouton);
						}
					});
				}
			});
		}
	}
	
	/**初始化消息监听器*/
	private void initNotifyListener(){
		if(messageAdapter!=null && ifShowMentionTips){
			messageAdapter.setNotifyListener(new XTMessageAdapter.NotifyListener() {
				@Override
				public void onNotifyDataSetChanged() {
					startQueryLastestMentionMsgItem(1000);
					
					listview.setVisibility(View.VISIBLE);
					findViewById(R.id.tip_listview_empty).setVisibility(View.GONE);
					//检查处理待办消息
					if(group != null 
							&& group.isTodoTaskGroup()
							&& messageAdapter.getCount() == 0){
						if(todo_status == todoStatus_todo){
							listview.setVisibility(View.GONE);
							findViewById(R.id.tip_listview_empty).setVisibility(View.VISIBLE);
						}else{
							listview.setVisibility(View.VISIBLE);
							findViewById(R.id.tip_listview_empty).setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Used on the scheme-URI path, which skips the title and button setup done inline on the
	 * extras path.
	 */
	private void handleGroupView(){
		if(group!=null) {
			checkInitChatBottonOrTitle(group);
			if (group != null && group.groupType == 2) {
				mTitleBar.setRightBtnStatus(View.VISIBLE);
				mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_duoren);
			}
			if (title == null) {
				title = group != null ? group.groupName : "";
			}
			if (group != null && group.groupType == 2) {
				mTitleBar.setTopTitle(title + "(" + (group.paticipant.size() + 1) + "人)");
			} else {
				if (personDetail != null&&StringUtils.isBlank(title)) {
					title = personDetail.name;
				}
				mTitleBar.setTopTitle(title);
			}
		}
	}
	
	/**检查底部是展示发送框还是"你不在这个群中"*/
	private void checkInitChatBottonOrTitle(Group group){
		// In order: no group leaves the bar as it is; a group marked unable to chat hides the
		// input bar and the settings button; groupType 2 shows the settings button; and groupType
		// 1 hides the input bar when the contact has hasOpened -1 or has not opened. For groupType
		// 1 the loaded personDetail is checked when there is one, otherwise the first participant.
		if(group == null || (group != null && group.groupType != 8)){
			findViewById(R.id.xt_chat_todo_ll_top).setVisibility(View.GONE);
		}
		if(group!=null) {
			if (group.isUnableChatBottom()) {
				// 不在这个群中
				findViewById(R.id.xt_chat_ll_bottom).setVisibility(View.GONE);
				mTitleBar.setRightBtnStatus(View.INVISIBLE);
			} else if (group.groupType == 2) {
				mTitleBar.setRightBtnStatus(View.VISIBLE);
				mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_duoren);
			} else if (group.groupType == 1) {
				if(personDetail != null) {
					if (personDetail.hasOpened == -1) {
						findViewById(R.id.xt_chat_ll_bottom).setVisibility(View.GONE);
					} else {
						if (!(personDetail.hasOpened())) {
							findViewById(R.id.xt_chat_ll_bottom).setVisibility(View.GONE);
						}
					}
				} else {
					if(group.paticipant != null && !group.paticipant.isEmpty()) {
						if (group.paticipant.get(0).hasOpened == -1) {
							findViewById(R.id.xt_chat_ll_bottom).setVisibility(View.GONE);
						} else {
							if (!(group.paticipant.get(0).hasOpened())) {
								findViewById(R.id.xt_chat_ll_bottom).setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}
	
	private void addMenu() {
		// One LayoutParams object with weight 1 is shared by every item, so the buttons split the
		// bar evenly.
		LayoutInflater mInflater = LayoutInflater.from(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		for (int i = 0; i < menu.size(); i++) {
			final XtMenu xtmenu = menu.get(i);

			View menuView = mInflater.inflate(R.layout.xt_menu_item_h, null);
			
			if(i == 0){
				menuView.findViewById(R.id.menu_diver).setVisibility(View.GONE);
			}
			ImageView menu_flag = (ImageView)menuView.findViewById(R.id.menu_flag);
			Button button = (Button) menuView.findViewById(R.id.menuBtn);
			button.setText(xtmenu.getName());
			button.setTag(xtmenu);
			button.setOnClickListener(menuClickListener);
			lp.gravity = Gravity.CENTER;
			menuView.setLayoutParams(lp);
			llMenu.addView(menuView);
			// Only "menu" items with sub-entries get the flag icon and a SubMenuWindow.
			// SubMenuWindow receives the same click listener as the bar buttons.
			if ("menu".equals(xtmenu.getType()) && xtmenu.getSub().size() != 0) {
				menu_flag.setVisibility(View.VISIBLE);
				SubMenuWindow pop = new SubMenuWindow(this, menuClickListener,
						xtmenu.getSub());
				popWindows.put(xtmenu.getId(), pop);
			}
		}
	}

	/**
	 * Back pressed while persons are selected runs currentFinish, and the key still goes on to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& MessageUtils.selectedPersonIds.size() > 0) {
			currentFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Stops work that could outlive the screen (the jump task, the fetcher, the sender, the
	 * recorder, the voice player, the mention timer) and stores the input mode per chat for the
	 * next onCreate.
	 */
	@Override
	protected void onDestroy() {
		if(this.taskId!=-1)
			TaskManager.getInstance().getConcurrentEngineManager().cancelById(this.taskId, true);
		if(mAllMsgCache != null){
			mAllMsgCache.clear();
			mAllMsgCache = null;
		}
		super.onDestroy();

		// Starts a background update of the group's count; its group.groupId read needs group to
		// be non-null.
		unreadVdCount();
		if (currentMenuWindow != null) {
			currentMenuWindow.dismiss();
			currentMenuWindow = null;
		}
		if (loadWindow != null) {
			loadWindow.dismiss();
			loadWindow = null;
		}
		messageFetcher.destroyFetcher();
		messageSender.destroySender();
		if (mMediaRecorder != null)
			mMediaRecorder.release();
		VoicePlayer.onDestroy();
		headerController.onDestroy();

		if (!StringUtils.isBlank(groupId)) {
			ShellSPConfigModule.getInstance().putInt(shellContext.getCurCust3gNo(), groupId, message_status);
		} else if (!StringUtils.isBlank(userId)) {
			ShellSPConfigModule.getInstance().putInt(shellContext.getCurCust3gNo(), userId, message_status);
		}
		
		unregisterReceiver(myBroadcastReceiver);
		
		if (mExpressionView != null) mExpressionView.recycle();
		//清除掉没有使用的bitmap cache
		ImageUitls.cleanUnusedBitmapCache();
		if(mMentionTimer != null){
			mMentionTimer.cancelTimer();
		}
		
		TopMentionCrouton.hideMention(mMentionCrouton);
		
		if (chat_watermark != null) chat_watermark.recycle();
	}

	/**
	 * Stores the draft and stops the fetcher, so no fetched messages are applied while the screen
	 * is paused; onResume starts the fetcher again.
	 */
	@Override
	protected void onPause() {
		waterMarkDrawing = false;
		if (mSearchViewHideRunnable != null){
			handler.removeCallbacks(mSearchViewHideRunnable);
		}
		super.onPause();
		VoicePlayer.onDestroy();
		EContactApplication.activityPaused();
		
		storeDraft();
		messageAdapter.unRegisterSensorListener();
		messageFetcher.destroyFetcher();
		
	}

	/**
	 * Runs every 100 ms on the UI thread. At tick 125, totalSec is 12 and yushu 5, so "00:12:5" is
	 * shown and msgLen becomes 12. sec reaches 59 at tick 590, which stops and sends the
	 * recording, so a voice message lasts at most about 59 seconds.
	 */
	private void onRecording() {
		if (recording.get()) {
			mlCount++;
			int totalSec = (int) (mlCount / 10);
			int yushu = (int) (mlCount % 10);
			int min = totalSec / 60;
			int sec = totalSec % 60;
			try {
				String msg = String.format(Locale.US, "%1$02d:%2$02d:%3$d",min, sec,yushu);
				showRecordingStatus(msg, sec);
				currentMessageItem.msgLen = (int) (mlCount / 10.0);
				if (sec > 58) {
					stopRecorder(true);
				}
			} catch (Exception e) {
				stopRecorder(true);
				e.printStackTrace();
				LogUtil.e("MyTimer onCreate", "Format string error.");
			}
		}
	}

	/**
	 * The sender and the fetcher start only when there is no group, the group is enabled, or its
	 * groupType is 6.
	 */
	@Override
	protected void onResume() {
		long begin = Calendar.getInstance().getTimeInMillis();
		super.onResume();
		EcLite.setCurrentGroupId(groupId);
		EContactApplication.activityResumed();
		// chatActHandler is created here and stays null until the first onResume, so reInitUI,
		// quickSendImg and showQuickPic depend on onResume having run.
		chatActHandler = new ChatActivityHandler(this);
		if(group == null || group.isEnable() || group.groupType == 6){
			messageSender.startSender();
			messageFetcher.startFetcher();
		}
		
		messageAdapter.registerSensorListener();
		if (mChatSearchView != null){
			if (mChatSearchView.isShowing() && mSearchViewHideRunnable != null) {
				handler.postDelayed(mSearchViewHideRunnable, 1000);
			}
		}
		long end = Calendar.getInstance().getTimeInMillis();
		long total = end-begin;
		KLog.d(TAG,"on resume end loading:"+end +" tocal:"+total);
	}

	private void reInitUI(Group g) {
		group = g;
		chatActHandler.post(new Runnable() {

			@Override
			public void run() {
				title = group.groupName;
				if(group != null && group.groupType ==2){
					mTitleBar.setTopTitle(title + "(" + (group.paticipant.size() + 1) + "人)");
				}else{
					mTitleBar.setTopTitle(title);
				}
				checkInitChatBottonOrTitle(group);
				//更新待办未读标签
				if(group != null && group.isTodoTaskGroup()){
					updateNotifyUnreadMark(group.notifyUnreadCount);
				}
				if(group!=null && !group.isEnable()){
					messageFetcher.destroyFetcher();
				}
			}
		});
	}

	private void reInitListView(final Group currentgroup) {
		final Group current = currentgroup;
		if(current != null && current.isTodoTaskGroup() 
				&& todo_status == todoStatus_todo  
				&& current.lastMsg.isDoneStatus()){
			listview.post(new Runnable() {
				@Override
				public void run() {
					messageAdapter.deleteItem(current.lastMsg);
				}
			});
		}
		
	}
	/**
	 * Clears the chat on the server. Only on success are the list emptied and the group's cached
	 * messages deleted, with a toast for either outcome.
	 */
	private void remoteDelRecord() {
		if (!StringUtils.isBlank(groupId)) {
			DelGroupRecordRequest request = new DelGroupRecordRequest();
			request.setGroupId(group.groupId);
			NetInterface.doHttpRemote(this, request,
					new DelGroupRecordResponse(),
					new AsynCallback<Response>() {
						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								Toast.makeText(ChatActivity.this, "已清除",
										Toast.LENGTH_SHORT).show();
								messageAdapter.reload(new LinkedList<RecMessageItem>());
								MsgCacheItem.delMessage(group.groupId);
							} else {
								Toast.makeText(ChatActivity.this, "清除失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * remoteSetTodoNotifyCount runs off the UI thread; onPostExecute runs on it and clears the
	 * notice badge when a result comes back.
	 */
	class GroupNotifyAllAsReadTask extends AsyncTask<String, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(String... params) {
			int result = GetMsgManager.getInstance().remoteSetTodoNotifyCount(params[0]);
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (result != null) {
				updateNotifyUnreadMark(0);
			} else {
				Toast.makeText(ChatActivity.this, "标识失败",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * Marks the whole group read on the server first. The list and the cache are marked only after
	 * a successful reply.
	 */
	private void remoteMarkAllAsRead() {
		if (!StringUtils.isBlank(groupId)) {
			GroupMarkAllAsReadRequest request = new GroupMarkAllAsReadRequest();
			request.setGroupId(groupId);
			NetInterface.doHttpRemote(this, request,
					new GroupMarkAllAsReadResponse(),
					new AsynCallback<Response>() {
						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								Toast.makeText(ChatActivity.this, "已标识为已读",
										Toast.LENGTH_SHORT).show();
								messageAdapter.markAllAsRead();
								MsgCacheItem.markAllAsRead(group.groupId);
							} else {
								Toast.makeText(ChatActivity.this, "标识失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
	
	private void remoteMarkTodoGroupNotifyAllAsRead(String groupId) {
		if (!StringUtils.isBlank(groupId)) {
            GroupNotifyAllAsReadTask task = new GroupNotifyAllAsReadTask();
			task.execute(groupId);
		}
	}

	/**
	 * Clears the background of v and of every descendant, skipping v2 and everything beneath it.
	 */
	private void removeBackground(View v, View v2) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int c = vg.getChildCount();
			for (int i = 0; i < c; i++) {
				View vv = vg.getChildAt(i);
				if (vv != v2) {
					removeBackground(vv, v2);
				}
			}
		}
		if (v != null) {
			v.setBackgroundResource(0);
		}
	}

	/**
	 * The converted item keeps the original msgId, so send finds the failed row and updates it in
	 * place, keeping its first send time.
	 */
	public void reSend(RecMessageItem item) {
		SendMessageItem messageItem = SendMessageItem.changeFromRecMessageItem(item);
		if (messageItem != null) {
			messageItem.groupId = groupId;
			messageItem.toUserId = userId;
			messageSender.send(messageItem);
			TrackUtil.traceEvent(this, "msg_resend");
		}
	}

	/**
	 * Below Honeycomb the older text ClipboardManager is used; newer systems get a plain-text
	 * ClipData. Any error is only printed.
	 */
	void saveToClipboard(String text) {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cmb.setText(text);
			} else {
				android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
			}
			TrackUtil.traceEvent(this, "msg_copy");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Watches list touches without taking them (false is returned below), so the list still
	 * scrolls.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		// A pull of more than 15 dp down shows the search bar.
		private final int disYPX = DensityUtil.dip2px(MelvenixApplication.getContext(), 15);
		
		float startY;
		boolean isFirstPoint = true;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// A touch while a sub-menu is open only closes that menu and consumes the touch.
			if (currentMenuWindow != null && (currentMenuWindow.isShowing())) {
				currentMenuWindow.dismiss();
				return true;
			}
			
			if (mSearchViewHideRunnable != null) {
				handler.removeCallbacks(mSearchViewHideRunnable);
			}
			
			float y = event.getY();
			//按下的时候
			if (MotionEvent.ACTION_DOWN == event.getAction()) {
				startY = y;
				isFirstPoint = true;
			// 抬起的时候
			} else if(MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()){
				startY = 0;
				isFirstPoint = true;
				if (mChatSearchView != null && mChatSearchView.isShowing() && mSearchViewHideRunnable != null) {
					handler.postDelayed(mSearchViewHideRunnable, 2000);
				}
			// 滑动的时候
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				// The first move of a gesture resets startY, so the distance is measured from
				// where movement began.
				if(isFirstPoint){
					startY = y;
				}
				isFirstPoint = false;
				// 下拉
				if (y - startY > disYPX && mChatSearchView != null) {
					mChatSearchView.showSearchView(true);
				// 上拉
				} else if (y - startY < 0 && mChatSearchView != null) {
					mChatSearchView.hideSearchView(true);
				}
				
			}
			// Every list touch hides the keyboard and the expression panel.
			ActivityUtils.hideInputManager(ChatActivity.this);
			mExpressionView.hide();
			return false;
		}

	};

	/**
	 * last is set once when the controller is created. Avatars that arrive in the first 30 seconds
	 * trigger no refresh, and each one after that refreshes the whole list.
	 */
	private HeaderController headerController = new HeaderController() {
		long last = System.currentTimeMillis();
		@Override
		protected void notifyLogoReady(HeaderController.Header b) {
			if(System.currentTimeMillis() - last >= 30000){
				listview.post(new Runnable() {
					public void run() {
						messageAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
	/**
	 * Dispatches on the tapped button's XtMenu type: "menu" toggles its sub-menu, "app" opens an
	 * app, "view" opens a web page, and "click" sends an event message.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final XtMenu xtmenu = (XtMenu) v.getTag();
			// A non-"menu" entry first closes any open sub-menu.
			if (!"menu".equals(xtmenu.getType()) && currentMenuWindow != null) {
				currentMenuWindow.dismiss();
			}
			if ("menu".equals(xtmenu.getType())) {
				SubMenuWindow pop = popWindows.get(xtmenu.getId());
				if (pop != null) {

					// Tapping the entry whose sub-menu is open closes it. Otherwise another open
					// one closes, and this one opens above the bottom bar at the x position of the
					// button's parent.
					if (currentMenuWindow != null
							&& currentMenuWindow == pop
							&& currentMenuWindow.isShowing())
						currentMenuWindow.dismiss();
					else {
						if (currentMenuWindow != null)
							currentMenuWindow.dismiss();

						currentMenuWindow = pop;
						int[] location = new int[2];
						((View) v.getParent()).getLocationOnScreen(location);
						int offY = v.getHeight() + 5;
						// 96 px more is added to the offset on devices the SmartBarUtils check
						// flags.
						if(SmartBarUtils.hasSmartBar()){
							offY = offY + 96;
						}
						currentMenuWindow.showAtLocation(findViewById(R.id.xt_chat_ll_bottom),
								Gravity.BOTTOM | Gravity.LEFT, location[0], offY);
						currentMenuWindow.update();
					}
				}
			} else if ("app".equals(xtmenu.getType())) {
				gotoApp(xtmenu);
			} else if ("view".equals(xtmenu.getType())) {
				gotoNewsWebViewActivity(xtmenu, "返回", null, group);
			} else if ("click".equals(xtmenu.getType())) {
				// A second tap while the loading window is still open is ignored.
				if(loadWindow != null && loadWindow.isShowing()) return;
				loadWindow = new ProgressLoadingWindow(ChatActivity.this);
				loadWindow.showAsDropDown(findViewById(R.id.xt_chat_ll_bottom), 0, 10);
				loadWindow.update();
				SendMessageItem messageItem = new SendMessageItem();

				messageItem.groupId = groupId;
				messageItem.toUserId = userId;
				messageItem.msgType = 9;
				messageItem.content = xtmenu.getName();

				// The event is a type 9 message, which send neither shows nor caches. Its param
				// carries the menu key and the client time in fmt's format.
				String paras = String.format("{'eventKey':'menu','eventData':{'menuItem':'%s','clientTime':'%s'}}", xtmenu.getKey(), fmt.format(new java.util.Date()));
				messageItem.param = paras;
				messageSender.send(messageItem);
			}
		}
	};
	/**
	 * Format of clientTime in menu click events, for example "yyyy-MM-dd HH:mm:ss".
	 */
	private SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private MessageFetcher messageFetcher = new MessageFetcher();
	/**
	 * When false, changeMode(MODE_TEXT) hides the keyboard rather than showing it; the emoji
	 * button sets it false.
	 */
	private boolean isOpenInputSoft = true;
	
	/**
	 * Holds the listeners that receive fetched messages and group lists. running stays false
	 * between destroyFetcher and the next startFetcher, and the callbacks check it before touching
	 * the screen.
	 */
	private class MessageFetcher {
		private AtomicBoolean running = new AtomicBoolean(true);
		private AtomicBoolean fetching = new AtomicBoolean(false);

		private EcLiteMessageCallback getGroupListListener = new EcLiteMessageCallback() {

			@Override
			public void callback(Response r) {
				// While the banner still shows, a successful group list broadcasts the connect
				// success action, which myBroadcastReceiver handles by hiding the banner.
				if (running.get()) {
					KLog.d(TAG,"EcLiteMessageCallback(getGroupListListener).callback() get remote group list");
					GroupListResponse resp = (GroupListResponse) r;
					fetching.set(false);
					if (resp.isOk()) {
						
						if(!ChatActivity.this.isFinishing() && mNoNetworkToastView!=null && mNoNetworkToastView.getVisibility() != View.GONE){
							sendBroadcast(new Intent("com.dornemex.network.connect.success"));
						}
						
						List<Group> groups = resp.getGroups();
						// Only the entry for this chat's groupId updates the title and the list;
						// the rest are ignored.
						for (Group g : groups) {
							if (g.groupId.equals(groupId)) {
								reInitUI(g);
								reInitListView(g);
								break;
							}
						}
						updateUnreadMark();
					}
				}
			}

			@Override
			public int getType() {
				return 2;
			}
		};
		private EcLiteMessageCallback getPublicAccountGroupListListener = new EcLiteMessageCallback() {

			@Override
			public void callback(Response r) {
				KLog.d(TAG,"EcLiteMessageCallback(getPublicAccountGroupListListener).callback() get remote group list");
				if (running.get()) {
					com.dornemex.eas.eclite.message.publicaccount.GroupListResponse resp = (com.dornemex.eas.eclite.message.publicaccount.GroupListResponse) r;
					fetching.set(false);
					if (resp.isOk()) {
						
						if(!ChatActivity.this.isFinishing() && mNoNetworkToastView!=null && mNoNetworkToastView.getVisibility() != View.GONE){
							sendBroadcast(new Intent("com.dornemex.network.connect.success"));
						}
						
						List<Group> groups = resp.getGroups();
						for (Group g : groups) {
							// A public account group matches either by groupId or when its only
							// participant is userId, which covers chats opened before their group
							// id was known.
							if (g.groupId.equals(groupId)
									|| (g.paticipant.size() == 1 && g.paticipant
											.get(0).id.equals(userId))) {
								reInitUI(g);
								break;
							}
						}

					}
				}
			}

			@Override
			public int getType() {
				return 7;
			}
		};
		private EcLiteMessageCallback getMessageListListener = new EcLiteMessageCallback() {

			@Override
			public void callback(Response r) {
				KLog.d(TAG,"EcLiteMessageCallback(getMessageListListener).callback() get remote message list");
				if (running.get()) {
					RecordTimelineResponse resp = (RecordTimelineResponse) r;
					doRecordTimelineResponse(resp);
				}
			}

			@Override
			public int getType() {
				return StringUtils.isBlank(publicId) ? 3
						: 8;
			}
		};

		/**
		 * Removes the message listener and whichever group listener startFetcher added for this
		 * kind of chat.
		 */
		public void destroyFetcher() {
			running.set(false);
			EcLite.removeListener(getMessageListListener);
			if (StringUtils.isBlank(publicId)) {
				EcLite.removeListener(getGroupListListener);
			} else {
				EcLite.removeListener(getPublicAccountGroupListListener);
			}
		}

		private void doRecordTimelineResponse(RecordTimelineResponse resp) {
			fetching.set(false);
			if (resp.isOk()) {
				if (resp.getGroupId() == null
						|| resp.getGroupId().equals(groupId)) {
					final List<RecMessageItem> messageList = resp.getMessageList();
					
					List<RecMessageItem> msgList = null;
					if(group != null && group.isTodoTaskGroup()){
						KLog.d(TAG,"doRecordTimelineResponse() filter remote msg by todoStatus");
						 msgList = filterMsgListByTodoStatus(messageList,todo_status);
					}
					if(msgList != null){
						//如果是待办群时，需要对获取到的服务器端消息进行分类
						messageList.clear();
						messageList.addAll(msgList);
					}
					
					// The stored update time advances even when the fetch brought nothing new.
					lastUpdateTime = resp.getUpdateTime();
					if (!messageList.isEmpty()) {
						listview.post(new Runnable() {
							public void run() {
								boolean f = false;
								// The list follows new messages only when the last row was
								// visible; with 30 rows, last visible position 29 qualifies.
								if (listview.getLastVisiblePosition() > messageAdapter.getCount() - 2) {
									f = true;
								}
								if(group != null && group.isTodoTaskGroup()){
									messageAdapter.reload(messageList);
								}else{
									messageAdapter.appendAll(messageList);
								}
								// New rows reach the static cache only while it is filled, which
								// keeps jumpToMsg's history current.
								if(mAllMsgCache != null && !mAllMsgCache.isEmpty()){
									mAllMsgCache.addAll(messageList);
								}
								if (f) {
									listview.setSelection(messageAdapter
											.getCount() - 1);
									listview.clearFocus();
								}
								if(group != null && group.isTodoTaskGroup()){
									listview.setSelection(0);
								}
								chatActHandler.sendEmptyMessage(4);
							}
						});
					}
				}
			}
		}

		/**
		 * Registers the listeners, then asks the server on a concurrent task for messages newer
		 * than lastUpdateTime. Ordinary chats use the group list path, and public accounts the
		 * public account path.
		 */
		public void startFetcher() {
			KLog.d(TAG,"EcLiteMessageCallback.startFetcher() ");
			running.set(true);
			EcLite.removeAllGetMsgMessage();
			EcLite.addListener(getMessageListListener);
			if (StringUtils.isBlank(publicId)) {
				EcLite.addListener(getGroupListListener);
				TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(Object data) {

					}

					@Override
					public void run(Object data) throws AbsException {
						GetMsgManager.getInstance().remoteGetMessageList(
								groupId, userId, lastUpdateTime);
					}

					@Override
					public void fail(Object data, AbsException exception) {

					}
				});
			} else {
				EcLite.addListener(getPublicAccountGroupListListener);
				TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(Object data) {

					}

					@Override
					public void run(Object data) throws AbsException {
						GetMsgManager
								.getInstance()
								.remoteGetPublicAccountMessageList(groupId,
										publicId, lastUpdateTime);
					}
					@Override
					public void fail(Object data, AbsException exception) {
					}
				});
			}

		}
	}

	private List<RecMessageItem> filterMsgListByTodoStatus(List<RecMessageItem> list,int todoStatus) {
		List<RecMessageItem> result = new LinkedList<RecMessageItem>();
		for (int i = 0; i < list.size(); i++) {
			RecMessageItem recMessageItem = list.get(i);
			if(todoStatus == recMessageItem.todoPriStatus){
				result.add(recMessageItem);
			}
		}
		return result;
	}

	/**
	 * Created in onResume on the UI thread; it runs the quick image preview and reInitUI.
	 */
	private Handler chatActHandler = null;
	/**
	 * Tapping the preview hides it (dropping the queued 15-second hide) and sends the tagged file
	 * 200 ms later as a resized image.
	 */
	private View.OnClickListener quickSendImg = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chatActHandler.removeMessages(ChatActivityHandler.HIDE_QUICK_IMAGE);
			chatActHandler.sendEmptyMessage(ChatActivityHandler.HIDE_QUICK_IMAGE );
			String imgPath = (String) v.getTag();
			File orgImgFile = new File(imgPath);
			final Uri uri = Uri.fromFile(orgImgFile);
			handler.postDelayed(new Runnable() {
				public void run() {
					sendImage(uri, false);
				};
			}, 200);
			
		}
	};

	/**
	 * A GIF is copied unchanged to myCaptureFile, unless sendOriginImg is set, and returns true.
	 * Any other image returns false when sendOriginImg is set; otherwise it is scaled and written
	 * as PNG, and false is returned as well. Errors are logged and also give false.
	 */
	public boolean transImage(Uri fromFile, File myCaptureFile, int width,
			int height, int quality, boolean sendOriginImg) {
		try {
			try {
				
				//如果是GIF图片，则直接copy到发送文件不做处理
				if(judgeIsGif(fromFile)){
					if(!sendOriginImg){
						InputStream is = getContentResolver().openInputStream(fromFile);
						wirteFile(myCaptureFile, is);
					}
					return true;
				}
				if (sendOriginImg)
					return false;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inPurgeable = true;
				options.inInputShareable = true;
				InputStream is = getContentResolver().openInputStream(fromFile);

				Bitmap btp = BitmapFactory.decodeStream(is, null, options);
				is.close();

				int bitmapWidth = options.outWidth;
				int bitmapHeight = options.outHeight;

				// The first decode reads only the size. The sample size is the larger whole ratio,
				// so 4000x3000 at 100x100 gives 40 and 30, and 40 is used.
				int wb = bitmapWidth / width;
				int wh = bitmapHeight / height;

				// 缩放下取样
				wb = wh > wb ? wh : wb;

				options = new BitmapFactory.Options();
				if (wb > 1) {
					options.inSampleSize = wb;
				}
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				if (null != btp && !btp.isRecycled()) {
					btp.recycle();
				}

				is = getContentResolver().openInputStream(fromFile);
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
				is.close();

				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				float scaleWidth = width / (1f * bitmapWidth);
				float scaleHeight = height / (1f * bitmapHeight);

				Bitmap resizeBitmap = bitmap;

				// When the decoded image is still larger than the target, both sides are scaled by
				// the larger of the two ratios, so the shorter side meets the target. For example,
				// 150x120 at 100x100 gives 0.67 and 0.83, and 0.83 makes 125x100.
				if (scaleWidth < 1 || scaleHeight < 1) {
					Matrix matrix = new Matrix();
					matrix.postScale(
							scaleWidth < scaleHeight ? scaleHeight : scaleWidth,
							scaleWidth < scaleHeight ? scaleHeight : scaleWidth);
					resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmapWidth, bitmapHeight, matrix, false);
				}

				FileOutputStream out = new FileOutputStream(myCaptureFile);

				if (resizeBitmap.compress(Bitmap.CompressFormat.PNG, quality,
						out)) {
					out.flush();
					out.close();
				}
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if (!resizeBitmap.isRecycled()) {
					resizeBitmap.recycle();
				}
			} catch (Exception ex) {	
				LogUtil.i("GET_IMAGE", ex.getMessage(), ex);
			}
		} catch (Exception ex) {
			LogUtil.i("GET_IMAGE", ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * Copies the stream in 4 KB chunks, then closes both streams even after an error, which is
	 * only printed.
	 */
	private void wirteFile(File tempFile, InputStream is) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(tempFile);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				os.flush();
				os.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A close request for this group, or any light app share, finishes this chat; the
			// network actions show or hide the no-network banner.
			if(intent.getAction().equals("com.dornemex.xt.chatactivity_close")){
				String groupId_=intent.getExtras().getString("groupId");
				if(group != null && group.groupId.equals(groupId_)){
					finish();
				}
			}
			//分享页APP时，需要对背景的会话页面销毁
			else if (intent.getAction().equals("light_app_share_chat")){
				if (!isFinishing())
					finish();
			}
			else if(intent.getAction().equals("com.dornemex.xt.net_state")){
				if(mNoNetworkToastView != null){
					if(NetworkStateReceiver.isNetworkAvailable()){
						mNoNetworkToastView.setVisibility(View.GONE);
					}else{
						mNoNetworkToastView.setVisibility(View.VISIBLE);
					}
				}
			}
			else if(intent.getAction().equals("com.dornemex.network.connect.success")){
				KLog.i("ChatActivity","[ACTION_NETWORK_CONNECTED]网络连接成功");
				if(mNoNetworkToastView!=null&&mNoNetworkToastView.getVisibility()!=View.GONE){
					mNoNetworkToastView.setVisibility(View.GONE);
				}
			}
		}
	};
	
	/**
	 * Runs Cache.updateVdCount for this group on a concurrent task, ignoring its outcome.
	 */
	private void unreadVdCount() {
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(Object data) {
					}

					@Override
					public void run(Object data) throws AbsException {
						com.dornemex.eas.eclite.cache.Cache
								.updateVdCount(group.groupId);
					}

					@Override
					public void fail(Object data, AbsException exception) {
					}
				});
	}

	private void toastShow() {
		com.dornemex.eas.eclite.ui.utils.T.showShort(this, "网络连接不可用，请稍候重试");
	}

	/**
	 * Set by showDraft when a restored draft ends in "@". onTextChanged clears it on the next text
	 * change, and toReplyContact also clears it without opening the picker.
	 */
	private boolean hasFirstBadDraftWord = false;
	private int mLocation = 0;//输入@时的光标位置
	/**
	 * Each change records the cursor position for the "@" insertion, opens the contact picker when
	 * exactly one "@" is typed, and swaps the more button for the send button whenever the box has
	 * text.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private String newWord;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mLocation = start;
			//判断是否输入了一个@字符
			if(count == 1){//输入的一个字符
				// substring(start) begins with the inserted character, so this is true only when
				// that character is "@".
				String newWord = s.toString().substring(start);
				if(newWord.startsWith("@")){
					toReplyContact();
				}
			}
			if(hasFirstBadDraftWord){
				hasFirstBadDraftWord = false;
			}
			if(s.length() > 0){
				btnSend.setVisibility(View.VISIBLE);
				btnMore.setVisibility(View.GONE);
			}else{
				btnSend.setVisibility(View.GONE);
				btnMore.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Records recItem as the group's last message in the conversation list store, using show type
	 * 3 for public accounts and 0 otherwise. A null group or item changes nothing.
	 */
	private void saveLastGroupItem(Group group, RecMessageItem recItem) {
		if (group != null && recItem != null) {
			int showType = 0;	//0：个人单聊与多人聊天，3：公共号聊天
			if(!TextUtils.isEmpty(publicId)){
				showType = 3;
			}
			XTMessageDataHelper mtMessageDataHelper = new XTMessageDataHelper(this,showType,publicId);
			group.lastMsg = recItem;
			mtMessageDataHelper.update(group);
		}
	}
	
	/**
	 * Skipped while the contact picker is open; REQ_REPLY_SETTING clears the flag when the picker
	 * returns.
	 */
	private void storeDraft(){
		if(!isReplyContact){
			ActivityIntentTools.storeDraft(this,groupId,publicId,editInput.getText().toString());
		}
	}
	
	/**
	 * A stored draft is put back in the box with the bar in text mode, the cursor at the end and
	 * the keyboard hidden.
	 */
	private void showDraft(){
		KLog.d(TAG,CLASSNAME+"showDraft() ");
		if(!isReplyContact){
			String draftContent = ActivityIntentTools.getDraft(this, groupId, publicId);
			if(!TextUtils.isEmpty(draftContent)){
				//如果草稿最后一个字符为“@”，设置标记，避免恢复草稿时跳转选择联系人
				if("@".equals(draftContent.substring(draftContent.length()-1, draftContent.length()))){
					hasFirstBadDraftWord = true;
				}
				editInput.setText(draftContent);
				changeMode(ChatActivity.MODE_TEXT);
				editInput.setSelection(editInput.getText().length());
				ActivityUtils.hideInputManager(this);
			}
		}
	}
	
	private boolean isReplyContact = false;
	private void toReplyContact(){
		if(hasFirstBadDraftWord){
			hasFirstBadDraftWord = false;
		}else{//点击@标记之后跳转到选择联系人@页面
			// The picker opens only in groups with more than one participant and a non-empty
			// groupId.
			if(group!=null && group.paticipant!=null && group.paticipant.size()>1){
				gotoReplyContactActivity();
			}
		}
	}
	
	private void gotoReplyContactActivity() {
		if(!TextUtils.isEmpty(groupId)){
			isReplyContact = true;
			ActivityUtils.hideInputManager(this);
			Intent intent = new Intent();
			intent.setClass(this, SelectReplyContactActivity.class);
			intent.putExtra("groupId", groupId);
			startActivityForResult(intent, REQ_REPLY_SETTING);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}
	
	/**
	 * Sets the tab and reloads its first 20 cached messages on an AsyncTask; onPostExecute updates
	 * the icons.
	 */
	private View.OnClickListener onNavButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.nav_top_btn_todo:
				todo_status = todoStatus_todo;
				break;
			case R.id.nav_top_btn_done:
				todo_status = todoStatus_done;
				break;
			case R.id.nav_top_btn_notice:
				todo_status = todoStatus_notice;
				break;

			default:
				break;
			}
			
			SwitchNavAsynTask switchAsynTask = new SwitchNavAsynTask(todo_status, ChatActivity.this);
			switchAsynTask.execute(groupId,"20");
		}
	};
	
	/**
	 * Id of the jumpToMsg task, or -1 before one is started; onDestroy cancels it.
	 */
	private int taskId = -1;
	
	private class SwitchNavAsynTask extends AsyncTask<String, Integer,List<RecMessageItem>>{
		private static final int todo = 0;
		private static final int done = 1;
		private static final int notice = 2;

		private int currentTodoStatus = todo;
		private ChatActivity context;
		
		public SwitchNavAsynTask(int currentStatus,ChatActivity context){
			this.currentTodoStatus = currentStatus;
			this.context = context;
		}
		
		
		@Override
		protected List<RecMessageItem> doInBackground(String... params) {
			// 在后台读取对应待办状态的消息
			if(currentTodoStatus < todo || currentTodoStatus > notice || params.length < 2){
				return new LinkedList<RecMessageItem>();
			}
			List<RecMessageItem> messages = com.dornemex.eas.eclite.cache.Cache.loadMsgFromCache(params[0], params[1], currentTodoStatus);
			return messages;
		}
		
		@Override
		protected void onPostExecute(List<RecMessageItem> items) {
			// The selected tab's icon is pressed and the others normal. The notice tab uses no
			// dividers and marks all notices read on the server.
			switch (currentTodoStatus) {
			case todo:
				context.chat_nav_btn_todo.setImageResource(R.drawable.btn_daiban_press);
				context.chat_nav_btn_done.setImageResource(R.drawable.btn_jingban_normal);
				context.chat_nav_btn_notice.setImageResource(R.drawable.btn_tongzhi_normal);
				context.listview.setDividerHeight(2);
				
				
				break;
			case done:
				context.chat_nav_btn_todo.setImageResource(R.drawable.btn_daiban_normal);
				context.chat_nav_btn_done.setImageResource(R.drawable.btn_jingban_press);
				context.chat_nav_btn_notice.setImageResource(R.drawable.btn_tongzhi_normal);
				context.listview.setDividerHeight(2);
				
				break;
			case notice:
				context.chat_nav_btn_todo.setImageResource(R.drawable.btn_daiban_normal);
				context.chat_nav_btn_done.setImageResource(R.drawable.btn_jingban_normal);
				context.chat_nav_btn_notice.setImageResource(R.drawable.btn_tongzhi_press);
				context.listview.setDividerHeight(0);
				
				//将通知标识为已读
				remoteMarkTodoGroupNotifyAllAsRead(groupId);
				
				break;
			default:
				break;
			}
			
			// loadSize restarts at the rows loaded, so paging continues after them, and the list
			// returns to the top.
			context.loadSize = items.size();
			context.messageAdapter.reload(items);
			context.listview.setSelection(0);
			context.listview.clearFocus();
		}
		
	}
	
	/**
	 * A push_feedback extra is sent at once as a type 2 text message, and the bar switches to text
	 * mode.
	 */
	private void sendPushSettingInfo(){
		if(getIntent().getExtras() != null){
			KLog.d(TAG,CLASSNAME+"sendPushSettingInfo() ");
			String push_feedback = getIntent().getExtras().getString("push_feedback");
			if(!StringUtils.isBlank(push_feedback)){
				changeMode(ChatActivity.MODE_TEXT);
				SendMessageItem messageItem = new SendMessageItem();
				messageItem.groupId = groupId;
				messageItem.toUserId = userId;
				messageItem.msgType = 2;
				messageItem.content = push_feedback;
				messageSender.send(messageItem);
			}
		}
	}

	private void sendUmengSessionInfo(){
		// Records which kind of chat was opened: groupType 2, groupType 1, or a public account.
		// Other groups record nothing.
		KLog.d(TAG,CLASSNAME+"sendUmengSessionInfo() ");
		if(group != null){
			if(group.groupType == 2){
				TrackUtil.traceEvent(this, "session_open", "多人消息");
			}else if(group.groupType == 1){
				TrackUtil.traceEvent(this, "session_open", "单人消息");
			}else if(group.isPublicAccount()){
				TrackUtil.traceEvent(this, "session_open", "公共号消息");
			}
		}
	}
	
	private MessageSender messageSender = new MessageSender();

	/**
	 * Shows outgoing messages at once and settles them when EcLite's send callback answers.
	 * DfineAction.sendingMsgIds links the two: send adds an id and the callback removes it.
	 */
	public class MessageSender {
		private Random random = new Random();
		
		private EcLiteMessageCallback sendCallback = new EcLiteMessageCallback() {

			@Override
			public void callback(Response r) {
				SendResponse resp = (SendResponse) r;
				SendMessageItem sendItem = resp.getSourceMsg();
				
				//如果sendingMsgIds删除成功，则执行下面的步骤，否则不继续向下执行
				if(DfineAction.sendingMsgIds.remove(sendItem.msgId)){
					RecMessageItem oldRecMsg = messageAdapter.findItem(sendItem.msgId);
					// On failure, state 5 is stored in the cache and shown on the row.
					if (!resp.isOk()) {
						MsgCacheItem.updateState(sendItem.msgId,5);// 发送失败
						if(oldRecMsg != null){
							oldRecMsg.status = 5;
							listview.post(new Runnable() {
								
								@Override
								public void run() {
									messageAdapter.notifyDataSetChanged();
								}
							});
						}
					} else if(sendItem.msgType != 9){
						//再刷新界面
						RecMessageItem tmpRecItem = new RecMessageItem();
						tmpRecItem.msgId = sendItem.msgId;
						try {
							if(!StringUtils.isBlank(tmpRecItem.msgId)){
								com.dornemex.eas.eclite.cache.Cache.deleteMessage(resp.getGroupId(), tmpRecItem);
							}		
						} catch (Exception e) {
							LogUtil.e("ChatActivity", "deleteMsg: " + e.getMessage());
						}
						RecMessageItem newRecItem = sendItem.changeToRec(resp);
						com.dornemex.eas.eclite.cache.Cache.cacheMessage(resp.getGroupId(), newRecItem);
						
						saveLastGroupItem(group, newRecItem);
						//删除临时msg缓存id，更新界面 
						if(oldRecMsg != null){
							listview.post(new Runnable() {
								@Override
								public void run() {
									messageAdapter.updateItem(oldRecMsg,newRecItem);
								}
							});
						}
					}
					// A reply carrying a group id becomes this chat's groupId, so a first message
					// in a new chat moves it onto the server's group. The group is then reloaded
					// from the matching cache.
					if(!StringUtils.isBlank(resp.getGroupId())){
						groupId = resp.getGroupId();
					}
					if(StringUtils.isBlank(publicId)) {
						group = com.dornemex.eas.eclite.cache.Cache.loadGroup(groupId);
					}else {
						group = PublicGroupCacheItem.loadGroup(groupId);
					}
					messageAdapter.setGroupid(groupId);
					boolean f = listview.getLastVisiblePosition() > messageAdapter.getCount() -2;
					if(f){
						scrollListviewToBottom();
					}					
				}
			}

			@Override
			public int getType() {
				return 6;
			}
		};
		
		private Set<String> sendingMsgIds = new HashSet<String>();

		public void destroySender() {
			EcLite.removeListener(sendCallback);
		}

		/**
		 * Fills in publicId and a missing msgId: nanoTime followed by a random digit from 0 to 24,
		 * for example "1234567897". An id already on the list updates that row and keeps its first
		 * send time; a new id is appended. Rows are cached only when groupId is set.
		 */
		public void send(SendMessageItem item) {
			item.publicId = publicId;
			if(StringUtils.isBlank(item.msgId)){
				item.msgId = System.nanoTime()+""+random.nextInt(25);
			}
			final RecMessageItem recItem = item.changeToRec(null);
			RecMessageItem oldRecItem = messageAdapter.findItem(recItem.msgId);
			// 点击菜单的消息不显示
			if(item.msgType != 9){
				if(oldRecItem == null){
					messageAdapter.appendWithNoNotify(recItem);
				}else{
					//重发时保留原来的发送时间
					recItem.sendTime = oldRecItem.sendTime;
					messageAdapter.updateItemWithNoNotify(oldRecItem,recItem);
				}
				if(!StringUtils.isBlank(groupId)){
					com.dornemex.eas.eclite.cache.Cache.cacheMessage(groupId,recItem);
					saveLastGroupItem(group, recItem);
				}
				scrollListviewToBottom();
				DfineAction.sendingMsgIds.add(item.msgId);
			}
			
			EcLite.sendMsg(item);
			handler.sendEmptyMessage(19);
			trackUmeng(ChatActivity.this, item);
		}
		
		/**
		 * Counts sends by type: 2 text, 3 voice, 4 image and 8 file. Messages to "XT-10000" are
		 * also counted as feedback.
		 */
		private void trackUmeng(Context context, SendMessageItem item) {
			if(item != null){
				if ("XT-10000".equals(userId)) {
					TrackUtil.traceEvent(ChatActivity.this, "feedback_submit");
				}
				
				if(item.msgType == 2){
					TrackUtil.traceEvent(context, "msg_send", "发文字");
				}else if(item.msgType == 3){
					TrackUtil.traceEvent(context, "msg_send", "发语音");
				}else if(item.msgType == 4){
					TrackUtil.traceEvent(context, "msg_send", "发图片");
				} else if(item.msgType == 8){
					TrackUtil.traceEvent(context, "msg_send", "发文件");
				}
			}
		}

		public void startSender() {
			KLog.d(TAG,CLASSNAME+"startSender() ");
			EcLite.addListener(sendCallback);
		}

	}
	
	/**
	 * The 300 ms delay lets the adapter apply its new rows before the last one is selected.
	 */
	private void scrollListviewToBottom() {
		handler.postDelayed(new Runnable() {
			public void run() {
				listview.setSelection(messageAdapter.getCount() - 1);
				listview.clearFocus();
			}
		}, 300);
	}
	
	/**
	 * Message 19 only refreshes the list. Any other message also scrolls to the bottom, and
	 * message 20 first shows the network toast.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 19){
				messageAdapter.notifyDataSetChanged();
			}else {
				if(msg.what == 20){
					toastShow();
				}
				messageAdapter.notifyDataSetChanged();
				scrollListviewToBottom();
			}
		}
	};
	
	private void scrollFristListviewToBottom() {
		KLog.d(TAG,CLASSNAME+"scrollFristListviewToBottom():");
		listview.post(new Runnable() {
			public void run() {
				if (messageAdapter.getCount() > 6) {
					if(group != null && group.isTodoTaskGroup()){
						listview.setStackFromBottom(false);
					}else{
						listview.setStackFromBottom(true);
					}
					
				} else {
					//滚动到第一条消息
					if(group != null && group.isTodoTaskGroup()){
						listview.setSelection(0);
					}
					else
					{
						//滚动到最后一条消息
						listview.setSelection(messageAdapter.getCount() - 1);
					}
					
					listview.clearFocus();
				}
			}
		});
	}

	/**
	 * SHOW_QUICK_IMAGE builds and shows a preview of a fresh photo; HIDE_QUICK_IMAGE slides it out
	 * and hides it when the animation ends.
	 */
	private class ChatActivityHandler extends Handler{
		
		static final int SHOW_QUICK_IMAGE = 2;
		static final int HIDE_QUICK_IMAGE = 3;
		static final int GET_PSW_BTN=4;
		
		ChatActivity activity;
		
		ChatActivityHandler(ChatActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_QUICK_IMAGE:
				String imgPath = msg.getData().getString("quick_send_img");
				Uri uri = Uri.fromFile(new File(imgPath));
				File imgFile = null;
				FileInputStream fis = null;
				try {
					// The thumbnail is written to a private file named "image", decoded, and
					// deleted in the finally block, so each preview reuses that name.
					imgFile = AndroidUtils.appCtx().getFileStreamPath("image");
					activity.transImage(uri, imgFile, 100, 100, 60, false);
					if(!imgFile.exists()){
						LogUtil.d("SHOW_QUICK_IMAGE", "file no exists");
						return;
					}
					fis = new FileInputStream(imgFile);
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					ImageView imageView = (ImageView)activity.findViewById(R.id.quick_imageView);
					imageView.setImageBitmap(bitmap);
					imageView.setTag(imgPath);
					imageView.setOnClickListener(quickSendImg);
					View view = activity.findViewById(R.id.quick_image_layout);
					view.setVisibility(View.VISIBLE);
					Animation alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.popwindow_in_from_buttom);
					view.startAnimation(alphaAnimation);
				} catch (Exception ex) {
					LogUtil.d("SHOW_QUICK_IMAGE", ex.getMessage(), ex);
				} finally {
					IOUtils.closeQuietly(fis);
					if(imgFile != null)
						imgFile.delete();
				}
				break;
			case HIDE_QUICK_IMAGE:
				View view = activity.findViewById(R.id.quick_image_layout);
				Animation alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.popwindow_out_to_buttom);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						activity.findViewById(R.id.quick_image_layout).setVisibility(View.GONE);
					}
				});
				view.startAnimation(alphaAnimation);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the newest image in the media store and schedules a preview only when its file changed
	 * less than 60 seconds ago. It skips the path the cache holds as already sent and the path
	 * already on screen. The preview hides itself after 15 seconds, and true means one was
	 * scheduled.
	 */
	private boolean showQuickPic() {
		Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED };
		Cursor cursor = null;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.MINUTE, -1);

			cursor = this.getContentResolver().query(imgUri, projection, null, null, "date_added desc");
			int numRows = cursor.getCount();
			if (numRows > 0) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String imagePath = cursor.getString(columnIndex);
				if(imagePath.equals(com.dornemex.eas.eclite.cache.Cache.getQuickSendImgPath()))
					return false;
				if(findViewById(R.id.quick_image_layout).getVisibility() == View.VISIBLE && imagePath.equals(findViewById(R.id.quick_imageView).getTag()))
					return false;
				File file = new File(imagePath);
				if (file.exists() && System.currentTimeMillis() - file.lastModified() < 60000) {
					chatActHandler.removeMessages(ChatActivityHandler.SHOW_QUICK_IMAGE);
					chatActHandler.removeMessages(ChatActivityHandler.HIDE_QUICK_IMAGE);
					Message msg = chatActHandler.obtainMessage(ChatActivityHandler.SHOW_QUICK_IMAGE);
					Bundle data = msg.getData();
					data.putString("quick_send_img", imagePath);
					chatActHandler.sendMessage(msg);
					chatActHandler.sendEmptyMessageDelayed(ChatActivityHandler.HIDE_QUICK_IMAGE, 15 * 1000);
					
					
					
					return true;
				}
			}
		} catch (Exception ex) {
			LogUtil.d("ImageFileObserver", ex.getMessage(), ex);
		} finally {
			IOUtils.closeQuietly(cursor);
		}
		return false;
	}

	/**
	 * Draws the watermark when it is enabled and not already rendering, except on the one focus
	 * change after onPause.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(waterMarkDrawing&&AppPrefs.getWaterMarkVisibal()) {
        	try {
				if(!chat_watermark.isRendering())
					chat_watermark.setWaterMarkBackground();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		waterMarkDrawing = true;
    }
	
	/** 更新待办信息未读标识 */
	private void updateNotifyUnreadMark(final int unReadkCount) {
		KLog.d(TAG,CLASSNAME+"updateNotifyUnreadCount() unReadkCount:"+unReadkCount);
		if (todo_status == todoStatus_notice) {
			UnReadCount = 0;
		} else {
			UnReadCount = unReadkCount;
		}
		final TextView tv = tvUnReadCount;
		tv.post(new Runnable() {
			@Override
			public void run() {
				tv.setVisibility(View.GONE);
				if(todo_status ==  todoStatus_notice){//消息不显示未读个数
					
				}else{					
					if (unReadkCount > 0) {
						tv.setText(unReadkCount > 99 ? "99+" : ""+unReadkCount);
						tv.setVisibility(View.VISIBLE);
					} 
				}
			}
		});
		
	}
	
	private int UnReadCount = 0;
	
	/** 更新未读标识 */
	private void updateUnreadMark() {
		KLog.d(TAG,CLASSNAME+"updateUnreadMark()");
		boolean disable = true;
		if(!disable){
			final TextView tv = (TextView) findViewById(R.id.unread_count);
			tv.post(new Runnable() {
				@Override
				public void run() {
					tv.setVisibility(View.GONE);
					if (!"XT-10000".equals(userId) && group != null && group.groupType != 3) {
						int num = GroupCacheItem.getUnreadGroupCount(group.groupId, tag);
						if (num > 0) {
							tv.setText("" + num);
							tv.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * The temporary id doubles as the content. Unless the original is wanted, the image is first
	 * resized by ImageUtils.saveImageFile with the Wi-Fi state. msgLen is the size in bytes of the
	 * file sent, and BigImg names the encrypted copy.
	 */
	private void sendImages(final String srcPath, final boolean sendOriginImg) {
		if (srcPath != null) {
			SendMessageItem msg = new SendMessageItem();
			
			final String tmpMsgId = System.nanoTime()+"";
			msg.msgId = tmpMsgId;
			
			msg.groupId = groupId;
			msg.toUserId = userId;
			msg.msgType = 4;
			msg.content = tmpMsgId;
			msg.param = String.format("{\"bgType\":\"%s\"}", bgType);
			msg.oriPath = srcPath;

			if(!sendOriginImg){				
				String resizePath = ImageUtils.saveImageFile(NetworkUtils.isWifiNetConnect(MelvenixApplication.getContext()), srcPath);
				msg.oriPath = resizePath;
			}
			boolean isGif=ActivityIntentTools.judgeIsGif(this, srcPath);
			// 判断图片gif
			msg.isGif = isGif ? 1 : 0;
			
			final RecMessageItem recItem = msg.changeToRec(null);
			// The row is appended through listview.post; send() below adds it at once, so this
			// append finds its id already there and adds no second row.
			listview.post(new Runnable() {
				@Override
				public void run() {
					messageAdapter.append(recItem);
				}
			});
			scrollListviewToBottom();
			File srcFile = new File(msg.oriPath);
			msg.msgLen = Integer.parseInt(srcFile.length() + "");
			msg.getBundle().putString("BigImg", ActivityIntentTools.getEncryptImgPath(this, recItem, srcFile));
			messageSender.send(msg);
		}
	}

	/**
	 * Passes the URI's path to sendImages; a null URI sends nothing.
	 */
	private void sendImage(Uri fromFile, boolean sendOriginImg) {
		if(null != fromFile){
			sendImages(fromFile.getPath(), sendOriginImg);
		}
	}

	/**
	 * Maps the recorder's peak level, capped at 8192, onto the 31 steps of ampSize. A level of
	 * 4096 gives step 15, which is 3, so the meter is 3 × 20 dp / 7 plus 18 dp tall. The full
	 * level gives 31, clamped to 30, which is 7.
	 */
	private void showRecordingStatus(String msg, int sec) {
		int[] ampSize = new int[] { 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3,3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 7, 7 };
		int maxAmplitude = mMediaRecorder.getMaxAmplitude();
		if(maxAmplitude > 8192){
			maxAmplitude = 8192;
		}
		int vuSize = ampSize.length * maxAmplitude / 8192;
		if (vuSize == ampSize.length) {
			vuSize = ampSize.length - 1;
		}

		findViewById(R.id.record_dialog).setVisibility(View.VISIBLE);
		
		if(isCancelSend.get()){
			findViewById(R.id.recording_container).setVisibility(View.INVISIBLE);
			findViewById(R.id.recording_cancel_container).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.recording_container).setVisibility(View.VISIBLE);
			findViewById(R.id.recording_cancel_container).setVisibility(View.INVISIBLE);
			View amp = findViewById(R.id.recording_amp);
			ViewGroup.LayoutParams lp = amp.getLayoutParams();
			lp.height = ampSize[vuSize] * DensityUtil.dip2px(this, 20) / 7+ DensityUtil.dip2px(this, 18);
			amp.setLayoutParams(lp);
		}
	}

	private AtomicBoolean isCancelSend = new AtomicBoolean(false);
	
	/**
	 * Sets up a fresh message and a 100 ms timer on a daemon thread, whose task hands each tick to
	 * the UI thread through the button's post. It vibrates, then records AMR audio to a new
	 * nanoTime-named file under ECContextParameter.VOICE_PATH.
	 */
	@SuppressLint("InlinedApi")
	private void startRecorder() {
		if (mMediaRecorder == null)
			mMediaRecorder = new MediaRecorder();
		
		currentMessageItem = new SendMessageItem();
		task = new TimerTask() {
			public void run() {
				btnVoiceSend.post(new Runnable() {
					public void run() {
						onRecording();
					}
				});
			}
		};
		timer = new Timer(true);
		timer.schedule(task, 100, 100);
		// 开始vib
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(100);
		recAudioFile = new File(ECContextParameter.VOICE_PATH, System.nanoTime() + ".amr");
		try {
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mMediaRecorder.setOutputFile(recAudioFile.getAbsolutePath());
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			recording.set(true);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns early when task and timer are both null, as when a release follows the automatic
	 * stop at 59 seconds. Otherwise it stops the timer and the recorder and sends only when asked
	 * and msgLen is at least 1 (ten ticks). The encrypted copy is sent; the raw file is only
	 * marked for deletion when the VM exits.
	 */
	private void stopRecorder(boolean send) {
			btnVoiceSend.setPressed(false);
			if (task == null && timer == null) {
				return;
			}
			recording.set(false);
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			hidRecordingStatus();
			SystemClock.sleep(300);
			mMediaRecorder.reset();
			task.cancel();
			timer.cancel();
			timer.purge();
			task = null;
			timer = null;

			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				if (send && currentMessageItem.msgLen >= 1) {
					currentMessageItem.groupId = groupId;
					currentMessageItem.toUserId = userId;
					currentMessageItem.msgType = 3;
					
					String tmpMsgId = System.nanoTime()+"";
					File encrypt = new File(com.dornemex.eas.eclite.message.MessageUtils.genMsgFileName(tmpMsgId));
					fis = new FileInputStream(recAudioFile);
					fos = new FileOutputStream(encrypt);

					com.dornemex.eas.eclite.message.MessageUtils.encrypt(fis, fos);
					currentMessageItem.msgId = tmpMsgId;
					currentMessageItem.content = tmpMsgId;
					currentMessageItem.getBundle().putString("Voice",
							encrypt.getAbsolutePath());
					messageSender.send(currentMessageItem);
				}
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				try {
					fis.close();
				} catch (Exception e) {
				}
				try {
					fos.close();
				} catch (Exception e) {
				}
			}

			recAudioFile.deleteOnExit();
			currentMessageItem = null;
			mlCount = 0;
	}
	
	private boolean judgeIsGif(Uri fromFile){
		if(fromFile.toString().startsWith("content://")){
			Cursor cursor = getContentResolver().query(fromFile, null, null, null,null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				String actual_path = cursor.getString(cursor.getColumnIndex("_data"));
				if(actual_path.toLowerCase().endsWith(".gif")){
					return true;
				}
			}
		}else if(fromFile.toString().startsWith("file://") && fromFile.toString().toLowerCase().endsWith(".gif")){
			return true;
		}
		return false;
	}
}
