/*
 * Shows an encoded image of the text handed to this activity. onCreate sets up QrcodeManager, the
 * layout and the image view, and each onResume encodes the intent's "text" extra into a bitmap and
 * displays it.
 */
package com.alnetro.cordova.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.ISales.R;
import com.alnetro.qrcode.QrcodeManager;

public class EncodeActivity extends Activity{
	private QrcodeManager qrManager;
	private ImageView iv_encode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qrManager = QrcodeManager.newInstance();
		qrManager.initProperties(this);
		setContentView(R.layout.activity_encode);
		init();
	}

	public void init(){
		iv_encode = (ImageView) findViewById(R.id.iv_encode);
	}
	@Override
	protected void onResume() {
		super.onResume();
		Intent priviousIntent = getIntent();
		// Nothing is drawn when the activity was started without a "text" extra, so the view keeps
		// whatever it showed before.
		if(priviousIntent != null){
			String text = priviousIntent.getStringExtra("text");
			if(text != null){
				Bitmap bmp = QrcodeManager.newInstance().encode(text);
				iv_encode.setImageBitmap(bmp);

			}
		}
	}
}
