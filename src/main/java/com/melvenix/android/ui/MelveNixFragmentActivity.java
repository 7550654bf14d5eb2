/*
 * Sherlock-based base activity that logs every lifecycle callback with the runtime class name and
 * installs a TitleBar as the action bar's custom view. onCreate sets theme and portrait
 * orientation, may hide the smart bar, then calls initActionBar before initTitleBar, which needs
 * the mTitleBar it creates. Resume and stop carry the same tracking, gesture-unlock and icon-badge
 * steps as the other base activity, except that the unlock steps run only when enableUnlock
 * returns true.
 */
package com.melvenix.android.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.AddIconBadge;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.SmartBarUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

public class MelveNixFragmentActivity extends SherlockFragmentActivity {

    protected ActionBar mActionBar;

    protected TitleBar mTitleBar;

    /**
     * Reused for every log line; delete(0, length) clears it first, which is safe because
     * lifecycle callbacks all run on the main thread.
     */
    protected StringBuilder mBuffer = new StringBuilder();

    /**
     * Read once in onCreate, so a subclass must set it before that call to keep the smart bar
     * visible.
     */
    protected boolean isShowSmartBar = false;

    /**
     * Simple name of the runtime subclass, computed once so each log line reads as, say, its name
     * followed by ".onPause()".
     */
    protected final String mClassName;

    public MelveNixFragmentActivity() {
        mClassName = this.getClass().getSimpleName();
    }

    /**
     * setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces all display option bits, so only
     * the custom TitleBar is shown.
     */
    protected void initActionBar() {
        mActionBar = getSupportActionBar();

        mTitleBar = new TitleBar(this);
        mActionBar.setCustomView(mTitleBar);

        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Returns null until onCreate has run initActionBar.
     */
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KLog.d("melvenix", mBuffer.delete(0, mBuffer.length()).append(mClassName).append(".onPause()").toString());

        TrackUtil.traceActivityrPause(this);

        EContactApplication.activityPaused();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KLog.d("melvenix", mBuffer.delete(0, mBuffer.length()).append(mClassName).append(".onRestart()").toString());
    }

    @Override
    protected void onResume() {
        super.onResume();

        KLog.d("melvenix", mBuffer.delete(0, mBuffer.length()).append(mClassName).append(".onResume()").toString());

        TrackUtil.traceActivityrResume(this);

        EContactApplication.activityResumed();

        Utils.cancelGestureTimer();

        // Subclasses returning false from enableUnlock are never sent to the unlock screen; the
        // unlock activity is started on top of this one.
        if (enableUnlock() && AppPrefs.islock() && !AppPrefs.islockinduration()) {
            // 应用后台时间超过最大时长，需要手势密码登录，而且不算在当前activity中
            startActivity(new Intent(this, UnlockGesturePasswordActivity.class));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        KLog.d("melvenix", mBuffer.delete(0, mBuffer.length()).append(mClassName).append(".onStart()").toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        KLog.d("melvenix", mBuffer.delete(0, mBuffer.length()).append(mClassName).append(".onStop()").toString());

        boolean isClientTop = ActivityIntentTools.isClientTopActivy(this);

        // The countdown is gated by enableUnlock, while the badge update below runs for every
        // subclass once the app is no longer on top.
        if (enableUnlock() && !isClientTop) {
            // 应用有可能进入后台了
            Utils.startGestureCountDuration(Utils.UNLOCKDURATIONTIME);
        }

        if (!isClientTop) {
            // 应用有可能进入后台了
            AddIconBadge.xiaoMiIconBadge(this, StartActivity.class, (int) RuntimeConfig.getUnreadMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
        KLog.d("melvenix", mBuffer.delete(0, mBuffer.length()).append(mClassName).append(".finish()").toString());
        // Called right after finish so this slide animation replaces the default exit animation.
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate, since window features have to be requested before content
        // is added.
        if (!SmartBarUtils.hasSmartBar()) {/* ActionBar */
            setTheme(R.style.Theme_Sherlock);
            requestWindowFeature((long) Window.FEATURE_ACTION_BAR);
        }
        super.onCreate(savedInstanceState);

        KLog.d("melvenix", mBuffer.delete(0, mBuffer.length()).append(mClassName).append(".onCreate()").toString());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (!isShowSmartBar) {
            SmartBarUtils.hide(getWindow().getDecorView());
        }

        // initActionBar must run first: initTitleBar dereferences mTitleBar and would throw a
        // NullPointerException without it.
        initActionBar();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KLog.d("melvenix", mBuffer.delete(0, mBuffer.length()).append(mClassName).append(".onDestroy()").toString());
    }

    /**
     * Defaults that subclasses can override: a back icon that finishes the activity, a more icon
     * whose click does nothing, and an empty title.
     */
    protected void initTitleBar() {
        mTitleBar.setLeftBtnIcon(R.drawable.selector_common_btn_back);
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_more);
        mTitleBar.setTopTitle("");
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Returns true, so by default every subclass takes part in the gesture lock; override to
     * return false to exclude a screen.
     */
    protected boolean enableUnlock() {
        return true;
    }

}
