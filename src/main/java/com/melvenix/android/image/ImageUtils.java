package com.melvenix.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.melvenix.android.config.MelvenixConfiguration;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * Image helpers: message image urls, gallery entries, rotation, rounded corners and the resized
 * copy of a picture that is sent.
 */
public class ImageUtils {

	/** Longest side of a sent picture on Wi-Fi and on a mobile network. */
	private static final int MAX_SIDE_WIFI = 1280;
	private static final int MAX_SIDE_MOBILE = 800;

	/** Url of a message image in the requested size (0 x 0: original). */
	public static String makeImageUrl(ImageController.Image image) {
		if (image == null || image.msgId == null) {
			return null;
		}
		return MelvenixConfiguration.ip + "/ecLite/convers/getImage.action?msgId=" + image.msgId
				+ "&width=" + image.width + "&height=" + image.height + "&isGif=" + image.isGif;
	}

	public static List<ImageInfo> convertPicturesToImageInfos(List<Picture> pictures) {
		List<ImageInfo> infos = new ArrayList<ImageInfo>();
		for (Picture p : pictures) {
			if (p == null) {
				continue;
			}
			ImageInfo info = new ImageInfo();
			info.mUrl = p.url;
			info.mName = p.name;
			info.mContentType = p.contentType;
			infos.add(info);
		}
		return infos;
	}

	/**
	 * Gallery entry of a chat image. The local copy is used when it exists; otherwise imgFrom 0
	 * asks the message server and any other value the document server (msgId is then the file
	 * id). imgState is the gif flag of the message.
	 */
	public static ImageInfo contributeToImage(int imgFrom, int imgState, String publicId, String msgId,
			int width, int height) {
		ImageInfo info = new ImageInfo();
		info.mName = msgId;
		info.mContentType = imgState == 1 ? "image/gif" : "image/jpeg";
		File local = new File(MessageUtils.genImageMsgFileName(msgId, width, height));
		if (local.exists()) {
			info.mUrl = "file://" + local.getAbsolutePath();
		} else if (imgFrom == 0) {
			ImageController.Image image = new ImageController.Image();
			image.msgId = msgId;
			image.isGif = imgState;
			image.width = width;
			image.height = height;
			info.mUrl = makeImageUrl(image);
			if (publicId != null && publicId.length() > 0) {
				info.mUrl += "&publicId=" + publicId;
			}
		} else {
			info.mUrl = ImageLoaderUtils.getDocumentPicUrl(msgId, null);
		}
		return info;
	}

	/** A copy of bitmap turned by degree; the same bitmap when degree is 0. */
	public static Bitmap rotate(int degree, Bitmap bitmap) {
		if (degree % 360 == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.setRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** Rotation stored in the picture's EXIF data, in degrees. */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Writes an upright JPEG copy of srcPath, no larger than 1280 px on Wi-Fi or 800 px otherwise,
	 * into the image directory and returns its path; srcPath itself when it can't be read.
	 */
	public static String saveImageFile(boolean isWifi, String srcPath) {
		int maxSide = isWifi ? MAX_SIDE_WIFI : MAX_SIDE_MOBILE;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return srcPath;
		}
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return srcPath;
		}
		float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		bitmap = rotate(readPictureDegree(srcPath), bitmap);
		File dir = new File(ECContextParameter.IMAGE_PATH);
		dir.mkdirs();
		File out = new File(dir, System.nanoTime() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return srcPath;
		} finally {
			try {
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
		}
	}
}
