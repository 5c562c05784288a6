/*
 * Runs the home screen. It shows a search box, a rotating ad banner with dot indicators, and a
 * grid of tiles that open other screens. On start it restores the saved user and logs in again if
 * the user chose to be remembered, requests the banner ads, and runs startup-config and version
 * checks on a background thread before routing any pending push message. A java.util.Timer fires
 * BannerTask every 3 seconds to post the next gallery position to bannerHandler; onPause clears
 * BannerTask.enabled so ticks block, and a watcher thread re-enables it after onResume clears
 * resumeFlag. Server replies are decoded, parsed into ResultBO and treated as success only when
 * resultId is 1.
 */
package com.calmevio.putianapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.DetailWebViewActivity;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.bobing.BoBingAdLinkActivity;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseExerciseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseInfoActivity;
import com.calmevio.putianapp.activity.discounts.DiscountPraiseThemeActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryDealersDetialActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryHomePageActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianCampaignActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianActivity;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.adapter.HomeShufflingAdapter;
import com.calmevio.putianapp.base.AdRouter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.fragment.DiscountFragment;
import com.calmevio.putianapp.fragment.DiscoveryFragment;
import com.calmevio.putianapp.fragment.RightFragment;
import com.calmevio.putianapp.fragment.ShoppingFragment;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.AnnouncementBO;
import com.calmevio.putianapp.model.MessageBO;
import com.calmevio.putianapp.model.PopQuestionBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.SplashBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.model.VersionBO;
import com.calmevio.putianapp.receiver.JpushReceiver;
import com.calmevio.putianapp.util.ActivityRegistry;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.ImageUtil;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.MetroView;
import com.calmevio.putianapp.widget.AdPopupDialog;
import com.calmevio.putianapp.widget.ConfirmDialog;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener: onClick dispatches the search buttons and the tiles by
 * view id. The ad, announcement and push routers map numeric codes to target screens, and some
 * codes first send guests to Login.
 */
public class Home extends BaseActivity implements View.OnClickListener {
    /**
     * Set to false by onResume. The watcher thread started in initView checks it every 1.5
     * seconds, re-enables bannerTask while it is false, then sets it back to true, so each resume
     * wakes the banner once.
     */
    public static boolean resumeFlag = true;
    /**
     * Static and shared by the timer thread, the watcher thread and the lifecycle methods. The
     * object is also the monitor that BannerTask.run waits on and that the watcher and onDestroy
     * notify, so every change to enabled that must wake it happens inside
     * synchronized(bannerTask).
     */
    public static BannerTask bannerTask = null;
    public static boolean isLaunched = false;

    /**
     * The ad passed in the launching intent under "adBo". When present, initView routes it through
     * handleAdClick once, before the banner data is loaded.
     */
    private AdBO selectedAd;
    /**
     * 选择广点指示器
     */
    private ImageView currentDot = null;
    /**
     * 指示器数组
     */
    private ImageView[] dotViews = null;
    private ViewPager viewPager;
    private boolean isInitial = true;
    /**
     * 上次点击时间
     */
    public long lastBackPressTime = 0;
    public List<String> textItems;
    /**
     * 滑动广告信息
     */
    private List<AdBO> adList;
    /**
     * 滑动图片墙
     */
    public GuideGallery imageGallery;

    private ArrayList<View> viewList;

    /**
     * 滑动图片指示器
     */
    private LinearLayout galleryPointLayout;
    /**
     * 当前选择广告项
     */
    private int currentIndex = 0;
    /**
     * The page's outer ScrollView. bindViews hands it to every MetroView tile through
     * setParentScrollView.
     */
    private ScrollView parentScroll;

    private Button confirmButton;
    private ImageView clearButton;
    private EditText searchEdit;

    private MetroView discountView;
    private MetroView diningView;
    private MetroView qaView;
    private MetroView showView;
    private MetroView shoppingView;
    private MetroView moneyTreeView;
    private MetroView mineView;
    private MetroView discoveryView;

    /**
     * Unread-message badge. loadMessageCount shows it with the count, or "99+", and hides it when
     * the server reports no new messages.
     */
    private TextView messageNumText;

    /**
     * Watcher thread created in initView. It loops until isDestroyed is set and turns the banner
     * back on after each resume.
     */
    private Thread bannerThread = null;
    /**
     * Set by onDestroy. It ends the watcher thread's while loop after its current 1.5 second
     * sleep.
     */
    private boolean isDestroyed = false;
    /**
     * Written on the timer thread by BannerTask as the gallery's selected position plus one, then
     * carried to the main thread in a message bundle under "pos".
     */
    int bannerPosition = 0;

    // 广告请求失败的重试次数
    private int adLoadRetries = 0;

    /**
     * The display width in pixels, read once in initView. StartupCheckThread uses it to choose the
     * AppBase request type: exactly 480 sends type 4, and any other width sends type 5.
     */
    private int screenWidth;

    /**
     * Reset to false in initView and set to true by the startup thread when the server marks the
     * update as mandatory (isUpdate == 1). The update dialog's dismiss listener then exits the app
     * instead of letting the user continue.
     */
    private boolean forceUpdate;

    /**
     * Built and shown on the startup thread only when the server's version code is higher than the
     * installed one. The "later" button either dismisses it or exits the app.
     */
    private ConfirmDialog updateDialog;

    /**
     * Runs bannerTask at a fixed rate. onDestroy cancels it and sets the field to null so no
     * further ticks are scheduled.
     */
    Timer timer = new Timer();

    /**
     * The same object as this, stored in initView so anonymous listeners and the startup thread
     * can pass the activity as a Context.
     */
    private Activity hostActivity;
    Intent searchIntent;
    Uri uri;

    /**
     * Counts attempts to obtain the push registration id. uploadRegistrationId stops retrying
     * after 6 attempts, each 40 seconds apart.
     */
    private int registrationRetries = 0;
    /**
     * The "jpush" preferences file. uploadRegistrationId writes the registration id into it under
     * "RegistrationID" before sending it to the server.
     */
    private SharedPreferences prefs;

    /**
     * Pop-up ad dialog from the version response's pop_info. It is kept in a field so its own
     * button listeners can dismiss it.
     */
    private AdPopupDialog popAdDialog;

    /**
     * Kept so onStop can dismiss the question pop-up if it is still showing when the activity
     * stops.
     */
    private MessageDialog2 popQuestionDialog;

    /**
     * Filled from the default display in initView. It supplies screenWidth and is passed to
     * AdPopupDialog.
     */
    private DisplayMetrics displayMetrics;

    /**
     * The startup thread's Looper, published so onDestroy, on the main thread, can quit it. It is
     * volatile because it is written on one thread and read on another.
     */
    private volatile Looper startupLooper;

    /**
     * Setup order matters here. Views are bound before the banner timer starts, because BannerTask
     * reads imageGallery. The saved user and sessionKey are restored before the ad request, the
     * startup thread and push routing, all of which follow. Push routing runs last.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.home_with_metro);
        this.hostActivity = this;
        // The same preferences file that uploadRegistrationId later writes the registration id
        // into.
        prefs = getSharedPreferences("jpush", MODE_PRIVATE);
        App.homeOpened = true;
        displayMetrics = new DisplayMetrics();
        // Fills displayMetrics in place. widthPixels becomes screenWidth, and the whole object is
        // later passed to the pop-up ad dialog.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        bindViews();
        bannerTask = new BannerTask();
        // First tick after 3000 ms, then one every 3000 ms. While enabled is true, each tick
        // advances the banner by one item.
        timer.scheduleAtFixedRate(bannerTask, 3000, 3000);
        // Every 1.5 seconds this thread checks resumeFlag. If onResume has set it to false since
        // the last check, the thread sets enabled to true and wakes a BannerTask that is blocked
        // in wait() after onPause. Without it, the banner would stay frozen after the first pause.
        bannerThread = new Thread() {
            public void run() {
                while (!isDestroyed) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (bannerTask != null) {
                        // notifyAll needs the caller to hold bannerTask's monitor, otherwise Java
                        // throws IllegalMonitorStateException. Setting enabled inside the same
                        // lock means a waiting task sees the new value when it wakes.
                        synchronized (bannerTask) {
                            if (!resumeFlag) {
                                bannerTask.enabled = true;
                                bannerTask.notifyAll();
                            }
                        }
                    }
                    // Resetting the flag each pass means the wake-up happens once per resume, not
                    // on every loop.
                    resumeFlag = true;
                }
            }
        };
        bannerThread.start();

        // Restores the user saved by a previous login. A userId above 0 marks a signed-in user;
        // isNotLoggedIn treats 0 or less as a guest.
        App.currentUser = TencentTokenStore.loadUser(getApplicationContext());
        if (App.currentUser != null && App.currentUser.getUserId() > 0) {
            // When "remember" is off, the saved login does not survive a restart: the user is
            // replaced with a blank UserBO, that blank user is saved, and its sessionKey is used.
            if (!App.currentUser.isRemember()) {
                App.currentUser = new UserBO();
                TencentTokenStore.saveUser(hostActivity, App.currentUser, false);
                App.sessionKey = App.currentUser.getSessionKey();
            } else {
                // When "remember" is on, the saved sessionKey is used straight away while
                // autoLogin refreshes the user asynchronously.
                App.sessionKey = App.currentUser.getSessionKey();
                autoLogin();
            }

        }

        // An ad handed over by the launching screen is opened right away through the same routing
        // used for ad taps.
        selectedAd = (AdBO) getIntent().getSerializableExtra("adBo");
        if (selectedAd != null) {
            handleAdClick(selectedAd);
        }


        // Cleared before the startup thread starts, so a mandatory-update flag can only come from
        // this launch's version check.
        forceUpdate = false;
        loadAdInfo();
        // This thread makes blocking network calls, so it must stay off the main thread. It also
        // builds the pop-up ad and update dialogs.
        StartupCheckThread thread = new StartupCheckThread();
        thread.start();

        // Shared default bitmap decoded once here and stored on App.
        App.defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_addpic_unfocused);
        handleJpushAction();
    }

    /**
     * JpushReceiver.lastMessage carries relation_id, and App.pushType picks the case. Every intent
     * here sets FLAG_ACTIVITY_NEW_TASK. For example, pushType 7 with relation_id 42 opens
     * DiscountPraiseInfoActivity with store_id 42. Types outside 0 to 18 are ignored.
     */
    private void handleJpushAction() {
        // Nothing is routed unless a push message has been received. The target screen is chosen
        // by App.pushType, and relation_id from the message is passed as the id where a detail
        // screen needs one.
        if (JpushReceiver.lastMessage == null) {
            return;
        }
        Intent intent;
        switch (App.pushType) {
            case 0:
                intent = new Intent(this, Message.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(this, ShowPutianActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, ShowPutianActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Case 2 starts the list screen first and the detail screen second, so the detail
                // is on top and Back returns to the list.
                intent = new Intent(this, ShowPutianDetialActivityNew.class);
                intent.putExtra("data", JpushReceiver.lastMessage.relation_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(this, ShowPutianActivity.class);
                intent.putExtra("zhuanti", 1);
                intent.putExtra("group_id", JpushReceiver.lastMessage.relation_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(this, ZhiPutianActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("item", 0);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(this, ZhiPutianDetailActivityNew.class);
                // Case 5 wraps relation_id in a QuestionBO passed under "data", while case 2
                // passes the bare id under "data".
                QuestionBO qbo = new QuestionBO();
                qbo.setId(JpushReceiver.lastMessage.relation_id);
                intent.putExtra("data", qbo);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(this, DiscountPraiseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 7:
                intent = new Intent(this, DiscountPraiseInfoActivity.class);
                intent.putExtra("store_id", JpushReceiver.lastMessage.relation_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 8:
                intent = new Intent(this, DiscountPraiseThemeActivity.class);
                intent.putExtra("group_id", JpushReceiver.lastMessage.relation_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 9:
                intent = new Intent(this, TabMain.class);
                intent.putExtra("activity", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 10:
                intent = new Intent(this, CoinChartsInfo.class);
                intent.putExtra("coincharts_id", JpushReceiver.lastMessage.relation_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 11:
                intent = new Intent(this, TabMain.class);
                intent.putExtra("activity", 1);
                intent.putExtra("isNewCharts", 1);
                intent.putExtra("group_id", JpushReceiver.lastMessage.relation_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 12:
                intent = new Intent(this, DiscountPraiseExerciseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 13:
                intent = new Intent(this, DiscountPraiseExerciseInfoActivity.class);
                intent.putExtra("activity_id", JpushReceiver.lastMessage.relation_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 14:
                intent = new Intent(this, DiscountPraiseThemeActivity.class);
                intent.putExtra("group_id", JpushReceiver.lastMessage.relation_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 15:
                intent = new Intent(this, DiscountPraiseInfoActivity.class);
                intent.putExtra("store_id", JpushReceiver.lastMessage.relation_id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 16:
                // Guests (App.isGuest) are sent to Login with a prompt, and the break skips
                // opening the money-tree screen.
                if (App.isGuest()) {
                    intent = new Intent(this, Login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    UiUtils.showMessage(this, "请先登录！");
                    break;
                }

                intent = new Intent(this, MoneyTreeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 17:
                // These three App flags are reset before the lottery screen opens.
                // handleAnnouncementClick and handleAdClick do the same in their case 18.
                App.wheelSpinsLeft = 0;
                App.lotteryLoginPending = false;
                App.isLoadingMore = false;
                intent = new Intent(this, LotteryMainActivity.class);
                intent.putExtra("should_get_lottery_bmp", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case 18:
                // Same login gate as case 16, here guarding the BoBing home page.
                if (App.isGuest()) {
                    intent = new Intent(this, Login.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    UiUtils.showMessage(this, "请先登录！");
                    break;
                }

                // Two App flags are cleared before the BoBing home page opens, matching case 11 of
                // the ad and announcement routers.
                App.isBoBingLoaded = false;
                App.isShareEnabled = false;
                intent = new Intent(this, BoBingHomePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化窗体组件
     */
    private void bindViews() {
        // Must run after setContentView, since every findViewById below looks up the
        // home_with_metro layout. Enter in the search box goes to searchKeyListener.
        searchEdit = (EditText) findViewById(R.id.search_et);
        searchEdit.setOnKeyListener(searchKeyListener);
        // Touching the search box reveals the confirm and clear buttons. Returning false leaves
        // the event unconsumed, so the EditText still gets focus and the cursor.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                confirmButton.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.VISIBLE);
                return false;
            }
        });

        parentScroll = (ScrollView) findViewById(R.id.parentScrollView);
        imageGallery = (GuideGallery) findViewById(R.id.image_wall_gallery);
        // The gallery receives a reference to this activity.
        imageGallery.setImageActivity(this);
        galleryPointLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        clearButton = (ImageView) findViewById(R.id.iv_delete);


        discountView = (MetroView) findViewById(R.id.youhui);
        diningView = (MetroView) findViewById(R.id.canyin);
        qaView = (MetroView) findViewById(R.id.wenda);
        showView = (MetroView) findViewById(R.id.sppt);
        shoppingView = (MetroView) findViewById(R.id.zhoubiangou);
        discoveryView = (MetroView) findViewById(R.id.faxian);
        moneyTreeView = (MetroView) findViewById(R.id.yaoqianshu);
        mineView = (MetroView) findViewById(R.id.wode);
        messageNumText = (TextView) findViewById(R.id.message_num_tv);

        // Every tile receives the same outer ScrollView.
        discountView.setParentScrollView(parentScroll);
        diningView.setParentScrollView(parentScroll);
        qaView.setParentScrollView(parentScroll);
        showView.setParentScrollView(parentScroll);
        shoppingView.setParentScrollView(parentScroll);
        moneyTreeView.setParentScrollView(parentScroll);
        mineView.setParentScrollView(parentScroll);
        discoveryView.setParentScrollView(parentScroll);

        // The search buttons and all eight tiles share this activity as their listener; onClick
        // tells them apart by view id.
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        discountView.setOnClickListener(this);
        diningView.setOnClickListener(this);
        qaView.setOnClickListener(this);
        showView.setOnClickListener(this);
        shoppingView.setOnClickListener(this);
        discoveryView.setOnClickListener(this);
        moneyTreeView.setOnClickListener(this);
        mineView.setOnClickListener(this);
    }

    /**
     * Does two blocking requests in sequence. The first (getAppBase) may download a new splash
     * image; the second (checkLatestVersion) may show a pop-up ad and an update dialog.
     * Looper.prepare and Looper.loop give the thread a message queue: the dialogs it builds need a
     * Looper on the creating thread, and the loop keeps the thread alive until onDestroy quits
     * startupLooper.
     */
    private class StartupCheckThread extends Thread {
        /**
         * The installed app's versionCode, compared with the server's version code to decide
         * whether to offer an update.
         */
        private int currentVersionCode;

        public void run() {
            super.run();
            Looper.prepare();
            // Saved so onDestroy can end Looper.loop() below and let the thread finish.
            startupLooper = Looper.myLooper();

            // AppBase
            try {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Only an exact width of 480 pixels selects type 4. For example, a 720-pixel-wide
                // screen sends type 5.
                if (screenWidth == 480)

                {
                    params.put("type", 4);
                } else {
                    params.put("type", 5);
                }

                RequestParams postData = RequestEncoder.buildRequestParams(ServiceInterface.getAppBase, params);
                // A synchronous post: it blocks this thread until the reply arrives, which is why
                // it runs here and not on the main thread.
                String post = ApiClient.postSync(postData, ServiceInterface.getAppBase);
                ResultBO resultBo = ApiHelper.fromJson(post, ResultBO.class);
                if (resultBo != null) {
                    if (resultBo.getResultId() == 1) {
                        // The whole resultData string is stored before it is parsed for the splash
                        // fields.
                        TencentTokenStore.saveAppBase(hostActivity, resultBo.getResultData());
                        SplashBO splashBo = ApiHelper.fromJson(resultBo.getResultData(), SplashBO.class);
                        if (splashBo != null) {
                            int oldCode = TencentTokenStore.getSplashCode(hostActivity);
                            // The splash image is downloaded only when the server's code is higher
                            // than the stored one. For example, stored 3 and server 4 downloads;
                            // stored 4 and server 4 skips.
                            if (splashBo.code > oldCode) {
                                Bitmap bitmap = ImageUtil2.downloadBitmap(splashBo.content);
                                if (bitmap != null) {
                                    // The bitmap is saved under "imageDownload" and the returned
                                    // path is stored for later use.
                                    String path = ImageUtil2.saveBitmap(hostActivity, "imageDownload", bitmap);
                                    TencentTokenStore.saveSplashPath(hostActivity, path);
                                    if (bitmap != null) {
                                        // Once saved to disk, the in-memory bitmap is recycled to
                                        // release its pixel memory right away.
                                        bitmap.recycle();
                                    }
                                    // The new code is stored only after a successful download and
                                    // save, so a failed download is retried on the next launch
                                    // because the stored code is still lower.
                                    TencentTokenStore.saveSplashCode(hostActivity, splashBo.code);

                                }
                            }

                        }
                    }

                }

                // AppUpdate
                currentVersionCode = hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 0).versionCode;
                // The version check sends no parameters of its own, only what
                // RequestEncoder.buildRequestParams adds for the endpoint.
                HashMap<String, Object> versionParams = new HashMap<String, Object>();
                RequestParams versionPostData = RequestEncoder.buildRequestParams(ServiceInterface.checkLatestVersion, versionParams);
                String versionPost = ApiClient.postSync(versionPostData, ServiceInterface.checkLatestVersion);
                ResultBO versionResultBo = ApiHelper.fromJson(versionPost, ResultBO.class);
                if (versionResultBo != null) {
                    // The version details come from resultData. A null VersionBO skips both the
                    // pop-up ad and the update prompt.
                    final VersionBO versionBO = ApiHelper.fromJson(versionResultBo.getResultData(), VersionBO.class);
                    if (versionBO != null) {
                        // 是否有弹窗通知
                        if (versionBO.pop_info != null) {
                            // The pop-up's shows are counted per calendar day as a yyyy-MM-dd
                            // string. On the same day, the count resets only when the server sends
                            // a different pop_id. On a new day, the date, count and pop_id are all
                            // reset.
                            Date curDate = new Date();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            String curTime = format.format(curDate);
                            String dbDate = TencentTokenStore.getPopDate(hostActivity);
                            if (AppUtils.equalsNonEmpty(curTime, dbDate)) {
                                int dbPopId = TencentTokenStore.getPopId(hostActivity);
                                if (dbPopId != versionBO.pop_info.pop_id) {
                                    TencentTokenStore.savePopCount(hostActivity, 0);
                                    TencentTokenStore.savePopId(hostActivity, versionBO.pop_info.pop_id);
                                }

                            } else {
                                TencentTokenStore.savePopDate(hostActivity, curTime);
                                TencentTokenStore.savePopCount(hostActivity, 0);
                                TencentTokenStore.savePopId(hostActivity, versionBO.pop_info.pop_id);
                            }
                            // The pop-up is shown while today's count is below pop_num, and the
                            // count is raised before showing. For example, with pop_num 2 the
                            // first two launches today show it (count 0 to 1, then 1 to 2) and the
                            // third does not (2 is not above 2).
                            if (versionBO.pop_info.pop_num > TencentTokenStore.getPopCount(hostActivity)) {
                                TencentTokenStore.savePopCount(hostActivity, TencentTokenStore.getPopCount(hostActivity) + 1);
                                popAdDialog = new AdPopupDialog(hostActivity, versionBO.pop_info.pop_text, versionBO.pop_info.pop_img,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The first button closes the ad and opens the
                                                // pop_info's link.
                                                popAdDialog.dismiss();
                                                handleAnnouncementClick(versionBO.pop_info);
                                            }
                                        }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        popAdDialog.dismiss();
                                    }
                                }, displayMetrics);
                                // Touching outside the pop-up also closes it.
                                popAdDialog.setCanceledOnTouchOutside(true);
                                popAdDialog.show();
                            }
                        }

                        // 版本更新信息
                        String desc = "";
                        // isUpdate == 1 makes the update mandatory: the fixed prompt text is used
                        // and forceUpdate is raised. Otherwise the prompt names the new version.
                        if (versionBO.isUpdate == 1) {
                            desc = "为了确保软件能正常运行，建议您立即升级！";
                            forceUpdate = true;
                        } else {
                            desc = "最新版本" + versionBO.name + "是否更新？";
                        }
                        // The dialog appears only when the server's code is greater than the
                        // installed versionCode. For example, server 12 and installed 11 shows it;
                        // 11 and 11 does not.
                        if (versionBO.code > currentVersionCode) {
                            updateDialog = new ConfirmDialog(hostActivity, desc, versionBO.desc, "更新", "稍后更新",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // "更新" passes control to UpdateLoading through
                                            // UiUtils.startAndFinish.
                                            Intent update = new Intent(hostActivity, UpdateLoading.class);
                                            UiUtils.startAndFinish(hostActivity, update);
                                        }
                                    },
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // "稍后更新" leaves the app when the update is mandatory,
                                            // and otherwise just closes the dialog.
                                            if (versionBO.isUpdate == 1) {
                                                ActivityRegistry.getInstance().exitApp(hostActivity);
                                            } else {
                                                updateDialog.dismiss();
                                            }
                                        }
                                    });
                            updateDialog.show();
                            // This listener is attached after show(). Whenever forceUpdate is set,
                            // any dismissal, including by button, exits through ActivityRegistry,
                            // so a mandatory update cannot be skipped.
                            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (forceUpdate) {
                                        ActivityRegistry.getInstance().exitApp(hostActivity);
                                    }
                                }
                            });
                            // Touching outside does not close the update dialog.
                            updateDialog.setCanceledOnTouchOutside(false);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Thrown by getPackageInfo. It also skips the rest of the version check, but
                // Looper.loop() below still runs.
                e.printStackTrace();
            }
            // Blocks here handling messages until onDestroy calls startupLooper.quit().
            Looper.loop();
        }
    }

    @Override
    protected void onDestroy() {
        // isDestroyed ends the watcher thread's loop. enabled is set to true and the task is
        // notified so it leaves its wait loop. The timer is then cancelled so no
        // further ticks run.
        isDestroyed = true;
        if (bannerTask != null) {
            synchronized (bannerTask) {
                bannerTask.enabled = true;
                bannerTask.notifyAll();
            }
        }
        // Quitting the Looper makes the startup thread's Looper.loop() return, so that thread can
        // end.
        if (startupLooper != null) {
            startupLooper.quit();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The download thread worked on a copy of the list, but the copy holds the same AdBO
        // objects, so the file fields it set are visible here. Each downloaded banner file is
        // deleted before the list is cleared.
        if (adList != null) {
            for (AdBO ad : adList) {
                if (ad != null && ad.file != null) {
                    ad.file.delete();
                }
            }
            adList.clear();
        }
        // super.onDestroy runs last, after the timer, threads and files are cleaned up.
        super.onDestroy();
    }

    /**
     * The unread count is refreshed on every resume, but only for a signed-in user (userId above
     * 0).
     */
    @Override
    protected void onResume() {
        if (App.currentUser != null && App.currentUser.getUserId() > 0) {
            loadMessageCount();
        }
        super.onResume();
        // Clearing resumeFlag signals the watcher thread, which re-enables the banner within about
        // 1.5 seconds.
        resumeFlag = false;

    }

    /**
     * While App.registrationId equals "" and fewer than 6 attempts have been made, it asks JPush
     * for the id and schedules itself again after 40000 ms. That is at most 6 tries, about 240
     * seconds. Once an id is present or the attempts run out, it stores App.registrationId and
     * posts it with the user's phone number. The upload reply is only logged.
     */
    public void uploadRegistrationId() {
        if (App.registrationId.equals("") && registrationRetries < 6) {
            registrationRetries++;
            App.registrationId = JPushInterface.getRegistrationID(Home.this);
            // The retry is posted with a delay and does not block. Each retry re-enters this
            // method and checks the id and counter again.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    uploadRegistrationId();
                }
            }, 40000);
        } else {
            // commit() writes the id to the "jpush" preferences synchronously before the upload
            // request is built.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("RegistrationID", App.registrationId);
            editor.commit();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("registrationID", App.registrationId);
            // Reads App.currentUser, which autoLogin sets to the freshly logged-in user before
            // calling this method.
            params.put("member_mobile", String.valueOf(App.currentUser.getUserTel()));
            RequestParams postData = RequestEncoder.buildRequestParams(ServiceInterface.postJpush, params);
            ApiClient.postAsync(postData, ServiceInterface.postJpush, new AsyncHttpResponseHandler() {
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        response = RequestEncoder.decode(response);
                    }
                    // The upload result only decides which log line is written; nothing is retried
                    // after a failed upload.
                    ResultBO resultBo = ApiHelper.fromJson(response, ResultBO.class);
                    if (resultBo != null) {
                        if (resultBo.getResultId() == 1) {
                            Log.e("pushJpush", "上传成功：");
                        } else {
                            Log.e("pushJpush", "上传失败：");
                        }
                    } else {
                        Log.e("pushJpush", "上传失败：");
                    }
                }

                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Log.e("pushJpush", "上传失败：");
                }
            });
        }
    }

    /**
     * 加载未读信息条数
     */
    private void loadMessageCount() {
        // Only a reply with resultId 1 changes the badge. A count above 0 shows it, capped at
        // "99+" from 100 up (7 shows "7", 150 shows "99+"). A count of 0 or an unparsable body
        // hides it. Other resultIds leave the badge as it was.
        HashMap<String, Object> params = new HashMap<String, Object>();
        RequestParams postData = RequestEncoder.buildRequestParams(ServiceInterface.getMessageNewNum, params);
        ApiClient.postAsync(postData, ServiceInterface.getMessageNewNum, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response)) {
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBo = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBo != null) {
                    if (resultBo.getResultId() == 1) {
                        MessageBO messageBo = ApiHelper.fromJson(resultBo.getResultData(), MessageBO.class);
                        if (messageBo != null && messageBo.new_num > 0) {
                            messageNumText.setVisibility(View.VISIBLE);
                            if (messageBo.new_num >= 100) {
                                messageNumText.setText("99+");
                            } else {
                                messageNumText.setText("" + messageBo.new_num);
                            }
                        } else {
                            messageNumText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Clearing enabled makes the next timer tick block in BannerTask's wait loop, so the banner
     * stops rotating while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bannerTask.enabled = false;
    }

    /**
     * Requests the banner ads. If the reply's resultData is a JSON array, its first element is
     * used. When the AdBO has pictures, gif thumbnails are downloaded on a background thread, and
     * adHandler gets message 1 to build the banner on the main thread. A failed request is retried
     * through adHandler message 2, and gives up with a toast (message 3) after three retries.
     */
    private void loadAdInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        RequestParams postData = RequestEncoder.buildRequestParams(ServiceInterface.getAdInfo, params);
        DebugLogger.writeLogToFile("开始发送请求", " 请求时间为" + DebugLogger.getTimestamp());
        ApiClient.postAsync(postData, ServiceInterface.getAdInfo, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                DebugLogger.writeLogToFile("成功接收到数据", " 当前时间为" + DebugLogger.getTimestamp() + "\r");
                DebugLogger.writeLogToFile("", " ===================================");
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response)) {
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBo = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBo != null) {
                    if (resultBo.getResultId() == 1) {
                        String resultData = resultBo.getResultData();
                        // The server may send either one object or an array. For an array such as
                        // [{…},{…}] only the first object's JSON text is parsed; an empty array or
                        // a plain object is parsed as is.
                        if (resultData != null && !TextUtils.isEmpty(resultData)) {
                            JsonParser jp = new JsonParser();
                            if (jp != null) {
                                JsonElement je = jp.parse(resultData);
                                if (je != null && je.isJsonArray()) {
                                    JsonArray ja = (JsonArray) je;
                                    if (ja.size() > 0) {
                                        resultData = ja.get(0).toString();
                                    }

                                }
                            }

                        }
                        AdBO adBo = ApiHelper.fromJson(resultData, AdBO.class);
                        if (adBo != null && adBo.pics != null && adBo.pics.size() > 0) {
                            // The field is set before any downloads finish. setupBanner reads it
                            // only after the thread sends message 1.
                            adList = adBo.pics;
                            // The download thread works on its own copy, so clearing the field
                            // list in onDestroy does not affect it.
                            final List<AdBO> adList = new ArrayList<AdBO>(adBo.pics);
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // Works through the items in order. Only gif thumbnails are
                                    // downloaded; every other item gets a null file.
                                    for (int i = 0; i < adList.size(); i++) {
                                        if (adList.get(i) == null) continue;

                                        String imgType = ImageUtil.getFileType(adList.get(i).thumb_img);
                                        if (imgType != null && imgType.equals("gif")) {
                                            try {
                                                URL url = new URL(adList.get(i).thumb_img);
                                                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                                                con.setRequestMethod("GET");
                                                // Connect and read each time out after 10 seconds,
                                                // so one slow image delays the banner by at most
                                                // about 20 seconds.
                                                con.setConnectTimeout(10000);
                                                con.setReadTimeout(10000);
                                                con.setDoInput(true);
                                                int code = con.getResponseCode();
                                                // Only an HTTP 200 reply is saved to disk. Any other
                                                // status leaves the item's file field as it was.
                                                if (code == 200) {

                                                    InputStream inputStream = con.getInputStream();
                                                    // The file name comes from the item index, so the
                                                    // item at index 2 is saved as gifview2.jpg in the
                                                    // calmevio folder on external storage.
                                                    File bannerFile = new File(Environment.getExternalStorageDirectory()
                                                            + File.separator + "calmevio" + File.separator
                                                            + "gifview" + i + ".jpg");
                                                    adList.get(i).file = bannerFile;
                                                    OutputStream os = new FileOutputStream(bannerFile);
                                                    byte[] buffer = new byte[8192];
                                                    // Copies the stream in 8192-byte chunks until read
                                                    // returns -1 at end of stream.
                                                    for (int j; (j = inputStream.read(buffer, 0, 8192)) != -1; ) {
                                                        os.write(buffer, 0, j);
                                                    }
                                                    os.flush();
                                                    os.close();
                                                    inputStream.close();

                                                }
                                                // The banner is built once per load, after the last
                                                // index has been handled.
                                                if (i == adList.size() - 1) {
                                                    adHandler.sendEmptyMessage(1);
                                                }
                                            } catch (Exception e) {

                                                // After a failed download the item keeps no file
                                                // reference. A failure on the last index still sends
                                                // message 1 so the banner is built, then leaves the
                                                // loop.
                                                adList.get(i).file = null;
                                                if (i == adList.size() - 1) {
                                                    adHandler.sendEmptyMessage(1);
                                                    break;
                                                }
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // Non-gif thumbnails get no local file. Reaching the
                                            // last index here also triggers the banner build.
                                            adList.get(i).file = null;
                                            if (i == adList.size() - 1) {
                                                adHandler.sendEmptyMessage(1);
                                            }
                                        }
                                    }
                                }
                            }).start();

                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                DebugLogger.writeLogToFile("接受数据失败: ", " 当前时间时间为:" + DebugLogger.getTimestamp() + "\r");
                DebugLogger.writeLogToFile("", " ===================================");
                // The counter is never reset, so across one activity's life requests are retried
                // three times: failures with the counter at 0, 1 and 2 trigger a reload, and the
                // fourth failure (counter 3) shows the network toast instead.
                if (adLoadRetries > 2) {
                    adHandler.sendEmptyMessage(3);
                } else {
                    adLoadRetries++;
                    adHandler.sendEmptyMessage(2);
                    super.onFailure(error);
                }
            }
        });
    }

    /**
     * Runs on the main thread through adHandler message 1. It gives the gallery an adapter over
     * adList and adds one dot per ad, with the first dot highlighted. Taps pass the tapped
     * position and the list to AdRouter.route. An empty or null adList leaves the banner
     * untouched.
     */
    private void setupBanner() {
        //设置banner
        if (adList != null && adList.size() > 0) {
            HomeShufflingAdapter galleryAdapter = new HomeShufflingAdapter(adList, Home.this);
            imageGallery.setAdapter(galleryAdapter);
            for (int i = 0; i < adList.size(); i++) {
                ImageView point = new ImageView(Home.this);
                if (i == 0) {
                    point.setBackgroundResource(R.drawable.banner_dian_focus);
                } else {
                    point.setBackgroundResource(R.drawable.banner_dian_blur);
                }
                galleryPointLayout.addView(point);
            }
            imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 在这儿处理点击事件
                    AdRouter.route(position, adList, hostActivity);
                }
            });
        }
    }

    /**
     * 更新指示器
     *
     * @param newIndex
     */
    public void updateIndicator(int newIndex) {
        // Moves the highlight from the dot at currentIndex to the dot at newIndex. For example,
        // going from 0 to 2 blurs dot 0 and highlights dot 2. If either index has no child view,
        // nothing changes, including currentIndex.
        View oldChild = galleryPointLayout.getChildAt(currentIndex);
        View newChild = galleryPointLayout.getChildAt(newIndex);
        if (oldChild == null || newChild == null) {
            return;
        }
        ImageView oldDot = (ImageView) oldChild;
        ImageView newDot = (ImageView) newChild;
        oldDot.setBackgroundResource(R.drawable.banner_dian_blur);
        newDot.setBackgroundResource(R.drawable.banner_dian_focus);
        currentIndex = newIndex;
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        // Logs in again with the stored user name and password. On resultId 1 the returned user
        // replaces App.currentUser and sessionKey and is saved with remember set; then the
        // registration id is uploaded and the message count and question pop-up are loaded. On any
        // other resultId the "UserBO" preferences are cleared, the user becomes a blank UserBO and
        // the server's message is shown. An unparsable reply only clears the preferences.
        HashMap<String, Object> postHashMap = new HashMap<String, Object>();
        postHashMap.put("userName", TencentTokenStore.getUserName(hostActivity));
        postHashMap.put("passWord", TencentTokenStore.getPassword(hostActivity));
        RequestParams postData = RequestEncoder.buildRequestParams(ServiceInterface.doUserLogin, postHashMap);
        ApiClient.postAsync(postData, ServiceInterface.doUserLogin, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response)) {
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBo = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBo != null) {
                    if (resultBo.getResultId() == 1) {
                        UserBO userBo = ApiHelper.fromJson(resultBo.getResultData(), UserBO.class);
                        if (userBo != null) {
                            App.currentUser = userBo;
                            App.sessionKey = userBo.getSessionKey();
                            // Saved with remember set to true, so the next launch will auto-login
                            // again.
                            TencentTokenStore.saveUser(hostActivity, userBo, true);
                            TencentTokenStore.saveUserName(hostActivity, userBo.getUserName());
                            // When the login granted coins (receiveCoin above 0), a toast shows
                            // how many.
                            if (userBo.getReceiveCoin() > 0) {
                                UiUtils.showMessage(hostActivity, "登录有奖，系统自动帮您领取" + String.valueOf((userBo.getReceiveCoin() + "个惠币。")));
                            }
                            // Uploaded only after a successful login, because the upload sends the
                            // logged-in user's phone number.
                            uploadRegistrationId();
                        }
                        // Follow-up requests run only when the result produced a user with a
                        // positive id.
                        if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                            loadMessageCount();
                            loadPopQuestion();
                        }
                    } else {
                        // Clearing the "UserBO" preferences makes the next launch start as a guest
                        // after a rejected login.
                        SharedPreferences userInfo = hostActivity.getSharedPreferences("UserBO", 0);
                        SharedPreferences.Editor editor = userInfo.edit();
                        editor.clear();
                        editor.commit();
                        App.currentUser = new UserBO();
                        UiUtils.showMessage(hostActivity, resultBo.getResultMsg());
                    }
                } else {
                    SharedPreferences userInfo = hostActivity.getSharedPreferences("UserBO", 0);
                    SharedPreferences.Editor editor = userInfo.edit();
                    editor.clear();
                    editor.commit();
                }
            }
        });
    }

    /**
     * 轮询定时器执行线程
     *
     */
    public class BannerTask extends TimerTask {
        /**
         * Volatile because the main thread (onPause), the watcher thread and onDestroy write it
         * while the timer thread reads it.
         */
        public volatile boolean enabled = true;

        /**
         * Each tick blocks while enabled is false. The while loop re-checks after every wake, so
         * the task keeps waiting unless enabled is true. Once enabled, it computes the next
         * position and posts it to bannerHandler rather than changing the gallery itself, since
         * only the main thread may change views.
         */
        @Override
        public void run() {
            synchronized (this) {
                while (!enabled) {
                    try {
                        Thread.sleep(100);
                        this.wait();
                    } catch (InterruptedException ie) {
                        Thread.interrupted();
                    }
                }
            }
            try {
                // The next position is the gallery's current selection plus one. It travels in a
                // bundle under "pos" with what = 1.
                bannerPosition = imageGallery.getSelectedItemPosition() + 1;
                android.os.Message msg = new android.os.Message();
                Bundle tmpBundle = new Bundle();
                tmpBundle.putInt("pos", bannerPosition);
                msg.setData(tmpBundle);
                msg.what = 1;
                bannerHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 广告轮换处理器
     */
    final Handler bannerHandler = new Handler() {
        // Created as a field while the activity is constructed on the main thread, so it runs on
        // the main Looper. That makes it the place where BannerTask's requested position is
        // applied to the gallery.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    int position = msg.getData().getInt("pos");
                    // Only what = 1 is handled. It selects the position the timer computed.
                    imageGallery.setSelection(position);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the given intent 100 ms later through adHandler on the main thread, instead of
     * starting it immediately.
     */
    private void startActivityDelayed(final Intent intent) {
        adHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                UiUtils.startIntent(hostActivity, intent);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        // The search button needs a non-blank keyword. The clear icon empties the box and hides
        // the keyboard. The tiles open their screens through startActivityDelayed, and the
        // discovery and money-tree tiles send guests to Login.
        switch (v.getId()) {
            case R.id.confirm_btn:
                // The keyword is trimmed before checking, so "  " counts as empty and shows the
                // prompt, while " pizza " is sent to TabMain as "pizza".
                if (this.searchEdit.getText() != null && !TextUtils.isEmpty(this.searchEdit.getText().toString().trim())) {

                    Intent discount = new Intent(hostActivity, TabMain.class);
                    discount.putExtra("keyword", this.searchEdit.getText().toString().trim());
                    UiUtils.startIntent(hostActivity, discount);
                    this.confirmButton.setVisibility(View.GONE);
                    this.clearButton.setVisibility(View.GONE);
                } else {
                    UiUtils.showMessage(hostActivity, "请输入搜索关键字");
                }
                break;
            case R.id.iv_delete:
                // Clearing also hides both buttons again, so they show up again only on the next
                // touch.
                this.searchEdit.setText("");
                this.confirmButton.setVisibility(View.GONE);
                this.clearButton.setVisibility(View.GONE);
                UiUtils.hideKeyboard(v);
                break;
            case R.id.youhui:
                startActivityDelayed(new Intent(this, TabMain.class));
                break;
            case R.id.canyin:
                // The dining tile opens the same TabMain screen as the discount tile, with
                // "activity" set to 1.
                startActivityDelayed(new Intent(this, TabMain.class).putExtra("activity", 1));
                break;
            case R.id.wenda: {
                Intent ask = new Intent(this, ZhiPutianActivity.class);
                ask.putExtra("item", 0);
                startActivityDelayed(ask);
                break;
            }
            case R.id.sppt: {
                Intent show = new Intent(this, ShowPutianActivity.class);
                show.putExtra("item", 1);
                startActivityDelayed(show);
                break;
            }
            case R.id.zhoubiangou:
                startActivityDelayed(new Intent(this, ShoppingFragment.class));
                break;
            case R.id.faxian:
                // Guests are sent to Login with a prompt; signed-in users open the discovery
                // screen.
                if (isNotLoggedIn()) {
                    startActivityDelayed(new Intent(this, Login.class));
                    UiUtils.showMessage(hostActivity, "请先登录！");
                } else {
                    startActivityDelayed(new Intent(this, DiscoveryFragment.class));
                }
                break;
            case R.id.yaoqianshu:
                if (isNotLoggedIn()) {
                    startActivityDelayed(new Intent(this, Login.class));
                    UiUtils.showMessage(hostActivity, "请先登录！");
                } else {
                    startActivityDelayed(new Intent(this, MoneyTreeActivity.class));
                }
                break;
            case R.id.wode:
                // App.messagesRead is turned off before opening the "mine" screen.
                App.messagesRead = false;
                startActivityDelayed(new Intent(this, RightFragment.class));
                break;
        }
    }

    /**
     * True when there is no current user or its userId is 0 or less. Every login-gated branch here
     * uses this test, apart from the inline checks in case 17 of both routers.
     */
    private boolean isNotLoggedIn() {
        return App.currentUser == null || App.currentUser.getUserId() <= 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within 2000 ms to exit. For example, a press at 10,000 ms
        // shows the toast and records that time; a second press at 11,500 ms (1,500 later) exits
        // the app, while one at 12,500 ms shows the toast again. Back is always consumed, so the
        // activity never just finishes; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                // 两次按键间隔大于2秒，提示再按一次
                Toast.makeText(hostActivity, "再按一次退出12580惠生活", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // 结束程序
                ActivityRegistry.getInstance().exitApp(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * 广告处理器
     */
    Handler adHandler = new Handler() {
        // Lives on the main thread, so the ad download thread and the ad request callbacks use it
        // to reach UI work. 1 builds the banner, 2 repeats the ad request, and 3 shows the
        // network-error toast.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setupBanner();
                    break;
                case 2:
                    loadAdInfo();
                    break;
                case 3:
                    Toast.makeText(hostActivity, "请确认网络是否正常，稍后再试", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles only Enter. If the input method is not active, it consumes the key and does nothing
     * else. Otherwise it hides the keyboard, and on key-down with a non-blank trimmed keyword
     * opens DiscountFragment with that keyword. Enter is consumed on both down and up; other keys
     * return false and keep their normal handling.
     */
    View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!imm.isActive()) {
                    return true;
                }
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                if (event.getAction() == KeyEvent.ACTION_DOWN && searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    searchIntent = new Intent(hostActivity, DiscountFragment.class);
                    searchIntent.putExtra("keyword", searchEdit.getText().toString().trim());
                    UiUtils.startIntent(hostActivity, searchIntent);
                    confirmButton.setVisibility(View.GONE);
                }
                result = true;
            }
            return result;
        }
    };

    /**
     * Routes a pop-up announcement by module. In most modules, relation_id 0 opens the module's
     * list screen and any other value opens the matching detail screen with that id. Modules 8,
     * 11, 13, 14, 15 and 20 send guests to Login with a prompt. There is no case 10, so that
     * module and any code outside 1 to 22 do nothing; a null announcement also does nothing.
     */
    protected void handleAnnouncementClick(AnnouncementBO bo) {
        if (bo != null) {
            switch (bo.module) {
                case 1:
                    if (bo.relation_id == 0) {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, TabMain.class));
                    } else {
                        Intent discount = new Intent(hostActivity, DiscountInfo.class);
                        discount.putExtra("discountId", bo.relation_id);
                        UiUtils.startIntent(hostActivity, discount);
                    }
                    break;
                case 2:
                    if (bo.relation_id == 0) {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, TabMain.class).putExtra("activity", 1));
                    } else {
                        Intent grouponIntent = new Intent(hostActivity, GrouponInfo.class);
                        grouponIntent.putExtra("discountId", bo.relation_id);
                        UiUtils.startIntent(hostActivity, grouponIntent);
                    }
                    break;
                case 3:
                    if (bo.relation_id == 0) {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, TabMain.class).putExtra("activity", 2));
                    } else {
                        Intent activeIntent = new Intent(hostActivity, ActiveInfo.class);
                        activeIntent.putExtra("discountId", bo.relation_id);
                        UiUtils.startIntent(hostActivity, activeIntent);
                    }
                    break;
                case 4:
                    if (bo.relation_id == 0) {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, ShoppingFragment.class));
                    } else {
                        Intent storeIntent = new Intent(hostActivity, TabStore.class);
                        // The store screen receives a StoreBO built from the announcement's store
                        // id, name, goods and discount flags, and share text.
                        StoreBO storeBO = new StoreBO();
                        storeBO.setStoreId(bo.relation_id);
                        storeBO.setStoreName(bo.store_name);
                        storeBO.setIsHadGood(bo.is_had_good);
                        storeBO.setIsHadDiscount(bo.is_had_discount);
                        storeBO.setShareText(bo.share_text);
                        storeIntent.putExtra("storeBO", storeBO);
                        UiUtils.startIntent(hostActivity, storeIntent);
                    }
                    break;
                case 5:
                    if (bo.relation_id == 0) {
                        Intent intent = new Intent(hostActivity, ZhiPutianActivity.class);
                        UiUtils.startIntent(hostActivity, intent);
                    } else {
                        // The list screen starts before the detail screen, so Back from the
                        // question detail lands on the list.
                        Intent intent = new Intent(hostActivity, ZhiPutianActivity.class);
                        UiUtils.startIntent(hostActivity, intent);
                        Intent questionIntent = new Intent(hostActivity, ZhiPutianDetailActivityNew.class);
                        QuestionBO questionBo = new QuestionBO();
                        questionBo.setId(bo.relation_id);
                        questionBo.setShareText(bo.share_text);
                        questionIntent.putExtra("data", questionBo);
                        UiUtils.startIntent(hostActivity, questionIntent);
                    }
                    break;
                case 6:
                    if (bo.relation_id == 0) {
                        Intent intent = new Intent(hostActivity, ShowPutianActivity.class);
                        UiUtils.startIntent(hostActivity, intent);
                    } else {
                        Intent intent = new Intent(hostActivity, ShowPutianActivity.class);
                        UiUtils.startIntent(hostActivity, intent);
                        Intent showIntent = new Intent(hostActivity, ShowPutianDetialActivityNew.class);
                        showIntent.putExtra("data", bo.relation_id);
                        UiUtils.startIntent(hostActivity, showIntent);
                    }
                    break;
                case 7:
                    if (bo.relation_id == 0) {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, TabMain.class).putExtra("activity", 1));
                    } else {
                        Intent coinchartsIntent = new Intent(hostActivity, CoinChartsInfo.class);
                        coinchartsIntent.putExtra("coincharts_id", bo.relation_id);
                        UiUtils.startIntent(hostActivity, coinchartsIntent);
                    }
                    break;
                case 8:// 摇钱树
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, MoneyTreeActivity.class));
                    }
                    break;

                case 9:
                    // Case 9 passes relation_id as group_id even when it is 0.
                    Intent intent = new Intent(hostActivity, TabMain.class);
                    intent.putExtra("activity", 1);
                    intent.putExtra("isNewCharts", 1);
                    intent.putExtra("group_id", bo.relation_id);
                    UiUtils.startIntent(hostActivity, intent);
                    break;
                case 11:// 博饼首页
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        App.isBoBingLoaded = false;
                        App.isShareEnabled = false;
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, BoBingHomePageActivity.class));
                    }
                    break;
                case 12:// 博饼广告
                    Intent boBingAdLink = new Intent(hostActivity, BoBingAdLinkActivity.class);
                    boBingAdLink.putExtra("adLinkId", bo.relation_id);
                    UiUtils.startIntent(hostActivity, boBingAdLink);
                    break;
                case 13:
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, MyDiscountCoinNew.class));
                    }
                    break;
                case 14:
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, CoinExchange.class));
                    }
                    break;
                case 15:
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        // App.coinDescReload is set to 1 before opening this screen.
                        App.coinDescReload = 1;
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, CoinDesc.class));
                    }
                    break;
                case 16:
                    UiUtils.startIntent(hostActivity, new Intent(hostActivity, LotteryHomePageActivity.class));
                    break;
                case 17:
                    // Case 17 sets App.lotteryLoginPending before redirecting a guest to Login.
                    if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                        Intent dealersDetial = new Intent(this, LotteryDealersDetialActivity.class);
                        dealersDetial.putExtra("store_id", bo.relation_id);
                        UiUtils.startIntent(this, dealersDetial);
                    } else {
                        App.lotteryLoginPending = true;
                        UiUtils.startIntent(this, new Intent(this, Login.class));
                        UiUtils.showMessage(this, "请先登录！");
                    }
                    break;
                case 18:
                    App.wheelSpinsLeft = 0;
                    App.lotteryLoginPending = false;
                    App.isLoadingMore = false;
                    // Reuses the intent variable declared under case 9; the whole switch body is
                    // one scope, and the variable is assigned here before use.
                    intent = new Intent(hostActivity, LotteryMainActivity.class);
                    intent.putExtra("should_get_lottery_bmp", 1);
                    UiUtils.startIntent(hostActivity, intent);
                    break;
                case 19:
                    Intent showCampaignIntent = new Intent(hostActivity, ShowPutianCampaignActivityNew.class);
                    showCampaignIntent.putExtra("data", bo.relation_id);
                    UiUtils.startIntent(hostActivity, showCampaignIntent);
                    break;
                case 20:
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        App.coinDescReload = 1;
                        Intent coinexchangeIntent = new Intent(hostActivity, CoinExchange.class);
                        UiUtils.startIntent(hostActivity, coinexchangeIntent);
                    }
                    break;
                case 21:
                    if (bo.relation_id == 0) {
                        Intent intent1 = new Intent(hostActivity, ShowPutianActivity.class);
                        UiUtils.startIntent(hostActivity, intent1);
                    } else {
                        Intent intent1 = new Intent(hostActivity, ShowPutianActivity.class);
                        intent1.putExtra("zhuanti", 1);
                        intent1.putExtra("group_id", bo.relation_id);
                        UiUtils.startIntent(hostActivity, intent1);
                    }
                    break;
                case 22:
                    Intent groupIntent = new Intent(hostActivity, DiscountPraiseThemeActivity.class);
                    groupIntent.putExtra("group_id", bo.relation_id);
                    UiUtils.startIntent(hostActivity, groupIntent);
                    break;
            }
        }

    }

    /**
     * 处理各类广告栏的点击
     *
     * @param ad
     */
    protected void handleAdClick(AdBO ad) {
        // Maps an ad's type to a screen the same way handleAnnouncementClick maps modules, plus
        // case 10, which opens a web page from the ad's url, title and share fields. It is reached
        // from initView for the "adBo" launch extra. A null ad or an unknown type does nothing.
        if (ad != null) {
            switch (ad.type) {
                case 1:
                    if (ad.relation_id == 0) {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, TabMain.class));
                    } else {
                        Intent discount = new Intent(hostActivity, DiscountInfo.class);
                        discount.putExtra("discountId", ad.relation_id);
                        UiUtils.startIntent(hostActivity, discount);
                    }
                    break;
                case 2:
                    if (ad.relation_id == 0) {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, TabMain.class).putExtra("activity", 1));
                    } else {
                        Intent groupon = new Intent(hostActivity, GrouponInfo.class);
                        groupon.putExtra("discountId", ad.relation_id);
                        UiUtils.startIntent(hostActivity, groupon);
                    }
                    break;
                case 3:
                    if (ad.relation_id == 0) {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, TabMain.class).putExtra("activity", 2));
                    } else {
                        Intent activeIntent = new Intent(hostActivity, ActiveInfo.class);
                        activeIntent.putExtra("discountId", ad.relation_id);
                        UiUtils.startIntent(hostActivity, activeIntent);
                    }
                    break;
                case 4:

                    if (ad.relation_id == 0) {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, ShoppingFragment.class));
                    } else {
                        // Like the announcement router, it assembles a StoreBO from the ad's store
                        // fields and passes it under "storeBO".
                        Intent store = new Intent(hostActivity, TabStore.class);
                        StoreBO storeBO = new StoreBO();
                        storeBO.setStoreId(ad.relation_id);
                        storeBO.setStoreName(ad.store_name);
                        storeBO.setIsHadGood(ad.is_had_good);
                        storeBO.setIsHadDiscount(ad.is_had_discount);
                        storeBO.setShareText(ad.share_text);
                        store.putExtra("storeBO", storeBO);
                        UiUtils.startIntent(hostActivity, store);
                    }
                    break;
                case 5:
                    if (ad.relation_id == 0) {
                        Intent intent = new Intent(hostActivity, ZhiPutianActivity.class);
                        UiUtils.startIntent(hostActivity, intent);
                    } else {
                        Intent intent = new Intent(hostActivity, ZhiPutianActivity.class);
                        UiUtils.startIntent(hostActivity, intent);
                        Intent question = new Intent(hostActivity, ZhiPutianDetailActivityNew.class);
                        QuestionBO qbo = new QuestionBO();
                        qbo.setId(ad.relation_id);
                        qbo.setShareText(ad.share_text);
                        question.putExtra("data", qbo);
                        UiUtils.startIntent(hostActivity, question);
                    }

                    break;
                case 6:
                    if (ad.relation_id == 0) {
                        Intent intent = new Intent(hostActivity, ShowPutianActivity.class);
                        UiUtils.startIntent(hostActivity, intent);
                    } else {
                        Intent intent = new Intent(hostActivity, ShowPutianActivity.class);
                        UiUtils.startIntent(hostActivity, intent);
                        Intent show = new Intent(hostActivity, ShowPutianDetialActivityNew.class);
                        show.putExtra("data", ad.relation_id);
                        UiUtils.startIntent(hostActivity, show);
                    }
                    break;
                case 7:
                    if (ad.relation_id == 0) {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, TabMain.class).putExtra("activity", 1));
                    } else {
                        Intent coincharts = new Intent(hostActivity, CoinChartsInfo.class);
                        coincharts.putExtra("coincharts_id", ad.relation_id);
                        UiUtils.startIntent(hostActivity, coincharts);
                    }
                    break;
                case 8:// 摇钱树
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, MoneyTreeActivity.class));
                    }
                    break;
                case 9:
                    Intent intent = new Intent(hostActivity, TabMain.class);
                    intent.putExtra("activity", 1);
                    intent.putExtra("isNewCharts", 1);
                    intent.putExtra("group_id", ad.relation_id);
                    UiUtils.startIntent(hostActivity, intent);
                    break;
                case 10:// web_page
                    // The web page screen receives the ad's url, link title, share text and share
                    // image under the keys it is given here.
                    Intent webPageIntent = new Intent(hostActivity, DetailWebViewActivity.class);
                    webPageIntent.putExtra("url", ad.url);
                    webPageIntent.putExtra("titleName", ad.link_title);
                    webPageIntent.putExtra("share_text", ad.share_text);
                    webPageIntent.putExtra("share_img", ad.share_img);
                    UiUtils.startIntent(hostActivity, webPageIntent);
                    break;
                case 11:// 博饼首页
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        App.isBoBingLoaded = false;
                        App.isShareEnabled = false;
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, BoBingHomePageActivity.class));
                    }
                    break;
                case 12:// 博饼广告
                    Intent boBingAdLink = new Intent(hostActivity, BoBingAdLinkActivity.class);
                    boBingAdLink.putExtra("adLinkId", ad.relation_id);
                    UiUtils.startIntent(hostActivity, boBingAdLink);
                    break;
                case 13:
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, MyDiscountCoinNew.class));
                    }
                    break;
                case 14:
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, CoinExchange.class));
                    }
                    break;
                case 15:
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        App.coinDescReload = 1;
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, CoinDesc.class));
                    }
                    break;
                case 16:
                    UiUtils.startIntent(hostActivity, new Intent(hostActivity, LotteryHomePageActivity.class));
                    break;
                case 17:
                    // Signed-in users open the dealer detail with relation_id as store_id. Guests
                    // get App.lotteryLoginPending set before Login opens.
                    if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                        Intent dealersDetial = new Intent(this, LotteryDealersDetialActivity.class);
                        dealersDetial.putExtra("store_id", ad.relation_id);
                        UiUtils.startIntent(this, dealersDetial);
                    } else {
                        App.lotteryLoginPending = true;
                        UiUtils.startIntent(this, new Intent(this, Login.class));
                        UiUtils.showMessage(this, "请先登录！");
                    }
                    break;
                case 18:
                    App.wheelSpinsLeft = 0;
                    App.lotteryLoginPending = false;
                    App.isLoadingMore = false;
                    // Same reuse of the switch-scoped intent variable as in
                    // handleAnnouncementClick case 18.
                    intent = new Intent(hostActivity, LotteryMainActivity.class);
                    intent.putExtra("should_get_lottery_bmp", 1);
                    UiUtils.startIntent(hostActivity, intent);
                    break;
                case 19:
                    Intent showCampaignIntent = new Intent(hostActivity, ShowPutianCampaignActivityNew.class);
                    showCampaignIntent.putExtra("data", ad.relation_id);
                    UiUtils.startIntent(hostActivity, showCampaignIntent);
                    break;
                case 20:
                    if (isNotLoggedIn()) {
                        Intent login = new Intent(hostActivity, Login.class);
                        UiUtils.startIntent(hostActivity, login);
                        UiUtils.showMessage(hostActivity, "请先登录！");
                    } else {
                        App.coinDescReload = 1;
                        Intent coinexchangeIntent = new Intent(hostActivity, CoinExchange.class);
                        UiUtils.startIntent(hostActivity, coinexchangeIntent);
                    }
                    break;
                case 21:
                    if (ad.relation_id == 0) {
                        Intent intent1 = new Intent(hostActivity, ShowPutianActivity.class);
                        UiUtils.startIntent(hostActivity, intent1);
                    } else {
                        Intent intent1 = new Intent(hostActivity, ShowPutianActivity.class);
                        intent1.putExtra("zhuanti", 1);
                        intent1.putExtra("group_id", ad.relation_id);
                        UiUtils.startIntent(hostActivity, intent1);
                    }
                    break;
                case 22:
                    Intent groupIntent = new Intent(hostActivity, DiscountPraiseThemeActivity.class);
                    groupIntent.putExtra("group_id", ad.relation_id);
                    UiUtils.startIntent(hostActivity, groupIntent);
                    break;
            }
        }
    }

    /**
     * 弹出提醒对话框
     *
     * @param popQuestion
     */
    private void showPopQuestion(final PopQuestionBO popQuestion) {
        // "去看看" passes the question's relation_type and relation_id to AppUtils.jumpToModule, with
        // empty strings for the remaining text arguments. The "取消" listener has an empty body. The
        // dialog is kept in popQuestionDialog so onStop can close it.
        MessageDialog2.Builder builder = new MessageDialog2.Builder(this);
        builder.setMessage(popQuestion.pop_message).setNegativeButton("去看看", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AppUtils.jumpToModule(hostActivity, popQuestion.relation_type,
                        popQuestion.relation_id, "", "", "", "", true);
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        popQuestionDialog = builder.create();
        popQuestionDialog.show();
    }

    /**
     * Called only from autoLogin after a successful login. A question is shown only when the reply
     * has resultId 1 and its data parses into a PopQuestionBO; otherwise nothing appears.
     */
    private void loadPopQuestion() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        RequestParams postData = RequestEncoder.buildRequestParams(ServiceInterface.getPopQuestion, params);
        ApiClient.postAsync(postData, ServiceInterface.getPopQuestion, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response)) {
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBo = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBo != null) {
                    if (resultBo.getResultId() == 1) {
                        PopQuestionBO popQuestion = ApiHelper.fromJson(resultBo.getResultData(), PopQuestionBO.class);
                        if (popQuestion != null) {
                            showPopQuestion(popQuestion);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the question pop-up when the activity stops, so the dialog's window is not
        // left attached to a stopped activity.
        if (popQuestionDialog != null && popQuestionDialog.isShowing()) {
            popQuestionDialog.dismiss();
        }
    }
}
