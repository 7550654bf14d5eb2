package com.melvenix.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Count;
import com.melvenix.android.domain.GridMenuItem;
import com.melvenix.android.domain.Network;
import com.melvenix.android.domain.User;
import com.melvenix.android.event.UnreadChangedEvent;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.service.GetUnreadService;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.KDBaseFragmentActivity;
import com.melvenix.android.ui.adapter.GVMenuAdapter;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.ui.view.DragGridView;
import com.melvenix.android.ui.view.MutilClickGesture;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.unlockgesture.ZdLockService;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.GifExpressionUtil;
import com.melvenix.android.util.InvitedParamUtil;
import com.melvenix.android.util.PushJumpUtil;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.McloudParamResponse;
import com.dornemex.emp.net.message.mcloud.McloudParamsRequest;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellAppearanceControlModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主入口活动
 *
 */
public class HomeMainFragmentActivity extends KDBaseFragmentActivity {

    private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();

    private final boolean IF_HIDE_DISCOVER = false;
    private final boolean IF_HIDE_ME = true;
    // 在此处新增menu item文字
    private final int[] ITEM_STRS = new int[]{R.string.footer_menu_message
    };
    // 在此处新增menu item默认icon，请和ITEM_STRS的顺序保持一致，左->右
    private final int[] ICON_RID_NORMAL = new int[]{R.drawable.common_btn_message_normal
            , R.drawable.common_btn_app_normal
            , R.drawable.common_btn_discover_normal
            , R.drawable.common_btn_college_normal
            , R.drawable.toolbar_img_me_normal
    };
    // 在此处新增menu item 点击状态icon，请和ITEM_STRS的顺序保持一致，左->右
    private final int[] ICON_RID_DOWN = new int[]{R.drawable.common_btn_message_down
            , R.drawable.common_btn_app_down
            , R.drawable.common_btn_discover_down
            , R.drawable.common_btn_college_down
            , R.drawable.toolbar_img_me_down
    };

    public static HomeMainFragmentActivity mHomeMainFragmentActivity;
    private static final String[] FRAGMENT_TAGS = {"community1", "community2", "community3", "community4", "community5", "community6", "community7", "community8", "community9", "community10"};
    private AtomicBoolean ReceiverRunning = new AtomicBoolean(true);
    private ActionBar mActionBar;
    private TitleBar mTitleBar;
    private String mCurrentFragmentTag = "";
    public boolean isPushTodo = false;
    private View mTipsTopView = null;
    private ImageView ivTipsTopColse = null;
    private DragGridView mFooterGridMenu;
    private GVMenuAdapter mMenuAdapter;
    private int mMessageCount = 0;
    private List<GridMenuItem> menuRes;
    private int initMenuTaskId = -1;
    private DrawerLayout mDrawerLayout;
    private DrawerContentFragment drawerfragment;

    private ReceiveBroadCast receiveBroadCast = null;
    private Count mCount;
    private long upgrade_call_time = -1L;

    private boolean flag;//判断更多按钮是否可以点击

    private void clearAllFragments() {
        List<Fragment> fgs = getSupportFragmentManager().getFragments();
        if (fgs != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : fgs) {
                if (fragment != null) {
                    ft.remove(fragment);
                }
            }
            ft.commit();
        }
    }

    private void openDrawer(Intent intent) {
        String from = intent.getStringExtra("from");
        String webUrl = intent.getStringExtra("qing");
        if (!StringUtils.isBlank(webUrl)) {
            Intent it = new Intent(this, NewsWebViewActivity.class);
            if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://") && !webUrl.startsWith("http%3A%2F%2F") && !webUrl.startsWith("https%3A%2F%2F")) {
                webUrl = "http://" + webUrl;
                it.putExtra("webviewUrl", webUrl);
            } else {
                it.putExtra("webviewUrl", webUrl);
            }
            startActivity(it);
            return;
        }

        if ("invite".equals(from)) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
            drawerfragment.execuOpenBuildingRing(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InvitedParamUtil.get().setFromInvited(false);
        setContentView(R.layout.fag_homemain_content);
        clearAllFragments();
        mHomeMainFragmentActivity = this;

        AppPrefs.setIs_login();

        initActionBar();
        initTitleBar();
        this.initView();
        initDrawer();
        startService();

        PushJumpUtil.jumpToAppointedActivity(this, getIntent());
        PushJumpUtil.jump(this, getIntent());

        initT9Index();

        // 初始化所有的表情文件
        GifExpressionUtil.initEmoji(this);

        if (RuntimeConfig.isJustCreateEnterprise) {
            RuntimeConfig.isJustCreateEnterprise = false;
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsAdmin", true);
            bundle.putString("fromwhere", "新建后邀请");
            ActivityIntentTools.gotoActivityNotFinishWithBundle(this, InvitesColleaguesActivity.class, bundle);
        }

        if (AppOperationsUtil.isAppConfigUpdate()) {
            AppOperationsUtil.remoteAppConfig();
        }

        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melvenix.logout.brad");
        registerReceiver(receiveBroadCast, intentFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushJumpUtil.jumpToAppointedActivity(this, intent);
        PushJumpUtil.jump(this, intent);
        openDrawer(intent);
    }

    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        initMenu();
        openDrawer(getIntent());
    }

    private void startService() {
        GetUnreadService.startService(getApplicationContext());

        if (AppPrefs.getUserToken() == null || AppPrefs.getUserToken().equals(UserPrefs.getToken())) {
            if (AppPrefs.islock()) {
                ZdLockService.startService(getApplicationContext());
            }
        } else {
            AppPrefs.setIslock(false);
        }
        AppPrefs.setisSwitchcompany(false);
        if (RegisterFlowUtil.getInstance().isLoginMelveNixSuccess()) {
            DebugTool.info("主界面初始化服务等");
            callinService();
        } else {
            DebugTool.info("主界面暂停初始化服务等");
        }
    }

    @Override
    protected void onPause() {
        RuntimeConfig.setOnBackgroup(true);
        BusProvider.unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        RuntimeConfig.setOnBackgroup(false);

        GetUnreadService.startService(getApplicationContext());

        BusProvider.register(this);
        BusProvider.post(new UnreadChangedEvent(RuntimeConfig.getCount()));

        initXTServiceURL();
        MelvenixPushManager.pushStart(this);

        final McloudParamsRequest request = new McloudParamsRequest();
        request.setEid(openEid());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpRemoter.doRemote(request, new McloudParamResponse());
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        super.onResume();

        if (shellContext.getCheckFlag().trim().length() > 0) {
            initMenuItemRes(Integer.valueOf(shellContext.getCheckFlag()));
            shellContext.setCheckFlag("");
        }
    }

    private static String openEid() {
        String openEid = "";
        String defaultCust3gNo = ShellAppearanceControlModule.getInstance().getDefaultCustomerNumber();
        if (!defaultCust3gNo.equals(shellContext.getCurCust3gNo()) && !StringUtils.isBlank(shellContext.getCurCust3gNo()) && !"null".equals(shellContext.getCurCust3gNo())) {
            openEid = shellContext.getCurCust3gNo();
        }
        return openEid;
    }

    @Override
    protected void onDestroy() {
        ActivityIntentTools.doUnlcokIfHomemainKilled(this);
        GetUnreadService.stopService(getApplicationContext());
        unregisterReceiver(receiveBroadCast);
        ZdLockService.stopService(getApplicationContext());
        super.onDestroy();
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(initMenuTaskId, true);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    private void initActionBar() {
        // 设置ActionBar不现实ActionBar的照片和标题
        mActionBar = getSupportActionBar();
        mTitleBar = new TitleBar(this);

        // Custom View
        mActionBar.setCustomView(mTitleBar);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * 按下按钮时，决定抽屉打开或关闭
     */
    public void closeOrOpenDrawer() {

        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * 初始化标题
     */
    protected void initTitleBar() {

        mTitleBar.setTopCenterStatus(View.VISIBLE);
        mTitleBar.setIconDownListStatus(View.VISIBLE);
        mTitleBar.setPopUpBtnStatus(View.GONE);
        mTitleBar.setLeftBtnIcon(R.drawable.selector_common_btn_back);
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_eidt);
        mTitleBar.setPopUpBtnIcon(R.drawable.common_btn_more_normal);

        // 动态消息标题
        mTitleBar.setTopTitle(StatusCategory.publicTimeline.getDisplayName());
        mMessageCount = 0;

        // 左侧按钮点击处理操作
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mHomeMainFragmentActivity.finish();
            }
        });
        // 更多按钮点击处理操作
        mTitleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                flag = true;
                if (flag) {
                    mTitleBar.setPopUpBtnIcon(R.drawable.common_btn_more_press);
                    mTitleBar.getPopUpWindow().showwindow(mTitleBar.getPopUpBtn());
                    flag = false;
                }
            }
        });
    }

    /**
     * 创建菜单
     */
    private void initMenu() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        drawerfragment = DrawerContentFragment.newInstance();
        ft.replace(R.id.drawer_rl, drawerfragment, "drawer_content_fragment");
        ft.commit();
    }

    /**
     * 改变标题栏文本
     */
    public void changeTitleBarTitle(int postion) {
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setPopUpBtnStatus(View.GONE);
        if (postion == 2) {
            // 动态页不改变标题
        } else if (postion == 0) {
            mTitleBar.setTopCenterStatus(View.GONE);
            mTitleBar.setIconDownListStatus(View.GONE);
            mTitleBar.setTopTitle(R.string.footer_menu_message);
        } else if (postion == 3) {
            mTitleBar.setTopCenterStatus(View.GONE);
            mTitleBar.setIconDownListStatus(View.GONE);
            mTitleBar.setTopTitle(R.string.footer_menu_college);
        } else if (postion == 1) {
            mTitleBar.setTopCenterStatus(View.GONE);
            mTitleBar.setIconDownListStatus(View.GONE);
            mTitleBar.setTopTitle(R.string.footer_menu_app);
        } else if (postion == 4) {
            // 发现页不改变标题
        } else if (postion == R.string.footer_menu_message) {
            mTitleBar.setTopCenterStatus(View.GONE);
            mTitleBar.setIconDownListStatus(View.GONE);
            mTitleBar.setTopTitle(R.string.footer_menu_message);
        } else if (postion == R.string.footer_menu_app) {
            mTitleBar.setTopCenterStatus(View.GONE);
            mTitleBar.setIconDownListStatus(View.GONE);
            mTitleBar.setTopTitle(R.string.footer_menu_app);
        } else if (postion == R.string.footer_menu_me) {
            mTitleBar.setTopCenterStatus(View.GONE);
            mTitleBar.setIconDownListStatus(View.GONE);
            mTitleBar.setTopTitle(R.string.footer_menu_me);
        } else if (postion == R.string.footer_menu_college) {
            mTitleBar.setTopCenterStatus(View.GONE);
            mTitleBar.setIconDownListStatus(View.GONE);
            mTitleBar.setTopTitle(R.string.footer_menu_college);
        }
    }

    /**
     * 改变选中菜单的位置
     */
    public void changeMenuPosition(int postion) {
    }

    public boolean ifInTimelineFragment() {
        return FRAGMENT_TAGS[2].equals(mCurrentFragmentTag);
    }

    private void initView() {
        mTipsTopView = findViewById(R.id.tips_top_rl);
        ivTipsTopColse = (ImageView) findViewById(R.id.tips_top_iv_close);
        ivTipsTopColse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTipsTopView.setVisibility(View.GONE);
                UserPrefs.setIfAdminNeedShowTips(false);
            }
        });
        mFooterGridMenu = (DragGridView) findViewById(R.id.footer_grid_menu);

        mFooterGridMenu.setIsCanDrag(false);
        // 初始化menu item相关数据
        menuRes = new ArrayList<>();
        mMenuAdapter = new GVMenuAdapter(this, menuRes);
        mMenuAdapter.setIsNeedSave(false);
        // menu点击事件捕获
        initMessageClick();


        // menu拖动排序事件捕获
        mFooterGridMenu.setNumColumns(ITEM_STRS.length);
        mFooterGridMenu.setAdapter(mMenuAdapter);
        mFooterGridMenu.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mFooterGridMenu.setOnChangingListener(new DragGridView.OnChangingListener() {
            @Override
            public void onChange(int from, int to) {
                if (mMenuAdapter != null) {
                    mMenuAdapter.onChange(from, to);
                }
            }
        });
        mFooterGridMenu.setOnChangedListener(new DragGridView.onChangedListener() {
            @Override
            public void onChanged() {
                if (mMenuAdapter != null) {
                    mMenuAdapter.saveListDatas();
                }
            }
        });

        // menu点击事件捕获
        mFooterGridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (position != mMenuAdapter.getCurrentSelection() && mMenuAdapter != null) {
                    mMenuAdapter.setSelectedIconRes(position);
                }
                changeOrNewFragment(position);
            }
        });

        initMenuTaskId = TaskManager.runInConcurrentTaskManager(null,
                new TaskManager.TaskRunnable<List<GridMenuItem>>() {
                    @Override
                    public void success(List<GridMenuItem> data) {
                        if (ActivityUtils.isActivityFinishing(HomeMainFragmentActivity.this)) {
                            return;
                        }
                        mFooterGridMenu.setNumColumns(menuRes.size());
                        mMenuAdapter.notifyDataSetChanged();
                        int toPosition = mMenuAdapter.getCurrentSelection();
                        changeOrNewFragment(toPosition);

                        if (menuRes.get(mMenuAdapter.getCurrentSelection()).itemStrRid != R.string.footer_menu_message) {
                            KDBaseFragment newMsgFragment = new NewMsgFragment();
                            addFragmentThenHide(R.id.homemain_content_ly_layout, newMsgFragment,
                                    getString(R.string.footer_menu_message));
                        }
                    }

                    @Override
                    public void run(List<GridMenuItem> data) throws AbsException {
                        if(shellContext.getCheckFlag().trim().length() > 0){
                            initMenuItemRes(Integer.valueOf(shellContext.getCheckFlag()));
                            shellContext.setCheckFlag("");
                        }else{
                            initMenuItemRes(0);
                        }
                    }

                    @Override
                    public void fail(List<GridMenuItem> data, AbsException exception) {
                    }
                });
    }

    // 所有menu icon的点击事件都需要绕过GVAdapter传递出去
    // icon的点击事件我们帮做两件事情：1 刷新路由 2 手势响应
    private void initMessageClick() {
        MutilClickGesture mGesture = new MutilClickGesture(this
                , new GestureDetector.OnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }
        });
        mGesture.setClickEvent(new MutilClickGesture.ClickEvent() {
            @Override
            public void onSingleTap() {
                int toPos = 0;
                if (menuRes.get(mMenuAdapter.getCurrentSelection()).itemStrRid != R.string.footer_menu_message
                        && mMenuAdapter != null) {
                    toPos = mMenuAdapter.getPositionByStrRid(R.string.footer_menu_message);
                    mMenuAdapter.setSelectedIconRes(toPos);
                }
                changeOrNewFragment(toPos);
            }

            @Override
            public void onDoubleTap() {
                KDBaseFragment orgFragment = (KDBaseFragment) getFragment(mCurrentFragmentTag);
                KDBaseFragment newFragment = (KDBaseFragment) getFragment(getString(R.string.footer_menu_message));
                if (orgFragment == null || orgFragment != newFragment) {
                    onSingleTap();
                } else {
                    orgFragment.onShowDoubleClick(HomeMainFragmentActivity.this);
                }
            }
        });
        mMenuAdapter.setMutilClickGesture(mGesture);
    }

    private void setMenuItemStatus(final int orgPosition, final boolean isHide) {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<List<GridMenuItem>>() {
            @Override
            public void success(List<GridMenuItem> data) {
                if (ActivityUtils.isActivityFinishing(HomeMainFragmentActivity.this)) {
                    return;
                }
                mFooterGridMenu.setNumColumns(menuRes.size());
                mMenuAdapter.setItemHide(-1);
                int toPosition = mMenuAdapter.getCurrentSelection();
                changeOrNewFragment(toPosition);
                if (mMenuAdapter != null) {
                    mMenuAdapter.saveListDatas();
                }
            }

            @Override
            public void run(List<GridMenuItem> data) throws AbsException {
                SystemClock.sleep(300);
                List<GridMenuItem> curList = menuRes;
                ArrayList<GridMenuItem> tmp = (ArrayList<GridMenuItem>) ((ArrayList<GridMenuItem>) curList).clone();
                if (tmp == null || tmp.size() == 0 || (tmp.size() == 1 && isHide)) {
                    return;
                }
                menuRes.clear();
                boolean isExist = false;
                for (int i = 0; i < tmp.size(); i++) {
                    GridMenuItem item = tmp.get(i);
                    item.iconNormalRid = ICON_RID_NORMAL[item.orgPosition];
                    item.iconDownRid = ICON_RID_DOWN[item.orgPosition];
                    item.itemStrRid = ITEM_STRS[item.orgPosition];

                    if (item.orgPosition == orgPosition) {
                        item.itemHided = isHide;
                        isExist = true;
                        if (item.itemHided) {
                            if (item.itemSelected) {
                                mMenuAdapter.removeCurrentSelection();
                            }
                            continue;
                        }
                    }
                    menuRes.add(item);
                }

                if (!isHide && !isExist) {
                    GridMenuItem item = new GridMenuItem();
                    item.orgPosition = orgPosition;
                    item.iconNormalRid = ICON_RID_NORMAL[orgPosition];
                    item.iconDownRid = ICON_RID_DOWN[orgPosition];
                    item.itemStrRid = ITEM_STRS[orgPosition];
                    menuRes.add(item);
                }
            }

            @Override
            public void fail(List<GridMenuItem> data, AbsException exception) {
            }
        });
    }

    private void initMenuItemRes(int defaultSelection) {

        List<GridMenuItem> tmp = null;
        if (mMenuAdapter != null) {
            tmp = mMenuAdapter.getLocalListDatas();
        }

        if (tmp == null || tmp.size() == 0) {
            tmp = new ArrayList<>();
            for (int i = 0; i < ITEM_STRS.length; i++) {
                GridMenuItem item = new GridMenuItem();
                item.orgPosition = i;
                item.itemSelected = defaultSelection == i;
                tmp.add(item);
            }
        }

        menuRes.clear();
        for (GridMenuItem item : tmp) {
            if (!item.itemHided) {
                item.iconNormalRid = ICON_RID_NORMAL[item.orgPosition];
                item.iconDownRid = ICON_RID_DOWN[item.orgPosition];
                item.itemStrRid = ITEM_STRS[item.orgPosition];

                if (!IF_HIDE_ME || item.itemStrRid != R.string.footer_menu_me) {
                    menuRes.add(item);
                }
            }
        }
    }


    /**
     * 根据按钮，切换Fragment
     *
     * @param position
     */
    private void changeOrNewFragment(int position) {
        KDBaseFragment newFragment = null;
        KDBaseFragment orgFragment = (KDBaseFragment) getFragment(mCurrentFragmentTag);
        newFragment = (KDBaseFragment) getFragment(getString(menuRes.get(position).itemStrRid));
        if (orgFragment == null || orgFragment != newFragment) {
            hideHeaderView(orgFragment);
            if (newFragment == null) {
                switch (menuRes.get(position).itemStrRid) {
                    case R.string.footer_menu_discovery:
                        DebugTool.info("Menu", "FooterMenuView.TYPE_STATUS");
                        TrackUtil.traceEvent(this, "bottombar_discover");
                        break;
                    case R.string.footer_menu_message:
                        DebugTool.info("Menu", "FooterMenuView.TYPE_MESSAGE");
                        newFragment = new NewMsgFragment();
                        TrackUtil.traceEvent(this, "bottombar_session");
                        break;
                    case R.string.footer_menu_college:
                        DebugTool.info("Menu", "FooterMenuView.TYPE_COLLEGE");
                        newFragment = new XTColleagueFragment();
                        TrackUtil.traceEvent(this, "bottombar_contact");
                        break;
                    case R.string.footer_menu_app:
                        DebugTool.info("Menu", "FooterMenuView.TYPE_APP");
                        TrackUtil.traceEvent(this, "bottombar_app");
                        break;
                    case R.string.footer_menu_me:
                        DebugTool.info("Menu", "FooterMenuView.TYPE_ME");
                        break;
                }
            }
            changeTitleBarTitle(menuRes.get(position).itemStrRid);
            changeFragment(R.id.homemain_content_ly_layout, orgFragment, newFragment,
                    getString(menuRes.get(position).itemStrRid));
            newFragment.onShowInParentActivity(this);
            mCurrentFragmentTag = getString(menuRes.get(position).itemStrRid);
        } else {
            orgFragment.onShowRepeat(this);
        }
    }

    private int getCurrentTabPosition(String mCurrentFragmentTag) {
        int i = 0;
        for (; i < FRAGMENT_TAGS.length; i++) {
            if (FRAGMENT_TAGS[i].equals(mCurrentFragmentTag)) {
                return i;
            }
        }
        return 0;
    }

    private void hideHeaderView(KDBaseFragment currentFragment) {
        if (currentFragment == null) {
            return;
        }
        PullToRefreshLayout mPullToRefreshLayout = currentFragment.getPullToRefreshLayout();
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.getHeaderTransformer().hideHeaderView();
        }
    }

    @Subscribe
    public void onUnreadChanged(UnreadChangedEvent uce) {
        mCount = uce.getCount();
        if (mCount.isTokenExpired()) {
            tokenExpired();
            // 更新Group token
            GetUnreadService.stopService(this);
            String account = ShellContextParamsModule.getInstance().getCurUserName();
            String pwd = ShellContextParamsModule.getInstance().getCurPassword();
            RegisterFlowUtil.getInstance().reloadUserTokenByUser(HomeMainFragmentActivity.this, account, pwd, new RegisterFlowUtil.VerifyUserListener() {

                @Override
                public void onSuccess(final User user) {
                    RegisterFlowUtil.getInstance().startLoginMelveNixByToken(HomeMainFragmentActivity.this, new RegisterFlowUtil.VerifyUserListener() {
                        @Override
                        public void onSuccess(User user) {

                            RuntimeConfig.getCount().setTokenExpired(false);

                            RegisterFlowUtil.getInstance().setIsLoginMelveNixSuccess(true);
                        }

                        @Override
                        public void onFailed(int code, String errMsg) {
                            DebugTool.info("getMelveNixToken onFailed");
                        }
                    }, true);
                }

                @Override
                public void onFailed(int code, String errMsg) {

                }
            });
            return;
        }
        initNetworkMessageCount(mCount);
    }

    private void tokenExpired() {
        RegisterFlowUtil.getInstance().setIsLoginMelveNixSuccess(false);
    }

    private void setFooterCount(Count count) {
        // 有公共动态或者有收件箱，则显示有更新
        if (count.hasPublicStatus() || count.getInbox_count() > 0) {
            mMenuAdapter.setItemUnreadCount(mMenuAdapter.getPositionByStrRid(R.string.footer_menu_discovery), 9, 1);
        } else {
            mMenuAdapter.setItemUnreadCount(mMenuAdapter.getPositionByStrRid(R.string.footer_menu_discovery), 0, 1);
        }
        if (RuntimeConfig.getUnreadMessage() > 0) {
            mMenuAdapter.setItemUnreadCount(mMenuAdapter.getPositionByStrRid(R.string.footer_menu_message)
                    , RuntimeConfig.getUnreadMessage()
                    , 0);
        } else {
            mMenuAdapter.setItemUnreadCount(mMenuAdapter.getPositionByStrRid(R.string.footer_menu_message)
                    , 0, 0);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                finish();

                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean moveTaskToBack() {
        return moveTaskToBack(true);
    }

    /**
     * 点击两次退出
     */
    private void pressAgainExit() {
        if (exit.isExit()) {
            this.finish();
        } else {
            ToastUtils.showMessage(getApplicationContext(),
                    "再按一次退出当前程序", Toast.LENGTH_SHORT);
            exit.doExitInOneSecond();
        }
    }

    class Exit {
        private boolean isExit = false;
        private Runnable task = new Runnable() {
            @Override
            public void run() {
                isExit = false;
            }
        };

        /**
         * 标记已按过一次，三秒后重置
         */
        public void doExitInOneSecond() {
            isExit = true;
            HandlerThread t = new HandlerThread("doExit");
            t.start();
            new Handler(t.getLooper()).postDelayed(task, 3000);
        }

        public boolean isExit() {
            return isExit;
        }

        public void setExit(boolean isExit) {
            this.isExit = isExit;
        }

    }

    private Exit exit = new Exit();

    enum MenuStatus {
        open, close;
    }

    private void callinService() {

    }

    public static void finishSelf() {
        if (mHomeMainFragmentActivity != null) {
            DebugTool.info("finish", "mHomeMainFragmentActivity要关闭");
            mHomeMainFragmentActivity.finish();
            mHomeMainFragmentActivity = null;
        } else {
            DebugTool.info("finish", "mHomeMainFragmentActivity是空的");
        }

    }

    /** 初始化各网络的消息数 message 计数 */
    private void initNetworkMessageCount(Count count) {
        List<Network> networks = Network.getNetwroks("ALL");
        mMessageCount = 0;
        if (count == null || networks == null || count.getCommunityNotices() == null) {
            return;
        }

        mMessageCount = (int) count.getInvite_count();
        for (Network network : networks) {
            if (network == null) {
                continue;
            }
            String domain_name = network.getSub_domain_name();
            if (count.getCommunityNotices().get(domain_name) != null) {
                mMessageCount += count.getCommunityNotices().get(domain_name);
            }
        }
    }


    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("data");
            ECUtils.clreanData(HomeMainFragmentActivity.this);
            RegisterFlowUtil.getInstance().userLogout(HomeMainFragmentActivity.this);
        }
    }

    private void initT9Index() {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                EcLite.init();
            }
        }).start();
        T9.get().startT9(this);
    }

    private void initXTServiceURL() {
        // point EMP data server
        String openToken = AppSPConfigModule.getInstance().fetchString("openToken");
        String empServerUrl = ShellSPConfigModule.getInstance().getServerUrl();
        if (!StringUtils.isBlank(openToken) && !StringUtils.isBlank(empServerUrl)) {
            HttpRemoter.setupEMPServerEndPoint(empServerUrl);
            HttpRemoter.regOpenToken(openToken);
        }
    }
}
