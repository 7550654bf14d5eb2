/* Stand-in for the ZBar camera scanner's CaptureActivity (not served on Maven Central): no camera scan; it finishes at once with RESULT_OK and the extra "scanResult", taken from the same extra of its intent when given, else a text saying it is a stand-in. */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String scanResult = getIntent().getStringExtra("scanResult");
		if (scanResult == null) {
			scanResult = "stand-in scanner: no camera";
		}
		setResult(RESULT_OK, new Intent().putExtra("scanResult", scanResult));
		finish();
	}
}
