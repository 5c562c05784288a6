/*
 * Hosts the app's main screen: a bottom navigation fragment with four tabs, a post-type overlay,
 * and start-up work that restores the saved user, auto-logs in, opens a passed-in ad, checks
 * splash and version info on a background thread, and routes the last push message. Push routing
 * and other screens ask for a tab or module by setting static fields on App, and onResume reads
 * and resets them once. When a tab needs login, its index is kept in pendingTab and reselected in
 * onActivityResult after request code 11 returns with a logged-in user. Two back presses within
 * 2.5 seconds exit the app.
 */
package com.calmevio.putianapp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.caltezo.base.AppManager;
import com.caltezo.http.HttpResult;
import com.caltezo.http.HttpErrorHandler;
import com.caltezo.widget.TitleBarLayout;
import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.UpdateLoading;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCoinChartsDetailActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.basenew.BaseRxActivity;
import com.calmevio.putianapp.callback.Callback;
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
import com.calmevio.putianapp.ui.main.NavFragment;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageUtil2;
import com.calmevio.putianapp.util.ActivityRegistry;
import com.calmevio.putianapp.widget.AdPopupDialog;
import com.calmevio.putianapp.widget.NavigationButton;
import com.calmevio.putianapp.widget.ConfirmDialog;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements NavFragment.OnNavigationListener, so onTabChanged receives the NavigationButton of
 * each newly selected tab.
 */
public class MainActivity extends BaseRxActivity implements NavFragment.OnNavigationListener {


    /**
     * Tab indexes in the form passed to navFragment.selectTab; onResume accepts App.pendingMainTab
     * only in this same 0 to 3 range.
     */
    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;
    public static final int TAB_FOURTH = 3;
    private LinearLayout tabLayout;
    private NavFragment navFragment;
    /**
     * Assigned in initData and read by registerJPush, which runs only after an auto-login
     * succeeds, so it is set by then.
     */
    private SharedPreferences jpushPrefs;
    /**
     * Width in pixels, set in initData before UpdateCheckThread starts; the thread reads it to
     * pick the splash image type.
     */
    private int screenWidth;
    /**
     * Intent extra "gotoOther", 0 when absent; only the value 1 triggers gotoOtherPage.
     */
    private int gotoOther = 0;
    private AdBO adBo;
    /**
     * Set to true on the update thread when the server marks the version as required; the update
     * dialog's dismiss listener reads it to decide whether to exit.
     */
    private boolean forceUpdate;
    private ConfirmDialog updateDialog;
    /**
     * Tab index the user tried to open while logged out; onActivityResult reselects it after the
     * login screen returns.
     */
    private int pendingTab = 0;
    /**
     * Counts registration-ID lookups in registerJPush, capping the delayed retries at 6; it is
     * never reset.
     */
    private int registerRetryCount = 0;
    /**
     * True for 2500 ms after a back press that may exit, so a second press inside that window
     * quits the app.
     */
    private boolean exitPending = false;
    private AdPopupDialog popAdDialog;
    private MessageDialog2 popQuestionDialog;
    private PostTypeListener postTypeListener;
    /**
     * Volatile because UpdateCheckThread writes it and onDestroy reads it on the main thread.
     */
    private volatile Looper updateLooper;

    @BindView(R.id.activity_main_ui)
    LinearLayout activityMainUi;
    @BindView(R.id.iv_post)
    ImageView ivPost;//底部中间的图片
    @BindView(R.id.post_imagetxt_layout)//图文布局
            LinearLayout postImagetxtLayout;
    @BindView(R.id.post_video_layout)//上传视频布局
            LinearLayout postVideoLayout;
    @BindView(R.id.post_questionanswer_layout)//问答布局
            LinearLayout postQuestionanswerLayout;
    @BindView(R.id.ll_override)//覆盖层
            LinearLayout llOverride;
    @BindView(R.id.view_top)
    View viewTop;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
    /**
     * Runs initNavigation before initData, so navFragment is assigned before the auto-login, badge
     * and push-routing code that uses it.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        App.mainScreenOpen = true;
        gotoOther = getIntent().getIntExtra("gotoOther", 0);
        initNavigation();
        if (gotoOther == 1) {
            gotoOtherPage();
        }

        initData();
    }

    /**
     * 页面数据初始化
     */
    private void initData() {
        // Mode 0 is Context.MODE_PRIVATE; this preference file holds the push registration ID
        // stored by registerJPush.
        jpushPrefs = getSharedPreferences("jpush", 0);
        App.homeOpened = true;
        // Fills the inherited displayMetrics, which supplies screenWidth here and is later passed
        // to AdPopupDialog by the update thread.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // A stored user with a positive id is either reset to an empty, non-remembered UserBO or
        // kept and re-logged in; a null user or one with id 0 or less takes neither path and
        // App.sessionKey is left unchanged.
        App.currentUser = TencentTokenStore.getUser(getApplicationContext());
        if (App.currentUser != null && App.currentUser.getUserId()>0) {
            if (!App.currentUser.isRemember()) {
                App.currentUser = new UserBO();
                // Saves the empty user with the remember flag false, and the session key is then
                // taken from that empty user.
                TencentTokenStore.saveUser(this.context, App.currentUser, false);
                App.sessionKey = App.currentUser.getSessionKey();
            }
            else {
                App.sessionKey = App.currentUser.getSessionKey();
                // Sends the stored credentials again to refresh the session; sessionKey is set
                // first so requests made before the reply still carry the stored key.
                autoLogin();
            }
        }
        // An AdBO passed in the intent extra "adBo" is opened right away through
        // AppUtils.jumpToModule.
        adBo=(AdBO)getIntent().getSerializableExtra("adBo");
        if (adBo != null) {
            openAdLink(adBo);
        }
        /**
         * 检测APP是否需要更新
         */
        forceUpdate = false;
        new UpdateCheckThread().start();
        App.defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_addpic_unfocused);
        // Runs last, so a push that restarts this activity does so after login and the update
        // check are already under way.
        handleJpushAction();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the home tab's current child fragment; onPause pauses it and onDestroy stops it.
        if (navFragment != null && navFragment.getHomeFragment() != null) {
            navFragment.getHomeFragment().startCurrentFragment();
        }
        // isLoggedIn comes from the base activity; logged-out users get no message-count request.
        if (isLoggedIn()) {
            fetchMessageCount();
        }
        // App.pendingMainTab works as a one-shot request for a tab index from 0 to 3 to open on resume.
        // It is reset to -1 afterwards, so the switch happens once. The pendingModule, pendingHomePage and
        // sessionExpired values inside this block are consumed only when such a tab request is
        // pending.
        if (App.pendingMainTab >= 0 && App.pendingMainTab <= 3) {
            selectNavTab(App.pendingMainTab);
            // sendTabArgument reads App.pendingHomePage, so it has to run before that field is
            // reset to -1.
            if (App.pendingMainTab == 0 && App.pendingHomePage >= 0) {
                sendTabArgument();
                App.pendingHomePage = -1;
            }
            // Tab index 2 gets prepareHomeTab only for a logged-in user.
            if (isLoggedIn() && App.pendingMainTab == 2) {
                prepareHomeTab();
            }
            // Cleared before the module jump below, so when the opened page returns and onResume
            // runs again the tab is not switched a second time.
            App.pendingMainTab = -1;
            if (App.pendingModule >= 0) {
                // Passes App.isDebug as the last flag, where openAdLink and openAnnouncementLink
                // pass true; all four pending values are reset right after so the jump happens
                // once.
                AppUtils.jumpToModule(this, App.pendingModule, App.pendingRelationId, App.pendingLinkUrl, "", "", "", App.isDebug);
                App.pendingModule = -1;
                App.pendingRelationId = -1;
                App.pendingLinkUrl = "";
                App.isDebug = false;
            }
            // A value of 1 is consumed here and set back to 0, so refreshNavFragment runs once for
            // each flagged expiry.
            if (App.sessionExpired == 1) {
                App.sessionExpired = 0;
                refreshNavFragment();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the home tab's current child fragment, pairing with startCurrentFragment in
        // onResume.
        if (navFragment != null && navFragment.getHomeFragment() != null) {
            navFragment.getHomeFragment().pauseCurrentFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (navFragment != null && navFragment.getHomeFragment() != null) {
            navFragment.getHomeFragment().stopCurrentFragment();
        }
        // Quitting the looper ends Looper.loop() in UpdateCheckThread, which lets that thread's
        // run method return.
        if (updateLooper != null) {
            updateLooper.quit();
        }
    }

    /**
     * The nav fragment is looked up by R.id.fag_nav in activity_main and hosts tab content in
     * R.id.main_container; the listener below decides which taps need login.
     */
    private void initNavigation() {
        setTitleBarVisible(false);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        navFragment = (NavFragment) fragmentManager.findFragmentById(R.id.fag_nav);
        navFragment.init(this, fragmentManager, R.id.main_container,
                this, new NavFragment.TabSelectListener() {
                    @Override
                    public void onLoginRequired(int position) {
                        // Remembers the tapped tab and opens login with request code 11, the code
                        // onActivityResult checks before reselecting the tab.
                        pendingTab = position;
                        loginForResult(11);
                    }

                    @Override
                    public boolean canSelectTab(int position) {
                        // Logged-in users may open any tab; otherwise the index is stored and the
                        // switch is refused.
                        if (isLoggedIn()) {
                            return true;
                        }
                        pendingTab = position;//如果未登录，则把需要点击的item暂存起来，登录后再显示
                        return false;
                    }

                    @Override
                    public void onTabSelected(int position) {
                        // Leaving the first tab hides the home fragment's current child; selecting
                        // the first tab does not call hideCurrentFragment.
                        if (position != TAB_FIRST) {
                            if (navFragment != null && navFragment.getHomeFragment() != null) {
                                navFragment.getHomeFragment().hideCurrentFragment();
                            }
                        }
                    }
                });
        // On API 19 and above viewTop is resized to the status bar height so the content below it
        // starts under the status bar; on older versions its layout height is kept.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        if (Build.VERSION.SDK_INT>=19)
            ((LinearLayout.LayoutParams)(viewTop.getLayoutParams())).height = statusBarHeight;
    }

    private void gotoOtherPage() {
    }

    /**
     * Posts the stored user name and password to doUserLogin. A result id of 1 with a parsable
     * user replaces App.currentUser, stores it as remembered, may show the login coin reward, and
     * registers for push. Any other result id clears the "UserBO" preferences, resets the user and
     * shows the server message. An unparsable reply clears the preferences but leaves
     * App.currentUser as it was. No onFailure is overridden here.
     */
    private void autoLogin() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userName", TencentTokenStore.getUserName(context));
        params.put("passWord", TencentTokenStore.getPassword(context));
        String signedRequest = RequestEncoder.encode(ServiceInterface.doUserLogin, params);
        ApiClient.postAsync(signedRequest, ServiceInterface.doUserLogin,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        String jsonString = "";
                        // Only a non-empty reply is decoded; an empty or null reply goes to
                        // fromJson as it is. The same step recurs in each response handler below.
                        if (!TextUtils.isEmpty(response)) {
                            jsonString = RequestEncoder.decode(response);
                        } else {
                            jsonString = response;
                        }
                        ResultBO resultBo = ApiHelper.fromJson(jsonString, ResultBO.class);
                        if (resultBo != null) {
                            if (resultBo.getResultId() == 1) {
                                UserBO user = ApiHelper.fromJson(resultBo.getResultData(), UserBO.class);
                                if (user != null) {
                                    App.currentUser = user;
                                    App.sessionKey = App.currentUser.getSessionKey();
                                    TencentTokenStore.saveUser(context, user, true);
                                    TencentTokenStore.saveUserName(context,user.getUserName());
                                    // A positive receiveCoin, for example 5, shows a message
                                    // naming those 5 coins.
                                    if (user.getReceiveCoin() > 0){//登录活动送币的提示
                                        UiUtils.showMessage((Context) context ,"登录有奖，系统自动帮您领取" + (user.getReceiveCoin() + "个惠币。"));
                                    }
                                    registerJPush();
                                }
                                // Tests App.currentUser rather than the parsed user, so the badge
                                // and pop question are still fetched when the result data did not
                                // parse but the restored user has a positive id.
                                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                                    fetchMessageCount();//刷新消息小红点
                                    fetchPopQuestion();
                                }
                            } else {
                                // Clears the whole "UserBO" preference file, not just the
                                // password.
                                SharedPreferences.Editor ccEditor = context.getSharedPreferences("UserBO", 0).edit();
                                ccEditor.clear();
                                ccEditor.commit();
                                App.currentUser = new UserBO();
                                UiUtils.showMessage((Context) context, resultBo.getResultMsg());
                            }
                        } else {
                            SharedPreferences.Editor ccEditor = context.getSharedPreferences("UserBO", 0).edit();
                            ccEditor.clear();
                            ccEditor.commit();
                        }
                    }
                });
    }

    /**
     * While App.registrationId is empty and fewer than 6 lookups have run, it reads the ID and
     * re-runs itself 40000 ms later; the upload happens only on a call that starts with a
     * non-empty ID or after the cap. Example: the ID first appears on the third lookup at 80 s, so
     * the fourth call at 120 s uploads it. An ID already set on the first call uploads at once.
     */
    public void registerJPush() {

        if (TextUtils.isEmpty(App.registrationId) && registerRetryCount < 6) {
            registerRetryCount++;
            App.registrationId = JPushInterface.getRegistrationID(this);
            // The Handler binds to the calling thread's looper, and the retry runs on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerJPush();
                }
            }, 40000);
        } else {
            // After 6 failed lookups this branch still runs, storing and uploading whatever
            // registrationId holds, possibly empty.
            SharedPreferences.Editor ccEditor = jpushPrefs.edit();
            ccEditor.putString("RegistrationID", App.registrationId);
            ccEditor.commit();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("registrationID", App.registrationId);
            // Reads App.currentUser, which autoLogin has just replaced before calling this method.
            params.put("member_mobile", String.valueOf(App.currentUser.getUserTel()));
            String signedRequest = RequestEncoder.encode(ServiceInterface.postJpush, params);
            ApiClient.postAsync(signedRequest, ServiceInterface.postJpush,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            String jsonString = "";
                            if (!TextUtils.isEmpty(response)) {
                                jsonString = RequestEncoder.decode(response);
                            } else {
                                jsonString = response;
                            }
                            ResultBO resultBo = ApiHelper.fromJson(jsonString, ResultBO.class);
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

                        @Override
                        public void onFailure(Throwable error, String response) {
                            super.onFailure(error, response);
                            Log.e("pushJpush", "上传失败：");
                        }
                    });

        }
    }

    /**
     * A null ad is ignored; otherwise its type, relation id, URL, title and share fields go
     * straight to AppUtils.jumpToModule with the flag true.
     */
    protected void openAdLink(AdBO adBo) {
        if (adBo != null)
            AppUtils.jumpToModule(activity, adBo.type, adBo.relation_id, adBo.url, adBo.link_title, adBo.share_text, adBo.share_img, true);
    }

    /**
     * Same routing as openAdLink but with the announcement's module field and an empty share
     * image; the update thread's popup ad calls it with versionBO.pop_info.
     */
    protected void openAnnouncementLink(AnnouncementBO announcement) {
        if (announcement != null)
            AppUtils.jumpToModule(activity, announcement.module, announcement.relation_id, announcement.url, announcement.link_title, announcement.share_text, "", true);
    }

    /**
     * Routes the last push message by App.pushType. Cases 0 to 4 set App.pendingMainTab and restart
     * this activity, and onResume then switches to that tab. The other cases open a detail page
     * directly. Values that have no case do nothing.
     */
    private void handleJpushAction() {
        // Nothing runs unless JpushReceiver.lastMessage is set. The tab cases start a new
        // MainActivity with FLAG_ACTIVITY_NEW_TASK, and that instance's onResume applies
        // App.pendingMainTab.
        if ( JpushReceiver.lastMessage!= null) {
            switch (App.pushType) {
                /**
                 * 极光推送跳转逻辑处理
                 * 需要跳转哪个，就在哪个 类型中 传入对应的值，并跳转对应的页面
                 * */
                case 0: {
                    App.pendingMainTab = 2;
                    Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;
                }
                case 1: {
                    App.pendingMainTab = 0;
                    Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;
                }

                // Starts the main screen first and the detail page second, so the detail page
                // opens above the main screen.
                case 2: {
                    App.pendingMainTab = 0;
                    Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    Intent it = new Intent(this, ShowPutianDetialActivityNew.class);
                    it.putExtra("data", JpushReceiver.lastMessage.relation_id);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    break;
                }
                case 3: {
                    App.pendingMainTab = 0;
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("zhuanti", 1);
                    i.putExtra("group_id", JpushReceiver.lastMessage.relation_id);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;
                }
                case 4: {
                    App.pendingMainTab = 1;
                    Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("item", 0);
                    startActivity(i);
                    break;
                }
                // Wraps the push's relation_id in a QuestionBO so the detail page receives the
                // same "data" object type it gets elsewhere.
                case 5: {
                    Intent it = new Intent(this, ZhiPutianDetailActivityNew.class);
                    QuestionBO content = new QuestionBO();
                    content.setId(JpushReceiver.lastMessage.relation_id);
                    it.putExtra("data", content);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    break;
                }
                case 6: {
                    Intent it = new Intent(this, OnlineStoreActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    break;
                }
                // Opens the same store screen as case 6.
                case 9: {
                    Intent it = new Intent(this, OnlineStoreActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    break;
                }
                case 10: {
                    Intent it = new Intent(this, OnlineStoreCoinChartsDetailActivity.class);
                    it.putExtra("coincharts_id", JpushReceiver.lastMessage.relation_id);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    break;
                }
                case 15: {
                    Intent it = new Intent(this, OnlineStoreActivitiesDetailActivity.class);
                    it.putExtra("store_id", JpushReceiver.lastMessage.relation_id);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    break;
                }
                case 16: {//钱树
                    // Guests are sent to Login with a prompt, and the break skips the target page;
                    // case 18 uses the same guard.
                    if (App.isGuest()) {
                        Intent i = new Intent(this, Login.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        UiUtils.showMessage((Context) this, "请先登录！");
                        break;
                    }
                    Intent it = new Intent(this, MoneyTreeActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    break;
                }
                case 17: {//转盘
                    // Resets the wheel and loading flags on App before the lottery page opens, and
                    // asks it to fetch its image through the extra set to 1.
                    App.wheelSpinsLeft = 0;
                    App.lotteryLoginPending = false;
                    App.isLoadingMore = false;
                    Intent it = new Intent(this, LotteryMainActivity.class);
                    it.putExtra("should_get_lottery_bmp", 1);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    break;
                }

                case 18: {//博饼
                    if (App.isGuest()) {
                        Intent i = new Intent(this, Login.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        UiUtils.showMessage((Context) this, "请先登录！");
                        break;
                    }
                    // Clears the loaded and share flags so the page starts from a fresh state.
                    App.isBoBingLoaded = false;
                    App.isShareEnabled = false;
                    Intent it = new Intent(this, BoBingHomePageActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    break;
                }
                default:break;
            }
        }
    }

    /**
     * Stores the listener and shows the overlay; the listener stays set after the overlay hides,
     * so later option taps go to the last listener given here.
     */
    public void setPostTypeListener(PostTypeListener listener) {
        this.postTypeListener = listener;
        llOverride.setVisibility(View.VISIBLE);

    }

    @OnClick({R.id.ll_override, R.id.post_imagetxt_layout, R.id.post_questionanswer_layout, R.id.post_video_layout, R.id.iv_post})
    public void onViewClicked(View view) {
        // Every handled view hides the overlay first; only the three option layouts then call the
        // listener, while the centre image and the overlay background just close it.
        switch (view.getId()) {
            case R.id.iv_post:
            case R.id.ll_override:
                llOverride.setVisibility(View.GONE);
                break;
            case R.id.post_imagetxt_layout:
                llOverride.setVisibility(View.GONE);
                if (postTypeListener != null) {
                    postTypeListener.onImageTextClick();
                }
                break;
            case R.id.post_questionanswer_layout:
                llOverride.setVisibility(View.GONE);
                if (postTypeListener != null) {
                    postTypeListener.onQuestionAnswerClick();
                }
                break;
            case R.id.post_video_layout:
                llOverride.setVisibility(View.GONE);
                if (postTypeListener != null) {
                    postTypeListener.onVideoClick();
                }
                break;
        }
    }

    /**
     * 获取消息数量
     */
    public void fetchMessageCount() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String signedRequest = RequestEncoder.encode(ServiceInterface.getMessageNewNum, params);
        ApiClient.postAsync(signedRequest, ServiceInterface.getMessageNewNum, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                String jsonString = "";
                if (!TextUtils.isEmpty(result)) {
                    jsonString = RequestEncoder.decode(result);
                } else {
                    jsonString = result;
                }
                ResultBO resultBo = ApiHelper.fromJson(jsonString, ResultBO.class);
                if (resultBo != null) {
                    if (resultBo.getResultId() == 1) {//成功
                        MessageBO messageBo = ApiHelper.fromJson(resultBo.getResultData(), MessageBO.class);
                        if (messageBo != null && messageBo.new_num > 0) {
                            setUnreadBadge(messageBo.new_num);
                        } else {
                            setUnreadBadge(0);
                        }
                    }
                }
            }
        });
    }



    /**
     * Called only after a successful auto-login; a result id of 1 with parsable data shows the
     * question dialog.
     */
    private void fetchPopQuestion(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        String signedRequest = RequestEncoder.encode(ServiceInterface.getPopQuestion, params);
        ApiClient.postAsync(signedRequest, ServiceInterface.getPopQuestion, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String jsonString = "";
                if (!TextUtils.isEmpty(result)) {
                    jsonString = RequestEncoder.decode(result);
                } else {
                    jsonString = result;
                }
                ResultBO resultBo = ApiHelper.fromJson(jsonString, ResultBO.class);
                if (resultBo != null) {
                    if (resultBo.getResultId() == 1) {
                        PopQuestionBO popQuestion = ApiHelper.fromJson(resultBo.getResultData(), PopQuestionBO.class);
                        if (popQuestion != null){
                            showPopQuestionDialog(popQuestion);
                        }
                    }
                }
            }
        });
    }

    /**
     * The negative button opens the linked module through relation_type and relation_id; the
     * positive button's listener has an empty body. The dialog is kept in a field so onStop can
     * dismiss it, and each call replaces it.
     */
    private void showPopQuestionDialog(final PopQuestionBO popQuestion){
        MessageDialog2.Builder builder = new MessageDialog2.Builder(this);
        builder.setMessage(popQuestion.pop_message)
                .setNegativeButton("去看看", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.jumpToModule(activity, popQuestion.relation_type, popQuestion.relation_id, "", "", "", "", true);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){

                    }
                });
        popQuestionDialog = builder.create();
        popQuestionDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a dialog that is still showing is dismissed; it comes back only if fetchPopQuestion
        // runs again.
        if (popQuestionDialog != null && popQuestionDialog.isShowing()) {
            popQuestionDialog.dismiss();
        }
    }

    @Override
    public void onTabChanged(NavigationButton newNavTab) {
        // Tab fragments that implement Callback get call() on each switch to their tab; other
        // fragments are skipped.
        Fragment mainFragment = newNavTab.getFragment();
        if (mainFragment != null && (mainFragment instanceof Callback)) {
            ((Callback) mainFragment).call();
        }
    }

    // 控制导航栏隐现，导航切换动画
    public void animateNavFragment(final boolean show) {
        // The view is made visible before either animation so the slide-out is seen; hiding moves
        // it down by its own height over 180 ms and then sets it GONE, so for a 150 px bar
        // translationY ends at 150. Showing slides it back to 0.
        final View view = navFragment.getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            if (!show) {
                view.animate().translationY(view.getHeight()).setDuration(180)//底部导航条往下方向滑动
                        .setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {//属性动画
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setTranslationY(view.getHeight());
                        view.setVisibility(View.GONE);
                    }
                });
            } else {
                view.animate().translationY(0.0f).setDuration(180)
                        .setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.VISIBLE);
                        view.setTranslationY(0.0f);
                    }
                });
            }
        }
    }

    /**
     * 当前页面 导航条的选中项
     */
    public void selectNavTab(int index) {
        // Calls made while navFragment is null are ignored.
        if (navFragment != null) {
            navFragment.selectTab(index);
        }
    }

    public void sendTabArgument() {
        // Passes App.pendingHomePage to the home fragment, so onResume calls it before resetting
        // that field.
        if (navFragment != null&&navFragment.getHomeFragment()!=null) {
            navFragment.getHomeFragment().selectPage(App.pendingHomePage);
        }
    }

    public void refreshNavFragment() {
        if (navFragment != null && navFragment.getHomeFragment() != null) {
        }
    }

    public void prepareHomeTab() {
        if (navFragment != null&&navFragment.getMsgFragment()!=null) {
        }
    }

    /**
     * 0 is the value used to clear the badge.
     */
    public void setUnreadBadge(int unread) {
        if (navFragment != null) {
            navFragment.setMsgCount(unread);
        }
    }

    public int getCurrentTab() {
        // Returns 0, the TAB_FIRST index, when the navigation fragment is absent.
        if (navFragment != null) {
            return navFragment.getCurrentIndex();
        }
        return 0;
    }

    @Override
    public void setTitleBarAction(TitleBarLayout.ActionType type) {
        super.setTitleBarAction(type);
    }

    @Override
    public void onBackPressed() {
        // A second press within the window marks the main screen closed, reports the exit through
        // MobclickAgent.onKillProcess, and exits through AppManager.
        if (exitPending) {
            App.mainScreenOpen = false;
            MobclickAgent.onKillProcess(MainActivity.this.context);
            AppManager.getAppManager().exitApp();
        }
        else {
            // The first press starts the 2500 ms window only when the home tab's current child
            // allows exit or there is no home fragment; otherwise the press is consumed with no
            // toast, and super.onBackPressed is never called.
            if (navFragment == null || navFragment.getHomeFragment() == null || navFragment.getHomeFragment().canCurrentFragmentExit()) {
                exitPending = true;
                showToast("再按一次退出12580惠生活");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2500);
            }
        }
    }

    public void setTabLayoutVisible(boolean visible) {
        // tabLayout is assigned in initNavigation, so this must not be called before init.
        tabLayout.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public void onSuccess(int requestId, String response, String url, HttpResult.HttpResultLoadState loadState, String domain) {
        // Each response goes through the error handler first and then the message handler.
        HttpErrorHandler.handleError(response);
        HttpErrorHandler.handleMessage(response);

    }

    @Override
    public void onFailure(int requestId, HttpResult.HttpResultStatus statusCode, HttpResult.HttpResultLoadState loadState, String domain) {

    }

    /**
     * Background thread that fetches the splash image info and then the latest-version info with
     * blocking posts, so no network call runs on the main thread. Looper.prepare() and
     * Looper.loop() give this thread a message queue, which is why the dialogs built here can call
     * show(). The looper is quit in onDestroy(), so the thread stays alive after the checks
     * finish only until the activity is destroyed.
     */
    private class UpdateCheckThread extends Thread {
        /**
         * Installed version code, compared with the server's version code below.
         */
        private int versionCode;
        @Override
        public void run() {
            super.run();
            // prepare must run before myLooper, which returns null for a thread without a looper.
            Looper.prepare();
            updateLooper = Looper.myLooper();
            try {
                // 檢查更新開屏圖片
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Only a width of exactly 480 px requests type 4; any other width, such as 720,
                // requests type 5.
                if (screenWidth == 480) {
                    params.put("type", 4);
                } else {
                    params.put("type", 5);
                }
                String signedRequest = RequestEncoder.encode(ServiceInterface.getAppBase, params);
                // postSync blocks this background thread until the reply arrives.
                String response = ApiClient.postSync(signedRequest, ServiceInterface.getAppBase);
                String jsonString = "";
                if (!TextUtils.isEmpty(response)) {
                    jsonString = RequestEncoder.decode(response);
                } else {
                    jsonString = response;
                }
                ResultBO resultBO = ApiHelper.fromJson(jsonString, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        // The raw result data is saved before parsing, so it is stored even if
                        // SplashBO parsing fails.
                        TencentTokenStore.saveAppBase(context, resultBO.getResultData());
                        SplashBO splashBO = ApiHelper.fromJson(resultBO.getResultData(), SplashBO.class);
                        if (splashBO != null) {
                            int tcode = TencentTokenStore.getSplashCode(context);//获取本地开屏图片的version号 存在本地sp中
                            // Example: a stored code of 3 and a server code of 4 triggers a
                            // download; a server code of 4 or less against a stored 4 skips it.
                            if (splashBO.code > tcode) {//只在code变化的时候 才进行图片的下载
                                Bitmap bitmap = ImageUtil2.downloadBitmap(splashBO.content);//下载图片
                                if (bitmap != null) {//下载图片不为空
                                    String imgUrl = ImageUtil2.saveBitmap(context, "imageDownload", bitmap);//imageDownload为下载的文件夹
                                    TencentTokenStore.saveSplashPath(context, imgUrl);//SP存下载图片地址
                                    if(bitmap!=null){
                                        bitmap.recycle();//回收bitmap
                                    }
                                    // The new code is saved only after the image is saved, so a
                                    // failed download is tried again on a later launch.
                                    TencentTokenStore.saveSplashCode(context, splashBO.code);//将开屏图片的code存到本地
                                }
                            }
                        }
                    }
                }

                // Only getPackageInfo declares NameNotFoundException; when it is caught, the
                // version check is skipped and the thread still reaches Looper.loop().
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                HashMap<String, Object> versionParams = new HashMap<String, Object>();
                signedRequest = RequestEncoder.encode(ServiceInterface.checkLatestVersion, versionParams);
                response = ApiClient.postSync(signedRequest, ServiceInterface.checkLatestVersion);
                // This reply is parsed directly, without the RequestEncoder.decode step used for
                // the splash reply.
                resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    final VersionBO versionBO = ApiHelper.fromJson(resultBO.getResultData(), VersionBO.class);
                    if (versionBO != null) {
                        if (versionBO.pop_info != null) {
                            // The popup counter is kept per local calendar day in yyyy-MM-dd form.
                            // On the same day a changed pop_id resets the count; on a new day the
                            // date, count and id are all reset.
                            Date today = new Date();
                            String todayStr = new SimpleDateFormat("yyyy-MM-dd").format(today);
                            if (AppUtils.equalsNonEmpty(todayStr, TencentTokenStore.getPopDate(context))) {
                                if (TencentTokenStore.getPopId(context) != versionBO.pop_info.pop_id) {
                                    TencentTokenStore.savePopCount(context, 0);
                                    TencentTokenStore.savePopId(context, versionBO.pop_info.pop_id);
                                }
                            } else {
                                TencentTokenStore.savePopDate(context, todayStr);
                                TencentTokenStore.savePopCount(context, 0);
                                TencentTokenStore.savePopId(context, versionBO.pop_info.pop_id);
                            }
                            // Example: with pop_num 2 the popup shows on the first two checks of a
                            // day, raising the count to 1 and then 2, and not again until the day
                            // or pop_id changes.
                            if (versionBO.pop_info.pop_num > TencentTokenStore.getPopCount(context)) {
                                TencentTokenStore.savePopCount(context, TencentTokenStore.getPopCount(context) + 1);
                                // Built and shown on this thread, whose looper was prepared above;
                                // tapping the content dismisses it and opens pop_info through
                                // openAnnouncementLink.
                                popAdDialog = new AdPopupDialog(context, versionBO.pop_info.pop_text,
                                        versionBO.pop_info.pop_img,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                popAdDialog.dismiss();
                                                openAnnouncementLink(versionBO.pop_info);
                                            }
                                        }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popAdDialog.dismiss();
                                    }
                                }, displayMetrics);
                                popAdDialog.setCanceledOnTouchOutside(true);
                                popAdDialog.show();
                            }
                        }
                        String msg;
                        // forceUpdate is set before the version comparison, but it is read only by
                        // the dismiss listener of a dialog created below.
                        if (versionBO.isUpdate == 1) {
                            msg = "为了确保软件能正常运行，建议您立即升级！";
                            forceUpdate = true;
                        } else {
                            msg = "最新版本" + versionBO.name + "是否更新？";
                        }
                        // The dialog appears only when the server code is greater, for example
                        // installed 10 and server 11.
                        if (versionBO.code > versionCode) {
                            // The confirm button opens UpdateLoading without dismissing; the other
                            // button exits the app for a required update and only dismisses
                            // otherwise.
                            updateDialog = new ConfirmDialog(context, msg,
                                    versionBO.desc, "更新", "稍后更新",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, UpdateLoading.class);
                                            UiUtils.startIntent(activity, intent);
                                        }
                                    }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (versionBO.isUpdate == 1) {
                                        ActivityRegistry.getInstance().exitApp((Context) context);
                                    } else {
                                        updateDialog.dismiss();
                                    }
                                }
                            });
                            updateDialog.show();
                            // Added after show(); when forceUpdate is true, any dismissal exits
                            // the app, and outside touches are set not to cancel the dialog.
                            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (forceUpdate) {
                                        ActivityRegistry.getInstance().exitApp((Context) context);
                                    }
                                }
                            });
                            updateDialog.setCanceledOnTouchOutside(false);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Blocks until onDestroy quits the looper, keeping this thread's message queue alive
            // for the dialogs built here.
            Looper.loop();
        }
    }

    /**
     * Receives the post option chosen from the overlay; each method is called after the overlay
     * has been hidden.
     */
    public interface PostTypeListener {
        void onImageTextClick();

        void onVideoClick();

        void onQuestionAnswerClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 comes from onLoginRequired; the stored tab is selected only if the user is
        // logged in on return, so a cancelled login leaves the current tab unchanged.
        if (requestCode == 11 && isLoggedIn() && navFragment != null) {
            navFragment.selectTab(pendingTab);
        }
    }
}
