/*
 * Shows a public account's detail screen and lets the user follow or unfollow it. The intent
 * supplies userId, groupId, isFromChat and an optional PersonDetail under "header"; when the
 * header is missing and the id is not the current user's, getPublicById loads the person and
 * reruns initValue. initValue picks the admin or follow layout and posts a delayed message whose
 * handler calls refUI with the subscribed or subscription code. refUI stores that code as the
 * button's tag, and a click sends it to remoteGetPublicAccountList, whose success callback flips
 * the stored state, updates caches and re-renders through the same handler. finish returns
 * RESULT_OK once a toggle has succeeded.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountRequest;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

public class PublicInfoActivity extends SwipeBackActivity {

    private Activity ctx = this;
    private String userId = "";
    private String groupId = "";
    private boolean isFromChat = false;

    /**
     * Set to true after any successful follow or unfollow and read by finish; refUI declares a
     * local of the same name and does not change this field.
     */
    public boolean isSubscribed = false;

    private TextView public_info_name, public_info_jobTitle, public_info_department;
    private ImageView iv_userhead;
    private Button public_attention_unfollow_btn;
    private LinearLayout ly_publicinfo;
    private LinearLayout view_news_lay;

    /**
     * The participant group loaded for the account in initValue; it stays null when the person has
     * a blank id or no group is cached, and then navigation and the unfollow cleanup fall back to
     * personDetail alone.
     */
    public Group group = null;

    private HashMap<String, PublicAccount> publicAccountMap = null;
    private PersonDetail personDetail;
    private View lay_admin_show;

    private TextView tx_admin_summary;


    /**
     * Message codes for mHandler: the first renders the subscribed state, the second the
     * unsubscribed one.
     */
    static final int OPERATION_INIT_INFO_DATA = 0x10;
    static final int OPERATION_INIT_INFO_NO_DATA = 0x11;

    private boolean isCurrentUser() {
        return userId.equals(Me.get().id);
    }

    /**
     * Subscription codes as stored in PersonDetail.subscribe and on the button tag: 0 means the
     * user follows the account, 1 means they do not.
     */
    public static final int subscribed = 0;
    public static final int subscription = 1;

    /**
     * Rendering always goes through this handler, so both the initial display and the post-request
     * refresh run on the main thread after a 150 ms delay.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATION_INIT_INFO_DATA:
                    refUI(subscribed);
                    break;
                case OPERATION_INIT_INFO_NO_DATA:
                    refUI(subscription);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.fag_xtpublic_info);
        initFindViews();
        // Must run after initFindViews because it may hide ly_publicinfo, and before initValue
        // because it fills userId and personDetail.
        initViewsValue();
        initViewsEvent();

        initValue();


    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("公共号详情");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    private void initFindViews() {

        ly_publicinfo = (LinearLayout) findViewById(R.id.ly_publicinfo);
        view_news_lay = (LinearLayout) findViewById(R.id.view_news_lay);
        lay_admin_show = findViewById(R.id.lay_admin_show);
        tx_admin_summary = (TextView) findViewById(R.id.tx_admin_summary);

        public_info_name = (TextView) findViewById(R.id.public_info_name);
        public_info_jobTitle = (TextView) findViewById(R.id.public_info_jobTitle);
        public_info_department = (TextView) findViewById(R.id.public_info_department);
        iv_userhead = (ImageView) findViewById(R.id.iv_userhead);
        public_attention_unfollow_btn = (Button) findViewById(R.id.public_attention_unfollow_btn);

    }

    private void initViewsValue() {
        // Reads the extras without a null check, so the activity relies on being started with
        // them.
        Bundle extras = getIntent().getExtras();
        userId = extras.getString("userId");
        groupId = extras.getString("groupId");

        isFromChat = extras.getBoolean("isFromChat");

        personDetail = (PersonDetail) extras.getSerializable("header");

        // Without a header the info layout is hidden and loading continues asynchronously; with
        // one, initValue below renders it directly.
        if (!isCurrentUser()) {
            if(personDetail == null){
                ly_publicinfo.setVisibility(View.GONE);
                getPublicById(userId);
            }
        }


    }

    private void initViewsEvent() {
        view_news_lay.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View arg0) {
                                                 gotoPublicActivity();
                                             }
                                         }
        );

    }

    /**
     * Does nothing for the current user or while personDetail is still null, which is why
     * getPublicById calls it again once the person arrives.
     */
    private void initValue() {
        if (!isCurrentUser()) {
            if (personDetail != null) {
                String name = personDetail.name;

                if (!StringUtils.isBlank(personDetail.id)) {
                    group = Cache.loadParticipantGroup(personDetail.id);
                }
                // When the cached group has manager equal to 1, the admin notice replaces the
                // follow button and repeats the account name three times in the message.
                if (group != null && group.manager == 1) {
                    lay_admin_show.setVisibility(View.VISIBLE);
                    tx_admin_summary.setVisibility(View.VISIBLE);
                    public_attention_unfollow_btn.setVisibility(View.GONE);
                    String _tip = String.format("你已被管理员设置为[%s]发言人，你对%s发送的所有消息" +
                            "将自动转发至所有关注[%s]的用户。", name, name, name);
                    tx_admin_summary.setText(_tip);
                } else {
                    lay_admin_show.setVisibility(View.GONE);
                    tx_admin_summary.setVisibility(View.GONE);
                    public_attention_unfollow_btn.setVisibility(View.VISIBLE);
                }

                // Any subscribe value other than 0 is rendered as not followed.
                if (personDetail.subscribe == subscribed){
                    Message msg = mHandler.obtainMessage();
                    msg.what = OPERATION_INIT_INFO_DATA;
                    mHandler.sendMessageDelayed(msg, 150);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = OPERATION_INIT_INFO_NO_DATA;
                    mHandler.sendMessageDelayed(msg, 150);
                }
            }
        }
    }

    View.OnClickListener unfollowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (personDetail != null) {
                // The tag holds the current state set by refUI; 0 means currently followed, so a
                // click asks to unfollow, and accounts with canUnsubscribe equal to 0 stop here
                // with a toast instead of a request.
                Integer id = Integer.parseInt(String.valueOf(view.getTag()));
                if(id == 0){
                    if(personDetail.canUnsubscribe == 0) {
                        AndroidUtils.toastLong(personDetail.name + "不允许取消关注");
                        return;
                    }
                }
                remoteGetPublicAccountList(id);
            }
        }
    };

    /**
     * Fills the name, job, department and photo, shows the news entry only when followed, and
     * labels the button unfollow when followed or follow otherwise. Any error is printed and
     * leaves the view partly filled.
     */
    private void refUI(int subscribe) {
        boolean isSubscribed = subscribe == subscribed ? true : false;
        try {
            if (personDetail != null) {

                public_info_name.setText(personDetail.name);

                public_info_jobTitle.setText(personDetail.jobTitle);
                public_info_department.setText(personDetail.department);

                ImageLoaderUtils.displayImage(personDetail.photoUrl, iv_userhead, R.drawable.common_img_grouppic_normal);
                view_news_lay.setVisibility(isSubscribed ? View.VISIBLE : View.GONE);
                public_attention_unfollow_btn.setText(isSubscribed ? "取消关注" : "关注");
                public_attention_unfollow_btn.setTag(subscribe);
                public_attention_unfollow_btn.setOnClickListener(unfollowOnClickListener);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Only a successful toggle during this visit sets RESULT_OK; otherwise the result is left
        // unset.
        if (isSubscribed) {
            setResult(Activity.RESULT_OK);
        }
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * A group of type 5 opens the group list and any other group opens chat; without a group the
     * person opens chat; the screen closes in every case.
     */
    private void gotoPublicActivity() {
        if (group != null) {
            if (group.groupType == 5) {
                gotoGroupListActivity(group);
            } else {
                gotoChatActivity(group);
            }
        } else if (personDetail != null) {
            gotoChatActivity(personDetail);
        }
        finish();
    }

    private void gotoGroupListActivity(Group group) {
        Intent i = new Intent();
        i.setClass(this, GroupListActivity.class);
        i.putExtra("groupId", group.groupId);
        i.putExtra("header", group);
        i.putExtra("title", group.groupName);
        i.putExtra("tag", group.subTag);

        // The single participant's id is passed as userId only for one-person groups.
        if (group.paticipant.size() == 1)
            i.putExtra("userId", group.paticipant.get(0).id);

        startActivity(i);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void gotoChatActivity(Group group) {
        // Coming from a chat, the activity just closes to return to it instead of opening a second
        // chat screen.
        if (isFromChat) {
            finish();
        } else {
            Intent i = new Intent();
            i.setClass(this, ChatActivity.class);
            i.putExtra("groupId", group.groupId);
            i.putExtra("header", group);
            i.putExtra("title", group.groupName);
            i.putExtra("personDetail", personDetail);
            i.putExtra("menu", (Serializable) group.menu);

            if (group.paticipant.size() == 1) {
                i.putExtra("userId", group.paticipant.get(0).id);
            }
            startActivity(i);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    private void gotoChatActivity(PersonDetail item) {
        if (isFromChat) {
            finish();
        } else {
            Intent i = new Intent();
            i.putExtra("userId", item.id);
            i.putExtra("header", item);
            i.putExtra("title", item.name);
            i.putExtra("personDetail", item);
            i.putExtra("hasOpened", item.hasOpened());
            i.putExtra("defaultPhone", item.defaultPhone);
            i.putExtra("menu", (Serializable) item.menu);
            i.setClass(this, ChatActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }


    /**
     * The request carries the current state, so a subscribe of 0 asks to unfollow and 1 asks to
     * follow. With no network nothing is sent and the screen does not change; a failed response
     * also leaves it as is.
     */
    private void remoteGetPublicAccountList(final int subscribe) {
        if (AndroidUtils.System.isNetworkAvailable()) {
            final SubscribePublicAccountRequest req = new SubscribePublicAccountRequest();
            req.setId(personDetail.id);
            req.setData(subscribe);
            final SubscribePublicAccountResponse response = new SubscribePublicAccountResponse();

            NetInterface.doHttpRemote(ctx, req, response, new AsynCallback<Response>() {
                @Override
                public void callback(Response r) {
                    if (r.isOk()) {
                        Message msg = mHandler.obtainMessage();
                        // Unfollowing flips the state to 1, removes the cached group, broadcasts a
                        // group-list refresh with its id and, when opened from chat, broadcasts a
                        // close for the chat of the intent's groupId.
                        if (subscribe == subscribed) {
                            personDetail.subscribe = subscription;
                            msg.what = OPERATION_INIT_INFO_NO_DATA;

                            if (group != null) {
                                GroupCacheItem.deleteGroup(group.groupId);
                                Intent group_list_ref = new Intent("com.dornemex.xt.tab_group_list_ref");
                                group_list_ref.putExtra("groupId", group.groupId);
                                sendBroadcast(group_list_ref);
                                if (isFromChat) {
                                    Intent close_chat = new Intent("com.dornemex.xt.chatactivity_close");
                                    close_chat.putExtra("groupId", groupId);
                                    sendBroadcast(close_chat);
                                }
                            }
                            TrackUtil.traceEvent(PublicInfoActivity.this.ctx,"pubacc_favorite_off");
                        } else if (subscribe == subscription) {
                            personDetail.subscribe = subscribed;
                            msg.what = OPERATION_INIT_INFO_DATA;

                            TrackUtil.traceEvent(PublicInfoActivity.this.ctx,"pubacc_favorite_on");
                        }
                        // Both caches are written with the flipped state before the delayed
                        // re-render, so other screens that read them see the new subscription.
                        PublicAccountCacheItem.changeSubscribe(personDetail);
                        PersonCacheItem.changeSubscribe(personDetail);
                        isSubscribed = true;
                        mHandler.sendMessageDelayed(msg, 150);
                    }

                }
            });

        }

    }


    private void getPublicById(String userId) {
        // The person found for userId replaces personDetail, and initValue then chooses the layout
        // and schedules the first render.
        AppOperationsUtil.getPublicById(ctx, userId, 0, new AppOperationsUtil.Callback() {
            @Override
            public void onSuccess(PersonDetail item) {
                personDetail = item;
                initValue();
            }
        });
    }
}
