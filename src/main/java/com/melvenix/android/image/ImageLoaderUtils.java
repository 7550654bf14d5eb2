package com.melvenix.android.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * Entry point to the image loader: one shared loader with a memory and disk cache, and the
 * display options the screens use (placeholder picture, rounded corners, scale types).
 */
public class ImageLoaderUtils {

	private static final FileNameGenerator NAME_GENERATOR = new Md5FileNameGenerator();

	/** The shared loader, configured on first use. */
	public static synchronized ImageLoader getImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MelvenixApplication.getContext())
					.diskCacheFileNameGenerator(NAME_GENERATOR)
					.defaultDisplayImageOptions(getImageOptions(0))
					.build();
			loader.init(config);
		}
		return loader;
	}

	/** Names the disk-cache files the same way as the shared loader does. */
	public static FileNameGenerator diskCacheFileNameGenerator() {
		return NAME_GENERATOR;
	}

	/** Options with defaultRid shown while loading, for an empty uri and on failure (0: none). */
	public static DisplayImageOptions getImageOptions(int defaultRid) {
		return getOptionsBuilder(defaultRid, false).build();
	}

	private static DisplayImageOptions.Builder getOptionsBuilder(int defaultRid, boolean isMax) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRid)
				.showImageForEmptyUri(defaultRid)
				.showImageOnFail(defaultRid)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(isMax ? ImageScaleType.NONE_SAFE : ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	public static void displayImage(String uri, ImageView imageView, int defaultRid) {
		displayImage(uri, imageView, getImageOptions(defaultRid), null);
	}

	/** isMax keeps the full image size; cornerSize rounds the corners by that many pixels. */
	public static void displayImage(String uri, ImageView imageView, int defaultRid, boolean isMax, int cornerSize) {
		DisplayImageOptions.Builder b = getOptionsBuilder(defaultRid, isMax);
		if (cornerSize > 0) {
			b.displayer(new RoundedBitmapDisplayer(cornerSize));
		}
		displayImage(uri, imageView, b.build(), null);
	}

	public static void displayImage(String uri, ImageView imageView, int defaultRid, boolean isMax) {
		displayImage(uri, imageView, defaultRid, isMax, 0);
	}

	public static void displayImage(String uri, ImageView imageView, int defaultRid, ImageLoadingListener listener) {
		displayImage(uri, imageView, getImageOptions(defaultRid), listener);
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		getImageLoader().displayImage(uri, imageView, options, listener);
	}

	/**
	 * The placeholder is shown with loadingScale, the loaded picture with loadedScale.
	 */
	public static void displayImage(String uri, final ImageView imageView, int defaultRid,
			final ScaleType loadingScale, final ScaleType loadedScale) {
		imageView.setScaleType(loadingScale);
		displayImage(uri, imageView, getImageOptions(defaultRid), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageView.setScaleType(loadedScale);
			}
		});
	}

	/** Shows a drawable resource through the loader, so it is decoded off the UI thread. */
	public static void displayDrawableImage(int drawableRid, ImageView imageView, int defaultRid, boolean isMax) {
		displayImage("drawable://" + drawableRid, imageView, defaultRid, isMax);
	}

	/**
	 * Replaces the bitmap the loader keeps in memory for uri (all its sizes) by bitmap, e.g. a
	 * processed copy, so the next display of uri shows it.
	 */
	public static void putBitmapInMemoryCache(String uri, Bitmap bitmap) {
		MemoryCache cache = getImageLoader().getMemoryCache();
		List<String> keys = MemoryCacheUtils.findCacheKeysForImageUri(uri, cache);
		if (keys.isEmpty()) {
			cache.put(uri, bitmap);
		}
		for (String key : keys) {
			cache.put(key, bitmap);
		}
	}

	public static boolean isExistedInDiskCache(String uri) {
		if (uri == null) {
			return false;
		}
		File f = DiskCacheUtils.findInCache(uri, getImageLoader().getDiskCache());
		return f != null && f.exists();
	}

	/**
	 * Asks the server for a size x size copy of an avatar; local and empty urls are kept as
	 * they are.
	 */
	public static String getResizeUrl(String url, int size) {
		if (url == null || !url.startsWith("http")) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "spec=" + size;
	}

	/** Download url of a document picture by its file id; size null means the original. */
	public static String getDocumentPicUrl(String fileId, String size) {
		if (fileId == null || fileId.length() == 0) {
			return null;
		}
		if (fileId.startsWith("http")) {
			return fileId;
		}
		String url = MelvenixConfiguration.ip + "/docrest/file/downloadfile?fileId=" + fileId;
		return size == null ? url : url + "&spec=" + size;
	}

	/** Avatar of a group: the photo of its first participant that has one. */
	public static String getGroupAvatar(Group group) {
		if (group == null) {
			return null;
		}
		if (group.paticipantUrls != null && group.paticipantUrls.length > 0) {
			return group.paticipantUrls[0];
		}
		for (PersonDetail p : group.paticipant) {
			if (p != null && p.photoUrl != null && p.photoUrl.length() > 0) {
				return p.photoUrl;
			}
		}
		return null;
	}
}
