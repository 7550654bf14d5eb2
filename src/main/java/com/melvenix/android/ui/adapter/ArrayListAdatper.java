/*
 * Base adapter that holds a list of items; getCount, getItem and getItemId work on that list, and
 * subclasses supply getView.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses build the rows.
 */
public abstract class ArrayListAdatper<T> extends BaseAdapter {

	protected Activity mContext;
	protected List<T> mDatas = new ArrayList<T>();

	public ArrayListAdatper(Activity context) {
		mContext = context;
	}

	public void setList(List<T> list) {
		// A null list is replaced by an empty one so getCount never fails. The given list is held,
		// not copied, so later changes by the caller show up after notifyDataSetChanged.
		mDatas = list != null ? list : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
