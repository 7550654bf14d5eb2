/*
 * Routes a tapped notification to a screen. jump reads the push extras from the intent. For
 * mobile-sign pushes it offers, through a dialog, to switch to the user's default network when the
 * app is not on it, and it passes team invites to gotoTeamInvite. jumpToAppointedActivity reads a
 * serialized push message and opens the chat for type -1 when its network, content and account
 * checks pass. Choosing to switch starts SwitchNetworkActivity and finishes the current activity
 * one second later.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.domain.User;
import com.melvenix.android.ui.activity.SwitchNetworkActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.ChatActivity;

/**
 * 推送跳转
 */
public class PushJumpUtil {
    /**
     * Intent extra keys, shared by whatever builds the notification intent and by the readers
     * here.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";
    public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";
    public static final String NOTIFICATION_URI = "NOTIFICATION_URI";
    public static final String NOTIFICATION_TARGET_TYPE = "NOTIFICATION_TARGET_TYPE";
    public static final String NOTIFICATION_BAIDU_PUSH_MESSAGE = "NOTIFICATION_BAIDU_PUSH_MESSAGE";
    public static final String NOTIFICATION_DOMAIN_NAME = "NOTIFICATION_DOMAIN_NAME";
    public static final String NOTIFICATION_COMPANY = "NOTIFICATION_COMPANY";
    public static final String NOTIFICATION_NETWORK = "NOTIFICATION_NETWORK";
    public static final String NOTIFICATION_TARGET_ID = "NOTIFICATION_TARGET_ID";

    /**
     * Target type value that marks a mobile-sign push in jump.
     */
    public static final String MOBILE_SIGN = "MS";

    /**
     * A null intent or an empty target type does nothing.
     */
    public static void jump(HomeMainFragmentActivity activity, Intent intent) {
        if (intent != null) {
            String target_type = intent
                    .getStringExtra(PushJumpUtil.NOTIFICATION_TARGET_TYPE);
            if (!TextUtils.isEmpty(target_type)) {
                if (target_type.equals(MOBILE_SIGN)) {// 移动签到：不在默认网络时提示去公司进行签到
                    // Mobile-sign pushes stop here either way. The dialog appears only when the
                    // app is off its default network.
                    if (MelvenixApplication.isDefaultNetwork == false) {
                        showGoCompanyMobileSign(activity);
                    }
                    return;
                }
                String notificationId = intent
                        .getStringExtra(PushJumpUtil.NOTIFICATION_ID);
                String notificationAPIKey = intent
                        .getStringExtra(PushJumpUtil.NOTIFICATION_API_KEY);
                String notificationTitle = intent
                        .getStringExtra(PushJumpUtil.NOTIFICATION_TITLE);
                String notificationMessage = intent
                        .getStringExtra(PushJumpUtil.NOTIFICATION_MESSAGE);
                String notificationUri = intent
                        .getStringExtra(PushJumpUtil.NOTIFICATION_URI);
                String target_id = intent
                        .getStringExtra(PushJumpUtil.NOTIFICATION_TARGET_ID);
                String notification_domainName = intent
                        .getStringExtra(PushJumpUtil.NOTIFICATION_DOMAIN_NAME);
                String notification_company_name = intent
                        .getStringExtra(PushJumpUtil.NOTIFICATION_COMPANY);

                // 获取当前的网络
                String currentNW = RuntimeConfig.getNetwork();
                if ("ti".equals(target_type)) { // 邀请加入团队
                    gotoTeamInvite(activity, target_id);
                } else {
                    // When no network is configured but the push names a company, that company
                    // name is used as the current network for the domain check below.
                    if (Utils.isEmptyString(currentNW)
                            && StringUtils.hasText(notification_company_name)) {
                        currentNW = notification_company_name;
                    }
                    if (StringUtils.hasText(currentNW)
                            && StringUtils.hasText(notification_domainName)
                            && notification_domainName.equals(currentNW)
                            && !"dm".equals(target_type)
                            && !"mentions".equals(target_type)
                            && !"no".equals(target_type)
                            && !"comments".equals(target_type)
                            && !"todo".equals(target_type)) {
                        if ("tc".equals(target_type)) { // 团队审核
                        }
                    }
                }
            }
        }
    }

    /**
     * <pre>
     * 跳转到指定的Activity.
     *
     * 跳转到指定的Activity
     * </pre>
     *
     * @param activity
     * @param intent
     */
    public static void jumpToAppointedActivity(HomeMainFragmentActivity activity,
                                               Intent intent) {

        // Integer.MAX_VALUE marks a missing type, so it falls to the default case and nothing
        // opens. The intent itself must not be null.
        int type = Integer.MAX_VALUE;
        String groupId = null;
        String bizId = null;
        String eid = null;
        String netWorkId = null;
        String content = null;
        BaiduPushMessage baiduPushMessage = (BaiduPushMessage) intent
                .getSerializableExtra(PushJumpUtil.NOTIFICATION_BAIDU_PUSH_MESSAGE);
        if (baiduPushMessage != null) {
            if (baiduPushMessage.type != null) {
                // A type that is not numeric throws NumberFormatException.
                type = Integer.parseInt(baiduPushMessage.type);
            }
            groupId = baiduPushMessage.groupId;
            bizId = baiduPushMessage.bizId;
            eid = baiduPushMessage.eid;
            netWorkId = baiduPushMessage.networkId;
            content = baiduPushMessage.content;
        }

        DebugTool.info("gotoAppointedInentActivity", "type-->" + type
                + "<--bizId-->" + bizId + "<--groupId-->" + groupId
                + "<--eid-->" + eid + "<--netWorkId-->" + netWorkId
                + "<--content-->" + content);

        // The chat opens only if the type is -1, or the push has no network, or its network equals
        // the current one. Also, for type -1 the content must not start with the team prefix, and
        // an eid, if present, must equal the signed-in user's open_eid. For example, type -1 with
        // a null networkId and a matching eid passes.
        if ((type == -1 || netWorkId == null || netWorkId.equals(RuntimeConfig
                .getNetwork()))
                && !(type == -1 && content != null && content
                .startsWith("[云之家团队]"))
                && !(type == -1 && eid != null && !eid
                .equals(Me.get().open_eid))) {

            switch (type) {
                case -1:
                    // 进入消息示例
                    ActivityIntentTools
                            .gotoChatActivityFromPush(activity, groupId);
                    break;
                default:
                    break;
            }
        }
    }

    public static void gotoMessageChatActivty(HomeMainFragmentActivity activity,
                                              String groupId) {
        // Opens ChatActivity directly for groupId, unlike the push path above, which goes through
        // ActivityIntentTools.
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivity(intent);
    }

    public static void gotoTeamInvite(HomeMainFragmentActivity activity, String id) {
    }

    /**
     * Does nothing when no user is stored. The negative button, labelled as going forward,
     * switches to the user's domain and default network type. The positive button only dismisses
     * the dialog.
     */
    private static void showGoCompanyMobileSign(final Activity act) {
        User user = UserPrefs.getUser();
        if (user != null) {
            StringBuffer dialogMessage = new StringBuffer();
            dialogMessage.append("去 ");
            dialogMessage.append(user.companyName);
            dialogMessage.append(" 签到");
            AlertDialog alertDialogBack = new AlertDialog.Builder(act)
                    .setTitle(act.getText(R.string.app_name) + "签到")
                    .setMessage(dialogMessage.toString())
                    .setNegativeButton("前进",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                    switchNetwork(act, user.userDomain,
                                            user.getDefaultNetworkType());
                                }
                            })
                    .setPositiveButton("忽略",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).create();
            alertDialogBack.show();
        }
    }

    /**
     * 切换不同的网络
     */
    private static void switchNetwork(final Activity activity,
                                      String domain_name, String networktype) {
        // Extras give SwitchNetworkActivity the target network, its type and a flag marking a
        // mobile-sign switch.
        Bundle bundle = new Bundle();
        bundle.putSerializable("NETWORK", domain_name);
        bundle.putSerializable("NETWORK_TYPE", networktype);
        bundle.putSerializable("IS_MOBILE_SIGN", true);
        // Setting the default-network flag before the switch means a later mobile-sign push in
        // jump will not show the dialog again.
        MelvenixApplication.isDefaultNetwork = true;
        RuntimeConfig.setNw(null);

        Intent intent = new Intent(activity, SwitchNetworkActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);

        // 延时关闭当前界面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 1000);

    }
}
