/*
 * Shows a colleague picker: the user chooses people from a sectioned contact list, a search panel,
 * or the organisation and group pickers, and each pick appears as an avatar chip in a bottom bar.
 * Two parallel lists, selectedPersonId and selectedPersonDetails, hold the selection; selectPerson
 * and refreshBottomView keep them, the chips, the confirm button and both list adapters in step. A
 * background task loads cached contacts into a TreeMap of sections, which initStartValues flattens
 * into sortedPersonDetails for the main list. On confirm, resultBack opens a chat, creates a
 * group, hands off to the share dialog, or returns the chosen ids to the caller. The flags
 * isShowSysKeyboard and isShowHindeKeyboard decide whether the system keyboard or the on-screen T9
 * pad serves the search box.
 */
package com.dornemex.eas.eclite.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.ColleaguesSelectDialog;
import com.melvenix.android.dailog.ConfirmToShareDialog;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTColleagueCommonAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.OrgSerchPersonRequest;
import com.dornemex.eas.eclite.message.OrgSerchPersonResponse;
import com.dornemex.eas.eclite.message.PersonInfoRequest;
import com.dornemex.eas.eclite.message.PersonInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.t9.T9SearchResult;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * 选择联系人
 * 
 */
public class PersonContactsSelectActivity extends SwipeBackActivity {
    /**
     * Static singleton; its current customer number (getCurCust3gNo) scopes the saved
     * "sreach_select_keyboard" preference to each customer.
     */
    static private ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();

    /**
     * Filled by the background load in getPersonToAddressbook. favList is the favourites, which go
     * into the "*" section; commonList is the recent contacts, used by scheme "B"; allPersonList
     * holds everyone who is split into letter sections under scheme "A". traceUmeng reads the
     * sizes of favList and commonList.
     */
    private List<PersonDetail> favList;
    private List<PersonDetail> commonList;
    private List<PersonDetail> allPersonList;
    /**
     * Maps a section key to its people. A TreeMap iterates keys in string order: "!" and "*" sort
     * before the upper-case letters, and "a" and "b" sort after them. So initStartValues yields
     * favourites first, then A to Z, then the "b" bucket.
     */
    private TreeMap<String, List<PersonDetail>> person_detail_fav;
    /**
     * Section key of the previous person seen while flattening. It is never reset between reloads,
     * so a reload starts by comparing against the last key of the previous pass.
     */
    String charNumCompare;

    /**
     * Values of the "ActionType" extra. ACTION_TYPE_SHARE sends shareSendMsg to the chosen people
     * instead of opening a plain chat; its value 1 also matches the request code that
     * gotoDialogShareActivity uses.
     */
    public static final int ACTION_TYPE_NORMAL = 0;
    public static final int ACTION_TYPE_SHARE = 1;

    public static final String INTENT_IS_FROM_PERSON_SELECT = "intent_is_from_person_select";
    public static final String INTENT_SELECTED_PERSON = "intent_selected_person";
    public static final String INTENT_IS_CONFIRM_TO_SHARE = "intent_is_confirm_to_share";
    public static final String INTENT_SELECTED_FROM = "intent_selected_from";
    public static final String INTENT_ORIGINAL_DATAS = "intent_original_datas";

    public static final String BUNDLE_SHARE_MSG = "ShareMsg";
    public static final String BUNDLE_ACTION_TYPE = "ActionType";
    public static final String INTENT_IS_FROM_TYPE_KEY = "intent_is_from_type_key";
    public static final String IS_FROM_CREATE_TASK = "is_from_create_task";
    public static final String IS_FROM_LIGHTAPP = "is_from_lightapp";

    /**
     * REQ_PERSON_ALL and REQ_PERSON_REF also serve as the index argument of selectPerson (1 = main
     * list, 2 = search list), and REQ_PERSON_REF is handled as a request code that reloads the
     * contacts. REQ_SELECTED_FROM is the request code for the organisation and group pickers.
     */
    public static final int REQ_PERSON_ALL = 1;
    public static final int REQ_PERSON_REF = 2;
    public static final int REQ_SELECTED_FROM = 291;
    public static final String INTENT_IS_CONFIRM_TO_END = "intent_is_confirm_to_end";
    public static final String FROMWHERE = "fromwhere";
    /**
     * resultBack only runs createPersonId when this equals "create". initViewsValues sets it from
     * the launch extras.
     */
    private String createGroup = "";
    private String appid = "";
    private String sharedObject = "";
    /**
     * Parallel to selectedPersonDetails: index i in both lists describes the same person.
     * selectPerson removes by that shared index, so every add or remove must touch both lists.
     */
    private List<String> selectedPersonId = new ArrayList<String>();
    private List<PersonDetail> selectedPersonDetails = new ArrayList<PersonDetail>();
    /**
     * Backing list of the main adapter. It is cleared and refilled in place so that the adapter
     * keeps seeing the same list object.
     */
    private List<PersonDetail> sortedPersonDetails;
    private LinearLayout mHeaderLayout;
    private Context mContext;
    private Group group;
    private PersonDetail person2;
    /**
     * From the "is_multiple_choice" extra, default true. When false, selectPerson clears the
     * previous pick before adding a new one.
     */
    private boolean isMult = true;
    private int recent_contacts = 0;

    private EditText searchET;
    private ListView searchListView;

    private ListView personListView;
    private T9PersonAdapter searchAdapter;
    private Bundle data;
    private ImageView hideKeyBoard;
    private String curSearchKeyword = "";

    /**
     * isShowSysKeyboard records which keyboard is current (true = system, false = T9 pad).
     * isShowHindeKeyboard records which one switchNumKeyboard will bring up next (true = system).
     * Every switch flips the second flag.
     */
    private boolean isShowSysKeyboard = true;
    private boolean isShowHindeKeyboard = true;
    private LinearLayout t9Keyboard;
    private ShellSPConfigModule shellSP = ShellSPConfigModule.getInstance();

    private LinearLayout search_bar;
    private FrameLayout person_list_frame;
    private TextView searchTx;

    private XTColleagueCommonAdapter personAdapter;

    /**
     * 1 while the main list is shown and 2 while the search panel is open. Chip deletions pass it
     * to selectPerson so that the visible list is the one refreshed.
     */
    private int mIndex = 1;
    private ImageView alphabetButton;
    /**
     * The 26 labels of the side index bar, top to bottom; the touch handler maps a touch to an
     * index 0 to 25 in this string.
     */
    private String alphabet = "!*ABCDEFGHJKLMNOPQRSTWXYZb";
    /**
     * Contact layout style read from getContactStyle. "A" builds the alphabetical sections and
     * shows the index bar; "B" shows favourites plus recent contacts.
     */
    private String mScheme = "A";
    private ColleaguesSelectDialog selectDialog = null;

    private SendMessageItem shareSendMsg = null;
    private int actionType = 0;

    /**
     * Created on the thread that builds the activity, so the runnables posted to it below run on
     * the UI thread. Its handleMessage does no work.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int what = msg.what;
        }
    };

    /**
     * 导航栏
     */
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout selectedPersonLayout;
    private View selectedResultLayout;
    private Button confirmBtn;

    /**
     * Attached to the search result list. Touching the results hides both keyboards and sets the
     * toggle icon from isShowSysKeyboard. It then aims the next toggle at the keyboard that was
     * just in use, so pressing the toggle button restores it.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            hideSysKeyboard();
            hideT9Keyboard();
            if (isShowSysKeyboard) {
                hideKeyBoard.setImageResource(R.drawable.search_system);
            } else {
                hideKeyBoard.setImageResource(R.drawable.search_design);
            }
            // 交换键盘的状态
            isShowHindeKeyboard = isShowSysKeyboard;

            // Returning false leaves the touch unconsumed, so the list still scrolls and handles
            // clicks.
            return false;
        }
    };

    /**
     * Shared by the T9 digit keys, the delete key and the keyboard toggle. Each branch ends by
     * writing searchET, and the text watcher then reruns doT9Search on the new text.
     */
    private View.OnClickListener keyBoardClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewId = v.getId();
            // The text is trimmed before editing, so leading or trailing spaces typed with the
            // system keyboard are dropped by any T9 key press.
            String keyword = searchET.getText().toString().trim();

            if (viewId == R.id.HideKeyBoard) {
                switchNumKeyboard();
                searchET.setText(keyword);
            } else if (viewId == R.id.idDelBtn) {
                // With the system keyboard active, a synthetic DEL key event deletes at the
                // cursor. On the T9 pad the cursor is hidden, so the last character is cut
                // instead.
                if (isShowSysKeyboard) {
                    searchET.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    // For example, "246" becomes "24". For a text of one character or an empty
                    // text, the field is cleared.
                    int len = keyword.length();

                    if (len > 1) {
                        keyword = keyword.substring(0, len - 1);
                        searchET.setText(keyword);
                    } else {
                        searchET.setText("");
                    }
                }
            } else {
                // Keys btn_0 to btn_9 append their digit and btn_10 appends "*". An id matching no
                // key leaves the keyword unchanged.
                if (viewId == R.id.btn_0) {
                    keyword += "0";
                } else if (viewId == R.id.btn_1) {
                    keyword += "1";
                } else if (viewId == R.id.btn_2) {
                    keyword += "2";
                } else if (viewId == R.id.btn_3) {
                    keyword += "3";
                } else if (viewId == R.id.btn_4) {
                    keyword += "4";
                } else if (viewId == R.id.btn_5) {
                    keyword += "5";
                } else if (viewId == R.id.btn_6) {
                    keyword += "6";
                } else if (viewId == R.id.btn_7) {
                    keyword += "7";
                } else if (viewId == R.id.btn_8) {
                    keyword += "8";
                } else if (viewId == R.id.btn_9) {
                    keyword += "9";
                } else if (viewId == R.id.btn_10) {
                    keyword += "*";
                }

                searchET.setText(keyword);
            }
        }
    };
    boolean isFromQuit = false;

    /**
     * Hides the soft keyboard through whichever view currently has focus. With no focused view
     * there is no window token to pass, so nothing is done.
     */
    public void hideSysKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();

        if (view != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks the input method to show the keyboard for searchET. switchNumKeyboard calls this only
     * after requesting focus for the field.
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
     * Switches between the system keyboard and the T9 pad according to isShowHindeKeyboard,
     * updates the cursor, the icon and isShowSysKeyboard, and then flips isShowHindeKeyboard so
     * that the next call does the opposite.
     */
    private void switchNumKeyboard() {
        // Runs 100 ms later on mHandler, after the click that triggered it and any layout changes
        // have been processed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowHindeKeyboard) {
                    searchET.setCursorVisible(true);
                    searchET.requestFocus();
                    isShowSysKeyboard = true;
                    hideT9Keyboard();
                    showSysKeyboard();
                    hideKeyBoard.setImageResource(R.drawable.search_design);
                } else {
                    searchET.setCursorVisible(false);
                    hideSysKeyboard();
                    isShowSysKeyboard = false;
                    showT9Keyboard();
                    hideKeyBoard.setImageResource(R.drawable.search_system);
                }

                // Negates the flag; the same as isShowHindeKeyboard = !isShowHindeKeyboard.
                isShowHindeKeyboard = isShowHindeKeyboard ? false : true;
            }
        }, 100);
    }

    /**
     * Leaves search mode by clearing searcher_mode and hiding the result list and the clear button
     * at once.
     */
    private void switchToGroupMode() {
        searcher_mode = false;

        findViewById(R.id.person_select_list_view).setVisibility(View.GONE);
        findViewById(R.id.select_clear_btn).setVisibility(View.GONE);
    }

    /**
     * True once the result list and the clear button are visible. doT9Search checks it so that the
     * 100 ms reveal is posted only when the panel is not already in search mode.
     */
    private boolean searcher_mode;

    /**
     * Sets the flag at once but shows the result list and the clear button 100 ms later on
     * mHandler.
     */
    private void switchToSearcherMode() {
        searcher_mode = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.person_select_list_view).setVisibility(View.VISIBLE);
                findViewById(R.id.select_clear_btn).setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Runs the local T9 index search for the current text on each edit, including an empty string.
     * Only null input is skipped. Search errors are logged and the old results stay in place.
     */
    private void doT9Search(String keyword) {
        if (keyword != null) {
            curSearchKeyword = keyword;

            try {
                long begin = System.currentTimeMillis();
                List<T9SearchResult> rtn = T9.get().search(keyword);

                LogUtil.i("T9", "search " + keyword + " use: " + (System.currentTimeMillis() - begin));

                if (rtn != null) {
                    // Copies the results into a fresh list so that the adapter gets its own list.
                    // The reload is posted to mHandler rather than done inline.
                    final List<Object> lst = new LinkedList<Object>();

                    for (T9SearchResult sr : rtn) {
                        lst.add(sr);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            searchAdapter.reload(lst);
                        }
                    });
                    LogUtil.e("T9", "Search Error==" + searcher_mode);
                    // The first search that returns results moves the screen into search mode.
                    if (!searcher_mode) {
                        switchToSearcherMode();
                    }
                }
            } catch (Exception e) {
                LogUtil.e("T9", "Search Error!", e);
            }
        }
    }

    /**
     * Wires the search field. A touch switches to the system keyboard, focus moves the caret to
     * the end, the IME search action queries the server, and every text change runs the local T9
     * search.
     */
    private void initSearchBanner() {
        searchET.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (t9Keyboard.getVisibility() != View.GONE) {
                    hideT9Keyboard();
                }

                // Typing by touch means the system keyboard. The flags are set so that the next
                // toggle press brings up the T9 pad (isShowHindeKeyboard false).
                searchET.setCursorVisible(true);
                isShowSysKeyboard = true;
                isShowHindeKeyboard = false;
                hideKeyBoard.setImageResource(R.drawable.search_design);
                return false;
            }
        });

        searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchET.setSelection(searchET.getText().length());
                }
            }
        });

        searchET.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action runs a server search for the raw, untrimmed text, asking
                // for the first 100 matches (begin 0, count 100). A non-null result list replaces
                // the local T9 results.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String serchText = searchET.getText().toString();
                    OrgSerchPersonRequest orgSerchPersonRequest = new OrgSerchPersonRequest();
                    orgSerchPersonRequest.setWord(serchText);
                    orgSerchPersonRequest.setBegin(0);
                    orgSerchPersonRequest.setCount(100);

                    NetInterface.doHttpRemote(PersonContactsSelectActivity.this, orgSerchPersonRequest, new OrgSerchPersonResponse(), new AsynCallback<Response>() {
                        @Override
                        public void callback(final Response response) {

                            OrgSerchPersonResponse orgSerchPersonResponse = (OrgSerchPersonResponse) response;

                            List<Object> personDe = orgSerchPersonResponse.getPersonDetails();
                            // With a null list, nothing changes. render casts every item to
                            // PersonDetail, so the server results must be PersonDetail objects.
                            if (personDe != null) {
                                switchToSearcherMode();
                                searchAdapter.reload(personDe);
                            }

                        }
                    });

                }
                return false;
            }
        });

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on every keystroke, including setText calls made by the T9 keys and the
                // clear actions.
                doT9Search(s.toString());
            }
        });

    }

    /**
     * Saves which keyboard was in use before closing, so that opening the search panel next time
     * starts with the same keyboard. It also applies the slide-right exit animation. Paths that
     * call super.finish() directly skip both steps.
     */
    @SuppressWarnings("static-access")
    @Override
    public void finish() {
        ShellSPConfigModule.getInstance().putBoolean(shellContext.getCurCust3gNo(), "sreach_select_keyboard", isShowSysKeyboard);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        super.finish();
    }

    /**
     * The title depends on isFromQuit ("设置管理员" when set, "选择联系人" otherwise). The right title
     * button starts hidden, and the back arrow runs the same logic as the hardware back key.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (isFromQuit) {
            mTitleBar.setTopTitle("设置管理员");
        } else {
            mTitleBar.setTopTitle("选择联系人");
        }

        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackOperation();
            }
        });
    }

    /**
     * Back first closes the search panel if it is open, returning to the list with mIndex 1,
     * saving the keyboard choice and hiding both keyboards. Only when the search panel is already
     * hidden does back finish the activity.
     */
    private void doBackOperation() {
        if (search_bar.getVisibility() == View.VISIBLE) {
            mIndex = 1;

            person_list_frame.setVisibility(View.VISIBLE);
            search_bar.setVisibility(View.GONE);

            // 清空状态
            searchListView.setVisibility(View.GONE);
            hideSysKeyboard();
            hideT9Keyboard();

            shellSP.putBoolean(shellContext.getCurCust3gNo(), "sreach_select_keyboard", isShowSysKeyboard);
            isShowHindeKeyboard = isShowSysKeyboard;

            // Posted to the list so that the refresh and the clearing of the search text run after
            // the visibility changes. Clearing the text also triggers one empty T9 search through
            // the watcher.
            personListView.post(new Runnable() {

                @Override
                public void run() {
                    personAdapter.notifyDataSetChanged();
                    searchET.setText("");
                    searchAdapter.reload(new ArrayList<Object>());
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Reads the message to share, the action type (default ACTION_TYPE_NORMAL) and the single or
     * multiple choice flag. A null intent keeps the field defaults.
     */
    private void initIntentDatas(Intent intent) {
        if (intent != null) {
            shareSendMsg = (SendMessageItem) intent.getSerializableExtra(BUNDLE_SHARE_MSG);
            actionType = intent.getIntExtra(BUNDLE_ACTION_TYPE, ACTION_TYPE_NORMAL);
            isMult = intent.getBooleanExtra("is_multiple_choice", true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read first in onCreate, before super.onCreate, so the flag is set before any other code
        // in this method runs.
        isFromQuit = getIntent().getBooleanExtra("key_from_quit", false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fag_xtperson_contacts_select);

        mContext = this;
        // 设置广播IntentFilter
        IntentFilter intentFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for connectivity changes and for the "light_app_share" action. Only the latter
        // has an effect: the receiver closes this screen.
        intentFilter.addAction("light_app_share");

        // 注册广播
        registerReceiver(myBroadcastReceiver, intentFilter);
        // The order matters. The intent extras must be read before the views are bound, the views
        // must be bound before initViewsValues uses them, and initViewsEvent attaches listeners to
        // views that already exist.
        initIntentDatas(getIntent());
        // 初始化界面元素
        initFindViews();

        // 初始化界面数据
        initViewsValues();

        // 初始化界面事件
        initViewsEvent();

    }

    /**
     * Looks up the views and inflates the search header that becomes the first row of the contact
     * list.
     */
    private void initFindViews() {

        alphabetButton = (ImageView) findViewById(R.id.alphabetButton);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        person_list_frame = (FrameLayout) findViewById(R.id.person_list_frame);
        search_bar = (LinearLayout) findViewById(R.id.search_bar);
        personListView = (ListView) findViewById(R.id.person_list_view);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeaderLayout = (LinearLayout) inflater.inflate(R.layout.person_contacts_select_header_xt, null);

        // Because this header is row 0, list positions are offset by getHeaderViewsCount when
        // indexing sortedPersonDetails.
        personListView.addHeaderView(mHeaderLayout);
        searchTx = (TextView) mHeaderLayout.findViewById(R.id.txtSearchedit);
        // 成员选择之后底部导航栏
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScoll_view);
        selectedPersonLayout = (LinearLayout) findViewById(R.id.selected_person_layout);
        selectedResultLayout = (View) findViewById(R.id.person_select_bottom_layout);

        searchListView = (ListView) findViewById(R.id.person_select_list_view);
        hideKeyBoard = (ImageView) findViewById(R.id.HideKeyBoard);
        t9Keyboard = (LinearLayout) findViewById(R.id.KeyBoard);

        searchET = (EditText) findViewById(R.id.idSelectInput);
        EditText mhideET = (EditText) findViewById(R.id.idHideInput);
        // TYPE_NULL stops this field from opening a soft keyboard.
        mhideET.setInputType(InputType.TYPE_NULL);

    }

    /**
     * Sets up the confirm button, reads the launch extras that decide what confirming does, builds
     * both adapters on the shared lists, and starts the contact load.
     */
    private void initViewsValues() {
        mScheme = ShellContextParamsModule.getInstance().getContactStyle();
        // Both conditions compare fixed literals, so only the second branch runs: the bottom
        // confirm button is shown, starts disabled, and uses confirm_btn.
        if ("bottom_right".equals("top_right")) {
            confirmBtn.setVisibility(View.GONE);
            mTitleBar.setRightBtnStatus(View.VISIBLE);
            mTitleBar.setRightBtnText("开始");
            mTitleBar.setRightBtnEnable(false);
            mTitleBar.setTopRightClickListener(confirm_btn);
        } else if ("bottom_right".equals("bottom_right")) {
            mTitleBar.setRightBtnStatus(View.INVISIBLE);
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setEnabled(false);
            confirmBtn.setOnClickListener(confirm_btn);
        }
        data = getIntent().getExtras();
        if (data != null) {
            isFromType = data.getString(INTENT_IS_FROM_TYPE_KEY);
            appid = getIntent().getStringExtra("appId");
            sharedObject = getIntent().getStringExtra("sharedObject");

            // Any extras bundle defaults to group creation. When appId is blank this is replaced
            // by the "grouplist" string extra, which may be null. Without extras it stays "", and
            // resultBack returns the selected ids instead.
            createGroup = "create";

            // A non-blank appId means a share from an app. A missing open token or server URL only
            // shows a not-logged-in toast; the screen stays usable.
            if (!StringUtils.isBlank(appid)) {
                // 判断是否已登录token失效
                String openToken = AppSPConfigModule.getInstance().fetchString("openToken");
                String empServerUrl = ShellSPConfigModule.getInstance().getServerUrl();
                if (StringUtils.isBlank(openToken) || StringUtils.isBlank(empServerUrl)) {
                    AndroidUtils.toastShort("未登陆，请重新登陆后分享");
                }
            } else {
                createGroup = data.getString("grouplist");
            }
        }

        searchTx.setHint("搜索全公司联系人");

        if (selectedPersonDetails == null) {
            selectedPersonDetails = new ArrayList<PersonDetail>();
        }
        if (selectedPersonId == null) {
            selectedPersonId = new ArrayList<String>();
        }

        favList = new ArrayList<PersonDetail>();
        commonList = new ArrayList<PersonDetail>();
        allPersonList = new ArrayList<PersonDetail>();
        sortedPersonDetails = new ArrayList<PersonDetail>();
        // The adapter is given the sortedPersonDetails and selectedPersonId objects themselves.
        // Other code mutates these lists in place and then calls notifyDataSetChanged.
        personAdapter = new XTColleagueCommonAdapter(mContext, sortedPersonDetails, selectedPersonId, true, true);
        personListView.setAdapter(personAdapter);
        searchAdapter = new T9PersonAdapter(PersonContactsSelectActivity.this);
        searchListView.setAdapter(searchAdapter);

        // Starts the background contact load. The list stays empty until it succeeds.
        getPersonToAddressbook();
    }

    /**
     * 初始化事件
     */
    private void initViewsEvent() {
        searchListView.setOnTouchListener(onTouchListener);

        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header row is skipped. For other rows the header count is subtracted: with
                // one header, list position 3 is sortedPersonDetails index 2.
                if (view != mHeaderLayout) {
                    int headerCount = personListView.getHeaderViewsCount();
                    PersonDetail personDetail = sortedPersonDetails.get(position - headerCount);

                    selectPerson(personDetail.id, personDetail, REQ_PERSON_ALL, false, position);
                }
            }
        });

        // Opening search hides the list and shows the search panel with mIndex 2. If the saved
        // preference says T9, both flags are cleared so that switchNumKeyboard brings up the T9
        // pad; otherwise the current flags decide.
        findViewById(R.id.search_header).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                person_list_frame.setVisibility(View.GONE);
                search_bar.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.VISIBLE);
                mIndex = 2;

                // The preference defaults to true, meaning the system keyboard, when nothing has
                // been saved for this customer.
                boolean isKeyBoard = ShellSPConfigModule.getInstance().fetchBoolean(shellContext.getCurCust3gNo(), "sreach_select_keyboard", true);
                if (!isKeyBoard) {
                    isShowSysKeyboard = false;
                    isShowHindeKeyboard = false;
                }

                switchNumKeyboard();
            }
        });

        // Clears the text and the results, then reopens whichever keyboard was in use:
        // isShowHindeKeyboard is copied from isShowSysKeyboard before switching.
        findViewById(R.id.select_clear_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchET.setText("");
                searchAdapter.reload(new ArrayList<Object>());
                isShowHindeKeyboard = isShowSysKeyboard;
                switchNumKeyboard();
            }
        });

        // Same steps as the search branch of doBackOperation, but the list refresh and the text
        // clearing run 100 ms later on mHandler rather than being posted to the list.
        findViewById(R.id.btn_back1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mIndex = 1;

                person_list_frame.setVisibility(View.VISIBLE);
                search_bar.setVisibility(View.GONE);

                // 清空状态
                searchListView.setVisibility(View.GONE);
                hideSysKeyboard();
                hideT9Keyboard();

                shellSP.putBoolean(shellContext.getCurCust3gNo(), "sreach_select_keyboard", isShowSysKeyboard);
                isShowHindeKeyboard = isShowSysKeyboard;

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personAdapter.notifyDataSetChanged();
                        searchET.setText("");
                        searchAdapter.reload(new ArrayList<Object>());
                    }
                }, 100);
            }

        });

        mHeaderLayout.findViewById(R.id.message_lxr_huihua_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gotoGroupSelectActivity();
            }
        });
        mHeaderLayout.findViewById(R.id.message_lxr_org_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the organisation picker at the user's own org. A blank orgId first fetches
                // the user's profile to learn it.
                gotoOrgActivity(Me.get().orgId, StringUtils.isBlank(Me.get().orgId));
            }
        });

        // Side index bar. The touch height picks one of the 26 labels, and the list jumps to the
        // first person in that section.
        alphabetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float alphabetHeight = alphabetButton.getHeight();
                float y = event.getY();
                // 0.03846154 is about 1/26, so the bar is split into 26 equal bands. Example:
                // height 520 and y 260 give 0.5 / 0.0385 = 13, the label "M". Touches above or
                // below the bar are clamped to 0 or 25.
                int sectionPosition = (int) (y / alphabetHeight / 0.03846154f);
                if (sectionPosition < 0) {
                    sectionPosition = 0;
                } else if (sectionPosition > 25) {
                    sectionPosition = 25;
                }
                String sectionLetter = String.valueOf(alphabet.charAt(sectionPosition));

                int position = getCharAt(sectionLetter);

                switch (event.getAction()) {
                    // ACTION_DOWN has no break: it shows the pressed image and then falls through
                    // to the scroll code, so the first touch scrolls as well. Up, cancel and other
                    // actions restore the normal image.
                    case MotionEvent.ACTION_DOWN:
                        alphabetButton.setImageResource(R.drawable.college_img_a_z_press);
                    case MotionEvent.ACTION_MOVE:
                        // getCharAt returns -2 for "!", which scrolls to the very top, header
                        // included. -1 means no person has that label, and the list does not move.
                        if (position == -2) {
                            personListView.setSelection(0);
                        } else if (position != -1) {
                            personListView.setSelection(personListView.getHeaderViewsCount() + position);
                        }
                        break;
                    default:
                        alphabetButton.setImageResource(R.drawable.college_img_a_z_normal);
                        break;
                }
                // Consumes every touch, so the bar keeps receiving the move and up events.
                return true;
            }
        });

        // The keys of the T9 pad, the delete key and the keyboard toggle all share
        // keyBoardClickListener.
        int[] keyboardButtonIds = new int[]{R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_10, R.id.idDelBtn,
                R.id.HideKeyBoard};

        for (int id : keyboardButtonIds) {
            findViewById(id).setOnClickListener(keyBoardClickListener);
        }
        // A long press on delete clears the whole search text.
        findViewById(R.id.idDelBtn).setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                searchET.setText("");
                return true;
            }
        });

        initSearchBanner();
    }

    /**
     * Confirm button. For a share it lists the chosen names in a confirmation dialog whose OK runs
     * resultBack; otherwise it runs resultBack at once.
     */
    View.OnClickListener confirm_btn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the admin-setting flow this sets the result and calls finish, but the code below
            // still runs afterwards.
            dojudgeFromQuit(selectedPersonDetails);
            if (ACTION_TYPE_SHARE == actionType) {
                String confirmContent = "";
                String title = "确认分享到新建会话";
                int length = selectedPersonDetails.size();
                // Joins the names with "、" and no trailing separator: "Ann", "Bo" gives "Ann、Bo".
                // An empty selection gives "".
                for (int i = 0; i < length; i++) {
                    if (i != length - 1) {
                        confirmContent += selectedPersonDetails.get(i).name + "、";
                    } else {
                        confirmContent += selectedPersonDetails.get(i).name;
                    }

                }

                ConfirmToShareDialog confirmDialog = new ConfirmToShareDialog(mContext, selectedPersonDetails);
                confirmDialog.initConfirmClickListener(confirmClickListener);
                confirmDialog.showConfirmShareDialog(title, confirmContent);
            } else {
                resultBack();
            }
        }
    };

    /**
     * 显示底部已选择联系人
     *
     * @param selectedDatas
     */
    private void refreshBottomView(List<PersonDetail> selectedDatas) {
        // Replaces the whole selection with selectedDatas, rebuilding the chips and the confirm
        // button state. It is used when the org or group picker returns without ending the flow.
        selectedPersonLayout.removeAllViews();
        selectedPersonId.clear();
        selectedPersonDetails.clear();
        // A null list leaves the selection and the chips empty, but returns before the button and
        // the list refresh below.
        if (selectedDatas == null) {
            return;
        }
        for (PersonDetail person : selectedDatas) {

            selectedPersonId.add(person.id);
            selectedPersonDetails.add(person);

            // 动态生成item
            // 实例化Layoutinflate获取其中得layout
            LayoutInflater inflater = LayoutInflater.from(this);
            View convertView = inflater.inflate(R.layout.person_contacts_selected_item, null);

            // The person id is stored on both the chip and its photo. Tapping the photo hands the
            // id to deleteBtnOnClickListener, and selectPerson finds the chip again by its tag.
            convertView.setTag(person.id);
            ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
            photo.setTag(person.id);
            photo.setOnClickListener(deleteBtnOnClickListener);
            String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
            ImageLoaderUtils.displayImage(url, photo, R.drawable.common_img_userpic_normal, false, 10);

            selectedPersonLayout.addView(convertView);
        }

        // 导航栏横向滚动
        ImageView select_head_null = (ImageView) findViewById(R.id.select_head_null);
        // 获取占位图在屏幕上的绝对坐标
        int[] location = new int[2];
        // Scrolls the chip bar by the placeholder's screen position plus its layout size. The
        // later fullScroll to the right shows the newest chip once it has been laid out.
        select_head_null.getLocationOnScreen(location);
        // 获取布局的宽高
        int lay_width = select_head_null.getLayoutParams().width;
        int lay_height = select_head_null.getLayoutParams().height;
        int x = (int) (location[0]);
        int y = (int) (location[1]);

        // scrollBy()方法 要求传入的值是 相对当前坐标的偏移量
        horizontalScrollView.scrollBy(x + lay_width, y + lay_height);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 实现水平滚动到最右边
                horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

            }
        }, 50);

        // 动态改变底部按钮
        if (selectedPersonId.size() > 0) {
            if ("bottom_right".equals("bottom_right")) {
                // The button shows the count, for example 3 picks gives "开始(3)". It is enabled
                // only while something is selected.
                confirmBtn.setText("开始(" + selectedPersonId.size() + ")");
                confirmBtn.setEnabled(true);
            } else if ("bottom_right".equals("top_right")) {
                mTitleBar.setRightBtnText("开始(" + selectedPersonId.size() + ")");
                mTitleBar.setRightBtnEnable(true);
            }
            selectedResultLayout.postInvalidate();
        } else {
            if ("bottom_right".equals("bottom_right")) {
                confirmBtn.setText("开始");
                confirmBtn.setEnabled(false);
            } else if ("bottom_right".equals("top_right")) {
                mTitleBar.setRightBtnText("开始");
                mTitleBar.setRightBtnEnable(false);
            }
        }

        // Redraws the main list so that its check marks follow the new selection.
        personAdapter.notifyDataSetChanged();

    }

    /**
     * Chip photo tap. A null person means selectPerson can only remove the id, never add it.
     * mIndex picks the list to refresh.
     */
    private View.OnClickListener deleteBtnOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // 先将原人员置为未选择的状态
            selectPerson(view.getTag() + "", null, mIndex, false, 0);
        }
    };

    /**
     * 人员选中和取消选中 联系人选中的处理方法
     *
     * @param personid      当前选择的联系人ID
     * @param person        当前选择的联系人
     * @param index         需要刷新的列表：1 联系人列表，2 搜索列表
     * @param isFromSearch  选择的联系人是否是从搜索列表中来的，这样才能在友盟上进行正确的事件统计
     * @param item_position 当前选择联系人在列表中的相对位置，这样才能在友盟上进行正确的事件统计
     */
    private void selectPerson(String personid, final PersonDetail person, int index, boolean isFromSearch, int item_position) {
        // Toggles one person: an id already selected is removed together with its chip, otherwise
        // the person is added with a new chip. It then updates the confirm button and refreshes
        // the list chosen by index (1 main, 2 search).
        if (selectedPersonId.contains(personid)) {
            // The shared index into both parallel lists. The details entry is removed by position
            // and the id by value.
            int position = selectedPersonId.indexOf(personid);

            selectedPersonDetails.remove(position);
            selectedPersonId.remove(personid);

            int count = selectedPersonLayout.getChildCount();

            // Only the first chip whose tag equals the id is removed.
            for (int i = 0; i < count; ++i) {
                String childId = selectedPersonLayout.getChildAt(i).getTag() + "";

                if (personid.equals(childId)) {
                    selectedPersonLayout.removeViewAt(i);
                    break;
                }
            }
        }

        else if (person != null) {
            // 动态生成item
            if (!isMult) {
                // In single choice mode the previous pick and its chip are dropped first, so at
                // most one person stays selected.
                selectedPersonLayout.removeAllViews();
                selectedPersonId.clear();
                selectedPersonDetails.clear();
            }

            // An id that is not selected with a null person reaches neither branch. Only the
            // button state and the list refresh below run.
            selectedPersonId.add(personid);
            selectedPersonDetails.add(person);

            // 实例化Layoutinflate获取其中得layout
            LayoutInflater inflater = LayoutInflater.from(this);
            View convertView = inflater.inflate(R.layout.person_contacts_selected_item, null);
            convertView.setTag(personid);
            ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
            photo.setTag(personid);
            photo.setOnClickListener(deleteBtnOnClickListener);
            String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
            ImageLoaderUtils.displayImage(url, photo, R.drawable.common_img_userpic_normal, false, 10);

            selectedPersonLayout.addView(convertView);

            // 导航栏横向滚动效果
            ImageView select_head_null = (ImageView) findViewById(R.id.select_head_null);
            // 获取占位图在屏幕上的绝对坐标
            int[] location = new int[2];
            select_head_null.getLocationOnScreen(location);
            // 获取布局的宽高
            int lay_width = select_head_null.getLayoutParams().width;
            int lay_height = select_head_null.getLayoutParams().height;
            int x = (int) (location[0]);
            int y = (int) (location[1]);

            // scrollBy()方法 要求传入的值是 相对当前坐标的偏移量
            horizontalScrollView.scrollBy(x + lay_width, y + lay_height);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 实现水平滚动到最右边
                    horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);

                }
            }, 50);

            // A tracking event is recorded only when someone is added, never when someone is
            // removed.
            traceUmeng(person, isFromSearch, item_position);
        }

        // 动态改变底部按钮
        if (selectedPersonId.size() > 0) {
            if ("bottom_right".equals("bottom_right")) {
                confirmBtn.setText("开始(" + selectedPersonId.size() + ")");
                confirmBtn.setEnabled(true);
            } else if ("bottom_right".equals("top_right")) {
                mTitleBar.setRightBtnText("开始(" + selectedPersonId.size() + ")");
                mTitleBar.setRightBtnEnable(true);
            }
            selectedResultLayout.postInvalidate();
        } else {
            if ("bottom_right".equals("bottom_right")) {
                confirmBtn.setText("开始");
                confirmBtn.setEnabled(false);
            } else if ("bottom_right".equals("top_right")) {
                mTitleBar.setRightBtnText("开始");
                mTitleBar.setRightBtnEnable(false);
            }
        }
        // Any other index value refreshes neither list.
        if (index == REQ_PERSON_ALL) {
            personAdapter.notifyDataSetChanged();
        } else if (index == REQ_PERSON_REF) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 适配器
     *
     */
    class T9PersonAdapter extends HeaderController.HeaderAdapter<Object> {

        /**
         * Row adapter for the search results, both local T9 and server. Each row shows a person,
         * and tapping it toggles that person's selection.
         */
        public T9PersonAdapter(Context context) {
            super(context, R.layout.fag_xtperson_contacts_select_item);
        }

        @Override
        public Object getItem(int position) {
            // Returns the raw item from the adapter's backing list.
            return dataList.get(position);
        }

        @Override
        protected void render(final Object obj, View view, int position) {

            // Every item is cast to PersonDetail, so each object passed to reload must be a
            // PersonDetail.
            final PersonDetail item = (PersonDetail) (obj);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Child views are looked up once and cached in the row's tag. Recycled rows reuse the
            // holder.
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.photo = (ImageView) view.findViewById(R.id.photo);
                viewHolder.TextNumber = (TextView) view.findViewById(R.id.TextNumber);
                viewHolder.TextName = (TextView) view.findViewById(R.id.TextName);
                viewHolder.TextOrgName = (TextView) view.findViewById(R.id.TextOrgName);
                viewHolder.check = (ImageView) view.findViewById(R.id.check_btn);
                viewHolder.personAvailable = view.findViewById(R.id.person_available);
                viewHolder.personDelete = view.findViewById(R.id.person_deleted);
                viewHolder.orgName = (RelativeLayout) view.findViewById(R.id.widget46);
                viewHolder.widget41 = (LinearLayout) view.findViewById(R.id.widget41);
                viewHolder.mHeaderParent = (LinearLayout) view.findViewById(R.id.friends_item_header_parent);
                viewHolder.list_dividing_line = view.findViewById(R.id.list_dividing_line);
                view.setTag(viewHolder);
            }

            String photoUrl = ImageLoaderUtils.getResizeUrl(item.photoUrl, 180);
            ImageLoaderUtils.displayImage(photoUrl, viewHolder.photo, R.drawable.common_img_userpic_normal, false, 10);

            // A tap toggles selection with REQ_PERSON_REF, so only the search list refreshes, and
            // it is tracked as a search pick.
            viewHolder.widget41.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    selectPerson(item.id, item, REQ_PERSON_REF, true, 0);
                }
            });

            // The divider is hidden on the first row only.
            if(position != 0){
                viewHolder.list_dividing_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.list_dividing_line.setVisibility(View.GONE);
            }
            viewHolder.mHeaderParent.setVisibility(View.GONE);
            viewHolder.TextOrgName.setText(item.department);
            viewHolder.TextName.setText(item.name);
            if (!TextUtils.isEmpty(item.jobTitle)) {
                viewHolder.TextNumber.setText(item.jobTitle);
            } else {
                viewHolder.TextNumber.setText("");
            }
            // The not-activated marker shows when hasOpened() is false. A hasOpened value of -1
            // then replaces it with the deleted marker.
            viewHolder.personAvailable.setVisibility(item.hasOpened() ? View.GONE : View.VISIBLE);
            viewHolder.check.setVisibility(View.VISIBLE);

            if (selectedPersonId.contains(item.id)) {
                viewHolder.check.setImageResource(R.drawable.common_btn_tick_down);
            } else {
                viewHolder.check.setImageResource(R.drawable.common_btn_tick_normal);
            }
            if (item.hasOpened == -1) {
                viewHolder.personAvailable.setVisibility(View.GONE);
                viewHolder.personDelete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.personDelete.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Cached child views of one search result row.
     */
    class ViewHolder {
        TextView TextName, TextNumber, TextOrgName;
        ImageView photo;
        RelativeLayout orgName;
        View personAvailable;
        View personDelete;
        LinearLayout mHeaderParent;
        LinearLayout widget41;
        ImageView check;
        View list_dividing_line;
    }

    /**
     * 友盟跟踪每次选择人员都做一次事件统计，用于统计每次选择联系人的来源。
     *
     * @param person       当前选择的联系人
     * @param isFromSearch 选择的联系人是否是从搜索列表中来的
     * @param position     当前选择联系人在列表中的相对位置
     */
    private void traceUmeng(PersonDetail person, boolean isFromSearch, int position) {
        // Records where each added person came from. A search pick counts as search. A main list
        // position up to the number of favourites counts as favourite: with 3 favourites and one
        // header, positions 1 to 3 qualify. Scheme "B" with recent contacts counts as recent, and
        // anything else counts as list.
        if (person != null) {
            if (isFromSearch) {
                TrackUtil.traceEvent(this, "session_adduser", "搜索");
            } else if (favList != null && ((!favList.isEmpty())) && (position <= favList.size())) {
                TrackUtil.traceEvent(this, "session_adduser", "收藏");
            } else if ("B".equals(mScheme) && commonList != null && ((!commonList.isEmpty()))) {
                TrackUtil.traceEvent(this, "session_adduser", "最近联系人");
            } else {
                TrackUtil.traceEvent(this, "session_adduser", "列表选择");
            }
        }
    }

    /**
     * 创建组
     */
    private void createPersonId() {
        // Acts on the selection count. One person opens a chat or the share dialog; several people
        // create a group or go to the share dialog; zero does nothing.
        List<String> ids = selectedPersonId;
        int len = ids.size();
        if (len == 1) {
            if (!StringUtils.isBlank(appid)) {
                // An app share that targets a group refuses a single person and asks for a group
                // to be created first.
                if (ShareConstants.SharedObject.GROUP.value().equals(sharedObject)) {// 光应用分享到组，强制对方选择一个组
                    com.dornemex.eas.eclite.ui.utils.T.showShort(this, "请先创建一个组，再分享");
                } else {
                    gotoDialogShareActivity((ids.toArray(new String[ids.size()]))[0]);

                }
            } else {
                gotoChatActivity((ids.toArray(new String[ids.size()]))[0]);
            }
        } else if (len > 0) {
            // An app share that targets a person refuses a multi-person pick.
            if (ShareConstants.SharedObject.PERSON.value().equals(sharedObject)) {
                com.dornemex.eas.eclite.ui.utils.T.showShort(this, "请选择个人分享");
            } else {
                if (!StringUtils.isBlank(appid)) {
                    gotoDialogShareActivity(ids.toArray(new String[ids.size()]));
                } else {
                    remoteCreateGroup(ids.toArray(new String[ids.size()]));
                }
            }
        }
    }

    /**
     * 请求创建组
     *
     * @param personId
     */
    private void remoteCreateGroup(final String[] personId) {
        // Each id is added to both the request and the response object before the call.
        CreateGroupRequest request = new CreateGroupRequest();
        final CreateGroupResponse response = new CreateGroupResponse();

        for (int i = 0; i < personId.length; i++) {
            request.addUserId(personId[i]);
            response.addUserId(personId[i]);
        }
        NetInterface.doHttpRemote(this, request, response, new AsynCallback<Response>() {
            @Override
            public void callback(Response response) {
                // On success, the returned group goes to the group chat or share path. On failure,
                // the error is shown in a toast and the screen closes.
                if (response.isSuccess()) {
                    group = ((CreateGroupResponse) response).getGroup();
                    gotoChatActivity(group);
                } else {

                    AndroidUtils.toastShort("创建失败:" + response.getError());
                    createfinish();
                }
            }
        });

    }

    /**
     * Calls the overridden finish, which saves the keyboard choice and plays the exit animation.
     */
    private void createfinish() {
        finish();
    }

    /**
     * 跳转到聊天界面
     *
     * @param userId
     */
    private void gotoChatActivity(final String userId) {
        // 分享
        if (ACTION_TYPE_SHARE == actionType) {
            // With the person in the local cache, the share or chat opens at once. Otherwise the
            // profile is fetched, copied into person2, stored in the cache, and a message to the
            // matching handler continues the flow. A failed fetch does nothing.
            final PersonDetail person = Cache.getPersonDetail(userId);

            if (person == null) {
                person2 = new PersonDetail();
                PersonInfoRequest req = new PersonInfoRequest();
                req.setPersonId(userId);
                NetInterface.doHttpRemote(PersonContactsSelectActivity.this, req, new PersonInfoResponse(), new AsynCallback<Response>() {
                    @Override
                    public void callback(Response response) {

                        if (response.isOk()) {
                            PersonInfoResponse resp = (PersonInfoResponse) response;
                            person2.name = resp.getName();
                            person2.wbUserId = resp.wbUserId;
                            person2.jobTitle = resp.getJobTitle();
                            person2.department = resp.getDepartment();
                            person2.photoUrl = resp.getPhotoUrl();
                            person2.photoId = resp.getPhotoId();
                            person2.id = resp.getId();
                            person2.hasOpened = resp.isOpen() ? 1 : 0;
                            person2.defaultPhone = resp.getDefaultPhone();
                            person2.pinyin = resp.getFullPinyin();
                            // The share path uses insert while the chat path below uses
                            // insertOrUpdate.
                            PersonCacheItem.insert(person2);
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", userId);
                            msg.setData(bundle);
                            // The userId travels in the message bundle; handler1 reads it back to
                            // send the share.
                            handler1.sendMessage(msg);
                        }
                    }
                });
            } else {
                ActivityIntentTools.shareMsgToPerson(PersonContactsSelectActivity.this, shareSendMsg, userId);
            }

        } else {
            final PersonDetail person = Cache.getPersonDetail(userId);
            if (person == null) {
                person2 = new PersonDetail();
                PersonInfoRequest req = new PersonInfoRequest();
                req.setPersonId(userId);
                NetInterface.doHttpRemote(PersonContactsSelectActivity.this, req, new PersonInfoResponse(), new AsynCallback<Response>() {
                    @Override
                    public void callback(Response response) {

                        if (response.isOk()) {
                            PersonInfoResponse resp = (PersonInfoResponse) response;
                            person2.name = resp.getName();
                            person2.wbUserId = resp.wbUserId;
                            person2.jobTitle = resp.getJobTitle();
                            person2.department = resp.getDepartment();
                            person2.photoUrl = resp.getPhotoUrl();
                            person2.photoId = resp.getPhotoId();
                            person2.id = resp.getId();
                            person2.hasOpened = resp.isOpen() ? 1 : 0;
                            person2.defaultPhone = resp.getDefaultPhone();
                            person2.pinyin = resp.getFullPinyin();
                            // person2 is a field shared with handler, so the handler reads the
                            // profile filled in here. Another lookup started before the message is
                            // handled would replace it.
                            PersonCacheItem.insertOrUpdate(person2);
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", userId);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                });
            } else {
                Intent intent = new Intent();
                intent.putExtra("userId", userId);
                intent.putExtra("header", person);
                intent.putExtra("title", person.name);
                intent.putExtra("hasOpened", person.hasOpened);
                intent.putExtra("defaultPhone", person.defaultPhone);
                intent.setClass(PersonContactsSelectActivity.this, ChatActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                // Called on the superclass, which skips this class's finish override: the keyboard
                // choice is not saved and the exit animation is not changed.
                PersonContactsSelectActivity.super.finish();
            }
        }

    }

    /**
     * Opens a one-to-one chat with the profile fetched into person2, then calls the overridden
     * finish.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String userId = msg.getData().getString("userId", "");
            Intent intent = new Intent();
            intent.putExtra("userId", userId);
            intent.putExtra("header", person2);
            intent.putExtra("title", person2.name);
            intent.putExtra("hasOpened", person2.hasOpened);
            intent.putExtra("defaultPhone", person2.defaultPhone);
            intent.setClass(PersonContactsSelectActivity.this, ChatActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            // Unlike the cached path, this calls the overridden finish, so the keyboard choice is
            // saved.
            PersonContactsSelectActivity.this.finish();
        }

        ;
    };

    /*
     * 分享给个人
     */
    Handler handler1 = new Handler() {
        // Sends the pending share message to the fetched person. The activity is not finished
        // here.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String userId = msg.getData().getString("userId", "");
            ActivityIntentTools.shareMsgToPerson(PersonContactsSelectActivity.this, shareSendMsg, userId);
        }

        ;
    };

    /**
     * 跳转到聊天界面
     *
     * @param group
     */
    private void gotoChatActivity(Group group) {
        // 分享
        if (ACTION_TYPE_SHARE == actionType) {
            // Sends the message to the new group when sharing; otherwise opens its chat marked as
            // newly created.
            ActivityIntentTools.shareMsgToGroup(this, shareSendMsg, group);
        } else {
            Intent intent = new Intent();
            intent.setClass(PersonContactsSelectActivity.this, ChatActivity.class);
            intent.putExtra("isCreate", true);
            intent.putExtra("groupId", group.groupId);
            intent.putExtra("header", group);
            intent.putExtra("title", group.groupName);
            // userId is added only when the group has exactly one participant.
            if (group.paticipant.size() == 1) {
                intent.putExtra("userId", group.paticipant.get(0).id);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            // Here super.finish() bypasses the finish override, as in the cached one-person path.
            super.finish();
        }

    }

    /**
     * Request code 1 returns to the ACTION_TYPE_SHARE case of onActivityResult, which closes this
     * screen on RESULT_OK.
     */
    private void gotoDialogShareActivity(final String userId) {
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        // All launch extras are forwarded. data is non-null here because appid, which gates this
        // path, is only read when extras exist.
        intent.putExtras(data);
        intent.setClass(PersonContactsSelectActivity.this, DialogShareChoiceActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * The several-people version passes the ids under "personIdArray".
     */
    private void gotoDialogShareActivity(final String[] personId) {
        Intent intent = new Intent();
        intent.putExtra("personIdArray", personId);
        intent.putExtras(data);
        intent.setClass(PersonContactsSelectActivity.this, DialogShareChoiceActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * 组织架构
     */
    private void gotoOrgActivity(final String orgId, final boolean isNeedRequest) {
        // The progress dialog is dismissed whether or not the fetch succeeds. Only a successful
        // fetch stores the orgId in Me and opens the org picker.
        if (isNeedRequest) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在操作...");
            progressDialog.show();
            PersonInfoRequest req = new PersonInfoRequest();
            req.setPersonId(Me.get().id);
            NetInterface.doHttpRemote(this, req, new PersonInfoResponse(), new AsynCallback<Response>() {
                @Override
                public void callback(Response response) {
                    progressDialog.dismiss();
                    if (response.isOk()) {
                        PersonInfoResponse resp = (PersonInfoResponse) response;
                        Me.get().setOrgId(resp.getOrgId());
                        gotoOrgActivity(resp.getOrgId());
                    }
                }
            });
        } else {
            gotoOrgActivity(orgId);
        }
    }

    /**
     * Passes the current selection and choice mode. The picker's answer comes back under
     * REQ_SELECTED_FROM.
     */
    private void gotoOrgActivity(final String orgId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("orgId", orgId);
        intent.putExtras(bundle);
        intent.putExtra("is_multiple_choice", isMult);
        intent.putExtra(INTENT_IS_FROM_PERSON_SELECT, true);
        // The selection list is passed as a Serializable extra.
        intent.putExtra(INTENT_SELECTED_PERSON, (Serializable) selectedPersonDetails);
        intent.putExtra(INTENT_IS_CONFIRM_TO_SHARE, ACTION_TYPE_SHARE == actionType);
        intent.putExtra(FROMWHERE, "department");
        intent.setClass(this, NavOrgActivity.class);
        startActivityForResult(intent, REQ_SELECTED_FROM);// 从组织架构中选择
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 选择群组
     */
    private void gotoGroupSelectActivity() {
        // Like the org picker, it gets the current selection and returns under REQ_SELECTED_FROM.
        // The original launch extras are forwarded when present.
        Intent intent = new Intent();
        intent.putExtra("is_multiple_choice", isMult);
        intent.putExtra(INTENT_IS_FROM_PERSON_SELECT, true);
        intent.putExtra(INTENT_SELECTED_PERSON, (Serializable) selectedPersonDetails);
        intent.putExtra("appid", appid);
        intent.setClass(this, GroupSelectListActivity.class);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivityForResult(intent, REQ_SELECTED_FROM);// 从群组中选择
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * From the INTENT_IS_FROM_TYPE_KEY extra; chooses the return path in resultBack.
     */
    private String isFromType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQ_SELECTED_FROM (291) merges the picker's result. Request code 1 (ACTION_TYPE_SHARE)
        // closes on success. REQ_PERSON_REF (2) reloads the contacts whatever the result code.
        switch (requestCode) {
            case REQ_SELECTED_FROM:
                if (data != null && RESULT_OK == resultCode) {
                    @SuppressWarnings("unchecked")
                    List<PersonDetail> selectedPersonsFrom = (List<PersonDetail>) data.getSerializableExtra(INTENT_SELECTED_FROM);

                    // In the admin flow, the picker's choice is returned at once.
                    dojudgeFromQuit(selectedPersonsFrom);

                    boolean is_confirm_to_end = data.getBooleanExtra(INTENT_IS_CONFIRM_TO_END, false);
                    // When the picker says the flow is over, the selection is replaced without
                    // rebuilding chips and confirmed at once; otherwise the chips and the button
                    // are rebuilt for further editing.
                    if (is_confirm_to_end) {
                        updateSelectedPersons(selectedPersonsFrom);
                        resultBack();
                    } else {
                        refreshBottomView(selectedPersonsFrom);
                    }
                }
                break;
            case ACTION_TYPE_SHARE:
                if (RESULT_OK == resultCode) {
                    finish();
                }
                break;
            case REQ_PERSON_REF:
                getPersonToAddressbook();
                break;
        }
    }

    /**
     * Replaces both parallel lists in order, with no view updates. A null list leaves the
     * selection empty.
     */
    private void updateSelectedPersons(List<PersonDetail> selectedPersonsFrom) {
        selectedPersonId.clear();
        selectedPersonDetails.clear();
        if (selectedPersonsFrom != null) {
            for (PersonDetail person : selectedPersonsFrom) {
                selectedPersonId.add(person.id);
                selectedPersonDetails.add(person);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause and resume of this screen to the application class.
        EContactApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is always consumed and goes through doBackOperation, so it first closes the search
        // panel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBackOperation();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * OK in the share confirmation dialog dismisses it and then runs resultBack.
     */
    private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            resultBack();
        }
    };

    /**
     * The order of checks matters. Group creation wins when createGroup is "create". The
     * create-task source does nothing. An app caller gets the PersonDetail list. Any other caller
     * gets the ids as a String array under "personId".
     */
    private void resultBack() {


        if (!StringUtils.isBlank(createGroup) && "create".equals(createGroup)) {
            createPersonId();
        }
        else if (IS_FROM_CREATE_TASK.equals(isFromType)) {
        } else if (IS_FROM_LIGHTAPP.equals(isFromType)) {// 轻应用
            // The app caller receives the full PersonDetail list under "get_excutor_result_key".
            Intent intent = new Intent();
            intent.putExtra("get_excutor_result_key", (Serializable) selectedPersonDetails);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("personId", selectedPersonId.toArray(new String[selectedPersonId.size()]));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Only in the admin flow, started with "key_from_quit": returns the selection's wbUserIds and
     * names as comma-joined strings and finishes. Other callers get no effect.
     */
    private void dojudgeFromQuit(List<PersonDetail> selectedPerson) {
        if (isFromQuit) {
            StringBuilder sb = new StringBuilder();
            StringBuilder sb_name = new StringBuilder();
            for (PersonDetail pd : selectedPerson) {
                // Each entry is followed by a comma, so two people give "u1,u2," with a trailing
                // comma.
                sb.append(pd.wbUserId).append(",");
                sb_name.append(pd.name).append(",");
            }
            Intent intent = new Intent();
            intent.putExtra("key_set_admins", sb.toString());
            intent.putExtra("key_set_adminsnames", sb_name.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns the index in sortedPersonDetails of the first person whose section key equals str,
     * -1 if there is none, or -2 for "!", which the touch handler treats as the top of the list.
     */
    public int getCharAt(String str) {
        if (!"!".equals(str)) {
            for (int i = 0; i < sortedPersonDetails.size(); i++) {
                PersonDetail misc = sortedPersonDetails.get(i);

                // The key was set during loading. For scheme "A" favourites it is whatever the
                // cached object already carried.
                String stortStr = misc.stort;
                if (stortStr.toString().equals(str)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -2;
        }
    }

    /**
     * 按照A-Z-b初始化
     */
    private void initSlideAlphabetContent() {
        // Creates the empty sections before loading, since the background task adds to them by
        // key. Scheme "A" has 29 keys: "!", "*", A to Z, and "b" for names not starting with a
        // letter. Scheme "B" has "*" for favourites and "a" for recent contacts.
        person_detail_fav = new TreeMap<String, List<PersonDetail>>();
        if ("A".equals(mScheme)) {
            person_detail_fav.put("!", new ArrayList<PersonDetail>());
            person_detail_fav.put("*", new ArrayList<PersonDetail>());
            person_detail_fav.put("A", new ArrayList<PersonDetail>());
            person_detail_fav.put("B", new ArrayList<PersonDetail>());
            person_detail_fav.put("C", new ArrayList<PersonDetail>());
            person_detail_fav.put("D", new ArrayList<PersonDetail>());
            person_detail_fav.put("E", new ArrayList<PersonDetail>());
            person_detail_fav.put("F", new ArrayList<PersonDetail>());
            person_detail_fav.put("G", new ArrayList<PersonDetail>());
            person_detail_fav.put("H", new ArrayList<PersonDetail>());
            person_detail_fav.put("I", new ArrayList<PersonDetail>());
            person_detail_fav.put("J", new ArrayList<PersonDetail>());
            person_detail_fav.put("K", new ArrayList<PersonDetail>());
            person_detail_fav.put("L", new ArrayList<PersonDetail>());
            person_detail_fav.put("M", new ArrayList<PersonDetail>());
            person_detail_fav.put("N", new ArrayList<PersonDetail>());
            person_detail_fav.put("O", new ArrayList<PersonDetail>());
            person_detail_fav.put("P", new ArrayList<PersonDetail>());
            person_detail_fav.put("Q", new ArrayList<PersonDetail>());
            person_detail_fav.put("R", new ArrayList<PersonDetail>());
            person_detail_fav.put("S", new ArrayList<PersonDetail>());
            person_detail_fav.put("T", new ArrayList<PersonDetail>());
            person_detail_fav.put("U", new ArrayList<PersonDetail>());
            person_detail_fav.put("V", new ArrayList<PersonDetail>());
            person_detail_fav.put("W", new ArrayList<PersonDetail>());
            person_detail_fav.put("X", new ArrayList<PersonDetail>());
            person_detail_fav.put("Y", new ArrayList<PersonDetail>());
            person_detail_fav.put("Z", new ArrayList<PersonDetail>());
            person_detail_fav.put("b", new ArrayList<PersonDetail>());
        } else if ("B".equals(mScheme)) {
            // In scheme "B" the "a" key sorts after "*", so recent contacts follow the favourites.
            person_detail_fav.put("*", new ArrayList<PersonDetail>());
            person_detail_fav.put("a", new ArrayList<PersonDetail>());
        }
    }

    /**
     * Loads the cached contact lists in the background and files them into sections; success then
     * flattens the sections into the list. A failure changes nothing on screen.
     */
    private void getPersonToAddressbook() {
        initSlideAlphabetContent();
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object data) {
                // Runs after the sections are filled, so flattening sees the full data.
                initStartValues();
                if (sortedPersonDetails.size() > 1 && "A".equals(mScheme)) {
                    alphabetButton.setVisibility(View.VISIBLE);
                } else {
                    alphabetButton.setVisibility(View.GONE);
                }
                personAdapter.notifyDataSetChanged();
                // Scheme "A" with no contacts at all shows the colleague dialog, creating it once
                // and reusing it.
                if ("A".equals(mScheme) && sortedPersonDetails.size() < 1) {
                    if (selectDialog == null) {
                        selectDialog = new ColleaguesSelectDialog(PersonContactsSelectActivity.this);
                    }
                    selectDialog.show();
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void run(Object data) throws AbsException {
                commonList = Cache.getCommonNewPerson();
                favList = Cache.getFavoriteNewPerson();
                allPersonList = Cache.getAllPersonList("contact_select");
                if (favList != null && favList.size() > 0) {
                    // Favourites go into "*" for both schemes.
                    person_detail_fav.get("*").addAll(favList);
                }

                if ("A".equals(mScheme)) {
                    for (PersonDetail personDetail : allPersonList) {

                        // Takes the pinyin first letter of the name's first character and
                        // upper-cases it. A single A to Z result becomes the section key; anything
                        // else goes under "b".
                        String charNum = PinyinUtils.pinyinFirstLetter(personDetail.name.substring(0, 1)).toUpperCase();
                        Scanner scanner = new Scanner(charNum);
                        boolean isLetter = scanner.nextLine().trim().matches("[A-Z]");
                        if (isLetter) {
                            personDetail.stort = charNum;
                        } else {
                            personDetail.stort = "b";
                        }
                        // A key with no section in the map is skipped, so that person is not
                        // listed.
                        if (person_detail_fav.containsKey(personDetail.stort)) {
                            person_detail_fav.get(personDetail.stort).add(personDetail);
                        }
                        scanner.close();
                    }
                } else if ("B".equals(mScheme)) {
                    // Without recent contacts, one placeholder row with an empty-list message is
                    // added so that the section is not blank.
                    if (commonList != null && commonList.size() > 0) {
                        person_detail_fav.get("a").addAll(commonList);
                    } else {
                        PersonDetail item = new PersonDetail();
                        item.name = "您最近还没有联系过任何人哦~";
                        item.identity_postion = "5";
                        item.stort = "a";
                        person_detail_fav.get("a").add(item);
                    }
                }

            }

            @Override
            public void fail(Object data, AbsException exception) {

            }
        });
    }

    /**
     * Flattens the sections in key order into sortedPersonDetails. It flags a person as the first
     * of a new section whenever their key differs from the previous person's.
     */
    private void initStartValues() {
        sortedPersonDetails.clear();
        List<PersonDetail> sortedAddressBooks = new ArrayList<PersonDetail>();
        Iterator<List<PersonDetail>> userIterator = person_detail_fav.values().iterator();
        while (userIterator.hasNext()) {
            List<PersonDetail> userList = userIterator.next();
            Iterator<PersonDetail> userListSub = userList.iterator();
            while (userListSub.hasNext()) {
                PersonDetail userEntity = userListSub.next();
                // The very first person seen with no previous key is not flagged. Later changes of
                // key set isFirstAlphabet to true.
                if (!com.melvenix.android.util.StringUtils.hasText(charNumCompare)) {
                    charNumCompare = userEntity.stort;
                } else if (!charNumCompare.equals(userEntity.stort)) {
                    charNumCompare = userEntity.stort;
                    userEntity.isFirstAlphabet = true;
                }
                sortedAddressBooks.add(userEntity);
            }
        }
        // Refills the adapter's list in place; notifyDataSetChanged in the caller redraws it.
        if (sortedAddressBooks.size() > 0) {
            sortedPersonDetails.addAll(sortedAddressBooks);
        }


    }
    /**
     * 广播接受者
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "light_app_share" action closes the screen, and only if it is not already
            // finishing. Connectivity broadcasts are ignored.
            if (intent.getAction().equals("light_app_share")) {
                if(!isFinishing()){
                    finish();
                }
            }
        }
    };

}
