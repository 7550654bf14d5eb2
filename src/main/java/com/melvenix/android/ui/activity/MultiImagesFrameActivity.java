/*
 * Shows a full-screen, swipeable image gallery and picks its source from the launching intent. If
 * the intent carries a usable picture list whose clicked position points at a non-null entry,
 * those pictures are converted to gallery items. Otherwise it builds one large-size item per chat
 * message id, using the state, origin and public account id sent with it. The gallery view then
 * gets a title bar, a back button that finishes, the shared image loader, a save path and a cache
 * file name generator, and opens at the clicked position. Opening and closing use mirrored slide
 * animations.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.FileUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.controller.ImageController;
import com.nostra13.universalimageloader.utils.Picture;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.bean.ImageInfo;

public class MultiImagesFrameActivity extends KDBaseActivity {
	public static String KEY_IMAGEURI = "ImageUri";

	public static final String IMAGE_SIZE = "image_size";

	public static final String PARAM_PICTURES = "pictures";
	public static final String PARAM_URL = "url";
	public static final String PARAM_THUMBNAIL_URL = "thumbnail_url";
	/**
	 * The stored key is spelled differently from the constant's name, so callers must use the
	 * constant and not a literal.
	 */
	public static final String CLICK_POSITION = "click_positon";
	public final static String PARAM_TYPE = "content_type";

	/**
	 * 图片的列表
	 */
	private ArrayList<Picture> pictures = new ArrayList<Picture>();

	/**
	 * 当前点击的图片所在的position
	 */
	private int currentIndex = 0;
	private String mPublishId;

	/**
	 * Sends message ids, states and origins as parallel arrays and no picture list, so onCreate
	 * always takes its message-id branch for this launch.
	 */
	public static void actionShowGalleryFromChatting(Activity context,
			String publicid, String[] msgIds, ArrayList<Integer> imgStates,
			ArrayList<Integer> imgFrom, int index) {

		Intent intent = new Intent();
		intent.setClass(context, MultiImagesFrameActivity.class);
		intent.putExtra("extra_publicId", publicid);
		intent.putExtra("extra_msgIds", msgIds);
		intent.putIntegerArrayListExtra("extra_imgstate", imgStates);
		intent.putIntegerArrayListExtra("extra_imgfrom", imgFrom);

		intent.putExtra(CLICK_POSITION, index);
		context.startActivity(intent);
		// Slides in from the right; finish() plays the reverse slide when leaving.
		context.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiimage);
		// -1 when the extra is absent, which fails the range check below and forces the message-id
		// branch.
		currentIndex = getIntent().getIntExtra(CLICK_POSITION, -1);
		
		pictures = (ArrayList<Picture>) getIntent().getSerializableExtra(PARAM_PICTURES);
		String[] msgIds = getIntent().getStringArrayExtra("extra_msgIds");
		
		List<ImageInfo> datas = null;
		
		// The picture list is used only when currentIndex is a valid index with a non-null entry,
		// e.g. with 3 pictures, index 1 qualifies but index 3 falls through to the message ids.
		if (pictures != null && !pictures.isEmpty() && currentIndex >= 0 && pictures.size() > currentIndex
				&& pictures.get(currentIndex) != null){
			datas = ImageUtils.convertPicturesToImageInfos(pictures);
		} else if(msgIds != null && msgIds.length > 0){
			mPublishId = getIntent().getStringExtra("extra_publicId");
			ArrayList<Integer> stateList = getIntent()
					.getIntegerArrayListExtra("extra_imgstate");
			ArrayList<Integer> fromList = getIntent()
					.getIntegerArrayListExtra("extra_imgfrom");
			datas = new ArrayList<ImageInfo>();
			// stateList and fromList are read at the same index as msgIds, so both must be at
			// least as long as msgIds.
			for (int i = 0; i < msgIds.length; i++) {
				int imgState = stateList.get(i);
				String msgid = msgIds[i];
				int imgFrom = fromList.get(i);
				//获取所有的大图信息
				ImageInfo info = ImageUtils.contributeToImage(imgFrom, imgState,
						mPublishId, msgid, ImageController.BigSize.x,
						ImageController.BigSize.y);
				datas.add(info);
			}
		} else {
			//参数错误，直接返回
			finish();
		}
		
		KDGalleryView view = (KDGalleryView) findViewById(R.id.gallery);
		view.getTitleBar().setBackgroundResource(R.drawable.common_img_headbg_normal);
		view.getBackButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		view.getBackButton().setImageResource(R.drawable.selector_common_btn_back);
		view.initImageLoader(ImageLoaderUtils.getImageLoader())
			.initImageSavePath(FileUtils.IMAGE_PATH);
		view.initImageLoaderNameGenerator(ImageLoaderUtils.diskCacheFileNameGenerator());
		view.showImageList(datas);
		// Set after the list is shown, so the index refers to the loaded items.
		view.setCurrentIndex(currentIndex);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
}
