/*
 * Shows a swipeable full-screen gallery of the images whose paths or URLs arrive in the "data"
 * extra, with optional per-image captions from "content" and a starting page from "item". initView
 * builds one ImageView page and one indicator dot per entry and hands the pages to
 * IMGPagerAdapter. A page-change listener then keeps currentPage, the "n/count" title, the caption
 * and the sliding dot in step. The right title button saves the current page's image as a JPEG
 * under DCIM on a worker thread, which reports back through saveHandler; the saving flag turns
 * away requests made while it is set.
 */
package com.calmevio.putianapp.activity.showputian;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ShowPutianIMGShowActivity extends BaseActivity {
    private ViewPager viewPager;// 用来放置图片的ViewPager
    /**
     * Prebuilt pages in dataList order; the adapter shares this list, so index i is always page i.
     */
    private List<View> views = new ArrayList<View>();// 每张图片对应的View集合
    /**
     * Index of the selected page. onPageSelected updates it after moveDotTo has read the old
     * value, and the save thread reads it to pick the URL.
     */
    private int currentPage = 0;
    /**
     * True while initView runs, so a selection reported during setCurrentItem there does not
     * animate the dot; the delayed moveDot sets the initial position instead.
     */
    private boolean skipAnimation = true;
    private Context context;
    private List<String> dataList;
    /**
     * Captions matched to pages by index. When null the caption view is hidden; when shorter than
     * dataList, pages past its end leave the caption unchanged.
     */
    private List<String> contents;
    private TextView titleTextView, contentTextView;
    private DisplayImageOptions displayOptions;
    private LinearLayout pointLayout;
    private ImageView curDot, leftTitleImage, rightTitleImage;
    /**
     * Width of the moving dot in pixels, refreshed on every pre-draw; it is 0 until the first one,
     * so any offset computed earlier is 0.
     */
    private int dotWidth;
    /**
     * Number of pages built, equal to dataList.size() after the loop; used as the denominator of
     * the title.
     */
    private int count;

    @Override
    protected void initView() {
        context = this;
        setContentView(R.layout.show_putian_img_viewer);
        // Stub, empty-URI and failure cases all show the same loading drawable; images are cached
        // in memory and on disk and decoded as RGB_565.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loding)
                .showImageForEmptyUri(R.drawable.loding)
                .showImageOnFail(R.drawable.loding).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        pointLayout = (LinearLayout) findViewById(R.id.point_layout);
        contentTextView = (TextView) findViewById(R.id.content_tv);
        dataList = getIntent().getStringArrayListExtra("data");
        contents = getIntent().getStringArrayListExtra("content");
        if (contents != null) {
            contentTextView.setVisibility(View.VISIBLE);
        } else {
            contentTextView.setVisibility(View.GONE);
        }
        // Each entry yields two views: a dot in pointLayout with weight 1, so the dots share the
        // row evenly, and the page ImageView added to views.
        for (String url : dataList) {
            ImageView view = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            view.setBackgroundResource(R.drawable.dot1_w);
            view.setLayoutParams(layoutParams);
            pointLayout.addView(view);
            ImageView imageView = new ImageView(this);
            // Remote URLs load only when App.networkReady is set, while local paths load
            // regardless; an empty entry, or a remote one while offline, gets the placeholder.
            if (!TextUtils.isEmpty(url) && (App.networkReady || !url.startsWith("http"))) {
                if (url.startsWith("http:") || url.startsWith("https:"))
                    App.imageLoader.displayImage(url, imageView, displayOptions);
                else
                    App.imageLoader.displayImage("file://" + url, imageView, displayOptions);
            } else {
                imageView.setImageResource(R.drawable.loding);
            }
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            views.add(imageView);
            count++;
        }
        titleTextView = (TextView) findViewById(R.id.title_tv);
        // Starts at 1 whatever the "item" extra is; onPageSelected rewrites it when a page is
        // selected.
        titleTextView.setText("1/" + count);
        curDot = (ImageView) findViewById(R.id.cur_dot);
        // The listener stays registered and returns true so drawing proceeds; it only records the
        // width used for dot offsets.
        curDot.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        dotWidth = curDot.getWidth();
                        return true;
                    }
                });
        rightTitleImage = (ImageView) findViewById(R.id.right_titlebar_iv);
        rightTitleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCurrentImage();
            }
        });
        leftTitleImage = (ImageView) findViewById(R.id.left_titlebar_iv);

        leftTitleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.closeActivity(ShowPutianIMGShowActivity.this);
            }
        });

        IMGPagerAdapter pagerAdapter = new IMGPagerAdapter(views);
        viewPager = (ViewPager) findViewById(R.id.contentPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // moveDotTo slides from currentPage, so it must run before currentPage is
                // overwritten below. Example: dotWidth 20 and a move from page 1 to 3 slides from
                // 20 px to 60 px.
                if (!skipAnimation) {
                    moveDotTo(arg0);
                }
                currentPage = arg0;
                titleTextView.setText(arg0 + 1 + "/" + count);
                // The size check lets a shorter caption list keep the previous caption instead of
                // throwing.
                if (contents != null && contents.size() > arg0) {
                    contentTextView.setText(contents.get(arg0));
                }
            }
        });
        // Defaults to the first page when the extra is absent; the value is not range-checked
        // here.
        final int item = getIntent().getIntExtra("item", 0);
        viewPager.setCurrentItem(item);
        if (contents != null && contents.size() > item) {
            contentTextView.setText(contents.get(item));
        }
        // Slides the dot from the first slot to the start page after 500 ms, giving the first
        // pre-draw time to set dotWidth; with item 0 it animates from 0 to 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                moveDot(0, item);
            }
        }, 500);
        skipAnimation = false;
    }

    /**
     * Slides curDot horizontally by whole dot widths between two slot indexes; setFillAfter keeps
     * the end position, since a TranslateAnimation moves only the drawing, not the view.
     */
    private void moveDot(int from, int to) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                dotWidth * from, dotWidth * to, 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        curDot.startAnimation(translateAnimation);
    }

    /**
     * Same slide as moveDot but starting from currentPage, so it depends on currentPage still
     * holding the previous page.
     */
    private void moveDotTo(int to) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                dotWidth * currentPage, dotWidth * to, 0, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        curDot.startAnimation(translateAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Serves the prebuilt views without creating any; a page is the same ImageView instance each
     * time it is attached.
     */
    public class IMGPagerAdapter extends PagerAdapter {
        private List<View> views;

        public IMGPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Detaches the view only; it stays in views and instantiateItem reattaches it when the
         * page comes back.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Adds the page's view to the pager and returns the view itself as the key, which is why
         * isViewFromObject can compare by identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1), 0);
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * No adapter state is saved, so restoreState has nothing to read.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first back event closes the screen; auto-repeats from a held key and every
        // other key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            UiUtils.closeActivity(this);
            result = true;
        } else {
            result = super.onKeyDown(keyCode,event);
        }
        return result;
    }

    /**
     * Created while the activity is constructed on the main thread, so messages requested from the
     * save thread are shown there. Codes: 1 no bitmap, 2 saved, 3 storage unavailable or write
     * error, 4 a save already in progress.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    UiUtils.showMessage(context, "保存失败，请重试");
                    break;
                case 3:
                    UiUtils.showMessage(context, "保存失败");
                    break;
                case 2:
                    UiUtils.showMessage(context, "保存成功");
                    break;
                case 4:
                    UiUtils.showMessage(context, "正在下载，请等待");
                default:
                    break;
            }
        }
    };
    private boolean saving = false;

    /**
     * Only the flag check and the thread start are synchronized. The worker reads currentPage when
     * it runs, loads the image again from its source rather than from the displayed view, writes
     * it and reports through saveHandler.
     */
    private synchronized void saveCurrentImage() {
        if (saving) {
            Message message = new Message();
            message.what = 4;
            saveHandler.sendMessage(message);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    String url = dataList.get(currentPage);
                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            bitmap = ImageUtil2.downloadBitmap(url);
                        } else {
                            bitmap = ImageUtil2.decodeSampledBitmap(url, 0, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // An empty URL, a load exception and a null result all end here and are reported
                // as code 1.
                if (bitmap == null) {
                    Message message = new Message();
                    message.what = 1;
                    saveHandler.sendMessage(message);
                    return;
                }

                FileOutputStream out = null;
                try {
                    // saving is reset to false in the finally block on every exit path, so a
                    // storage or write failure does not block later saves.
                    saving = true;
                    try {
                        // Without mounted external storage nothing is written and code 3 is
                        // reported; the return still runs the finally block.
                        if (!Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            Message message = new Message();
                            message.what = 3;
                            saveHandler.sendMessage(message);
                            return;
                        }
                        // Two saves within the same second produce the same name, and
                        // FileOutputStream replaces the earlier file.
                        String fileName = "putian_tuxiu_"
                                + DateFormat.format("yyyyMMdd_hhmmss",
                                Calendar.getInstance(Locale.CHINA))
                                + ".jpg";
                        // Saved into the DCIM folder at the root of external storage, which mkdirs
                        // creates along with any missing parents.
                        File path = new File(Environment
                                .getExternalStorageDirectory() + "/DCIM");
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        out = new FileOutputStream(path.getPath() + "/"
                                + fileName);
                        if (bitmap != null) {
                            // Quality 100 is the highest JPEG quality compress accepts.
                            bitmap.compress(Bitmap.CompressFormat.JPEG,
                                    100, out);
                            Message message = new Message();
                            message.what = 2;
                            saveHandler.sendMessage(message);
                            saving = false;
                            AppUtils.scanMediaFile(
                                    path.getPath() + "/" + fileName,
                                    ShowPutianIMGShowActivity.this.context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 3;
                        saveHandler.sendMessage(message);
                    }
                } finally {
                    // The bitmap is recycled only after compress has returned, and the stream is
                    // flushed and closed even when the write threw.
                    saving = false;
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
}
