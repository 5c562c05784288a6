/*
 * Shows the photos of one DynamicBO from the intent in a full-screen pager, opened at the "index"
 * extra. onCreate reads the extras, initViews builds the title bar, bottom bar and pager from the
 * dynamic's photo list, and loadGoodList then fetches the likers to set the like count. The bottom
 * bar toggles the like on the server, changing the local count and liked flag only on success, or
 * opens ViewDynamicDetailActivity for comments. The title's right button opens a bottom popup:
 * save downloads the current photo on an AsyncTask, and report posts a report. A server result id
 * of -10 sends the user to Login.
 */
package com.calmevio.putianapp.activity.discover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.CommentBO;
import com.calmevio.putianapp.model.DynamicBO;
import com.calmevio.putianapp.model.GoodBO;
import com.calmevio.putianapp.model.ImageBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 查看图片活动的详情
 */
public class ViewPhotoDetailActivity extends BaseCommonActivity {

    private RelativeLayout titleLayout;
	private ImageView leftTitleImage;
    private TextView centerTitleView;
    private TextView subTitleView;
    private ImageButton rightTitleButton;

    private RelativeLayout bottomBar; // 底部的菜单
    private ProgressBar progressBar;
    private TextView contentView;
    private TextView zanNumView;
    private LinearLayout zanLayout;
    private LinearLayout addCommentLayout;
    private LinearLayout viewCommentLayout;
    private ViewPager pager;
    private PhotoPagerAdapter photoAdapter;
    private ImageView moreImage;

    private PopupWindow popupWindow;
    private Button saveToPhoneButton; // 保存到本地
    private Button reportButton; //举报
    private Button cancelButton; // 取消

    private ImageView placeholderImage;
    private EditText commentEdit;

    private DynamicBO dynamic;
    /**
     * Shared by reference with PhotoPagerAdapter, so adding URLs here and calling
     * notifyDataSetChanged is how the pager gets its pages.
     */
    private List<String> photoUrls = new ArrayList<>();
    private List<GoodBO> goodList;
    private List<CommentBO> commentList;

    /**
     * Guards hideBars and showBars so that each one only acts when the state actually changes.
     */
    private boolean barsHidden = false; // 底部栏和头部是否隐藏
    /**
     * Seeded from getIsSupport() == 1 in onCreate and flipped in updateZanState after each
     * successful toggle.
     */
    private boolean liked = false; // 是否已经点过赞
    /**
     * Set to the size of the fetched like list, then moved by one on each successful like or
     * unlike.
     */
    private int zanCount = 0; // 赞的次数
    /**
     * Written by updatePageIndex and read by the save action to pick which URL to download.
     */
    private int currentIndex = 0; // 当前大图显示

    /**
     * Reads the passed DynamicBO and start index, then builds the views; the like-list request
     * goes last because its callback writes to views created in initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局
        setContentView(R.layout.activity_view_photo_detail);
        
        // 得到传递过来的参数
        Serializable ser = getIntent().getSerializableExtra(DynamicBO.TAG);
        // A missing extra leaves dynamic null, and the content view is then hidden. loadGoodList also
        // skips its request in that case.
        if (ser != null) {
        	dynamic = (DynamicBO) ser;
        	liked = dynamic.getIsSupport() == 1;
        }
        // Defaults to 0, so an intent without "index" opens on the first photo.
        currentIndex = getIntent().getIntExtra("index", 0);
         // 初始化相应的控件参数
        initViews();

        // 获取点赞的用户列表
        loadGoodList();
    }

    /**
     * 初始化头部标题栏和其他控件
     */
    private void initViews() {
    	titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        leftTitleImage = (ImageView) findViewById(R.id.left_titlebar_layout);
        centerTitleView = (TextView) findViewById(R.id.center_titlebar_tv);
        subTitleView = (TextView) findViewById(R.id.sub_titlebar_tv);
        leftTitleImage.setOnClickListener(clickListener);
        rightTitleButton = (ImageButton) findViewById(R.id.right_titlebar_layout);
		rightTitleButton.setOnClickListener(clickListener);

        // 获取ViewPager
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter starts on the still-empty photoUrls list and sees the URLs once
        // fillPhotoUrls appends them to that same list.
        photoAdapter = new PhotoPagerAdapter(photoUrls);
        pager.setAdapter(photoAdapter);
        contentView = (TextView) findViewById(R.id.content_tv);
        zanNumView = (TextView) findViewById(R.id.zan_num_tv);
        zanLayout = (LinearLayout) findViewById(R.id.zan_layout);
        addCommentLayout = (LinearLayout) findViewById(R.id.add_comment_layout);
        viewCommentLayout = (LinearLayout) findViewById(R.id.view_comment_layout);
        zanLayout.setOnClickListener(clickListener);
        addCommentLayout.setOnClickListener(clickListener);
        viewCommentLayout.setOnClickListener(clickListener);

        // 显示动态里面的内容
        if (dynamic == null || TextUtils.isEmpty(dynamic.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(dynamic.getContent());
        }
        // The URLs are filled before the title and the current item are set, so the title shows
        // the real total. For example, index 2 with 5 photos gives "3/5".
        fillPhotoUrls();
        updatePageIndex(currentIndex);
        pager.setCurrentItem(currentIndex);
		DebugLogger.error("currentImageIndex", currentIndex+"==========");
        // 页面切换触发的事件
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The title updates on every scroll callback, not in onPageSelected. ViewPager
				// passes the first page being displayed, so the title follows that page while a
				// swipe is in progress.
				updatePageIndex(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
            }

						
		});
    }


    /**
     * 获取点赞的用户列表
     */
    private void loadGoodList() {
        // Sends the dynamic's id and its type (0 stays 0, any other type becomes 1). On result id
        // 1 it stores the parsed likers in the dynamic and shows their count. On -10 it shows the
        // message, opens Login and closes this screen. Any other reply, or an unparsable one, is
        // ignored.
        if (dynamic != null) { // 获取点赞的用户列表
            Map<String, Object> param = new HashMap<>();
            param.put("dynamicId", dynamic.getDynamicId());
            param.put("dynamicType", dynamic.getType() == 0 ? 0 : 1);
            ApiClient.postAsyncWithParams(param, ServiceInterface.getDynamicGoodList, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    ResultBO result = ApiHelper.fromJson(s, ResultBO.class);
                    if (result != null) {
                        if (result.getResultId() == 1) { // 调用成功
                            goodList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<GoodBO>>(){}.getType());
                            if (goodList != null) {
                                dynamic.setGoodList(goodList);
                                zanCount = goodList.size();
                                // refreshZanCount hides the number when the list is empty instead
                                // of showing 0.
                                refreshZanCount();
                            }
                        } else if (result.getResultId() == -10) { // 未登录
                            UiUtils.showMessage(ViewPhotoDetailActivity.this, result.getResultMsg());
                            UiUtils.startIntent(ViewPhotoDetailActivity.this, new Intent(ViewPhotoDetailActivity.this, Login.class));
                            UiUtils.closeActivity(ViewPhotoDetailActivity.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取评论
     */
    private void loadComments() {
        // Uses the same request parameters as loadGoodList, but a successful reply only stores the
        // comments in the dynamic and does not touch any view. On -10 it goes to Login and closes
        // this screen.
        if (dynamic != null) {
            // 获取评论列表
            Map<String, Object> param = new HashMap<>();
            param.put("dynamicId", dynamic.getDynamicId());
            param.put("dynamicType", dynamic.getType() == 0 ? 0 : 1);
            ApiClient.postAsyncWithParams(param, ServiceInterface.getFriendDynamicComment, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    ResultBO result = ApiHelper.fromJson(s, ResultBO.class);
                    if (result != null) {
                        if (result.getResultId() == 1) { // 调用成功
                            commentList = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<CommentBO>>(){}.getType());
                            if (commentList != null) {
                                dynamic.setCommentsList(commentList);
                            }
                        } else if (result.getResultId() == -10) { // 未登录
                            UiUtils.showMessage(ViewPhotoDetailActivity.this, result.getResultMsg());
                            UiUtils.startIntent(ViewPhotoDetailActivity.this, new Intent(ViewPhotoDetailActivity.this, Login.class));
                            UiUtils.closeActivity(ViewPhotoDetailActivity.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * 大图显示可能有多张图片，这里要将url填充到容器里面去
     */
    private void fillPhotoUrls() {
        // Appends to photoUrls without clearing it first, so a second call would add every URL
        // again. A dynamic with no photo list adds nothing and skips the refresh.
        if (dynamic != null && dynamic.getPhotoUrl() != null) {
            for(ImageBO image : dynamic.getPhotoUrl()) {
                photoUrls.add(image.getImage());
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加示例图片
     */
    private void addSamplePhotos() {
        photoUrls.add("https://lh4.googleusercontent.com/--dq8niRp7W4/URquVgmXvgI/AAAAAAAAAbs/-gnuLQfNnBA/s1024/A%252520Song%252520of%252520Ice%252520and%252520Fire.jpg");
        photoUrls.add("https://lh5.googleusercontent.com/-7qZeDtRKFKc/URquWZT1gOI/AAAAAAAAAbs/hqWgteyNXsg/s1024/Another%252520Rockaway%252520Sunset.jpg");
        photoUrls.add("https://lh3.googleusercontent.com/--L0Km39l5J8/URquXHGcdNI/AAAAAAAAAbs/3ZrSJNrSomQ/s1024/Antelope%252520Butte.jpg");
        photoUrls.add("https://lh6.googleusercontent.com/-8HO-4vIFnlw/URquZnsFgtI/AAAAAAAAAbs/WT8jViTF7vw/s1024/Antelope%252520Hallway.jpg");
        photoUrls.add("http://k.zol-img.com.cn/sjbbs/6897/a6896503_s.jpg");
        photoUrls.add("https://lh6.googleusercontent.com/-55osAWw3x0Q/URquUtcFr5I/AAAAAAAAAbs/rWlj1RUKrYI/s1024/A%252520Photographer.jpg");
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * 更新头部关于显示页号的部分
     * @param currentIndex 当前次序
     */
    private void updatePageIndex(int currentIndex) {
        // Stores the position so saving uses the page last shown. It reads dynamic.getTime(), so
        // dynamic must be non-null when this runs. Position 0 with 3 URLs shows "1/3".
        this.currentIndex = currentIndex;
        String time = TextAndTimeUtils.formatShortDateTime(dynamic.getTime());
        centerTitleView.setText((currentIndex + 1) + "/" + photoUrls.size());
        subTitleView.setText(time);
    }

    /**
     * 隐藏底栏和头
     */
    private void hideBars() {
        if (!barsHidden) {
            titleLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            barsHidden = true;
        }
    }

    /**
     * 显示底栏和头
     */
    private void showBars() {
        if (barsHidden) {
            titleLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            barsHidden = false;
        }
    }

    private void toggleBars() {
        // Flips both bars together and keeps barsHidden in step, combining hideBars and showBars
        // in one call.
        if (!barsHidden) {
            titleLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            barsHidden = true;
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            barsHidden = false;
        }
    }

    /**
     * 监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the title buttons, the bottom bar and the popup buttons, so
            // cases are matched by view id.
            switch (v.getId()) {
                case R.id.zan_layout:
                    toggleZan();
                    break;
                case R.id.add_comment_layout:
                    // Both the add-comment and view-comment items open ViewDynamicDetailActivity
                    // with the same dynamic; commenting happens on that screen.
                    Intent intent = new Intent(ViewPhotoDetailActivity.this, ViewDynamicDetailActivity.class);
                    intent.putExtra(DynamicBO.TAG, dynamic);
                    UiUtils.startIntent(ViewPhotoDetailActivity.this, intent);
                    break;
                case R.id.view_comment_layout:
                    Intent intent1 = new Intent(ViewPhotoDetailActivity.this, ViewDynamicDetailActivity.class);
                    intent1.putExtra(DynamicBO.TAG, dynamic);
                    UiUtils.startIntent(ViewPhotoDetailActivity.this, intent1);
                    break;
                case R.id.save_to_phone:
                    // The bounds check stops a download when the pager has no photos (index 0,
                    // size 0). The toast appears at once, before the download finishes, and the
                    // popup is dismissed in either case.
                    if(currentIndex<photoUrls.size()){
						new SaveImageTask().execute(photoUrls.get(currentIndex));
						Toast.makeText(ViewPhotoDetailActivity.this, "开始下载...", Toast.LENGTH_SHORT).show();

					}
                    dismissPopup();
                    break;
                case R.id.report:
                    reportDynamic();
                    dismissPopup();
                    break;
                case R.id.cancle:
                    dismissPopup();
                    break;
                case R.id.right_titlebar_layout:
                    showPopup();
                    break;
                case R.id.left_titlebar_layout:
                    UiUtils.closeActivity(ViewPhotoDetailActivity.this);
                    break;
            }
        }
    };

    /**
     * 举报动态
     */
    private void reportDynamic() {
        // On result id 1 it shows success. On -10 it opens Login but, unlike the load methods,
        // keeps this screen open. Any other reply, including one that fails to parse, shows the
        // failure toast.
        Map<String, Object> param = new HashMap<>();
        param.put("dynamicId", dynamic.getDynamicId());
        param.put("dynamicType", dynamic.getType() == 0 ? 0 : 1);
        ApiClient.postAsyncWithParams(param, ServiceInterface.reportDynamic, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                ResultBO result = ApiHelper.fromJson(s, ResultBO.class);
                if (result != null && result.getResultId() == 1) {
                    UiUtils.showMessage(ViewPhotoDetailActivity.this, "举报成功！");
                } else if (result != null && result.getResultId() == -10) {
                    UiUtils.showMessage(ViewPhotoDetailActivity.this, result.getResultMsg());
                    UiUtils.startIntent(ViewPhotoDetailActivity.this, new Intent(ViewPhotoDetailActivity.this, Login.class));
                } else {
                    UiUtils.showMessage(ViewPhotoDetailActivity.this, "举报失败失败！");
                }
            }
        });
    }

    /**
     * 点赞和取消赞
     */
    private void toggleZan() {
        // The same endpoint both gives and cancels a like, so the server decides which one
        // happens. Local state changes only when result id is 1, which keeps liked and zanCount in
        // step with the server.
        Map<String, Object> param = new HashMap<>();
        param.put("dynamicId", dynamic.getDynamicId());
        param.put("dynamicType", dynamic.getType() == 0 ? 0 : 1);
        ApiClient.postAsyncWithParams(param, ServiceInterface.giveCancelGood, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                ResultBO result = ApiHelper.fromJson(s, ResultBO.class);
                if (result != null && result.getResultId() == 1) {
                    updateZanState();
                } else if (result != null && result.getResultId() == -10) {
                    UiUtils.showMessage(ViewPhotoDetailActivity.this, result.getResultMsg());
                    UiUtils.startIntent(ViewPhotoDetailActivity.this, new Intent(ViewPhotoDetailActivity.this, Login.class));
                } else {
                    UiUtils.showMessage(ViewPhotoDetailActivity.this, "执行失败！");
                }
            }
        });
    }

    /**
     * 成功点赞或者取消赞后就更新界面
     */
    private void updateZanState() {
        // Liked with a count of 1: the count becomes 0, the number is hidden and liked becomes
        // false. Not liked with a count of 0: the count becomes 1 and is shown.
        if (liked) {
            zanCount--;
            if (zanCount > 0) {
                zanNumView.setText(zanCount + "");
                zanNumView.setVisibility(View.VISIBLE);
            } else {
                zanNumView.setVisibility(View.GONE);
            }
        } else {
            zanCount++;
            zanNumView.setText(zanCount + "");
            zanNumView.setVisibility(View.VISIBLE);
        }
        liked = !liked;
    }

    private void refreshZanCount() {
        // The number is only visible when there is at least one like.
        if (zanCount > 0) {
            zanNumView.setText(zanCount + "");
            zanNumView.setVisibility(View.VISIBLE);
        } else {
            zanNumView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示popup窗口
     */
    private void showPopup() {
        // The popup and its buttons are built once on first use and reused afterwards, and its
        // buttons feed into the shared clickListener.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.bottom_popup_layout, null);
            saveToPhoneButton = (Button) contentView.findViewById(R.id.save_to_phone);
            reportButton = (Button) contentView.findViewById(R.id.report);
            cancelButton = (Button) contentView.findViewById(R.id.cancle);
            saveToPhoneButton.setOnClickListener(clickListener);
            reportButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);

            popupWindow = new PopupWindow(this);
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that the outside-touch setting can dismiss the
            // popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.popuStyle);
        }
        // The anchor button only supplies the window; the popup is placed at the bottom of the
        // screen.
        popupWindow.showAtLocation(rightTitleButton, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 关闭popup
     */
    private void dismissPopup() {
        // The popup may not exist yet if it was never shown, so the null check avoids dismissing
        // nothing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 图片分页适配器
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        /**
         * This is the activity's photoUrls list itself, so the count always follows that list.
         */
        private List<String> urls;
        public PhotoPagerAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page's ImageView as the key, so a page matches its key
            // by identity.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The layout's root must be an ImageView for this cast and for the view to serve as
            // the page key.
            ImageView view = (ImageView) View.inflate(ViewPhotoDetailActivity.this, R.layout.image_detail_fragment, null);
            container.addView(view);
            ImageLoader.getInstance().displayImage(urls.get(position), view, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                    // A single progress bar serves every page: any page starting to load shows it
                    // and any completion hides it, while a failure or cancel leaves it as it was.
                    if (progressBar != null && !progressBar.isShown()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingFailed(String s, View view, final FailReason failReason) {
                    // 加载失败时的操作

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // 加载完成时的操作
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // 加载被阻止时的操作

                }
            });
            return view;
        }

        // 移除不再显示的图片View
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the ImageView that instantiateItem added, so pages the pager discards leave
            // the container.
            if (object != null && (object instanceof ImageView)) {
                container.removeView((ImageView) object);
            }
        }
    }
	/**
	 * 下载图片
	 *
	 * @param url
	 *            图片的URL地址
	 * @return 图片下载后所在本地的路径
	 */
	private String downloadImage(String url) {
		File dir;
		// Saves to putianApp/images on external storage when it is mounted, otherwise to the app's
		// cache directory. mkdirs creates the folder if it is missing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory() + "/putianApp/images");
		} else {
			dir = getApplicationContext().getCacheDir();
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}

		// 定义图片名称
		Random r=new Random();
		// The name joins two random numbers from 0 to 399. For example, 12 and 305 give
		// "pt-12305.jpg".
		String imageName ="pt-"+ r.nextInt(400)+r.nextInt(400) + ".jpg";

		File file = new File(dir, imageName);
		try {
			InputStream inputStream = new URL(url).openStream();
			OutputStream outputStream = new FileOutputStream(file);
			byte[] data = new byte[1024];
			int len = 0;

			// Copies the stream in 1024-byte chunks until read returns -1 at the end of the
			// stream.
			while ((len = inputStream.read(data)) != -1) {
				outputStream.write(data, 0, len);
			}

			outputStream.flush();
			outputStream.close();
			inputStream.close();

			// Returns the saved file's absolute path. Any exception while opening or copying
			// prints the stack trace and returns null, which the task reports as a failure.
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * doInBackground runs the network download off the main thread, and onPostExecute shows the
	 * toast on the main thread with the path or a failure message.
	 */
	private class SaveImageTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return download(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected String download(String... params) {
			// Only the first URL passed to execute is used.
			String url = params[0];
			return downloadImage(url);
		}

		protected void showResult(String result) {
			// 显示路径
			if (result != null) {
				Toast.makeText(getApplicationContext(),
						"图片已保存到" + result, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(),
						"保存失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
