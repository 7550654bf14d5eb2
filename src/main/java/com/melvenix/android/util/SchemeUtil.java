package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.activity.StartActivity;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

/**
 * scheme帮助类
 */
public class SchemeUtil {

    /**
     * Scheme前缀 KDWB://host?k1=v1&k2=v2
     **/
    // 本地操作
    static public final String SCHEME_LOCAL = "local";
    // 聊天
    static public final String SCHEME_CHAT = "chat";
    // URL还可以传递过来一个token值
    static public final String SCHEME_KEY_TOKEN = "token";
    // networkId
    static public final String SCHEME_KEY_SHARE_NETWORKID = "networkId";
    // 启动
    static public final String SCHEME_START = "start";
    // 个人主页
    static public final String SCHEME_PERSONALSETTING = "personalsetting";
    // 个人主页 头像
    static public final String SCHEME_PERSONALSETTING_AVATAR = "avatar";
    // 个人主页 用户
    static public final String SCHEME_PERSONALSETTING_USERNAME = "username";
    // 个人主页 部门
    static public final String SCHEME_PERSONALSETTING_DEPT = "dept";
    // 个人主页 电话
    static public final String SCHEME_PERSONALSETTING_PHONE = "phone";
    // 公共
    static public final String SCHEME_STATUS = "status";

    /**
     * Host handled in the parseSchemeUri fallback by a second ActivityIntentTools call.
     */
    public static final String SCHEME_TODO = "todo";

    /**
     * Host handled in the parseSchemeUri fallback by a second ActivityIntentTools call.
     */
    public static final String SCHEME_TOPIC = "topic";
    // 待办详情
    public static final String SCHEME_TODONew = "todonew";

    // Scheme关键字
    // 判断函数 action类型
    static public final String SCHEME_KEY_FUNC = "func";

    // 方法
    // camera 相机
    static public final String SCHEME_LOCAL_CAMERA = "camera";
    // gallery 相册
    static public final String SCHEME_LOCAL_GALLERY = "gallery";

    // 聊天
    // 服务号或群组
    static public final String SCHEME_KEY_CHAT_GROUPID = "groupId";
    // 用户id
    static public final String SCHEME_KEY_CHAT_USERID = "userId";
    // 消息id
    static public final String SCHEME_KEY_CHAT_MSGID = "msgId";

    /**
     * Gets the original URI string, its host and one chosen value: groupId for chat, and func for
     * local and personalsetting.
     */
    public interface SchemeListener {
        void onCallBack(String oriUri, String host, String value);
    }

    /**
     * 获取Scheme关键字func的value值
     * 
     * @param pUri
     *            KDWB://status?id=3&tid=1&func=1
     */
    public static String getSchemeFunc(Uri pUri) {
        // A null Uri yields null instead of reaching getQueryParameter.
        if (pUri == null) {
            return null;
        }
        return pUri.getQueryParameter(SCHEME_KEY_FUNC);
    }

    /**
     * 页面跳转
     * 
     * @param oriUri
     *            KDWB://host?k1=v1&k2=v2
     * @param listener
     *            回调 从而根据一些条件决定是否跳转
     */
    public static void parseSchemeUri(Context pContext, String oriUri, SchemeListener listener) {
        // A null URI does nothing at all.
        if (oriUri != null) {
            try {
                // The host-based branches below run only if this call throws.
                ActivityIntentTools.gotoTargetActivityByScheme(pContext, oriUri);
            } catch (Exception e) {
                Uri pUri = Uri.parse(oriUri);
                if (pUri != null) {
                    String host = pUri.getHost();
                    // A URI without an authority has a null host, so nothing happens.
                    if (host != null) {
                        if (SCHEME_CHAT.equals(host)) {// 聊天
                            jumpChat(pContext, pUri, listener);
                        } else if (SCHEME_LOCAL.equals(host)) {// 本地操作
                            jumpLocal(pContext, pUri, listener);
                        } else if (SCHEME_PERSONALSETTING.equals(host)) {// 个人主页
                            jumpPersonanSetting(pContext, pUri, listener);
                        } else if (SCHEME_STATUS.equals(host)) {// 详情
                            // This second call sits inside the catch block, so an exception it
                            // throws leaves this method.
                            ActivityIntentTools.gotoTargetActivityByScheme(pContext,oriUri);
                        }  else if (SCHEME_TOPIC.equals(host)) {// 详情
                            ActivityIntentTools.gotoTargetActivityByScheme(pContext,oriUri);
                        } else if(SCHEME_START.equals(host)){// 启动
                            ActivityIntentTools.gotoTargetActivityByScheme(pContext,oriUri);
                        }else if (SCHEME_TODOLIST.equals(host)) {// 待办列表
                            ActivityIntentTools.gotoTargetActivityByScheme(pContext,oriUri);
                        }else  if (SCHEME_TODONew.equals(host)) {// 待办详情
                            ActivityIntentTools.gotoTargetActivityByScheme(pContext,oriUri);
                        }else if (SCHEME_TODO.equals(host)) {// 待办打开小应用
                            ActivityIntentTools.gotoTargetActivityByScheme(pContext,oriUri);
                        }
                    }

                }

            }

        }
    }

    /**
     * Host handled in the parseSchemeUri fallback.
     */
    public static final String SCHEME_TODOLIST = "todolist";


    /***
     * 单独处理聊天
     */
    private static void jumpChat(Context pContext, Uri pUri, SchemeListener listener) {
        if (pUri != null) {
            String groupId = pUri.getQueryParameter(SCHEME_KEY_CHAT_GROUPID);
            String msgId = pUri.getQueryParameter(SCHEME_KEY_CHAT_MSGID);
            // Without groupId nothing happens, even when msgId is present.
            if (groupId != null) {
                // A listener replaces navigation, and the caller decides what to open from
                // groupId.
                if (listener != null) {
                    listener.onCallBack(pUri.toString(), pUri.getHost(), groupId);
                } else {// 会话界面

                    Intent intent = new Intent(pContext, ChatActivity.class);
                    intent.putExtra("groupId", groupId);
                    // msgId may be null when the URI has no msgId parameter.
                    intent.putExtra("msgId", msgId);
                    pContext.startActivity(intent);
                }

            }
        }
    }

    /***
     * 单独处理本地操作
     */
    private static void jumpLocal(Context pContext, Uri pUri, SchemeListener listener) {
        if (pUri != null) {
            String func = pUri.getQueryParameter(SCHEME_KEY_FUNC);
            // Without a listener or a func value, this host does nothing.
            if (func != null && listener != null) {
                listener.onCallBack(pUri.toString(), pUri.getHost(), func);
            }
        }
    }

    /***
     * 单独处理个人主页
     */
    private static void jumpPersonanSetting(Context pContext, Uri pUri, SchemeListener listener) {
        if (pUri != null) {
            // Same rule as jumpLocal: only a listener and a func value lead to a callback.
            String func = pUri.getQueryParameter(SCHEME_KEY_FUNC);
            if (func != null && listener != null) {
                listener.onCallBack(pUri.toString(), pUri.getHost(), func);
            }
        }
    }

    public static boolean isSchemeUri(String pUri) {
        if (pUri != null) {
            Uri uri = Uri.parse(pUri);
            if (uri != null) {
                String scheme = uri.getScheme();
                return !StringUtils.isBlank(scheme);
            }
        }
        return false;
    }

    /**
     * Every branch casts context to Activity, so callers must pass an Activity.
     */
    public static void gotoLightAppOrScheme(Context context, String url, String appId, String lightappClass, String appName) {
        // With no URL or no scheme, a light app opens only when appId is non-empty; otherwise
        // nothing happens.
        if (VerifyTools.isEmpty(url) || !isSchemeUri(url)) {
            if (!VerifyTools.isEmpty(appId)) {
                LightAppJump.gotoLightApp((Activity) context, appId, lightappClass, url) ;
            }

        } else {
            // For web URLs, a non-empty appId opens the light app with that URL, and anything else
            // opens the news web view.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (!VerifyTools.isEmpty(appId)) {
                    LightAppJump.gotoLightApp((Activity) context, appId, lightappClass, url);
                }else {
                    LightAppJump.gotoNewsWebViewActivity((Activity) context, url, lightappClass, appName);
                }

            } else {
                // Other schemes are routed with a null listener, so chat opens ChatActivity while
                // local and personalsetting do nothing.
                parseSchemeUri((Activity) context, url, null);
            }
        }
    }

    /**
     * Android's getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs
     * such as "mailto:a?token=1".
     */
    public static String getSchemeValueByKey(String url, String key) {
        if (url == null || key == null) {
            return null;
        }
        // Unlike the Uri overload, this one parses the string on each call.
        Uri pUri = Uri.parse(url);
        if (pUri != null) {
            return pUri.getQueryParameter(key);
        } else {
            return null;
        }
    }

    public static String getSchemeValueByKey(Uri pUri, String key) {
        if (pUri == null || key == null) {
            return null;
        }

        return pUri.getQueryParameter(key);
    }

    /**
     * 判断是不是scheme启动
     * 
     * @param activity
     */
    public static boolean isNeedVerifyScheme(Activity activity) {
        // Returns true only when the launching Intent's data carries a token and a networkId that
        // are both non-blank by isStickBlank.
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                String oriUri = intent.getDataString();
                if (oriUri != null) {
                    String token = getSchemeValueByKey(oriUri, SCHEME_KEY_TOKEN);
                    String networkId = getSchemeValueByKey(oriUri, SCHEME_KEY_SHARE_NETWORKID);
                    if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(token)
                            && !com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(networkId)) {// 带有token和networkid
                        return true;
                    } else {// 无token和networkid
                        // Without them, any activity other than StartActivity redirects to the
                        // start activity with the URI when the stored token or token secret is
                        // empty. The method still returns false.
                        if (!(activity instanceof StartActivity) && !(!TextUtils.isEmpty(UserPrefs.getToken()) && !TextUtils.isEmpty(UserPrefs.getTokenSecret()))) {
                            ActivityIntentTools.gotoStartActivity(activity, Uri.parse(oriUri));
                        }
                    }
                }
            }

        }
        // Reached when there is no activity, Intent or data, or after the redirect check.
        return false;
    }

}
