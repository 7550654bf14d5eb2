/*
 * Adapter for GalleryViewPager that builds each page on demand: a TouchImageView filling a frame,
 * with a centred spinner over it, and the picture fetched by the given ImageLoader from the item's
 * url. The pager reports the shown page through setPrimaryItem, and getCurrentPosition returns it.
 * The image list is held by reference, not copied, so changes to it show up in getCount.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import ru.truba.touchgallery.TouchView.TouchImageView;
import ru.truba.touchgallery.bean.ImageInfo;

/**
 * Pages of pictures loaded from their urls by the image loader, each zoomable, with a spinner
 * until the picture is there.
 */
public class KDUrlPagerAdapter extends PagerAdapter {

	private final Context mContext;
	/**
	 * Null is allowed and reads as no pages.
	 */
	private final List<ImageInfo> mImages;
	private final ImageLoader mImageLoader;
	private int mCurrentPosition = 0;

	public KDUrlPagerAdapter(Context context, List<ImageInfo> images, ImageLoader imageLoader) {
		mContext = context;
		mImages = images;
		mImageLoader = imageLoader;
	}

	/** Position of the page shown now. */
	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager calls this as it settles the primary page, so the field names the page shown
		// now.
		mCurrentPosition = position;
	}

	@Override
	public int getCount() {
		return mImages == null ? 0 : mImages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout page = new FrameLayout(mContext);
		TouchImageView image = new TouchImageView(mContext);
		page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final ProgressBar progress = new ProgressBar(mContext);
		page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		String url = mImages.get(position).mUrl;
		if (url != null && url.startsWith("/")) {
			url = "file://" + url;
		}
		mImageLoader.displayImage(url, image, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The spinner is hidden on success and on failure alike, so it does not stay over
				// a finished load.
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progress.setVisibility(View.GONE);
			}
		});
		container.addView(page, 0);
		// The frame itself is the page key, which is why isViewFromObject compares by identity and
		// destroyItem removes it as a view.
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
