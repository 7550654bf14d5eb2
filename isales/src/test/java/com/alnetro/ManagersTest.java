/*
 * Tests the helpers the main activity uses, each given a freshly built activity as its context. QR
 * codes are checked by decoding the encoder's bitmap back with ZXing, and the scan by feeding
 * CaptureActivity's result to the manager. The camera manager's started intents are checked, and
 * its results are fed back through getPhoto; Gallery answers the picker's content query with a
 * prepared file. The notification manager, ApplicationInfo and FileUtils.getDir are checked
 * against the shadows and the storage state.
 */
package com.alnetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ISales.ISales;
import com.ISales.R;
import com.alnetro.application.ApplicationInfo;
import com.alnetro.application.FileUtils;
import com.alnetro.cameramanager.AlneTro_CameraManager;
import com.alnetro.cordova.plugin.EncodeActivity;
import com.alnetro.notification.AlneTro_Notification;
import com.alnetro.qrcode.QrcodeManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zbar.lib.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The QR code, camera and notification managers and the application helpers, used by ISales' activities. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
	private ISales activity;

	@Before
	public void setUp() {
		// setup() runs create through resume, so each manager gets a live activity, and each test
		// starts with an empty queue of started intents.
		activity = Robolectric.buildActivity(ISales.class).setup().get();
	}

	@Test
	public void encodeMakesAQrCodeOfTheText() throws Exception {
		// Mixed ASCII and multi-byte text checks that the encoding keeps every character through
		// the round trip.
		String text = "ISales 二维码 42";
		assertEquals(text, decode(QrcodeManager.newInstance().encode(text)));
	}

	@Test
	public void encodeActivityShowsTheCodeOfItsText() throws Exception {
		// EncodeActivity takes its text from the "text" extra and shows the code in iv_encode.
		Intent intent = new Intent(activity, EncodeActivity.class).putExtra("text", "shown text");
		EncodeActivity encode = Robolectric.buildActivity(EncodeActivity.class, intent).setup().get();
		ImageView image = (ImageView) encode.findViewById(R.id.iv_encode);
		assertEquals("shown text", decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
	}

	@Test
	public void qrcodeScanReturnsTheScannerResult() {
		QrcodeManager manager = QrcodeManager.newInstance();
		manager.initProperties(activity);
		manager.startQrcodeScan();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner is started with scanResult on its intent; its result code and intent then go
		// to getQrcodeScanRes with the original request code.
		scan.intent.putExtra("scanResult", "scanned-42");
		ShadowActivity scanner = shadowOf(Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get());
		assertEquals("scanned-42", manager.getQrcodeScanRes(scan.requestCode, scanner.getResultCode(), scanner.getResultIntent()));
		// Same request code and intent but RESULT_CANCELED is expected to give null.
		assertNull(manager.getQrcodeScanRes(scan.requestCode, Activity.RESULT_CANCELED, scanner.getResultIntent()));
	}

	@Test
	public void photoLibraryPickDecodesThePickedPhoto() throws Exception {
		AlneTro_CameraManager camera = AlneTro_CameraManager.getInstance();
		camera.initProperties(activity);
		camera.getPhotoFromPhotolibrary();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		// A 100 by 80 JPEG; a width of 100 from getPhoto shows the file named by Gallery was
		// decoded.
		final File photo = jpeg(new File(activity.getFilesDir(), "picked.jpg"), 100, 80);
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Static, so it can be set after registration; the provider reads it only when queried.
		Gallery.path = photo.getPath();
		Intent data = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		assertEquals(100, camera.getPhoto(pick.requestCode, Activity.RESULT_OK, data).getWidth());
	}

	@Test
	public void cameraCaptureSavesIntoTheChosenDirAndDecodesScaled() throws Exception {
		// External paths are used only while storage reads as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlneTro_CameraManager camera = AlneTro_CameraManager.getInstance();
		camera.initProperties(activity);
		// With CACHE the output goes to the external cache dir: name "cached" gives cached.jpg
		// there.
		camera.getPhotoFromCamera("cached", AlneTro_CameraManager.CACHE);
		Uri cached = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(activity.getExternalCacheDir(), "cached.jpg").getPath(), cached.getPath());

		// Without a type the output is the root of external storage.
		camera.getPhotoFromCamera("shot");
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "shot.jpg").getPath(), output.getPath());

		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// A file three times the screen's width: with a 480-pixel screen, 1440 wide is expected to
		// decode to 480.
		jpeg(new File(output.getPath()), screenWidth * 3, 10);
		// The data intent is null, as a camera that wrote to EXTRA_OUTPUT returns; the manager
		// reads the path it chose and then broadcasts a media scan of that URI.
		Bitmap bitmap = camera.getPhoto(capture.requestCode, Activity.RESULT_OK, null);
		assertEquals(screenWidth, bitmap.getWidth());
		Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(output, scan.getData());
	}

	@Test
	public void notificationIsCreatedWithTheStreamedSoundAndCancelled() throws Exception {
		AlneTro_Notification notification = AlneTro_Notification.getInstance();
		notification.initProperties(activity);
		byte[] sound = Files.readAllBytes(new File("assets/01.mp3").toPath());
		notification.setNotificationSoundByStream(new ByteArrayInputStream(sound), "ring");
		// The streamed sound is expected to be copied byte for byte to soundPath.
		assertArrayEquals(sound, Files.readAllBytes(new File(notification.soundPath).toPath()));

		notification.title = "title";
		notification.contentText = "text";
		notification.isSoundPlay = true;
		// The fields are set directly before createNotification, and 7 is the id looked up on the
		// shadow manager.
		notification.notificationID = 7;
		notification.intent = new Intent(activity, ISales.class);
		notification.createNotification();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(7);
		assertEquals(Uri.parse(notification.soundPath), shown.sound);
		assertEquals("title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// After cancelNotification the shadow manager holds no notification.
		notification.cancelNotification();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void applicationInfoReadsTheServerUriAndAppDetails() {
		// The server URI is looked up by service class and key; an unknown key throws a
		// RuntimeException, which the try below expects.
		assertEquals("http://127.0.0.1:18080", ApplicationInfo.getServerUri(
				"com.alnetro.fileservice.AlneTro_FileService", "AlneTro_FileService", activity));
		ApplicationInfo info = new ApplicationInfo(activity, "uri");
		assertEquals("ISales", info.getHaierAPPName());
		assertEquals("com.ISales", info.getAppID());
		assertEquals("ISales", info.getAppName());
		try {
			ApplicationInfo.getServerUri("com.alnetro.fileservice.AlneTro_FileService", "Unknown", activity);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void getDirFollowsTheTypeAndTheStorageState() {
		// Mounted: no type with "sub" gives the external cache plus "/sub", PERSITENT_PRIVATE the
		// external files dir and PERSISTENT_SD the storage root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(activity.getExternalCacheDir().getPath() + "/sub", FileUtils.getDir(activity, "sub", null));
		assertEquals(activity.getExternalFilesDir(null).getPath(), FileUtils.getDir(activity, null, FileUtils.TYPE.PERSITENT_PRIVATE));
		assertEquals(Environment.getExternalStorageDirectory().getPath(), FileUtils.getDir(activity, null, FileUtils.TYPE.PERSISTENT_SD));
		// Read-only storage moves both types to internal dirs: PERSISTENT_SD to the cache dir and
		// PERSITENT_PRIVATE to the files dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertEquals(activity.getCacheDir().getPath(), FileUtils.getDir(activity, null, FileUtils.TYPE.PERSISTENT_SD));
		assertEquals(activity.getFilesDir().getPath(), FileUtils.getDir(activity, null, FileUtils.TYPE.PERSITENT_PRIVATE));
	}

	/** The media store as the photo picker's answer is read: the DATA column of the picked row. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set it once, for whatever instance Robolectric creates.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor's columns are the caller's projection, and the one row holds only path;
			// MatrixCursor.addRow throws if the projection names more than one column.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The picker result only queries, so the other operations return null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static File jpeg(File file, int width, int height) throws Exception {
		// Parent directories are made first, because ImageIO.write fails when the directory is
		// missing.
		file.getParentFile().mkdirs();
		// A blank image; only its width and height matter to the tests.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Pixels are copied row by row with stride w into ARGB ints for RGBLuminanceSource;
		// QRCodeReader throws NotFoundException when no code is found.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}
}
