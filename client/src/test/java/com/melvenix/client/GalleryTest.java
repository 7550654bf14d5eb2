/*
 * Tests the picture gallery's start position and the preview of the multi-picture chooser. A
 * content provider registered under the media authority serves three fixed pictures to the
 * chooser. The preview then enforces the chooser's maximum and returns only the pictures left
 * checked.
 */
package com.melvenix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.activity.MultiImageChoosePreviewActivity;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.activity.KDGalleryActivity;
import ru.truba.touchgallery.bean.ImageInfo;

/** The picture gallery and the preview of the multi-picture chooser. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Numbering starts at 1, so pictures(3) yields p1.jpg, p2.jpg and p3.jpg.
	 */
	private static ArrayList<ImageInfo> pictures(int count) {
		ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
		for (int i = 1; i <= count; i++) {
			ImageInfo info = new ImageInfo();
			info.mUrl = "file:///sdcard/DCIM/p" + i + ".jpg";
			info.mContentType = "image/jpeg";
			list.add(info);
		}
		return list;
	}

	@Test
	public void galleryOpensAtTheTappedPictureAndRefusesAMissingOne() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The index is zero-based, so index 1 shows p2 and the counter reads "2/3".
		KDGalleryActivity.actionViewImageGallery(from, pictures(3), 1);
		Activity gallery = Screens.open(shadowOf(from).getNextStartedActivity());
		assertTrue(Screens.describe(gallery), Screens.describe(gallery).contains("2/3"));
		// Index 3 is past the last of three pictures, so the gallery finishes at once.
		KDGalleryActivity.actionViewImageGallery(from, pictures(3), 3);
		assertTrue(Screens.open(shadowOf(from).getNextStartedActivity()).isFinishing());
	}

	/** The device's pictures, as the media store lists them. */
	public static class Media extends android.content.ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
			for (ImageInfo info : pictures(3)) {
				rows.addRow(new Object[] { info.mUrl, info.mUrl.substring(info.mUrl.lastIndexOf('/') + 1), info.mContentType });
			}
			return rows;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedPicturesArePreviewedCheckedUpToMaxAndSent() {
		// The "media" authority is the one MediaStore URIs use, so the chooser's query reaches
		// this provider.
		Robolectric.setupContentProvider(Media.class, "media");
		MultiImageChooseActivity chooser = Robolectric.buildActivity(MultiImageChooseActivity.class, new Intent().putExtra("max", 2)).setup().get();
		ListView list = (ListView) chooser.findViewById(R.id.multi_image_list);
		Screens.settle(50);
		// Tapping the first row ticks p1.
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A long press on the second row opens the preview at p2.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		Intent open = shadowOf(chooser).getNextStartedActivity();
		Activity preview = Screens.open(open);
		CheckBox check = (CheckBox) preview.findViewById(R.id.bottom_check);
		Button send = (Button) preview.findViewById(R.id.btn_right);
		GalleryViewPager pager = (GalleryViewPager) preview.findViewById(R.id.gallery);
		check.performClick();
		// p1 from the tap plus p2 fills the maximum of 2.
		assertEquals("发送(2/2)", send.getText().toString());
		pager.setCurrentItem(2);
		Screens.settle(100);
		check.performClick();
		// Ticking p3 is refused with a toast, and the box stays unchecked.
		assertEquals("最多只能选2张图", ShadowToast.getTextOfLatestToast());
		assertFalse(check.isChecked());
		pager.setCurrentItem(0);
		Screens.settle(100);
		assertTrue(check.isChecked());
		check.performClick();
		// Unticking p1 leaves only p2.
		assertEquals("发送(1/2)", send.getText().toString());
		send.performClick();
		// The preview's result is passed back by hand, and the chooser then sets its own result.
		shadowOf(chooser).receiveResult(open, shadowOf(preview).getResultCode(), null);
		ArrayList<?> sent = (ArrayList<?>) shadowOf(chooser).getResultIntent().getSerializableExtra("result");
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(Arrays.asList(new ImageUrl("file:///sdcard/DCIM/p2.jpg")), sent);
	}
}
