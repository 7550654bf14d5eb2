/*
 * Shows a grid of up to nine attachment thumbnails for a status being composed, and adds an "add"
 * tile after them while there is room. Callers hand the list over with setAttachmentData, and the
 * adapter keeps that same list object, so later changes show on the next redraw. Image thumbnails
 * go through getScaleBitmap and a rotation step before they are cached. Video thumbnails become
 * the view background with a play icon on top. The type of the first attachment decides whether
 * the add tile is visible.
 */
package com.melvenix.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

/**
 * Each grid cell is an ImageView built in code; the tile width is a quarter of the screen width.
 */
public class AttachmentAdapter extends BaseAdapter {
    private ArrayList<StatusAttachment> mAttachmentArrayList = new ArrayList<StatusAttachment>();
    /**
     * Limits the grid, add tile included, to nine cells.
     */
    private final int MAX_ATTACHMENT_NUM = 9;
    private Context mContext;
    /**
     * Placeholder returned by getItem for the add tile, so getItem never returns null.
     */
    private StatusAttachment mAttachment = new StatusAttachment();
    /**
     * Tile width in pixels, fixed in the constructor; for example, a 1080 px wide screen gives
     * 270.
     */
    private int mItemW = 0;

    public AttachmentAdapter(Context context) {
        mContext = context;
        mItemW = mContext.getResources().getDisplayMetrics().widthPixels / 4;
    }

    public void setAttachmentData(ArrayList<StatusAttachment> data) {
        mAttachmentArrayList = data;
    }

    public ArrayList<StatusAttachment> getAttachmentData() {
        return mAttachmentArrayList;
    }

    /**
     * The first attachment stands for the whole set; an empty list reports UNKNOW.
     */
    public StatusAttachment.AttachmentType getAttachmentType() {
        return mAttachmentArrayList.size() > 0 ? mAttachmentArrayList.get(0).getType()
                : StatusAttachment.AttachmentType.UNKNOW;
    }

    public int getCount() {
        // One more cell than there are attachments, for the add tile, capped at nine. With 8
        // attachments this gives 9 cells, the last being the add tile; with 9 it also gives 9, so
        // no add tile shows.
        return Math.min(MAX_ATTACHMENT_NUM, mAttachmentArrayList.size() + 1);
    }

    public Object getItem(int position) {
        // Positions past the end of the list map to the shared placeholder attachment.
        return mAttachmentArrayList.size() > position ?
                mAttachmentArrayList.get(position) : mAttachment;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Center-crops the bitmap to the aspect ratio of a tile mItemW wide and then draws it at that
     * size. Example with mItemW 270 and a 400x300 source: reqHeight = 270*300/400 = 202; 400*202 =
     * 80800 is not greater than 300*270 = 81000, so h = 400*202/270 = 299; top = (300-299)/2 = 0,
     * and the source rect is 400x299 drawn into 270x202. Returns null if the new bitmap runs out
     * of memory.
     */
    public Bitmap getScaleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int reqHeight = mItemW * h / w;
        int reqWith = mItemW;
        Rect Rctdst = new Rect(0, 0, mItemW, mItemW * h / w);
        Rect RctSrc = new Rect(0, 0, w, h);
        w = RctSrc.right - RctSrc.left;
        h = RctSrc.bottom - RctSrc.top;
        // Compares the aspect ratios by cross-multiplying, so no division is needed: a source
        // wider than the target is narrowed, otherwise it is shortened.
        if (w * reqHeight > h * reqWith)
            w = h * reqWith / reqHeight;
        else
            h = w * reqHeight / reqWith;

        // Centers the crop window inside the source bitmap.
        RctSrc.top = (bitmap.getHeight() - h) / 2;
        RctSrc.left = (bitmap.getWidth() - w) / 2;
        RctSrc.right = RctSrc.left + w;
        RctSrc.bottom = RctSrc.top + h;

        Bitmap tempBitmap = null;
        try {
            // The result is ARGB_8888; the loader options below ask for RGB_565 only for the
            // decoded source.
            tempBitmap = Bitmap.createBitmap(reqWith, reqHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(tempBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, RctSrc, Rctdst, paint);
        } catch (OutOfMemoryError e) {
        }
        return tempBitmap;
    }

    /**
     * Binds one cell: an image thumbnail, a video thumbnail with a play overlay, or the add tile
     * for the position just past the attachments.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setClickable(true);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            imageView = (ImageView) convertView;
        }
        // A recycled view may still carry the visibility, image, background or scale type of
        // another cell type, so all of them are reset before binding.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        imageView.setBackgroundResource(0);
        // The position tag lets click handlers tell which cell was tapped.
        imageView.setTag(position);
        if (position < mAttachmentArrayList.size()) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            StatusAttachment attachment = mAttachmentArrayList.get(position);
            if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {
                ImageLoaderUtils.displayImage("file://" + mAttachmentArrayList.get(position).getThumbUrl(),
                        imageView,
                        new DisplayImageOptions.Builder()
                                .showStubImage(
                                        R.drawable.image_default_pic)
                                .showImageForEmptyUri(
                                        R.drawable.dm_img_forpic_normal)
                                .showImageOnFail(R.drawable.dm_img_forpic_normal)
                                .preProcessor(new BitmapProcessor() {
                                    @Override
                                    public Bitmap process(Bitmap bitmap) {
                                        // Scales first, then rotates by the attachment's stored
                                        // degree. The original is recycled only when scaling
                                        // worked; on failure the full-size bitmap is rotated
                                        // instead.
                                        Bitmap newBitmap = getScaleBitmap(bitmap);
                                        if (newBitmap != null) {
                                            bitmap.recycle();
                                            bitmap = newBitmap;
                                        }
                                        return ImageUtils.rotate(mAttachmentArrayList.get(position).getRotateDegree(),
                                                bitmap);
                                    }
                                })
                                .cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565)
                                .build());
            } else if (attachment.getType() == StatusAttachment.AttachmentType.VIDEO) {
                // Video cells center the play icon without cropping it; the thumbnail itself goes
                // in the background.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoaderUtils.displayImage("file://" + mAttachmentArrayList.get(position).getThumbUrl(),
                        imageView, ImageLoaderUtils.getImageOptions(R.drawable.image_default_pic),
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                ImageView imageView = (ImageView) view;
                                Drawable bitmapDrawable = new BitmapDrawable(
                                        mContext.getResources(),
                                        loadedImage);
                                // setBackground exists only from API 16, so older devices use the
                                // deprecated setter.
                                if (Build.VERSION.SDK_INT >= 16)
                                    imageView.setBackground(bitmapDrawable);
                                else
                                    imageView.setBackgroundDrawable(bitmapDrawable);
                                // Sets the foreground to the play icon, drawn over the thumbnail
                                // background.
                                imageView.setImageResource(R.drawable.play_on_weibo);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            }
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.status_btn_add_normal);
            // Adding media is not offered once the set is a video, and INVISIBLE keeps the cell's
            // space in the grid.
            if (getAttachmentType() == StatusAttachment.AttachmentType.VIDEO) {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        return imageView;
    }

}
