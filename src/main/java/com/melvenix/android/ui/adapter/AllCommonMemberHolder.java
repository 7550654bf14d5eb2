package com.melvenix.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Views of one conversation row (layout fag_common_item_withavatar): the big avatar or up to
 * four participant avatars, the name, the last message or draft, its time and the unread badge.
 */
public class AllCommonMemberHolder {
	private static final int[] AVATAR_IDS = { R.id.message_item_iv_photo1, R.id.message_item_iv_photo2,
			R.id.message_item_iv_photo3, R.id.message_item_iv_photo4 };

	public View itemView;
	public ImageView avatar;
	public ImageView[] avatars;
	public View avatarLine2;
	public TextView tvName;
	public TextView tvDepartment;
	public TextView tvTime;
	public TextView tvUnread;

	public AllCommonMemberHolder(View view) {
		itemView = view;
		if (view.findViewById(AVATAR_IDS[0]) != null) {
			avatars = new ImageView[AVATAR_IDS.length];
			for (int i = 0; i < AVATAR_IDS.length; i++) {
				avatars[i] = (ImageView) view.findViewById(AVATAR_IDS[i]);
			}
		}
		avatarLine2 = view.findViewById(R.id.message_item_ly_photoline2);
		avatar = (ImageView) view.findViewById(R.id.common_member_item_iv_avatar);
		tvName = (TextView) view.findViewById(R.id.common_item_withavatar_tv_name);
		tvDepartment = (TextView) view.findViewById(R.id.common_item_withavatar_tv_content);
		tvTime = (TextView) view.findViewById(R.id.common_item_withavatar_tv_time);
		tvUnread = (TextView) view.findViewById(R.id.common_item_withavatar_tv_unread);
	}

	/** The holder kept in the row's tag, made on first use; null for a view of another layout. */
	public static AllCommonMemberHolder returnHolder(View view) {
		if (view == null) {
			return null;
		}
		Object tag = view.getTag();
		if (tag instanceof AllCommonMemberHolder) {
			return (AllCommonMemberHolder) tag;
		}
		if (view.getId() != R.id.common_item_withavatar) {
			return null;
		}
		AllCommonMemberHolder holder = new AllCommonMemberHolder(view);
		view.setTag(holder);
		return holder;
	}

	/** Counts above 99 show as "99+"; 0 hides the badge. */
	public void showUnreadCount(int count) {
		if (count > 0) {
			tvUnread.setText(count > 99 ? "99+" : String.valueOf(count));
			tvUnread.setVisibility(View.VISIBLE);
		} else {
			tvUnread.setVisibility(View.GONE);
		}
	}

	/**
	 * A group chat shows one small avatar per participant photo (four at most), any other chat
	 * the single big avatar.
	 */
	public void loadAvatar(Group group) {
		List<String> urls = new ArrayList<String>();
		if (group.paticipantUrls != null) {
			for (String u : group.paticipantUrls) {
				if (u != null && u.length() > 0) urls.add(u);
			}
		}
		if (urls.isEmpty()) {
			for (PersonDetail p : group.paticipant) {
				if (p != null) urls.add(p.photoUrl);
			}
		}
		if (group.groupType != 2 && avatar != null) {
			showAvatars(0);
			avatar.setVisibility(View.VISIBLE);
			String url = urls.isEmpty() ? null : ImageLoaderUtils.getResizeUrl(urls.get(0), 180);
			ImageLoaderUtils.displayImage(url, avatar, R.drawable.common_img_userpic_normal);
			return;
		}
		if (avatar != null) {
			avatar.setVisibility(View.GONE);
		}
		int shown = Math.min(Math.max(urls.size(), 1), avatars.length);
		showAvatars(shown);
		for (int i = 0; i < shown; i++) {
			String url = i < urls.size() ? ImageLoaderUtils.getResizeUrl(urls.get(i), 180) : null;
			ImageLoaderUtils.displayImage(url, avatars[i], R.drawable.common_img_userpic_normal);
		}
	}

	private void showAvatars(int shown) {
		for (int i = 0; i < avatars.length; i++) {
			avatars[i].setVisibility(i < shown ? View.VISIBLE : View.GONE);
		}
		if (avatarLine2 != null) {
			avatarLine2.setVisibility(shown > 2 ? View.VISIBLE : View.GONE);
		}
	}

	/** The public-account entry shows the group picture in place of avatars. */
	public void showPublicAvatar() {
		showAvatars(0);
		if (avatar != null) {
			avatar.setVisibility(View.VISIBLE);
			avatar.setImageResource(R.drawable.common_img_grouppic_normal);
		}
	}

	public void setMsgContent(Group group) {
		tvDepartment.setText(getGroupContent(group, false));
		tvTime.setText(getGroupMsgTime(group));
	}

	public void setItemViewBackgroudColor(int color) {
		itemView.setBackgroundColor(color);
	}

	public void hideItemView() {
		itemView.setVisibility(View.GONE);
	}

	public void showItemView() {
		itemView.setVisibility(View.VISIBLE);
	}

	/**
	 * The line under the name: "[草稿]" and the draft when there is one, else the last message,
	 * marked "[有人@我]" while a mention is unread; withName puts the group name in front.
	 */
	public static String getGroupContent(Group group, boolean withName) {
		StringBuilder sb = new StringBuilder();
		if (group.draftMsg != null && group.draftMsg.length() > 0) {
			sb.append("[草稿]").append(group.draftMsg);
		} else {
			if (group.mentionUnreadCount > 0) {
				sb.append("[有人@我]");
			}
			if (withName && group.groupName != null) {
				sb.append(group.groupName).append(": ");
			}
			if (group.lastMsgContent != null) {
				sb.append(group.lastMsgContent);
			}
		}
		return sb.toString();
	}

	/** "HH:mm" for today, "昨天" for yesterday, else "MM-dd"; "" when the time is unknown. */
	public static String getGroupMsgTime(Group group) {
		String time = group.lastDraftTime != null && group.draftMsg != null && group.draftMsg.length() > 0
				? group.lastDraftTime : group.lastMsgSendTime;
		if (time == null || time.length() == 0) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar today = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			int days = today.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return new SimpleDateFormat("HH:mm").format(date);
			} else if (days == 1) {
				return "昨天";
			}
		}
		return new SimpleDateFormat("MM-dd").format(date);
	}
}
