/*
 * Shows an About screen. On creation it binds the layout's rows, version text and badge image and
 * attaches their click handlers. On every resume it re-reads the new-level flag from preferences
 * and writes the app's version name into the version text. The technical row opens the bug-finding
 * screen only after a quick run of taps, counted in static fields, and the new-feature row opens
 * the function wizard with IfByUser set to true. A Handler on the main thread shows or dismisses a
 * shared progress dialog depending on the message code it receives.
 */
package com.melvenix.android.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.Version;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.FunctionWizardActivity;
import com.melvenix.android.ui.activity.MelveNixAgreementActivity;
import com.melvenix.android.ui.push.FindBugsActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;

import java.io.File;

public class AboutFragment extends SwipeBackActivity {

    RelativeLayout layout_new_feature,layout_check, layout_tech;
    TextView txtVersion;
    ImageView newsLevel;
    Version version = null;
    Version cureVersion;
    String lastestVersion = "", lastestVersionDesc = "",
            lastestVersionNO = "";
    String fileUrl = "";
    File installFile;

    ProgressDialog mProgressDialog;
    AlertDialog alertDialog = null;
    TextView melvenix_agreement_text;
    Boolean bNews = false;

    /**
     * Message codes for mHandler: 17 shows a progress dialog whose text is taken from msg.obj, and
     * 18 dismisses it.
     */
    static final int OPERATION_SHOW_LOADING = 17;
    static final int OPERATION_DISM_LOADING = 18;

    /**
     * Tap counter and tap window in milliseconds for the hidden five-tap gesture. Because both are
     * static, the count is shared by every instance of this screen and survives it being
     * recreated.
     */
    private static int COUNT = 5;
    private static int CLICKDURINGTIME = 1000;
    private long clickTime = 0; //记录本次点击的时间
    private long tempTime = 0; //记录上一次点击的时间

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATION_SHOW_LOADING:
                    // String.valueOf turns a null obj into the text "null" instead of throwing.
                    String desc = String.valueOf(msg.obj);
                    mProgressDialog = DialogFactory.getProgressDlg(AboutFragment.this, desc);
                    mProgressDialog.show();
                    break;
                case OPERATION_DISM_LOADING:
                    // The null check lets a dismiss message arrive when no dialog is open.
                    // Clearing the field afterwards makes a repeated dismiss a no-op.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initFindViews();
        initViewsEvent();
    }

    @Override
    protected void onResume() {
        // This runs on every resume, not only in onCreate, so the version text and flag reflect
        // preferences changed while another screen was in front.
        initViewsValue();
        super.onResume();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("关于");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化值
     */
    public void initViewsValue() {
        bNews = AppPrefs.getHas_new_level();

        txtVersion.setText(AndroidUtils.getVersionName());
    }

    /**
     * 初始化控件
     */
    public void initFindViews() {
        layout_check = (RelativeLayout) findViewById(R.id.layoutCheck);
        layout_tech = (RelativeLayout) findViewById(R.id.techListener);
        layout_new_feature = (RelativeLayout) findViewById(R.id.new_feature);
        txtVersion = (TextView) findViewById(R.id.version);
        newsLevel = (ImageView) findViewById(R.id.newsLevel);

    }

    /**
     * 初始化事件
     */
    public void initViewsEvent() {

        layout_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This row only records a tracking event.
                TrackUtil.traceEvent(AboutFragment.this, "settings_about_checknewversion");
            }

        });

        layout_tech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            gotoFindBugs();
            }

        });

        newsLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }

        });

        layout_new_feature.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("IfByUser", true);
                ActivityIntentTools.gotoActivityNotFinishWithBundle(AboutFragment.this, FunctionWizardActivity.class, bundle);
                TrackUtil.traceEvent(AboutFragment.this, "settings_newversionintroduction_open");
            }

        });

    }

    /**
     * A tap more than CLICKDURINGTIME ms after the previous one resets COUNT to 5, and each tap
     * within the window decrements it. The first tap (tempTime 0) resets to 5, then four further
     * taps, each at most 1000 ms apart, bring COUNT to 4, 3, 2, 1, so FindBugsActivity opens on
     * the fifth tap. A slow tap anywhere restarts the sequence.
     */
    private void gotoFindBugs() {
        clickTime=System.currentTimeMillis();
        if(clickTime-tempTime<=CLICKDURINGTIME){
            COUNT--;
        }else{
            COUNT=5;
        }
        tempTime=clickTime;
        if (COUNT==1){
            // Resetting the counter and both timestamps makes the next attempt start a fresh
            // five-tap sequence.
            COUNT=5;
            clickTime=0;
            tempTime=0;
            ActivityIntentTools.gotoActivityNotFinish(this, FindBugsActivity.class);
        }
    }

    private void gotoMelvenixAgreementWebView(){
        Intent intent = new Intent();
        intent.setClass(this,MelveNixAgreementActivity.class);
        startActivity(intent);
    }

    private void showDialog(String msg){
        DialogFactory.showAlert(this, msg, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }, null);

    }

}
