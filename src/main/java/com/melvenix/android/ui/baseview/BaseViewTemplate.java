package com.melvenix.android.ui.baseview;

import android.view.View;

/**
 * Binds data of type D to a row through its holder H. initViewHolder takes the holder from the
 * row's tag, or makes one with returnNewViewHolder and keeps it there.
 */
public abstract class BaseViewTemplate<D, H extends HolderItemViews> {

	protected H mHolder;

	public abstract H returnNewViewHolder(View convertView);

	public abstract void bindView(D data);

	@SuppressWarnings("unchecked")
	public void initViewHolder(View convertView) {
		Object tag = convertView.getTag();
		if (tag instanceof HolderItemViews && ((HolderItemViews) tag).convertView == convertView) {
			mHolder = (H) tag;
		} else {
			mHolder = returnNewViewHolder(convertView);
			convertView.setTag(mHolder);
		}
	}
}
