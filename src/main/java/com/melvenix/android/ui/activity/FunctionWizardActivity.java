package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.view.AnimationView;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能导览界面（5张图片的教程）
 * */
public class FunctionWizardActivity extends KDBaseActivity {

    ViewPager myPager;
    List<View> mListViews;
    LayoutInflater inflater;
    View layout_2;
    int position = 0;
    boolean is_share = true;
    View personView;
    AnimationView animationView;
    private final int[] images = {R.drawable.teach_1,
            R.drawable.teach_2, R.drawable.teach_3, R.drawable.teach_4,
            R.drawable.teach_5};

    public static final String BUNDLE_IFBYUSER = "IfByUser";
    private boolean ifByUser = false;

    private void initIntentDatas(Intent intent) {
        if (intent != null) {
            ifByUser = intent.getBooleanExtra(BUNDLE_IFBYUSER, false);
        }
    }

    /**
     * 重载函数 Function　描述:　初始化架子函数
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_wizard);
        initIntentDatas(getIntent());
        findViews();
        initListener();
        initValue();
        initAnimationView();
    }

    private void initAnimationView() {
        animationView = (AnimationView) findViewById(R.id.animation_view);

        AnimationView.AnimationItem srcMiddle = new AnimationView.AnimationItem(0, 0.0f, false, false);
        AnimationView.AnimationItem dstLeft = new AnimationView.AnimationItem(3, 1.0f, true, false);
        animationView.addItem(R.drawable.teach_1_1, srcMiddle, dstLeft);

        AnimationView.AnimationItem srcLeft = new AnimationView.AnimationItem(1, 0.25f, false, true);
        AnimationView.AnimationItem dstRight = new AnimationView.AnimationItem(0, -1.0f, false, true);
        animationView.addItem(R.drawable.teach_2_1, srcLeft, dstRight);

        AnimationView.AnimationItem srcRight = new AnimationView.AnimationItem(0, 1.0f, true, false);
        AnimationView.AnimationItem dstMiddle = new AnimationView.AnimationItem(1, 1.0f, true, false);
        animationView.addItem(R.drawable.teach_3_1, srcRight, dstMiddle);

        AnimationView.AnimationItem srcMiddle2 = new AnimationView.AnimationItem(1, 0.5f, true, false);
        AnimationView.AnimationItem dstLeft2 = new AnimationView.AnimationItem(0, -0.5f, true, false);
        animationView.addItem(R.drawable.teach_4_1, srcMiddle2, dstLeft2);

        AnimationView.AnimationItem srcLeft2 = new AnimationView.AnimationItem(0, 0.5f, true, false);
        AnimationView.AnimationItem dstMiddle2 = new AnimationView.AnimationItem(1, 1.0f, true, false);
        animationView.addItem(R.drawable.teach_5_2, srcLeft2, dstMiddle2);
    }

    /**
     * 函数功能　描述:　初始化组件，设置每个ｖｉｅｗ的图片
     * */
    private void initValue() {
        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int length = images.length;
        for (int i = 0; i < length; i++) {
            layout_2 = inflater.inflate(R.layout.wizard_image_item, null);

            if (mListViews == null) {
                mListViews = new ArrayList<View>();
            }

            if (i == length - 1) {
                layout_2.findViewById(R.id.login).setVisibility(View.VISIBLE);
            } else {
                layout_2.findViewById(R.id.login).setVisibility(View.GONE);
            }

            layout_2.findViewById(R.id.login).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!ifByUser) {
                                RegisterFlowUtil.getInstance()
                                        .checkForGotoHomeMainActivity(
                                                FunctionWizardActivity.this);
                            }
                            finish();
                        }
                    });

            mListViews.add(layout_2);
        }
        myPager.setAdapter(new MyPagerAdapter(mListViews));
        myPager.setOnPageChangeListener(new myPageChangeListener());

    }

    /**
     * 函数功能　描述:　初始化组件
     * */
    private void findViews() {
        myPager = (ViewPager) findViewById(R.id.vPager);
    }

    private void initListener() {
    }

    /**
     * 重载函数 Function　描述:　处理键盘按键事件
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!ifByUser) {
                RegisterFlowUtil.getInstance()
                        .checkForGotoHomeMainActivity(FunctionWizardActivity.this);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    class MyPagerAdapter extends PagerAdapter {

        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        public void setData(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            if (getCount() > 1) {
                ImageView image = (ImageView) mListViews.get(arg1).findViewById(R.id.image);
                image.setImageResource(0);
                ((ViewPager) arg0).removeView(mListViews.get(arg1));
                animationView.destroyItemBitmap(arg1);
            }
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            //开始位置刷新
            ImageView ivItem = (ImageView) (mListViews.get(arg1).findViewById(R.id.image));
            ImageLoaderUtils.displayDrawableImage(images[arg1], ivItem, 0, false);
            //结束位置刷新

            ((ViewPager) arg0).addView(mListViews.get(arg1));
            animationView.initItemBitmap(arg1);
            return mListViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    class myPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * 这个方法会在屏幕滚动过程中不断被调用。 position :当前页面，及你点击滑动的页面 positionOffset:当前页面偏移的百分比
         * positionOffsetPixels:当前页面偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            animationView.onScroll(position, positionOffset);
        }

        /**
         * 此方法是页面跳转完后得到调用 position :当前所在页面index
         */
        @Override
        public void onPageSelected(int position) {
        }

        /**
         * state滑动状态有三种，0空闲，1是滑动，2是松开
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    protected void onDestroy() {
        super.onDestroy();
        if (animationView != null) {
            animationView.recycle();
        }
    }
}
