/*
 * Fills a grid row of private-message participants with avatars and screen names. A null user, or
 * one with no id, turns the cell into an add tile with no name. Each cell gets side padding from
 * getGridViewSpacing, so that five cells share the screen width.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

public class PrivateMessageUserItemImageAdapter extends BaseAdapter {
	private Context ctx;
	private List<User> mDatas;
	/**
	 * Set to empty and not read within this adapter.
	 */
	public String type = "";

	public PrivateMessageUserItemImageAdapter(Context aCtx, List<User> aDatas) {
		ctx = aCtx;
		mDatas = aDatas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Does not check for null, unlike getCount; mDatas must be set before the list asks for
		// items.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Private_Detail_UserViewHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.private_message_user_image_header_item, null);
			holder = new Private_Detail_UserViewHolder();
			holder.root = convertView.findViewById(R.id.root);
			holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
			holder.screen_name = (TextView) convertView
					.findViewById(R.id.screen_name);

			// Padding is computed once, when the view is inflated; recycled views keep it.
			int sapce = getGridViewSpacing();
			holder.root.setPadding(sapce, 0, sapce, 0);

			convertView.setTag(holder);
		} else {
			holder = (Private_Detail_UserViewHolder) convertView.getTag();
		}

		// Binds only when the parent has exactly position children, meaning the cell is being
		// added as the next child; on any other call the view is returned without rebinding.
		if (parent.getChildCount() == position) {
			if (mDatas.get(position) != null) {
				holder.screen_name.setVisibility(View.VISIBLE);
				holder.screen_name.setText(mDatas.get(position).screenName);
				// A user without an id stands for the add tile.
				if (!Utils.isEmptyString(mDatas.get(position).id)) {
					// Stores the user id so click handling can find which user the cell shows.
					holder.id = mDatas.get(position).id;
					String portraitUrl = mDatas.get(position).profileImageUrl;
					if (StringUtils.hasText(portraitUrl)) {
						ImageLoaderUtils.displayImage(portraitUrl,
								holder.portrait, R.drawable.common_img_userpic_normal);
					} else {
						holder.portrait.setImageResource(R.drawable.common_img_userpic_normal);
					}
				} else {
					holder.screen_name.setVisibility(View.GONE);
					holder.portrait.setImageResource(R.drawable.status_btn_add_normal);
				}
			} else {
				holder.screen_name.setVisibility(View.GONE);
				holder.portrait.setImageResource(R.drawable.status_btn_add_normal);
			}
		}
		return convertView;
	}

	/**
	 * Holds the cell's root, portrait, name and the id of the bound user.
	 */
	public class Private_Detail_UserViewHolder {
		public View root;
		public ImageView portrait;
		public TextView screen_name;
		public String id;
	}

	public void setDataSet(List<User> aDataSet) {
		mDatas = aDataSet;
	}

	/**
	 * Spreads five 55 dp cells across the screen width minus 30 dp, and returns half of the
	 * leftover space per cell as the padding on each side. Example at 1 px per dp on a 480 px
	 * screen: (480-30)/5 = 90, 90-55 = 35, 35/2 = 17 px.
	 */
	private int getGridViewSpacing() {
		// Fallback width when the display size cannot be read.
		int sWidth = 480;
		int[] display = AndroidUtils.Screen.getDisplay();
		if (display != null && display.length > 0) {
			// The first element of the display array is used as the screen width.
			sWidth = display[0];
		}

		return ((sWidth - AndroidUtils.Screen.dp2pix(30f)) / 5
				- AndroidUtils.Screen.dp2pix(50f + 5f)) / 2;
	}
}
