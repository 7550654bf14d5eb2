/*
 * Shows the first image of the "sl" list, decoded at a quarter of its size, as a preview. The send
 * button first gives each image in the list to rotateIfNeeded and then returns the whole list as
 * "sl" with RESULT_OK. rotateIfNeeded writes an upright JPEG into the cache directory for each
 * image that has a rotation. A missing or empty list closes the screen at once. Images with no
 * rotation, or that fail to decode or write, go back unchanged.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 发送前预览图片（"sl"），按拍摄方向转正后以 "sl" 返回
 */
public class PhotoFilterActivity extends SwipeBackActivity {
	private ArrayList<ImageUrl> images;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_filter);
		images = (ArrayList<ImageUrl>) getIntent().getSerializableExtra("sl");
		if (images == null || images.isEmpty()) {
			finish();
			return;
		}
		ImageView iv = (ImageView) findViewById(R.id.photo_filter_image);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decoding at 1/4 of the width and height (1/16 of the pixels) is enough for a preview and
		// uses much less memory than the full image.
		opts.inSampleSize = 4;
		iv.setImageBitmap(BitmapFactory.decodeFile(images.get(0).getThumbUrl(), opts));
		Button ok = (Button) findViewById(R.id.photo_filter_ok);
		ok.setText("发送");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageUrl img : images) {
					rotateIfNeeded(img);
				}
				Intent data = new Intent();
				data.putExtra("sl", images);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("预览");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * 有旋转角度的图片写成转正后的新文件，缩略图地址指向新文件
	 */
	private void rotateIfNeeded(ImageUrl img) {
		if (img.getRotateDegree() == 0) {
			return;
		}
		// This decodes the full-size image, because the rotated copy replaces the file that is
		// sent.
		Bitmap src = BitmapFactory.decodeFile(img.getThumbUrl());
		if (src == null) {
			return;
		}
		Matrix m = new Matrix();
		m.postRotate(img.getRotateDegree());
		Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
		// createBitmap can hand back the source bitmap itself, so src is freed only when it is a
		// separate object from the one still to be written.
		if (rotated != src) {
			src.recycle();
		}
		// The name carries the current time in milliseconds, so each written file gets its own
		// path in the cache directory.
		File out = new File(getCacheDir(), "filter_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			boolean written = rotated.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			fos = null;
			if (written) {
				img.setThumbUrl(out.getAbsolutePath());
				// Setting the degree to zero stops a later pass from turning the new, already
				// upright file a second time.
				img.setRotateDegree(0);
			}
		} catch (Exception e) {
			// 写不出时按原图发送
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
			// This runs on both success and failure, so the rotated bitmap is always freed once
			// writing is over.
			rotated.recycle();
		}
	}
}
