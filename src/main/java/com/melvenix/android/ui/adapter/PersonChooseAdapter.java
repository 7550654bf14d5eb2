/*
 * Rows of people built on CommonMemberHolder. Each row shows the name, the department when there
 * is one, the avatar and a hint icon for people who have not opened the app. A tick shows on the
 * right, filled when the person is in the selected list. The adapter reads both lists live from
 * the caller and never changes them.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * Rows of persons to pick from, each with a tick when the person is in the selected list. Both
 * lists belong to the caller, which changes them and calls notifyDataSetChanged.
 */
public class PersonChooseAdapter extends BaseAdapter {

	private Context mContext;
	private List<PersonDetail> mPersons;
	private List<PersonDetail> mSelected;

	public PersonChooseAdapter(Context context, List<PersonDetail> persons, List<PersonDetail> selected) {
		mContext = context;
		mPersons = persons;
		mSelected = selected;
	}

	@Override
	public int getCount() {
		return mPersons.size();
	}

	@Override
	public Object getItem(int position) {
		return mPersons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This reuses convertView when given, or inflates common_member_item and stores a holder
		// in its tag, which returnHolder then reads back.
		convertView = CommonMemberHolder.initConvertView(mContext, convertView);
		CommonMemberHolder holder = CommonMemberHolder.returnHolder(convertView);
		PersonDetail person = mPersons.get(position);
		holder.tvName.setText(person.name);
		if (person.department != null && person.department.length() > 0) {
			holder.tvDepartment.setVisibility(View.VISIBLE);
			holder.tvDepartment.setText(person.department);
		} else {
			holder.tvDepartment.setVisibility(View.GONE);
		}
		ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(person.photoUrl, 180), holder.avatar,
				R.drawable.common_img_userpic_normal);
		// The hint icon appears only for people whose hasOpened() returns false.
		holder.openedHintIcon.setVisibility(person.hasOpened() ? View.GONE : View.VISIBLE);
		holder.rightIcon.setVisibility(View.VISIBLE);
		// Selection is checked with List.contains, so it relies on PersonDetail's equals; a copy
		// of a person that does not compare equal shows as unselected.
		holder.rightIcon.setImageResource(mSelected.contains(person) ? R.drawable.common_btn_tick_down
				: R.drawable.common_btn_tick_normal);
		return convertView;
	}
}
