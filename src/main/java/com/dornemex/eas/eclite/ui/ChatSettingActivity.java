/*
 * Shows and edits the settings of one chat: a grid of participants with add and delete tiles, plus
 * rows for push, saving to contacts, marking read, clearing records, renaming and leaving.
 * onCreate loads the Group from Cache by groupId, or builds a one-person Group from userId. initUI
 * then orders the participants and binds every listener. Each remote* method sends one request
 * through NetInterface.doHttpRemote and, only in its success callback, updates the shared group
 * field, the local caches and the views. Member picks come back through onActivityResult, which
 * filters them and then either adds users to this group or creates a new one; finish reports the
 * group id and the read and clear flags to the caller.
 */
package com.dornemex.eas.eclite.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.DelGroupRecordRequest;
import com.dornemex.eas.eclite.message.DelGroupRecordResponse;
import com.dornemex.eas.eclite.message.DelGroupUserRequest;
import com.dornemex.eas.eclite.message.DelGroupUserResponse;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadRequest;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadResponse;
import com.dornemex.eas.eclite.message.PersonInfoRequest;
import com.dornemex.eas.eclite.message.PersonInfoResponse;
import com.dornemex.eas.eclite.message.ToggleAnnouncementRequest;
import com.dornemex.eas.eclite.message.ToggleAnnouncementResponse;
import com.dornemex.eas.eclite.message.ToggleCollectRequest;
import com.dornemex.eas.eclite.message.ToggleCollectResponse;
import com.dornemex.eas.eclite.message.TogglePushRequest;
import com.dornemex.eas.eclite.message.TogglePushResponse;
import com.dornemex.eas.eclite.message.UpdateGroupNameRequest;
import com.dornemex.eas.eclite.message.UpdateGroupNameResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * mTitleBar is not declared here, so it comes from SwipeBackActivity; initTitleBar sets its first
 * title, and later code rewrites it with the member count.
 */
public class ChatSettingActivity extends SwipeBackActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * gotoPersonSearchActivity also uses REQ_ADDPERSON versus any other value to choose the
     * grouplist extra.
     */
    public static final int REQ_CREATEGROUP = 1;

    public static final int REQ_ADDPERSON = 2;

    public static final int REQ_EDIT_GROUP_NAME = 3;

    public static final int REQ_EDIT_GROUP_MESSAGE = 4;

    public static final int REQ_EDIT_NICKNAME = 5;

    /**
     * +add 新加按钮， -del删除按钮，因不和真实userId冲突
     */
    private static final String ADD = "+add";
    private static final String DEL = "-del";
    /**
     * The chat being configured. It is null when a groupId was given and Cache.loadGroup returned
     * null. remoteCreateGroup replaces it wholesale, and the add, delete and toggle callbacks
     * change it in place.
     */
    Group group;

    GridView participantView;

    /**
     * Recreated by every initUI call; other handlers reload it through init and then re-append the
     * control tiles.
     */
    ParticipantAdapter participantAdapter;
    // 名字在此列表中的成员按列表顺序排在最前
    private String[] specialNames={"示例人员01","示例人员02","示例人员03","示例人员04","示例人员05","示例人员06","示例人员07","示例人员08","示例人员09","示例人员10","示例人员11","示例人员12","示例人员13","示例人员14","示例人员15","示例人员16","示例人员17","示例人员18","示例人员19","示例人员20","示例人员21","示例人员22","示例人员23","示例人员24","示例人员25","示例人员26","示例人员27"};
    /**
     * Scratch lists filled by initUI: listtostr collects members whose name is in specialNames,
     * temp_list the rest, and temp_list is then appended to listtostr. Both are cleared at the
     * start of each initUI call.
     */
    private List<PersonDetail> temp_list = new ArrayList<PersonDetail>();
    private List<PersonDetail> listtostr=new ArrayList<PersonDetail>();

    /**
     * Handles the per-person delete button that getView shows in delete mode. It asks for
     * confirmation in a dialog and then calls remoteDelGroupUser. When the group has exactly one
     * participant, the prompt also says the chat will be left, and isDelGroup is passed as true so
     * the whole chat is dropped locally.
     */
    private View.OnClickListener deleteBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // getView stores the person's id string as the tag; a null tag (button hidden) fails
            // the instanceof check. An id that Cache.getPersonDetail cannot resolve shows no
            // dialog.
            Object object = v.getTag();
            if (object instanceof String) {
                PersonDetail person = Cache.getPersonDetail((String) object);
                if (person != null) {
                    if (group != null && group.paticipant.size() == 1) {
                        final String userid = (String) object;
                        DialogFactory.showAlert(ChatSettingActivity.this,
                                "确定要删除"
                                                + person.name + ", 和退出该多人聊天?",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        remoteDelGroupUser(userid, true);
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                    } else {
                        final String userid = (String) object;
                        DialogFactory.showAlert(ChatSettingActivity.this,
                                "确定要删除" + person.name + "?",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        remoteDelGroupUser(userid, false);
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                    }
                                });
                    }
                }
            }
        }
    };

    /**
     * Partner id from the intent. Without a groupId it seeds the local one-to-one Group, and
     * REQ_CREATEGROUP adds it to the new group's members when group is null.
     */
    String userId = "";

    /**
     * Set only by the success callbacks of remoteMarkAllAsRead and remoteDelRecord, then sent back
     * to the caller as the MarkAllAsRead and DeleteAll extras in finish.
     */
    boolean isMarkAllAsRead = false;

    boolean isDeleteAll = false;

    /**
     * True when launched with IsSetName. The activity then opens the name editor at once, and
     * closes itself when that editor is cancelled or when the rename request returns.
     */
    private boolean isSetName = false;

    /**
     * Appends the control tiles after the real members: the add tile always, the delete tile only
     * when the current user is the creator. Callers run it after participantAdapter.init, because
     * init replaces the list and drops earlier tiles.
     */
    private void addControlBtn(String creator) {
        addBtn();
        if (Me.get().id.equals(creator)) {
            PersonDetail person = new PersonDetail();
            person.name = "";
            person.id = DEL;//id,为了和真实id不冲突
            participantAdapter.addItem(person);
        }
    }

    private void addBtn() {
        PersonDetail person = new PersonDetail();
        person.name = "";
        person.id = ADD;//id,为了和真实id不冲突
        participantAdapter.addItem(person);
    }

    /**
     * Mirrors ids the server has already accepted into the local group. Ids found in Cache are
     * added at once. Unknown ids trigger a PersonInfoRequest and are added only if that reply is
     * OK, so they can finish in a different order than personId, and a failed lookup leaves that
     * person out locally. After every single addition the participant cache is rewritten and the
     * grid rebuilt; outside delete mode the tiles and the title count are also refreshed.
     */
    private void addGroupUserInDb(String[] personId) {
        for (int i = 0; i < personId.length; i++) {
            PersonDetail person = Cache.getPersonDetail(personId[i]);
            if (person != null) {
                group.paticipant.add(person);
                ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);
                if (participantAdapter != null) {
                    participantAdapter.init(group.paticipant);
                    if (!participantAdapter.isDelete()) {
                        addControlBtn(group.creator);
                        // The count shown is group.paticipant.size() + 1, so four stored
                        // participants display 5.
                        mTitleBar.setTopTitle("聊天信息(" + (group.paticipant.size() + 1) + ")");
                    }
                }
            } else {
                // person2 is filled from the response and also written to PersonCacheItem, so
                // later Cache lookups can find this person.
                final PersonDetail person2 = new PersonDetail();
                PersonInfoRequest req = new PersonInfoRequest();
                req.setPersonId(personId[i]);
                NetInterface.doHttpRemote(this, req, new PersonInfoResponse(), new AsynCallback<Response>() {

                    @Override
                    public void callback(Response r) {
                        if (r.isOk()) {
                            PersonInfoResponse resp = (PersonInfoResponse) r;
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
                            group.paticipant.add(person2);
                            PersonCacheItem.insertOrUpdate(person2);
                            ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);
                            if (participantAdapter != null) {
                                participantAdapter.init(group.paticipant);
                                if (!participantAdapter.isDelete()) {
                                    addControlBtn(group.creator);
                                    mTitleBar.setTopTitle("聊天信息(" + (group.paticipant.size() + 1) + ")");
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks XTMessageDataHelper to delete the locally stored messages of the given group. It runs
     * when the chat no longer exists on load, or when the user left or dissolved it.
     */
    private void delGroupInDb(String groupId) {
        XTMessageDataHelper messageDataHelper = new XTMessageDataHelper(this, 0, null);
        messageDataHelper.deleteByGroupId(groupId);
    }

    /**
     * Removes the first participant whose id matches, persists the list and redraws. The break
     * right after remove matters: continuing a for-each over the list being modified would
     * typically throw ConcurrentModificationException with the fail-fast JDK lists.
     */
    private void delGroupUserInDb(String userId) {
        if (group != null) {
            for (PersonDetail person : group.paticipant) {
                if (userId.equals(person.id)) {
                    group.paticipant.remove(person);
                    break;
                }
            }
            ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);
            if (participantAdapter != null) {
                participantAdapter.init(group.paticipant);
                if (!participantAdapter.isDelete()) {
                    addControlBtn(group.creator);
                }
            }
            // Here the title is refreshed even while delete mode stays on, unlike the add path.
            mTitleBar.setTopTitle("聊天信息(" + (group.paticipant.size() + 1) + ")");
        }
    }

    /**
     * Returns RESULT_OK with groupId (when a group exists) and both flags, so the caller can
     * refresh its chat view. The slide-out animation is applied after super.finish.
     * remoteDelGroupUser calls super.finish directly and so skips this method.
     */
    @Override
    public void finish() {
        Intent result = new Intent();
        if (group != null) {
            result.putExtra("groupId", group.groupId);
        }
        result.putExtra("MarkAllAsRead", isMarkAllAsRead);
        result.putExtra("DeleteAll", isDeleteAll);
        setResult(RESULT_OK, result);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Opens the rename screen with the current name. Its result comes back under
     * REQ_EDIT_GROUP_NAME, where onActivityResult sends remoteUpdateName.
     */
    public void gotoGroupNameModifyActivity() {
        Intent intent = new Intent();
        intent.putExtra("groupname", group.groupName);
        intent.setClass(this, ChatSettingGroupNameModifyActivity.class);
        startActivityForResult(intent, REQ_EDIT_GROUP_NAME);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void gotoGroupAnnouncementListActivity() {
        Intent intent = new Intent();
        intent.putExtra("groupid", group.groupId);
        intent.setClass(this, ChatSettingAnnouncementInfoListActivity.class);
        startActivityForResult(intent, REQ_EDIT_GROUP_NAME);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void gotoGroupChatActivity() {
        // Only the group's creator can open the group message editor; for anyone else the call
        // does nothing.
        if (Me.get().id.equals(group.creator)) {
            Intent intent = new Intent();
            intent.putExtra("groupchat", group.groupMessage);
            intent.setClass(this, ChatSettingGroupChatModifyActivity.class);
            startActivityForResult(intent, REQ_EDIT_GROUP_MESSAGE);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    public void gotoGroupNickNameActivity() {
        Intent intent = new Intent();
        intent.putExtra("groupNickName", group.nickNameMap);
        intent.setClass(this, ChatSettingGroupNickNameModifyActivity.class);
        startActivityForResult(intent, REQ_EDIT_NICKNAME);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Opens a profile only for a non-blank id with a header. It skips ids starting with XT- or
     * EXT_, and PersonDetail headers whose hasOpened is negative (getView shows -1 as a deleted
     * person). Each profile opened records two tracking events.
     */
    private void gotoPersonInfoActivity(String id, HeaderController.Header header) {
        if (!StringUtils.isBlank(id) && null != header && !id.startsWith("XT-") && !id.startsWith("EXT_")
            && !(header instanceof PersonDetail && ((PersonDetail) header).hasOpened < 0)) {

            Intent intent = new Intent();
            intent.setClass(this, XTUserInfoFragmentActivity.class);
            intent.putExtra("userId", id);
            intent.putExtra("header", header);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            TrackUtil.traceEvent(this, "contact_personinfo");
            TrackUtil.traceEvent(this, "contact_total");
        }
    }

    /**
     * type is both the request code and the switch for the grouplist extra: REQ_ADDPERSON sends
     * add, and any other value sends creates.
     */
    public void gotoPersonSearchActivity(int type) {
        Intent intent = new Intent();
        intent.setClass(this, PersonContactsSelectActivity.class);
        //添加成员传add, 新建群传creates
        intent.putExtra("grouplist", type == REQ_ADDPERSON ? "add" : "creates");
        startActivityForResult(intent, type);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Draws the push checkbox from group.isEnablePush(). It is called during setup and after a
     * successful toggle.
     */
    private void initPushText() {
        if (group.isEnablePush()) {
            ((ImageView) findViewById(R.id.enable_push_icon)).setImageResource(R.drawable.check_on);
        } else {
            ((ImageView) findViewById(R.id.enable_push_icon)).setImageResource(R.drawable.check_off);
        }
    }

    // 初始化是否收藏到通讯录
    private void initCollectText(boolean iscollect) {
        // Draws the collect checkbox from the passed flag; callers pass group.isCollected().
        if (iscollect) {
            ((ImageView) findViewById(R.id.enable_collect_icon)).setImageResource(R.drawable.check_on);
        } else {
            ((ImageView) findViewById(R.id.enable_collect_icon)).setImageResource(R.drawable.check_off);
        }
    }

    /**
     * Builds the whole screen from group. Members whose names are in specialNames come first,
     * ordered by their index in that array; the others follow in stored order. For example, stored
     * [X, name at index 4, name at index 1] becomes [index 1, index 4, X]. A new adapter is
     * created on each call, so it can rerun after remoteCreateGroup replaces group. Later rebuilds
     * through init use group.paticipant directly, so this ordering holds only for the grid built
     * here.
     */
    private void initUI() {
        findViewById(R.id.groupParticipantView).setVisibility(View.VISIBLE);
        participantView = (GridView) findViewById(R.id.groupParticipantView);

        listtostr.clear();
        temp_list.clear();
        if (group != null){
        for (int i=0;i<group.paticipant.size();i++){
            // Matching is by exact display name, so two people sharing a listed name both move to
            // the front.
            Boolean flag=Arrays.asList(specialNames).contains(group.paticipant.get(i).name);
            if (flag){
                listtostr.add(group.paticipant.get(i));
            }else{
                temp_list.add(group.paticipant.get(i));
            }
        }

        Collections.sort(listtostr, new Comparator<PersonDetail>() {
            @Override
            public int compare(PersonDetail lhs, PersonDetail rhs) {
                int indexLhs = Arrays.asList(specialNames).indexOf(lhs.name);
                int indexRhs = Arrays.asList(specialNames).indexOf(rhs.name);
                // Orders the named members by their position in specialNames, e.g. index 2 before
                // index 5, and keeps equal names equal. Every name here was found in the array,
                // so neither index is -1.
                return indexLhs > indexRhs ? 1 : (indexLhs < indexRhs ? -1 : 0);
            }
        });
            }
        // Also runs when group is null; both lists are then empty, and the grid starts with only
        // the add tile from the else branch below.
        listtostr.addAll(temp_list);

        participantAdapter = new ParticipantAdapter(listtostr);
        participantView.setAdapter(participantAdapter);
        participantView.setOnItemClickListener(participantListViewOnItemClick);
        // Taps on either of these containers leave delete mode through chatSettingLR.
        findViewById(R.id.chatSettingLR).setOnClickListener(chatSettingLR);
        findViewById(R.id.chatSettingLS).setOnClickListener(chatSettingLR);
         //群聊显示群名称和退出入口
        if (group != null && group.groupType == 2) {
            View nameContainer = findViewById(R.id.groupNameContainer);
            View nickNameContainer = findViewById(R.id.groupNickNameContainer);
            nameContainer.setVisibility(View.VISIBLE);
            nickNameContainer.setVisibility(View.GONE);
            nickNameContainer.setOnClickListener(groupNickNameClickListener);
            TextView groupName = (TextView) findViewById(R.id.groupName_editor);
            groupName.setText(group.groupName);
            nameContainer.setOnClickListener(groupNameContainerOnClickListener);
            // Called after setAdapter, so the tiles land after the ordered members.
            addControlBtn(group.creator);
            findViewById(R.id.logoutGroup).setOnClickListener(logoutGroup);
            // Group chats (groupType 2) show the count as participant size plus one, e.g. 3 stored
            // participants show 4.
            mTitleBar.setTopTitle("聊天信息(" + (group.paticipant.size() + 1) + "人)");
        } else {
            findViewById(R.id.groupNameContainer).setVisibility(View.GONE);
            findViewById(R.id.groupNickNameContainer).setVisibility(View.GONE);
            findViewById(R.id.logoutGroup).setVisibility(View.GONE);
            // Other chats get only the add tile. Tapping it starts a new group rather than adding
            // to this chat.
            addBtn();
            mTitleBar.setTopTitle("聊天信息");
        }

        // These rows act on a server-side groupId. A locally built one-to-one Group without one
        // hides the read-marking and collect rows.
        if (group != null && group.groupId != null) {
            View contaner = findViewById(R.id.groupMaskAsReaded);
            contaner.setVisibility(View.VISIBLE);
            contaner.setOnClickListener(groupMaskAsReaded);
            contaner = findViewById(R.id.delGroupRecord);
            contaner.setVisibility(View.VISIBLE);
            contaner.setOnClickListener(delAllRecord);
            initPushText();
            findViewById(R.id.enable_push).setOnClickListener(togglePush);
            if (group.groupType == 2) {//群聊
                findViewById(R.id.enable_collect).setVisibility(View.GONE);
                initCollectText(group.isCollected());
                findViewById(R.id.enable_collect).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        remoteToggleCollect();
                    }
                });
            } else {
                findViewById(R.id.enable_collect).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.groupMaskAsReaded).setVisibility(View.GONE);
            findViewById(R.id.enable_collect).setVisibility(View.GONE);
        }
    }
  

    private View.OnClickListener groupNameContainerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoGroupNameModifyActivity();
        }
    };

    private View.OnClickListener groupQRCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    private View.OnClickListener groupAccountcementListOnClickListener = new View.OnClickListener() {//公告列表
        @Override
        public void onClick(View v) {
            gotoGroupAnnouncementListActivity();
        }
    };
    
    private View.OnClickListener groupChatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoGroupChatActivity();
        }
    };
    
    private View.OnClickListener groupNickNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoGroupNickNameActivity();
        }
    };
    /**
     * Dispatches grid taps by item id. The add tile opens the picker to add members in group chats
     * (groupType 2) and to create a group otherwise. The delete tile enters delete mode and
     * reloads the bare member list, which drops both tiles until delete mode ends. Any other item
     * opens that person's profile.
     */
    private AdapterView.OnItemClickListener participantListViewOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PersonDetail user = (PersonDetail) participantAdapter.getItem(position);
            if (user != null) {
                if (ADD.equals(user.id)) {
                    if (group.groupType == 2) {
                        gotoPersonSearchActivity(REQ_ADDPERSON);
                    } else {
                        gotoPersonSearchActivity(REQ_CREATEGROUP);
                    }
                } else if (DEL.equals(user.id)) {
                    participantAdapter.setDelete(true);
                    participantAdapter.init(group.paticipant);
                } else {
                    gotoPersonInfoActivity(user.id, (PersonDetail) user);
                }
            }
        }
    };
    /**
     * Leaves delete mode in a set order: clear the flag, reload the members, then re-append the
     * tiles, since init drops them. Outside delete mode a tap does nothing.
     */
    private View.OnClickListener chatSettingLR = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (participantAdapter.isDelete()) {
                participantAdapter.setDelete(false);
                participantAdapter.init(group.paticipant);
                addControlBtn(group.creator);
            }
        }
    };
    /**
     * Leaving reuses the member-delete request with the current user's id and isDelGroup true, so
     * the callback deletes local messages and closes the screen.
     */
    private View.OnClickListener logoutGroup = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogFactory.showAlert(ChatSettingActivity.this, "确定退出多人聊天?", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    remoteDelGroupUser(Me.get().id, true);
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
    };
    private View.OnClickListener groupMaskAsReaded = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            remoteMarkAllAsRead();
        }
    };
    /**
     * Asks for confirmation first, because remoteDelRecord clears the records on the server and in
     * MsgCacheItem.
     */
    private View.OnClickListener delAllRecord = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogFactory.showAlert(ChatSettingActivity.this, "确定要清除所有信息?", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    remoteDelRecord();
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
    };

    private View.OnClickListener togglePush = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            remoteTogglePush();
        }
    };
    /**
     * 是否显示群公告的点击事件
     */
    private View.OnClickListener changeIfShowAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            remoteChangeIfShowAnnouncement();
        }
    };
    private View.OnClickListener createGroup = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            gotoPersonSearchActivity(REQ_CREATEGROUP);
        }
    };

    /**
     * Handles the editor and picker results. An OK rename result sends remoteUpdateName; a
     * cancelled rename closes the screen when it was opened only for naming. Picker results drop
     * the current user and existing members and deduplicate through a Set. The remaining ids are
     * then added to this group, or used to create a new group together with the current members or
     * the partner userId.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_EDIT_GROUP_NAME) {
            if (RESULT_OK == resultCode) {
                if (data.hasExtra("groupname")) {
                    final String groupName = data.getStringExtra("groupname");
                    remoteUpdateName(groupName);
                }
            } else {
                if (isSetName) {
                    finish();
                }
            }
        } else if (requestCode == REQ_ADDPERSON || requestCode == REQ_CREATEGROUP) {
            if (RESULT_OK == resultCode) {
                // Example: picking [me, A, B, B] in a group that already holds A leaves set {B};
                // picking only [me, A] leaves it empty.
                Set<String> set = new HashSet<String>();
                String[] personId = new String[]{};
                if (data.hasExtra("personId")) {
                    personId = data.getStringArrayExtra("personId");
                    for (int i = 0; i < personId.length; i++) {
                        if (Me.get().id.equals(personId[i])) continue;

                        boolean isMember = false;
                        if (group != null && group.paticipant != null) {
                            for (PersonDetail person : group.paticipant) {
                                if (personId[i].equals(person.id)) {
                                    isMember = true;
                                    break;
                                }
                            }
                        }
                        if (!isMember) {
                            set.add(personId[i]);
                        }
                    }
                }
                // The duplicate toast appears only when something was picked and all of it was
                // filtered out; an empty pick does nothing.
                if (set.size() == 0 && personId.length > 0) {
                    Toast.makeText(this, "不能重复添加人员", Toast.LENGTH_SHORT).show();
                } else if (set.size() > 0) {
                    if (requestCode == REQ_ADDPERSON) {
                        remoteAddGroupUser(set.toArray(new String[set.size()]));
                    } else if (requestCode == REQ_CREATEGROUP) {
                        // For creation the current members are merged in. For example, a local
                        // one-to-one Group holding C plus picks {B} sends {B, C}. The current
                        // user's id is never added here.
                        if (group != null) {
                            for (PersonDetail person : group.paticipant) {
                                set.add(person.id);
                            }
                        } else {
                            if (!StringUtils.isBlank(userId)) {
                                set.add(userId);
                            }
                        }
                        remoteCreateGroup(set.toArray(new String[set.size()]));
                    }
                }
            }
        } else if (requestCode == REQ_EDIT_GROUP_MESSAGE) {
            if (RESULT_OK == resultCode) {
                if (data.hasExtra("groupmessage")) {
                    data.getStringExtra("groupmessage");
                }
            }
        }
    }

    /**
     * Placeholder title shown before initUI sets the final one; the right button is hidden.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle("聊天信息");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * Reads IsSetName, groupId and userId from the extras; v.getBoolean would throw if the
     * activity were started without extras. Without a groupId it builds a groupType 1 Group
     * holding the cached partner and named after them. If no cached person exists, detail is null,
     * the name read throws, and the catch sets an empty name. With a groupId that Cache cannot
     * load, it deletes local messages, shows a toast and requests finish. initUI still runs
     * afterwards, because finish does not return early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtchat_setting);
        Bundle v = getIntent().getExtras();
        isSetName = v.getBoolean("IsSetName", false);
        String groupId = v.getString("groupId");
        userId = v.getString("userId");
        if (!StringUtils.isBlank(groupId)) {
            group = Cache.loadGroup(groupId);
        } else {//没有群信息时，只有用户id,需要赋值群名
            try {
                List<PersonDetail> user = new ArrayList<PersonDetail>();
                PersonDetail detail = Cache.getPersonDetail(userId);
                if (detail != null) {
                    user.add(detail);
                }
                group = new Group();
                group.groupType = 1;
                if (user != null && user.size() > 0) {
                    group.paticipant = user;
                }
                group.groupName = detail.name;
            } catch (Exception e) {
                LogUtil.e("chatsetting", "" + e.getMessage());
                group.groupName = "";
            }
        }
        if (group == null && groupId != null) {
            delGroupInDb(groupId);
            ToastUtils.showMessage(this, "此聊天已不存在");
            finish();
        }
        initUI();
        if (isSetName) {
            gotoGroupNameModifyActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * In delete mode, Back only leaves delete mode (flag, reload, tiles) and consumes the key.
     * Otherwise the base class handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (KeyEvent.KEYCODE_BACK == keyCode && participantAdapter != null && participantAdapter.isDelete()) {
            participantAdapter.setDelete(false);
            participantAdapter.init(group.paticipant);
            addControlBtn(group.creator);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onPause() {
        super.onPause();
        EContactApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
    }

    /**
     * Sends all new ids in one request. Only on success does addGroupUserInDb mirror them locally,
     * so a failure leaves the grid unchanged.
     */
    private void remoteAddGroupUser(final String[] personId) {
        if (group != null) {
            AddGroupUserRequest request = new AddGroupUserRequest();
            request.setGroupId(group.groupId);
            for (int i = 0; i < personId.length; i++) {
                request.addUserId(personId[i]);
            }
            NetInterface.doHttpRemote(this, request, new AddGroupUserResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        Toast.makeText(ChatSettingActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        addGroupUserInDb(personId);
                        TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_addinguser");
                    } else {
                        Toast.makeText(ChatSettingActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Each id goes into both the request and the response object before the call. On success group
     * is replaced by the created group and initUI rebuilds the screen; on failure the server error
     * is shown in a toast.
     */
    private void remoteCreateGroup(String[] personId) {
        CreateGroupRequest request = new CreateGroupRequest();
        CreateGroupResponse response = new CreateGroupResponse();
        for (int i = 0; i < personId.length; i++) {
            request.addUserId(personId[i]);
            response.addUserId(personId[i]);
        }
        NetInterface.doHttpRemote(this, request, response, new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                if (r.isSuccess()) {
                    group = ((CreateGroupResponse) r).getGroup();
                    initUI();
                } else {
                    Toast.makeText(ChatSettingActivity.this, "创建失败:" + r.getError(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Removes userId from the group on the server. On success, removing oneself, or a call flagged
     * isDelGroup, deletes local messages and closes through super.finish. That bypasses this
     * class's finish, so the caller gets RESULT_OK with no extras and no exit animation. Removing
     * someone else only updates the local participant list.
     */
    private void remoteDelGroupUser(final String userId, final boolean isDelGroup) {
        if (group != null) {
            DelGroupUserRequest request = new DelGroupUserRequest();
            request.setGroupId(group.groupId);
            request.setUserId(userId);
            NetInterface.doHttpRemote(this, request, new DelGroupUserResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        Toast.makeText(ChatSettingActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        if (Me.get().id.equals(userId) || isDelGroup) {
                            delGroupInDb(group.groupId);
                            Intent result = new Intent();
                            setResult(RESULT_OK, result);
                            ChatSettingActivity.super.finish();
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_quit");
                        } else {
                            delGroupUserInDb(userId);
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_cutdownuser");
                        }
                    } else {
                        Toast.makeText(ChatSettingActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * On success it sets isDeleteAll and clears the cached messages through MsgCacheItem; the
     * screen stays open.
     */
    private void remoteDelRecord() {
        if (group != null) {
            DelGroupRecordRequest request = new DelGroupRecordRequest();
            request.setGroupId(group.groupId);
            NetInterface.doHttpRemote(this, request, new DelGroupRecordResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        Toast.makeText(ChatSettingActivity.this, "已清除", Toast.LENGTH_SHORT).show();
                        TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_clear");
                        isDeleteAll = true;
                        MsgCacheItem.delMessage(group.groupId);

                    } else {
                        Toast.makeText(ChatSettingActivity.this, "清除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * On success it marks the cached messages read and sets isMarkAllAsRead, which finish reports
     * to the caller.
     */
    private void remoteMarkAllAsRead() {
        if (group != null) {
            GroupMarkAllAsReadRequest request = new GroupMarkAllAsReadRequest();
            request.setGroupId(group.groupId);
            NetInterface.doHttpRemote(this, request, new GroupMarkAllAsReadResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        Toast.makeText(ChatSettingActivity.this, "已标识为已读", Toast.LENGTH_SHORT).show();
                        isMarkAllAsRead = true;
                        MsgCacheItem.markAllAsRead(group.groupId);
                        TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_markread");
                    } else {
                        Toast.makeText(ChatSettingActivity.this, "标识失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Requests the opposite of the current push state, 1 to enable and 0 to disable. The value is
     * held in final status so the callback reports the state that was requested.
     */
    private void remoteTogglePush() {
        if (group != null) {
            TogglePushRequest request = new TogglePushRequest();
            request.setGroupId(group.groupId);
            final int status = group.isEnablePush() ? 0 : 1;// 如果已经开启，状态则变为不开启；反之同理
            request.setStatus(status);

            NetInterface.doHttpRemote(this, request, new TogglePushResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        if (status == 1) {
                            Toast.makeText(ChatSettingActivity.this, "已启用推送消息", Toast.LENGTH_SHORT).show();
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert", "已开启");
                        } else {
                            Toast.makeText(ChatSettingActivity.this, "已关闭推送消息", Toast.LENGTH_SHORT).show();
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert", "已关闭");
                        }
                        // After success the local state is flipped by XOR on bit value 2 rather
                        // than read back from the server, e.g. status 3 becomes 1 and 1 becomes 3.
                        // The group is then cached and the checkbox redrawn.
                        group.status = group.status ^ 2;
                        Cache.cacheGroup(group);
                        initPushText();
                    } else {
                        Toast.makeText(ChatSettingActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    // 接口：群公告开关修改
    private void remoteChangeIfShowAnnouncement() {
        // Follows the push toggle: it requests the inverse of isShowAnnounce() and, on success,
        // flips the local bit.
        if (group != null) {
            ToggleAnnouncementRequest request = new ToggleAnnouncementRequest();
            request.setGroupId(group.groupId);
            final int status = group.isShowAnnounce() ? 0 : 1;
            request.setStatus(status);
            NetInterface.doHttpRemote(this, request, new ToggleAnnouncementResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        if (status == 1) {
                            Toast.makeText(ChatSettingActivity.this, "已启用公告消息", Toast.LENGTH_SHORT).show();
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert", "已开启");
                        } else {
                            Toast.makeText(ChatSettingActivity.this, "已关闭公告消息", Toast.LENGTH_SHORT).show();
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert", "已关闭");
                        }
                        // Flips bit value 16, e.g. status 16 becomes 0, then caches the group; no
                        // view is redrawn here.
                        group.status = group.status ^ 16;
                        Cache.cacheGroup(group);
                    } else {
                        Toast.makeText(ChatSettingActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    // 远程操作 是否收藏到通讯录
    private void remoteToggleCollect() {
        // Requests the inverse of isCollected(); toasts go through ToastUtils instead of Toast.
        if (group != null) {
            ToggleCollectRequest request = new ToggleCollectRequest();
            request.setGroupId(group.groupId);
            final int status = group.isCollected() ? 0 : 1;
            request.setStatus(status);

            NetInterface.doHttpRemote(this, request, new ToggleCollectResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        if (status == 1) {
                            ToastUtils.showMessage(ChatSettingActivity.this, "已保存到通讯录");
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_favorite", "已开启");
                        } else {
                            ToastUtils.showMessage(ChatSettingActivity.this, "已取消保存");
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_favorite", "已关闭");
                        }
                        // Flips bit value 8, e.g. status 10 becomes 2, caches the group and
                        // redraws the checkbox from isCollected().
                        group.status = group.status ^ 8;
                        Cache.cacheGroup(group);
                        initCollectText(group.isCollected());
                    } else {
                        ToastUtils.showMessage(ChatSettingActivity.this, "操作失败");
                    }
                }
            });
        }
    }

    // 接口：更新群名称
    private void remoteUpdateName(final String groupName) {
        // On success the new name is stored in group, cached and shown in the name row. Whether it
        // succeeds or fails, a screen launched with IsSetName closes once the reply arrives.
        if (group != null) {
            UpdateGroupNameRequest request = new UpdateGroupNameRequest();
            request.setGroupId(group.groupId);
            request.setGroupName(groupName);
            NetInterface.doHttpRemote(this, request, new UpdateGroupNameResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        group.groupName = groupName;
                        Cache.cacheGroup(group);
                        TextView textView = (TextView) findViewById(R.id.groupName_editor);
                        textView.setText(groupName);
                        TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_namemodify_ok");
                    } else {
                        Toast.makeText(ChatSettingActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                    if (isSetName) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Grid adapter over its own LinkedList copy of the members plus any control tiles; init
     * replaces the contents and addItem appends, and both notify the grid. setDelete does not
     * notify, so callers follow it with init to redraw.
     */
    class ParticipantAdapter extends BaseAdapter {

        boolean isDelete = false;

        List<PersonDetail> persons = new LinkedList<PersonDetail>();

        /**
         * Copies the given list, so later changes to the caller's list reach the grid only through
         * init.
         */
        ParticipantAdapter(List<PersonDetail> user) {
            persons.addAll(user);
            isDelete = false;
        }

        /**
         * Called by addBtn and addControlBtn to append a control tile, and refreshes the grid at
         * once.
         */
        public void addItem(PersonDetail person) {
            if (persons == null) {
                persons = new LinkedList<PersonDetail>();
            }
            persons.add(person);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private PersonDetail getMe() {
            Me me = Me.get();
            PersonDetail person = new PersonDetail();
            person.id = me.id;
            person.name = me.name;
            person.photoId = me.photoId;
            person.photoUrl = me.photoUrl;
            person.hasOpened = 1;
            person.logoBitmap = me.logoBitmap;
            return person;
        }

        /**
         * Reuses row views through the ViewHolder kept in the view's tag. Because rows are
         * recycled, the delete button's visibility and tag are set on both branches, so a hidden
         * button never keeps a previous row's id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            System.out.println("getview...position=" + position);
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fag_xtchat_setting_participant, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.photo);
                holder.available = (ImageView) convertView.findViewById(R.id.person_available);
                holder.personName = (TextView) convertView.findViewById(R.id.personName);
                holder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
                holder.personDelete = convertView.findViewById(R.id.person_deleted);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PersonDetail user = persons.get(position);
            if (user != null) {
                holder.personName.setText(user.name);
                holder.photo.setTag(user.id);

                // hasOpened == -1 shows the deleted marker and hides the availability icon.
                if (user.hasOpened == -1) {
                    holder.available.setVisibility(View.GONE);
                    holder.personDelete.setVisibility(View.VISIBLE);
                } else {
                    holder.personDelete.setVisibility(View.GONE);
                }
                // In delete mode every row except the current user's gets a delete button tagged
                // with its id, which deleteBtnOnClickListener reads. The tiles are not in the list
                // in delete mode, because init dropped them.
                if (isDelete() && !Me.get().id.equals(user.id)) {
                    holder.deleteBtn.setVisibility(View.VISIBLE);
                    holder.deleteBtn.setTag(user.id);
                    holder.deleteBtn.setOnClickListener(deleteBtnOnClickListener);
                } else {
                    holder.deleteBtn.setTag(null);
                    holder.deleteBtn.setVisibility(View.GONE);
                }

                // Control tiles draw fixed drawables with an empty URL. Real people load a photo
                // resized with 180 through getResizeUrl, with a default picture as placeholder.
                if (ADD.equals(user.id)) {
                    ImageLoaderUtils.displayImage("", holder.photo, R.drawable.dm_btn_info_add_normal);
                } else if (DEL.equals(user.id)) {
                    ImageLoaderUtils.displayImage("", holder.photo, R.drawable.dm_btn_info_delete_normal);
                } else {
                    String url = ImageLoaderUtils.getResizeUrl(user.photoUrl, 180);
                    ImageLoaderUtils.displayImage(url, holder.photo, R.drawable.common_img_userpic_normal);
                }
            }
            return convertView;
        }

        /**
         * Replaces every item, control tiles included; callers re-add the tiles with addControlBtn
         * when not in delete mode.
         */
        public void init(List<PersonDetail> persons) {
            this.persons.clear();
            this.persons.addAll(persons);
            notifyDataSetChanged();
        }

        private boolean isContainMe(List<PersonDetail> persons) {
            boolean res = false;
            for (PersonDetail person : persons) {
                if (person != null && person.id != null && person.id.equals(Me.get().id)) {
                    res = true;
                    break;
                }
            }

            return res;
        }

        public boolean isDelete() {
            return isDelete;
        }

        public void setDelete(boolean isDelete) {
            this.isDelete = isDelete;
        }

        /**
         * Caches the row's child views, so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {

            ImageView available;

            View personDelete;

            TextView personName;

            Button deleteBtn;

            ImageView photo;
        }

    }

}
