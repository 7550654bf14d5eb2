/*
 * Self-built gallery view: the constructor lays out the pager and a title bar, and callers then
 * configure it through the chained init methods before calling showImageList, which hands the list
 * and loader to a new KDUrlPagerAdapter. The loader must be set first, because the adapter
 * receives whatever mImageLoader holds at that moment. Page changes, setCurrentIndex and
 * showImageList keep the "n/total" text in step. The save button copies the current page's picture
 * from the loader's disk cache, or from the local path itself, into mSavePath.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.KDUrlPagerAdapter;
import ru.truba.touchgallery.bean.ImageInfo;

/**
 * Full-screen gallery: a pager of zoomable pictures under a title bar with a back button, the
 * "n/total" index and a button that saves the shown picture into the save directory.
 */
public class KDGalleryView extends FrameLayout {

	private final GalleryViewPager mPager;
	private final LinearLayout mTitleBar;
	private final ImageView mBackButton;
	private final TextView mIndexText;
	private ImageLoader mImageLoader;
	private FileNameGenerator mNameGenerator;
	private String mSavePath;
	/**
	 * Starts empty so the index and save logic work before showImageList, which replaces the list
	 * rather than filling it.
	 */
	private List<ImageInfo> mImages = new ArrayList<ImageInfo>();

	public KDGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mPager = new GalleryViewPager(context);
		// Added before the title bar, so the bar is drawn on top of the pictures.
		addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 48dp in pixels, truncated: at density 2.75 this is 132. It sets the bar height and the
		// square back button.
		int height = (int) (48 * getResources().getDisplayMetrics().density);
		mTitleBar = new LinearLayout(context);
		mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
		mBackButton = new ImageView(context);
		mTitleBar.addView(mBackButton, new LinearLayout.LayoutParams(height, height));
		mIndexText = new TextView(context);
		mIndexText.setTextColor(Color.WHITE);
		mIndexText.setGravity(Gravity.CENTER);
		// Zero width with weight 1 lets the index text take all the space between the back and
		// save buttons.
		mTitleBar.addView(mIndexText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button save = new Button(context);
		save.setText("保存");
		save.setTextColor(Color.WHITE);
		save.setBackgroundColor(Color.TRANSPARENT);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCurrentImage();
			}
		});
		mTitleBar.addView(save);
		addView(mTitleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));

		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndex(position);
			}
		});
	}

	public View getTitleBar() {
		return mTitleBar;
	}

	public ImageView getBackButton() {
		return mBackButton;
	}

	/** The loader of the pictures; configured with defaults here when nobody has yet. */
	public KDGalleryView initImageLoader(ImageLoader imageLoader) {
		// An already initialised loader keeps its own configuration; only an uninitialised one
		// gets the defaults.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getContext()));
		}
		mImageLoader = imageLoader;
		return this;
	}

	/** Directory the "保存" button copies pictures to. */
	public KDGalleryView initImageSavePath(String path) {
		mSavePath = path;
		return this;
	}

	/** Names the saved files (the loader's disk-cache naming). */
	public KDGalleryView initImageLoaderNameGenerator(FileNameGenerator generator) {
		mNameGenerator = generator;
		return this;
	}

	public void showImageList(List<ImageInfo> images) {
		// Null becomes an empty list, so the pager has no pages and the index text is blank.
		mImages = images != null ? images : new ArrayList<ImageInfo>();
		mPager.setAdapter(new KDUrlPagerAdapter(getContext(), mImages, mImageLoader));
		updateIndex(0);
	}

	public void setCurrentIndex(int index) {
		// Out-of-range indexes, including every index on an empty list, are ignored.
		if (index >= 0 && index < mImages.size()) {
			// No smooth scroll, so the pager jumps straight to index; the text is then set here
			// directly.
			mPager.setCurrentItem(index, false);
			updateIndex(index);
		}
	}

	private void updateIndex(int position) {
		// Position is zero-based: page 0 of 5 shows "1/5".
		mIndexText.setText(mImages.isEmpty() ? "" : (position + 1) + "/" + mImages.size());
	}

	/** Copies the shown picture from the loader's disk cache into the save directory. */
	private void saveCurrentImage() {
		int position = mPager.getCurrentItem();
		// The size check also covers an empty list, where the current item is 0.
		if (mImageLoader == null || position >= mImages.size()) {
			return;
		}
		String url = mImages.get(position).mUrl;
		String message;
		// Local paths are read as files; other urls are looked up in the disk cache, and a null or
		// missing file leads to the not-downloaded message below.
		File cached = url == null ? null
				: url.startsWith("/") ? new File(url) : DiskCacheUtils.findInCache(url, mImageLoader.getDiskCache());
		// An unset save directory ends here too, with the same message.
		if (cached == null || !cached.exists() || mSavePath == null) {
			message = "图片尚未下载完成";
		} else {
			// Without a name generator the url's hash is used, which can be negative, such as
			// "-12345.jpg"; the same url gives the same name, so saving it again targets the same
			// file.
			String name = (mNameGenerator != null ? mNameGenerator.generate(url) : String.valueOf(url.hashCode())) + ".jpg";
			File target = new File(mSavePath, name);
			try {
				FileUtils.copyFile(cached, target);
				message = "图片已保存到" + target.getAbsolutePath();
			} catch (Exception e) {
				// Any copy failure ends in the failure message rather than an exception.
				message = "图片保存失败";
			}
		}
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
