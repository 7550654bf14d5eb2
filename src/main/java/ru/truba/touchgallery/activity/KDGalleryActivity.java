/*
 * Shows a portrait, title-less image gallery for a list of image records passed through the
 * launching Intent. The static launcher packs the list and a start index into extras. onCreate
 * reads them back and closes at once unless the index points at a non-null entry. Otherwise it
 * gives the gallery view the list, the shared image loader and an MD5 cache-name generator, then
 * selects the start image.
 */
package ru.truba.touchgallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.melvenix.client.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.bean.ImageInfo;

public class KDGalleryActivity extends Activity {
    /**
     * These extra keys are shared by the launcher and onCreate, so both sides must use the same
     * strings.
     */
    private static final String PARAM_PICTURES = "extra_images";
    private static final String CLICK_POSITION = "extra_currentindex";

    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    private int mCurrentIndex;

    public static void actionViewImageGallery(Context context, ArrayList<ImageInfo> datas, int index) {
        Intent mIntent = new Intent(context, KDGalleryActivity.class);
        // The list travels as a Serializable extra, matching getSerializableExtra in onCreate.
        mIntent.putExtra(PARAM_PICTURES, datas);
        mIntent.putExtra(CLICK_POSITION, index);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_touchablegallery);

        mImageList = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(PARAM_PICTURES);
        // The default of -1 makes a missing index fail the check below. For example, with 3 images
        // and index 3, size 3 <= 3, so the activity finishes.
        mCurrentIndex = getIntent().getIntExtra(CLICK_POSITION, -1);
        if (mImageList == null || mCurrentIndex < 0 || mImageList.size() <= mCurrentIndex || mImageList.get(mCurrentIndex) == null) {
            finish();
            return;
        }
        KDGalleryView galleryView = (KDGalleryView) findViewById(R.id.gallery);
        galleryView.initImageLoader(ImageLoader.getInstance());
        galleryView.initImageLoaderNameGenerator(new Md5FileNameGenerator());
        galleryView.showImageList(mImageList);
        galleryView.setCurrentIndex(mCurrentIndex);
    }
}
