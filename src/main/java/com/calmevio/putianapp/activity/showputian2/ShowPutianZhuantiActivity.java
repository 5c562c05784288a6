/*
 * Shows the posts of one group, whose id comes from the launching intent, as a paged list. The
 * list supports pull-to-refresh, loading the next page at the bottom, like and follow actions,
 * sharing, and inline video playback that can move into a full-screen container. loadList resets
 * to page 1 and replaces `posts` with the server page merged with locally queued posts.
 * LoadMoreTask appends later pages, and each change to `posts` is followed by notifyDataSetChanged
 * on the adapter built over it. The adapter reports playback events back through PlaybackCallback.
 * Full-screen switches either happen at once or request a rotation first, and
 * onConfigurationChanged then completes them.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.util.Logger;
import com.caltezo.util.ScreenUtils;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.gyf.barlibrary.ImmersionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.ufreedom.a.b_2;
import com.ufreedom.a.c_2;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.activity.showputian.ShowPutianSharePopup;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.CurvePathAnimation;
import com.calmevio.putianapp.views.SspVideoTextureView;
import com.calmevio.putianapp.widget.FullScreenGestureListener;
import com.calmevio.putianapp.widget.MarqueeTextView;
import com.calmevio.putianapp.widget.MediaController;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives video events from ShowPutianAdapter: onVideoPlay, onVideoEnd, onNextVideo, onVideoShare
 * and onFullScreenToggle. It moves the playing view between its list row and the full-screen
 * group.
 */
public class ShowPutianZhuantiActivity extends BaseActivity implements OnClickListener, OnTouchListener, ShowPutianAdapter.PlaybackCallback {
    private Activity                    activity;
    private View                        footerView;
    private LinearLayout                footerLayout;
    private ProgressBar                 footerProgress;
    private TextView                    footerText;
    /**
     * Passed to the adapter at construction. loadList clears and refills this same object, and
     * LoadMoreTask and the like/follow callbacks change it in place, each followed by
     * notifyDataSetChanged.
     */
    private List<ShowPutianMainBO>      posts           = new ArrayList<ShowPutianMainBO>();
    private ListView                    listView;
    /**
     * Set true when a first-page or next-page request starts and false when it finishes. The
     * scroll and footer handlers start no new page while it is true.
     */
    private boolean                     loadingMore;                                               // 标记是否正在加载数据
    /**
     * The last page successfully loaded. loadList resets it to 1, and LoadMoreTask requests
     * pageNumber + 1, incrementing it only when the result id is 1.
     */
    private int                         pageNumber      = 1;
    private PullToRefreshListView       pullRefreshListView;
    private LoadDataLayout              loadDataLayout;

    private int                         groupId         = 0;
    private String                      groupName       = "";
    private ShowPutianSharePopup        sharePopup;
    private MarqueeTextView             titleText;
    private ImageView                   titleBarAddImage;
    private ImageView                   titleBarBackImage;
    private RelativeLayout              titleBarLayout;
    private RelativeLayout              titleBar;

    private ShowPutianAdapter           adapter;
    private com.ufreedom.uikit.g orangeToast;
    private com.ufreedom.uikit.g blueToast;

    /**
     * Index into `posts` of the playing video, or -1 when nothing plays. onVideoPlay sets it, and
     * onScroll resets it once that row scrolls out of view.
     */
    private int                         playPosition    = -1;
    private Handler                     handler         = new Handler();

    private String                      keyword;

    private FrameLayout                 fullScreenLayout;
    private ImageView                   blurImage;
    private PLVideoTextureView          videoView;
    private FrameLayout                 fullScreenGroup;
    /**
     * Set by onFullScreenToggle when switching to another video needs a rotation first.
     * onConfigurationChanged clears it and attaches pendingView with pendingController.
     */
    private boolean                     orientationPending;
    private PLVideoTextureView          pendingView;
    private MediaController             pendingController;

    /**
     * The container the current videoView was taken out of, so that exitFullScreen and
     * attachVideoView can put it back there.
     */
    private ViewGroup                   videoParent;
    private com.calmevio.putianapp.widget.MediaController mediaController;
    /**
     * Holds the controller that came with the row's video view. It is reattached to the view
     * whenever the view returns to its row, while mediaController is used in the full-screen
     * group.
     */
    private com.calmevio.putianapp.widget.MediaController fullScreenController;

    private LinearLayout                titleLayout;
    private TextView                    videoTitleView;
    private TextView                    videoSizeView;

    private ImageButton                 fullScreenButton;
    private LinearLayout                playEndLayout;
    private TextView                    playEndNextView;
    private TextView                    playEndShareView;

    private GestureDetector             gestureDetector;

    /**
     * Records in onPause whether a video was playing, so that onResume resumes only in that case.
     */
    private boolean                     wasPlayingOnPause;
    private boolean                     isPortraitVideo;
    /**
     * The isPortraitVideo value of the previously played video. onFullScreenToggle compares the
     * two to decide whether switching videos in full screen needs a rotation.
     */
    private boolean                     wasPortraitVideo;


    private DisplayMetrics displayMetrics;

    @Override
    protected void initView()
    {
        // The layout must be set before initViews looks up its views; displayMetrics is measured
        // next because the adapter is built with it.
        setContentView(R.layout.activity_show_putian_zhuanti);
        activity = this;
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // 从Intent中获取参数
        groupId = getIntent().getIntExtra("group_id", 0);
        // May be null; initViews only shows it when it is not empty, and loadList may later
        // replace it with the server's group name.
        groupName = getIntent().getStringExtra("group_name");

        initViews();
        // Not a refresh, so the loading state is shown until the first page arrives.
        loadList(false);
    }

    private void initViews()
    {

        initTitleBar();

        loadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataView);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {

            @Override
            public void onRetry(View v, int status)
            {
                // A retry repeats the first-page load with the loading state, resetting pageNumber
                // to 1.
                loadList(false);
            }
        });

        findViewById(R.id.show_zhuanti_titlebar_image_leftback).setOnClickListener(this);
        findViewById(R.id.show_zhuanti_titlebar_image_serarch).setOnClickListener(this);
        titleText = (MarqueeTextView) findViewById(R.id.show_zhuanti_titlebar_text_titlename);
        titleBarAddImage = (ImageView) findViewById(R.id.show_zhuanti_titlebar_image_rightadd);

        titleBarAddImage.setOnClickListener(this);
        // A long press opens ShowPutianPressPostActivityNew, while a plain click goes to
        // ShowPutianSimplePostActivity in onClick. Returning true consumes the long press so no
        // click follows it.
        titleBarAddImage.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v)
            {
                Intent intent = new Intent(activity, ShowPutianPressPostActivityNew.class);
                intent.putExtra("zhuantiId", groupId);
                UiUtils.startIntent(activity, intent);
                return true;
            }
        });

        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.show_zhuanti_pulltorefreshlistview);
        pullRefreshListView.setPullToRefreshOverScrollEnabled(false);
        footerView = LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        listView = pullRefreshListView.getRefreshableView();
        // The footer is added before setAdapter below, as ListView on older platform versions
        // requires. It is then counted in getCount, which the scroll check relies on.
        listView.addFooterView(footerView);
        adapter = new ShowPutianAdapter(activity, posts, displayMetrics, false);
        // Each adapter action calls a method here: onToggleLike goes to subscribeUser,
        // onToggleLikeAt to supportNews with the touch point, onShare to the share popup and
        // onFollow to subscribeMember.
        adapter.setItemListener(new ShowPutianAdapter.ItemActionListener() {
            @Override
            public void onToggleLike(ShowPutianMainBO info, boolean checked, ThumbsUpCountView view) {
                subscribeUser(info, checked, view);
            }

            @Override
            public void onToggleLikeAt(ShowPutianMainBO info, boolean checked, ThumbsUpCountView view, boolean isFull, float x, float y) {
                supportNews(info, checked, view, isFull, x ,y);
            }

            @Override
            public void onShare(ShowPutianMainBO info) {
                showSharePopup(pullRefreshListView, info.shareTitle, info.shareText, info.img_url, info.link_url);
            }

            @Override
            public void onFollow(ShowPutianMainBO info, boolean is_subscribe) {
                subscribeMember(info, is_subscribe);
            }
        });
        adapter.setPlaybackCallback(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Paging starts only when scrolling stops with the last row, the footer, visible.
                // The footer must not already read NO_MORE and no request may be running. Once
                // LoadMoreTask sets NO_MORE, paging stops for good until the footer text changes
                // again.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE) && !loadingMore) {
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        footerText.setText(FooterText.LOAD_MORE);
                        new LoadMoreTask().execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 未播放，返回
                if (playPosition == -1 || adapter == null) {
                    return;
                }
                // 如果滑出可视界面，停止播放
                Logger.debug("strbody","playPosition = "+playPosition + "; first = "+firstVisibleItem + "; last = "+ (firstVisibleItem+visibleItemCount));
                // Example: playPosition 3, with rows 5 to 8 visible (first 5, count 4), gives 3 +
                // 1 < 5, so playback pauses. With first 1 and count 3 the last visible is 3, and 3
                // > 3 is false, so it keeps playing. Resetting to -1 makes later scrolls return
                // early.
                if (playPosition + 1 < firstVisibleItem || playPosition > ((firstVisibleItem + visibleItemCount) - 1)) {
                    adapter.pauseAndShowCover();
                    playPosition = -1;
                }
            }
        });
        // Tapping the footer triggers the same next-page load as scrolling to the end, under the
        // same NO_MORE and loadingMore guard.
        footerLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE) && !loadingMore) {
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText(FooterText.LOAD_MORE);
                    new LoadMoreTask().execute();
                }
            }
        });
        pullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Playback is paused before the reload because loadList replaces the rows the
                // playing view belongs to.
                if(adapter != null) {
                    adapter.pauseAndShowCover();
                }
                // Passing true skips the loading layout, since the pull-to-refresh header already
                // shows progress.
                loadList(true);
            }
        });

        if(!TextUtils.isEmpty(groupName)) {
            titleText.setText(groupName);
        }

        initFullScreenViews();
    }

    private void initTitleBar() {
        titleBarLayout = (RelativeLayout) findViewById(R.id.title_bar_layout);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);

        int barHeightById = getResources().getDimensionPixelSize(R.dimen.titlebar_statusbar_height);
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);

        // The title bar height is the dimension minus the status bar height; for example, 73 px
        // minus a 25 px status bar gives 48 px.
        int fh = barHeightById - statusBarHeight;

        // Below API 19 the outer title layout is also given the reduced height, while the inner
        // bar gets it on every version.
        if (Build.VERSION.SDK_INT < 19) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)titleBarLayout.getLayoutParams();
            llp.height = fh;
        }

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)titleBar.getLayoutParams();
        rlp.height = fh;
    }

    private void initFullScreenViews() {
        fullScreenLayout = (FrameLayout) findViewById(R.id.full_screen_layout);
        fullScreenLayout.setOnClickListener(this);

        blurImage = (ImageView) findViewById(R.id.iv_blur);
        blurImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the blurred thumbnail behind the full-screen video brings up the
                // full-screen controller.
                mediaController.show();
            }
        });

        fullScreenGroup = (FrameLayout) findViewById(R.id.full_screen_group);
        // Stays hidden until enterFullScreen or attachVideoView puts a video in it; its visibility
        // is what onBackPressed and onFullScreenToggle use to tell whether full screen is active.
        fullScreenGroup.setVisibility(View.GONE);

        mediaController = (com.calmevio.putianapp.widget.MediaController) findViewById(R.id.media_controller);

        ImageButton backImage = (ImageButton) findViewById(R.id.back_image_btn);
        backImage.setOnClickListener(this);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        videoTitleView = (TextView) findViewById(R.id.video_title_tv);
        videoSizeView = (TextView) findViewById(R.id.video_M_tv);
        fullScreenButton = (ImageButton) findViewById(R.id.full_screen_image);
        fullScreenButton.setOnClickListener(this);
        playEndLayout = (LinearLayout) findViewById(R.id.playend_layout);
        playEndLayout.setOnClickListener(this);
        playEndNextView = (TextView) findViewById(R.id.playend_next_tv);
        playEndNextView.setOnClickListener(this);
        playEndShareView = (TextView) findViewById(R.id.playend_share_tv);
        playEndShareView.setOnClickListener(this);

        // Touches on the full-screen controller are fed to gestureDetector through onTouch.
        mediaController.setOnTouchListener(this);
        gestureDetector = new GestureDetector(new FullScreenGestureListener(this));
    }

    /**
     * Builds a new object on every call and stores it in orangeToast or blueToast; the two
     * branches differ only in color. Callers call a(countView) on the stored field right after
     * this, so it must run first.
     */
    private void showThumbsUpToast(boolean isOrange){
        if (isOrange) {
            orangeToast = new com.ufreedom.uikit.g.a(activity)
                    .c(Color.parseColor("#FF6600"))
                    .d(40)
                    .a("+1")
                    .a(16)
                    .b(-42)
                    .a(new com.ufreedom.uikit.a.d()).i();
            orangeToast.a();
        } else {
            blueToast = new com.ufreedom.uikit.g.a(activity)
                    .c(Color.parseColor("#208BDD"))
                    .d(40)
                    .a("+1")
                    .a(16)
                    .b(-42)
                    .a(new com.ufreedom.uikit.a.d()).i();
            blueToast.a();
        }
    }
    // 点击+ 关注
    private void subscribeUser(final ShowPutianMainBO item, final boolean isSubscribe, final ThumbsUpCountView countView) {
        if (!isLoggedIn()) {
            showToast("请先登录");
            gotoLogin();
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("be_member_id", item.userId);
            ApiClient.postWithCallback(map, ServiceInterface.addCancelSubscribe, hashCode(), new StringCallback() {

                @Override
                public void onSuccess(Response<String> response)
                {
                    try {
                        String json = response.body();
                        // Only a non-empty body is decoded; an empty or null body goes to fromJson
                        // as it is, and a null result shows the failure message.
                        json = TextUtils.isEmpty(json) ? json : RequestEncoder.decode(json);
                        ResultBO result = ApiHelper.fromJson(json, ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                if (isSubscribe) {
                                    // 更新同作者的关注状态
                                    for (ShowPutianMainBO to : posts) {
                                        if (to.userId == item.userId) {
                                            to.is_subscribe = 1;
                                        }
                                    }
                                    item.is_subscribe = 1;
                                    showThumbsUpToast(true);
                                    // Uses the field that showThumbsUpToast has just assigned,
                                    // anchored to the tapped count view.
                                    orangeToast.a(countView);
                                } else {
                                    // 更新同作者的关注状态
                                    for (ShowPutianMainBO to : posts) {
                                        if (to.userId == item.userId) {
                                            to.is_subscribe = 0;
                                        }
                                    }
                                    item.is_subscribe = 0;
                                }
                                // The count view is refreshed and the whole list redrawn so that
                                // every row of this author shows the new state.
                                countView.refresh();
                                adapter.notifyDataSetChanged();
                            } else {
                                UiUtils.showMessage(activity, result.getResultMsg());
                                if (result.getResultId() == -10) {
                                    UiUtils.startIntent(ShowPutianZhuantiActivity.this, new Intent(activity, Login.class));
                                }
                            }
                        } else {
                            UiUtils.showMessage(activity, "获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response)
                {
                    super.onError(response);
                    try {
                        UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    // 关注与取消关注
    private void subscribeMember(final ShowPutianMainBO item, final boolean isSubscribe) {
        if (!isLoggedIn()) {
            showToast("请先登录");
            gotoLogin();
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("be_member_id", item.member_id);
            ApiClient.postWithCallback(map, ServiceInterface.addCancelSubscribe, hashCode(), new StringCallback() {

                @Override
                public void onSuccess(Response<String> response)
                {
                    try {
                        String json = response.body();
                        json = TextUtils.isEmpty(json) ? json : RequestEncoder.decode(json);
                        ResultBO result = ApiHelper.fromJson(json, ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                UiUtils.showMessage(activity, result.getResultMsg());
                                if (isSubscribe) {
                                    item.is_subscribe = 1;
                                } else {
                                    item.is_subscribe = 0;
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                UiUtils.showMessage(activity, result.getResultMsg());
                                if (result.getResultId() == -10) {
                                    UiUtils.startIntent(ShowPutianZhuantiActivity.this, new Intent(activity, Login.class));
                                }
                            }
                        } else {
                            UiUtils.showMessage(activity, "获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response)
                {
                    super.onError(response);
                    try {
                        UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    // 点赞
    private void supportNews(final ShowPutianMainBO item, final boolean isSupport, final ThumbsUpCountView countView, final boolean isFull, final float x, final float y) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("newsId", item.getId());

        ApiClient.postWithCallback(map, ServiceInterface.zanNews, hashCode(), new StringCallback() {

            @Override
            public void onSuccess(Response<String> response)
            {
                try {
                    String json = response.body();
                    json = TextUtils.isEmpty(json) ? json : RequestEncoder.decode(json);
                    ResultBO result = ApiHelper.fromJson(json, ResultBO.class);
                    if (result != null) {
                        if (result.getResultId() == 1) {
                            if (isSupport) {
                                item.is_support = 1;
                                item.supportCount = item.supportCount + 1;
                                // In full screen a 100x100 like icon is built, and the view
                                // iv_fullzan and the touch coordinates x, y go into the animation
                                // built below instead of the toast.
                                if (isFull) {
                                    ImageView imageView = new ImageView(ShowPutianZhuantiActivity.this);
                                    imageView.setLayoutParams(new ViewGroup.LayoutParams(100,100));
                                    imageView.setImageResource(R.drawable.icon_laud_full);
                                    com.ufreedom.a.d animation = new c_2()
                                            .a(findViewById(R.id.iv_fullzan))
                                            .b(imageView)
                                            .a((int)x)
                                            .b((int)y)
                                            .a(new CurvePathAnimation())
                                            .a();

                                    new b_2(ShowPutianZhuantiActivity.this)
                                            .a(animation);
                                } else {
                                    showThumbsUpToast(false);
                                    blueToast.a(countView);
                                }
                            } else {
                                item.is_support = 0;
                                item.supportCount = item.supportCount - 1;
                            }
                            countView.refresh();
                            adapter.notifyDataSetChanged();
                        } else {
                            UiUtils.showMessage(activity, result.getResultMsg());
                            if (result.getResultId() == -10) {

                                UiUtils.startIntent(ShowPutianZhuantiActivity.this, new Intent(activity, Login.class));
                            }
                        }
                    } else {
                        UiUtils.showMessage(activity, "获取数据失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response)
            {
                super.onError(response);
                try {
                    UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 首次加载列表
     */
    private void loadList(boolean isRefresh) {
        // Marks a request as running and resets paging to the first page. Any later next-page
        // request then asks for page 2.
        loadingMore = true;
        pageNumber = 1;
        if (!isRefresh) {
            loadDataLayout.showLoading();
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("group_id", groupId);
        // An empty or null keyword is sent as an empty string, so the request always carries the
        // key.
        if(!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        } else{
            map.put("keyword","");
        }
        map.put("page", pageNumber);
        // Pages hold 10 posts; LoadMoreTask uses the same size so page numbers line up.
        map.put("pagesize", 10);

        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.PostGetPostGroupList, map), ServiceInterface.PostGetPostGroupList,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String json)
                    {
                        super.onSuccess(json);
                        loadDataLayout.showContent();
                        loadingMore = false;
                        // Called on both the success and failure paths after a first-page request.
                        pullRefreshListView.f();
                        json = TextUtils.isEmpty(json) ? json : RequestEncoder.decode(json);
                        ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);

                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                ShowPutianMainBO info = ApiHelper.fromJson(resultBO.getResultData(), ShowPutianMainBO.class);
                                if (info != null) {
                                    // Only a non-empty list replaces the content; an empty list or
                                    // null data shows the empty state and leaves `posts`
                                    // unchanged.
                                    if(info.list != null && info.list.size() > 0){

                                        footerText.setText(FooterText.LOAD_MORE);
                                        if(!TextUtils.isEmpty(info.group_info.group_name)) {
                                            titleText.setText(info.group_info.group_name);
                                        }
                                        // Replaced in place rather than reassigned, because the
                                        // adapter was given this list object.
                                        posts.clear();  //清空原数据
                                        /* 合并发送中的有效帖子 */
                                        posts.addAll(mergeWithPendingPosts(info.list, 0, groupId, keyword));
                                        adapter.notifyDataSetChanged();
                                        // Jumps back to the top after a refresh, since the old
                                        // scroll position refers to rows that were replaced.
                                        listView.setSelection(0);
                                        footerText.setText(FooterText.LOAD_MORE);

                                    } else {
                                        loadDataLayout.showEmpty();
                                    }
                                } else {
                                    loadDataLayout.showEmpty();
                                }
                            } else if(resultBO.getResultId() == 0){
                                loadDataLayout.showEmpty();
                            } else if (resultBO.getResultId() == -10) {
                                loadDataLayout.showNoLogin();
                                UiUtils.showMessage(activity, resultBO.getResultMsg());
                                UiUtils.startIntent(activity, new Intent(activity, Login.class));
                            }
                        } else {
                            loadDataLayout.showError();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0, String arg1)
                    {
                        super.onFailure(arg0, arg1);
                        loadingMore = false;
                        pullRefreshListView.f();
                        UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
                        loadDataLayout.showError();
                    }
                });
    }

    /**
     * 加载下页数据，请求接口并返回封装的ResultBO
     */
    private class LoadMoreTask extends AsyncTask<Object, Integer, ResultBO> {

        /**
         * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
         */
        @Override
        protected ResultBO doInBackground(Object... arg0)
        {
            loadingMore = true;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("group_id", groupId);
            if(!TextUtils.isEmpty(keyword)) {
                map.put("keyword", keyword);
            } else {
                map.put("keyword","");
            }
            // Asks for the page after the last loaded one; pageNumber itself is only advanced in
            // onPostExecute on success.
            map.put("page", pageNumber + 1);
            map.put("pagesize", 10);
            String json = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.PostGetPostGroupList, map),
                    ServiceInterface.PostGetPostGroupList);
            json = TextUtils.isEmpty(json) ? json : RequestEncoder.decode(json);
            return ApiHelper.fromJson(json, ResultBO.class);
        }

        /**
         * 运行在ui线程中，在doInBackground()执行完毕后执行
         */
        @Override
        protected void onPostExecute(ResultBO resultBO)
        {
            super.onPostExecute(resultBO);
            loadingMore = false;
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {
                    // Example: with pageNumber 2 the request was for page 3, so success makes it
                    // 3. A result id of 1 with an empty list still advances the page but leaves
                    // the footer as it was.
                    pageNumber++;
                    ShowPutianMainBO info = ApiHelper.fromJson(resultBO.getResultData(), ShowPutianMainBO.class);
                    if (info != null && info.list != null && info.list.size() > 0) {
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(FooterText.LOAD_MORE);
                        // Next pages are appended as they come; locally queued posts are not
                        // merged into them.
                        posts.addAll(info.list);
                        adapter.notifyDataSetChanged();
                    }
                } else if (resultBO.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    // Result id 0 and a null result both set NO_MORE, which makes the scroll and
                    // footer handlers stop requesting pages.
                    footerText.setText(FooterText.NO_MORE);
                    adapter.notifyDataSetChanged();
                } else if (resultBO.getResultId() == -10) {
                    UiUtils.showMessage(activity, resultBO.getResultMsg());
                    UiUtils.startIntent(activity, new Intent(activity, Login.class));
                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerText.setText(FooterText.NO_MORE);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 与正在发送中的有效帖子组合成新的List
     */
    private List<ShowPutianMainBO> mergeWithPendingPosts(List<ShowPutianMainBO> list, int categoryId, int groupId, String keyword){
        if(list == null){
            return null;
        }
        List<ShowPutianMainBO> dataList = new ArrayList<ShowPutianMainBO>();
        dataList.addAll(list);


        /* 从数据库获得发送队列 */
        List<ShowPutianMainBO> postInfoList = null;
        // Group 0 reads rows with group_id=0, narrowed by cid when a category is given; any other
        // group reads rows with that group_id.
        if (groupId == 0) {
            if (categoryId == 0)
                postInfoList = App.database.findAllByWhere(ShowPutianMainBO.class, "group_id=0");
            else
                postInfoList = App.database.findAllByWhere(ShowPutianMainBO.class, "cid='" + categoryId + "' and group_id=0");
        } else {
            postInfoList = App.database.findAllByWhere(ShowPutianMainBO.class, "group_id='" + groupId + "'");
        }

        Log.e(className, "cid=" + categoryId + ";" + "group_id=" + groupId + ";" + "数据库保存的数据条数：" + postInfoList.size());

        if (postInfoList == null || postInfoList.size() == 0) {
            return dataList;
        }

        for (ShowPutianMainBO info : postInfoList) {
            Log.e(className, "info.getSendStatus():" + info.getSendStatus());
            if(info == null){
                continue;
            }
            switch (info.getSendStatus()) {
                case 2:
                    if (TextUtils.isEmpty(keyword)) {
                        // Each add at index 0 goes in front of the previous one, so local rows
                        // appear in reverse database order. For example, rows A then B give [B, A,
                        // server posts…].
                        dataList.add(0, info);
                    }
                    continue;
                case 4:
                    if (TextUtils.isEmpty(keyword)){
                        dataList.add(0, info);
                    }
                    continue;
                case 3:
                    // Rows with status 3 are removed from the local database here and never shown.
                    App.database.deleteByWhere(ShowPutianMainBO.class, "seq='" + info.getSeq() + "'");
                    continue;
                case 1:
                    int nowTime = (int) System.currentTimeMillis();
                    int postTime = info.getPostTime();
                    // The gap is measured on the current millisecond clock as an int against the
                    // stored post time. If it exceeds 150 * 1000, i.e. 150 seconds, and the
                    // posting service is not running, the row is saved with status 2 and put
                    // first.
                    if (nowTime - postTime > 150 * 1000 && !isPostServiceRunning(activity)) {
                        info.setSendStatus(2);
                        App.database.update(info, "seq='" + info.getSeq() + "'");
                        dataList.add(0, info);
                        Log.e(className, "后台发送超时，导致发送失败");
                    } else {
                        Log.e(className, "专题id=" + info.getGroup_id());
                        /* 找到一条普通帖子的位置，将普通未发送成功的帖子排在前面 */
                        int postion = 0;
                        // Skips rows of a type other than 0 or 1, rows rated top, hot or top|hot,
                        // and rows with send status 2 or 4. The post is inserted before the first
                        // remaining row. Example: [top post, status-2 post, plain post] puts it at
                        // index 2.
                        for (; postion < dataList.size(); postion++) {
                            ShowPutianMainBO listinfo = dataList.get(postion);
                            if ((listinfo.getType() != 1 && listinfo.getType() != 0)
                                    || "top".equals(listinfo.getNewsTopRating())
                                    || "hot".equals(listinfo.getNewsTopRating())
                                    || "top|hot".equals(listinfo
                                    .getNewsTopRating())
                                    || listinfo.getSendStatus() == 2
                                    || listinfo.getSendStatus() == 4) {
                                Log.e(className,"没找到普通帖子,Type=" + listinfo.getType());
                                continue;
                            }
                            Log.e(className,"找到普通帖子下标=" + (postion) + ";Type="
                                    + listinfo.getType());
                            if(TextUtils.isEmpty(keyword)) {
                                dataList.add(postion, info);
                            } else {
                                // With a keyword, the post is inserted only if its title contains
                                // the keyword. If no ordinary row is found at all, the post is not
                                // added.
                                if(info.getTitle().contains(keyword)) {
                                    dataList.add(postion, info);
                                }
                            }
                            break;
                        }
                    }

            }
        }

        return dataList;
    }
    /**
     * 判断后台服务是否正在运行
     */
    private boolean isPostServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : list) {
            if ("com.calmevio.putianapp.activity.showputian2.ShowPutianPostIntentServiceNew".equals(service.service.getClassName())) {
                Log.e(className, "isServiceRunning=" + true);
                return true;
            }
        }
        Log.e(className, "isServiceRunning=" + false);
        return false;
    }

    /**
     * Shows or hides the outer title layout.
     */
    public void setTitleBarVisible(boolean visible) {
        titleBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing until a video has been chosen for full screen. The group is emptied before the
     * view is added back to videoParent, because a view can have only one parent. Adding at index
     * -1 appends it. The window flags are restored and the row's own controller is reattached and
     * anchored.
     */
    private void exitFullScreen()
    {
        if (videoView != null) {
            fullScreenGroup.setVisibility(View.GONE);
            fullScreenGroup.removeAllViews();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            fullScreenLayout.setVisibility(View.GONE);
            videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);

            videoParent.addView(videoView, -1);

            videoView.setMediaController(fullScreenController);
            fullScreenController.setAnchorView(videoView);

            try {
                setTitleBarVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void enterFullScreen() {
        if (videoView != null) {
            ViewGroup parent = (ViewGroup) videoView.getParent();
            // Removes every child of the row container, not only the video, and keeps the
            // container in videoParent for exitFullScreen.
            parent.removeAllViews();
            fullScreenLayout.setVisibility(View.VISIBLE);
            videoParent = parent;
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.gravity = android.view.Gravity.CENTER;
            fullScreenGroup.addView(videoView, layout);
            fullScreenGroup.setVisibility(View.VISIBLE);
            // The force-not-fullscreen flag is cleared before FLAG_FULLSCREEN is set so the two do
            // not conflict; exitFullScreen does the reverse.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
            try {
                setTitleBarVisible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In full screen the shared mediaController takes over from the row controller saved
            // in fullScreenController.
            videoView.setMediaController(mediaController);
            mediaController.setOnShownListener(new com.calmevio.putianapp.widget.MediaController.OnShownListener() {
                @Override
                public void onShown() {
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation requested by onFullScreenToggle to switch videos only swaps the attached
        // view. Any other change follows the new orientation: for example, after a landscape video
        // requests landscape, the landscape configuration calls enterFullScreen, and portrait
        // calls exitFullScreen.
        if (orientationPending) {
            orientationPending = false;
            attachVideoView(pendingView, pendingController);
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                exitFullScreen();
            } else {
                enterFullScreen();
            }
        }
    }

    public void stopVideo() {
        if(adapter != null) {
            adapter.stopVideo();
        }
    }

    public void initJPush() {}

    /**
     * Acts only when adapter.isVideoSupported() returns false. It records whether a video is
     * playing, passing whether the full-screen layout is visible, then pauses a playing video or
     * stops otherwise.
     */
    public void pausePlayback() {
        if (adapter != null) {
            if (!adapter.isVideoSupported()) {
                wasPlayingOnPause = adapter.isPlayingVideo(fullScreenLayout.getVisibility() == View.VISIBLE);
                if (wasPlayingOnPause) {
                    adapter.pauseVideo();
                } else {
                    adapter.stopVideo();
                }
            }
        }
    }

    public void resumePlayback() {
        if (adapter != null) {
            // The flag is cleared after resuming so that a later resume without a matching pause
            // does nothing.
            if (wasPlayingOnPause) {
                adapter.resumeVideo();
                wasPlayingOnPause = false;
            }
        }
    }

    public void releasePlayback() {
        if (adapter != null) {
            adapter.stopVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayback();
    }

    @Override
    public void onBackPressed() {
        // In full screen, Back leaves it instead of closing. A portrait video exits directly
        // because no rotation took place; a landscape video requests portrait, and
        // onConfigurationChanged then calls exitFullScreen.
        if (fullScreenGroup.getVisibility() == View.VISIBLE) {
            if (isPortraitVideo)
                exitFullScreen();
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image_btn:
            // These buttons leave full screen the same way onBackPressed does.
            case R.id.full_screen_image:
                if (isPortraitVideo)
                    exitFullScreen();
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.playend_layout:
                playEndLayout.setVisibility(View.GONE);
                adapter.resetVideoView();
                break;
            case R.id.playend_next_tv:
                playEndLayout.setVisibility(View.GONE);
                adapter.resetVideoView();
                // Passing true marks the next video to start in full screen rather than inline.
                playNext(playPosition, true);
                break;
            case R.id.playend_share_tv:
                // Leaves full screen before the popup is shown, then shares the current post only
                // when playPosition is a valid index.
                if (isPortraitVideo)
                    exitFullScreen();
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                playEndLayout.setVisibility(View.GONE);
                adapter.resetVideoView();
                if (playPosition >= 0 && playPosition < posts.size()) {
                    ShowPutianMainBO info = posts.get(playPosition);
                    showSharePopup(view, info.shareTitle, info.shareText, info.img_url, info.link_url);
                }
                break;
            case R.id.show_zhuanti_titlebar_image_leftback:
                UiUtils.closeActivity(activity);
                break;
            case R.id.show_zhuanti_titlebar_image_rightadd:
                Intent intent = new Intent(activity, ShowPutianSimplePostActivity.class);
                intent.putExtra("zhuantiId", groupId);
                UiUtils.startIntent(activity, intent);
                break;
            case R.id.show_zhuanti_titlebar_image_serarch:
                Intent serarchIntent = new Intent(activity, ShowPutianSearchActivity.class);
                // Opens the search screen with isSecondHand false.
                serarchIntent.putExtra("isSecondHand", false);
                UiUtils.startIntent(activity, serarchIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the first post after currentPosition whose display_type is 13 or 16 and flags it to
     * play, full screen when needChangeViewType is true. Returns that index, or -1 when none
     * follows or currentPosition is negative. Example: current 2 with such posts at 4 and 6 flags
     * 4 and selects list position 5.
     */
    private int playNext(int currentPosition, boolean needChangeViewType) {
        if (currentPosition < 0)
            return -1;
        int firstPosition = -1;
        try {
            int nextPosition = currentPosition + 1;
            // 查找后面的下一个视频帖子
            for (; nextPosition < posts.size(); nextPosition++) {
                ShowPutianMainBO post = posts.get(nextPosition);
                if (post.display_type == 13
                        || post.display_type == 16) {
                    firstPosition = nextPosition;
                    break;
                }
            }
            if (firstPosition > -1) {
                ShowPutianMainBO first = posts.get(firstPosition);

                if (needChangeViewType) {
                    first.bPlayFullScreen = true;
                } else {
                    first.bPlay = true;
                }

                // Selects one position past the index in `posts`. The adapter is notified 100 ms
                // later, after the selection has been posted, so the flagged row starts playing.
                listView.setSelection(firstPosition + 1);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 100);
            } else {
                showToast("没有下一个了");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstPosition;
    }

    /**
     * Creates a new popup on each call. The two share targets differ only in share_type, "3" or
     * "5"; any click in the popup dismisses it.
     */
    private void showSharePopup(View view, final String shareTitle, final String shareText, final String imageUrl, final String linkUrl) {
        sharePopup = new ShowPutianSharePopup(activity, new OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.layout_weixin:
                        Intent intent = new Intent(ShowPutianZhuantiActivity.this, ShareActivity.class);
                        intent.putExtra("type", 6);
                        intent.putExtra("module", 6);
                        intent.putExtra("title", shareTitle);
                        intent.putExtra("mShareTitle", shareTitle);
                        intent.putExtra("mContent", shareText);
                        intent.putExtra("imageurl", imageUrl);
                        intent.putExtra("linkurl", linkUrl);
                        intent.putExtra("store_id", 0);
                        intent.putExtra("isSend", 0);
                        intent.putExtra("share_type", "3");
                        UiUtils.startIntent(ShowPutianZhuantiActivity.this, intent);
                        break;
                    case R.id.layout_weixinFriend:
                        Intent intent2 = new Intent(ShowPutianZhuantiActivity.this, ShareActivity.class);
                        intent2.putExtra("type", 6);
                        intent2.putExtra("module", 6);
                        intent2.putExtra("title", shareTitle);
                        intent2.putExtra("mShareTitle", shareTitle);
                        intent2.putExtra("mContent", shareText);
                        intent2.putExtra("imageurl", imageUrl);
                        intent2.putExtra("linkurl", linkUrl);
                        intent2.putExtra("store_id", 0);
                        intent2.putExtra("isSend", 0);
                        intent2.putExtra("share_type", "5");
                        UiUtils.startIntent(ShowPutianZhuantiActivity.this, intent2);
                        break;
                }
                sharePopup.dismiss();
            }
        }, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch passed to this listener dismisses the popup; returning false leaves
                // the event to be handled further.
                sharePopup.dismiss();
                return false;
            }
        }, false);
        sharePopup.setShareInfo(0, 6, 6, shareTitle, shareText, imageUrl, linkUrl, 0, 0);
        sharePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onFullScreenToggle(SspVideoTextureView view, MediaController controller, boolean full) {
        if (view != null) {
            view.setFullScreenView(fullScreenLayout);
            if (full) {
                if (wasPortraitVideo == isPortraitVideo) {
                    attachVideoView(view, controller);
                } else {
                    orientationPending = true;
                    pendingView = view;
                    pendingController = controller;
                    if (isPortraitVideo)
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                videoView = view;
                fullScreenController = controller;

                playEndLayout.setVisibility(View.GONE);
                videoSizeView.setVisibility(View.VISIBLE);

                if (fullScreenGroup.getVisibility() != View.VISIBLE) {
                    // 进入全屏
                    ScreenUtils.prepareFullScreen(this);
                    if (isPortraitVideo)
                        enterFullScreen();
                    else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * Needs videoView, videoParent and fullScreenController from an earlier full-screen entry.
     * First the old view goes back to its row with its own controller, then the new view leaves
     * its row, whose children are all removed, and fills the full-screen group.
     */
    public void attachVideoView(PLVideoTextureView view, MediaController controller) {
        // detach current video view
        fullScreenGroup.removeAllViews();

        videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);
        videoParent.addView(videoView, -1);

        videoView.setMediaController(fullScreenController);
        fullScreenController.setAnchorView(videoView);

        // attach new video view
        videoView = view;
        fullScreenController = controller;

        playEndLayout.setVisibility(View.GONE);
        videoSizeView.setVisibility(View.VISIBLE);

        ViewGroup parent = (ViewGroup) videoView.getParent();
        parent.removeAllViews();

        videoParent = parent;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = android.view.Gravity.CENTER;
        fullScreenGroup.addView(videoView, lp);

        videoView.setDisplayAspectRatio(PLVideoTextureView.ASPECT_RATIO_FIT_PARENT);

        videoView.setMediaController(mediaController);
        mediaController.setOnShownListener(new com.calmevio.putianapp.widget.MediaController.OnShownListener() {
            @Override
            public void onShown() {
            }
        });
    }

    @Override
    public void onVideoPlay(int playPosition) {
        this.playPosition = playPosition;
        if (this.playPosition >= 0 && this.playPosition < posts.size()) {

            // Saves the previous video's orientation before it is recomputed, so
            // onFullScreenToggle can tell whether a rotation is needed.
            wasPortraitVideo = isPortraitVideo;

            // 加载视频缩略图
            ImageLoader2.load(activity, posts.get(this.playPosition).thumbnailUrl, blurImage, R.drawable.shape_00000000_bg);

            // Width not greater than height counts as portrait: 720x1280 and 720x720 are portrait,
            // 1280x720 is landscape.
            isPortraitVideo = posts.get(this.playPosition).width <= posts.get(this.playPosition).height;
            videoTitleView.setText(posts.get(this.playPosition).title);
            videoSizeView.setText(posts.get(this.playPosition).file_size);
        }
    }

    @Override
    public void onVideoEnd() {
        // Shows the end-of-video layout with its next and share options, and hides the size label
        // until another video is attached.
        playEndLayout.setVisibility(View.VISIBLE);
        videoSizeView.setVisibility(View.GONE);
    }

    @Override
    public int onNextVideo(int currentPosition) {
        // Passes false, so the next video is flagged for inline playback.
        return playNext(currentPosition, false);
    }

    @Override
    public void onVideoShare(ShowPutianMainBO post) {
        showSharePopup(pullRefreshListView, post.shareTitle, post.shareText, post.img_url, post.link_url);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.media_controller:
                gestureDetector.onTouchEvent(motionEvent);
                break;
        }
        // Always returns false so the controller still handles the touch itself after the gesture
        // detector sees it.
        return false;
    }
}
