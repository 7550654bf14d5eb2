package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * Views of one person row (layout common_member_item, also included in the colleague rows):
 * avatar, name, department line, a tick on the right and the "not opened" hint icon.
 */
public class CommonMemberHolder {
	public ImageView avatar;
	public TextView tvName;
	public TextView tvDepartment;
	public ImageView rightIcon;
	public ImageView leftIcon;
	public ImageView openedHintIcon;

	public CommonMemberHolder(View view) {
		avatar = (ImageView) view.findViewById(R.id.common_member_item_iv_avatar);
		tvName = (TextView) view.findViewById(R.id.common_member_item_tv_name);
		tvDepartment = (TextView) view.findViewById(R.id.common_member_item_tv_department);
		rightIcon = (ImageView) view.findViewById(R.id.common_member_item_iv_righticon);
		leftIcon = (ImageView) view.findViewById(R.id.common_member_item_iv_lefticon);
		openedHintIcon = (ImageView) view.findViewById(R.id.common_member_item_iv_open);
	}

	/** A person row: convertView when given, else a new one holding its holder in the tag. */
	public static View initConvertView(Context ctx, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.common_member_item, null);
			convertView.setTag(new CommonMemberHolder(convertView));
		}
		return convertView;
	}

	public static CommonMemberHolder returnHolder(View view) {
		Object tag = view.getTag();
		if (tag instanceof CommonMemberHolder) {
			return (CommonMemberHolder) tag;
		}
		CommonMemberHolder holder = new CommonMemberHolder(view);
		view.setTag(holder);
		return holder;
	}
}
