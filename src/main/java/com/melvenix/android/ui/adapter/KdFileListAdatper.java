/*
 * Adapter for a document list. Each row shows the file name, its size as text and the upload date.
 * In picker mode a tick icon also shows whether the row's position is in the check list. The
 * screen fills that list, and getView only reads it.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.client.R;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of documents: name, size and upload date, and in picker mode a tick box. The ticked rows
 * are kept as positions (as strings) in the check list, which the screen fills.
 */
public class KdFileListAdatper extends BaseAdapter {

	private Context mContext;
	private List<KdDirOrFile> mFiles;
	private boolean mShowCheck;
	/**
	 * Ticks are tied to positions, not files, so reordering or removing files moves the ticks to
	 * other files. setShowCheck leaves this list as it is.
	 */
	private List<String> mCheckList = new ArrayList<String>();

	public KdFileListAdatper(Context context, List<KdDirOrFile> files, boolean showCheck) {
		mContext = context;
		mFiles = files;
		mShowCheck = showCheck;
	}

	public List<String> getCheckList() {
		return mCheckList;
	}

	public void setShowCheck(boolean showCheck) {
		mShowCheck = showCheck;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileListViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.kd_file_list_item, parent, false);
			holder = new FileListViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FileListViewHolder) convertView.getTag();
		}
		KdDocInfos info = mFiles.get(position).fileInfo;
		if (info != null) {
			holder.tvFileName.setText(info.fileName);
			holder.tvFileInfo.setText(formatSize(info.length) + "  " + (info.uploadDate == null ? "" : info.uploadDate));
		} else {
			holder.tvFileName.setText("");
			holder.tvFileInfo.setText("");
		}
		if (mShowCheck) {
			// Positions are stored as strings, so row 3 is ticked when the list contains "3". The
			// state is also stored as a Boolean in the icon's tag.
			boolean checked = mCheckList.contains(String.valueOf(position));
			holder.ivFileCheck.setVisibility(View.VISIBLE);
			holder.ivFileCheck.setImageResource(checked ? R.drawable.file_img_tick_down : R.drawable.file_img_tick_normal);
			holder.ivFileCheck.setTag(checked);
		} else {
			holder.ivFileCheck.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Below 1024 the size is shown in bytes; below 1024×1024 it is shown in K; anything larger is
	 * shown in M, with one decimal. For example, 1023 gives "1023B", 1536 gives "1.5K" and 3145728
	 * gives "3.0M". Locale.US keeps the decimal point a dot.
	 */
	private static String formatSize(long length) {
		if (length < 1024) {
			return length + "B";
		} else if (length < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", length / 1024f);
		}
		return String.format(Locale.US, "%.1fM", length / (1024f * 1024f));
	}

	public static class FileListViewHolder {
		public TextView tvFileName;
		public TextView tvFileInfo;
		public ImageView ivFileCheck;

		FileListViewHolder(View view) {
			tvFileName = (TextView) view.findViewById(R.id.kd_file_item_tv_name);
			tvFileInfo = (TextView) view.findViewById(R.id.kd_file_item_tv_info);
			ivFileCheck = (ImageView) view.findViewById(R.id.kd_file_item_iv_check);
		}
	}
}
