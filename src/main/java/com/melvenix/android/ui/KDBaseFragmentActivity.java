/*
 * Base activity that applies the Sherlock theme and action bar unless the device has a smart bar,
 * and locks the screen to portrait. Pause and resume are reported to TrackUtil and
 * EContactApplication; resume also opens the gesture unlock screen when locking is on and
 * islockinduration is false, while stop, when another app is on top, starts the unlock countdown
 * and refreshes the launcher icon badge. The fragment helpers each build and commit their own
 * transaction on the support fragment manager.
 */
package com.melvenix.android.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.AddIconBadge;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.SmartBarUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

public class KDBaseFragmentActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Theme and window feature are set before super.onCreate, because Android requires window
        // features to be requested before any content is added.
        if (!SmartBarUtils.hasSmartBar()) {/* ActionBar */
            setTheme(R.style.Theme_Sherlock);
            requestWindowFeature((long) Window.FEATURE_ACTION_BAR);
        }

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onPause() {
        super.onPause();

        TrackUtil.traceActivityrPause(this);

        EContactApplication.activityPaused();

    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackUtil.traceActivityrResume(this);

        EContactApplication.activityResumed();

        // The timer started in onStop is cancelled first; the unlock screen opens without
        // finishing this activity, so the user returns here after unlocking.
        Utils.cancelGestureTimer();

        if (AppPrefs.islock() && !AppPrefs.islockinduration()) {
            // 应用后台时间超过最大时长，需要手势密码登录，而且不算在当前activity中
            ActivityIntentTools.gotoActivityNotFinish(this, UnlockGesturePasswordActivity.class);

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The countdown and badge update run only when this app's activity is no longer on top,
        // which is the sign that the app may have gone to the background.
        boolean isClientTop = ActivityIntentTools.isClientTopActivy(this);

        if (!isClientTop) {
            // 应用有可能进入后台了
            Utils.startGestureCountDuration(Utils.UNLOCKDURATIONTIME);

            AddIconBadge.xiaoMiIconBadge(this, StartActivity.class, (int) RuntimeConfig.getUnreadMessage());
        }
    }

    protected void initLayout() {
    }

    protected void initListener() {
    }

    @Override
    public void finish() {
        super.finish();
        // The slide transition must be set right after finish so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.right_to_left_in,
                R.anim.left_to_right_out);
    }

    /**
     * Adds into container res without the back stack; commit is asynchronous, so the fragment
     * appears once the transaction runs.
     */
    public void addAndShowFragment(Fragment f, int res) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(res, f);
        ft.commit();
    }

    /**
     * Adds a fragment with no container, to be found later through getFragment with the same tag.
     */
    public void addFragment(Fragment f, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(f, tag);
        ft.commit();
    }

    /**
     * Adds to the back stack, so pressing Back removes the fragment again.
     */
    public void addAndShowFragment(int res, Fragment f, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(res, f, tag);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void addAndShowFragment(int res, Fragment f, String tag, boolean isAddBack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(res, f, tag);
        if (isAddBack)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * A null fragment is ignored here and in removeFragment, attach and detach.
     */
    public void showFragment(Fragment f) {
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(f);
            ft.commit();
        }
    }

    public void removeFragment(Fragment f) {
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    public void attach(Fragment f) {
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.attach(f);
            ft.commit();
        }
    }

    public void detach(Fragment f) {
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.detach(f);
            ft.commit();
        }
    }

    public Fragment getFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Removing any fragment under the same tag before adding keeps getFragment(tag) pointing at
     * the new one; plain commit throws IllegalStateException if called after the activity state is
     * saved.
     */
    public void changeFragment(int replaceLayoutId, Fragment f, String tag, boolean addToBackStack, boolean anim) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment currentFragment = getFragment(tag);
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }
        ft.add(replaceLayoutId, f, tag);
        if (addToBackStack)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The fragment is added already hidden; commitAllowingStateLoss avoids the exception after
     * state save, but the change may be lost on restore.
     */
    public void addFragmentThenHide(int replaceLayoutId, Fragment f, String tag) {
        if (f != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(replaceLayoutId, f, tag);
            ft.hide(f);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Switches by hiding rather than removing, so the old fragment keeps its state: the same
     * instance does nothing, an added newF is shown, and an unadded one is added under newFTag; a
     * null newF only hides orgF.
     */
    public void changeFragment(int replaceLayoutId, Fragment orgF, Fragment newF, String newFTag) {
        if (orgF == newF) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (orgF != null && orgF.isAdded()) {
            ft.hide(orgF);
        }
        if (newF != null) {
            if (newF.isAdded()) {
                ft.show(newF);
            } else {
                ft.add(replaceLayoutId, newF, newFTag);
            }
        }
        ft.commitAllowingStateLoss();
    }
}
