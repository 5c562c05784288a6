/*
 * Shows the entry page of a prize wheel. It requests the wheel configuration from the server,
 * fills a grid of stores from it, and then downloads the wheel image, the wheel logo and two
 * background images on a worker thread. initView wires the views and starts the request. The
 * response callback calls applyLotteryConfig, whose thread reports to uiHandler with message 1 on
 * success or 0 on failure, and the handler then reveals either the content or the retry page.
 * Background URLs and file paths are kept in a local store, so a background whose URL is unchanged
 * is decoded from disk instead of downloaded again.
 */
package com.calmevio.putianapp.activity.lotterytable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.LotteryHomePageBO;
import com.calmevio.putianapp.model.LotteryStoreBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, so the retry button and the start button share onClick below.
 */
public class LotteryHomePageActivity extends BaseActivity implements View.OnClickListener{


    // 界面根布局
    private RelativeLayout globalLayout;
    // 背景图像
    private ImageView backgroundView;
    // 进度条
    private LinearLayout progressLayout;
    // 失败页
    private LinearLayout noDataLayout;
    // 重试按钮
    private Button retryButton;

    // 大转盘标题
    private TextView titleNameView;
    /**
     * Shown in place of titleNameView while loading; the success path and each failure path swap
     * the two back.
     */
    private ProgressBar titleProgressBar;
    private ImageView titleBackView;
    private ImageView titleRuleView;

    // 内容区
    private ScrollView lotteryScrollView;
    // 赞助商
    private TextView sponsorshipView;
    // 商家列表
    private GridView storeGridView;
    /**
     * The adapter holds storeList, so the list is cleared and refilled in place rather than
     * replaced by a new list.
     */
    private StoreAdapter storeAdapter;
    private List<LotteryStoreBO> storeList = new ArrayList<LotteryStoreBO>();

    private Button beginButton;

    /**
     * Filled first in initView; its density goes to StoreAdapter, and its pixel size is the target
     * size when cached backgrounds are decoded.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Set from a successful response; the worker thread and showBackgrounds both read its
     * wheel_config.
     */
    private LotteryHomePageBO homePage;
    /**
     * Raw bytes are kept so they can be handed to the wheel page as intent extras; if either
     * download fails, both are set to null together.
     */
    private byte[]wheelImageBytes;
    private byte[] wheelLogoBytes;
    private Bitmap bgBitmap1;
    /**
     * True when bgBitmap1 was downloaded rather than read from the cache, which tells
     * showBackgrounds to save it; cleared after saving or on failure.
     */
    private boolean bg1Changed;
    private Bitmap bgBitmap2;
    private boolean bg2Changed;

    private float defaultScale = 2f;
    private float density = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.lottery_homepage);
        // Metrics must be read before initContentViews, which passes density to the adapter.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
        initTitleBar();
        initContentViews();
        // The request starts last, because its callbacks change views that must already be looked
        // up.
        loadWheelIndex();
    }
    @Override
    protected void onDestroy() {
        // Both backgrounds are recycled here, because showBackgrounds stores them and does not
        // free them. backgroundView may still reference bgBitmap1 at this point.
        if (bgBitmap1 != null) {
            bgBitmap1.recycle();
            bgBitmap1 = null;
        }
        if (bgBitmap2 != null) {
            bgBitmap2.recycle();
            bgBitmap2 = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initTitleBar() {

        titleBackView = (ImageView) findViewById(R.id.titlebarback_iv);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Going back clears App.splashClicked and sets App.splashTargetClosed before the page closes.
                if(App.splashClicked){
                    App.splashClicked = false;
                    App.splashTargetClosed = true;
                }
                UiUtils.closeActivity(LotteryHomePageActivity.this);
            }
        });

        titleProgressBar = (ProgressBar) findViewById(R.id.titlebar_pb);
        titleNameView = (TextView) findViewById(R.id.titlename_tv);

        titleRuleView = (ImageView) findViewById(R.id.titlebarrule_iv);
        titleRuleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LotteryHomePageActivity.this,LotteryRuleActivity.class);
                UiUtils.startIntent(LotteryHomePageActivity.this,intent);
            }
        });

    }

    private void initContentViews(){
        globalLayout = (RelativeLayout) findViewById(R.id.global_layout);
        backgroundView = (ImageView) findViewById(R.id.background_iv);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
        retryButton = (Button) findViewById(R.id.tryagin_btn);
        // The retry button and the start button both go through onClick.
        retryButton.setOnClickListener(this);

        lotteryScrollView = (ScrollView) findViewById(R.id.lottery_sv);
        sponsorshipView = (TextView) findViewById(R.id.title_sponsorship_tv);
        storeGridView = (GridView) findViewById(R.id.store_gv);
        storeAdapter = new StoreAdapter(this,storeList,density);
        storeGridView.setAdapter(storeAdapter);
        storeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound and null checks make a tap on a missing or null entry do nothing.
                if(position<storeList.size()&&storeList.get(position)!=null){
                    // A user counts as logged in only with a non-null current user and a positive
                    // user id; otherwise the login page opens with a prompt instead of the store
                    // detail.
                    if(App.currentUser!=null&&App.currentUser.getUserId()>0) {
                        Intent intent = new Intent(LotteryHomePageActivity.this,LotteryDealersDetialActivity.class);
                        intent.putExtra("store_id",storeList.get(position).store_id);
                        UiUtils.startIntent(LotteryHomePageActivity.this,intent);
                    }else{
                        Intent intent = new Intent(LotteryHomePageActivity.this,Login.class);
                        UiUtils.startIntent(LotteryHomePageActivity.this,intent);
                        UiUtils.showMessage(LotteryHomePageActivity.this,"请先登录！");
                    }
                }
            }
        });
        beginButton = (Button) findViewById(R.id.begin_lottery);
        beginButton.setOnClickListener(this);
    }

    private void loadWheelIndex(){
        // The wheel index request carries an empty parameter map, encoded together with the
        // service name.
        HashMap<String,Object> params = new HashMap<String,Object>();
        String param = RequestEncoder.encode(ServiceInterface.wheelIndex,params);
        ApiClient.postAsync(param,ServiceInterface.wheelIndex,new AsyncHttpResponseHandler(){
            public void onSuccess(String returnString) {
                super.onSuccess(returnString);
                String result = returnString;
                // Only a non-empty body is decoded; an empty one goes to fromJson as it is.
                if(!TextUtils.isEmpty(result)){
                    result = RequestEncoder.decode(returnString);
                }
                ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
                if(resultBO!=null) {
                    // resultId 1 means success; the result data is a second JSON text, parsed into
                    // LotteryHomePageBO.
                    if(resultBO.getResultId()==1) {
                        homePage = ApiHelper.fromJson(resultBO.getResultData(), LotteryHomePageBO.class);
                        if (homePage != null) {
                            applyLotteryConfig();
                        } else {
                            // Each failure branch repeats the steps of message 0 in uiHandler:
                            // empty the title, hide both loading indicators and show the retry
                            // page.
                            titleNameView.setText("");
                            titleProgressBar.setVisibility(View.GONE);
                            titleNameView.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        titleNameView.setText("");
                        titleProgressBar.setVisibility(View.GONE);
                        titleNameView.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        // Any resultId other than 1 shows the server's message; -10 also opens the
                        // login page and closes this one.
                        UiUtils.showMessage(LotteryHomePageActivity.this,resultBO.getResultMsg());
                        // 登录失效，跳转登录页
                        if(resultBO.getResultId()== -10){
                            Intent intent = new Intent(LotteryHomePageActivity.this, Login.class);
                            UiUtils.startIntent(LotteryHomePageActivity.this,intent);
                            UiUtils.closeActivity(LotteryHomePageActivity.this);
                        }
                    }
                }else{
                    titleNameView.setText("");
                    titleProgressBar.setVisibility(View.GONE);
                    titleNameView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            // A network failure ends on the same retry page, from which onClick can run the
            // request again.
            public void onFailure(Throwable error) {
                titleNameView.setText("");
                titleProgressBar.setVisibility(View.GONE);
                titleNameView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                super.onFailure(error);
            }
        });
    }

    /**
     * Fills the store grid, sets the titles, then loads the wheel images and both backgrounds on a
     * worker thread. When wheel_config is null nothing is downloaded and message 0 is sent, so
     * the failure page is shown.
     */
    private void applyLotteryConfig(){
        if(homePage!=null) {
            // The grid is replaced only when the response has stores; a null or empty list leaves
            // the current entries in place.
            if(homePage.store_list!=null&&homePage.store_list.size()>0) {
                storeList.clear();
                storeList.addAll(homePage.store_list);
                storeAdapter.notifyDataSetChanged();
            }

            if (homePage.wheel_config != null) {
                // An empty title1 falls back to a fixed wheel title; store_hall_title below
                // follows the same rule.
                if( !TextUtils.isEmpty(homePage.wheel_config.title1)){
                    titleNameView.setText(homePage.wheel_config.title1);
                }else{
                    titleNameView.setText("大转盘");
                }

                if( !TextUtils.isEmpty(homePage.wheel_config.store_hall_title)){
                    sponsorshipView.setText(homePage.wheel_config.store_hall_title);
                }else{
                    sponsorshipView.setText("大转盘");
                }

                // The downloads run off the UI thread; results reach the views only through
                // uiHandler, because Android views must be changed on the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            wheelImageBytes = ImageUtil2.downloadBytes(homePage.wheel_config.wheel_img);
                            wheelLogoBytes = ImageUtil2.downloadBytes(homePage.wheel_config.wheel_logo);
                            // 背景图地址未变时使用本地缓存，否则重新下载
                            String bg1Name = TencentTokenStore.getHomeBgUrl(LotteryHomePageActivity.this);
                            // A background is downloaded again when no URL has been stored yet or
                            // when the stored URL differs from the current one. bg1Changed records
                            // this so showBackgrounds knows to save the new file and URL.
                            if (TextUtils.isEmpty(bg1Name) || !bg1Name.equals(homePage.wheel_config.wheel_bg_img1)) {
                                bg1Changed = true;
                                bgBitmap1 = ImageUtil2.downloadBitmap(homePage.wheel_config.wheel_bg_img1);
                            } else {
                                // The cached file is decoded with the screen's pixel width and
                                // height as the target size.
                                bgBitmap1 = ImageUtil2.decodeSampledBitmap(TencentTokenStore.getHomeBgPath(LotteryHomePageActivity.this), displayMetrics.widthPixels, displayMetrics.heightPixels);
                            }
                            // The second background follows the same cache-or-download rule with
                            // its own stored URL and path.
                            String bg2Name = TencentTokenStore.getMainBgUrl(LotteryHomePageActivity.this);
                            if (TextUtils.isEmpty(bg2Name) || !bg2Name.equals(homePage.wheel_config.wheel_bg_img2)) {
                                bg2Changed = true;
                                bgBitmap2 = ImageUtil2.downloadBitmap(homePage.wheel_config.wheel_bg_img2);
                            } else {
                                bgBitmap2 = ImageUtil2.decodeSampledBitmap(TencentTokenStore.getMainBgPath(LotteryHomePageActivity.this), displayMetrics.widthPixels, displayMetrics.heightPixels);
                            }

                            // Success depends only on the wheel image and the logo. A background
                            // that failed to load stays null and is skipped in showBackgrounds,
                            // so the page still opens.
                            if (wheelImageBytes != null && wheelLogoBytes != null) {
                                uiHandler.sendEmptyMessage(1);
                            } else {
                                // On failure everything loaded so far is dropped and both flags
                                // are cleared, so the start button sends no bytes and no
                                // half-loaded background is saved.
                                wheelImageBytes = null;
                                wheelLogoBytes = null;
                                if(bgBitmap1!=null) {
                                    bgBitmap1.recycle();
                                    bgBitmap1 = null;
                                }
                                if(bgBitmap2!=null) {
                                    bgBitmap2.recycle();
                                    bgBitmap2 = null;
                                }
                                bg1Changed = false;
                                bg2Changed = false;
                                uiHandler.sendEmptyMessage(0);
                            }
                        } catch (Exception e) {
                            // An exception thrown by any download or decode also shows the failure
                            // page.
                            uiHandler.sendEmptyMessage(0);
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                uiHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that builds the
     * activity, the main thread, and handleMessage runs there.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 shows the failure page; the retry button then restarts the whole load.
                case 0:
                    titleNameView.setText("");
                    titleProgressBar.setVisibility(View.GONE);
                    titleNameView.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Backgrounds are applied before the content is revealed; lotteryScrollView is
                    // made visible only on this path.
                    showBackgrounds();
                    progressLayout.setVisibility(View.GONE);
                    titleProgressBar.setVisibility(View.GONE);
                    titleNameView.setVisibility(View.VISIBLE);
                    lotteryScrollView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 设置背景图，并在背景图更新时保存到本地缓存
     */
    public void showBackgrounds() {
        // Only bgBitmap1 is displayed here; bgBitmap2 is only written to the cache, so a later
        // load can decode it from disk.
        if(bgBitmap1!=null) {
            if(bg1Changed) {
                // The saved file path is stored before the URL; the next load compares this URL
                // with the configured one to choose between cache and download.
                TencentTokenStore.saveHomeBgPath(LotteryHomePageActivity.this, ImageUtil2.saveBitmap(LotteryHomePageActivity.this, "LotteryHomePageBg", bgBitmap1));
                TencentTokenStore.saveHomeBgUrl(LotteryHomePageActivity.this,homePage.wheel_config.wheel_bg_img1);
            }
            backgroundView.setImageBitmap(bgBitmap1);
            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundView.postInvalidate();
        }
        if(bgBitmap2!=null) {
            if(bg2Changed) {
                TencentTokenStore.saveMainBgPath(LotteryHomePageActivity.this, ImageUtil2.saveBitmap(LotteryHomePageActivity.this, "LotteryMainBg", bgBitmap2));
                TencentTokenStore.saveMainBgUrl(LotteryHomePageActivity.this,homePage.wheel_config.wheel_bg_img2);
            }
        }
        // Clearing the flags keeps a later call from writing the same files again.
        bg1Changed = false;
        bg2Changed = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tryagin_btn:
                // Retry restores the loading state first: title spinner and progress layout
                // visible, retry page hidden.
                titleNameView.setVisibility(View.GONE);
                titleProgressBar.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                loadWheelIndex();
                break;
            case R.id.begin_lottery:
                // These App fields are reset before the wheel page starts.
                App.wheelSpinsLeft = 0;
                App.lotteryLoginPending = false;
                App.isLoadingMore = false;
                Intent lotteryIntent = new Intent(LotteryHomePageActivity.this,LotteryMainActivity.class);
                // Each image is added only when present, so before a successful load the wheel
                // page receives neither extra.
                if(wheelImageBytes!=null){
                    lotteryIntent.putExtra("lotteryByte", wheelImageBytes);
                }
                if(wheelLogoBytes!=null) {
                    lotteryIntent.putExtra("pointerByte", wheelLogoBytes);
                }
                lotteryIntent.putExtra("should_get_lottery_bmp",0);
                UiUtils.startIntent(LotteryHomePageActivity.this,lotteryIntent);
                break;
        }
    }
}
