/*
 * Contact search screen: on every change, the search field's text is run through the local T9
 * index, and the matches, minus the signed-in user, fill a list. Text can be typed with the system
 * keyboard or with an on-screen numeric pad; pressing the keyboard's search action queries the
 * server instead. Two shared flags track keyboard state: isShowSysKeyboard records which keyboard
 * is in use, and isShowHindeKeyboard records which one the next switchNumKeyboard call brings up.
 * Listeners adjust these flags before calling switchNumKeyboard. The last choice is saved in
 * finish and read back by initKeyBoard, and the result list stays hidden until
 * switchToSearcherMode reveals it.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.FavoriteRequest;
import com.dornemex.eas.eclite.message.FavoriteResponse;
import com.dornemex.eas.eclite.message.OrgSerchPersonRequest;
import com.dornemex.eas.eclite.message.OrgSerchPersonResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.PhoneWindowManager;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.t9.T9SearchResult;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.emp.shell.trace.TraceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通讯录搜索页面
 * 
 */
public class PersonAllSearchActivity extends TraceActivity {
    /**
     * Message code handled by mHandler: refresh the list and scroll it to pstion.
     */
    static final int OPERATION_NOTIF_REF = 17;
    /**
     * Set once results have been shown, so doT9Search reveals the list at most once per mode
     * change.
     */
    private boolean searcher_mode;

    private EditText searchET;

    private LinearLayout t9Keyboard;
    private ListView searchListView;
    private ImageView hideKeyBoard;
    private LinearLayout back_hint_layout;
    private Drawable hint_drawable;

    /**
     * Handler bound to the creating thread; used to refresh the adapter from there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Refreshes the rows, then jumps to the stored position pstion.
            case OPERATION_NOTIF_REF: {
                searchAdapter.notifyDataSetChanged();
                searchListView.setSelection(pstion);
                break;
            }
            // Refreshes the rows without moving the scroll position.
            case 16: {
                searchAdapter.notifyDataSetChanged();
            }
            }
        }
    };

    private T9PersonAdapter searchAdapter;

    /**
     * Last text passed to doT9Search; finish reports it through sendUmengInfo.
     */
    private String curSearchKeyword = "";// 记录当前搜索到的keyword

    /**
     * Row index that the OPERATION_NOTIF_REF message scrolls to.
     */
    private int pstion = 0;
    public static int count = 0;
    public int begin = 0;

    /**
     * True while the system keyboard is the active input; this value is what finish persists.
     */
    private boolean isShowSysKeyboard = true;
    /**
     * Tells switchNumKeyboard which keyboard to bring up next: true means the system keyboard,
     * false means the T9 pad. It is inverted after every switch.
     */
    private boolean isShowHindeKeyboard = true;

    /**
     * Touching the result list closes both keyboards, so the user can scroll freely.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Closing both keyboards leaves isShowSysKeyboard untouched, so it still names the
            // last keyboard in use.
            hideSysKeyboard();
            hideT9Keyboard();
            if (isShowSysKeyboard) {
                hideKeyBoard.setImageResource(R.drawable.search_system);
            } else {
                hideKeyBoard.setImageResource(R.drawable.search_design);
            }

            // Makes the next toggle reopen the keyboard that was just closed. For example, if the
            // system keyboard was up, the flag becomes true, and the next switchNumKeyboard shows
            // the system keyboard again.
            isShowHindeKeyboard = isShowSysKeyboard;

            // Returns false so the list still receives the touch and can scroll.
            return false;
        }
    };

    /**
     * One click handler serves every T9 pad key, the delete key and the keyboard toggle. Each path
     * ends in setText, which fires the TextWatcher and reruns the search.
     */
    private OnClickListener keyBoardClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            String keyword = searchET.getText().toString().trim();
            // The toggle switches keyboards; rewriting the trimmed text also reruns the search.
            if (viewId == R.id.HideKeyBoard) {
                switchNumKeyboard();
                TrackUtil.traceEvent(PersonAllSearchActivity.this, "contact_search_switch");
                // Runs right away, while the keyboard switch inside switchNumKeyboard happens
                // about 100 ms later.
                searchET.setText(keyword);
            } else if (viewId == R.id.idDelBtn) {
                // With the system keyboard, a real DEL key event deletes at the cursor position
                // instead of at the end.
                if (isShowSysKeyboard) {
                    // Only the down event is sent, which is enough for the EditText to delete one
                    // character.
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    searchET.dispatchKeyEvent(event);
                } else {
                    // On the T9 pad there is no visible cursor, so the last character of the
                    // trimmed text is dropped. For example, "123" becomes "12" and "5" becomes "".
                    int len = keyword.length();
                    if (len > 1) {
                        keyword = keyword.substring(0, len - 1);
                        searchET.setText(keyword);
                    } else {
                        searchET.setText("");
                    }
                }
            } else {
                // Digit keys append their digit to the end of the trimmed text.
                if (viewId == R.id.btn_0) {
                    keyword = keyword + "0";
                } else if (viewId == R.id.btn_1) {
                    keyword = keyword + "1";
                } else if (viewId == R.id.btn_2) {
                    keyword = keyword + "2";
                } else if (viewId == R.id.btn_3) {
                    keyword = keyword + "3";
                } else if (viewId == R.id.btn_4) {
                    keyword = keyword + "4";
                } else if (viewId == R.id.btn_5) {
                    keyword = keyword + "5";
                } else if (viewId == R.id.btn_6) {
                    keyword = keyword + "6";
                } else if (viewId == R.id.btn_7) {
                    keyword = keyword + "7";
                } else if (viewId == R.id.btn_8) {
                    keyword = keyword + "8";
                } else if (viewId == R.id.btn_9) {
                    keyword = keyword + "9";
                } else if (viewId == R.id.btn_10) {
                    // btn_10 appends "*".
                    keyword = keyword + "*";
                }
                // Setting the text triggers onTextChanged, which calls doT9Search.
                searchET.setText(keyword);
            }
        }
    };

    /**
     * Runs the local T9 search for keyword, drops the signed-in user from the matches, and loads
     * the rest into the adapter; null input does nothing. Any exception is logged and swallowed,
     * so a failed search leaves the list as it was.
     */
    private void doT9Search(String keyword) {
        if (keyword != null) {
            // Recorded before searching, so even a failed search counts as the last keyword.
            curSearchKeyword = keyword;
            try {
                long begin = System.currentTimeMillis();
                boolean isListSize = false;
                // The elapsed time measured around this call is only logged.
                List<T9SearchResult> rtn = T9.get().search(keyword);

                LogUtil.i("T9", "search " + keyword + " use: " + (System.currentTimeMillis() - begin));
                if (rtn != null) {
                    // New list each call; it is final because the posted Runnable reads it later.
                    final List<Object> lst = new LinkedList<Object>();
                    for (T9SearchResult sr : rtn) {
                        // Compares by id against Me.get(); the signed-in user never appears in the
                        // results.
                        if (!Me.get().id.equals(sr.getId())) {
                            isListSize = true;
                            lst.add(sr);
                        }
                    }
                    // The reload is posted to the list view's thread rather than run inline from
                    // the text callback.
                    searchListView.post(new Runnable() {
                        @Override
                        public void run() {
                            searchAdapter.reload(lst);
                        }
                    });

                    LogUtil.e("T9", "Search Error==" + searcher_mode);
                    // The list is revealed only when at least one other person matched and it is
                    // not already shown. An empty result keeps the list hidden.
                    if (!searcher_mode && isListSize) {
                        switchToSearcherMode();
                    }
                }
            } catch (Exception e) {
                // Errors from T9 or Me end up here and are logged without being shown to the user.
                LogUtil.e("T9", "Search Error!", e);
            }
        }
    }

    /**
     * Opens ChatActivity with the person's id, name, open flags and default phone, using a
     * slide-left transition.
     */
    private void gotoChatActivity(PersonDetail item) {
        Intent intent = new Intent();
        intent.putExtra("userId", item.id);
        intent.putExtra("header", item);
        intent.putExtra("title", item.name);
        intent.putExtra("hasOpened", item.hasOpened());
        intent.putExtra("defaultPhone", item.defaultPhone);
        intent.setClass(this, ChatActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Flips the favorite state of item on the server, and changes it locally only after the server
     * reports success.
     */
    private void remoteFavorite(final PersonDetail item) {
        FavoriteRequest req = new FavoriteRequest();
        req.setUserId(item.id);
        // Bit 1 of hasOpened is the favorite flag. For example, hasOpened 3 (binary 11) gives
        // wasFavorite true, so flag 0 is sent to remove it.
        final boolean wasFavorite = (1 == ((item.hasOpened >> 1) & 1));
        if (wasFavorite) {
            req.setFlag(0);// 取消收藏
        } else {
            req.setFlag(1);
        }
        NetInterface.doHttpRemote(this, req, new FavoriteResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isSuccess()) {
                    // XOR with 2 flips only the favorite bit. For example, 3 becomes 1, and 1
                    // becomes 3; the other bits are untouched.
                    item.hasOpened = item.hasOpened ^ (1 << 1);
                    PersonCacheItem.changeFavorite(item);
                    searchAdapter.notifyDataSetChanged();
                    if (!wasFavorite) {
                        AndroidUtils.toastShort("收藏成功");
                    } else {
                        AndroidUtils.toastShort("取消收藏成功");
                    }
                } else {
                    AndroidUtils.toastShort("收藏失败");
                }
            }
        });
    }

    /**
     * Hides the IME only when a view has focus, because its window token is needed.
     */
    public void hideSysKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks the IME to show for searchET; this normally only takes effect once the field can take
     * focus.
     */
    private void showSysKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchET, 0);
    }

    private void hideT9Keyboard() {
        t9Keyboard.setVisibility(View.GONE);
    }

    private void showT9Keyboard() {
        t9Keyboard.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the T9 pad keys, then restores the saved keyboard choice and shows it.
     */
    private void initKeyBoard() {
        int[] keys = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_10,
                R.id.idDelBtn,R.id.HideKeyBoard };

        for (int viewId : keys) {
            findViewById(viewId).setOnClickListener(keyBoardClickListener);
        }
        // A long press on delete clears the whole field, which also reruns the search with "".
        findViewById(R.id.idDelBtn).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                searchET.setText("");
                return true;
            }
        });

        t9Keyboard = (LinearLayout) findViewById(R.id.KeyBoard);
        // Saved per customer number, with true (system keyboard) as the default. finish writes the
        // key back.
        boolean isKeyBoard = ShellSPConfigModule.getInstance().fetchBoolean(ShellContextParamsModule.getInstance().getCurCust3gNo(), "sreach_all_keyboard", true);
        if (!isKeyBoard) {
            isShowSysKeyboard = false;
            isShowHindeKeyboard = false;
        }
        // Both flags start out true, so by default the system keyboard comes up. A saved false
        // sets both flags false, so the T9 pad is shown instead.
        switchNumKeyboard();
    }

    /**
     * Sets up the search field's listeners: the IME search action, touch, focus and text changes.
     */
    private void initSearchBanner() {
        searchET = (EditText) findViewById(R.id.idSearchInput);
        EditText hideEt = (EditText) findViewById(R.id.idHideInput);
        // The hidden field gets no soft keyboard of its own.
        hideEt.setInputType(InputType.TYPE_NULL);
        // The IME search action bypasses the local index and asks the server for up to 100
        // matches, starting at index 0.
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String serchText = searchET.getText().toString();
                    OrgSerchPersonRequest orgSerchPersonRequest = new OrgSerchPersonRequest();
                    orgSerchPersonRequest.setWord(serchText);
                    // Always the first page; the begin field is not used here.
                    orgSerchPersonRequest.setBegin(0);
                    orgSerchPersonRequest.setCount(100);
                    NetInterface.doHttpRemote(PersonAllSearchActivity.this, orgSerchPersonRequest, new OrgSerchPersonResponse(), new AsynCallback<Response>() {
                        @Override
                        public void callback(Response response) {
                            OrgSerchPersonResponse orgSerchPersonResponse = (OrgSerchPersonResponse) response;
                            List<Object> personDe = orgSerchPersonResponse.getPersonDetails();
                            if (personDe != null) {
                                switchToSearcherMode();
                                searchAdapter.reload(personDe);
                            }

                        }
                    });
                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });

        // Tapping the field means the user wants the system keyboard, so the T9 pad is hidden and
        // the flags are set to match.
        searchET.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (t9Keyboard.getVisibility() != View.GONE) {
                    hideT9Keyboard();
                }
                searchET.setCursorVisible(true);
                isShowSysKeyboard = true;
                isShowHindeKeyboard = false;
                hideKeyBoard.setImageResource(R.drawable.search_design);
                // Returns false so the EditText still handles the tap, placing the cursor and
                // opening the IME.
                return false;
            }
        });
        // Moves the caret to the end whenever the field gains focus.
        searchET.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    searchET.setSelection(searchET.getText().length());
                }
            }
        });
        searchET.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Searches on every change, including when the text is emptied.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                doT9Search(s.toString());
            }

            // Keeps the caret at the end, except in one case. For example, a single one-byte
            // character such as "7" keeps its caret, while a single multi-byte character or longer
            // text moves it to the end.
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                keyword = keyword.trim();
                if (keyword.length() <= 0) {
                    searchET.setSelection(searchET.getText().length());
                } else {
                    if (keyword.length() == 1) {
                        // getBytes uses the platform default charset, so a Chinese character is
                        // more than one byte under UTF-8.
                        if (keyword.getBytes().length != 1) {
                            searchET.setSelection(searchET.getText().length());
                            return;
                        }
                    } else {
                        searchET.setSelection(searchET.getText().length());
                    }
                }
            }
        });
    }

    /**
     * Order matters here. The adapter and list, hideKeyBoard and back_hint_layout are set up
     * before initKeyBoard, and searchET is set up in initSearchBanner. The posted
     * switchNumKeyboard runnable uses searchET only when it runs later, after onCreate has
     * returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_all_search_activity);
        // The adapter starts empty; searches fill it through reload.
        searchAdapter = new T9PersonAdapter(this);
        searchListView = (ListView) findViewById(R.id.person_all_list_view);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnTouchListener(onTouchListener);
        hideKeyBoard = (ImageView) findViewById(R.id.HideKeyBoard);
        back_hint_layout = (LinearLayout) findViewById(R.id.back_hint_layout);

        hint_drawable = getResources().getDrawable(R.drawable.college_img_search_normal);
        // View.setBackground exists only from API 16, so older devices use the deprecated setter.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            back_hint_layout.setBackground(hint_drawable);
        } else {
            back_hint_layout.setBackgroundDrawable(hint_drawable);
        }

        // The hint stays hidden until switchNumKeyboard shows the T9 pad.
        back_hint_layout.setVisibility(View.GONE);
        initKeyBoard();
        initSearchBanner();
        // The clear button empties the field and the list, then reopens whichever keyboard was
        // last in use.
        findViewById(R.id.search_clear_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchET.setText("");// 清空seach框
                searchAdapter.reload(new ArrayList<Object>());
                // Setting the flag to isShowSysKeyboard makes switchNumKeyboard reopen the current
                // keyboard instead of toggling to the other one.
                isShowHindeKeyboard = isShowSysKeyboard;
                switchNumKeyboard();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.person_sreach_text_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 重写finish()
    @Override
    public void finish() {
        PhoneWindowManager.cancelFloatToast();
        // Saves the active keyboard so the next visit to this screen reopens it.
        ShellSPConfigModule.getInstance().putBoolean(ShellContextParamsModule.getInstance().getCurCust3gNo(), "sreach_all_keyboard", isShowSysKeyboard);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        // Reports the last keyword and keyboard type before the activity closes.
        sendUmengInfo(curSearchKeyword);
        super.finish();
    }

    /**
     * Clears the drawable's callback, so the drawable no longer refers to the view.
     */
    protected void onDestroy() {
        super.onDestroy();
        PhoneWindowManager.cancelFloatToast();
        hint_drawable.setCallback(null);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void onPause() {
        super.onPause();
        EContactApplication.activityPaused();
    }

    protected void onResume() {
        PhoneWindowManager.cancelFloatToast();
        super.onResume();
        EContactApplication.activityResumed();
    }

    /**
     * List adapter that renders each PersonDetail as a photo, name, job title, department and
     * disabled marker.
     */
    class T9PersonAdapter extends HeaderController.HeaderAdapter<Object> {
        int checkStatus = -1;

        public T9PersonAdapter(Context context) {
            super(context, R.layout.fag_xt_contact_search_item);
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        /**
         * Row views are recycled, so each bind resets every field that the item decides.
         */
        @Override
        protected void render(Object obj, View view, int position) {
            final PersonDetail item = (PersonDetail) obj;
            // The ViewHolder is cached in the row's tag, so the child lookups happen only once per
            // recycled view.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.photo = (ImageView) view.findViewById(R.id.photo);
                holder.TextNumber = (TextView) view.findViewById(R.id.TextNumber);
                holder.TextName = (TextView) view.findViewById(R.id.TextName);
                holder.TextOrgName1 = (TextView) view.findViewById(R.id.TextOrgName1);
                holder.TextPositionName = (TextView) view.findViewById(R.id.TextPositionName);
                holder.personAvailable = view.findViewById(R.id.person_available);
                holder.personDelete = view.findViewById(R.id.person_deleted);
                holder.widget41 = (RelativeLayout) view.findViewById(R.id.widget41);
                holder.widget41.setTag(Integer.valueOf(position));
                holder.list_dividing_line = (LinearLayout) view.findViewById(R.id.list_dividing_line);
                view.setTag(holder);
            }

            // The row tag is set again on every bind, because a recycled view may now be showing a
            // different position.
            holder.widget41.setTag(Integer.valueOf(position));
            // Requests the photo resized to 180, falling back to the default user picture.
            String portaitUrl = ImageLoaderUtils.getResizeUrl(item.photoUrl, 180);
            ImageLoaderUtils.displayImage(portaitUrl, holder.photo, R.drawable.common_img_userpic_normal, false, 10);

            holder.widget41.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ActivityIntentTools.gotoPersonInfoActivity(PersonAllSearchActivity.this, item);
                }
            });
            // Departments that are null or blank hide their TextView, so no empty gap is left.
            holder.TextOrgName1.setVisibility(StringUtils.isStickBlank(item.department) ? View.GONE : View.VISIBLE);
            holder.TextOrgName1.setText(VerifyTools.isEmpty(item.department) ? "" : item.department.trim());// 部门
            String jobtitle;
            if (StringUtils.isStickBlank(item.jobTitle)) {
                jobtitle = "";
            } else {
                jobtitle = String.valueOf(item.jobTitle);
            }
            holder.TextName.setText(VerifyTools.isEmpty(item.name) ? "" : item.name);// 人物姓名
            holder.TextNumber.setText(jobtitle);// 职位

            // hasOpened equal to -1 marks a disabled person: the deleted marker replaces the
            // available one.
            if (item.hasOpened == -1) {// 人员停用提示
                holder.personAvailable.setVisibility(View.GONE);
                holder.personDelete.setVisibility(View.VISIBLE);
            } else {
                holder.personDelete.setVisibility(View.GONE);
            }
        }

        class ViewHolder {
            RelativeLayout widget41;
            LinearLayout person_detail;
            ImageView photo;
            TextView TextNumber;
            TextView TextName;
            TextView TextOrgName1;
            TextView TextPositionName;
            View personAvailable;
            View personDelete;
            LinearLayout list_dividing_line;
        }

    }

    /**
     * After 100 ms, brings up the keyboard chosen by isShowHindeKeyboard, hides the other one and
     * inverts the flag. For example, true gives the system keyboard and leaves the flag false, so
     * the next toggle gives the T9 pad.
     */
    private void switchNumKeyboard() {
        // The delay lets a pending focus or layout change settle before the IME is shown or
        // hidden.
        t9Keyboard.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowHindeKeyboard) {
                    searchET.setCursorVisible(true);// 光标可见
                    isShowSysKeyboard = true;
                    hideT9Keyboard();
                    showSysKeyboard();
                    hideKeyBoard.setImageResource(R.drawable.search_design);
                    back_hint_layout.setVisibility(View.GONE);
                } else {
                    searchET.setCursorVisible(false);// 光标不可见

                    hideSysKeyboard();
                    isShowSysKeyboard = false;
                    showT9Keyboard();
                    hideKeyBoard.setImageResource(R.drawable.search_system);
                    back_hint_layout.setVisibility(View.VISIBLE);
                }

                // Inverting the flag makes repeated taps on the toggle alternate between the two
                // keyboards.
                isShowHindeKeyboard = isShowHindeKeyboard ? false : true;
            }
        }, 100);
    }

    /**
     * Leaves searcher mode by hiding the result list and the clear button.
     */
    private void switchToGroupMode() {
        searcher_mode = false;
        findViewById(R.id.person_all_list_lay).setVisibility(View.GONE);
        findViewById(R.id.search_clear_btn).setVisibility(View.GONE);
    }

    /**
     * Sets the mode flag at once, so further searches do not post again, and shows the list 100 ms
     * later.
     */
    private void switchToSearcherMode() {
        searcher_mode = true;
        // The delay comes from postDelayed on the list view, so the change is applied on the UI
        // thread.
        searchListView.postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.person_all_list_lay).setVisibility(View.VISIBLE);
                findViewById(R.id.search_clear_btn).setVisibility(View.VISIBLE);
            }
        }, 100);

    }

    /**
     * Classifies a non-blank keyword and the keyboard used, then records a contact_search_type
     * event.
     */
    private void sendUmengInfo(String curSearchKeyword) {
        if (!StringUtils.isBlank(curSearchKeyword)) {
            HashMap<String, String> map = new HashMap<String, String>();

            // The pattern must match the whole keyword. For example, "张三" counts as Chinese; mixed
            // text such as "张a" does not.
            Pattern pattern_cn = Pattern.compile("[\\u4e00-\\u9fa5]+");// 中文
            Pattern pattern_num = Pattern.compile("[0-9]*");// 手机号
            if (pattern_cn.matcher(curSearchKeyword).matches()) {
                map.put("搜索类型", "中文");
            } else if (pattern_num.matcher(curSearchKeyword).matches()) {
                map.put("搜索类型", "手机号");
            } else {
                map.put("搜索类型", "拼音");
            }
            // After the system keyboard has been shown, isShowHindeKeyboard is false, so false
            // means the full keyboard was last used.
            if (!isShowHindeKeyboard) {
                map.put("搜索键盘", "全键盘");
            } else {
                map.put("搜索键盘", "T9键盘");
            }
            // Only the event name is passed to traceEvent.
            TrackUtil.traceEvent(this, "contact_search_type");
        }
    }

}
