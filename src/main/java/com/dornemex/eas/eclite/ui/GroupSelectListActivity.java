/*
 * Shows the user's cached groups and handles the pick of one, either to add people to it, share
 * into it, open its chat, or pass it on to a contact picker. Groups are loaded from Cache on the
 * main thread 50 ms after onCreate and pushed into GroupAdapter, whose row click stores the chosen
 * group in the group field; every later step (addPersonGroup, remoteAddGroupUser,
 * addGroupUserInDb, gotoChatActivity, gotoDialogShareActivity) reads that field, so a row must be
 * tapped first. Intent extras read in onCreate (personId, appId, ActionType, selection flags)
 * decide which route a tap takes. A "light_app_share" broadcast closes the screen.
 */
package com.dornemex.eas.eclite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dailog.ConfirmToShareDialog;
import com.melvenix.android.domain.Status;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 我的 已有会话列表 (邀请)
 */

public class GroupSelectListActivity extends SwipeBackActivity {

    /**
     * Request code checked in onActivityResult; gotoDialogShareActivity starts
     * DialogShareChoiceActivity with the literal 1, which equals this value, so an OK result from
     * that screen finishes this one.
     */
    public final static int REQ_PERSON_ALL = 1;

    /**
     * The tapped group, assigned by the row click listener before any follow-up step runs; it is
     * null until the first tap.
     */
    private Group group;
    private GroupAdapter groupAdapter;
    private ListView groupListView;
    private SendMessageItem shareSendMsg = null;
    /**
     * Read from the "ActionType" extra; the value 1 makes gotoChatActivity show a share
     * confirmation instead of opening the chat, and also sends person-select taps through
     * addPersonGroup.
     */
    private int actionType = 0;
    private MessageFetcher messageFetcher = new MessageFetcher();
    /**
     * The launching intent's full extras, copied into the DialogShareChoiceActivity intent.
     */
    private Bundle data;
    private String appid;
    private String tag;

    /**
     * Person ids from the "personId" extra; when non-empty, a tap adds these people to the group
     * instead of navigating straight away.
     */
    private String[] mPersonId = null;
    private boolean isFromPersonSelect = false;
    private boolean isMult = true;
    /**
     * Set to an empty list in onCreate when the extra is absent, so it is never null when handed
     * to the contact picker.
     */
    private List<PersonDetail> mPersonDetails;

    @Override
    public void finish() {
        // Always reports RESULT_OK with the forward animation; the broadcast receiver and the
        // REQ_PERSON_ALL result path close the screen through here.
        setResult(RESULT_OK);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        super.finish();
    }

    /**
     * Back-button and failure exit: calls super.finish directly, so this path does not set
     * RESULT_OK, and it plays the reverse slide animation.
     */
    public void falFinish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Opens the contact picker with the current selection and the tapped group's participants; its
     * result comes back under request code 291 and is forwarded by onActivityResult.
     */
    private void gotoPersonSelectFrom() {
        Intent intent = new Intent();
        intent.setClass(GroupSelectListActivity.this,
                CollectionContactActivity.class);
        intent.putExtra("is_multiple_choice", isMult);
        intent.putExtra("intent_selected_person",
                (Serializable) mPersonDetails);
        intent.putExtra("intent_original_datas",
                (Serializable) group.paticipant);
        intent.putExtra(
                "intent_is_from_what",
                getResources().getString(
                        R.string.person_select_choose_item_huihua));
        intent.putExtra("fromwhere", "existing_multisession");
        startActivityForResult(intent, 291);
    }

    /**
     * Needs group to be set. With ActionType 1, a group named "多人组" (or unnamed) whose
     * participants are A, B and the current user gets the dialog text "A、B、我"; the current user is
     * skipped by id and "我" is appended once at the end.
     */
    private void gotoChatActivity() {
        Status shareStatus = (Status) getIntent().getSerializableExtra(
                "shareStatus");
        if (1 == actionType) {

            String title = "确认分享到已有会话";// 确认弹框的默认标题。
            String confirmContent = "";// 确认弹框默认显示的文字内容
            int personLen = group.paticipant.size();
            if (!"多人组".equals(group.groupName)
                    && group.groupName != null
                    && group.groupName.length() >= 1) {
                confirmContent = group.groupName;
            } else {
                for (int i = 0; i < personLen; i++) {
                    PersonDetail person = group.paticipant.get(i);
                    if (person != null && person.id != null
                            && !person.id.equals(Me.get().id)) {
                        confirmContent = confirmContent + person.name + "、";
                    }
                }
                confirmContent = confirmContent + "我";
            }
            ConfirmToShareDialog confirmDialog = new ConfirmToShareDialog(
                    GroupSelectListActivity.this, group.paticipant);
            confirmDialog.initConfirmClickListener(confirmClickListener);// 触发分享事件。
            confirmDialog.showConfirmShareDialog(title, confirmContent);// 弹出分享弹框。
        } else {

            // Any other action type opens the chat for the tapped group and closes this screen
            // with RESULT_OK.
            Intent intent = new Intent();
            intent.setClass(GroupSelectListActivity.this, ChatActivity.class);
            intent.putExtra("groupId", group.groupId);
            intent.putExtra("header", group);
            intent.putExtra("title", group.groupName);
            intent.putExtra("tag", tag);
            // A one-participant group is treated as a one-to-one chat, so that participant's id is
            // passed as userId.
            if (group.paticipant.size() == 1) {
                intent.putExtra("userId", group.paticipant.get(0).id);
            }
            startActivity(intent);
            GroupSelectListActivity.this.finish();
        }
    }

    /**
     * 发送分享消息
     */
    public void shareFileToGroup() {
        ActivityIntentTools.shareMsgToGroup(GroupSelectListActivity.this,
                shareSendMsg, group);
    }

    /**
     * Registered for both connectivity changes and "light_app_share"; only the share action does
     * anything, and isFinishing prevents a second finish call.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("light_app_share")) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    /**
     * Confirm button of the share dialog: dismisses it, then sends shareSendMsg into the tapped
     * group.
     */
    private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            shareFileToGroup();
        }
    };

    private void initIntentDatas(Intent intent) {
        if (intent != null) {
            shareSendMsg = (SendMessageItem) intent
                    .getSerializableExtra("ShareMsg");
            actionType = intent.getIntExtra(
                    "ActionType", 0);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtpublic_account_group_list_activity);
        initIntentDatas(getIntent());
        data = getIntent().getExtras();
        // Multiple choice defaults to true when the extra is missing and is passed on to the
        // contact picker.
        isMult = getIntent().getBooleanExtra("is_multiple_choice", true);
        isFromPersonSelect = getIntent().getBooleanExtra("intent_is_from_person_select", false);
        mPersonDetails = (List<PersonDetail>) getIntent().getSerializableExtra("intent_selected_person");
        if (mPersonDetails == null){
            mPersonDetails = new ArrayList<PersonDetail>();
        }
        // Without extras, appid and mPersonId stay null, so a tap in addPersonGroup navigates
        // instead of adding people.
        if (data != null) {
            // A non-blank appid sends the selection to DialogShareChoiceActivity instead of the
            // chat screen; it is only assigned here, when data is non-null.
            appid = getIntent().getStringExtra("appId");
            mPersonId = data.getStringArray("personId");
        }
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("light_app_share");
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(myBroadcastReceiver, intentFilter);
        groupAdapter = new GroupAdapter(this);
        groupListView = (ListView) findViewById(R.id.list_group);
        groupListView.setAdapter(groupAdapter);

        // The cache load is posted with a 50 ms delay on the main-thread handler, so the list is
        // filled after onCreate has finished.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageFetcher.startFetcher();
            }
        }, 50);
        if (isFromPersonSelect){
            mTitleBar.setTopTitle("已有会话");
        } else {
            mTitleBar.setTopTitle("选择一个群组");
        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle("");
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                falFinish();
            }
        });
    }

    /**
     * Main-thread handler used to post the fetch and adapter reload; a message with what 16 only
     * refreshes the list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    groupAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    class MessageFetcher {


        /**
         * An empty result returns without reloading, leaving the list as it was.
         */
        private void onGroupReady(final List<Group> groups) {
            if (groups.size() == 0)
                return;
            // The reload is posted so the adapter is always changed on the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    groupAdapter.reload(groups);
                }
            });

        }

        public void startFetcher() {
            List<Group> groups = Cache.loadGroupsType();
            onGroupReady(groups);
        }

    }

    /**
     * Renders each group row with up to four participant avatars, a display name and a member
     * count, and wires the row's tap routing.
     */
    class GroupAdapter extends HeaderController.HeaderAdapter<Group> {

        private final int MAX_AVATAR_COUNT = 4;
        private final int[] AVATARS_IDS = {R.id.message_item_iv_photo1,
                R.id.message_item_iv_photo2,
                R.id.message_item_iv_photo3,
                R.id.message_item_iv_photo4};

        public GroupAdapter(Context context) {
            super(context, R.layout.fag_xtgroup_select_item);
        }

        @Override
        protected void render(final Group group, View view, int position) {
            // The holder is built once per inflated row and kept in the view tag, so recycled rows
            // skip the findViewById lookups.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            final Group groups = group;
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.avatars = new ImageView[AVATARS_IDS.length];
                for (int i = 0; i < AVATARS_IDS.length; i++) {
                    viewHolder.avatars[i] =
                            (ImageView) view.findViewById(AVATARS_IDS[i]);
                    // Every avatar starts hidden; groupType2 makes the needed ones visible again.
                    viewHolder.avatars[i]
                            .setVisibility(View.GONE);
                }
                viewHolder.TextName = (TextView) view.findViewById(R.id.group_name);
                viewHolder.TextSize = (TextView) view.findViewById(R.id.group_person_size);
                viewHolder.personAvailable = view.findViewById(R.id.person_available);
                viewHolder.personDelete = view.findViewById(R.id.person_deleted);
                viewHolder.widget40 = view.findViewById(R.id.widget40);
                view.setTag(viewHolder);
            }

            // Reset on every bind because recycled rows may carry state from an earlier group.
            viewHolder.personAvailable.setVisibility(View.GONE);
            viewHolder.personDelete.setVisibility(View.GONE);
            // The second photo row is hidden for one-participant groups, leaving a single avatar
            // line.
            if (group.paticipant.size() == 1) {
                view.findViewById(R.id.message_item_ly_photoline2).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.message_item_ly_photoline2).setVisibility(View.VISIBLE);
            }


            // Avatars, name and count are filled in here only for groups of type 2.
            if (group.groupType == 2) {
                groupType2(group, viewHolder);
            }

            viewHolder.TextName.setSingleLine(true);// 这里一定要设置为true,单行显示
            viewHolder.TextName.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.TextSize.setSingleLine(true);
            // The listener is replaced on every bind so it captures this row's group rather than
            // one from a recycled row.
            viewHolder.widget40.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped group in the activity field that every follow-up method
                    // reads.
                    GroupSelectListActivity.this.group = groups;
                    // Outside person selection a tap always goes to addPersonGroup; from person
                    // selection it does so only for ActionType 1 or an "appid" extra, and
                    // otherwise opens the contact picker.
                    if (!isFromPersonSelect) {
                        addPersonGroup();
                    } else if (1 == actionType
                            || getIntent().getStringExtra("appid") != null) {
                        addPersonGroup();
                    }else {
                        gotoPersonSelectFrom();
                    }
                }
            });
        }

        /**
         * 头像布局 name : 我、我群聊对象名字
         **/
        private void groupType2(Group group, ViewHolder viewHolder) {
            List<PersonDetail> persons = group.paticipant;
            int personLen = persons.size();
            // Caps the avatars at four: six participants show slots 0 to 3, while two participants
            // show slots 0 and 1 and hide slots 2 and 3.
            int avatarCount = personLen > MAX_AVATAR_COUNT ? MAX_AVATAR_COUNT : personLen;
            int i = 0;
            String photoUrl = null;
            for (; i < MAX_AVATAR_COUNT; i++) {
                if (i < avatarCount) {
                    PersonDetail personDetail = persons.get(i);
                    if (personDetail != null) {
                        photoUrl = personDetail.photoUrl;
                    }
                    viewHolder.avatars[i]
                            .setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(photoUrl, viewHolder.avatars[i],
                            R.drawable.common_img_userpic_normal);
                } else {
                    viewHolder.avatars[i]
                            .setVisibility(View.GONE);
                }
            }
            String name = "";
            // Same naming rule as the share dialog: a real group name is used as is, while "多人组",
            // null or empty gives a list of the other members followed by "我".
            if (!"多人组".equals(group.groupName)
                    && group.groupName != null
                    && group.groupName.length() >= 1) {
                name = group.groupName;
            } else {
                for (i = 0; i < personLen; i++) {
                    PersonDetail person = persons.get(i);
                    if (person != null && person.id != null
                            && !person.id.equals(Me.get().id)) {
                        name += person.name + "、";
                    }
                }
                name += "我";
            }
            viewHolder.TextName.setText(name);
            // Shows the participant count plus one, so a group with three participants displays
            // "(4)".
            viewHolder.TextSize.setText("(" + (group.paticipant.size() + 1) + ")");
        }

        class ViewHolder {
            ImageView[] avatars;
            TextView TextName;
            TextView TextSize;
            View personAvailable;
            View personDelete;
            View widget40;
        }
    }

    /**
     * Adds only new people: the current user and anyone already in the tapped group are dropped,
     * and the Set removes repeats. Example: personId [me, A, B, B] with A already a member gives
     * {B}; if every id is dropped the user sees the duplicate warning and nothing is sent.
     */
    private void addPersonGroup() {
        Set<String> ids = new HashSet<String>();
        String[] personId = mPersonId;
        // Reset for each candidate so one match does not exclude later ids.
        boolean flag = true;
        if (personId != null && personId.length > 0) {
            for (int i = 0; i < personId.length; i++) {
                if (!Me.get().id.equals(personId[i])) {
                    flag = true;
                    if (group != null && group.paticipant != null) {
                        for (PersonDetail pd : group.paticipant) {
                            if (personId[i].equals(pd.id)) {
                                flag = false;
                                break;
                            }
                        }
                    }
                    if (flag) {
                        ids.add(personId[i]);
                    }
                }
            }
            if (ids.size() == 0 && personId.length > 0) {
                AndroidUtils.toastShort("不能重复添加人员");
                return;
            } else if (ids.size() > 0) {
                remoteAddGroupUser(ids.toArray(new String[ids.size()]));
            }
        } else {
            // 跳转
            if (!StringUtils.isBlank(appid)) {
                // With no ids to add, an appId routes to the share-choice screen, and otherwise to
                // the chat or share dialog.
                gotoDialogShareActivity();
            } else {
                gotoChatActivity();
            }
        }
    }

    /**
     * Does nothing when no group is selected; otherwise asks for confirmation before sending one
     * request carrying the group id and all new user ids.
     */
    private void remoteAddGroupUser(final String[] personId) {
        if (group != null) {
            DialogFactory.showAlert(this, "确定要添加吗?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AddGroupUserRequest request = new AddGroupUserRequest();
                            request.setGroupId(group.groupId);
                            for (int i = 0; i < personId.length; i++) {
                                request.addUserId(personId[i]);
                            }
                            NetInterface.doHttpRemote(GroupSelectListActivity.this, request,
                                    new AddGroupUserResponse(),
                                    new AsynCallback<Response>() {
                                        @Override
                                        public void callback(Response r) {
                                            // On success the local participant list is updated
                                            // first; addGroupUserInDb opens the chat when appid is
                                            // blank, and this branch opens share choice when it is
                                            // not, so exactly one screen follows.
                                            if (r.isSuccess()) {
                                                AndroidUtils.toastShort("添加成功");
                                                addGroupUserInDb(personId);
                                                //如果是新增人或者分享
                                                if (!StringUtils.isBlank(appid)) {
                                                    gotoDialogShareActivity();
                                                }
                                            } else {
                                                // Failure closes the screen through falFinish, so
                                                // RESULT_OK is not set by this path.
                                                AndroidUtils.toastShort("添加失败");
                                                falFinish();
                                            }
                                        }
                                    });
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        }
    }

    /**
     * Reached only with a non-blank appid, which is set only when data is non-null, so the extras
     * copy has a bundle to copy.
     */
    private void gotoDialogShareActivity() {
        Intent it = new Intent();
        it.putExtra("groupId", group.groupId);
        it.putExtras(data);
        // A single participant is also passed as userId, as in gotoChatActivity.
        if (group.paticipant.size() == 1) {
            it.putExtra("userId", group.paticipant.get(0).id);
        }
        it.setClass(this, DialogShareChoiceActivity.class);
        startActivityForResult(it, 1);
    }

    /**
     * Appends the cached PersonDetail for each added id to the in-memory group, persists the whole
     * participant list under the group id, then opens the chat when there is no appid.
     */
    private void addGroupUserInDb(String[] personId) {
        for (int i = 0; i < personId.length; i++) {
            PersonDetail person = Cache.getPersonDetail(personId[i]);
            group.paticipant.add(person);
        }
        ParticipantCacheItem.updateGroupParticipant(group.groupId,
                group.paticipant);

        if (StringUtils.isBlank(appid)) {
            gotoChatActivity();
        }
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to the application so it can tell whether an activity is
        // in the foreground.
        EContactApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share-choice screen returning OK closes this screen through finish, which reports
        // RESULT_OK.
        if (requestCode == REQ_PERSON_ALL){
            if (RESULT_OK == resultCode){
                finish();
            }
        } else if (requestCode == 291){
            // The picker's data is forwarded as this screen's result; super.finish is used because
            // the overridden finish would call setResult(RESULT_OK) again and drop that data.
            setResult(RESULT_OK, data);
            super.finish();
        }
    }
}
