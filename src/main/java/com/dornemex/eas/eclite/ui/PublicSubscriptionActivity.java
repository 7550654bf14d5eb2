/*
 * Shows the company's public accounts in a grid, switching between the subscribed list and the
 * list open for subscription. Worker threads read lists from Cache and post them to mHandler,
 * which updates the adapter on the main thread. A tab click, a successful remote refresh or a
 * RESULT_OK return from the info screen each reload the tab held in the static subscri. onCreate
 * refreshes from the server only when the last successful refresh is at least a day old. Tapping
 * an item opens a chat, a group list or an info screen, depending on its subscribe, manager and
 * group data.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.Serializable;
import java.util.List;

public class PublicSubscriptionActivity extends SwipeBackActivity {

    /**
     * Serves both as the request code for PublicInfoActivity and as a Handler message code that
     * only calls notifyDataSetChanged. Its value of 16 does not clash with the message codes 0, 1,
     * 17, 18 or 19.
     */
    public static final int REQ_SUBSCRI_ALL = 16;
    /**
     * The values of subscri are passed to Cache.getSubscriptionAccountList and compared with
     * msg.arg1 to spot stale results.
     */
    public static final int subscribed = 0;
    public static final int subscription = 1;

    /**
     * Holds the activity itself and is used as the context for the network call and for event
     * tracking.
     */
    private Activity ctx = this;

    // 默认是订阅
    public static int subscri = subscribed;

    private TextView btn_subscribed;
    private TextView btn_subscription;
    private LinearLayout btn_app_lay;

    private GridView subscriptionGridview;
    private SubscriptionAdapter subscriptionAdapter;
    static final int DIALOG_HIDDEN = 0;
    static final int DIALOG_SHOW = 1;
    private ProgressDialog progressDialog = null;
    /**
     * The list codes start at 0x11 so they stay apart from the dialog codes 0 and 1 that share the
     * same Handler.
     */
    static final int OPERATION_LIST_DATA = 0x11;// 17
    static final int OPERATION_SUBSCRIBED_REF = 0x12;// 18
    static final int OPERATION_LIST_DATA_NULL = 0x13;// 19

    /**
     * This Handler is created while the activity is built, so it runs on the main thread. That
     * lets worker threads hand it lists and dialog changes that must touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case DIALOG_SHOW:
                    if (progressDialog == null) {
                        break;
                    }
                    progressDialog.setMessage("加载数据中");
                    progressDialog.show();
                    break;
                case DIALOG_HIDDEN:
                    if (progressDialog == null) {
                        break;
                    }
                    progressDialog.dismiss();
                    break;
                case OPERATION_LIST_DATA:
                    // arg2 == 1 marks results from initSubscribeList, whose arg1 is the tab they
                    // were loaded for. For example, if the user taps the subscribable tab (subscri
                    // = 1) while a load for tab 0 is running, the message arrives with arg1 = 0
                    // and is dropped. Messages from initLocalData leave arg2 at 0, so they always
                    // apply.
                    if (msg.arg2 == 1 && msg.arg1 != subscri) {
                        break;
                    }
                    List<PersonDetail> lst = (List<PersonDetail>) msg.obj;
                    subscriptionAdapter.reload(lst);
                    break;
                case OPERATION_SUBSCRIBED_REF:
                    // Re-reads the cache for whichever tab is selected when the message is
                    // handled, not when it was sent.
                    initSubscribeList(subscri);
                    break;
                case OPERATION_LIST_DATA_NULL:
                    if (msg.arg2 == 1 && msg.arg1 != subscri) {
                        break;
                    }
                    subscriptionAdapter.removeAll();
                    break;

                case REQ_SUBSCRI_ALL:
                    subscriptionAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    /**
     * Looks up the account's participant group off the main thread, with the progress dialog shown
     * and hidden through mHandler. Group type 5 opens the group list, any other group opens a
     * group chat, and no group falls back to a one-to-one chat with the person.
     */
    private void gotoPublicActivity(final PersonDetail person) {
        final String personid = person.id;
        new Thread() {

            @Override
            public void run() {
                Looper.prepare();
                // The show message is posted before the cache lookup and the hide message after
                // it. Both go through the Handler rather than touching the dialog from this
                // thread.
                mHandler.sendEmptyMessage(DIALOG_SHOW);
                Group group = Cache.loadParticipantGroup(personid);
                Message msg = mHandler.obtainMessage();
                msg.what = DIALOG_HIDDEN;
                mHandler.sendMessage(msg);
                if (group != null) {
                    if (group.groupType == 5) {
                        gotoGroupListActivity(group);
                    } else {
                        gotoChatActivity(group);
                    }
                } else {
                    gotoChatActivity(person);
                }
            }

        }.start();

    }

    private void gotoChatActivity(Group group) {
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("header", group);
        intent.putExtra("title", group.groupName);
        intent.putExtra("menu", (Serializable) group.menu);
        // userId is added only when the group has exactly one participant.
        if ((group.paticipant).size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }
        // Groups of type 2 or higher are always marked opened. Lower types read the first
        // participant's flag, which needs a non-empty participant list.
        if (group.groupType >= 2) {
            intent.putExtra("hasOpened", true);
        } else {
            intent.putExtra("hasOpened", group.paticipant.get(0).hasOpened());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void gotoPublicInfoActivity(PersonDetail person) {
        // A negative hasOpened, or a null person, silently skips navigation. The screen is started
        // for a result so that onActivityResult can reload the list afterwards.
        if (person != null && person.hasOpened >= 0) {
            Intent intent = new Intent();
            intent.setClass(this, PublicInfoActivity.class);
            intent.putExtra("userId", person.id);
            intent.putExtra("header", person);
            startActivityForResult(intent, REQ_SUBSCRI_ALL);
        }
    }

    /**
     * Manager accounts skip the group lookup and open the public-account chat directly by name and
     * id.
     */
    public void gotoPublicAccountChatActivity(PersonDetail person) {
        ActivityIntentTools.gotoPublicAccountChatActivity(this, person.name, person.id);
    }

    /**
     * 转向聊天列表
     */
    private void gotoGroupListActivity(Group group) {
        Intent intent = new Intent();
        intent.setClass(this, GroupListActivity.class);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("header", group);
        intent.putExtra("title", group.groupName);
        // Unlike the chat screen, the group list also receives the group's subTag, and it receives
        // no menu or hasOpened extras.
        intent.putExtra("tag", group.subTag);
        if ((group.paticipant).size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 转向聊天界面 并 传递数据
     */
    private void gotoChatActivity(PersonDetail item) {
        Intent intent = new Intent();
        intent.putExtra("userId", item.id);
        intent.putExtra("header", (PersonDetail)item);
        intent.putExtra("title", item.name);
        intent.putExtra("hasOpened", item.hasOpened());
        intent.putExtra("defaultPhone", item.defaultPhone);
        intent.putExtra("menu", (Serializable) item.menu);
        intent.setClass(this, ChatActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_public_subscription);
        progressDialog = new ProgressDialog(this);
        initControl();
        // 距上次请求公共号列表超过一天则重新请求，否则读取本地缓存
        long last_subscribe_public_time = ShellSPConfigModule.getInstance().fectchLong(ShellContextParamsModule.getInstance().getCurCust3gNo(), "last_subscribe_public_time");
        // last_interval_time is 86400000 ms, which is 24 hours. A stored time of 0, meaning no
        // fetch has happened yet, always triggers the remote fetch. Either branch shows the cached
        // subscribed list at once; a successful fetch later posts another reload.
        if ((System.currentTimeMillis() - last_subscribe_public_time) >= last_interval_time) {
            remoteGetPublicAccountList();
            initSubscribeList(subscribed);
        } else {
            try {
                initSubscribeList(subscribed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initTitleBar() {
        // The right title button forces a remote fetch whatever the stored timestamp says.
        super.initTitleBar();
        getTitleBar().setRightBtnStatus(View.VISIBLE);
        getTitleBar().setRightBtnIcon(R.drawable.selector_common_btn_refresh);
        getTitleBar().setTopTitle("企业公共号");

        getTitleBar().setTopLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().setTopRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                remoteGetPublicAccountList();// 请求公共号列表
            }
        });
    }

    /**
     * Loads every cached public account and posts it with arg2 left at 0, so the Handler applies
     * it without the stale-tab check.
     */
    public void initLocalData() {
        List<PersonDetail> publicAccountList = Cache.getAllPublicAccountList();
        this.mHandler.obtainMessage(0x11, publicAccountList).sendToTarget();
    }

    private void initControl() {
        subscriptionGridview = (GridView) findViewById(R.id.user_main_gridview);
        btn_app_lay = (LinearLayout) findViewById(R.id.btn_app_lay);
        // Taking focus on the button bar at startup keeps it away from other widgets when the
        // screen opens.
        btn_app_lay.setFocusable(true);
        btn_app_lay.setFocusableInTouchMode(true);
        btn_app_lay.requestFocus();
        btn_subscribed = (TextView) findViewById(R.id.add_the_app);
        btn_subscribed.setText("我订阅的公共号");
        btn_subscription = (TextView) findViewById(R.id.add_hot_app);
        btn_subscription.setText("可订阅的公共号");
        // Shows the subscribed tab as selected, matching the starting value of subscri.
        initBtn();
        subscriptionAdapter = new SubscriptionAdapter(this);
        subscriptionGridview.setAdapter(subscriptionAdapter);
        // 监听我订阅的公共号按钮是否被点击
        btn_subscribed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 初始化订阅过的按钮
                initBtn();
                // Puts the other tab back to its unselected style; tab switching is just a pair of
                // style changes plus a new subscri value.
                setBtnRight();
                // subscri is changed before the refresh is posted, so the Handler reloads the new
                // tab. The stale check also drops any load still running for the old tab.
                subscri = subscribed;
                mHandler.obtainMessage(OPERATION_SUBSCRIBED_REF).sendToTarget();
            }
        });

        // 监听可订阅的公共号按钮
        btn_subscription.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setBtnLeft();
                initBtnRight();
                subscri = subscription;
                mHandler.obtainMessage(OPERATION_SUBSCRIBED_REF).sendToTarget();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        EContactApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
    }

    /**
     * Selected tabs use white text on the "down" drawables. Unselected tabs use black text on the
     * "normal" drawables.
     */
    private void initBtn() {
        // 设置按钮样式 选中状态 白色文字
        btn_subscribed.setTextColor(getResources().getColor(R.color.white));
        btn_subscribed.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_btn_searchbg_left_down));
    }

    private void setBtnRight() {
        Resources resource = (Resources) getBaseContext().getResources();
        ColorStateList color_state_list = resource.getColorStateList(R.color.black);
        btn_subscription.setTextColor(color_state_list);
        btn_subscription.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_btn_searchbg_right_normal));
    }

    private void initBtnRight() {
        // 设置按钮样式 选中状态 白色文字
        btn_subscription.setTextColor(getResources().getColor(R.color.white));
        btn_subscription.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_btn_searchbg_right_down));
    }

    private void setBtnLeft() {
        Resources resource = (Resources) getBaseContext().getResources();
        ColorStateList color_state_list = resource.getColorStateList(R.color.black);
        btn_subscribed.setTextColor(color_state_list);
        btn_subscribed.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_btn_searchbg_left_normal));
    }

    /**
     * Resets the static subscri so the next instance starts on the subscribed tab. The dialog is
     * dismissed and released here because it was created in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
        progressDialog = null;
        subscri = subscribed;
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * finish also resets subscri and plays the reverse slide animation, covering exits through the
     * title bar's back button.
     */
    public void finish() {
        super.finish();
        subscri = subscribed;
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the info screen reloads the tab that is currently selected.
        switch (requestCode) {
            case REQ_SUBSCRI_ALL:
                if (RESULT_OK == resultCode) {
                    initSubscribeList(subscri);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The tab is passed in as a parameter and sent back as arg1, which lets the Handler tell
     * whether the result still matches subscri. A null or empty list sends
     * OPERATION_LIST_DATA_NULL, which clears the grid instead of keeping old entries.
     */
    private void initSubscribeList(final int subscribe) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                List<PersonDetail> personDetails = Cache.getSubscriptionAccountList(subscribe);
                if (null != personDetails && personDetails.size() > 0) {
                    mHandler.obtainMessage(OPERATION_LIST_DATA, subscribe, 1, personDetails).sendToTarget();
                } else {
                    mHandler.obtainMessage(OPERATION_LIST_DATA_NULL, subscribe, 1).sendToTarget();
                }
            }
        }).start();
    }

    private void remoteGetPublicAccountList() {
        // With no network the refresh is skipped, with no message and no change to the stored
        // time.
        if (AndroidUtils.System.isNetworkAvailable()) {
            PublicAccountListRequest req = new PublicAccountListRequest();
            PublicAccountListResponse response = new PublicAccountListResponse();
            NetInterface.doHttpRemote(ctx, req, response, new AsynCallback<Response>() {

                @Override
                public void callback(Response r) {
                    // The timestamp is stored, under the current customer number, only when the
                    // response succeeds. After a failure, the next onCreate still sees the old
                    // time and fetches again.
                    if (r.isOk()) {
                        ShellSPConfigModule.getInstance().putLong(ShellContextParamsModule.getInstance().getCurCust3gNo(), "last_subscribe_public_time", System.currentTimeMillis()); // 持久化 最后一次 请求 PublicAccountListResponse 的时间
                        // A reload for the current tab is posted so the grid picks up whatever the
                        // response placed in the cache.
                        mHandler.obtainMessage(OPERATION_SUBSCRIBED_REF).sendToTarget();// 开启线程 刷新dataList数据
                        TrackUtil.traceEvent(ctx, "contact_pubacc_refresh");
                    }
                }
            });
        }
    }

    /**
     * 24 hours in milliseconds (24 × 60 × 60 × 1000), the minimum gap between automatic refreshes
     * in onCreate.
     */
    public static final long last_interval_time = 86400000L;

    /**
     * Fills each grid cell with the account's photo and name, and routes taps by the account's
     * state.
     */
    private class SubscriptionAdapter extends HeaderController.HeaderAdapter<PersonDetail> {

        public SubscriptionAdapter(Context context) {
            super(context, R.layout.public_subscription_girdview_item);
        }

        protected void render(final PersonDetail item, View view, int position) {
            // Child views are looked up once per recycled view and cached in its tag.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.app_log_iv = (ImageView) view.findViewById(R.id.ic_app_ico);
                viewHolder.app_name_tv = (TextView) view.findViewById(R.id.ic_app_name);
                viewHolder.app_layout = (FrameLayout) view.findViewById(R.id.iv_app_layout);
                view.setTag(viewHolder);
            }

            if (item != null) {
                ImageLoaderUtils.displayImage(item.photoUrl, viewHolder.app_log_iv, R.drawable.common_img_userpic_normal, false, 10);
                viewHolder.app_name_tv.setText(item.name);
                // The listener is set again on every render so it captures the item now shown in
                // this reused view, not the one rendered there before.
                viewHolder.app_layout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (item.subscribe == 0) {// 公司号已经订阅

                            if (1 == item.manager) {// 公共号是管理号 点击后跳转到公共号的聊天页面
                                gotoPublicAccountChatActivity(item);
                            } else {
                                gotoPublicActivity(item);
                            }
                        } else {// 公司号还没有订阅
                            gotoPublicInfoActivity(item);
                        }
                    }
                });

            }

        }

        /**
         * app_layout is declared as a plain View although render fills it with a FrameLayout; only
         * setOnClickListener is called on it.
         */
        class ViewHolder {

            ImageView app_log_iv;
            TextView app_name_tv;
            View app_layout;
        }

    }
}
