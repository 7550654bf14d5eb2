/*
 * Shows the gesture unlock screen with the user's avatar and name, a pattern grid and a
 * forgotten-password link. A drawn pattern goes to mChooseNewLockPatternListener, which unlocks
 * when LockPatternUtils accepts it and gesture.key exists. Otherwise it counts failures of four or
 * more cells and blocks input for COUNTDOWNTIME after five. The forgot link asks for the login
 * password: a match turns gesture locking off and stops ZdLockService, and a mismatch offers retry
 * or recovery by SMS code. Recovery requests a code for the stored login name and, on success,
 * opens ECVerificationCodeActivity with values carried in a shared Bundle.
 */
package com.melvenix.android.unlockgesture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.TimerUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.OpenReacquireCodeRequest;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.login.ECVerificationCodeActivity;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.io.File;
import java.util.List;

/**
 * 解锁手势密码
 */
public class UnlockGesturePasswordActivity extends MelveNixFragmentActivity {

    /**
     * Looked up in getFilesDir() after a pattern matches; if the file is absent, a correct pattern
     * leads to SMS verification instead of unlocking.
     */
    private static final String LOCK_PATTERN_FILE = "gesture.key";

    /**
     * 指定手机号码
     */
    public static final String MOBILE_PHONE_NUMBER = "mPhone";

    /**
     * 校验类型
     * */
    public static final String MOBILE_PHONE_ACTION = "action";

    /**
     * 返回页面
     * */
    public static final String REGISTER_FROMWHERE = "from_register";

    /** mark: 连续输错5次后需要等待的时间 **/
    public static int COUNTDOWNTIME = 30 * 1000;

    /** 头像 **/
    private ImageView user_portrait;

    private ImageView user_portrait_border;

    /** 标题 **/
    private TextView mHeadTextView;

    private LockPatternView mLockPatternView;

    /** 忘记密码 **/
    private TextView tv_forgetpwd;

    /** 用户名 **/
    private TextView tv_wrongpwd;

    /** 动画 **/
    private Animation mShakeAnim;

    /**
     * Counts wrong patterns of at least four cells; reaching 5 disables the grid, and only the
     * countdown's finish callback resets it to 0.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;

    private CountDownTimer mCountdownTimer = null;

    /** 弹出dialog **/
    private AlertDialog forgetPwddialog = null;
    /**
     * Both dialogs are built on first use and then reused, so their buttons and the shared
     * password field persist across showings.
     */
    private AlertDialog findbackPwddialog = null;

    /** 输入密码控件 **/
    private EditText mEditText;
    /** 输入密码内容 **/
    private String strPwd;

    /**
     * Created on the first lockout and reused for every later one.
     */
    private TimerUtils timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.gesturepassword_unlock);
        user_portrait = (ImageView) findViewById(R.id.gesturepwd_user_im);
        user_portrait_border = (ImageView) findViewById(R.id.gesturepwd_user_imborder);

        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true); // 是否有触动反应

        mHeadTextView = (TextView) findViewById(R.id.gesturepwd_wrongpwd_tv);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        // initViews must run first because initEvent sets a listener and text on tv_forgetpwd and
        // tv_wrongpwd, which only initViews looks up.
        initViews();
        initEvent();
    }

    public void initEvent() {
        tv_forgetpwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showUpdateTitleDialog();
            }
        });

        // 用户头像
        String profileImageUrl = ImageLoaderUtils.getResizeUrl(UserPrefs.getUser().profileImageUrl, 180);
        // The avatar URL is first resized to 180 by getResizeUrl; the border view shows the
        // default avatar drawable as its background.
        ImageLoaderUtils.displayImage(profileImageUrl, user_portrait, R.drawable.key_img_touxiang_normal, false, 100);
        user_portrait_border.setBackgroundResource(R.drawable.key_img_touxiang_normal);

        // 用户名
        tv_wrongpwd.setText(Me.get().name);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initViews() {
        tv_forgetpwd = (TextView) findViewById(R.id.gesturepwd_unlock_forget);

        //密码输入框
        mEditText = new EditText(this);
        // Created in code rather than from the layout and handed to the forget-password dialog as
        // its content view; the password variation masks what is typed.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        //用户名显示
        tv_wrongpwd = (TextView) findViewById(R.id.gesturepwd_username_tv);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish this screen: it launches the home screen as a new task and consumes
        // the event, so Back never dismisses the lock.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent_back = new Intent(Intent.ACTION_MAIN);
            intent_back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent_back.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent_back);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showUpdateTitleDialog() {
        // Built once; later calls only re-show it, so any text left in mEditText from an earlier
        // attempt is still there.
        if (forgetPwddialog == null) {
            forgetPwddialog = new AlertDialog.Builder(this).setTitle("确认取消手势密码")
                    .setMessage(AndroidUtils.s(R.string.dialog_gesture_cancel, ShellContextParamsModule.getInstance().getCurCustName()))
                    .setView(mEditText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Input is trimmed before the empty check and the comparison, so " abc
                            // " is compared as "abc"; an empty entry only shows a toast.
                            strPwd = mEditText.getText().toString().trim();
                            if (!Utils.isEmptyString(strPwd)) {
                                dialog.dismiss();
                                // 隐藏键盘
                                ActivityUtils.hideInputManager(UnlockGesturePasswordActivity.this);

                                String pwd = ShellContextParamsModule.getInstance().getCurPassword();

                                // A match turns gesture locking off entirely: the gesture timer is
                                // cancelled, the lock flag cleared, the in-duration flag set and
                                // the lock service stopped before this screen closes. A mismatch
                                // opens the retry-or-recover dialog.
                                if (pwd.equals(strPwd)) {
                                    // mark: 停止在主页面的计时器
                                    Utils.cancelGestureTimer();
                                    AppPrefs.setIslock(false); //设置不开启滑动界面
                                    AppPrefs.setIslockinduration(true);
                                    ZdLockService.stopService(getApplicationContext());

                                    finish();
                                } else {
                                    showFindBackDialog();
                                }
                            } else {
                                ToastUtils.showMessage(UnlockGesturePasswordActivity.this, "请输入您的云之家登录密码");
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtils.hideInputManager(UnlockGesturePasswordActivity.this);
                            dialog.dismiss();
                        }
                    }).create();
        }

        forgetPwddialog.show();
    }

    private void showFindBackDialog() {
        if (findbackPwddialog == null) {
            findbackPwddialog = new AlertDialog.Builder(this).setTitle("密码错误").setMessage("请您选择以下操作")
                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry re-shows the same password dialog instance.
                            showUpdateTitleDialog();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("找回密码", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 隐藏键盘
                            ActivityUtils.hideInputManager(UnlockGesturePasswordActivity.this);
                            dialog.dismiss();

                            //验证码登录
                            String mobileNo = AppSPConfigModule.getInstance().fetchString("login_user_name");
                            // The stored login user name is used as the phone number for the code
                            // request.
                            showDialogForGetVCode(mobileNo);
                        }
                    }).create();
        }

        findbackPwddialog.show();
    }

    /**
     * 更改标题父类，隐藏标题
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // super runs first so the base title setup completes before the action bar is hidden.
        mActionBar.hide();
    }

    public void showDialogForGetVCode(final String mobileNo) {
        // Puts the number into the confirmation text; the network request is sent only when
        // Confirm is pressed.
        String message = String.format(getString(R.string.reg_code102_str_message), mobileNo);
        DialogFactory.showAlert(this, getString(R.string.reg_code102_str_title), message, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remoteNetWorkReacquireCode(mobileNo);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null);
    }

    //重新获取验证码
    public void remoteNetWorkReacquireCode(String mobileNo) {
        OpenReacquireCodeRequest request = new OpenReacquireCodeRequest();
        // Stored before the asynchronous request because gotoECVerificationCodeActivity reads
        // mPhone from the field once the callback fires, not from a parameter.
        mPhone = mobileNo;
        request.setPhone(mobileNo);
        NetInterface.doHttpRemote(this, request, new OpenResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response response) {
                // On failure the response's error text is toasted and nothing else changes; on
                // success the verification screen opens.
                if (!response.isOk()) {
                    returnGetCodeFailed(response.getError());
                } else {
                    returnGetCodeOK();
                }
            }
        });
    }

    private void returnGetCodeOK() {
        // Must be set before gotoECVerificationCodeActivity, which copies action into the Bundle.
        action = "register";
        gotoECVerificationCodeActivity();
    }

    private void returnGetCodeFailed(String msg) {
        com.dornemex.eas.eclite.ui.utils.AndroidUtils.toastShort(msg);
    }

    /**
     * 跳转获取验证码
     * */
    public void gotoECVerificationCodeActivity() {
        // extra is one Bundle kept for the activity's lifetime; each call overwrites the same
        // three keys, for example with the phone, "register" and "xtlogin".
        extra.putString(MOBILE_PHONE_NUMBER, mPhone);
        extra.putString(MOBILE_PHONE_ACTION, action);
        extra.putString(REGISTER_FROMWHERE, "xtlogin");
        // Opens the verification screen without finishing this one, with a slide-in-from-right
        // transition.
        ActivityIntentTools.gotoActivityNotFinishWithBundle(this, ECVerificationCodeActivity.class, extra);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private String mPhone;
    private Bundle extra = new Bundle();
    private String action = "";

    /**
     * Posted 600 ms after a wrong pattern that does not cause a lockout, to wipe the grid. It is
     * removed when a new drawing starts or the pattern clears, so a pending wipe cannot erase the
     * next attempt.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    /**
     * 检查密码
     */
    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        private void patternInProgress() {

        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null)
                return;

            // Success needs two things: LockPatternUtils accepts the pattern, and gesture.key
            // exists in the files directory.
            if (LockPatternUtils.getInstance(UnlockGesturePasswordActivity.this).checkPattern(pattern)) {
                String filesDirPath = getFilesDir().getAbsolutePath();
                File patternKeyFile = new File(filesDirPath, LOCK_PATTERN_FILE);
                if (patternKeyFile.exists()) {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    // The in-duration flag is set before finishing; ZdLockService clears it on
                    // screen-on just before it shows this screen again.
                    AppPrefs.setIslockinduration(true);
                    finish();
                } else {
                    // Without the key file the grid is cleared and disabled, and the user is sent
                    // to SMS-code verification for the stored login name.
                    mLockPatternView.clearPattern();
                    mLockPatternView.setEnabled(false);
                    showDialogForGetVCode(AppSPConfigModule.getInstance().fetchString("login_user_name"));
                }

            } else {

                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Patterns shorter than four cells are shown as Wrong but do not count toward the
                // five-attempt limit.
                if (pattern.size() >= 4) {
                    mFailedPatternAttemptsSinceLastTimeout++;
                    // For example, the third counted failure gives 5 - 3 = 2 remaining tries,
                    // shown with a shake; the fifth gives 0 and the wait message. The >= 0 check
                    // skips any text for a negative value.
                    int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                    if (retry >= 0) {
                        // The wait message hard-codes 30 seconds, matching COUNTDOWNTIME's 30 *
                        // 1000 ms only while that value stays unchanged.
                        if (retry == 0)
                            mHeadTextView.setText("您已经输错5次密码，请30秒后重试.");
                        else {
                            mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
                            mHeadTextView.setTextColor(getResources().getColor(R.color.unlock_tv_wrongpwd));
                            mHeadTextView.startAnimation(mShakeAnim);
                        }
                    }
                }

                // On the fifth failure the grid is cleared and disabled and a COUNTDOWNTIME
                // countdown starts. Each tick shows the seconds value in the header. On finish the
                // header is cleared, the grid re-enabled and the counter reset to 0, giving five
                // fresh attempts.
                if (mFailedPatternAttemptsSinceLastTimeout >= 5) {

                    mLockPatternView.clearPattern();
                    mLockPatternView.setEnabled(false);
                    if (timer == null) {
                        timer = new TimerUtils();
                    }

                    timer.startTimer(COUNTDOWNTIME, new TimerUtils.TimerListener() {
                        @Override
                        public void timeOnTick(long seconds) {
                            mHeadTextView.setText(seconds + " 秒后重试");
                        }

                        @Override
                        public void timeOnFinish() {
                            mHeadTextView.setText("");
                            mLockPatternView.setEnabled(true);
                            mFailedPatternAttemptsSinceLastTimeout = 0;
                        }
                    });

                } else {
                    // Below the limit, the wrong pattern stays visible for 600 ms before
                    // mClearPatternRunnable clears it.
                    mLockPatternView.postDelayed(mClearPatternRunnable, 600);
                }
            }
        }
    };

    @Override
    protected boolean enableUnlock() {
        return false;
    }
}
