/*
 * Presents the general settings screen with three switches backed by user preferences, plus a
 * cache-clearing row. A row click flips its checkbox, and the checkbox change listener writes the
 * new value to UserPrefs. The calling-tip switch also starts or stops the incoming-call service
 * and shows or hides the dependent show-status row. Clearing the cache first measures the image
 * and attachment directories on a background task. It then asks for confirmation with those sizes,
 * clears files on a second background task and, on success, deletes all attachment records. One
 * progress dialog field is reused across both stages.
 */
package com.melvenix.android.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.melvenix.android.dao.AttachmentDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.service.IncomingService;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

/**
 * 通用设置
 */
public class CommonSettingFragment extends SwipeBackActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Checkbox states mirror UserPrefs: they are loaded in initEvent and written back through
     * onCheckedChanged.
     */
    private CheckBox cbPush;
    private CheckBox cbCallingTip;
    private CheckBox cbShowStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_setting);
        findViews();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("通用设置");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    private void findViews() {
        cbPush = (CheckBox) findViewById(R.id.commom_setting_push_checkbox);
        cbCallingTip = (CheckBox) findViewById(R.id.commom_setting_callingtip_checkbox);
        cbShowStatus = (CheckBox) findViewById(R.id.commom_setting_showstatus_checkbox);
    }

    private void initEvent() {
        findViewById(R.id.commom_setting_callingtip).setOnClickListener(this);
        findViewById(R.id.commom_setting_clearcache).setOnClickListener(this);
        findViewById(R.id.commom_setting_push).setOnClickListener(this);
        findViewById(R.id.commom_setting_showstatus).setOnClickListener(this);
        // Initial states are set before the listeners are attached. Restoring saved values
        // therefore neither writes preferences back nor starts or stops the incoming-call service.
        cbPush.setChecked(isPush());
        cbCallingTip.setChecked(isCallingShow());
        cbShowStatus.setChecked(isShowStatus());

        cbPush.setOnCheckedChangeListener(this);
        cbCallingTip.setOnCheckedChangeListener(this);
        cbShowStatus.setOnCheckedChangeListener(this);

        // No change event fires during setup, so the show-status row visibility for the restored
        // calling-tip state is applied here.
        updateShowStatusLayout();
    }

    private boolean isPush() {
        return UserPrefs.isAutoPush();
    }

    private boolean isCallingShow() {
        return UserPrefs.isShowCallTip();
    }

    private boolean isShowStatus() {
        return UserPrefs.isShowCallTipStatus();
    }

    private void setPush(boolean push) {
        UserPrefs.setAutoPush(push);
    }

    /**
     * Besides saving the preference, this keeps the incoming-call service in step: checked starts
     * it and unchecked stops it.
     */
    private void setCallingTip(boolean calling) {
        UserPrefs.setShowCallTip(calling);
        if (calling)
            IncomingService.startService(this);
        else
            IncomingService.stopService(this);
    }

    private void setShowStatus(boolean show) {
        UserPrefs.setShowCallTipStatus(show);
    }

    /**
     * The show-status row and its divider are VISIBLE only while the calling-tip box is checked,
     * and GONE otherwise.
     */
    private void updateShowStatusLayout() {
        if (cbCallingTip.isChecked()) {
            findViewById(R.id.commom_setting_showstatus).setVisibility(
                    View.VISIBLE);
            findViewById(R.id.commom_setting_showstatus_line).setVisibility(
                    View.VISIBLE);
        } else {
            findViewById(R.id.commom_setting_showstatus).setVisibility(
                    View.GONE);
            findViewById(R.id.commom_setting_showstatus_line).setVisibility(
                    View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.commom_setting_clearcache) {
            clearCache();
        } else if (id == R.id.commom_setting_callingtip) {
            // Toggling the box in code fires onCheckedChanged, which persists the value. The row
            // click itself writes no preference.
            cbCallingTip.setChecked(!cbCallingTip.isChecked());
            updateShowStatusLayout();
        } else if (id == R.id.commom_setting_push) {
            cbPush.setChecked(!cbPush.isChecked());
        } else if (id == R.id.commom_setting_showstatus) {
            cbShowStatus.setChecked(!cbShowStatus.isChecked());
        }
    }

    /**
     * Shared by the measuring and clearing stages. deleteCacheFile replaces it only once the user
     * confirms, and by then the measuring dialog has already been dismissed.
     */
    private ProgressDialog mProgressDialog;

    private void clearCache() {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("正在计算缓存大小，请稍候...");
        mProgressDialog.show();

        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Integer>() {

            String image_size = "";
            String attach_size = "";

            @Override
            protected Integer doInBackground(Object... params) {

                // Sizes come back as formatted strings, so the empty case is detected by comparing
                // them with the text "0 B".
                image_size = FileUtils.getDirSize(FileUtils.IMAGE_PATH);

                attach_size = FileUtils.getDirSize(FileUtils.ATTACHMENT_PATH,
                        FileUtils.STORED_VIDEO_PATH,
                        FileUtils.SDCARD_VOICE_STORE_DIR);

                // Returns 0 only when both the image directory and the combined attachment,
                // stored-video and voice directories read "0 B". For example, "0 B" of images with
                // any non-zero attachment size still returns 1 and leads to the confirmation
                // dialog.
                if (attach_size.equals("0 B") && image_size.equals("0 B"))
                    return 0;

                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // onPostExecute runs on the main thread, so it can show the toast or the
                // confirmation dialog directly.
                if (result == 0) {
                    ToastUtils.showMessage(CommonSettingFragment.this, "没有缓存", Toast.LENGTH_SHORT);
                } else {
                    deleteCacheFile(image_size, attach_size);
                }
                // The checks let this run whether or not the dialog is still on screen.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }

        });

    }

    /**
     * Asks for confirmation, showing the measured sizes. Only the confirm button starts deletion;
     * cancel just closes the dialog.
     */
    private void deleteCacheFile(String imageSize, String fileSize) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("确定要清除缓存？")
                .setMessage(
                        "预计清除" + imageSize + "图片缓存和" + fileSize + "文档缓存")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mProgressDialog = new ProgressDialog(CommonSettingFragment.this);
                        mProgressDialog.setMessage("正在清理缓存，请稍候...");
                        mProgressDialog.show();

                        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Integer>() {
                            @Override
                            protected Integer doInBackground(Object... params) {
                                // FileUtils.ClearCache reports success as 0, and any other value
                                // is treated as failure.
                                int result = FileUtils.ClearCache();
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                if (result == 0) {
                                    // Attachment records are removed only after the files were
                                    // cleared successfully. On failure, the records held by
                                    // AttachmentDaoHelper are left as they were.
                                    AttachmentDaoHelper mAttachmentDaoHelper = new AttachmentDaoHelper("");
                                    mAttachmentDaoHelper.deleteAll();

                                    ToastUtils.showMessage(CommonSettingFragment.this, "清除缓存成功", Toast.LENGTH_SHORT);


                                } else {
                                    ToastUtils.showMessage(CommonSettingFragment.this, "清除缓存失败", Toast.LENGTH_SHORT);

                                }
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                            }

                        });

                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();

    }


    /**
     * One listener handles all three boxes, dispatching on view id. It fires both for direct taps
     * on a box and for the row clicks handled in onClick.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.commom_setting_callingtip_checkbox) {
            setCallingTip(isChecked);
            updateShowStatusLayout();
        } else if (id == R.id.commom_setting_push_checkbox) {
            setPush(isChecked);
        } else if (id == R.id.commom_setting_showstatus_checkbox) {
            setShowStatus(isChecked);
        }

    }
}
