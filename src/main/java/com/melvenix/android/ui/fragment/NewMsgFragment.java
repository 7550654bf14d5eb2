package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.TipsMsgTodoDialog;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.event.UnreadChangedEvent;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.EmailBindActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.adapter.AllCommonMemberHolder;
import com.melvenix.android.ui.adapter.ListViewUtils;
import com.melvenix.android.ui.adapter.XTGroupCursorAdapter;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.MessageUtils;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.TimerUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.DelGroupRequest;
import com.dornemex.eas.eclite.message.DelGroupResponse;
import com.dornemex.eas.eclite.message.ToggleGroupTopRequest;
import com.dornemex.eas.eclite.message.ToggleGroupTopResponse;
import com.dornemex.eas.eclite.message.publicaccount.GroupListResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.widget.OnDoubleClick;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 消息会话列表Fragment
 *
 */
public class NewMsgFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	/**群聊称*/
	public static final String BUNGLE_GROUP_NAME = "GroupName";
	/**公众号列表页当前群聊Id*/
	public static final String BUNGLE_CURRENT_GROUP = "CurrentGroup";
	/**公众号Id <br>当{@link #BUNGLE_SHOW_TYPE}=={@link #SHOW_TYPE_PUBLIC}||{@link #SHOW_TYPE_MUTILSESSION}时有效*/
	public static final String BUNGLE_PUBLIC_ID = "PublicId";
	
	/**显示类型<br>{@link #SHOW_TYPE_MAIN}||{@link #SHOW_TYPE_PUBLIC}||{@link #SHOW_TYPE_MUTILSESSION}||{@link #SHOW_TYPE_MANAGER}*/
	public static final String BUNGLE_SHOW_TYPE = "ShowType";
	
	/**云信首页*/
	public static final int SHOW_TYPE_MAIN = 0;
	/**公众会话列表页*/
	public static final int SHOW_TYPE_PUBLIC = 1;
	/**公众号多会话列表页*/
	public static final int SHOW_TYPE_MUTILSESSION = 2;
	/**公众号管理页面*/
	public static final int SHOW_TYPE_MANAGER = 3;
	
	private String mPublicId = null;
	private Group currentGroup = null;
	/** 显示类型<br>{@link #SHOW_TYPE_MAIN} || {@link #SHOW_TYPE_PUBLIC} || {@link #SHOW_TYPE_MUTILSESSION} || {@link #SHOW_TYPE_MANAGER} */
	public int showType = SHOW_TYPE_MAIN;// 默认为首页
	private boolean flag = false;
	private TitleBar mTitleBar;
	
	private TimerUtils mTimerUtils;
	
	private int pos = 0;
	
	public void setPublicId(String id) {
		this.mPublicId = id;
	}

	public void setCurrentGroup(Group group) {
		this.currentGroup = group;
	}

	public static NewMsgFragment newInstance(int showType) {
		NewMsgFragment msgFragment = new NewMsgFragment();
		msgFragment.showType = showType;
		return msgFragment;
	}
	private XTMessageDataHelper mDataHelper = null;
	
	private XTGroupCursorAdapter groupAdapter;
	private ListView groupListView;
	
	private View topAdView;//头部广告栏
	private ImageView ivTopAdAvatar;
	private TextView tvTopAdTitle;
	
	@Override
	public void onShowInParentActivity(Activity activity) {
		super.onShowInParentActivity(activity);
		
		TrackUtil.traceEvent(activity,"bottombar_msg");
		HomeMainFragmentActivity parent=(HomeMainFragmentActivity) activity;
		mTitleBar = parent.getTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setPopUpBtnStatus(View.GONE);
		OnDoubleClick onDoubleClick = new OnDoubleClick();
		onDoubleClick.setDoubleClickAction(new OnDoubleClick.DoubleClickAction() {
			
			@Override
			public void doubleClickCallBack() {
				groupListView.smoothScrollToPosition(0);
			}
		});
		mTitleBar.setOnTouchListener(onDoubleClick);
	}
	
	@Override
	public void onShowRepeat(Activity activity) {
		super.onShowRepeat(activity);
		this.pos = 0;
		ListViewUtils.scrollListViewToPos(groupListView, this.pos);
	}
	
	@Override
	public void onShowDoubleClick(Activity activity) {
		super.onShowDoubleClick(activity);
		TaskManager.runInConcurrentTaskManager(this.pos, new TaskManager.TaskRunnable<Integer>() {

			@Override
			public void run(Integer data) throws AbsException {
				NewMsgFragment.this.pos = getNextScrollPosition(NewMsgFragment.this.pos);
			}

			@Override
			public void success(Integer data) {
				ListViewUtils.scrollListViewToPos(groupListView, NewMsgFragment.this.pos);
			}

			@Override
			public void fail(Integer data, AbsException exception) {
				
			}
		});
		
	}
	
	private int getNextScrollPosition(int currentPosition){
		for (int i = currentPosition + 1; i < groupAdapter.getCount(); i++) {
			Group item = (Group)groupAdapter.getItem(i - groupListView.getHeaderViewsCount());
			if(item.unreadCount > 0){
				return i;
			}
		}
		return 0;
	}
	
	Group groupShouldDelet;
	Thread deletEZSThead = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			deletEZSDialog();
		}
	});
	Handler ezsDeletHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (groupShouldDelet.paticipant != null && groupShouldDelet.paticipant.size() > 0) {
				PersonCacheItem.updateLastUseTimeById(groupShouldDelet.paticipant.get(0).id);
			}
			DelGroupRequest delGroupRequest = new DelGroupRequest();
			delGroupRequest.setGroupId(groupShouldDelet.groupId);

			NetInterface.doSimpleHttpRemoter(delGroupRequest, new DelGroupResponse(), new AsynCallback<Response>() {
				@Override
				public void callback(Response r) {
					sendBroastcastToRefreshColleague();
				}
			});
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (hidden) {
			if (mTipsMsgTodoDialog != null && mTipsMsgTodoDialog.isShowing()) {
				mTipsMsgTodoDialog.dismiss();
				isHasShow = false;
				AppPrefs.setIsShowMsgTodoTips(true);
			}
		}
	}

	private void checkIfShowMsgTodoTips(final int dateCount) {
		if (showType == SHOW_TYPE_MAIN && !isOnHidden && dateCount > 0 && !isHasShow) {

			TaskManager.runInSerialTaskManager(null, new TaskManager.TaskRunnable<Object>() {

				@Override
				public void run(Object data) throws AbsException {
					SystemClock.sleep(1000);

					Group topestGroup = (Group) groupAdapter.getItem(0);
					if (topestGroup != null) {
						if ((topestGroup.paticipant == null || topestGroup.paticipant.isEmpty())) {
							topestGroup.paticipant = XTMessageDataHelper.loadPaticipant(topestGroup.groupId);
						}

						if (topestGroup.paticipant != null) {
							for (PersonDetail p : topestGroup.paticipant) {
								if (p != null && "XT-10001".equals(p.id)) {
									isNeedShowMsgTodoTips = AppPrefs.getIsShowMsgTodoTips();
									return;
								}
							}
						}
					}

					isNeedShowMsgTodoTips = false;
				}

				@Override
				public void success(Object data) {
					if (!isOnHidden && !isHasShow){
						isHasShow = true;
						if (isNeedShowMsgTodoTips) {
							AppPrefs.setIsShowMsgTodoTips(false);
							if (mTipsMsgTodoDialog == null) {
								mTipsMsgTodoDialog = new TipsMsgTodoDialog(mActivity);
							}
						}
					}
				}

				@Override
				public void fail(Object data, AbsException exception) {
				}
			});
		}
	}
	
	private TipsMsgTodoDialog mTipsMsgTodoDialog = null;
	private boolean isNeedShowMsgTodoTips = false;
	public void checkIfShowTopSetAvatar() {
		if(showType != SHOW_TYPE_MAIN){
			topAdView.setVisibility(View.GONE);//非首页都隐藏
			return ;
		}
		
		if (UserPrefs.getIfNeedShowTopSetAvatar()) {
			User user = UserPrefs.getUser();
			String portraitUrl = user.profileImageUrl;
			String name = com.dornemex.eas.eclite.model.Me.get().name;
			if(!VerifyTools.isEmpty(portraitUrl) && portraitUrl.contains("id=null")){//如果头像字段为正常值但服务器图片为null
				portraitUrl = null;
			}
			
			if (VerifyTools.isEmpty(portraitUrl)) {// 头像为空则显示设置头像和名称提示
				ivTopAdAvatar.setVisibility(View.VISIBLE);
				
				if (!VerifyTools.isEmpty(name) && !VerifyTools.isPhoneNumber(name) && !VerifyTools.isEmail(name)) {
					tvTopAdTitle.setText(R.string.top_ad_text_no_avatar);
					topAdView.setTag("setAvatar");
				} else {
					tvTopAdTitle.setText(R.string.top_ad_text_no_avatar_name);
					topAdView.setTag("setAvatarAndName");
				}

				topAdView.setVisibility(View.VISIBLE);
			} else {// 有头像又不是默认称号则隐藏提醒，反之提醒设置称号
				ivTopAdAvatar.setVisibility(View.GONE);
				if (!VerifyTools.isEmpty(name) && !VerifyTools.isPhoneNumber(name) && !VerifyTools.isEmail(name)) {
					topAdView.setVisibility(View.GONE);
					UserPrefs.setIfNeedShowTopSetAvatar(false);
				}else{
					tvTopAdTitle.setText(R.string.top_ad_text_no_name);
					topAdView.setVisibility(View.VISIBLE);
					topAdView.setTag("setName");
				}
			}
		}else{
			topAdView.setVisibility(View.GONE);
		}
	}
	
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fag_xtmessage, container, false);
		// 头像引导框
		topAdView = contentView.findViewById(R.id.fag_ad_top);
		ivTopAdAvatar = (ImageView) contentView.findViewById(R.id.ad_top_avatar);
		tvTopAdTitle = (TextView) contentView.findViewById(R.id.ad_top_title);
		
		
		topAdView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("bindPhone".equals(v.getTag())) {
					
				} else if ("bindEmail".equals(v.getTag())) {
					Intent intent = new Intent(mActivity, EmailBindActivity.class);
					intent.putExtra("EmailBindFromWhere", 101);
					startActivityForResult(intent, 402);
					topAdView.setVisibility(View.GONE);
				} else {
					topAdView.setVisibility(View.GONE);
					UserPrefs.setIfNeedShowTopSetAvatar(false);
					ActivityIntentTools.gotoSettingFragmentActivity(mActivity, "settings_personal_tips");
				}
			}
		});
		
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("com.dornemex.xt.tab_group_list_ref");
		intentFilter.addAction("com.dornemex.xt.net_state");
		intentFilter.addAction("com.dornemex.network.connect.success");
		mActivity.registerReceiver(myBroadcastReceiver, intentFilter);

		mDataHelper = new XTMessageDataHelper(mActivity, showType, mPublicId);
		mDataHelper.setPublicId(mPublicId);
		groupAdapter = new XTGroupCursorAdapter(mActivity);

		groupListView = (ListView) contentView.findViewById(R.id.list_group);
		nodataView = contentView.findViewById(R.id.nodate_view);
		mutilNodataView = contentView.findViewById(R.id.nodate_mutilsession_view);

		nodataView.setVisibility(View.GONE);
		mutilNodataView.setVisibility(View.GONE);

		mLoadingFooter = new LoadingFooter(mActivity);
		groupListView.addFooterView(mLoadingFooter.getView());

		groupListView.setAdapter(groupAdapter);

		if (showType == SHOW_TYPE_MAIN || SHOW_TYPE_PUBLIC == showType) {
			groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int index, long id) {
					if (messageFetcher.isListUpdating()) {
						return false;
					}
					if(index - groupListView.getHeaderViewsCount() >= groupAdapter.getCount()){
						return false;
					}
					final Group group = (Group) groupAdapter.getItem(index - groupListView.getHeaderViewsCount());
					if (group != null) {
						if (index - groupListView.getHeaderViewsCount() == 0 && showType == SHOW_TYPE_MAIN) {
							// 屏蔽首位群不能删除
							return true;
						} else if (group.isInventGroup()) {
							return true;
						} else if (group.isReportGroup()) {
							return true;
						} else if(group.isNewReportGroup()){
							return true;
						}else {
							String[] menu = new String[2];
							menu[0] = group.isTop() ? "取消置顶" : "置顶会话";
							menu[1] = "删除该会话";
							AlertDialog.Builder builder = DialogFactory.getAlertDialogBuilder(mActivity);
							builder.setTitle(group.groupName).setItems(menu, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										int status = 0;
										if (!group.isTop()) {
											status = 1;
										}
										TrackUtil.traceEvent(mActivity, group.isTop() ? "session_top_cancel" : "session_top_set");
										ToggleGroupTopRequest req = new ToggleGroupTopRequest();
										req.setGroupId(group.groupId);
										req.setStatus(status);


										group.setTop();
										mDataHelper.update(group);

										NetInterface.doSimpleHttpRemoter(req, new ToggleGroupTopResponse(),
												new AsynCallback<Response>() {

													@Override
													public void callback(Response r) {

													}
												});
										break;
									case 1:
										TrackUtil.traceEvent(mActivity, "session_del");
										if (group != null) {
											mDataHelper.delelteItem(group);
											if (group.paticipant != null && group.paticipant.size() > 0) {
												PersonCacheItem.updateLastUseTimeById(group.paticipant.get(0).id);
											}
											sendBroastcastToRefreshColleague();

											DelGroupRequest delGroupRequest = new DelGroupRequest();
											delGroupRequest.setGroupId(group.groupId);

											NetInterface.doSimpleHttpRemoter(delGroupRequest, new DelGroupResponse(),
													new AsynCallback<Response>() {

														@Override
														public void callback(Response r) {
														}
													});
										}
										break;
									default:
										break;
									}
								}
							});
							builder.create().show();
						}
					}
					return true;
				}
			});
		}
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (messageFetcher.isListUpdating()) {
					return;
				}
				Group g = (Group) groupAdapter.getItem(position - groupListView.getHeaderViewsCount());

				if (g != null) {
					if (g.isInventGroup()) {
						ActivityIntentTools.gotoNewMsgFragmentAct(mActivity, SHOW_TYPE_PUBLIC);

					} else if ("Android_PublicReport".equals(g.groupId) || "Android_PublicNewReport".equals(g.groupId)) {// 日志
						PortalModel item = new PortalModel();
						XtMenu menu = new XtMenu();
						menu.setName(g.groupName);
						if ("Android_PublicReport".equals(g.groupId)) {
							item.setAppId("10243");
							AppOperationsUtil.LAppJumpFromServer(item, "1");
							menu.setUrl(g.paticipantUrls[0] + "?loginUserPsd=" + UserPrefs.getLoginUserPsd() + "&ihaier.version="
									+ AndroidUtils.getVersionCode());
						}
                        
                        if("Android_PublicNewReport".equals(g.groupId)){
							item.setAppId("10244");
							AppOperationsUtil.LAppJumpFromServer(item, "1");
							menu.setUrl( "http://203.0.113.10:8080/testChat.html");

                        }
                        LightAppJump.gotoNewsWebViewActivity(mActivity, menu, "返回" ,g);
					} else {
						if (g.isPublicAccount() && SHOW_TYPE_MANAGER != showType) {

							ActivityIntentTools.checkForGotoPublicAccountChatAct(mActivity, g, mDataHelper, mPublicId);
						} else {
							ActivityIntentTools.gotoChatActivity(mActivity, g, mDataHelper, mPublicId);
						}

						trackUmeng(mActivity, g);
					}

				}
			}

		});

		mNoNetworkToastView = contentView.findViewById(R.id.quick_network_failed);
		if (!NetworkStateReceiver.isNetworkAvailable()) {
			mNoNetworkToastView.setVisibility(View.VISIBLE);
		} else {
			mNoNetworkToastView.setVisibility(View.GONE);
		}

		return contentView;
	}

	private void trackUmeng(Context context, Group group) {
		if (group != null) {
			if (group.isPublicAccount()) {
				TrackUtil.traceEvent(mActivity, "msg_pubacc", group.groupName);
				if(group.groupType == 8){
					TrackUtil.traceEvent(mActivity, "msg_public_todo");
				}
			} else {
				TrackUtil.traceEvent(mActivity, "msg_display");
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);

		mLoadingFooter.setState(LoadingFooter.State.Loading);
		startLoadGroupList(showType);
		
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		TaskManager.getInstance().getConcurrentEngineManager().cancelById(saveGroupListTaskId, true);
		messageFetcher.destroyFetcher();
		try {
			mActivity.unregisterReceiver(myBroadcastReceiver);
		}catch (Exception e){
			e.printStackTrace();
		}
		if (!deletEZSThead.isInterrupted()) {
			deletEZSThead.interrupt();
		}
	}

	private View nodataView;
	private View mutilNodataView;
	private View mNoNetworkToastView;

	private LoadingFooter mLoadingFooter;

	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dornemex.xt.net_state")) {
				if (NetworkStateReceiver.isNetworkAvailable()) {
					if (mNoNetworkToastView != null && mNoNetworkToastView.getVisibility() != View.GONE) {
						mNoNetworkToastView.setVisibility(View.GONE);
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							HttpRemoter.initRemoters();
							messageFetcher.startFetcher(15000);
						}
					}).start();
					messageFetcher.startFetcherPublicGroupList(15000);
					if (!ActivityUtils.isActivityFinishing(mActivity)) {
						MelvenixPushManager.pushStart(mActivity);
					}
				} else {
					if (mNoNetworkToastView != null && mNoNetworkToastView.getVisibility() != View.VISIBLE) {
						mNoNetworkToastView.setVisibility(View.VISIBLE);
					}
					messageFetcher.destroyFetcher();
					HttpRemoter.resetRemoter();
				}
			} else if (intent.getAction().equals("com.dornemex.network.connect.success")) {
				if (mNoNetworkToastView != null && mNoNetworkToastView.getVisibility() != View.GONE) {
					mNoNetworkToastView.setVisibility(View.GONE);
				}
			}
		}
	};

	private void showMutilNodataView(int count) {
		if (SHOW_TYPE_MUTILSESSION == showType) {
			if (count > 0) {
				mutilNodataView.setVisibility(View.GONE);
			} else {
				mutilNodataView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return mDataHelper.getCursorLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		MelvenixApplication.flag = false;
		if (data == null) {
			if (SHOW_TYPE_MANAGER == showType) {
				nodataView.setVisibility(View.VISIBLE);
			}
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			showMutilNodataView(0);
			return;
		}
		if (data.getCount() == 0 && SHOW_TYPE_MANAGER == showType) {
			nodataView.setVisibility(View.VISIBLE);
		}
		showMutilNodataView(data.getCount());
		if (data.getCount() > 0) {
			if (SHOW_TYPE_MANAGER == showType) {
				nodataView.setVisibility(View.GONE);
			}
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			startLoadPublic();
		}
		if (showType == SHOW_TYPE_MUTILSESSION) {
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}
		groupAdapter.changeCursor(data);
		checkIfShowMsgTodoTips(data.getCount());
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		groupAdapter.changeCursor(null);
	}

	private void startLoadPublic() {
		if (showType != SHOW_TYPE_MAIN) {
			return;
		}
		TaskManager.runInSerialTaskManager(this.pos, new TaskManager.TaskRunnable<Integer>() {

			@Override
			public void run(Integer data) throws AbsException {
				mDataHelper.updateInventGroup();
				setDesktopUnreadCount();
			}

			@Override
			public void success(Integer data) {
				BusProvider.post(new UnreadChangedEvent(RuntimeConfig.getCount()));
			}

			@Override
			public void fail(Integer data, AbsException exception) {
			}
		});
	}

	private void startLoadReport() {
		if (showType != SHOW_TYPE_MAIN) {
			return;
		}
		TaskManager.runInSerialTaskManager(this.pos, new TaskManager.TaskRunnable<Integer>() {

			@Override
			public void run(Integer data) throws AbsException {
				mDataHelper.updateReportGroup();
			}

			@Override
			public void success(Integer data) {

			}

			@Override
			public void fail(Integer data, AbsException exception) {

			}
		});
	}

	private void setDesktopUnreadCount() {
		RuntimeConfig.setUnreadMessage(mDataHelper.queryAllUnreaderCount());

		AddIconBadge.xiaoMiIconBadge(mActivity, StartActivity.class, (int) RuntimeConfig.getUnreadMessage());
		if (RuntimeConfig.getUnreadMessage() <= 0) {
			AppPrefs.setMsgUnreadCount(0L);
		} else {
			AppPrefs.setMsgUnreadCount(RuntimeConfig.getUnreadMessage());
		}
	}

	private View publicHeaderView = null;
	private AllCommonMemberHolder publicHolder = null;
	private Group publicGroup = null;

	private void initPublicGroup(Group group) {
		if (group == null) {
			publicHolder.hideItemView();
			return;
		} else {
			publicHolder.showItemView();
			publicHolder.showPublicAvatar();
		}
		publicHolder.showUnreadCount(group.unreadCount);
		publicHolder.tvDepartment.setText(AllCommonMemberHolder.getGroupContent(group, true));
		publicHolder.tvTime.setText(AllCommonMemberHolder.getGroupMsgTime(group));
	}

	private MessageFetcher messageFetcher = new MessageFetcher();

	private int saveGroupListTaskId = -1;

	private void sendBroastcastToRefreshColleague() {
		if (showType == SHOW_TYPE_MAIN) {
			Intent intent = new Intent("com.dornemex.xt.recent_contacts");
			mActivity.sendBroadcast(intent);
		}
	}

	private void startLoadPublicGroupList(long delay){
		LogUtil.i("NewMsgFragment", "startLoadPublicGroupList");
		if(mTimerUtils == null){
			mTimerUtils = new TimerUtils();
		}
		mTimerUtils.startTimer(delay, new TimerUtils.TimerListener() {
			
			@Override
			public void timeOnTick(long second) {
				
			}
			
			@Override
			public void timeOnFinish() {
				TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

					@Override
					public void run(Object data) throws AbsException {
						String lastPublicGroupUpdateTime = Cache.getGroupLastFetchTime(mPublicId);
						GetMsgManager.getInstance().remoteGetPublicAccountGroupList(mPublicId, lastPublicGroupUpdateTime);
					}

					@Override
					public void success(Object data) {
					}

					@Override
					public void fail(Object data, AbsException exception) {
					}
				});
			}
		});
	}

	private void startLoadGroupList(int showType) {
		switch (showType) {
		case SHOW_TYPE_MAIN:
			messageFetcher.startFetcher(15000);
			break;
		case SHOW_TYPE_MANAGER:
			messageFetcher.startFetcherPublicGroupList(100);
			break;
		default:
			break;
		}
	}
	
	
	
	
	private void doPublicGroupListResponse(Response r) {
		LogUtil.i("NewMsgFragment", "doPublicGroupListResponse");
		if (!ActivityUtils.isActivityFinishing(mActivity)) {
			hideLoadingFooter();
			final GroupListResponse resp = (GroupListResponse) r;
			if (!resp.isOk()) {
				KLog.d("NewMsgFragment", "轮询消息PublicGroupLis失败，原因："+resp.getError());
				startLoadPublicGroupList(15000);
			} else {
				if (mNoNetworkToastView != null && mNoNetworkToastView.getVisibility() != View.GONE) {
					mActivity.sendBroadcast(new Intent("com.dornemex.network.connect.success"));
				}
				final List<Group> tmpgroups = resp.getGroups();
				if (tmpgroups != null && tmpgroups.size() > 0) {
					saveGroupListTaskId = TaskManager.runInConcurrentTaskManager(tmpgroups, new TaskManager.TaskRunnable<List<Group>>() {

						@Override
						public void run(List<Group> data) throws AbsException {
							LogUtil.i("NewMsgFragment", "doPublicGroupListResponse开始bulkUpdate");
							
							//从数据中去除与当前群组相同的项
							if(currentGroup != null && currentGroup.groupId != null){
								for(int i = data.size() - 1; i >= 0; i--){
									Group item = data.get(i);
									if(item != null && currentGroup.groupId.equals(item.groupId)){
										LogUtil.i("NewMsgFragment", "doPublicGroupListResponse开始去除错误的");
										data.remove(i);
									}
								}
							}
							
							mDataHelper.bulkUpdate(data, true);
							LogUtil.i("NewMsgFragment", "doPublicGroupListResponse完成bulkUpdate");
							LogUtil.i("NewMsgFragment", "doPublicGroupListResponse开始bulkDealWithGroups");
							mDataHelper.bulkDealWithGroups(data, false);
							LogUtil.i("NewMsgFragment", "doPublicGroupListResponse完成bulkDealWithGroups");
							
							if (!StringUtils.isBlank(resp.getUpdateTime())) {
								Cache.saveGroupLastFetchTime(mPublicId,resp.getUpdateTime());
							}
						}

						@Override
						public void success(List<Group> data) {
							if (!ActivityUtils.isActivityFinishing(mActivity)) {
								startLoadPublicGroupList(15000);
							}
						}

						@Override
						public void fail(List<Group> data, AbsException exception) {
							LogUtil.i("NewMsgFragment", "doPublicGroupListResponse完成bulkUpdate " + exception.msg);
							startLoadPublicGroupList(15000);
						}
					});
				} else {
					startLoadPublicGroupList(15000);
				}
			}
		}
	}

	private void hideLoadingFooter() {
		groupListView.post(new Runnable() {

			@Override
			public void run() {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}
		});
	}

	private void doGroupListResponse(Response r) {
		if (!ActivityUtils.isActivityFinishing(mActivity)) {
			hideLoadingFooter();
			com.dornemex.eas.eclite.message.GroupListResponse resp = (com.dornemex.eas.eclite.message.GroupListResponse) r;
			if (!resp.isOk()) {
				KLog.d("NewMsgFragment", "轮询消息GroupLis失败，原因："+resp.getError());
			} else {
				if (mNoNetworkToastView != null && mNoNetworkToastView.getVisibility() != View.GONE) {
					mActivity.sendBroadcast(new Intent("com.dornemex.network.connect.success"));
				}
				final List<Group> tmpgroups = resp.getGroups();
				if (tmpgroups != null && tmpgroups.size() > 0) {
					LogUtil.i("NewMsgFragment", "doGroupListResponse开始bulkUpdate");
					mDataHelper.bulkUpdate(tmpgroups, true);
					LogUtil.i("NewMsgFragment", "doGroupListResponse完成bulkUpdate");
					LogUtil.i("NewMsgFragment", "doGroupListResponse开始bulkDealWithGroups");
					mDataHelper.bulkDealWithGroups(tmpgroups, true);
					LogUtil.i("NewMsgFragment", "doGroupListResponse完成bulkDealWithGroups");
					if (!StringUtils.isBlank(resp.getUpdateTime())) {
						Cache.saveGroupLastFetchTime(resp.getUpdateTime());
					}
					sendBroastcastToRefreshColleague();
				}
				String checkgoto = AppSPConfigModule.getInstance().fetchString("checkgoto");
				if ("1".equals(checkgoto) && MessageUtils.selectedPersonIds.size() > 0) {
					// 由注册流程跳转到message页面 如果有注册流程选中的人 进行跳转
					RegisterFlowUtil.getInstance().gotoMsgActivity(mActivity);
					AppSPConfigModule.getInstance().putString("checkgoto", "2");
				}

			}
		}
	}

	class MessageFetcher {
		private AtomicBoolean running = new AtomicBoolean(true);
		private AtomicBoolean paused = new AtomicBoolean(false);
		private AtomicBoolean listUpdating = new AtomicBoolean(false);

		public void destroyFetcher() {
			if (showType == SHOW_TYPE_MAIN) {
				EcLite.removeListener(getGroupListCallback);
			}
			running.set(false);

			if (SHOW_TYPE_MANAGER == showType) {
				destoryFetcherPublicGroupList();
			}
		}

		private boolean isListUpdating() {
			return listUpdating.get();
		}

		public void pausedFetcher() {
			paused.set(true);
		}

		public void resumeFetcher() {
			paused.set(false);
		}
		
		public void startFetcher(int delayMillis){
			if (showType == SHOW_TYPE_MAIN) {
				try {
					if (NetworkStateReceiver.isNetworkAvailable()) {
						running.set(true);
						if (SHOW_TYPE_MANAGER == showType) {
							String lastPublicGroupUpdateTime = Cache.getGroupLastFetchTime(mPublicId);
							EcLite.delayGetPublicAccountGroupList(mPublicId, lastPublicGroupUpdateTime, 10000);
						} else {
							EcLite.addListener(getGroupListCallback);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void startFetcherPublicGroupList(long delayMillis) {
			if (SHOW_TYPE_MANAGER == showType) {
				LogUtil.i("NewMsgFragment", "startFetcherPublicGroupList");
				try {
					if (NetworkStateReceiver.isNetworkAvailable()) {
						running.set(true);
						EcLite.addListener(getPublicAccountGroupListCallback);
						startLoadPublicGroupList(delayMillis);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		private EcLiteMessageCallback getGroupListCallback = new EcLiteMessageCallback() {

			@Override
			public void callback(Response r) {
				if (running.get()) {
					doGroupListResponse(r);
				}
			}

			@Override
			public int getType() {
				return 2;
			}
		};
		
		public void destoryFetcherPublicGroupList() {
			EcLite.removeListener(getPublicAccountGroupListCallback);
			if(mTimerUtils != null){
				mTimerUtils.cancelTimer();
			}
		}

		private EcLiteMessageCallback getPublicAccountGroupListCallback = new EcLiteMessageCallback() {

			@Override
			public void callback(Response r) {
				if (running.get()) {
					doPublicGroupListResponse(r);
				}
			}

			@Override
			public int getType() {
				return 7;
			}
		};
	}

	public void deletEZSDialog() {
		int size = groupAdapter.getCount();
		for (int i = 0; i < size; i++) {
			Object groupObj = groupAdapter.getItem(i);
			if (groupObj == null) {
				break;
			}
			Group group = (Group) groupObj;
			if (group != null && "云之家团队".equals(group.groupName)) {
				mDataHelper.delelteItem(group);

				groupShouldDelet = group;
				Message msg = new Message();
				ezsDeletHandler.sendMessage(msg);
			}
		}
	}
	
}
