/*
 * Runs a two-step pattern setup on a LockPatternView: the first valid pattern is copied and kept,
 * and the second must match it exactly in cell order. A match saves the pattern's digest, turns
 * both lock flags on and returns to the caller. A mismatch forgets the first pattern and starts
 * over.
 */
package com.melvenix.android.unlockgesture;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.fragment.FeatureSettingFragment;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码：画两次相同的图案（至少 4 个点），保存后开启手势锁，
 * 以结果码 FeatureSettingFragment.ACTIVITYFORRESULT 和 "string_safe_lock" 返回
 */
public class CreateGesturePasswordActivity extends MelveNixFragmentActivity {
	private LockPatternView lockView;
	private TextView tip;
	private List<LockPatternView.Cell> firstPattern;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_gesture);
		tip = (TextView) findViewById(R.id.gesture_create_tip);
		lockView = (LockPatternView) findViewById(R.id.gesture_create_lockview);
		tip.setText("绘制解锁图案");
		lockView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
			}

			public void onPatternCleared() {
			}

			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				onDetected(pattern);
			}
		});
	}

	private void onDetected(List<LockPatternView.Cell> pattern) {
		// A pattern of fewer than four cells is refused at either step without touching
		// firstPattern, so a short redraw on the second step keeps the first pattern.
		if (pattern.size() < 4) {
			lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			tip.setText("至少连接4个点，请重新绘制");
			return;
		}
		if (firstPattern == null) {
			// Kept as its own list so later gestures cannot change it. The view is then cleared
			// for the confirming draw.
			firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
			lockView.clearPattern();
			tip.setText("再次绘制解锁图案");
			return;
		}
		// List equality compares cells in order through Cell.equals, so the same cells drawn in
		// another order count as different.
		if (!firstPattern.equals(pattern)) {
			firstPattern = null;
			lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			tip.setText("与上次绘制不一致，请重新绘制");
			return;
		}
		LockPatternUtils.getInstance(this).saveLockPattern(pattern);
		AppPrefs.setIslock(true);
		AppPrefs.setIslockinduration(true);
		Intent data = new Intent();
		data.putExtra("string_safe_lock", "修改手势密码");
		// The result code is FeatureSettingFragment.ACTIVITYFORRESULT rather than RESULT_OK, and
		// the extra carries the label text for the setting.
		setResult(FeatureSettingFragment.ACTIVITYFORRESULT, data);
		finish();
	}

	@Override
	public boolean enableUnlock() {
		return false;
	}
}
