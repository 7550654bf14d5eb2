/*
 * Singleton that starts gallery-pick and camera-capture activities and turns their results into
 * file paths or display-sized bitmaps. initProperties must run first, because it stores the
 * Activity that the other methods use and sets up ApplicationInfo logging. The host Activity
 * passes its activity-result arguments to getPhoto or getPhotoPathFromPhotoLibrary. These tell the
 * flows apart by request code: 0 means gallery and 2 means camera. photoPath and addToGallery
 * carry state from a capture call to its result, so a new capture overwrites any pending one.
 */
package com.alnetro.cameramanager;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;

import com.alnetro.application.ApplicationInfo;
import com.alnetro.application.FileUtils;

import java.io.File;

public class AlneTro_CameraManager {

	private static AlneTro_CameraManager instance = new AlneTro_CameraManager();

	private Activity activity;

	private String photoPath;

	private boolean addToGallery = false;

	private String className = "com.alnetro.cameramanager.AlneTro_CameraManager";

	private String configName = "AlneTro_Camera";

	private ApplicationInfo applicationInfo;

	/**
	 * Option values for getPhotoFromCamera that choose where the photo is stored; they are
	 * separate from the request codes below.
	 */
	public static final int GALLERY = 0;
	public static final int CACHE = 1;
	public static final int PERSITENT = 2;
	/**
	 * Request codes passed to startActivityForResult; results are routed by these values.
	 */
	private static final int galleryType = 0;
	private static final int persistentType = 2;

	private AlneTro_CameraManager() {
	}

	private void addPhotoToGallery(String path) {
		if (path != null) {
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(path);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			activity.sendBroadcast(mediaScanIntent);

			Log.i("AlneTro_CameraManager", "ADD into Gallery");
		}
	}

	/**
	 * Returns photoPath only for a successful camera result; the intent is ignored because the
	 * camera wrote to the preset output file. addToGallery is cleared after one scan, so a repeat
	 * call does not broadcast again.
	 */
	private String getCameraPhotoPath(int requestCode, int resultCode,
			Intent intent) {
		if (activity != null && requestCode == persistentType
				&& resultCode == Activity.RESULT_OK) {
			if (addToGallery) {
				addPhotoToGallery(photoPath);
				addToGallery = false;
			}

			return photoPath;
		}

		return null;
	}

	private String getPhotoPath(int requestCode, int resultCode, Intent intent) {
		if (requestCode == galleryType) {
			return getPhotoPathFromPhotoLibrary(requestCode, resultCode, intent);
		}
		return getCameraPhotoPath(requestCode, resultCode, intent);
	}

	/**
	 * The first decode reads only the dimensions. The sample size is the larger of the integer
	 * width and height ratios to the display. For example, a 4000x3000 photo on a 1080x1920
	 * display gives 3 and 1, so the sample size is 3.
	 */
	private Bitmap decodeSampledBitmap(String path) {
		Bitmap bitmap = null;
		if (activity != null && path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			final int outWidth = options.outWidth;
			final int outHeight = options.outHeight;

			Display display = activity.getWindowManager().getDefaultDisplay();
			int reqWidth = display.getWidth();
			int reqHeight = display.getHeight();
			int scaleWidth = outWidth / reqWidth;
			int scaleHeight = outHeight / reqHeight;
			int inSampleSize = scaleWidth > scaleHeight ? scaleWidth
					: scaleHeight;
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		return bitmap;
	}

	private Bitmap getPhotoBitmapFromLibrary(int requestCode, int resultCode,
			Intent intent) {
		String path = getPhotoPathFromPhotoLibrary(requestCode, resultCode,
				intent);
		return decodeSampledBitmap(path);
	}

	private Bitmap getCameraPhotoBitmap(int requestCode, int resultCode,
			Intent intent) {
		String path = getCameraPhotoPath(requestCode, resultCode, intent);
		return decodeSampledBitmap(path);
	}

	public static AlneTro_CameraManager getInstance() {
		return instance;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	/**
	 * Returns null for cancelled results or an unknown request code, because the path helpers then
	 * return null and decoding is skipped.
	 */
	public Bitmap getPhoto(int requestCode, int resultCode, Intent intent) {

		if (requestCode == galleryType) {
			return getPhotoBitmapFromLibrary(requestCode, resultCode, intent);
		}
		return getCameraPhotoBitmap(requestCode, resultCode, intent);

	}

	public String getPhotoPathFromPhotoLibrary(int requestCode, int resultCode,
			Intent intent) {
		String picturePath = null;

		// Reads the file path from the media store DATA column of the chosen content Uri; a null
		// cursor or an empty result leaves it null.
		if (activity != null && requestCode == galleryType
				&& resultCode == Activity.RESULT_OK && intent != null) {
			Uri selectedImage = intent.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = activity.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					picturePath = cursor.getString(0);
					cursor.close();
				} else {
					cursor.close();
				}
			}
		}

		return picturePath;
	}

	public void getPhotoFromPhotolibrary() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(i, galleryType);
	}

	public void getPhotoFromCamera() {
		getPhotoFromCamera(null, GALLERY);
	}

	public void getPhotoFromCamera(int options) {
		getPhotoFromCamera(null, options);
	}

	public void getPhotoFromCamera(String name) {
		getPhotoFromCamera(name, GALLERY);
	}

	/**
	 * GALLERY stores on shared external storage and marks the photo for a media scan after
	 * capture; CACHE and PERSITENT use app directories. Without a name, a millisecond timestamp
	 * becomes the file name.
	 */
	public void getPhotoFromCamera(String name, int options) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String path = null;
		addToGallery = false;
		switch (options) {
		case GALLERY:
			path = FileUtils.getDir(activity, null, FileUtils.TYPE.PERSISTENT_SD);
			addToGallery = true;
			break;
		case CACHE:
			path = FileUtils.getDir(activity, null, FileUtils.TYPE.CACHE);
			break;
		case PERSITENT:
			path = FileUtils.getDir(activity, null, FileUtils.TYPE.PERSITENT_PRIVATE);
			break;
		}
		File tmp = new File(path);
		// Creates the target directory so the capture app can write the file into it.
		tmp.mkdirs();
		if (name == null) {
			name = String.valueOf(System.currentTimeMillis());
		}

		// Kept for getCameraPhotoPath, which returns it when the capture result arrives.
		photoPath = path + "/" + name + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(photoPath)));
		activity.startActivityForResult(intent, persistentType);
	}

	/**
	 * Must be called before the other instance methods. ApplicationInfo receives a null server
	 * URI, and the SDK version read by initLog goes straight into the analytics record.
	 */
	public void initProperties(Activity activity) {
		this.activity = activity;
		applicationInfo = new ApplicationInfo(activity, null);
		applicationInfo.initLog(className, configName, activity);
		applicationInfo.analysis(configName, applicationInfo.getSdkVersion());

	}

}
