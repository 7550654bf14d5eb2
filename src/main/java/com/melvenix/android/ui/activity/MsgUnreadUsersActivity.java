package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.message.MessageNotifyUnReadRequest;
import com.dornemex.eas.eclite.message.MessageNotifyUnReadResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.Serializable;
import java.util.List;

public class MsgUnreadUsersActivity extends SwipeBackActivity {
    private Activity ctx = this;
    private MsgUnreadAdapter msgUnreadAdapter;
    private GridViewWithHeaderAndFooter subscriptionGridview;

    private View tabUnread;
    private View tabRead;
    private View tabUnreadDownLine;
    private View tabReadDownLine;
    private TextView tabUnreadText;
    private TextView tabReadText;
    private Button btn_sendsms;
    private String groupId;
    private String msgId;
    public static final int READ = 0;
    public static final int UNREAD = 1;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public int readStatus = 0;
    private List<PersonDetail> unreadUsers = null;
    private List<PersonDetail> readUsers = null;

    private void gotoChatActivity(PersonDetail item) {
        Intent intent = new Intent();
        intent.putExtra("userId", item.id);
        intent.putExtra("header", item);
        intent.putExtra("title", item.name);
        intent.putExtra("hasOpened", item.hasOpened());
        intent.putExtra("defaultPhone", item.defaultPhone);
        intent.putExtra("menu", (Serializable) item.menu);
        intent.setClass(this, ChatActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message_unread_users);
        unreadUsers = (List<PersonDetail>) getIntent().getSerializableExtra("unreadusers");
        readUsers = (List<PersonDetail>) getIntent().getSerializableExtra("readusers");
        groupId = getIntent().getStringExtra("groupId");
        msgId = getIntent().getStringExtra("msgId");
        initControl();

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        this.getTitleBar().setRightBtnStatus(4);
        this.getTitleBar().setTopTitle("消息接收人");
        this.getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initControl() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = inflater.inflate(R.layout.act_message_unread_user_header, null);
        subscriptionGridview = (GridViewWithHeaderAndFooter) findViewById(R.id.user_main_gridview);
        subscriptionGridview.addHeaderView(headerView);
        tabUnread = findViewById(R.id.message_unread_users_tab_unread);
        tabRead = findViewById(R.id.message_unread_users_tab_read);
        tabUnreadText = (TextView) findViewById(R.id.message_unread_users_tab_unread_text);
        tabReadText = (TextView) findViewById(R.id.message_unread_users_tab_read_text);
        tabUnreadDownLine = findViewById(R.id.message_unread_users_tab_unread_line);
        tabReadDownLine = findViewById(R.id.message_unread_users_tab_read_line);
        btn_sendsms = (Button) findViewById(R.id.btn_sendsms);
        btn_sendsms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendSms();
            }
        });
        changeBtn(LEFT);
        msgUnreadAdapter = new MsgUnreadAdapter(ctx);
        subscriptionGridview.setAdapter(msgUnreadAdapter);


        // 左右按钮事件
        tabUnread.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeBtn(LEFT);
                readStatus = 1;
                loadData(UNREAD);
            }
        });
        tabRead.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeBtn(RIGHT);
                readStatus = 0;
                loadData(READ);
            }
        });

        msgUnreadAdapter.reload(unreadUsers);
        loadData(UNREAD);
    }

    private void loadData(final int readFlag) {
        if (readFlag == READ) {
            msgUnreadAdapter.reload(readUsers);
        } else {
            msgUnreadAdapter.reload(unreadUsers);
        }

    }

    protected void onPause() {
        super.onPause();
        EContactApplication.activityPaused();
    }

    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
    }

    private void changeBtn(int pos) {
        if (pos == LEFT) {
            setBtnLeft();
            if (unreadUsers.size() > 0) {
                btn_sendsms.setVisibility(View.VISIBLE);
            } else {
                btn_sendsms.setVisibility(View.GONE);
            }
        } else {
            setBtnRight();
            btn_sendsms.setVisibility(View.GONE);
        }
    }

    private void setBtnRight() {
        tabUnreadText.setTextColor(getResources().getColor(R.color.secondary_fc2));
        tabReadText.setTextColor(getResources().getColor(R.color.guide_fc5));
        tabReadDownLine.setVisibility(View.VISIBLE);
        tabUnreadDownLine.setVisibility(View.INVISIBLE);
    }

    private void setBtnLeft() {
        tabReadText.setTextColor(getResources().getColor(R.color.secondary_fc2));
        tabUnreadText.setTextColor(getResources().getColor(R.color.guide_fc5));
        tabReadDownLine.setVisibility(View.INVISIBLE);
        tabUnreadDownLine.setVisibility(View.VISIBLE);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void sendSms() {
        final StringBuilder suff = new StringBuilder();
        suff.append(unreadUsers.get(0).name);

        if (unreadUsers.size() > 1) {
            suff.append("等");
            suff.append(unreadUsers.size());
            suff.append("人");
        }

        MessageNotifyUnReadRequest req = new MessageNotifyUnReadRequest();
        MessageNotifyUnReadResponse res = new MessageNotifyUnReadResponse();
        req.setMsgId(msgId);
        req.setGroupId(groupId);
        NetInterface.doSimpleHttpRemoter(req, res, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    ToastUtils.showMessage(MsgUnreadUsersActivity.this, getResources().getString(R.string.chat_text_unread_sms, suff.toString()));
                }

            }
        });

        TrackUtil.traceEvent(this,
                "msg_unread_sendsms");
    }

    private class MsgUnreadAdapter extends CommonListAdapter<PersonDetail> {

        public MsgUnreadAdapter(Context context) {
            super(context, R.layout.local_apps_grid_item);
        }

        @Override
        protected void render(final PersonDetail item, View convertView, int position) {
            MsgUnreadAdapter.ViewHolder viewHolder = (MsgUnreadAdapter.ViewHolder) convertView.getTag();
            if (null == viewHolder) {
                viewHolder = new MsgUnreadAdapter.ViewHolder();
                viewHolder.user_log_iv = (ImageView) convertView.findViewById(R.id.ic_app_ico);
                viewHolder.user_name_tv = (TextView) convertView.findViewById(R.id.ic_app_name);
                viewHolder.app_layout = (FrameLayout) convertView.findViewById(R.id.iv_app_layout);
                convertView.setTag(viewHolder);
            }
            if (item != null) {

                // 赋值
                ImageLoaderUtils.displayImage(item.photoUrl, viewHolder.user_log_iv, R.drawable.common_img_people, false, 10);
                viewHolder.user_name_tv.setText(item.name);
                //跳转至个人信息
                viewHolder.app_layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActivityIntentTools.gotoPersonInfoActivity(MsgUnreadUsersActivity.this, item);
                    }
                });

            }
        }

        class ViewHolder {
            ImageView user_log_iv;
            TextView user_name_tv;
            View app_layout;
        }

    }
}
