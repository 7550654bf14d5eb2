/*
 * Shows a push settings screen that lists device and push-connection details and lets the user
 * switch between the "xiaomi" and "baidu" push types, restart push, or send feedback. Each switch
 * or restart shows a progress dialog, calls MelvenixPushManager and starts a TimerUtils countdown.
 * The result comes back as a broadcast with action "com.melvenix.android.ui.push.action". Its
 * receiver closes the dialog, cancels all timers and updates the labels. If no broadcast arrives,
 * the timer's finish callback closes the dialog with a timeout toast. The flags baidupush_show and
 * handreset_baidupush tell the receiver which flow started the request, so it can pick the right
 * toast.
 */
package com.melvenix.android.ui.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.DeviceTool;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.TimerUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.BaiduPushUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.List;

public class PushSettingActivity extends MelveNixFragmentActivity implements View.OnClickListener {

    /**
     * Clickable rows: push type choice, connection check and push restart; initEvents wires each
     * to onClick.
     */
    private RelativeLayout layout_pushdesign, layout_apnstatus, layout_resetpush;
    // pushdesign
    private TextView tv_pushdesign, tv_pushselect;
    // device info
    private TextView tv_device_model, tv_android_version, tv_network_model, tv_client_version, tv_userId, tv_push_belowdesign, tv_channelId, tv_push_feedback, tv_network_status;
    /**
     * Shared by the restart flow and both switch flows, and replaced each time one starts. The
     * receiver and the timer callbacks cancel whichever dialog is current.
     */
    private ProgressDialog loadingDialog;
    /**
     * Loaded once in initViews. gotoFeedBackActivity searches it for the feedback account.
     */
    private List<PublicAccount> pubAccounts;
    /**
     * 4 * 10 * 1000 = 40000, the length passed to every startTimer call before a timeout toast is
     * shown.
     */
    private static final int RECEIVE_DURATION = 4 * 10 * 1000;
    /**
     * Set only by switchBaiduPushService, so the receiver shows the "switch succeeded" toast for a
     * baidu result only when the user asked for it. It is cleared on success or timeout.
     */
    private boolean baidupush_show = false;
    /**
     * Set by resetPushService. While the type is not "xiaomi", the receiver reports a baidu
     * success only when this flag is set, then clears it.
     */
    private boolean handreset_baidupush = false;

    /**
     * The three timers are created lazily on first use and reused. The receiver cancels all of
     * them, so no timeout toast follows a result.
     */
    private TimerUtils switch_baidu_timer;
    private TimerUtils switch_xiaomi_timer;
    private TimerUtils reset_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_setting);
        // initViews must run before initEvents, because initEvents sets listeners on the views
        // that initViews looks up.
        initViews();
        initEvents();
    }

    private void initViews() {
        layout_pushdesign = (RelativeLayout) findViewById(R.id.layout_pushdesign);
        tv_pushdesign = (TextView) findViewById(R.id.tv_pushdesign);
        tv_pushselect = (TextView) findViewById(R.id.tv_pushselect);
        layout_apnstatus = (RelativeLayout) findViewById(R.id.layout_apnstatus);
        layout_resetpush = (RelativeLayout) findViewById(R.id.layout_reset_push);

        tv_device_model = (TextView) findViewById(R.id.tv_device_model);
        tv_android_version = (TextView) findViewById(R.id.tv_android_version);
        tv_network_model = (TextView) findViewById(R.id.tv_network_model);
        tv_client_version = (TextView) findViewById(R.id.tv_client_version);
        tv_userId = (TextView) findViewById(R.id.tv_userid);
        tv_push_belowdesign = (TextView) findViewById(R.id.tv_push_belowdesign);
        tv_channelId = (TextView) findViewById(R.id.tv_channelId);
        tv_push_feedback = (TextView) findViewById(R.id.tv_push_feedback);
        tv_network_status = (TextView) findViewById(R.id.tv_network_status);

        // A null push type is shown as the baidu option. Any type other than "baidu" or "xiaomi"
        // leaves the label at its layout default.
        if ("baidu".equals(MelvenixPushManager.getPushType()) || MelvenixPushManager.isNullPushType()) {
            tv_pushselect.setText("百度推送");
        } else if ("xiaomi".equals(MelvenixPushManager.getPushType())) {
            tv_pushselect.setText("小米推送");
        }

        // Must come after the label is set above, because initDeviceInfo copies tv_pushselect's
        // text into tv_push_belowdesign.
        initDeviceInfo();

        pubAccounts = Me.getPublicAccounts(this);
    }

    private void initDeviceInfo() {
        tv_device_model.setText("设备型号:" + AndroidUtils.System.getDeviceModel());
        tv_android_version.setText("安卓版本:" + DeviceTool.getSystemVersion());
        tv_client_version.setText("客户端版本:" + AndroidUtils.System.getVersionName());
        tv_network_model.setText("网络类型:" + DeviceTool.getNetWorkType(this));
        tv_push_belowdesign.setText("推送方案:" + tv_pushselect.getText().toString());
        tv_userId.setText("userId:" + ShellContextParamsModule.getInstance().getDeviceToken());
        // Any non-null type other than "baidu" takes the xiaomi branch here. The channelId label
        // is filled only in the baidu/null branch.
        if (!MelvenixPushManager.getPushType().equals("baidu") && !MelvenixPushManager.isNullPushType()) {
            // showApnStatus also sets tv_network_status and shows a toast itself, so opening the
            // screen already produces a connection toast.
            if (showApnStatus())
                tv_network_status.setText("长连接状态:小米长连接正常");
            else
                tv_network_status.setText("长连接状态:小米长连接断开");

        } else {
            tv_channelId.setText("channelId:" + ShellContextParamsModule.getInstance().getBaiduPushChannelId());
            if (showApnStatus())
                tv_network_status.setText("长连接状态:百度长连接正常");
            else
                tv_network_status.setText("长连接状态:百度长连接断开");
        }
    }

    private void initEvents() {
        layout_pushdesign.setOnClickListener(this);
        layout_apnstatus.setOnClickListener(this);
        layout_resetpush.setOnClickListener(this);
        tv_push_feedback.setOnClickListener(this);

        IntentFilter push_filter = new IntentFilter("com.melvenix.android.ui.push.action");
        // Registered for the lifetime of the activity and removed in onDestroy.
        registerReceiver(push_setting_receiver, push_filter);
    }

    /**
     * The branch depends on the push type stored at the moment the broadcast arrives. Under
     * "xiaomi", a baidu success is checked first and completes a switch to baidu, while a xiaomi
     * success means a restart. Under any other type, a xiaomi success with an active network
     * completes a switch to xiaomi. Any other extras produce the failure toast.
     */
    private BroadcastReceiver push_setting_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.melvenix.android.ui.push.action".equals(action)) {
                    // Any matching broadcast ends whichever request is pending, whether it was a
                    // switch or a restart.
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.cancel();

                    tv_network_model.setText("网络类型:" + DeviceTool.getNetWorkType(PushSettingActivity.this));
                    tv_userId.setText("userId:" + ShellContextParamsModule.getInstance().getDeviceToken());
                    if (switch_baidu_timer != null)
                        switch_baidu_timer.cancelTimer();
                    if (switch_xiaomi_timer != null)
                        switch_xiaomi_timer.cancelTimer();
                    if (reset_timer != null)
                        reset_timer.cancelTimer();

                    if ("xiaomi".equals(MelvenixPushManager.getPushType())) {
                        // If both extras read "success", the baidu one wins in this branch, but
                        // the xiaomi one wins in the branch below.
                        if ("success".equals(intent.getExtras().getString("baidu"))) {
                            tv_pushselect.setText("百度推送");
                            tv_push_belowdesign.setText("推送方案:百度推送");
                            tv_network_status.setText("长连接状态:百度长连接正常");
                            tv_channelId.setText("channelId:" + ShellContextParamsModule.getInstance().getBaiduPushChannelId());
                            MelvenixPushManager.setPushType("baidu");
                            // A baidu success that was not started by switchBaiduPushService still
                            // switches the type, just without a toast.
                            if (baidupush_show) {
                                ToastUtils.showMessage(context, "切换成功");
                                baidupush_show = false;
                            }
                        } else if ("success".equals(intent.getExtras().getString("xiaomi"))) {
                            ToastUtils.showMessage(context, "重启成功");
                        } else {
                            ToastUtils.showMessage(context, "启动失败");
                        }
                    } else {
                        if ("success".equals(intent.getExtras().getString("xiaomi"))
                                && DeviceTool.isNetworkConnected(context)) {
                            tv_pushselect.setText("小米推送");
                            tv_push_belowdesign.setText("推送方案:小米推送");
                            tv_network_status.setText("长连接状态:小米长连接正常");
                            tv_channelId.setText("channeld:null");
                            // The new type is stored, so later broadcasts and dialog choices take
                            // the other branch.
                            MelvenixPushManager.setPushType("xiaomi");
                            ToastUtils.showMessage(context, "切换成功");
                        } else if ("success".equals(intent.getExtras().getString("baidu"))) {
                            // Without the restart flag, a baidu success is ignored silently: no
                            // label update and no toast.
                            if (handreset_baidupush) {
                                handreset_baidupush = false;
                                ToastUtils.showMessage(context, "重启成功");
                                tv_channelId.setText("channelId:" + ShellContextParamsModule.getInstance().getBaiduPushChannelId());
                            }
                        } else {
                            ToastUtils.showMessage(context, "启动失败");
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered. The exception is only
        // logged, so destroy still completes.
        try {
            unregisterReceiver(push_setting_receiver);
        } catch (Exception e) {
            KLog.d("PushSettingActivity", "unregisterReceiver");
        }

    }

    @Override
    public void onClick(View view) {
        // The ids match the four views given this listener in initEvents.
        int viewId = view.getId();
        if (viewId == R.id.layout_pushdesign) {
            showSelectPushDesignDialog();
        } else if (viewId == R.id.layout_apnstatus) {
            showApnStatus();
        } else if (viewId == R.id.layout_reset_push) {
            resetPushService();
        } else if (viewId == R.id.tv_push_feedback) {
            gotoFeedBackActivity();
        }
    }

    private void showSelectPushDesignDialog() {
        // The two arrays are parallel: index 0 is xiaomi and index 1 is baidu, so the list index
        // doubles as the type lookup.
        final String[] arrayPushDesign = {"小米推送", "百度推送"};
        final String[] arrayPushType = {"xiaomi", "baidu"};
        int select_choice;
        // Preselects baidu when the type is "baidu" or null, and xiaomi otherwise.
        if ("baidu".equals(MelvenixPushManager.getPushType()) || MelvenixPushManager.getPushType() == null) {
            select_choice = 1;
        } else {
            select_choice = 0;
        }
        final Dialog alertDialog = new AlertDialog.Builder(this).setTitle("推送方案")
                .setSingleChoiceItems(arrayPushDesign, select_choice, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null push type, no switch is started and the user only gets a
                        // toast.
                        if (MelvenixPushManager.isNullPushType())
                            ToastUtils.showMessage(PushSettingActivity.this, "目前无法切换推送方式");
                        else {
                            // Picking the current type does nothing. For example, with "baidu"
                            // stored, tapping index 0 compares "xiaomi" with "baidu" and starts
                            // switchXiaoMiPushService. The dialog is dismissed in every case.
                            if (!arrayPushType[which].equals(MelvenixPushManager.getPushType())) {
                                if (which == 0) {
                                    switchXiaoMiPushService();
                                } else {
                                    switchBaiduPushService();
                                }
                            }
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Returns true unless a check fails. Port 5222 is checked for "xiaomi" and port 5287 for
     * "baidu" or a null type. A non-null type that is neither shows a network toast and returns
     * false without changing the status label.
     */
    private boolean showApnStatus() {
        boolean apnstatus = true;
        if (!"baidu".equals(MelvenixPushManager.getPushType()) && !MelvenixPushManager.isNullPushType()) {
            if ("xiaomi".equals(MelvenixPushManager.getPushType())) {
                if (BaiduPushUtils.checkPort(5222)) {
                    ToastUtils.showMessage(PushSettingActivity.this, "小米长连接正常");
                    tv_network_status.setText("长连接状态:小米长连接正常");
                } else {
                    ToastUtils.showMessage(PushSettingActivity.this, "小米长连接断开");
                    tv_network_status.setText("长连接状态:小米长连接断开");
                    apnstatus = false;
                }
            } else {
                ToastUtils.showMessage(PushSettingActivity.this, "请检查您的网络");
                apnstatus = false;
            }
        } else if (BaiduPushUtils.checkPort(5287)) {
            ToastUtils.showMessage(PushSettingActivity.this, "百度长连接正常");
            tv_network_status.setText("长连接状态:百度长连接正常");
        } else {
            ToastUtils.showMessage(PushSettingActivity.this, "百度长连接断开");
            tv_network_status.setText("长连接状态:百度长连接断开");
            apnstatus = false;
        }
        return apnstatus;

    }

    /**
     * The flag is set before the push calls, so a broadcast arriving early is still reported as a
     * restart.
     */
    private void resetPushService() {
        handreset_baidupush = true;
        loadingDialog = DialogFactory.getProgressDlg(this, "正在重启推送服务，请您稍候");
        loadingDialog.show();
        MelvenixPushManager.registerPush(this);
        MelvenixPushManager.pushStart(this);

        if (reset_timer == null)
            reset_timer = new TimerUtils();
        reset_timer.startTimer(RECEIVE_DURATION, new TimerUtils.TimerListener() {

            @Override
            public void timeOnTick(long timer) {

            }

            @Override
            public void timeOnFinish() {
                // Acts only if the dialog is still open, meaning no broadcast has arrived and
                // cancelled it.
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    ToastUtils.showMessage(PushSettingActivity.this, "重启超时");
                }
            }
        });
    }

    /**
     * The dialog is shown before the push calls, the reverse of the order in
     * switchBaiduPushService. The timeout toast appears only if no broadcast has closed the
     * dialog.
     */
    private void switchXiaoMiPushService() {
        loadingDialog = DialogFactory.getProgressDlg(this, "正在切换推送方式，请您稍后");
        loadingDialog.show();
        MelvenixPushManager.SwitchXiaoMiRegisterPush(this);
        MelvenixPushManager.miResumePush(this);
        if (switch_xiaomi_timer == null)
            switch_xiaomi_timer = new TimerUtils();
        switch_xiaomi_timer.startTimer(RECEIVE_DURATION, new TimerUtils.TimerListener() {

            @Override
            public void timeOnTick(long timer) {

            }

            @Override
            public void timeOnFinish() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    ToastUtils.showMessage(PushSettingActivity.this, "切换超时");
                }
            }
        });
    }

    private void switchBaiduPushService() {
        // Set before registering, so the receiver shows the success toast for this switch.
        baidupush_show = true;
        MelvenixPushManager.SwitchBaiduRegisterPush(this);
        MelvenixPushManager.startBaiduService(this);
        loadingDialog = DialogFactory.getProgressDlg(this, "正在切换推送方式，请您稍后");
        loadingDialog.show();
        if (switch_baidu_timer == null)
            switch_baidu_timer = new TimerUtils();
        switch_baidu_timer.startTimer(RECEIVE_DURATION, new TimerUtils.TimerListener() {

            @Override
            public void timeOnTick(long timer) {
                // retry the Baidu registration once, 35 seconds into the wait
                if ("xiaomi".equals(MelvenixPushManager.getPushType())) {
                    // The type is still "xiaomi" until the receiver switches it, so this retry is
                    // skipped once a baidu result has arrived.
                    if (timer == 35) {
                        MelvenixPushManager.SwitchBaiduRegisterPush(PushSettingActivity.this);
                    }
                }
            }

            @Override
            public void timeOnFinish() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    // Clearing the flag on timeout means a late baidu success still switches the
                    // type, but without a toast.
                    baidupush_show = false;
                    ToastUtils.showMessage(PushSettingActivity.this, "切换超时");
                }
            }
        });
    }

    private void gotoFeedBackActivity() {

        // Only the first account whose id matches "XT-10000" (ignoring case) is used. With no
        // match, nothing opens, but the event is still traced.
        for (PublicAccount account : pubAccounts) {
            if (account.getPublicId().equalsIgnoreCase("XT-10000")) {
                informationFeedBack(account);
                break;
            }
        }

        TrackUtil.traceEvent(this, "feedback_open");
    }

    private void informationFeedBack(PublicAccount account) {
        // Non-members open a chat carrying the account as the header. Members open it by id only.
        if (!account.isInMember(Me.get().id)) {
            gotoChatActivity(account);

        } else {
            gotoManagerGroupChatActivity(account.getPublicId());
        }
    }

    public void gotoChatActivity(PublicAccount account) {
        Intent intent = new Intent();
        intent.setClass(PushSettingActivity.this, ChatActivity.class);
        intent.putExtra("header", account);
        intent.putExtra("title", account.getName());
        intent.putExtra("userId", account.getPublicId());
        intent.putExtra("push_feedback", collectFeedBackInfo());
        // The activity finishes right after starting the chat, so this screen closes.
        startActivityForResult(intent, 1);
        finish();
    }

    private void gotoManagerGroupChatActivity(String gid) {
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.putExtra("userId", gid);
        intent.putExtra("push_feedback", collectFeedBackInfo());
        startActivityForResult(intent, 1);
        this.finish();
    }

    /**
     * Joins the seven labels with newlines, so the report reflects what is on screen now,
     * including updates made by the receiver. For example, it starts with the device model line,
     * then the Android version line.
     */
    private String collectFeedBackInfo() {
        String feedbackinfo = tv_device_model.getText().toString() + "\n" +
                tv_android_version.getText().toString() + "\n" +
                tv_client_version.getText().toString() + "\n" +
                tv_push_belowdesign.getText().toString() + "\n" +
                tv_network_status.getText().toString() + "\n" +
                tv_userId.getText().toString() + "\n" +
                tv_channelId.getText().toString();
        return feedbackinfo;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // mTitleBar comes from the superclass. The right button is hidden and the left button
        // closes this screen.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle("推送设置");
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushSettingActivity.this.finish();
            }
        });
    }
}
