/*
 * Starts remote authentication through MCloudBusiness. After login to the server completes, it
 * opens HomeMainFragmentActivity without finishing the calling activity.
 */
package com.melvenix.android.util;

import android.app.Activity;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.dornemex.eas.eclite.support.net.Chain;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.net.message.mcloud.LoginResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息工具类。主要处理消息的有关操作（如进行远程验证和登陆等）
 */
public class MessageUtils {
    /**
     * Holds the chain returned by the most recent remoteAuth call; each call overwrites it.
     */
    public static Chain mChain;

    public static List<String> selectedPersonIds = new ArrayList<String>();

    /**
     * <pre>
     * remoteAuth.
     *
     * 远程验证，登录成功后进入主界面
     * </pre>
     *
     * @param ctx
     * @param privateMessageIndex
     */
    public static void remoteAuth(final Activity ctx, Integer privateMessageIndex) {

        mChain = MCloudBusiness.remoteAuth(ctx,
                new MCloudBusiness.AuthDelegate() {
                    public boolean isLoading() {
                        return false;
                    }

                    @Override
                    public boolean onFinish(Response resp) {
                        super.onFinish(resp);

                        return true;
                    }

                    @Override
                    public boolean afterLoginToEmpServer(
                            AuthResponse authResponse,
                            LoginResponse loginEasReponse) {

                        // The activity is opened only from this login callback, not from onFinish.
                        ActivityIntentTools.gotoActivityNotFinish(ctx,
                                HomeMainFragmentActivity.class);

                        return true;
                    }
                });
    }
}
