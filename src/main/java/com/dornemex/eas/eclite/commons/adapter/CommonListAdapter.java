package com.dornemex.eas.eclite.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items: rows are inflated from one layout and filled by render.
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {

	protected Context context;
	private int layoutId;
	private List<T> items = new ArrayList<T>();

	public CommonListAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	/** Replaces the rows with these items (none for null). */
	public void reload(List<T> list) {
		items = new ArrayList<T>();
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		render(getItem(position), convertView, position);
		return convertView;
	}

	protected abstract void render(T item, View convertView, int position);
}
