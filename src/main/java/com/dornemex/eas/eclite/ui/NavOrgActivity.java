/*
 * Browses an organization tree one level at a time and lets the user view or pick people from it.
 * remoteLoadOrg fetches a level. A level with child units is pushed to the front of orgInfoQueue,
 * kept in curResp and drawn by refreshUI, which fills a header with that unit's people and a list
 * with its children. A level without children is handed to a person picker or a last-level screen.
 * Back and the title's left button go through gotoParentOrg. mSelectedPersons is shared by the
 * header rows, the picker's result and finish, which returns it to the caller.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTColleagueAdapter;
import com.melvenix.android.ui.fragment.XTNavOrgLastFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.message.OrgTreeInfoRequest;
import com.dornemex.eas.eclite.message.OrgTreeInfoResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class NavOrgActivity extends SwipeBackActivity {

    /**
     * Current selection; it comes from the "intent_selected_person" extra or starts empty, and is
     * changed in place by header clicks and by the picker's result.
     */
    private List<PersonDetail> mSelectedPersons;
    OrgTreeInfoResponse orgTreeResp;
    private LinearLayout list_dividing_line;
    private LinearLayout person_select_header_layout;
    private View list_top_container1;
    private HorizontalScrollView horizontalScoll_view;
    private LinearLayout selectedPersonLayout;
    private Activity that = this;
    private ListView orgListView = null;
    private OrgListAdapter orgListAdapter = null;
    private View footerView;
    /**
     * Levels that had child units, newest at index 0; when no start orgId is given, gotoParentOrg
     * pops index 0 and redraws the new head.
     */
    private List<OrgTreeInfoResponse> orgInfoQueue = null;
    /**
     * Static flag that is true from onCreate until onDestroy of the most recent instance.
     */
    public static boolean openStatusActivity = false;
    private static final int REQ_PERSON_INFO = 1;
    private ListView orgPersonListView;
    private XTColleagueAdapter personAdapter;
    /**
     * Start org from the "orgId" extra; "" asks for the root and also makes gotoParentOrg pop
     * orgInfoQueue instead of loading a parent by id.
     */
    private String orgId = "";
    String charNumCompare;
    private TreeMap<String, List<PersonDetail>> person_detail_fav;
    private List<PersonDetail> sortedPersonDetails;
    /**
     * Passed to the last-level screen; it is set false only when a childless level has a blank
     * parent id.
     */
    private boolean isOrgItemClick = true;
    /**
     * Latest level used for parent navigation; gotoParentOrg reads its parent id.
     */
    private OrgTreeInfoResponse curResp = null;
    /**
     * Stays false until a response passes the hand-off checks; while false, a childless level that
     * has a parent id loads that parent first.
     */
    private boolean isload = false;
    /**
     * Set once the parent id to load is blank, so the next back press closes the activity.
     */
    private boolean isFirstPrant = false;
    protected boolean myFlag;
    private boolean isFromPersonSelect = false;
    private String fromwhere = "";
    private boolean isConfirmToShare = false;
    private boolean isOrgTreeBlank = true;//组织架构是否为空
    private boolean isNoHeaderPeople = true;//头上是否没有人员
    public static final int REQ_NAVORG_LAST = 1;
    private boolean isMult = true; //是否多选
    private LinearLayout ly_org_footer;
    /**
     * In single-choice mode, the header row whose tick marks the one selected person, so its tick
     * can be cleared when another row is picked.
     */
    private View convertViewls;

    @Override
    public void finish() {
    	// Every finish() call first stores the selection as the result; paths that must keep a
    	// different result call super.finish() directly.
    	sendSelectResult();
        super.finish();
    }

    private void sendSelectResult() {
        Intent data = new Intent();
        // The selection is returned under the same key the picker uses for its own result.
        data.putExtra("intent_selected_from", (Serializable) (mSelectedPersons));
        setResult(RESULT_OK, data);
    }

    private void gotoParentOrg() {

        // With a start orgId, going back means loading the parent by id. Without one, it means
        // popping the cached levels, for example [C, B, A] becomes [B, A] and B is redrawn.
        if (curResp != null && !"".equals(orgId)) {
            if (isFirstPrant) {
                finish();
            } else {
                OrgInfo orgInfo = new OrgInfo();
                orgInfo.setId(curResp.getParentId());
                orgInfo.setName("ParentOrg");
                // A blank parent id means this request has no real parent to load, so the flag
                // makes the following back press finish.
                if (curResp.getParentId() == null || "".equals(curResp.getParentId())) {
                    isFirstPrant = true;
                }
                remoteLoadOrg(orgInfo);
            }
        } else {
            // The queue may still be empty if no level with children has arrived, so the removal
            // is guarded.
            if (!orgInfoQueue.isEmpty()) {
                orgInfoQueue.remove(0);
            }
            if (orgInfoQueue.isEmpty()) {
                finish();
            } else {
                OrgTreeInfoResponse resp = orgInfoQueue.get(0);
                // Redraws a cached response without a network call.
                refreshUI(resp, false);
            }
        }

    }

    /**
     * onCreate schedules the first load through this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the layout, reads the intent extras, builds the org list with its header and
        // footer, schedules the first load and sets up the people list.
        setContentView(R.layout.xt_nav_org_activity);
        orgInfoQueue = new LinkedList<OrgTreeInfoResponse>();
        openStatusActivity = true;

        // Multiple choice is the default when the extra is absent.
        isMult = getIntent().getBooleanExtra("is_multiple_choice", true);
        isConfirmToShare = getIntent().getBooleanExtra("intent_is_confirm_to_share", false);
        isFromPersonSelect = getIntent().getBooleanExtra("intent_is_from_person_select", false);
        fromwhere = getIntent().getStringExtra("fromwhere");
        mSelectedPersons = (List<PersonDetail>) getIntent().getSerializableExtra("intent_selected_person");
        // A missing extra becomes an empty list, so later contains, add and clear calls have a
        // list to work on.
        if (mSelectedPersons == null) {
            mSelectedPersons = new ArrayList<PersonDetail>();
        }

        String orgid = getIntent().getStringExtra("orgId");

        // A blank extra keeps orgId as "", which requests the root.
        if (!StringUtils.isBlank(orgid)) {
            this.orgId = orgid;
        }

        LayoutInflater inflater = LayoutInflater.from(NavOrgActivity.this);
        // One header view holds both people layouts; list_top_container1 stays hidden until a
        // level with people is drawn.
        View headerView = inflater.inflate(R.layout.xt_nav_org_quick_person, null);
        person_select_header_layout = (LinearLayout) headerView.findViewById(R.id.person_select_header_layout);
        horizontalScoll_view = (HorizontalScrollView) headerView.findViewById(R.id.horizontalScoll_view1);
        selectedPersonLayout = (LinearLayout) headerView.findViewById(R.id.selected_person_layout1);
        list_dividing_line = (LinearLayout) headerView.findViewById(R.id.list_dividing_line);
        list_top_container1 = headerView.findViewById(R.id.list_top_container1);
        list_top_container1.setVisibility(View.GONE);


        orgListAdapter = new OrgListAdapter(this);
        orgListView = (ListView) findViewById(R.id.org_list);
        // Header and footer are added before setAdapter, which older ListView versions require.
        orgListView.addHeaderView(headerView);
        footerView = inflater.inflate(R.layout.xt_nav_org_list_footer, null);
        ly_org_footer = (LinearLayout) footerView.findViewById(R.id.ly_org_footer);
        // The footer starts hidden; refreshUI hides it and empties it again on every redraw.
        footerView.setVisibility(View.GONE);
        orgListView.addFooterView(footerView);
        orgListView.setAdapter(orgListAdapter);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null org makes remoteLoadOrg request the start org, or the root when orgId is
                // "".
                remoteLoadOrg(null);
            }
        }, 100);

        sortedPersonDetails = new ArrayList<PersonDetail>();
        personAdapter = new XTColleagueAdapter(that, sortedPersonDetails, true, true, false);
        orgPersonListView = (ListView) findViewById(R.id.org_last_listview);
        orgPersonListView.setAdapter(personAdapter);
        orgPersonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header, so the click position indexes sortedPersonDetails
                // directly.
                ActivityIntentTools.gotoPersonInfoActivity(that, sortedPersonDetails.get(position));
            }
        });

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The left button walks up the tree like the back key, and the right "close" button
        // finishes, which returns the selection.
        getTitleBar().setTopTitle("组织架构");
        getTitleBar().setRightBtnText("关闭");
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoParentOrg();
            }
        });
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag that onCreate set.
        openStatusActivity = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key walks up the org tree instead of closing directly
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Consuming the key keeps the platform from closing the activity; gotoParentOrg
            // decides when to finish.
            gotoParentOrg();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Renders one child unit per row with its name and person count; tapping a row loads that
     * unit.
     */
    private class OrgListAdapter extends CommonListAdapter<OrgInfo> {

        public OrgListAdapter(Context context) {
            super(context, R.layout.xt_nav_org_list_item);
        }

        class ViewHolder {
            TextView orgName;
            TextView org_code_text;
            TextView orgPersonCount;
            View dividingLine;
        }

        @Override
        protected void render(final OrgInfo item, View bindView, int position) {
            // The ViewHolder is cached in the view's tag so recycled rows skip the findViewById
            // lookups.
            ViewHolder viewHolder = (ViewHolder) bindView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.orgName = (TextView) bindView.findViewById(R.id.org_name);
                viewHolder.org_code_text = (TextView) bindView.findViewById(R.id.org_code_text);
                viewHolder.orgPersonCount = (TextView) bindView.findViewById(R.id.org_person_count);
                viewHolder.dividingLine = bindView.findViewById(R.id.list_dividing_line);
                bindView.setTag(viewHolder);
            }

            viewHolder.orgName.setText(item.getName());

            // 可展开组织下载人员 item个数
            String personNum = item.getPersonCount();
            viewHolder.orgPersonCount.setText(personNum);
            // getCount() counts only this adapter's items, so the last unit row hides its divider
            // while the list footer is not counted.
            if (position == getCount() - 1) {
                viewHolder.dividingLine.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.dividingLine.setVisibility(View.VISIBLE);
            }
            // The listener is set on every bind so a recycled row captures the item it currently
            // shows.
            bindView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isOrgItemClick = true;
                    remoteLoadOrg(item);
                }
            });
        }
    }

    /**
     * Fills the header with a level's people in one of two forms. In selection mode it shows
     * vertical rows with tick icons. Otherwise it shows a horizontal strip of avatars that open a
     * person's profile.
     */
    private void refreshQuickPersonUI(List<PersonDetail> personDetails) {
        if (isFromPersonSelect) {
            person_select_header_layout.removeAllViews();
            list_top_container1.setVisibility(View.GONE);
            // Null or empty keeps the container hidden; isNoHeaderPeople is only ever set to
            // false, never back.
            if (personDetails == null || personDetails.size() == 0) {
                list_top_container1.setVisibility(View.GONE);
            } else {
                isNoHeaderPeople = false;
                list_top_container1.setVisibility(View.VISIBLE);

                for (final PersonDetail personDetail : personDetails) {
                    final PersonDetail person = personDetail;
                    if (person != null) {
                        // The signed-in user is skipped, so they can't be picked from this header.
                        if (Me.get().id.equals(personDetail.id)) {

                        } else {
                            LayoutInflater inflater = LayoutInflater.from(NavOrgActivity.this);
                            final View convertView = inflater.inflate(R.layout.common_member_item, null);
                            convertView.setTag(person);
                            final ImageView photo = (ImageView) convertView
                                    .findViewById(R.id.common_member_item_iv_avatar);

                            final ImageView openedHintIcon = (ImageView) convertView
                                    .findViewById(R.id.common_member_item_iv_open);
                            TextView person_name = (TextView) convertView.findViewById(R.id.common_member_item_tv_name);
                            TextView person_department = (TextView) convertView
                                    .findViewById(R.id.common_member_item_tv_department);
                            final ImageView righticon = (ImageView) convertView
                                    .findViewById(R.id.common_member_item_iv_righticon);
                            final ImageView lefticon = (ImageView) convertView
                                    .findViewById(R.id.common_member_item_iv_lefticon);
                            righticon.setVisibility(View.GONE);
                            lefticon.setVisibility(View.VISIBLE);
                            openedHintIcon.setVisibility(person.hasOpened() ? View.GONE : View.VISIBLE);
                            // A person already in the selection starts ticked; contains relies on
                            // PersonDetail's equals.
                            if (mSelectedPersons.contains(person)) {
                                lefticon.setImageResource(R.drawable.file_img_tick_down);
                                if (isMult){

                                }else {
                                    convertViewls = convertView;
                                }
                            } else {
                                lefticon.setImageResource(R.drawable.file_img_tick_normal);
                            }
                            String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
                            ImageLoaderUtils.displayImage(url, photo, R.drawable.common_img_userpic_normal, false, 10);
                            // The literal text "null" is treated like a missing name and shows as
                            // empty.
                            if (com.melvenix.android.util.StringUtils.hasText(person.name) && !"null".equals(person.name)) {
                                person_name.setText(person.name);
                            } else {
                                person_name.setText("");
                            }
                            if (com.melvenix.android.util.StringUtils.hasText(person.department)
                                    && !"null".equals(person.department)) {
                                person_department.setText(person.department);
                            } else {
                                person_department.setText("");
                            }
                            convertView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Toggles the person. In single choice, if A is selected and B
                                    // is tapped, the list is cleared, A's remembered row is
                                    // unticked, B's row is remembered, and B is added. In multiple
                                    // choice the person is simply added.
                                    if (mSelectedPersons.contains(person)) {
                                        mSelectedPersons.remove(person);
                                        lefticon.setImageResource(R.drawable.file_img_tick_normal);
                                    } else {
                                        if (isMult){

                                        }else {
                                            mSelectedPersons.clear();
                                            if (convertViewls != null){
                                                ImageView checkBox = (ImageView) convertViewls
                                                        .findViewById(R.id.common_member_item_iv_lefticon);
                                                checkBox.setImageResource(R.drawable.file_img_tick_normal);
                                            }
                                            convertViewls = convertView;

                                        }
                                        mSelectedPersons.add(person);
                                        lefticon.setImageResource(R.drawable.file_img_tick_down);
                                    }


                                }
                            });
                            // A thin divider view goes after each row; its height comes from the
                            // frame-line dimension.
                            View line_view = new View(this);
                            line_view.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
                            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                                    getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
                            line_view.setLayoutParams(params);
                            person_select_header_layout.addView(convertView);
                            person_select_header_layout.addView(line_view);
                        }
                    }
                }
                // Selection mode shows the vertical rows and hides the avatar strip and divider.
                person_select_header_layout.setVisibility(View.VISIBLE);
                horizontalScoll_view.setVisibility(View.GONE);
                list_dividing_line.setVisibility(View.GONE);
            }
        }
        else {
            // The divider's params are collapsed to zero first, then set to 0.5dp high with a 5dp
            // top margin only when people exist.
            LinearLayout.LayoutParams layout=((LinearLayout.LayoutParams) list_dividing_line.getLayoutParams());
            layout.topMargin = 0;
            layout.height = 0;
            selectedPersonLayout.removeAllViews();
            list_top_container1.setVisibility(View.GONE);
            if (personDetails == null || personDetails.size() == 0) {
                list_top_container1.setVisibility(View.GONE);
            } else {
                isNoHeaderPeople = false;
                layout.height = DensityUtil.dip2px(this, 0.5f);
                layout.topMargin = DensityUtil.dip2px(this, 5);
                list_top_container1.setVisibility(View.VISIBLE);
                selectedPersonLayout.removeAllViews();
                for (final PersonDetail personDetail : personDetails) {
                    final PersonDetail p = personDetail;
                    if (p != null) {
                        LayoutInflater inflater = LayoutInflater.from(NavOrgActivity.this);
                        View convertView = inflater.inflate(R.layout.xt_nav_org_quick_person_item, null);
                        convertView.setTag(p);
                        ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
                        TextView person_name = (TextView) convertView.findViewById(R.id.person_name);
                        String url = "";
                        // A blank photo url is passed to the loader as "" instead of being
                        // resized.
                        if (!StringUtils.isBlank(p.photoUrl)) {
                            url = ImageLoaderUtils.getResizeUrl(p.photoUrl, 180);
                        }
                        person_name.setText(p.name);
                        ImageLoaderUtils.displayImage(url, photo, R.drawable.common_img_userpic_normal, false, 10);
                        // The shared click listener reads the person from the photo's tag.
                        photo.setTag(p);
                        photo.setOnClickListener(quickPersonOnClickListener);
                        selectedPersonLayout.addView(convertView);
                    }
                }
                person_select_header_layout.setVisibility(View.GONE);
                horizontalScoll_view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshUI(OrgTreeInfoResponse orgTreeResp, boolean isfooter) {
        // Hides and clears the footer, then redraws the header people, then the child unit rows.
        footerView.setVisibility(View.GONE);
        ly_org_footer.removeAllViews();
        refreshQuickPersonUI(orgTreeResp.getPerdetail());
        orgListAdapter.reload(orgTreeResp.getChildren());
    }

    private View.OnClickListener quickPersonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views without a PersonDetail tag are ignored.
            PersonDetail personDetail = (PersonDetail) v.getTag();
            if (personDetail != null) {
                ActivityIntentTools.gotoPersonInfoActivityForResult(NavOrgActivity.this, personDetail, REQ_PERSON_INFO);
            }

        }
    };


    private void remoteLoadOrg(final OrgInfo org) {

        OrgTreeInfoRequest request = new OrgTreeInfoRequest();
        // A null org asks for the start org, or for the root when orgId is "".
        if (org == null) {
            if (!"".equals(orgId)) {
                request.setOrgId(orgId);
            } else {
                request.setOrgId("");
            }
        } else {
            request.setOrgId(org.getId());
        }

        // The callback has three outcomes: failure shows a toast, a level with children is drawn,
        // and a childless level is handed off or its parent is loaded.
        NetInterface.doHttpRemote(this, request, new OrgTreeInfoResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                if (!r.isSuccess()) {
                    // Failure only shows a toast naming the root or the unit; no state is changed.
                    if (org == null) {
                        Toast.makeText(NavOrgActivity.this, "加载根组织信息失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NavOrgActivity.this, "加载组织[" + org.getName() + "]信息失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    orgTreeResp = (OrgTreeInfoResponse) r;
                    if (orgTreeResp.getChildren().size() != 0) {
                        isOrgTreeBlank = false;

                        // Only levels with children enter orgInfoQueue and curResp, so back
                        // navigation never returns to a leaf.
                        curResp = orgTreeResp;
                        orgInfoQueue.add(0, orgTreeResp);
                        isOrgItemClick = true;
                        List<OrgInfo> list = orgTreeResp.getChildren();
                        for (OrgInfo info : list) {
                            // While this is the only level listed, if the start org is among the
                            // children, it is loaded at once. The list is hidden so this intermediate
                            // level is not seen.
                            if (orgInfoQueue.size() == 1 && orgId.equals(info.id)) {
                                // Hides the list while the start org itself loads, so this
                                // intermediate level is not seen.
                                myFlag = true;
                                remoteLoadOrg(info);
                                break;
                            }
                        }
                        if (myFlag) {
                            orgListView.setVisibility(View.GONE);
                            myFlag = false;
                        }


                        refreshUI(orgTreeResp, false);
                        // Whatever myFlag did, the list is made visible again 3000 ms after this
                        // level is drawn.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                orgListView.setVisibility(View.VISIBLE);
                            }
                        }, 3000);
                    } else {
                        // Example: the start org L is a leaf with parent P. The first response has
                        // no children and isload is false, so P is loaded. The tree is still
                        // blank, so nothing is handed off. P has children, and L is among them
                        // while P is the only queued level, so L is loaded again. That response
                        // finds isload true and is handed off.
                        if (!isload && !StringUtils.isBlank(orgTreeResp.getParentId())) {
                            curResp = orgTreeResp;
                            // Posting runs the parent load after this callback finishes, once
                            // curResp is already set.
                            orgListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    OrgInfo orgInfo = new OrgInfo();
                                    orgInfo.setId(curResp.getParentId());
                                    orgInfo.setName("ParentOrg");
                                    remoteLoadOrg(orgInfo);
                                }
                            });

                            // The leaf is handed off only when a level with children has already
                            // been shown here.
                            if (!isOrgTreeBlank) {
                                if (isFromPersonSelect) {
                                    gotoPersonSelectFrom(orgTreeResp);
                                } else {
                                    gotoNavOrgLastActivity(orgTreeResp);
                                }
                            }

                        } else {
                            // A childless level with a blank parent id is the top of the tree, and
                            // the last-level screen is told so through isOrgItemClick.
                            if (StringUtils.isBlank(orgTreeResp.getParentId())) {
                                isOrgItemClick = false;
                            }
                            if (isFromPersonSelect) {
                                gotoPersonSelectFrom(orgTreeResp);
                            } else {
                                gotoNavOrgLastActivity(orgTreeResp);
                            }
                            // Returning skips setting isload, so the flag changes only in the two
                            // branches above.
                            return;
                        }

                    }
                    // Set after a drawn level, or after a childless level with a parent id has
                    // started loading that parent.
                    isload = true;
                }

            }
        });

    }

    private void gotoPersonSelectFrom(OrgTreeInfoResponse orgTreeResp) {
        orgTreeResp.getPerson();
        final List<PersonDetail> originalDatas = orgTreeResp.getPerdetail();
        final Intent intent = new Intent();
        // Opens the person picker with the current selection and the level's people; request code
        // 291 is matched in onActivityResult.
        intent.setClass(this, CollectionContactActivity.class);
        intent.putExtra("is_multiple_choice", isMult);
        intent.putExtra("intent_selected_person", (Serializable) mSelectedPersons);
        intent.putExtra("intent_original_datas", (Serializable) originalDatas);
        intent.putExtra("intent_is_confirm_to_share", isConfirmToShare);
        intent.putExtra("intent_is_from_what", getResources()
                .getString(R.string.person_select_choose_item));
        intent.putExtra("intent_org_name", orgTreeResp.getName());
        intent.putExtra("fromwhere", fromwhere);
        startActivityForResult(intent, 291);
    }

    private void gotoNavOrgLastActivity(OrgTreeInfoResponse orgTreeResp) {
        final Intent intent = new Intent();
        // Opens the last-level screen with the unit's name and people, sliding in from the right.
        intent.setClass(NavOrgActivity.this, XTNavOrgLastFragmentActivity.class);
        intent.putExtra("orgName", orgTreeResp.getName());
        intent.putExtra("person", orgTreeResp.getPerdetail());
        intent.putExtra("isOrgItemClick", isOrgItemClick);
        startActivityForResult(intent, REQ_NAVORG_LAST);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // If no level with children was drawn and no header people were shown, this screen closes
        // at once through super.finish(). That call doesn't store the selection as the result.
        if (isOrgTreeBlank && isNoHeaderPeople) {
            super.finish();
        }
    }

    private void updateNewSelectedPersons(List<PersonDetail> itemsDetails) {
        // The list is cleared and refilled, not replaced, so listeners holding mSelectedPersons
        // still see the current selection; null or empty input leaves it empty.
        mSelectedPersons.clear();
        if (itemsDetails != null && itemsDetails.size() > 0) {
            mSelectedPersons.addAll(itemsDetails);
        }
        // Ticks are redrawn to match the new selection.
        updatePersonHeaderLayout(mSelectedPersons);
    }

    private void updatePersonHeaderLayout(List<PersonDetail> mSelectedPersons) {
        int count = person_select_header_layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = person_select_header_layout.getChildAt(i);
            // Divider views have no tag, so only person rows are updated.
            PersonDetail person = (PersonDetail) view.getTag();
            if (person != null) {
                ImageView tick_image = (ImageView) view.findViewById(R.id.common_member_item_iv_lefticon);
                if (mSelectedPersons.contains(person)) {
                    tick_image.setImageResource(R.drawable.common_btn_tick_down);
                } else {
                    tick_image.setImageResource(R.drawable.common_btn_tick_normal);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_NAVORG_LAST) {
            if (RESULT_OK == resultCode) {
                // RESULT_OK from the last-level screen closes this one too, through finish(),
                // which returns the selection.
                finish();
            }
        }else if (requestCode == 291) {
            // 参与人选择返回
            List<PersonDetail> itemsDetails = (List<PersonDetail>) data
                    .getSerializableExtra("intent_selected_from");
            // A confirm-to-end reply forwards the picker's whole intent as the result and skips
            // finish(), so sendSelectResult doesn't overwrite it.
            boolean is_confrim_to_end = data.getBooleanExtra("intent_is_confirm_to_end", false);
            if (is_confrim_to_end) {
                setResult(RESULT_OK, data);
                super.finish();
            } else {
                updateNewSelectedPersons(itemsDetails);
                // With nothing drawn here, the activity closes after taking the picker's
                // selection, and finish() returns that selection.
                if (isOrgTreeBlank && isNoHeaderPeople) {
                    finish();
                }
            }
        }
    }

    private void initSlideAlphabetContent() {
        // Builds one empty list per index key, "#" and A to Z; TreeMap's string order puts "#"
        // before "A".
        person_detail_fav = new TreeMap<String, List<PersonDetail>>();
        person_detail_fav.put("#", new ArrayList<PersonDetail>());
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
    }

}
