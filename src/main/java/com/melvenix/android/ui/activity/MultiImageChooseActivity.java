/*
 * Queries MediaStore for all images, newest first, into the static imageInfos list and shows their
 * names in a multiple-choice ListView. Checked rows are mirrored into the static choosedImgList,
 * capped at max. A long press opens the preview activity, which works on the same static lists; on
 * return, this screen either sends at once or re-syncs its checkmarks from choosedImgList. Send
 * returns a copy of the selection as "result".
 */
package com.melvenix.android.ui.activity;

import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

import ru.truba.touchgallery.bean.ImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册多选图片（最多 "max" 张，默认 9），以 "result"（List&lt;ImageUrl&gt;）返回。
 * 相册列表和已选列表放在静态字段里，供预览页共用
 */
public class MultiImageChooseActivity extends SwipeBackActivity {
	/**
	 * Static so the preview activity can read the images and the selection without passing them in
	 * an Intent. Each new instance clears them.
	 */
	public static ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
	public static List<ImageUrl> choosedImgList = new ArrayList<ImageUrl>();
	private static final int REQUEST_PREVIEW = 1;
	private int max;
	private ListView list;
	private Button send;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_multi_image_choose);
		max = getIntent().getIntExtra("max", 9);
		// The selection is emptied on every onCreate, so choices from an earlier visit do not
		// carry over.
		choosedImgList.clear();
		loadImages();
		List<String> names = new ArrayList<String>();
		for (ImageInfo info : imageInfos) {
			names.add(info.mName);
		}
		list = (ListView) findViewById(R.id.multi_image_list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes imageInfos directly, because the adapter's names were built
				// from it in the same order.
				ImageInfo info = imageInfos.get(position);
				ImageUrl url = new ImageUrl(info.mUrl);
				url.mContentType = info.mContentType;
				url.setThumbUrl(info.mUrl);
				// ListView has already toggled the row before calling onItemClick, so
				// isItemChecked reports the new state.
				if (list.isItemChecked(position)) {
					// Example with max 9: the ninth pick is accepted (8 chosen before the add),
					// and a tenth is refused and its row unchecked again.
					if (choosedImgList.size() >= max) {
						list.setItemChecked(position, false);
						Toast.makeText(MultiImageChooseActivity.this, "最多只能选" + max + "张", Toast.LENGTH_SHORT).show();
						return;
					}
					choosedImgList.add(url);
				} else {
					// Removal depends on ImageUrl equality matching this newly built object to the
					// one added earlier for the same path.
					choosedImgList.remove(url);
				}
				updateSend();
			}
		});
		// 长按预览大图，预览页里同样可勾选和发送
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The preview gets the whole album, the pressed position and the same max, so it
				// enforces the same limit.
				Intent preview = new Intent(MultiImageChooseActivity.this, MultiImageChoosePreviewActivity.class);
				preview.putExtra(MultiImageChoosePreviewActivity.EXTRA_IS_ALL, true);
				preview.putExtra(MultiImageChoosePreviewActivity.POSITION, position);
				preview.putExtra("max", max);
				startActivityForResult(preview, REQUEST_PREVIEW);
				return true;
			}
		});
		send = (Button) findViewById(R.id.multi_image_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Copied into a new ArrayList so the result is not the static list that the next
				// visit clears; the cast selects the Serializable overload of putExtra.
				data.putExtra("result", (Serializable) new ArrayList<ImageUrl>(choosedImgList));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Starts disabled, because the selection was just cleared.
		updateSend();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PREVIEW) {
			return;
		}
		if (resultCode == RESULT_OK) {
			// RESULT_OK from the preview means the user chose to send there; performClick reuses
			// the send path with the selection as the preview left it.
			send.performClick();
			return;
		}
		// Otherwise the preview may have changed choosedImgList, so every row's check is rebuilt
		// by looking up an ImageUrl made from its path.
		for (int i = 0; i < imageInfos.size(); i++) {
			list.setItemChecked(i, choosedImgList.contains(new ImageUrl(imageInfos.get(i).mUrl)));
		}
		updateSend();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("相册");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void updateSend() {
		int size = choosedImgList.size();
		// Example: 3 of 9 chosen shows 发送(3/9) and enables the button; with none chosen, it shows
		// 发送 and is disabled.
		send.setEnabled(size > 0);
		send.setText(size == 0 ? "发送" : "发送(" + size + "/" + max + ")");
	}

	/**
	 * 相册中的图片，按时间倒序
	 */
	private void loadImages() {
		imageInfos.clear();
		// The projection order DATA, DISPLAY_NAME, MIME_TYPE matches the getString indexes 0, 1
		// and 2 below.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.MIME_TYPE }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves imageInfos empty, so the list shows no rows.
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				ImageInfo info = new ImageInfo();
				info.mUrl = c.getString(0);
				info.mName = c.getString(1);
				info.mContentType = c.getString(2);
				imageInfos.add(info);
			}
		} finally {
			// The cursor is closed in finally, so it is released even if reading a row throws.
			c.close();
		}
	}
}
