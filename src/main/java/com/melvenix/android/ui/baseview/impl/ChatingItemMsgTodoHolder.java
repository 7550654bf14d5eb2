package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

/**
 * Fields are package-private so the binder in the same package reads and writes them directly.
 */
public class ChatingItemMsgTodoHolder extends HolderItemViews {

    View itemDetail;
    TextView tvMsgDate;
    ImageView avatar;
    TextView tvTitle;
    TextView tvTime;
    TextView tvContent;
    View itemtodoDetail;
    ImageView sysIconavatar;
    TextView tvtodoTitle;
    ImageView ivopnion;
    TextView tvContentDetail1;
    TextView tvContentDetail2;
    TextView tvContentDetail3;
    TextView tvContentDetail4;
    TextView tvContentDetail5;
    TextView tvContentDetail6;

    public ChatingItemMsgTodoHolder(View convertView) {
        super(convertView);
        itemDetail = convertView
                .findViewById(R.id.xtchating_item_msg_todo_detail);
        tvMsgDate = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_todo_tv_msgdate);
        avatar = (ImageView) convertView
                .findViewById(R.id.xtchating_item_msg_todo_avatar);
        tvTitle = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_todo_tv_title);
        tvTime = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_todo_tv_time);
        tvContent = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_todo_tv_content);
        itemtodoDetail = convertView
                .findViewById(R.id.xtchating_item_msg_done_detail);
        sysIconavatar = (ImageView) convertView
                .findViewById(R.id.xtchating_item_msg_done_avatar);
        tvtodoTitle = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_done_tv_title);
        ivopnion = (ImageView) convertView
                .findViewById(R.id.xtchating_item_msg_done_imgbt_opnion);
        // The six remark lines are filled in order from remark fields 1 to 6; done items use only
        // the first two.
        tvContentDetail1 = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_done_tv_content_field1);
        tvContentDetail2 = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_done_tv_content_field2);
        tvContentDetail3 = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_done_tv_content_field3);
        tvContentDetail4 = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_done_tv_content_field4);
        tvContentDetail5 = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_done_tv_content_field5);
        tvContentDetail6 = (TextView) convertView
                .findViewById(R.id.xtchating_item_msg_done_tv_content_field6);
    }

}
