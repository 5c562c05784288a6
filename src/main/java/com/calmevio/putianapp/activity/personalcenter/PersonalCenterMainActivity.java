/*
 * Shows a member's profile page. It reads the member id and the starting tab from the intent,
 * fetches that member's data asynchronously, and then fills the header: level icons, avatar,
 * counts, an animated experience bar and the follow state. After that it builds a tabbed pager of
 * three page fragments. Follow and message actions need a login; a login started with request code
 * 963 reloads the profile when it returns. The activity also hosts full-screen video for its
 * pages. A page calls updateVideoInfo and then attachVideoView, and the video view is moved
 * between its page container and a full-screen group, with the screen rotated when the video's
 * shape needs it. The pager adapter passes page-shown, page-hidden, lifecycle and back events to
 * the current page.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevio.putianapp.util.AppUtils.DensityUtils;
import com.caltezo.util.ScreenUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.ufreedom.a.b_2;
import com.ufreedom.a.c_2;
import com.ufreedom.a.d;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseFragmentActivity;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.model.OtherMemberBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.CurvePathAnimation;
import com.calmevio.putianapp.views.SaundProgressBar;
import com.calmevio.putianapp.views.SspVideoTextureView;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.FullScreenGestureListener;
import com.calmevio.putianapp.widget.MediaController;
import com.calmevio.putianapp.widget.PagerSlidingTabStrip;
import com.calmevio.putianapp.widget.ScrollEnableViewPager;
import com.calmevio.putianapp.widget.StickyNavLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心主界面
 */
public class PersonalCenterMainActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set in initView; it is used as the context for messages, intents and dp conversions.
     */
    private Activity activity;

    private View progressLayout; //进度View
    private View noDataLayout; //无数据View

    private LinearLayout contentLayout; //内容布局
    private RelativeLayout rootLayout; //最外层布局
    private RelativeLayout titleBarLayout; //标题栏布局
    private View titleBarRelative;  //最顶部标题View

    private StickyNavLayout stickyNavLayout;

    private View headerView; //头部View
    private CircularImage headImage; //头像
    private TextView usernameText; //用户名
    private ImageView medalImage; //勋章图标
    private TextView postCountText; //发帖数
    private TextView fansCountText; //粉丝数
    private TextView viewCountText; //看过我数
    private TextView adoptCountText; //被采纳数
    private LinearLayout levelLayout; //等级区域
    private TextView titleNameText; //标题名

    private RelativeLayout expLayout; //经验值布局
    private RelativeLayout indicatorLayout; //指示器布局
    private SaundProgressBar expProgressBar; //进度条
    private TextView rankText; //排名

    private LinearLayout topLayout;
    private ScrollEnableViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Drives the adapter's page count. It holds two or three titles, while fragmentList always
     * holds three fragments, so the third fragment appears only when the third title is added.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragmentList;
    private PersonalCenterPagerAdapter pagerAdapter;
    private int adapterGeneration; //每次重建适配器递增，使页面标签不同
    private PersonalCenterShowPutianFragment showPutianFragment;

    private View bottomLayout;
    private TextView followButton; //关注按钮
    private TextView messageButton; //私信按钮


    private DisplayMetrics displayMetrics;
    private OtherMemberBO memberInfo;
    /**
     * Is -1 when the intent has no member_id extra. It is sent to the server as member_id and
     * passed to every tab fragment and to the fans, medal and message screens.
     */
    private int memberId;
    /**
     * The tab to open first, from the "item" extra. setupTabs applies it once and then resets it
     * to 0; onNewIntent leaves it unchanged.
     */
    private int pendingTabIndex;

    /**
     * Set to true when a loaded profile belongs to someone else; nothing in this class sets it
     * back to false on a reload.
     */
    private boolean isOtherUser = false; //是否是别人
    private ImageView blurImage;

    //全屏相关控件
    private PLVideoTextureView videoView;
    /**
     * The container the video view was taken out of when it went full screen. exitFullScreen and
     * swapVideoView put the view back into it.
     */
    private ViewGroup videoParent;
    public FrameLayout fullScreenLayout;
    private FrameLayout fullScreenGroup;
    private TextView videoTitleText;
    private TextView videoSubtitleText;
    private LinearLayout titleLayout;
    private ImageButton fullScreenButton;
    private LinearLayout playEndLayout;
    private TextView playEndNextText;
    private TextView playEndShareText;

    private MediaController mediaController;
    /**
     * The controller the page supplied with its video view. It is attached again whenever the view
     * goes back to its page, while the layout's own mediaController is used during full screen.
     */
    private MediaController fullScreenMediaController;

    //横竖屏参数
    private boolean wasPortrait;
    /**
     * Describes the current video's shape, not the device orientation. updateVideoInfo sets it,
     * and wasPortrait keeps the previous video's value for comparison.
     */
    private boolean isPortrait;

    // 手势 处理器
    private GestureDetector gestureDetector;

    /**
     * Set by attachVideoView when a swapped-in video needs the other orientation. The next
     * onConfigurationChanged consumes it and swaps the views instead of entering or leaving full
     * screen.
     */
    private boolean pendingOrientationChange;
    private PLVideoTextureView pendingVideoView;
    private MediaController pendingMediaController;

    @Override
    protected void initView() {
        // activity and displayMetrics are set before initViews and loadMemberInfo because both use
        // them.
        setContentView(R.layout.activity_personal_center_main);
        activity = this;
        displayMetrics = getResources().getDisplayMetrics();
        memberId = getIntent().getIntExtra("member_id", -1);
        pendingTabIndex = getIntent().getIntExtra("item", 0);
        initViews();
        loadMemberInfo();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Reloads the profile for the new member id. A successful load rebuilds the tabs through
        // setupTabs, but the tab requested by the new intent is not read.
        super.onNewIntent(newIntent);
        memberId = newIntent.getIntExtra("member_id", -1);
        loadMemberInfo();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.content_layout);
        findViewById(R.id.personal_main_title_image_leftback).setOnClickListener(this);

        headerView = findViewById(R.id.personal_main_relative_head);

        // Sizes the title bar before the rest of the header views are looked up.
        initTitleBar();

        titleNameText = (TextView) findViewById(R.id.personal_main_title_textname);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.personal_main_StickyNavLayout);
        progressLayout = findViewById(R.id.progress_layout);
        noDataLayout = findViewById(R.id.layout_no_data);
        findViewById(R.id.no_data_text_refresh).setOnClickListener(this);

        contentLayout = (LinearLayout) findViewById(R.id.personal_main_linear_content);
        headImage = (CircularImage) findViewById(R.id.personal_main_image_head);
        usernameText = (TextView) findViewById(R.id.personal_main_text_username);
        medalImage = (ImageView) findViewById(R.id.personal_main_image_xunzhang);
        postCountText = (TextView) findViewById(R.id.personal_main_text_tiezisum);
        fansCountText = (TextView) findViewById(R.id.personal_main_text_fanssum);
        viewCountText = (TextView) findViewById(R.id.personal_main_text_seesum);
        adoptCountText = (TextView) findViewById(R.id.personal_main_text_cainasum);
        levelLayout = (LinearLayout) findViewById(R.id.personal_main_linear_level);

        expLayout = (RelativeLayout) findViewById(R.id.personal_main_relative_exp);
        rankText = (TextView) findViewById(R.id.personal_main_text_array);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.personal_main_pagerSlidingTab_tabs);
        viewPager = (ScrollEnableViewPager) findViewById(R.id.personal_main_viewpager_pager);

        bottomLayout = findViewById(R.id.personal_main_relative_bottom);
        followButton = (TextView) findViewById(R.id.personal_main_text_guanzhuta);
        messageButton = (TextView) findViewById(R.id.personal_main_text_message);
        expProgressBar = (SaundProgressBar) findViewById(R.id.personal_main_SaundProgressBar_exp);

        indicatorLayout = (RelativeLayout) findViewById(R.id.personal_main_indicator);
        topLayout = (LinearLayout) findViewById(R.id.personal_main_topview);

        followButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        fansCountText.setOnClickListener(this);
        expLayout.setOnClickListener(this);

        medalImage.setOnClickListener(this);
        // Full-screen views are set up last; their click handlers share onClick with the profile
        // buttons.
        initFullScreenViews();
    }

    /** Sets the status bar up again, e.g. when a full-screen video of a tab ends. */
    public void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    //初始化titleBar部分
    private void initTitleBar() {
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        titleBarRelative = findViewById(R.id.personal_main_title_relative);
        titleBarRelative.setOnClickListener(this);
        // The dimension covers title bar plus status bar, so subtracting the real status bar
        // height leaves the bar itself. For example, 200 px minus a 60 px status bar gives 140 px.
        int height = getResources().getDimensionPixelSize(R.dimen.titlebar_statusbar_height) - ImmersionBar.getStatusBarHeight(this);
        // Below API 19 the outer title bar layout gets the same reduced height. From API 19 on,
        // only the inner title view is resized.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) titleBarLayout.getLayoutParams();
            p1.height = height;
        }
        // Changes the existing layout params object in place rather than setting new params.
        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) titleBarRelative.getLayoutParams();
        p2.height = height;
    }


    private void initFullScreenViews() {
        fullScreenLayout = (FrameLayout) findViewById(R.id.full_screen_layout);
        fullScreenLayout.setOnClickListener(this);
        blurImage = (ImageView) findViewById(R.id.iv_blur);
        blurImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the blurred cover image brings up the full-screen controller.
                mediaController.show();
            }
        });
        fullScreenGroup = (FrameLayout) findViewById(R.id.full_screen_group);
        // The group starts hidden. Its visibility is what onBackPressed and attachVideoView check
        // to tell whether video is currently full screen.
        fullScreenGroup.setVisibility(View.GONE);
        mediaController = (MediaController) findViewById(R.id.media_controller);
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_image_btn);
        backBtn.setOnClickListener(this);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        videoTitleText = (TextView) findViewById(R.id.video_title_tv);
        videoSubtitleText = (TextView) findViewById(R.id.video_M_tv);

        fullScreenButton = (ImageButton) findViewById(R.id.full_screen_image);
        fullScreenButton.setOnClickListener(this);
        playEndLayout = (LinearLayout) findViewById(R.id.playend_layout);
        playEndLayout.setOnClickListener(this);
        playEndNextText = (TextView) findViewById(R.id.playend_next_tv);
        playEndNextText.setOnClickListener(this);
        playEndShareText = (TextView) findViewById(R.id.playend_share_tv);
        playEndShareText.setOnClickListener(this);
        // Touches on the full-screen controller reach onTouch, which feeds them to the gesture
        // detector created below.
        mediaController.setOnTouchListener(this);

        //在这里初始化手势处理监听器
        gestureDetector = new GestureDetector(new FullScreenGestureListener(this));

    }


    //加载会员信息
    private void loadMemberInfo() {
        // Shows the spinner and hides the no-data view. The callbacks below then choose between
        // content and no-data depending on whether the request and the server result code succeed.
        progressLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("member_id", memberId);

        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getOtherUserInfo, map),
                ServiceInterface.getOtherUserInfo,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        progressLayout.setVisibility(View.GONE);
                        // The body is decoded only when it is non-empty; an empty body goes to
                        // fromJson unchanged. A null ResultBO is treated like a network error.
                        ResultBO resultBO = ApiHelper.fromJson(!TextUtils.isEmpty(content) ? RequestEncoder.decode(content)
                                : content, ResultBO.class);
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                contentLayout.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);

                                String dataStr = resultBO.getResultData();
                                // The bottom follow/message bar is shown only for another member.
                                // StickyNavLayout is told whether that bar takes space at the
                                // bottom.
                                memberInfo = ApiHelper.fromJson(dataStr, OtherMemberBO.class);
                                //如果是自己，将不能为自己私信，关注
                                if (App.currentUser != null && memberInfo != null
                                        && memberInfo.member_id == App.currentUser.getUserId()) {
                                    bottomLayout.setVisibility(View.GONE);
                                    stickyNavLayout.setIsBottom(false);
                                } else {
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    isOtherUser = true;
                                    stickyNavLayout.setIsBottom(true);
                                }
                                // A null member takes the "someone else" branch above, so this
                                // runs afterwards to hide the bar again; swapping the order would
                                // leave the bar visible.
                                if (memberInfo == null) {
                                    bottomLayout.setVisibility(View.GONE);
                                    stickyNavLayout.setIsBottom(false);
                                }

                                // bindMemberInfo does nothing when memberInfo is null, so in that
                                // case no tabs are built.
                                bindMemberInfo();
                            } else {
                                contentLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                UiUtils.showMessage(activity, resultBO.getResultMsg());

                                if (resultBO.getResultId() == -10) { //返回-10表示未登录
                                    // Opens the login screen and closes this one, so a later login
                                    // does not return to this profile page.
                                    UiUtils.startIntent(activity, new Intent(activity, Login.class));
                                    UiUtils.closeActivity(activity);
                                }
                            }
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        progressLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                        super.onFailure(error, content);
                    }
                });
    }

    //绑定会员信息数据
    private void bindMemberInfo() {
        // Fills the header from memberInfo and finishes by rebuilding the tabs. It runs after each
        // successful load.
        if (memberInfo != null) {
            //绑定等级信息
            levelLayout.removeAllViews();
            // Clears old icons first so a reload does not add them twice. Each level entry adds
            // one ImageView; a level other than "1", "2" or "3" adds an ImageView with no
            // background.
            if (memberInfo.userLevel != null && memberInfo.userLevel.size() > 0) {
                for (int i = 0; i < memberInfo.userLevel.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    if (memberInfo.userLevel.get(i).level.equals("1")) {//星星
                        imageView.setBackgroundResource(R.drawable.star);
                    } else if (memberInfo.userLevel.get(i).level.equals("2")) {//月亮
                        imageView.setBackgroundResource(R.drawable.member_moon);
                    } else if (memberInfo.userLevel.get(i).level.equals("3")) {//太阳
                        imageView.setBackgroundResource(R.drawable.member_sun);
                    }
                    levelLayout.addView(imageView);
                }
            }

            //绑定头像
            if (!TextUtils.isEmpty(memberInfo.member_avatar)) {
                // Shows a loading placeholder while the avatar downloads and the default avatar on
                // error; an empty URL uses the default avatar directly.
                ImageLoaderHelper.displayImageWithPlaceholders(memberInfo.member_avatar,
                        headImage,
                        R.drawable.loding_gray, R.drawable.touxiang_xiangqing);
            } else {
                headImage.setImageResource(R.drawable.touxiang_xiangqing);
            }

            // The user name and page title change only when a name is present, so an empty name
            // leaves the previous title in place.
            if (!TextUtils.isEmpty(memberInfo.member_name)) {
                usernameText.setText(memberInfo.member_name);
                if (App.currentUser != null && memberInfo.member_id == App.currentUser.getUserId()) {
                    titleNameText.setText("我的个人中心");
                } else {
                    titleNameText.setText(memberInfo.member_name + "的个人中心");
                }
            }

            //绑定勋章图标
            if (!TextUtils.isEmpty(memberInfo.medal_img_url)) {
                medalImage.setVisibility(View.VISIBLE);
                // The medal icon is visible only when a medal image URL is present.
                ImageLoaderHelper.displayImage2(memberInfo.medal_img_url, medalImage);
            } else {
                medalImage.setVisibility(View.GONE);
            }

            postCountText.setText("发帖：" + memberInfo.post_num);
            fansCountText.setText("粉丝：" + memberInfo.subscribe_num);
            viewCountText.setText(memberInfo.view_num + "看过我");
            adoptCountText.setText(memberInfo.be_adopt_num + "个帮助被采纳");

            //播放经验条动画
            playExpAnimation();
            rankText.setText("第" + memberInfo.member_rank + "名");

            if (memberInfo.has_subscribe == 1) {
                followButton.setText("取消关注");
            } else {
                followButton.setText("关注");
            }
            // Tabs are built last, after the header views are bound.
            setupTabs();
        }
    }

    /**
     * 播放经验条动画
     */
    private void playExpAnimation() {
        // The bar runs from 0 to 1000, so each unit is a tenth of a percent.
        expProgressBar.setMax(1000);
        Drawable d1 = getResources().getDrawable(R.drawable.shape_progress_indecator_bg);
        // The indicator drawable gets bounds of its intrinsic size before the bar uses it.
        d1.setBounds(new Rect(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight()));
        expProgressBar.setProgressIndicator(d1);

        expProgressBar.setProgress(0);
        expProgressBar.setVisibility(View.VISIBLE);
        // Worked example: experience_percent 0.4567 makes the animator run to 4567. Each frame
        // sets progress 456 of 1000, which the formatter shows as 45 + "." + 6 + "%" = "45.6%". A
        // value of 1.0 fills the bar.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) (memberInfo.experience_percent * 10000));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int mProgress = (int) animation.getAnimatedValue();
                // A new formatter is set on every frame, each with the same format rule.
                expProgressBar.setTextFormatter(new SaundProgressBar.ProgressTextFormatter() {

                    @Override
                    public String format(int progress) {
                        return (progress / 10) + "." + (progress % 10) + "%";
                    }
                });
                expProgressBar.setProgress(mProgress / 10);
            }
        });

        // The bar fills over 1800 ms.
        animator.setDuration(1800);
        animator.start();
    }

    /**
     * Rebuilds the tab titles, fragments and a new adapter. It is called on every successful
     * profile load.
     */
    private void setupTabs() {
        tabTitles.clear();
        tabTitles.add("此刻莆田");
        tabTitles.add("知莆田");
        // The third title is added only when the current user is viewing their own profile and
        // follows at least one member.
        if (App.currentUser != null && App.currentUser.getUserId() > 0 && memberInfo != null && App.currentUser.getUserId() == memberInfo.member_id && memberInfo.my_subscribe_num > 0) { //自己可见我的关注
            tabTitles.add("关注");
        }
        // All three fragments are always created with memberId, but the adapter's count comes from
        // tabTitles, so with two titles the third fragment is never requested.
        fragmentList = new ArrayList<Fragment>();
        showPutianFragment = new PersonalCenterShowPutianFragment();
        showPutianFragment.setMemberContext(memberId, displayMetrics);
        PersonalCenterZhiPutianFragment zhiPutianFragment = new PersonalCenterZhiPutianFragment();
        zhiPutianFragment.setMemberAndMetrics(memberId, displayMetrics);
        PersonalCenterGuanzhuFragment guanzhuFragment = new PersonalCenterGuanzhuFragment();
        guanzhuFragment.setMemberId(memberId);
        fragmentList.add(showPutianFragment);
        fragmentList.add(zhiPutianFragment);
        fragmentList.add(guanzhuFragment);

        // Each new adapter takes a fresh id range (see getItemId). FragmentPagerAdapter finds
        // existing fragments by item id, so new ids make it attach the newly built fragments
        // rather than ones from an earlier load.
        pagerAdapter = new PersonalCenterPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabPaddingLeftRight(AppUtils.dipToPx(activity, 10));

        // Applied only when the index is above 0 and inside the title list. For example, item 2
        // with only two tabs is skipped and kept for a later rebuild; the index is reset only
        // after setCurrentItem succeeds.
        if (pendingTabIndex > 0 && tabTitles.size() > pendingTabIndex) {
            try {
                viewPager.setCurrentItem(pendingTabIndex);
                pendingTabIndex = 0;
            } catch (Exception ex) {
                Log.e("mPager", "mPager out of index item:" + pendingTabIndex);
            }
        }
    }

    //切换关注状态
    private void toggleFollow() {
        // The same request adds or removes the follow; the server decides which one happens.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("be_member_id", memberId);

        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.addCancelSubscribe, map),
                ServiceInterface.addCancelSubscribe,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        ResultBO resultBO = ApiHelper.fromJson(!TextUtils.isEmpty(content) ? RequestEncoder.decode(content)
                                : content, ResultBO.class);
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                // On success the local state is flipped instead of reloading. For
                                // example, has_subscribe 1 with 10 fans becomes 0 with 9 fans and
                                // the button reads "关注".
                                if (memberInfo != null && memberInfo.has_subscribe == 1) { //是已经关注
                                    followButton.setText("关注");
                                    memberInfo.has_subscribe = 0;
                                    memberInfo.subscribe_num = memberInfo.subscribe_num - 1;
                                } else {
                                    followButton.setText("取消关注");
                                    memberInfo.has_subscribe = 1;
                                    memberInfo.subscribe_num = memberInfo.subscribe_num + 1;
                                }
                                fansCountText.setText("粉丝：" + memberInfo.subscribe_num);

                                UiUtils.showMessage(activity, resultBO.getResultMsg());
                            } else {
                                UiUtils.showMessage(activity, resultBO.getResultMsg());
                                if (resultBO.getResultId() == -10) {//返回-10表示未登录
                                    Intent intent = new Intent(activity, Login.class);
                                    // Request code 963 makes onActivityResult reload the profile
                                    // after the login screen returns.
                                    UiUtils.startIntentForResult(activity, intent, 963);
                                }
                            }
                        } else {
                            UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        UiUtils.showMessage(activity, "网络连接不正确，请检查一下您的网络");
                        super.onFailure(error, content);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for code 963 whatever the result code is, so cancelling the login also refreshes
        // the profile.
        switch (requestCode) {
            case 963://从登录页回来
                loadMemberInfo();
                break;
        }
    }

    public void showZanAnimation(float startX, float startY) {
        ImageView iv = new ImageView(this);
        // The size is 100 by 100 raw pixels, not dp; the start coordinates are cut to int below.
        iv.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, 100));
        iv.setImageResource(R.drawable.icon_laud_full);
        d floating = new c_2().a(findViewById(R.id.iv_fullzan)).b(iv).a((int) (startX)).b((int) (startY))
                // 移动的轨迹
                .a(new CurvePathAnimation()).a();
        new b_2(this).a(floating);
    }

    /**
     * Full-screen entry turns pager swiping off and exit turns it back on, so the pages cannot be
     * swiped while video fills the screen.
     */
    public void setScrollEnabled(boolean enabled) {
        viewPager.setScrollEnable(enabled);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the page the adapter last made primary is told about resume, pause and destroy.
        // Before the first setPrimaryItem there is no current page and nothing is forwarded.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHostResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHostPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().onHostDestroy();
        }
    }


    /**
     * The activity acts only when there is no current page or onHostBackPressed returns true; when
     * that call returns false, back does nothing more here.
     */
    @Override
    public void onBackPressed() {
        // Back goes no further when the current page handled it itself. In full screen it leaves
        // full screen instead of the activity.
        if (pagerAdapter == null || pagerAdapter.getCurrentFragment() == null || pagerAdapter.getCurrentFragment().onHostBackPressed()) {
            // isPortrait is the video's shape. A portrait video went full screen without rotating,
            // so it leaves directly; a landscape video requests portrait and
            // onConfigurationChanged then calls exitFullScreen.
            if (fullScreenGroup.getVisibility() == View.VISIBLE) {//现在是全屏状态
                if (isPortrait) {
                    exitFullScreen();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_main_title_image_leftback:
                UiUtils.closeActivity(this);//返回
                break;
            case R.id.no_data_text_refresh:
                loadMemberInfo();
                break;
            case R.id.personal_main_relative_exp: {//经验段
                // The experience detail screen opens only on the current user's own profile.
                if (App.currentUser != null && App.currentUser.getUserId() > 0 && memberInfo != null && App.currentUser.getUserId() == memberInfo.member_id) {
                    Intent intent = new Intent(this, PersonalCenterExpActivity.class);
                    UiUtils.startIntent(activity, intent);
                }
            }
            break;
            case R.id.personal_main_text_fanssum:{//粉丝数
                // The fans list opens only when the member has at least one fan.
                if(memberInfo != null && memberInfo.subscribe_num > 0){
                    Intent intent = new Intent(this, PersonalCenterFansActivity.class);
                    intent.putExtra("be_member_id", memberId);
                    intent.putExtra("member_name", memberInfo.member_name);
                    UiUtils.startIntent(activity, intent);
                }
                break;
            }
            case R.id.personal_main_image_xunzhang: {//勋章
                if (memberInfo != null) {
                    Intent intent = new Intent(this, PersonalCenterMedalActivity.class);
                    intent.putExtra("be_member_id", memberId);
                    intent.putExtra("member_name", memberInfo.member_name);
                    UiUtils.startIntent(activity, intent);
                }
            }
            break;
            case R.id.personal_main_text_guanzhuta: {//关注
                // Without a logged-in user, the login screen opens with code 963 so the profile
                // reloads afterwards; the follow toggle is not retried.
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    toggleFollow();
                } else {
                    UiUtils.showMessage(activity, "请先登录");
                    Intent toLoginIntent = new Intent(activity, Login.class);
                    UiUtils.startIntentForResult(activity, toLoginIntent,
                            963);
                }
            }
            break;
            case R.id.personal_main_text_message: {//私信
                if (App.currentUser != null && App.currentUser.getUserId() > 0) {
                    Intent intent = new Intent(this, PersonalCenterPrivateLetterActivity.class);
                    intent.putExtra("be_member_id",memberId);
                    UiUtils.startIntent(activity, intent);
                } else {
                    UiUtils.showMessage(activity, "请先登录");
                    Intent toLoginIntent = new Intent(activity, Login.class);
                    UiUtils.startIntentForResult(activity, toLoginIntent,
                            963);
                }
            }
            break;
            case R.id.back_image_btn://退出全屏
            case R.id.full_screen_image: {
                // Uses the same exit rule as onBackPressed: leave directly for a portrait video,
                // or rotate to portrait and let onConfigurationChanged leave.
                if (isPortrait) {
                    exitFullScreen();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }
            case R.id.playend_layout:
                // A tap on the end overlay hides it and has the video page release its player.
                playEndLayout.setVisibility(View.GONE);
                if (showPutianFragment != null) {
                    showPutianFragment.releasePlayer();
                }
                break;
            case R.id.playend_next_tv://下一个视频
                playEndLayout.setVisibility(View.GONE);
                if (showPutianFragment != null) {
                    showPutianFragment.restartPlayback();
                }
                break;
            case R.id.playend_share_tv://分享
                // Leaves full screen before the share starts, and hides the end overlay.
                if (isPortrait) {
                    exitFullScreen();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                playEndLayout.setVisibility(View.GONE);
                if (showPutianFragment != null) {
                    showPutianFragment.shareCurrentVideo();
                }
                break;
        }
    }

    //退出全屏
    private void exitFullScreen() {
        // Does nothing before a page has attached a video view, so rotations without video are
        // ignored.
        if (videoView != null) {
            fullScreenGroup.setVisibility(View.GONE);
            fullScreenGroup.removeAllViews();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            fullScreenLayout.setVisibility(View.GONE);
            videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
            // The view goes back to the end of the saved parent. enterFullScreen cleared that
            // parent, so the video becomes its only child.
            videoParent.addView(videoView, -1);
            // The page's own controller is attached again and anchored to the view.
            videoView.setMediaController(fullScreenMediaController);
            fullScreenMediaController.setAnchorView(videoView);
            try{
                setScrollEnabled(true);
                // Exceptions from re-enabling the pager or from the layout-params cast are printed
                // and ignored. The experience bar height is set to 3 dp.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) expProgressBar.getLayoutParams();
                params.height = DensityUtils.dpToPx(activity, 3);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }


    //全屏
    private void enterFullScreen() {
        if (videoView != null) {
            // Every child of the video's parent is removed, not just the video, and exitFullScreen
            // puts back only the video. The parent is remembered as videoParent.
            ViewGroup view = (ViewGroup) videoView.getParent();
            view.removeAllViews();
            //竖屏的控件
            fullScreenLayout.setVisibility(View.VISIBLE);

            //横屏 视频view
            videoParent = view;
            // The video fills the full-screen group and is centered.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            fullScreenGroup.addView(videoView, layoutParams);
            fullScreenGroup.setVisibility(View.VISIBLE);

            //设置全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // Swaps the force-not-fullscreen window flag for the fullscreen flag to hide the
            // status bar; exitFullScreen reverses this.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
            try{
                setScrollEnabled(false);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // While full screen, the layout's own controller drives the video.
            videoView.setMediaController(mediaController);
            mediaController.setOnShownListener(new MediaController.OnShownListener() {
                @Override
                public void onShown() {

                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A swap that was waiting for a rotation is completed here. Otherwise the new orientation
        // decides the mode: portrait leaves full screen and landscape enters it. For example, a
        // landscape video requests landscape in attachVideoView and is shown full screen when that
        // change arrives.
        if (pendingOrientationChange) {
            pendingOrientationChange = false;
            swapVideoView(pendingVideoView, pendingMediaController);
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                exitFullScreen();
            }else {
                enterFullScreen();
            }
        }
    }

    //在视频上使用这个view 全屏的view
    public void attachVideoView(SspVideoTextureView videoView, MediaController mediaController, boolean newVideoView) {
        // isPortrait and wasPortrait are set only in updateVideoInfo, so a page calls that first
        // for the orientation choices below to match its video.
        if (videoView != null) {
            videoView.setFullScreenView(fullScreenLayout);
            // With newVideoView, a different video replaces the one already full screen. If both
            // videos have the same shape the views are swapped now; otherwise the swap waits for
            // the requested rotation.
            if (newVideoView) {//是另外的不同播放视频控制器，更换视频布局
                if (wasPortrait == isPortrait) {//布局的方向相同 ，直接交换
                    swapVideoView(videoView, mediaController);
                } else {//方向不同手动旋转屏幕根据onConfigurationChanged 方法来交换控制器
                    pendingOrientationChange = true;
                    pendingVideoView = videoView;
                    pendingMediaController = mediaController;
                    //横竖屏旋转视图
                    if (isPortrait) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } else {

                this.videoView = videoView;
                fullScreenMediaController = mediaController;
                playEndLayout.setVisibility(View.GONE);
                videoSubtitleText.setVisibility(View.VISIBLE);
                // From outside full screen, a portrait video enters at once and a landscape video
                // requests landscape, with entry done in onConfigurationChanged. From inside full
                // screen, portrait is requested so that the rotation back leads out.
                if (fullScreenGroup.getVisibility() != View.VISIBLE) {
                    ScreenUtils.prepareFullScreen(this);
                    if (isPortrait) {
                        //全屏播放 竖屏布局不改变屏幕方向
                        enterFullScreen();
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }


    /**
     * First returns the current video to its saved parent with the page's controller, then moves
     * the new view into the full-screen group with the layout's controller. It relies on
     * videoView, videoParent and fullScreenMediaController already set by an earlier
     * attachVideoView.
     */
    public void swapVideoView(PLVideoTextureView newVideoView, MediaController newMediaController) {
        fullScreenGroup.removeAllViews();
        videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        videoParent.addView(videoView, -1);
        videoView.setMediaController(fullScreenMediaController);
        fullScreenMediaController.setAnchorView(videoView);
        videoView = newVideoView;
        fullScreenMediaController = newMediaController;
        playEndLayout.setVisibility(View.GONE);
        videoSubtitleText.setVisibility(View.VISIBLE);
        ViewGroup view = (ViewGroup) videoView.getParent();
        // As in enterFullScreen, the new view's whole parent is cleared and remembered for the way
        // back.
        view.removeAllViews();
        videoParent = view;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        fullScreenGroup.addView(videoView, layoutParams);
        videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        videoView.setMediaController(mediaController);
        mediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {

            }
        });

    }

    public void updateVideoInfo(int videoWidth, int videoHeight, String titleStr, String subTitleStr, String videoImgUrl) {
        // Loads a blurred cover image into blurImage; the transparent shape drawable is passed as
        // the fallback resource.
        ImageLoader2.loadBlurImage(activity, videoImgUrl, blurImage, R.drawable.shape_00000000_bg);
        wasPortrait = isPortrait;
        // Square or taller videos count as portrait. For example, 720×1280 gives true and
        // 1920×1080 gives false; the previous value moves to wasPortrait first.
        isPortrait = videoWidth <= videoHeight;
        videoTitleText.setText(titleStr);
        videoSubtitleText.setText(subTitleStr);
    }

    public void showPlayEnd() {
        // Shows the end overlay and hides the subtitle. attachVideoView and swapVideoView show the
        // subtitle again and hide the overlay.
        playEndLayout.setVisibility(View.VISIBLE);
        videoSubtitleText.setVisibility(View.GONE);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.media_controller:
                gestureDetector.onTouchEvent(motionEvent);
                break;

        }
        // Returns false so the controller still handles the touch itself after the gesture
        // detector has seen it.
        return false;
    }

    /**
     * tab切换页适配器
     */
    private class PersonalCenterPagerAdapter extends FragmentPagerAdapter {

        private PageController currentFragment;
        /**
         * Worked example: the first adapter gets 1 << 32 = 4294967296 as its base, so page 2 has
         * id 4294967298; the second adapter starts at 8589934592.
         */
        private final long idBase;

        public PersonalCenterPagerAdapter(FragmentManager fm) {
            super(fm);
            idBase = ((long) ++adapterGeneration) << 32;
        }

        @Override
        public long getItemId(int position) {
            return idBase + position;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragments built in setupTabs instead of creating new ones.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return tabTitles.get(pos);// 显示标题
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Called again on every layout pass, so it acts only when the page changes. The old
            // page is hidden before the new one is shown.
            if (getCurrentFragment() != object) {
                if (currentFragment != null) {
                    currentFragment.onPageHidden();
                }
                // Every page object is cast to PageController, so each tab fragment must implement
                // it.
                currentFragment = (PageController) object;
                currentFragment.onPageShown();
            }
            super.setPrimaryItem(container, position, object);
        }

        public PageController getCurrentFragment() {
            return currentFragment;
        }
    }
}
