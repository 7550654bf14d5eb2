/*
 * Builds a panel at runtime with two pages, a function grid and an emoji page, and adds it to
 * rootView. It shows one page at a time and hides the soft keyboard when it opens. The emoji page
 * reads the static lists of GifExpressionUtil: showPackage selects a package there, builds the
 * tabs and hands the sticker paths to the adapter. A click on a sticker then reads name, file id
 * and info from those same lists at the clicked position. Function items come from an ordered map
 * of label to icon resource, and their clicks go to the listener set by
 * setOnFunctionItemClickListener.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.GifExpressionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Panel under the chat input with two pages: the function grid ("照片", "拍照", ...) and the
 * emoji page, a grid of the stickers of one package with the package tabs and a delete key.
 */
public class MultExpressionView {

	public interface SendGifExpressionOnClickListener {
		void onClick(Uri uri, String bgType);

		void onClick(String name, String fileId, String info);
	}

	private final Activity mActivity;
	private final EditText mEditText;
	private final LinearLayout mPanel;
	private final GridView mFunctionGrid;
	private final LinearLayout mExpressionPage;
	private final GridView mExpressionGrid;
	private final LinearLayout mTabs;
	private final Button mDeleteBtn;
	private final ExpressionAdapter mExpressionAdapter = new ExpressionAdapter();
	/**
	 * Null until set; sticker clicks are ignored while it is null.
	 */
	private SendGifExpressionOnClickListener mGifListener;

	/**
	 * The panel is added at the bottom of rootView (a ViewGroup); showNow false keeps it hidden
	 * until show is called.
	 */
	public MultExpressionView(Activity activity, EditText editText, View rootView,
			LinkedHashMap<String, Integer> functions, boolean showNow) {
		mActivity = activity;
		mEditText = editText;
		int pad = dp(8);

		mPanel = new LinearLayout(activity);
		mPanel.setOrientation(LinearLayout.VERTICAL);

		mFunctionGrid = new GridView(activity);
		mFunctionGrid.setNumColumns(4);
		mFunctionGrid.setPadding(pad, pad, pad, pad);
		mFunctionGrid.setAdapter(new FunctionAdapter(functions));
		// Heights are fixed: 200 dp for the function grid here and 160 dp for the sticker grid
		// below.
		mPanel.addView(mFunctionGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));

		mExpressionPage = new LinearLayout(activity);
		mExpressionPage.setOrientation(LinearLayout.VERTICAL);
		mExpressionGrid = new GridView(activity);
		mExpressionGrid.setNumColumns(4);
		mExpressionGrid.setAdapter(mExpressionAdapter);
		mExpressionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mGifListener != null) {
					// position fits all three lists because showPackage built the adapter's paths
					// from mFileIdsList in the same order.
					mGifListener.onClick(GifExpressionUtil.mNamesList.get(position),
							GifExpressionUtil.mFileIdsList.get(position), GifExpressionUtil.mInfosList.get(position));
				}
			}
		});
		mExpressionPage.addView(mExpressionGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
		LinearLayout bottom = new LinearLayout(activity);
		mTabs = new LinearLayout(activity);
		// The tabs take the spare width, and the delete key keeps its own width at the right.
		bottom.addView(mTabs, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mDeleteBtn = new Button(activity);
		mDeleteBtn.setText("删除");
		bottom.addView(mDeleteBtn);
		mExpressionPage.addView(bottom);
		mPanel.addView(mExpressionPage);

		((ViewGroup) rootView).addView(mPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// With showNow true the function page opens at once.
		if (showNow) {
			show();
		} else {
			mPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts dp to px and truncates, e.g. dp(8) at density 2.5 is 20 px and dp(70) at density
	 * 1.5 is 105 px.
	 */
	private int dp(int v) {
		return (int) (v * mActivity.getResources().getDisplayMetrics().density);
	}

	public void setDeleteOnClickListener(View.OnClickListener l) {
		mDeleteBtn.setOnClickListener(l);
	}

	public void setSendGifExpressionOnClickListener(SendGifExpressionOnClickListener l) {
		mGifListener = l;
	}

	public void setOnFunctionItemClickListener(AdapterView.OnItemClickListener l) {
		mFunctionGrid.setOnItemClickListener(l);
	}

	/** Shows the function page. */
	public void show() {
		show(0);
	}

	/** Page 1 is the emoji page, any other value the function page. */
	public void show(int page) {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden so it does not stay open over the panel.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		if (page == 1) {
			// Opening the emoji page always goes back to the first package.
			showPackage(0);
			mFunctionGrid.setVisibility(View.GONE);
			mExpressionPage.setVisibility(View.VISIBLE);
		} else {
			mFunctionGrid.setVisibility(View.VISIBLE);
			mExpressionPage.setVisibility(View.GONE);
		}
		mPanel.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mPanel.setVisibility(View.GONE);
	}

	public boolean isShow() {
		return mPanel.getVisibility() == View.VISIBLE;
	}

	public boolean isExpressionShowing() {
		// Also false while the panel is hidden, even if the emoji page was the last one shown.
		return isShow() && mExpressionPage.getVisibility() == View.VISIBLE;
	}

	/** Leaves the emoji page for the function page. */
	public void hideExpression() {
		mExpressionPage.setVisibility(View.GONE);
		mFunctionGrid.setVisibility(View.VISIBLE);
	}

	public void recycle() {
		// Detaching the adapters drops the grid items; the panel itself stays in rootView.
		mExpressionGrid.setAdapter(null);
		mFunctionGrid.setAdapter(null);
		mTabs.removeAllViews();
	}

	private void showPackage(int index) {
		// The tabs are rebuilt on every call so the selected one matches index.
		mTabs.removeAllViews();
		List<GifExpressionUtil.ExpressionPackage> packages = GifExpressionUtil.mExpressionPackageList;
		if (packages.isEmpty()) {
			// With no packages the sticker grid is emptied and no tabs are shown.
			mExpressionAdapter.setPaths(new ArrayList<String>());
			return;
		}
		for (int i = 0; i < packages.size(); i++) {
			// A final copy of i for the click handler, which reopens that package.
			final int position = i;
			TextView tab = new TextView(mActivity);
			tab.setText(packages.get(i).getName());
			tab.setPadding(dp(8), dp(8), dp(8), dp(8));
			tab.setSelected(i == index);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPackage(position);
				}
			});
			mTabs.addView(tab);
		}
		// Selects package index in GifExpressionUtil before its file-id list is read below.
		GifExpressionUtil.setGifExpressionNameAndInfo(index);
		List<String> paths = new ArrayList<String>();
		for (String fileId : GifExpressionUtil.mFileIdsList) {
			// A null file id stays a null path, so positions keep matching the lists read on
			// click.
			paths.add(fileId == null ? null : GifExpressionUtil.getPathWithFileId(fileId));
		}
		mExpressionAdapter.setPaths(paths);
	}

	private class ExpressionAdapter extends BaseAdapter {
		private List<String> paths = new ArrayList<String>();

		void setPaths(List<String> p) {
			paths = p;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled ImageView when the grid passes one; a new one gets a 70 dp row
			// height.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(mActivity);
				iv.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(70)));
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			ImageLoaderUtils.displayImage(paths.get(position), iv, 0);
			return iv;
		}
	}

	private class FunctionAdapter extends BaseAdapter {
		private final List<Map.Entry<String, Integer>> items;

		FunctionAdapter(LinkedHashMap<String, Integer> functions) {
			// A LinkedHashMap iterates in insertion order, so grid positions, and the positions a
			// click listener gets, follow the order in which the caller put the functions.
			items = new ArrayList<Map.Entry<String, Integer>>(functions.entrySet());
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(mActivity);
				tv.setGravity(Gravity.CENTER);
				tv.setCompoundDrawablePadding(dp(4));
			}
			Map.Entry<String, Integer> item = items.get(position);
			tv.setText(item.getKey());
			// The value is a drawable resource id, drawn above the label.
			tv.setCompoundDrawablesWithIntrinsicBounds(0, item.getValue(), 0, 0);
			return tv;
		}
	}
}
