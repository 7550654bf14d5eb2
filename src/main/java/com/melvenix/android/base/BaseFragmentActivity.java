package com.melvenix.android.base;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Root of the fragment activities: a Sherlock activity, so the action bar and the support
 * fragment manager work the same on every Android version.
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {
}
