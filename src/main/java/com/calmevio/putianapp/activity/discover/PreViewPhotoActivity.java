package com.calmevio.putianapp.activity.discover;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class PreViewPhotoActivity extends BaseCommonActivity {

    private RelativeLayout titleLayout; // 标题栏

    private ImageView leftButton; // 左边按钮
    private TextView titleText;    // 标题
    private TextView subTitleText; // 副标题
    private ImageButton rightButton; // 标题栏右边按钮

    // 中间图片内容
    private ProgressBar progressBar;
    private ViewPager viewPager;
    // 图片展示
    private ImagePagerAdapter pagerAdapter;
    /**
     * Never null; an absent or empty extra leaves it empty, which gives zero pages and a counter
     * of "1/0".
     */
    private List<String> imagePaths = new ArrayList<>();
    private int currentIndex = 0; // 当前的图片索引
    private TextView contentText;
    private String content; // 图片的描述内容

    // 返回点击
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_titlebar_layout:
                    UiUtils.closeActivity(PreViewPhotoActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_view_photo);

        // This local list shadows the field; its items are copied into the field, which is the
        // list later given to the adapter.
        List<String> imagePaths = getIntent().getStringArrayListExtra("imageList");
        if (imagePaths != null && imagePaths.size() > 0) {
            this.imagePaths.addAll(imagePaths);
        }
        // Defaults to the first page when no index is passed.
        currentIndex = getIntent().getIntExtra("index", 0);
        content = getIntent().getStringExtra("content");
        initViews();
    }

    // 初始化视图
    private void initViews(){
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        leftButton = (ImageView) findViewById(R.id.left_titlebar_layout);
        titleText = (TextView) findViewById(R.id.center_titlebar_tv);
        subTitleText = (TextView) findViewById(R.id.sub_titlebar_tv);
        leftButton.setOnClickListener(backClickListener);
        rightButton = (ImageButton) findViewById(R.id.right_titlebar_layout);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // 图片内容
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ImagePagerAdapter(imagePaths);

        viewPager.setAdapter(pagerAdapter);

        // 图片内容描述
        contentText = (TextView) findViewById(R.id.content_tv);
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }

        // 设置总图片数量
        updateIndicator(currentIndex);
        // The counter is set before the pager moves, so it shows the start page right away.
        viewPager.setCurrentItem(currentIndex);
        DebugLogger.error("currentImageIndex", currentIndex + "==========");
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Called on every scroll step with the position of the leftmost visible page, so
                // while dragging from page 2 toward page 3 the title reads 2/n until page 3
                // becomes the leftmost page.
                updateIndicator(i);

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    private void updateIndicator(int currentIndex) {
        // Example: index 0 with three images shows "1/3".
        this.currentIndex = currentIndex;

        titleText.setText((currentIndex + 1) + "/" + imagePaths.size());
    }
    private class ImagePagerAdapter extends PagerAdapter {

        private List<String> paths;

        public ImagePagerAdapter(List<String> paths) {
            super();
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison matches each view to its page.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only ImageView pages are removed, the only kind instantiateItem creates.
            if (object != null) {
                if (object instanceof ImageView) {
                    ImageView v = (ImageView) object;
                    container.removeView(v);
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // The layout's root is cast to ImageView, so image_detail_fragment must have an
            // ImageView as its root.
            final ImageView imageView = (ImageView) View.inflate(PreViewPhotoActivity.this, R.layout.image_detail_fragment, null);
            view.addView(imageView);
            ImageLoader.getInstance().displayImage("file://"+paths.get(position), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (progressBar != null && !progressBar.isShown()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            return imageView;
        }

    }
}
