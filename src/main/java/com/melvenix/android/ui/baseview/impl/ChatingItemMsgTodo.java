package com.melvenix.android.ui.baseview.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.View;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseViewTemplate;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.emp.net.message.mcloud.AppSaoEWMRequest;
import com.dornemex.emp.net.message.mcloud.AppSaoEWMResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;

public class ChatingItemMsgTodo extends BaseViewTemplate<RecMessageItem, ChatingItemMsgTodoHolder> {
    /**
     * Optional receiver for long presses on either panel; while it is null, long presses are not
     * consumed.
     */
    private onTodoLongClickListener mListener = null;

    /**
     * The holder this class reads as mHolder is prepared by the base template's initViewHolder,
     * and returnNewViewHolder supplies its concrete type, so the row is ready to bind as soon as
     * this returns.
     */
    public static ChatingItemMsgTodo getInstance(View convertView) {
        ChatingItemMsgTodo item = new ChatingItemMsgTodo();
        item.initViewHolder(convertView);
        return item;
    }

    @Override
    public ChatingItemMsgTodoHolder returnNewViewHolder(View convertView) {
        return new ChatingItemMsgTodoHolder(convertView);
    }

    public void setMyTime(RecMessageItem curItem, RecMessageItem preItem) {

        if (preItem == null) {
            if (!curItem.isTodoStatus() && !curItem.isDoneStatus()) {
                mHolder.tvMsgDate.setText(DateUtils.getFormatMyChDayStr(curItem.sendTime));
                mHolder.tvMsgDate.setVisibility(View.VISIBLE);
            } else {
                mHolder.tvMsgDate.setVisibility(View.GONE);
            }
        } else {
            if (!DateUtils.isSameDay(preItem.sendTime, curItem.sendTime)) {
                if (!curItem.isTodoStatus() && !curItem.isDoneStatus()) {
                    mHolder.tvMsgDate.setText(DateUtils.getFormatMyChDayStr(curItem.sendTime));
                    mHolder.tvMsgDate.setVisibility(View.VISIBLE);
                } else {
                    mHolder.tvMsgDate.setVisibility(View.GONE);
                }
            } else {
                mHolder.tvMsgDate.setVisibility(View.GONE);
            }
        }
        // Hides the notice panel for every item; bindView makes it visible again only for notice
        // items, so notice rows show only if bindView runs after this.
        mHolder.itemDetail.setVisibility(View.GONE);
    }

    @Override
    public void bindView(final RecMessageItem data) {
        // A row without attachments returns here with no reset, keeping whatever views and
        // listeners an earlier bind left on it.
        if (data.param == null || data.param.isEmpty()) return;

        // Only the first attachment feeds the row; any further entries in param are ignored.
        final MessageAttach attach = data.param.get(0);

        if (data.isTodoStatus()) {
            mHolder.itemDetail.setVisibility(View.GONE);
            mHolder.itemtodoDetail.setVisibility(View.VISIBLE);
            mHolder.tvtodoTitle.setText(attach.name);
            mHolder.sysIconavatar.setImageResource(MessageAttach.getTodoMsgFromSysIcon(attach.todoMsgFromSys));
            mHolder.ivopnion.setVisibility(View.GONE);
            if (!StringUtils.isBlank(attach.todoMsgRemark1)) {
                mHolder.tvContentDetail1.setVisibility(View.VISIBLE);
                mHolder.tvContentDetail1.setText(attach.todoMsgRemark1);
            } else {
                mHolder.tvContentDetail1.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(attach.todoMsgRemark2)) {
                mHolder.tvContentDetail2.setVisibility(View.VISIBLE);
                mHolder.tvContentDetail2.setText(attach.todoMsgRemark2);
            } else {
                mHolder.tvContentDetail2.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(attach.todoMsgRemark3)) {
                mHolder.tvContentDetail3.setVisibility(View.VISIBLE);
                mHolder.tvContentDetail3.setText(attach.todoMsgRemark3);
            } else {
                mHolder.tvContentDetail3.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(attach.todoMsgRemark4)) {
                mHolder.tvContentDetail4.setVisibility(View.VISIBLE);
                mHolder.tvContentDetail4.setText(attach.todoMsgRemark4);
            } else {
                mHolder.tvContentDetail4.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(attach.todoMsgRemark5)) {
                mHolder.tvContentDetail5.setVisibility(View.VISIBLE);
                mHolder.tvContentDetail5.setText(attach.todoMsgRemark5);
            } else {
                mHolder.tvContentDetail5.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(attach.todoMsgRemark6)) {
                mHolder.tvContentDetail6.setVisibility(View.VISIBLE);
                mHolder.tvContentDetail6.setText(attach.todoMsgRemark6);
            } else {
                mHolder.tvContentDetail6.setVisibility(View.GONE);
            }
        }

        if (data.isDoneStatus()) {
            mHolder.itemDetail.setVisibility(View.GONE);
            mHolder.itemtodoDetail.setVisibility(View.VISIBLE);
            mHolder.tvtodoTitle.setText(attach.name);
            mHolder.ivopnion.setVisibility(View.VISIBLE);
            mHolder.tvContentDetail3.setVisibility(View.GONE);
            mHolder.tvContentDetail4.setVisibility(View.GONE);
            mHolder.tvContentDetail5.setVisibility(View.GONE);
            mHolder.tvContentDetail6.setVisibility(View.GONE);
            mHolder.ivopnion.setImageResource(MessageAttach
                    .getDoneMsgOpinion(attach.todoMsgOpinion));
            mHolder.sysIconavatar.setImageResource(MessageAttach
                    .getTodoMsgFromSysIcon(attach.todoMsgFromSys));
            if (!StringUtils.isBlank(attach.todoMsgRemark1)) {
                mHolder.tvContentDetail1.setVisibility(View.VISIBLE);
                mHolder.tvContentDetail1.setText(attach.todoMsgRemark1);
            } else {
                mHolder.tvContentDetail1.setVisibility(View.GONE);
            }
            if (!StringUtils.isBlank(attach.todoMsgRemark2)) {
                mHolder.tvContentDetail2.setVisibility(View.VISIBLE);
                mHolder.tvContentDetail2.setText(attach.todoMsgRemark2);
            } else {
                mHolder.tvContentDetail2.setVisibility(View.GONE);
            }
        } else if (data.isNoticeStatus()) {
            mHolder.itemDetail.setVisibility(View.VISIBLE);
            mHolder.itemtodoDetail.setVisibility(View.GONE);
            ImageLoaderUtils.displayImage(attach.picUrl, mHolder.avatar, R.drawable.small_image_icon_r);
            mHolder.tvTitle.setText(attach.title);
            mHolder.tvTime.setText(DateUtils.getFormatMdHmStr(attach.dateTime));
            SpannableString ss = VerifyTools.getHighLightText(attach.name, "\\[(.*?)\\]\\n", mHolder.tvContent.getContext().getResources().getColor(R.color.high_text_color), true);
            mHolder.tvContent.setText(ss);
        }
        // Listeners are set on every bind so that they capture the current data and attach rather
        // than those of an earlier bind on the same view.
        mHolder.itemDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeUtil.gotoLightAppOrScheme(mHolder.itemDetail.getContext(), attach.value, attach.appid, attach.name, attach.title);
            }
        });

        mHolder.itemDetail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns true to consume the press only when a listener exists; the listener's
                // own boolean result is not used.
                if (mListener != null) {
                    mListener.onLongClick(data);
                    return true;
                }
                return false;
            }
        });

        mHolder.itemtodoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attach.value.startsWith("cloudhub://addgroup")) {
                    if (data.isTodoStatus()) {
                        AlertDialog.Builder dialog = DialogFactory
                                .getAlertDialogBuilder(mHolder.itemtodoDetail
                                        .getContext());
                        // Title and button labels are literal Chinese text: a friendly-notice
                        // title, agree on the positive button and reject on the negative one.
                        dialog.setTitle("温馨提示");
                        dialog
                                .setMessage(attach.value.split(",")[6])
                                .setPositiveButton("同意",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface _dialog, int id) {
                                                //同意
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            AppSaoEWMRequest appsaoerwmRequest = new AppSaoEWMRequest();
                                                            appsaoerwmRequest.setGroupid(attach.value.split(",")[3]);
                                                            appsaoerwmRequest.setCreator(attach.value.split(",")[2]);
                                                            appsaoerwmRequest.setUpdatFlag("Y");
                                                            appsaoerwmRequest.setUuid(attach.value.split(",")[1]);
                                                            appsaoerwmRequest.setEid(attach.value.split(",")[5]);
                                                            appsaoerwmRequest.setUserid(attach.value.split(",")[4]);
                                                            appsaoerwmRequest.setUserName(UserPrefs.getLoginUserName());
                                                            appsaoerwmRequest.setPassword(UserPrefs.getLoginUserPsd());
                                                            appsaoerwmRequest.setOpenToken(AppSPConfigModule.getInstance().fetchString("openToken"));
                                                            AppSaoEWMResponse appsaoerwmResponse = new AppSaoEWMResponse();
                                                            HttpRemoter.doRemote(appsaoerwmRequest, appsaoerwmResponse);
                                                            // Only response data equal to "5" counts as approval
                                                            // success; any other value, or an exception, shows
                                                            // the failure toast.
                                                            if ("5".equals(appsaoerwmResponse.getData())) {
                                                                ToastUtils.showMessage(mHolder.itemtodoDetail.getContext(), "审批入群通过！", 0);
                                                            } else {
                                                                ToastUtils.showMessage(mHolder.itemtodoDetail.getContext(), "审批入群失败！", 0);
                                                            }
                                                        } catch (Exception e) {
                                                            ToastUtils.showMessage(mHolder.itemtodoDetail.getContext(), "审批入群失败！", 0);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        })
                                .setNegativeButton("驳回",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface _dialog, int id) {
                                                //驳回
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            AppSaoEWMRequest appsaoerwmRequest = new AppSaoEWMRequest();
                                                            appsaoerwmRequest.setGroupid(attach.value.split(",")[3]);
                                                            appsaoerwmRequest.setCreator(attach.value.split(",")[2]);
                                                            appsaoerwmRequest.setUpdatFlag("N");
                                                            appsaoerwmRequest.setUuid(attach.value.split(",")[1]);
                                                            appsaoerwmRequest.setEid(attach.value.split(",")[5]);
                                                            appsaoerwmRequest.setUserid(attach.value.split(",")[4]);
                                                            appsaoerwmRequest.setUserName(UserPrefs.getLoginUserName());
                                                            appsaoerwmRequest.setPassword(UserPrefs.getLoginUserPsd());
                                                            appsaoerwmRequest.setOpenToken(AppSPConfigModule.getInstance().fetchString("openToken"));
                                                            AppSaoEWMResponse appsaoerwmResponse = new AppSaoEWMResponse();
                                                            HttpRemoter.doRemote(appsaoerwmRequest, appsaoerwmResponse);
                                                            // Here success is response data equal to "3";
                                                            // anything else, or an exception, shows the
                                                            // reject-failed toast.
                                                            if ("3".equals(appsaoerwmResponse.getData())) {
                                                                ToastUtils.showMessage(mHolder.itemtodoDetail.getContext(), "已驳回入群申请！", 0);
                                                            } else {
                                                                ToastUtils.showMessage(mHolder.itemtodoDetail.getContext(), "驳回入群申请失败！", 0);
                                                            }
                                                        } catch (Exception e) {
                                                            ToastUtils.showMessage(mHolder.itemtodoDetail.getContext(), "驳回入群申请失败！", 0);
                                                        }
                                                    }
                                                }).start();

                                            }

                                        });
                        dialog.show();
                    } else if (data.isDoneStatus()) {
                        ToastUtils.showMessage(mHolder.itemtodoDetail.getContext(), "您已经审核过了！", 0);
                    }
                } else {
                    // All other links open through SchemeUtil with the attachment's value, app id,
                    // name and title, the same call the notice card makes.
                    SchemeUtil.gotoLightAppOrScheme(mHolder.itemtodoDetail.getContext(), attach.value, attach.appid, attach.name, attach.title);
                }
            }
        });

        // Same long-press rule as the notice card, reporting the same bound message.
        mHolder.itemtodoDetail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onLongClick(data);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops long presses from being consumed.
     */
    public void setOnTodoLongClickListener(onTodoLongClickListener listener) {
        mListener = listener;
    }

    /**
     * Callback for long presses on a row, receiving the message bound to that row.
     */
    public interface onTodoLongClickListener {
        boolean onLongClick(RecMessageItem data);
    }
}
