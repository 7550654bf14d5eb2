package com.melvenix.android.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.melvenix.android.pulltorefresh.PullToRefreshLayout;

/**
 * Base of the home screen's tab fragments. The home activity tells the fragment when its tab is
 * shown, tapped again or double-tapped.
 */
public class KDBaseFragment extends Fragment {

	protected Activity mActivity;

	/** True while the fragment is hidden behind another tab. */
	protected boolean isOnHidden = false;

	/** Set by a subclass once it has shown its one-time tip. */
	protected boolean isHasShow = false;

	protected PullToRefreshLayout mPullToRefreshLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isOnHidden = hidden;
	}

	/** Called each time the tab of this fragment becomes the current one. */
	public void onShowInParentActivity(Activity activity) {
		isOnHidden = false;
	}

	/** Called when the tab of this fragment is tapped while already current. */
	public void onShowRepeat(Activity activity) {
	}

	/** Called when the tab of this fragment is double-tapped while already current. */
	public void onShowDoubleClick(Activity activity) {
	}

	/** The pull-to-refresh layout of this fragment, or null when it has none. */
	public PullToRefreshLayout getPullToRefreshLayout() {
		return mPullToRefreshLayout;
	}
}
