/*
 * Runs the app's home screen: a grid of tiles and a search box, an ad banner that scrolls itself,
 * saved-login restore, routing for push notifications, and startup checks for settings and new
 * versions. initView wires these in order: it binds views, starts the banner timer and a watchdog
 * thread, re-logs the saved user, requests ad data and starts StartupThread. Ad data moves from
 * the async getAdInfo callback into adList. A background download thread then posts message 1 to
 * handler, and handler calls showBanner on the main thread. The timer thread, the watchdog and the
 * lifecycle callbacks pause and resume the banner through the shared static bannerTask and its
 * running flag, plus the static notResumed flag.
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
import android.os.Message;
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
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCoinChartsDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCouponSearchActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianActivity;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.adapter.HomeShufflingNewAdapter;
import com.calmevio.putianapp.base.AdRouter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.fragment.DiscountFragment;
import com.calmevio.putianapp.fragment.DiscoveryFragment;
import com.calmevio.putianapp.fragment.RightFragment;
import com.calmevio.putianapp.log.DebugLogger;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.AnnouncementBO;
import com.calmevio.putianapp.model.MessageBO;
import com.calmevio.putianapp.model.PopQuestionBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.SplashBO;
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
 * Home activity. It also acts as the single click listener for the search buttons and every tile
 * bound in bindViews.
 */
public class HomeNew extends BaseActivity implements View.OnClickListener {
    public List<String> stringList;
    /**
     * Gallery that shows the banner. BannerTask reads its selected position, and bannerHandler
     * moves it forward by sending it a D-pad right key.
     */
    public GuideGallery bannerGallery;
    Uri schemeUrl;
    /**
     * Clickable home tiles. bindViews gives each one parentScroll and registers this activity as
     * its click listener.
     */
    private MetroView dianshangMetro, zhiputianMetro, showputianMetro, gerenMetro, hudongMetro, yaoqianshuMetro;
    /**
     * Unread-message badge. loadMessageCount shows it, hides it or sets its text.
     */
    private TextView messageNumText;

    /**
     * Holds this activity so anonymous callbacks and StartupThread can pass it as a Context.
     */
    private Activity activity;
    /**
     * Screen width in pixels from initView. StartupThread uses it to pick the image type it
     * requests.
     */
    private int screenWidth;
    /**
     * Dialog from showPopQuestion. It is kept so onStop can dismiss it if it is still showing.
     */
    private MessageDialog2 alertDialog;
    /**
     * Version-update dialog. It is created and shown on the StartupThread looper, and its
     * listeners refer back to this field.
     */
    private ConfirmDialog updateDialog;
    private ImageView placeholderImage = null;
    private ImageView[] pointImages = null;
    /**
     * Holds one dot per banner ad. setCurrentPoint looks dots up by child index, so the child
     * order must match adList.
     */
    private LinearLayout pointLayout;
    private boolean autoScroll = true;

    /**
     * Index of the dot that is currently focused. setCurrentPoint unfocuses this dot before it
     * focuses the new one.
     */
    private int currentPoint = 0;
    private ArrayList<View> viewList;
    private ViewPager viewPager;

    private ScrollView parentScroll;

    private Button confirmButton;
    private ImageView deleteIcon;
    private EditText searchEdit;

    /**
     * Time of the last Back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    public long lastBackPressTime = 0;

    /**
     * Watchdog thread from initView. It runs until destroyed becomes true.
     */
    private Thread updateThread = null;
    /**
     * Static flag. onResume clears it, and the watchdog sets it back to true after each check. A
     * false value seen by the watchdog means a resume happened within the last sleep period.
     */
    public static boolean notResumed = true;

    /**
     * Set in onDestroy. The watchdog checks it at the top of each loop and stops when it is true.
     */
    private boolean destroyed = false;
    /**
     * Looper of StartupThread. It is written on that thread and read on the main thread in
     * onDestroy, which quits it so the thread's Looper.loop returns.
     */
    private volatile Looper startupLooper;
    public static boolean appActive;
    /**
     * True once the server marks the latest version as mandatory. The update dialog's dismiss
     * listener then exits the app whenever the dialog closes.
     */
    private boolean forceUpdate;

    /**
     * Ad passed in the "adBo" extra of the launching intent. initView opens it right away through
     * onAdClick.
     */
    private AdBO launchAd;
    /**
     * Next gallery position, computed by BannerTask as the selected position plus one.
     */
    int currentPosition = 0;
    /**
     * Banner ads from the latest getAdInfo response that had pictures. showBanner and AdRouter
     * read it, and onDestroy deletes the files recorded on its entries.
     */
    private List<AdBO> adList;
    /**
     * Number of failed ad loads so far. Only the failure callback increases it; nothing shown
     * resets it.
     */
    private int loadRetryCount;

    /**
     * Timer whose background thread runs BannerTask. onDestroy cancels it and sets it to null.
     */
    Timer timer = new Timer();

    private AdPopupDialog popupDialog;
    /**
     * Display metrics filled in initView. They give screenWidth and are passed to AdPopupDialog.
     */
    private DisplayMetrics metrics;

    /**
     * Time of the last ad reload triggered from onResume. 0 means onResume has not run yet.
     */
    private long lastLoadTime = 0;

    /**
     * Intent built by the last Enter-key search in searchKeyListener.
     */
    Intent searchIntent;


    /**
     * Sets up the screen in a fixed order: layout and metrics, then views, then banner timer and
     * watchdog, then saved login, launch ad, ad data, startup checks, and last the push routing.
     * bindViews must run before the timer or any network callback touches the views.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.home_with_metro_new);
        activity = this;
        // handleJpushAction runs later in this method, and uploadRegistrationId writes
        // "RegistrationID" into these preferences, so they must exist before either can run.
        jpushPrefs = getSharedPreferences("jpush", Context.MODE_PRIVATE);
        App.homeOpened = true;

        // The real display size is read once here. screenWidth and the popup dialog both depend on
        // it.
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        // 初始化控件

        bindViews();

        // 初始化轮播图
        bannerTask = new BannerTask();
        // The first run comes after 3000 ms, then one run every 3000 ms. Each run posts message 1
        // to bannerHandler, which moves the gallery forward by one item.
        timer.scheduleAtFixedRate(bannerTask, 3000, 3000);
        // Watchdog that wakes the banner. Every 1500 ms it checks notResumed. If onResume cleared
        // the flag since the last check, it sets bannerTask.running to true and calls notifyAll,
        // so a BannerTask parked in wait() by onPause carries on. Example: onPause sets running to
        // false and the next timer run blocks. onResume then clears notResumed, and within about
        // 1.5 s this loop releases the task.
        updateThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    // destroyed is checked before each sleep, so the thread may take up to one
                    // more 1500 ms sleep to stop after onDestroy.
                    if (destroyed) {
                        break;
                    }
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (bannerTask != null) {
                        // notifyAll must be called while holding the bannerTask monitor, or Java
                        // throws IllegalMonitorStateException. That is why it sits inside the
                        // synchronized block.
                        synchronized (bannerTask) {
                            if (!notResumed) {
                                bannerTask.running = true;
                                bannerTask.notifyAll();
                            }
                        }
                    }

                    // The flag is reset on every pass. The next release needs another onResume.
                    notResumed = true;
                }
            }

        };
        updateThread.start();
        // 如果用户已经登录，则自动登录
        App.currentUser = TencentTokenStore.getUser(getApplicationContext());

        // A saved user counts only if its id is positive. If the user did not choose to be
        // remembered, a blank UserBO replaces it, is saved with the remember flag false, and the
        // session key is taken from that blank user. Otherwise the saved session key is reused and
        // autoLogin checks the stored credentials again.
        if (App.currentUser != null && App.currentUser.getUserId() > 0) {

            if (!App.currentUser.isRemember()) {
                App.currentUser = new UserBO();
                TencentTokenStore.saveUser(activity, App.currentUser, false);
                App.sessionKey = App.currentUser.getSessionKey();
            } else {
                App.sessionKey = App.currentUser.getSessionKey();
                autoLogin();
            }
        }

        Intent rIntent = getIntent();

        // A null extra leaves launchAd null, and then no ad is opened.
        launchAd = (AdBO) rIntent.getSerializableExtra("adBo");

        if (launchAd != null) {
            onAdClick(launchAd);
        }
        // Cleared before StartupThread starts, because only that thread sets it to true.
        forceUpdate = false;
        loadAdInfo();
        // 检查升级

        StartupThread startupThread = new StartupThread();
        // StartupThread makes blocking network calls, so it runs on its own thread rather than the
        // main thread.
        startupThread.start();

        App.defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        // Push routing runs last, so the home screen is fully set up underneath any activity it
        // opens.
        handleJpushAction();
    }

    /**
     * Preferences named "jpush". Assigned in initView and used by uploadRegistrationId.
     */
    SharedPreferences jpushPrefs;

    /**
     * 判断是否从JPush进入应用
     */
    private void handleJpushAction() {
        // Acts only when JpushReceiver holds a last message. App.pushType then picks the screen to
        // open, and every intent here gets FLAG_ACTIVITY_NEW_TASK. Types not listed, such as 7, 8,
        // 11 to 14 or anything above 18, open nothing.
        if (JpushReceiver.lastMessage != null) {
            switch (App.pushType) {
                case 0:
                    Intent aintent = new Intent(HomeNew.this, MessageActivityNew.class);
                    aintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(aintent);
                    break;
                case 1:
                    Intent bintent = new Intent(HomeNew.this, ShowPutianActivity.class);
                    bintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(bintent);
                    break;
                // Type 2 starts the list screen and then the detail screen on top of it, so
                // pressing Back on the detail screen returns to the list.
                case 2:
                    Intent cintent = new Intent(HomeNew.this, ShowPutianActivity.class);
                    cintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(cintent);

                    Intent intent = new Intent(HomeNew.this, ShowPutianDetialActivityNew.class);
                    intent.putExtra("data", JpushReceiver.lastMessage.relation_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                // Type 3 opens the list screen with "zhuanti" set to 1 and the message's relation
                // id as "group_id".
                case 3:
                    Intent dintent = new Intent(HomeNew.this, ShowPutianActivity.class);
                    dintent.putExtra("zhuanti", 1);
                    dintent.putExtra("group_id", JpushReceiver.lastMessage.relation_id);
                    dintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dintent);
                    break;
                case 4:
                    Intent pintent = new Intent(HomeNew.this, ZhiPutianActivity.class);
                    pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pintent.putExtra("item", 0);
                    startActivity(pintent);
                    break;
                case 5:
                    Intent eintent = new Intent(HomeNew.this, ZhiPutianDetailActivityNew.class);
                    // The detail screen takes a QuestionBO. Here only the id is filled, from the
                    // message's relation id.
                    QuestionBO bo = new QuestionBO();
                    bo.setId(JpushReceiver.lastMessage.relation_id);
                    eintent.putExtra("data", bo);
                    eintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(eintent);
                    break;
                case 6:
                    Intent fintent = new Intent(HomeNew.this, OnlineStoreActivity.class);
                    fintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(fintent);
                    break;
                // Type 9 opens the same store screen as type 6.
                case 9:
                    Intent iintent = new Intent(HomeNew.this, OnlineStoreActivity.class);
                    iintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(iintent);
                    break;
                case 10:
                    Intent hintent = new Intent(HomeNew.this, OnlineStoreCoinChartsDetailActivity.class);
                    hintent.putExtra("coincharts_id", JpushReceiver.lastMessage.relation_id);
                    hintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(hintent);
                    break;
                case 15:
                    Intent gintent = new Intent(HomeNew.this, OnlineStoreActivitiesDetailActivity.class);
                    gintent.putExtra("store_id", JpushReceiver.lastMessage.relation_id);
                    gintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(gintent);
                    break;
                // Guests are sent to Login with a prompt rather than to MoneyTreeActivity.
                case 16:
                    if (App.isGuest()) {
                        Intent lintent = new Intent(HomeNew.this, Login.class);
                        lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(lintent);
                        UiUtils.showMessage(HomeNew.this, "请先登录！");
                    } else {
                        Intent lintent = new Intent(HomeNew.this, MoneyTreeActivity.class);
                        lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(lintent);
                    }
                    break;
                // Clears three App-wide lottery fields before the lottery screen opens, so it
                // starts from a zeroed state. It also asks that screen to fetch its bitmap.
                case 17:
                    App.wheelSpinsLeft = 0;
                    App.lotteryLoginPending = false;
                    App.isLoadingMore = false;
                    Intent mintent = new Intent(HomeNew.this, LotteryMainActivity.class);
                    mintent.putExtra("should_get_lottery_bmp", 1);
                    mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mintent);
                    break;
                // Like type 16, guests go to Login. Logged-in users get the BoBing flags cleared
                // before that screen opens.
                case 18:
                    if (App.isGuest()) {
                        Intent jintent = new Intent(HomeNew.this, Login.class);
                        jintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(jintent);
                        UiUtils.showMessage(HomeNew.this, "请先登录！");
                    } else {
                        App.isBoBingLoaded = false;
                        App.isShareEnabled = false;
                        Intent nintent = new Intent(HomeNew.this, BoBingHomePageActivity.class);
                        nintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 让新的Activity成为一个新的任务的开始。
                        // 将新的Activity放入新的一个任务中去
                        startActivity(nintent);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Finds every widget and connects its listeners. The search box, buttons and tiles all route
     * clicks to onClick, except the Enter key, which goes to searchKeyListener.
     */
    private void bindViews() {
        searchEdit = (EditText) findViewById(R.id.search_et);
        searchEdit.setOnKeyListener(searchKeyListener);
        // Any touch on the search box shows the confirm and delete buttons. Returning false lets
        // the EditText still handle the touch itself, for focus and cursor placement.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                confirmButton.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.VISIBLE);
                return false;
            }
        });
        parentScroll = (ScrollView) findViewById(R.id.parentScrollView);
        bannerGallery = (GuideGallery) findViewById(R.id.image_wall_gallery);
        // Gives the gallery a reference to this activity.
        bannerGallery.setImageActivity(HomeNew.this);
        pointLayout = (LinearLayout) findViewById(R.id.gallery_point_linear);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);

        dianshangMetro = (MetroView) findViewById(R.id.home_metro_dianshang);
        zhiputianMetro = (MetroView) findViewById(R.id.home_metro_zhiputian);
        showputianMetro = (MetroView) findViewById(R.id.home_metro_showputian);
        gerenMetro = (MetroView) findViewById(R.id.home_metro_geren);
        hudongMetro = (MetroView) findViewById(R.id.home_metro_hudong);
        yaoqianshuMetro = (MetroView) findViewById(R.id.home_metro_yaoqianshu);
        messageNumText = (TextView) findViewById(R.id.message_num_tv);

        // Each tile gets the outer ScrollView.
        dianshangMetro.setParentScrollView(parentScroll);
        zhiputianMetro.setParentScrollView(parentScroll);
        showputianMetro.setParentScrollView(parentScroll);
        gerenMetro.setParentScrollView(parentScroll);
        hudongMetro.setParentScrollView(parentScroll);
        yaoqianshuMetro.setParentScrollView(parentScroll);

        confirmButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        dianshangMetro.setOnClickListener(this);
        zhiputianMetro.setOnClickListener(this);
        showputianMetro.setOnClickListener(this);
        gerenMetro.setOnClickListener(this);
        hudongMetro.setOnClickListener(this);
        yaoqianshuMetro.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Set first so the watchdog stops looping before the banner task is released below.
        destroyed = true;
        // A BannerTask blocked in wait() would otherwise stay blocked. Setting running to true and
        // notifying lets it return.
        if (bannerTask != null) {
            synchronized (bannerTask) {
                bannerTask.running = true;
                bannerTask.notifyAll();
            }
        }
        // Quitting the looper makes StartupThread's Looper.loop return, so that thread can end.
        if (startupLooper != null) {
            startupLooper.quit();
        }
        // The timer is cancelled and set to null so it schedules no more banner runs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Deletes the gif files the download thread saved. Non-gif entries, and entries whose
        // download failed, have a null file and are skipped.
        if (adList != null) {
            for (AdBO bo : adList) {
                if (bo != null) {
                    if (bo.file != null) {
                        bo.file.delete();
                    }
                }
            }
            adList.clear();
        }
        super.onDestroy();
    }

    /**
     * Refreshes the badge for a logged-in user and clears notResumed so the watchdog resumes the
     * banner. It also reloads ads when they are stale.
     */
    @Override
    protected void onResume() {
        if (App.currentUser != null && App.currentUser.getUserId() > 0) {
            loadMessageCount();
        }
        super.onResume();
        notResumed = false;
        // The first resume only records the time. Later resumes reload ads when more than 600000
        // ms (10 minutes) have passed. Example: a resume 12 minutes after the recorded time
        // reloads and restarts the clock, while one after 8 minutes does nothing.
        if (lastLoadTime > 0) {
            if ((System.currentTimeMillis() - lastLoadTime) > 10 * 60 * 1000) {
                lastLoadTime = System.currentTimeMillis();
                loadAdInfo();
            }
        } else {
            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * Number of times uploadRegistrationId has polled JPush for an id.
     */
    private int registerRetryCount;

    /**
     * Polls JPush for the registration id every 40000 ms (20 * 2000) while the id is empty, up to
     * six polls. The call after that, or the first call that finds an id, saves the id in "jpush"
     * preferences and posts it with the user's phone number. Trace: calls with a count of 0 to 5
     * each poll and reschedule, and the seventh call uploads. A poll that gets an id still waits
     * 40 s, and then the next call uploads it.
     */
    public void uploadRegistrationId() {
        if (TextUtils.isEmpty(App.registrationId) && registerRetryCount < 6) {
            registerRetryCount++;
            App.registrationId = JPushInterface.getRegistrationID(HomeNew.this);
            new Handler()
                    .postDelayed(new Runnable() {
                        public void run() {
                            uploadRegistrationId();
                        }
                    }, 20 * 2000);
        } else {
            SharedPreferences.Editor editor = jpushPrefs.edit();
            editor.putString("RegistrationID", App.registrationId);
            editor.commit();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("registrationID", App.registrationId);
            // The user's phone number goes through String.valueOf before it is added to the
            // request.
            params.put("member_mobile", String.valueOf(App.currentUser.getUserTel()));
            RequestParams requestParams = RequestEncoder.buildRequestParams(
                    ServiceInterface.postJpush, params);
            ApiClient.postAsync(requestParams, ServiceInterface.postJpush,
                    new AsyncHttpResponseHandler() {

                        // The reply is decoded with RequestEncoder and parsed. A result id of 1
                        // counts as success. Every outcome is only logged.
                        @Override
                        public void onSuccess(String content) {
                            String requestText = content;
                            if (!TextUtils.isEmpty(requestText)) {
                                requestText = RequestEncoder.decode(requestText);
                            }
                            ResultBO result = ApiHelper.fromJson(requestText,
                                    ResultBO.class);
                            if (result != null) {
                                if (result.getResultId() == 1) {
                                    Log.e("pushJpush", "上传成功：");
                                } else {
                                    Log.e("pushJpush", "上传失败：");
                                }
                            } else {
                                Log.e("pushJpush", "上传失败：");
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            Log.e("pushJpush", "上传失败：");
                        }
                    });
        }
    }

    /**
     * Asks the server for the number of new messages. With a result id of 1 and a positive
     * new_num, it shows the badge, capped at "99+" for 100 or more. For example, 42 shows "42" and
     * 150 shows "99+". A zero count or an unparseable MessageBO hides the badge. A null result or
     * any other result id leaves the badge as it was.
     */
    private void loadMessageCount() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        RequestParams requestParams = RequestEncoder.buildRequestParams(
                ServiceInterface.getMessageNewNum, params);
        ApiClient.postAsync(requestParams, ServiceInterface.getMessageNewNum,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        String requestText = content;
                        if (!TextUtils.isEmpty(requestText)) {
                            requestText = RequestEncoder.decode(requestText);
                        }
                        ResultBO result = ApiHelper.fromJson(requestText,
                                ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                MessageBO messageResultBO = ApiHelper.fromJson(
                                        result.getResultData(),
                                        MessageBO.class);
                                if (messageResultBO != null
                                        && messageResultBO.new_num > 0) {
                                    messageNumText.setVisibility(View.VISIBLE);
                                    if (messageResultBO.new_num >= 100) {
                                        messageNumText.setText("99+");
                                    } else {
                                        messageNumText
                                                .setText("" + messageResultBO.new_num);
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
     * Static so the watchdog thread and the lifecycle callbacks share the task that initView
     * creates.
     */
    public static BannerTask bannerTask = null;

    /**
     * Clearing running makes the next timer run block in BannerTask.run until the watchdog, after
     * onResume, sets it back. The banner therefore stops scrolling while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        bannerTask.running = false;
    }


    /**
     * 加载广告信息
     */
    private void loadAdInfo() {
        // Requests banner ad data. On success it stores the picture list and starts a thread that
        // downloads the gif images. That thread posts message 1 so showBanner runs on the main
        // thread. On failure it retries through handler message 2, up to three times, and then
        // shows a network toast through message 3.
        HashMap<String, Object> params = new HashMap<String, Object>();
        RequestParams requestParams = RequestEncoder.buildRequestParams(
                ServiceInterface.getAdInfo, params);
        // Writes timestamps to DebugLogger before the request and when the response or failure
        // arrives.
        DebugLogger.writeLogToFile("开始发送请求", " 请求时间为" + DebugLogger.getTimestamp());
        ApiClient.postAsync(requestParams, ServiceInterface.getAdInfo,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        DebugLogger.writeLogToFile("成功接收到数据",
                                " 当前时间为" + DebugLogger.getTimestamp() + "\r");
                        DebugLogger.writeLogToFile("",
                                " ===================================");
                        super.onSuccess(content);
                        String requestText = content;
                        if (!TextUtils.isEmpty(requestText)) {
                            requestText = RequestEncoder.decode(requestText);
                        }
                        ResultBO result = ApiHelper.fromJson(requestText,
                                ResultBO.class);
                        if (result != null) {
                            // Only a result id of 1 is processed. Any other result leaves adList
                            // and the banner unchanged.
                            if (result.getResultId() == 1) {
                                String resultData = result.getResultData();
                                if (resultData != null
                                        && !TextUtils.isEmpty(resultData)) {
                                    JsonParser jsonParser = new JsonParser();
                                    if (jsonParser != null) {
                                        JsonElement jsonElement = jsonParser
                                                .parse(resultData);
                                        if (jsonElement != null
                                                && jsonElement.isJsonArray()) {
                                            JsonArray array = (JsonArray) jsonElement;
                                            // The data may arrive as a JSON array. Only its first
                                            // element is then parsed as the AdBO. Example:
                                            // "[{...},{...}]" becomes the string of the first
                                            // object.
                                            if (array.size() > 0) {
                                                resultData = array.get(0)
                                                        .toString();
                                            }
                                        }
                                    }
                                }
                                AdBO adBO = ApiHelper.fromJson(resultData,
                                        AdBO.class);
                                if (adBO != null) {
                                    // An AdBO with no pictures leaves adList holding whatever the
                                    // previous load set.
                                    if (adBO.pics != null
                                            && adBO.pics.size() > 0) {
                                        adList = adBO.pics;
                                        // The download thread works on a copy of the list. A later
                                        // load that replaces adList does not change what this
                                        // thread iterates, but the AdBO objects are shared, so the
                                        // file fields it sets are seen through adList.
                                        final List<AdBO> adSnapshot = new ArrayList<AdBO>(adBO.pics);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                List<AdBO> adList = adSnapshot;
                                                for (int i = 0; i < adList
                                                        .size(); i++) {
                                                    if (adList.get(i) != null) {
                                                        String suffix = ImageUtil
                                                                .getExtension(adList
                                                                        .get(i).thumb_img);
                                                        // Only thumbnails with a "gif" extension are
                                                        // downloaded. Every other entry gets a null file and
                                                        // is shown from its URL by the adapter.
                                                        if (suffix != null
                                                                && suffix
                                                                .equals("gif")) {
                                                            try {
                                                                URL url = new URL(
                                                                        adList.get(i).thumb_img);
                                                                HttpURLConnection conn = (HttpURLConnection) url
                                                                        .openConnection();
                                                                conn.setRequestMethod("GET");
                                                                // Connect and read timeouts are 10000 ms each, so a
                                                                // stalled image delays showBanner for at most about
                                                                // that long per read.
                                                                conn.setConnectTimeout(10000);
                                                                conn.setReadTimeout(10000);
                                                                conn.setDoInput(true);// 打开输入流，以便从服务器获取数据
                                                                if (conn.getResponseCode() == 200) {
                                                                    InputStream inputStream = conn
                                                                            .getInputStream();// 获取输入流
                                                                    // Files are named by list index, for example
                                                                    // "gifview2.jpg" for i = 2. A reload reuses the same
                                                                    // names and overwrites the earlier files.
                                                                    File targetFile = new File(
                                                                            Environment
                                                                                    .getExternalStorageDirectory()
                                                                                    + File.separator
                                                                                    + "sampleapp"
                                                                                    + File.separator
                                                                                    + "gifview"
                                                                                    + i + ".jpg");
                                                                    //建空文件就Io流数据写入空白文件
                                                                    adList.get(i).file = targetFile;
                                                                    OutputStream outputStream = new FileOutputStream(
                                                                            targetFile);

                                                                    // Copies in chunks of 8192 bytes until read returns
                                                                    // -1 at end of stream.
                                                                    byte[] buffer = new byte[1024 * 8];
                                                                    int len = 0;
                                                                    while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {

                                                                        outputStream.write(buffer, 0, len);
                                                                    }
                                                                    outputStream.flush();
                                                                    outputStream.close();//释放资源
                                                                    inputStream.close();
                                                                }
                                                                // Message 1 is sent only while handling the last
                                                                // index, after every earlier image has been tried,
                                                                // so showBanner sees all downloaded files. A non-200
                                                                // reply skips the copy but still triggers it here.
                                                                if (i == adList
                                                                        .size() - 1) {
                                                                    handler.sendEmptyMessage(1);
                                                                }
                                                            } catch (Exception e) {
                                                                // A failed download leaves no file for that ad. If
                                                                // it was the last ad, the banner is still shown and
                                                                // the thread ends.
                                                                adList.get(i).file = null;
                                                                if (i == adList.size() - 1) {
                                                                    handler.sendEmptyMessage(1);
                                                                    return;
                                                                }
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            adList.get(i).file = null;
                                                            if (i == adList.size() - 1) {
                                                                handler.sendEmptyMessage(1);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }).start();
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        DebugLogger.writeLogToFile("接受数据失败: ", " 当前时间时间为:" + DebugLogger.getTimestamp() + "\r");
                        DebugLogger.writeLogToFile("",
                                " ===================================");
                        // Retries while the counter is 2 or less. Trace: failures at counts 0, 1
                        // and 2 each increase it and reload through message 2. The next failure,
                        // at count 3, shows the toast through message 3 and stops retrying.
                        if (loadRetryCount > 2) {
                            handler.sendEmptyMessage(3);
                        } else {
                            loadRetryCount++;
                            handler.sendEmptyMessage(2);
                            super.onFailure(error);
                        }
                    }

                });
    }

    /**
     * 显示轮播图及其指示点
     */
    private void showBanner() {
        // Does nothing when no ads are loaded. Otherwise it builds a new adapter over adList and
        // one dot per ad, with only the first dot focused. Taps go to AdRouter with the tapped
        // position.
        if (adList == null || adList.size() <= 0) {
            return;
        }

        HomeShufflingNewAdapter adapter = new HomeShufflingNewAdapter(adList,
                HomeNew.this);
        bannerGallery.setAdapter(adapter);
        pointLayout.removeAllViews();
        for (int i = 0; i < adList.size(); i++) {
            ImageView imageView = new ImageView(HomeNew.this);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each dot gets a right margin of 5 dp, converted to pixels for this display.
            linearLayoutParams.rightMargin = AppUtils.dipToPx(activity, 5);
            imageView.setLayoutParams(linearLayoutParams);
            if (i == 0) {
                imageView
                        .setBackgroundResource(R.drawable.banner_point_focus_shape);
            } else {
                imageView
                        .setBackgroundResource(R.drawable.banner_point_unfocus_shape);
            }
            pointLayout.addView(imageView);
        }
        bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AdRouter.route(position, adList, activity);
            }
        });
    }

    /**
     * Created with the activity on the main thread, so messages that BannerTask posts from the
     * timer thread run on the UI thread.
     */
    final Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    // A synthetic D-pad right key moves the gallery to its next item, which is how
                    // the banner advances. The "pos" value in the message bundle is not read here.
                    bannerGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    break;
            }
        }
    };

    /**
     * Moves focus from dot currentPoint to dot index. An index past the last dot, or any index
     * whose child is null such as a negative one, is ignored. Example: with 4 dots, currentPoint 3
     * and index 0, dot 3 is unfocused, dot 0 is focused and currentPoint becomes 0. Index 5
     * changes nothing.
     */
    public void setCurrentPoint(int index) {
        if (index > pointLayout.getChildCount() - 1) {
            return;
        }
        View currentView = pointLayout.getChildAt(currentPoint);
        View nextView = pointLayout.getChildAt(index);
        if (currentView == null || nextView == null) {
            return;
        }
        ImageView currentImageView = (ImageView) currentView;
        ImageView nextImageView = (ImageView) nextView;
        currentImageView
                .setBackgroundResource(R.drawable.banner_point_unfocus_shape);
        nextImageView
                .setBackgroundResource(R.drawable.banner_point_focus_shape);
        currentPoint = index;
    }

    /**
     * Logs in again with the stored name and password. A result id other than 1 clears "UserBO"
     * preferences, resets the user to a blank UserBO and shows the server message. Success stores
     * the returned user and session key, then starts the push id upload. A null result clears the
     * preferences but keeps the loaded user.
     */
    private void autoLogin() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userName", TencentTokenStore.getUserName(activity));
        params.put("passWord", TencentTokenStore.getPassword(activity));
        RequestParams requestParams = RequestEncoder.buildRequestParams(
                ServiceInterface.doUserLogin, params);
        ApiClient.postAsync(requestParams, ServiceInterface.doUserLogin,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        String requestText = content;
                        if (!TextUtils.isEmpty(requestText)) {
                            requestText = RequestEncoder.decode(requestText);
                        }
                        ResultBO result = ApiHelper.fromJson(requestText,
                                ResultBO.class);

                        if (result != null) {
                            if (result.getResultId() != 1) {
                                SharedPreferences user = activity.getSharedPreferences(
                                        "UserBO", 0);
                                SharedPreferences.Editor editor = user.edit();
                                editor.clear();
                                editor.commit();
                                App.currentUser = new UserBO();
                                UiUtils.showMessage(activity, result.getResultMsg());
                            } else {
                                // 登录成功，缓存用户登录信息，登录成功提示
                                UserBO resultUser = ApiHelper.fromJson(
                                        result.getResultData(), UserBO.class);
                                if (resultUser != null) {
                                    App.currentUser = resultUser;
                                    App.sessionKey = resultUser.getSessionKey();
                                    // Saved with the remember flag true, so the next start will
                                    // call autoLogin again.
                                    TencentTokenStore.saveUser(activity, resultUser, true);
                                    TencentTokenStore.saveUserName(activity,
                                            resultUser.getUserName());
                                    // Shows a reward toast only when the server granted a positive
                                    // number of coins during this login.
                                    if (resultUser.getReceiveCoin() > 0) {
                                        UiUtils.showMessage(
                                                activity,
                                                "登录有奖，系统自动帮您领取"
                                                        + String.valueOf(resultUser
                                                        .getReceiveCoin()
                                                        + "个惠币。"));
                                    }
                                    uploadRegistrationId();
                                }
                                // App.currentUser is still the stored user if the returned UserBO
                                // failed to parse, so the badge and question requests can run for
                                // it too.
                                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                                    loadMessageCount();
                                    loadPopQuestion();
                                }
                            }
                        } else {
                            SharedPreferences user = activity.getSharedPreferences(
                                    "UserBO", 0);
                            SharedPreferences.Editor editor = user.edit();
                            editor.clear();
                            editor.commit();
                        }
                    }
                });
    }

    /**
     * Starts the intent 100 ms later through the main-thread handler instead of right away.
     */
    private void startActivityDelayed(final Intent intent) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.startIntent(activity, intent);
            }
        }, 100);
    }

    /**
     * Handles the search buttons and the tiles. Search uses the trimmed text, so a box holding
     * only spaces shows the "enter a keyword" prompt rather than searching.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the box, hides both search buttons and closes the keyboard.
            case R.id.iv_delete:
                searchEdit.setText("");
                confirmButton.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.GONE);
                UiUtils.hideKeyboard(v);
                break;
            case R.id.confirm_btn:
                if (searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    Intent intent = new Intent(activity, OnlineStoreCouponSearchActivity.class);
                    intent.putExtra("keyword", searchEdit.getText().toString().trim());
                    UiUtils.startIntent(activity, intent);
                    confirmButton.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    UiUtils.showMessage(activity, "请输入搜索关键字");
                }
                break;
            case R.id.home_metro_dianshang:
                startActivityDelayed(new Intent(HomeNew.this, OnlineStoreActivity.class));
                break;
            case R.id.home_metro_zhiputian:
                startActivityDelayed(new Intent(HomeNew.this, ZhiPutianActivity.class));
                break;
            case R.id.home_metro_showputian:
                startActivityDelayed(new Intent(HomeNew.this, ShowPutianActivity.class));
                break;
            case R.id.home_metro_geren:
                // Clears App.messagesRead before opening the personal screen.
                App.messagesRead = false;
                startActivityDelayed(new Intent(HomeNew.this, RightFragment.class));
                break;
            case R.id.home_metro_hudong:
                // This tile and the next one need a logged-in user. Otherwise they open Login and
                // show a prompt.
                if (isNotLoggedIn()) {
                    startActivityDelayed(new Intent(HomeNew.this, Login.class));
                    UiUtils.showMessage(activity, "请先登录！");
                } else {
                    startActivityDelayed(new Intent(HomeNew.this, DiscoveryFragment.class));
                }
                break;
            case R.id.home_metro_yaoqianshu:
                if (isNotLoggedIn()) {
                    startActivityDelayed(new Intent(HomeNew.this, Login.class));
                    UiUtils.showMessage(activity, "请先登录！");
                } else {
                    startActivityDelayed(new Intent(HomeNew.this, MoneyTreeActivity.class));
                }
                break;
        }
    }

    /**
     * A null user, or one with an id of 0 or less such as the blank UserBO, counts as not logged
     * in.
     */
    private boolean isNotLoggedIn() {
        return App.currentUser == null || App.currentUser.getUserId() <= 0;
    }

    /**
     * Back needs two presses within 2000 ms to exit. Example: a press at t = 0 shows the toast, a
     * press at t = 1.5 s exits, and a press at t = 3 s would show the toast again. Returning true
     * stops the default Back handling from finishing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2 * 1000) {
                Toast.makeText(activity, "再按一次退出12580惠生活", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ActivityRegistry.getInstance().exitApp(this);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Opens the module described by the ad, passing its type, relation id, URL and share fields to
     * AppUtils.jumpToModule.
     */
    protected void onAdClick(AdBO ad) {
        if (ad != null) {
            AppUtils.jumpToModule(activity, ad.type,
                    ad.relation_id, ad.url, ad.link_title,
                    ad.share_text, ad.share_img, true);
        }
    }

    /**
     * Same jump as onAdClick, but the announcement has no share image, so an empty string is
     * passed.
     */
    protected void onAnnouncementClick(AnnouncementBO announcement) {
        if (announcement != null) {
            AppUtils.jumpToModule(activity, announcement.module,
                    announcement.relation_id, announcement.url,
                    announcement.link_title, announcement.share_text, // share_text
                    "", // share_image
                    true
            );
        }
    }


    /**
     * Startup work that runs on its own Looper thread. It fetches app base settings and a new
     * splash image if there is one, then checks the latest version. Any popup or update dialog it
     * builds is created and shown from this thread. Looper.loop then keeps the thread serving
     * those dialogs until onDestroy quits the looper.
     */
    private class StartupThread extends Thread {
        private int versionCode;

        @Override
        public void run() {
            super.run();
            // Looper.prepare must come before creating the dialogs, since they need a looper on
            // the thread that creates them.
            Looper.prepare();
            startupLooper = Looper.myLooper();
            try {
                HashMap<String, Object> goodsShopsParams = new HashMap<String, Object>();
                // A 480-pixel-wide screen sends type 4, and every other width sends type 5. For
                // example, 720 sends 5.
                if (screenWidth == 480) {
                    goodsShopsParams.put("type", 4);// 图片的宽度
                } else {
                    goodsShopsParams.put("type", 5);// 图片的宽度
                }

                RequestParams goodsShopsRequestParams = RequestEncoder.buildRequestParams(
                        ServiceInterface.getAppBase, goodsShopsParams);
                String appSync = ApiClient
                        .postSync(goodsShopsRequestParams,
                                ServiceInterface.getAppBase);
                ResultBO appResult = ApiHelper.fromJson(appSync, ResultBO.class);
                if (appResult != null) {
                    if (appResult.getResultId() == 1) {
                        // The raw result data is stored whole before the splash fields are parsed
                        // from it.
                        TencentTokenStore
                                .saveAppBase(activity, appResult.getResultData());
                        SplashBO splashBO = ApiHelper.fromJson(appResult.getResultData(), SplashBO.class);
                        if (splashBO != null) {
                            int code = TencentTokenStore.getSplashCode(activity);
                            // Downloads the splash image only when the server code is higher than
                            // the stored one. For example, stored 3 and server 4 downloads, while
                            // server 3 skips. The code is saved only after the bitmap downloads
                            // and is saved, so a failed download is tried again on the next start.
                            if (splashBO.code > code) {
                                Bitmap bm = ImageUtil2.downloadBitmap(splashBO.content);
                                if (bm != null) {
                                    String filePath = ImageUtil2.saveBitmap(activity, "imageDownload", bm);
                                    TencentTokenStore
                                            .saveSplashPath(activity, filePath);
                                    if (bm != null) {
                                        bm.recycle();
                                    }

                                    TencentTokenStore.saveSplashCode(activity, splashBO.code);
                                }
                            }
                        }
                    }
                }
                // Installed version code, compared below with the server's version code.
                versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                HashMap<String, Object> versionParams = new HashMap<String, Object>();
                RequestParams params = RequestEncoder.buildRequestParams(
                        ServiceInterface.checkLatestVersion, versionParams);
                String sync = ApiClient.postSync(params,
                        ServiceInterface.checkLatestVersion);
                ResultBO resultBO = ApiHelper.fromJson(sync, ResultBO.class);
                if (resultBO != null) {
                    final VersionBO version = ApiHelper
                            .fromJson(resultBO.getResultData(),
                                    VersionBO.class);
                    if (version != null) {
                        // 检查新版本，有新版本时提示是否更新
                        if (version.pop_info != null) {
                            Date curDate = new Date(System.currentTimeMillis());//获取当前时间

                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                            String str = formatter.format(curDate);
                            if (AppUtils.equalsNonEmpty(str, TencentTokenStore.getPopDate(activity))) {
                                if (TencentTokenStore.getPopId(activity) != version.pop_info.pop_id) {
                                    TencentTokenStore
                                            .savePopCount(activity, 0);
                                    TencentTokenStore
                                            .savePopId(activity, version.pop_info.pop_id);
                                }
                            } else {
                                TencentTokenStore
                                        .savePopDate(activity, str);
                                TencentTokenStore
                                        .savePopCount(activity, 0);
                                TencentTokenStore
                                        .savePopId(activity, version.pop_info.pop_id);
                            }
                            if (version.pop_info.pop_num > TencentTokenStore.getPopCount(activity)) {
                                TencentTokenStore.savePopCount(activity, TencentTokenStore.getPopCount(activity) + 1);
                                popupDialog = new AdPopupDialog(activity, version.pop_info.pop_text,
                                        version.pop_info.pop_img, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the popup content closes it and opens the linked
                                        // module through onAnnouncementClick.
                                        popupDialog.dismiss();
                                        onAnnouncementClick(version.pop_info);
                                    }
                                },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                popupDialog.dismiss();
                                            }
                                        },
                                        metrics
                                );
                                popupDialog.setCanceledOnTouchOutside(true);
                                popupDialog.show();
                            }
                        }
                        String message = "";
                        // An isUpdate value of 1 marks the update as mandatory. It picks the
                        // forced-update text and sets forceUpdate.
                        if (version.isUpdate == 1) {
                            message = "为了确保软件能正常运行，建议您立即升级！";
                            forceUpdate = true;
                        } else {
                            message = "最新版本" + version.name + "是否更新？";
                        }
                        // The dialog appears only when the server version code is greater than the
                        // installed one.
                        if (version.code > versionCode) {
                            updateDialog = new ConfirmDialog(activity, message,
                                    version.desc, "更新", "稍后更新",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(activity, UpdateLoading.class);
                                            // Accepting opens UpdateLoading and finishes this
                                            // activity.
                                            UiUtils.startAndFinish(activity, intent);
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // For a mandatory update, declining exits the app.
                                            // Otherwise it only closes the dialog.
                                            if (version.isUpdate == 1) {
                                                ActivityRegistry.getInstance().exitApp(activity);
                                            } else {
                                                updateDialog.dismiss();
                                            }
                                        }
                                    });
                            updateDialog.show();
                            // Any way the dialog closes while forceUpdate is true exits the app,
                            // so a mandatory update cannot be skipped by dismissing the dialog.
                            updateDialog
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            if (forceUpdate) {
                                                // 强制升级时关闭更新提示，退出应用程序
                                                ActivityRegistry.getInstance().exitApp(activity);
                                            }
                                        }
                                    });
                            // Outside touches do not close the dialog, so the user must pick one
                            // of the two buttons.
                            updateDialog.setCanceledOnTouchOutside(false);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Blocks here handling the dialogs' messages until onDestroy quits startupLooper.
            Looper.loop();
        }
    }

    /**
     * Called only after a successful autoLogin. It fetches a pop question and shows it when the
     * result id is 1 and the data parses.
     */
    private void loadPopQuestion() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        RequestParams requestParams = RequestEncoder.buildRequestParams(
                ServiceInterface.getPopQuestion, params);
        ApiClient.postAsync(requestParams, ServiceInterface.getPopQuestion,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        String requestText = content;
                        if (!TextUtils.isEmpty(requestText)) {
                            requestText = RequestEncoder.decode(requestText);
                        }
                        ResultBO result = ApiHelper.fromJson(requestText,
                                ResultBO.class);

                        if (result != null) {
                            if (result.getResultId() == 1) {
                                PopQuestionBO popQuestion = ApiHelper.fromJson(result.getResultData(), PopQuestionBO.class);
                                if (popQuestion != null)
                                    showPopQuestion(popQuestion);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the question dialog. "去看看" opens the linked module with empty URL and share fields,
     * and "取消" has an empty handler. The dialog is kept in alertDialog so onStop can close it.
     */
    private void showPopQuestion(final PopQuestionBO popQuestion) {
        MessageDialog2.Builder builder = new MessageDialog2.Builder(HomeNew.this);
        builder.setMessage(popQuestion.pop_message).setNegativeButton("去看看",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        AppUtils.jumpToModule(activity, popQuestion.relation_type,
                                popQuestion.relation_id, "", "", "", "", true);

                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Closes the question dialog if it is still showing when the activity stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Timer task that moves the banner forward each run unless running is false. In that case it
     * waits on its own monitor until the watchdog or onDestroy sets the flag and calls notifyAll.
     */
    public class BannerTask extends TimerTask {

        /**
         * Volatile because the timer thread reads it while the main thread and the watchdog write
         * it.
         */
        public volatile boolean running = true;

        @Override
        public void run() {
            synchronized (this) {
                // Loops while not running, so a wake-up that arrives while running is still false
                // goes back to waiting.
                while (!running) {
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException e) {
                        // Clears the interrupt flag and loops to check running again, rather than
                        // ending the task.
                        Thread.interrupted();
                    }
                }
            }

            // An exception thrown out of a TimerTask ends the Timer's thread. Catching here keeps
            // later banner runs scheduled.
            try {
                currentPosition = bannerGallery.getSelectedItemPosition() + 1;
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("pos", currentPosition);
                msg.setData(data);
                msg.what = 1;
                bannerHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Main-thread handler. Message 1 shows the banner after the downloads, 2 retries the ad load,
     * and 3 shows the network-error toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    showBanner();
                    break;
                case 2:
                    loadAdInfo();
                    break;
                case 3:
                    Toast.makeText(activity, "请确认网络是否正常，稍后再试", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Enter key on the search box: hides the keyboard if the input method is active, and on
     * key-down with non-empty trimmed text opens DiscountFragment with the keyword and hides the
     * confirm button. Enter is always consumed, both down and up, so the box gets no line break.
     * Other keys return false and keep their normal handling.
     */
    View.OnKeyListener searchKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {

            boolean consumed = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:

                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        // Checking ACTION_DOWN makes a single Enter press start one search, not a
                        // second one on key-up.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                            searchIntent = new Intent(activity, DiscountFragment.class);
                            searchIntent.putExtra("keyword", searchEdit.getText().toString().trim());
                            UiUtils.startIntent(activity, searchIntent);
                            confirmButton.setVisibility(View.GONE);

                        }

                    }
                    consumed = true;
                    break;

            }
            return consumed;
        }
    };

}
