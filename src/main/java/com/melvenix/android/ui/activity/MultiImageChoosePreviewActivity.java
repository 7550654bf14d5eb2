package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.KDUrlPagerAdapter;
import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 多选图片功能中，image单击预览图片界面，
 */
public class MultiImageChoosePreviewActivity extends SwipeBackActivity implements View.OnClickListener {
    private GalleryViewPager galleryViewPager;
    private Button sendText;

    public static final String DATAS = "datas";
    public static final String POSITION = "position";

    private CheckBox cb;
    private int max = 9;
    public static final String EXTRA_IS_ALL = "extra_all_images";
    private boolean isAllImgs = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_multi_image_choose_preview);
        setSwipeBackEnable(false);

        int position = getIntent().getIntExtra(POSITION, 0);
        max = getIntent().getIntExtra("max", 9);
        isAllImgs = getIntent().getBooleanExtra(EXTRA_IS_ALL, false);


        if (isAllImgs) {
            initView(MultiImageChooseActivity.imageInfos, position);
        } else {
            @SuppressWarnings("unchecked")
            ArrayList<ImageInfo> imageinfos = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(DATAS);
            initView(imageinfos, position);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /*
     * 物理按键返回事件
     * @see android.app.Activity#onBackPressed()
     */
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
        return;
    }

    private void initView(final ArrayList<ImageInfo> imageInfos, int position) {

        if (null != imageInfos && imageInfos.size() > 0 && position < imageInfos.size()) {
            galleryViewPager = (GalleryViewPager) findViewById(R.id.gallery);

            KDUrlPagerAdapter adapter = new KDUrlPagerAdapter(this, imageInfos, ImageLoaderUtils.getImageLoader());
            galleryViewPager.setAdapter(adapter);
            galleryViewPager.setCurrentItem(position);
            mTitleBar.setTopTitle("预览(" + (position + 1) + "/" + imageInfos.size() + ")");

            initSelected();

            cb = (CheckBox) findViewById(R.id.bottom_check);

            final KDUrlPagerAdapter finalAdapter = adapter;
            //cb单击事件监听
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageUrl imgUrl = new ImageUrl(imageInfos.get(finalAdapter.getCurrentPosition()).mUrl);
                    imgUrl.mContentType = imageInfos.get(finalAdapter.getCurrentPosition()).mContentType;
                    if (cb.isChecked()) {
                        if (MultiImageChooseActivity.choosedImgList.size() >= max) {
                            Toast.makeText(MultiImageChoosePreviewActivity.this, "最多只能选" + max + "张图", Toast.LENGTH_LONG).show();
                            cb.setChecked(false);
                            return;
                        }
                        MultiImageChooseActivity.choosedImgList.add(imgUrl);
                    } else {
                        MultiImageChooseActivity.choosedImgList.remove(imgUrl);
                    }
                    initSelected();
                }
            });

            //判断当前图片是否已经被选中
            ImageUrl imgUrl = new ImageUrl(imageInfos.get(position).mUrl);
            if (MultiImageChooseActivity.choosedImgList != null && MultiImageChooseActivity.choosedImgList.contains(imgUrl)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }


            //ViewPager 切换ViewItem事件监听
            galleryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    mTitleBar.setTopTitle("预览(" + (position + 1) + "/" + imageInfos.size() + ")");
                    System.out.println(imageInfos.get(position).mUrl);
                    ImageUrl pageImgUrl = new ImageUrl(imageInfos.get(position).mUrl);
                    if (MultiImageChooseActivity.choosedImgList != null && MultiImageChooseActivity.
                            choosedImgList.contains(pageImgUrl)) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });


        }
    }

    private void initSelected() {
        if (MultiImageChooseActivity.choosedImgList != null) {
            int size = MultiImageChooseActivity.choosedImgList.size();
            if (size == 0) {
                sendText.setEnabled(false);
                sendText.setText("发送");
            } else {
                if (!sendText.isEnabled()) {
                    sendText.setEnabled(true);
                }
                sendText.setText("发送" + "(" + size + "/" + max + ")");
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(0);
        mTitleBar.setRightBtnText("发送");
        sendText = (Button) mTitleBar.findViewById(R.id.btn_right);
        sendText.setEnabled(false);
        sendText.setOnClickListener(this);
        sendText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
}
