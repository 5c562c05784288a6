/*
 * Shows one category tab of a post feed as a pull-to-refresh list that pages 20 posts at a time.
 * It also provides inline video playback that can move a video view into a full-screen container,
 * like and follow actions, sharing, and a banner for a pending video upload. loadDataIfNeeded
 * starts the first load once the view exists and the page is visible; loadPostList resets to page
 * 1 and replaces dataList, and LoadMoreTask appends the next page. The adapter reports playback
 * back through the PlaybackCallback methods, which keep playPosition, the portrait flags and the
 * full-screen view references that enterFullScreen, exitFullScreen and switchVideoView move
 * between parents. Static flags on App and fields on ShowPutianActivity, read in onResume, carry
 * reply, visit and like changes made on other screens back into this list.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.caltezo.util.ScreenUtils;
import com.caltezo.util.Logger;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.qiniu.pili.droid.shortvideo.PLShortVideoUploader;
import com.qiniu.pili.droid.shortvideo.PLUploadProgressListener;
import com.qiniu.pili.droid.shortvideo.PLUploadResultListener;
import com.qiniu.pili.droid.shortvideo.PLUploadSetting;
import com.ufreedom.a.b_2;
import com.ufreedom.a.c_2;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.activity.showputian.ShowPutianSharePopup;
import com.calmevio.putianapp.base.BaseLazySspFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.model.PostVideoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.main.IndexFragment;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.CurvePathAnimation;
import com.calmevio.putianapp.views.SspVideoTextureView;
import com.calmevio.putianapp.widget.FullScreenGestureListener;
import com.calmevio.putianapp.widget.MediaController;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The lint check is suppressed because of the second constructor; an instance created through the
 * no-argument constructor keeps displayMetrics null and category 0.
 */
@SuppressLint("ValidFragment")
public class ShowPutianMainFragment extends BaseLazySspFragment
        implements View.OnClickListener, View.OnTouchListener, ShowPutianAdapter.PlaybackCallback, PageController {

    /**
     * Values compared against category. In this class TYPE_RECOMMEND sets the adapter's last
     * constructor flag, and TYPE_FOLLOW sets the empty-state text and image and adapter display
     * mode 1.
     */
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_NEARBY = 2;
    public static final int TYPE_HOT = 3;
    public static final int TYPE_NEW = 4;
    public static final int TYPE_LATEST = 5;
    public static final int TYPE_FOLLOW = 6;
    public static final int TYPE_FAVORITE = 7;

    public static final int SORT_DEFAULT = 0;
    public static final int SORT_TIME = 1;
    public static final int SORT_POPULAR = 2;
    public static final int SORT_DISTANCE = 3;

    /**
     * Static, so every instance of this fragment reads and writes the same flag. It is set true on
     * construction, resume, scroll idle, touch scroll and after each list update, and false only
     * during other scroll states while this tab is visible.
     */
    public static boolean scrollIdle = true;

    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    private String keyword;
    /**
     * Blocks a second page request while one is running. loadPostList and LoadMoreTask set it, and
     * each of their result branches that finishes a request clears it.
     */
    private boolean loadingMore;
    /**
     * Login state captured when the view was built; onResume compares it with the current state
     * and reloads the list when it differs.
     */
    private boolean loggedIn;

    private FrameLayout fullScreenLayout;
    private ImageView blurImage;
    private PLVideoTextureView fullScreenVideoView;
    private FrameLayout fullScreenGroup;
    /**
     * The container a video view was taken out of when it moved into fullScreenGroup;
     * exitFullScreen and switchVideoView put the view back there.
     */
    private ViewGroup videoParentView;
    /**
     * mediaController is the full-screen controller from this fragment's layout;
     * fullMediaController is the controller that came with the inline video and is reattached when
     * that video leaves full screen.
     */
    private MediaController mediaController, fullMediaController;
    private GestureDetector gestureDetector;
    /**
     * Set by onHostPause when a video was playing, so onHostResume resumes it and then clears the
     * flag.
     */
    private boolean wasPlaying;
    private IndexFragment indexFragment;

    private LinearLayout titleLayout;
    private TextView titleText, sizeText;
    private ImageButton fullScreenButton;
    private LinearLayout playEndLayout;
    private TextView playEndNextText;
    private TextView playEndShareText;
    private com.ufreedom.uikit.g likeTipOrange, likeTipBlue;
    /**
     * portrait is true when the current video's width is not greater than its height;
     * previousPortrait holds the value for the video played before it, and onFullScreenToggle
     * compares them to decide whether the screen must rotate.
     */
    private boolean portrait, previousPortrait;
    /**
     * When a full-screen swap needs a rotation first, the target video and controller wait in
     * these fields until onConfigurationChanged runs the swap.
     */
    private boolean pendingOrientationChange;
    private PLVideoTextureView pendingVideoView;
    private MediaController pendingController;

    private LinearLayout postVideoLayout;
    private LinearLayout postVideoLoadingLayout;
    private ImageView postVideoLoadingIcon;
    private TextView postVideoFailText;
    private RoundCornerProgressBar postVideoProgress;
    /**
     * Details of the video being posted; they can be stored before the view exists and used later
     * by loadDataIfNeeded and the retry tap.
     */
    private String postTitle, postFilePath, postCoverPath;
    private PLShortVideoUploader videoUploader;
    private ShowPutianSharePopup sharePopup;
    /**
     * Values from the latest showSharePopup call; the popup's click handler is created once and
     * reads these fields, not the arguments of the call that built it.
     */
    private String shareTitle, shareContent, shareImageUrl, shareLinkUrl;

    private LoadDataLayout loadDataLayout;
    private View rootView;
    private FragmentActivity hostActivity;
    private ListView listView;
    private PullToRefreshListView pullToRefreshView;
    private ShowPutianAdapter adapter;
    private List<ShowPutianMainBO> dataList = new ArrayList<>();
    /**
     * Locally saved posts read once in loadDataIfNeeded and merged into the first server result
     * only.
     */
    private List<ShowPutianMainBO> cachedList = new ArrayList<>();
    /**
     * Last page that was loaded. loadPostList resets it to 1, and a successful LoadMoreTask
     * increments it.
     */
    private int page = 1;
    private int category = 0;
    private boolean visible = false;
    /**
     * Data index of the row whose video is playing, or -1 when none; onScroll resets it to -1 once
     * that row scrolls out of view.
     */
    private int playPosition = -1;
    private Handler handler = new Handler();
    private DisplayMetrics displayMetrics;

    public ShowPutianMainFragment() {
        scrollIdle = true;
    }

    public ShowPutianMainFragment(DisplayMetrics displayMetrics, int category) {
        this.displayMetrics = displayMetrics;
        this.category = category;
        scrollIdle = true;
    }

    /**
     * Used only to hide the header when entering full screen and show it again on exit; it may
     * stay null, in which case that step is skipped.
     */
    public void setIndexFragment(IndexFragment fragment) {
        indexFragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused across view recreation. viewBuilt is set only
        // after the list and full-screen views exist.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_show_putian_main, null);
            hostActivity = getActivity();
            loggedIn = isLoggedIn();
            initListView();
            viewBuilt = true;
        }
        // A view can have only one parent. When the fragment view is recreated, the cached root
        // may still be attached to the old container, and returning it without detaching would
        // make the host's addView fail.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        scrollIdle = true;

        // The reply branch also adds one visit, so the visit-only branch is an else. Each branch
        // runs only in the tab whose category equals ShowPutianActivity.lastPosition, and it
        // clears its App flag so the change is applied once.
        if (App.postReplied && viewBuilt && ShowPutianActivity.lastPosition == category) {
            updateReplyAndVisit(ShowPutianActivity.lastTabIndex);
            App.postReplied = false;
        } else if (App.postVisited && viewBuilt && ShowPutianActivity.lastPosition == category) {
            incrementVisit(ShowPutianActivity.lastTabIndex);
            App.postVisited = false;
        }

        // Independent of the reply and visit branches, so a post that was both liked and replied
        // to gets both updates on one resume.
        if (App.postLiked && viewBuilt && ShowPutianActivity.lastPosition == category) {
            App.postLiked = false;
            markSupported(ShowPutianActivity.lastTabIndex);
        }

        // Rebuilds the rows of the tab with category 2 by merging the current rows with locally
        // stored posts, using page argument 0 and an empty keyword. The list object itself is
        // refilled, not replaced.
        if (ShowPutianActivity.jumpToCategory && category == 2 && viewBuilt) {
            ShowPutianActivity.jumpToCategory = false;
            List<ShowPutianMainBO> posts = new ArrayList<>();
            posts.addAll(dataList);
            dataList.clear();
            dataList.addAll(PostListHelper.mergeLocalPosts(hostActivity, posts, category, 0, ""));
            adapter.notifyDataSetChanged();
        }

        // A login or logout made elsewhere reloads page 1 in place. keepPosition is true, so no
        // loading overlay is shown and the scroll position is kept.
        if (loggedIn != isLoggedIn() && viewBuilt) {
            loggedIn = isLoggedIn();
            loadPostList(true, false);
        }
    }

    /**
     * position is a data index taken from ShowPutianActivity.lastTabIndex, and nothing changes
     * unless it is below dataList.size(). Opening a post's replies also counts as a visit, so the
     * visit count goes up by one here as well.
     */
    public void updateReplyAndVisit(int position) {
        if (dataList != null && position < dataList.size()) {
            // App.addedReplyCount is added to the reply count and then zeroed, so a second resume does not
            // add it again.
            dataList.get(position).setReplyCount(dataList.get(position).getReplyCount() + App.addedReplyCount);
            App.addedReplyCount = 0;
            dataList.get(position).setVisitNum(dataList.get(position).getVisitNum() + 1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the post as liked and raises its count by one, for example from 5 to 6, for a like
     * made on another screen; an index not below dataList.size() is ignored.
     */
    public void markSupported(int position) {
        if (dataList != null && position < dataList.size()) {
            dataList.get(position).is_support = 1;
            dataList.get(position).supportCount++;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one visit to the row at position, for example from 41 to 42, when the post was opened
     * but not replied to.
     */
    public void incrementVisit(int position) {
        if (dataList != null && position < dataList.size()) {
            dataList.get(position).setVisitNum(dataList.get(position).getVisitNum() + 1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean preloading) {
        // The stored flag is what loadDataIfNeeded checks, so the first load waits until the tab
        // is actually visible.
        this.visible = visible;
        loadDataIfNeeded();
    }

    protected void loadDataIfNeeded() {
        // Runs only once per instance, and only after the view exists and the page is visible.
        // firstLoadDone guards against repeated loads on later visibility changes.
        if (viewBuilt && visible && !firstLoadDone) {
            firstLoadDone = true;
            // Cleared before refilling so cachedList holds only the posts read here, and a null
            // result leaves it empty.
            cachedList.clear();
            List<ShowPutianMainBO> posts = PostListHelper.getLocalPosts(category, 0);
            if (posts != null) {
                cachedList.addAll(posts);
            }
            // firstRequest is true, so a successful response is merged with cachedList rather than
            // with a fresh local read. keepPosition is false, so the loading overlay shows and the
            // list later jumps to the top.
            loadPostList(false, true);
            visible = true;
            // setPostVideoInfo may have been called before the view existed and then only stored
            // its arguments; with the views now built, calling it again with the stored values
            // shows the banner and starts the upload.
            if (App.videoUploadPending) {
                setPostVideoInfo(postTitle, postFilePath, postCoverPath);
            }
        }
    }

    private void initListView() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.loadDataView);
        // The follow tab gets its own empty-state text and image.
        if (category == TYPE_FOLLOW) {
            loadDataLayout.setEmptyText("您还没有关注的人哦");
            loadDataLayout.setEmptyImage(R.drawable.default_icon_noman);
        }

        // Retrying from an error or empty state reloads page 1 with the loading overlay, using the
        // first-request merge with cachedList again.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int type) {
                loadPostList(false, true);
            }
        });

        pullToRefreshView = (PullToRefreshListView) rootView.findViewById(R.id.show_main_pulltorefreshlistview);
        // Over-scroll is turned off so pulling past the list edge does nothing; only a deliberate
        // pull starts a refresh.
        pullToRefreshView.setPullToRefreshOverScrollEnabled(false);
        footerView = LayoutInflater.from(hostActivity).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

        listView = pullToRefreshView.getRefreshableView();
        // The footer is added before setAdapter, as older ListView versions require footers to be
        // added before an adapter is set.
        listView.addFooterView(footerView);
        // dataList is handed to the adapter and is only cleared and refilled afterwards, never
        // reassigned, so the list this fragment edits stays the one it passed in.
        adapter = new ShowPutianAdapter(hostActivity, dataList, displayMetrics, category == TYPE_RECOMMEND);
        if (category == TYPE_FOLLOW) {
            adapter.setDisplayMode(1);
        }
        adapter.setTabIndex(category);
        // Row actions are routed to the fragment: one like callback goes to
        // subscribeWithAnimation, the coordinate variant to likeNews, share to the popup anchored
        // on the list, and follow to subscribeUser.
        adapter.setItemListener(new ShowPutianAdapter.ItemActionListener() {
            @Override
            public void onToggleLike(ShowPutianMainBO post, boolean like, ThumbsUpCountView view) {
                subscribeWithAnimation(post, like, view);
            }

            @Override
            public void onToggleLikeAt(ShowPutianMainBO post, boolean like, ThumbsUpCountView view, boolean animate, float x, float y) {
                likeNews(post, like, view, animate, x, y);
            }

            @Override
            public void onShare(ShowPutianMainBO post) {
                showSharePopup(pullToRefreshView, post.shareTitle, post.shareText, post.img_url, post.link_url);
            }

            @Override
            public void onFollow(ShowPutianMainBO post, boolean follow) {
                subscribeUser(post, follow);
            }
        });
        adapter.setPlaybackCallback(this);
        listView.setAdapter(adapter);
        // ListView.getCount includes header and footer views. With a count of N the load-more
        // check passes once the last visible position reaches N - 2, so the footer or the row just
        // above it has come into view.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE) {
                    // if scrolled to the last item and not the last page, load more data
                    if (absListView.getLastVisiblePosition() + 1 >= listView.getCount() - 1) {
                        // Paging stops once the footer text reads NO_MORE, until a full reload
                        // through loadPostList resets the page number and the footer.
                        if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                            if (!loadingMore) {
                                footerLayout.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.VISIBLE);
                                footerMoreText.setText(FooterText.LOADING);
                                new LoadMoreTask().execute();
                            }
                        }
                    }

                    // Each time scrolling stops on a visible tab, scrollIdle becomes true and the
                    // rows are rebound.
                    if (visible) {
                        scrollIdle = true;
                        adapter.notifyDataSetChanged();
                    }
                } else if (i == SCROLL_STATE_TOUCH_SCROLL) {
                    if (visible && !scrollIdle) {
                        scrollIdle = true;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (visible) {
                        scrollIdle = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible position and i1 the number of visible rows. Playback
                // stops when playPosition + 1 < i or playPosition > i + i1 - 1. For example, with
                // first 8 and 6 rows, position 7 keeps playing, position 6 stops, and position 14
                // stops.
                if (playPosition != -1 && adapter != null) {
                    Logger.debug("strbody", "playPosition = " + playPosition + "; first = " + i + "; last = " + (i + i1));
                    if (playPosition + 1 < i || playPosition > i + i1 - 1) {
                        adapter.pauseAndShowCover();
                        playPosition = -1;
                    }
                }
            }
        });

        // A tap on the footer starts the same page request as scrolling to the end, with the same
        // NO_MORE and loadingMore checks.
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                    if (!loadingMore) {
                        footerProgress.setVisibility(View.VISIBLE);
                        footerMoreText.setText(FooterText.LOADING);
                        new LoadMoreTask().execute();
                    }
                }
            }
        });

        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> arg0) {
                // The playing video is stopped before the rows are replaced.
                if (adapter != null) {
                    adapter.pauseAndShowCover();
                }
                // A pull refresh keeps the scroll position and shows no loading overlay; the
                // PullToRefresh header shows progress instead.
                loadPostList(true, false);
            }
        });

        // Both helpers look up views in rootView, so they must run after the inflation in
        // onCreateView.
        initFullScreenViews();
        initPostVideoViews();
    }

    private void initFullScreenViews() {
        fullScreenLayout = (FrameLayout) rootView.findViewById(R.id.full_screen_layout);
        fullScreenLayout.setOnClickListener(this);

        blurImage = (ImageView) rootView.findViewById(R.id.iv_blur);
        blurImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the blurred background shows the full-screen controls again.
                mediaController.show();
            }
        });

        fullScreenGroup = (FrameLayout) rootView.findViewById(R.id.full_screen_group);
        // fullScreenGroup starts hidden. Its visibility is how onHostBackPressed and
        // onFullScreenToggle tell whether a video is currently full screen.
        fullScreenGroup.setVisibility(View.GONE);

        mediaController = (MediaController) rootView.findViewById(R.id.media_controller);
        ImageButton mBackImageBtn = (ImageButton) rootView.findViewById(R.id.back_image_btn);
        mBackImageBtn.setOnClickListener(this);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
        titleText = (TextView) rootView.findViewById(R.id.video_title_tv);
        sizeText = (TextView) rootView.findViewById(R.id.video_M_tv);
        fullScreenButton = (ImageButton) rootView.findViewById(R.id.full_screen_image);
        fullScreenButton.setOnClickListener(this);

        playEndLayout = (LinearLayout) rootView.findViewById(R.id.playend_layout);
        playEndLayout.setOnClickListener(this);
        playEndNextText = (TextView) rootView.findViewById(R.id.playend_next_tv);
        playEndNextText.setOnClickListener(this);
        playEndShareText = (TextView) rootView.findViewById(R.id.playend_share_tv);
        playEndShareText.setOnClickListener(this);

        // Touches on the full-screen controller are fed to the gesture detector in onTouch.
        mediaController.setOnTouchListener(this);
        gestureDetector = new GestureDetector(new FullScreenGestureListener(getActivity()));
    }

    private void initPostVideoViews() {
        postVideoLayout = (LinearLayout) rootView.findViewById(R.id.ll_post_video);
        postVideoLoadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_post_video_loading);
        postVideoLoadingIcon = (ImageView) rootView.findViewById(R.id.iv_post_video_loading);
        postVideoFailText = (TextView) rootView.findViewById(R.id.tv_post_video_fail);
        // A tap on the failure text retries from the token request, reusing the stored title and
        // paths.
        postVideoFailText.setOnClickListener(this);
        postVideoProgress = (RoundCornerProgressBar) rootView.findViewById(R.id.progress_bar_post_video_loading);
    }

    public void setPostVideoInfo(String postTitle, String postFilePath, String postCoverPath) {
        this.postTitle = postTitle;
        this.postFilePath = postFilePath;
        this.postCoverPath = postCoverPath;

        // Before the view is built, this call only stores the info. loadDataIfNeeded starts the
        // upload later if App.videoUploadPending is still set.
        if (postVideoLayout != null) {
            ImageLoader2.loadImage(hostActivity, this.postFilePath, postVideoLoadingIcon);
            // The pending flag is cleared before the request, so a later loadDataIfNeeded does not
            // start the same upload again.
            App.videoUploadPending = false;
            requestUploadToken();
        }
    }

    /**
     * First of two upload steps. The title and file are posted to get a key and token, then
     * uploadVideo sends the file with them. While it runs the banner shows the loading layout;
     * every failure path hides it, shows the retry text and resets the progress bar to 0.
     */
    private void requestUploadToken() {
        postVideoLayout.setVisibility(View.VISIBLE);
        postVideoLoadingLayout.setVisibility(View.VISIBLE);
        postVideoFailText.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<>();
        params.put("title", this.postTitle);

        LinkedHashMap<String, String> fileArray = new LinkedHashMap<>();
        fileArray.put("file", this.postFilePath);

        ApiClient.uploadFiles(params, fileArray, false, ServiceInterface.PostGetUploadToken, hashCode(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String content = response.body();
                    // The body is passed through RequestEncoder.decode only when it is not empty.
                    content = TextUtils.isEmpty(content) ? content : RequestEncoder.decode(content);
                    ResultBO bo = ApiHelper.fromJson(content, ResultBO.class);
                    // A resultId of 1 is success, and its resultData holds the key and token. Any
                    // other id, or data that does not parse into a PostVideoBO, shows the failure
                    // state without a message.
                    if (bo != null && bo.getResultId() == 1) {
                        PostVideoBO postVideoBO = ApiHelper.fromJson(bo.getResultData(), PostVideoBO.class);
                        if (postVideoBO != null) {
                            uploadVideo(postVideoBO.key, postVideoBO.token);
                        } else {
                            postVideoLayout.setVisibility(View.VISIBLE);
                            postVideoLoadingLayout.setVisibility(View.GONE);
                            postVideoFailText.setVisibility(View.VISIBLE);
                            postVideoProgress.setProgress(0.0f);
                        }
                    } else {
                        postVideoLayout.setVisibility(View.VISIBLE);
                        postVideoLoadingLayout.setVisibility(View.GONE);
                        postVideoFailText.setVisibility(View.VISIBLE);
                        postVideoProgress.setProgress(0.0f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    postVideoLayout.setVisibility(View.VISIBLE);
                    postVideoLoadingLayout.setVisibility(View.GONE);
                    postVideoFailText.setVisibility(View.VISIBLE);
                    postVideoProgress.setProgress(0.0f);
                    // A network error shows the banner's failure state and also a toast.
                    showToast("网络刚才在开小差，检查后再试吧");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Second upload step. A new uploader is created on every call, including retries, and replaces
     * the previous one in videoUploader.
     */
    private void uploadVideo(String key, String token) {
        PLUploadSetting setting = new PLUploadSetting();
        videoUploader = new PLShortVideoUploader(activity, setting);
        videoUploader.setUploadProgressListener(new PLUploadProgressListener() {
            @Override
            public void onUploadProgress(String key, double percent) {
                // The reported value is cast to float and multiplied by 100 for the bar, so 0.42
                // sets it to 42.
                postVideoProgress.setProgress((float) percent * 100);
            }
        });
        videoUploader.setUploadResultListener(new PLUploadResultListener() {
            @Override
            public void onUploadVideoSuccess(JSONObject jsonObject) {
                try {
                    // The upload result is a JSON object with a resultId. A value of 1 hides the
                    // banner and reloads page 1 in place so the new post can appear; any other
                    // value, or a missing field, shows the retry state.
                    int resultId = jsonObject.getInt("resultId");
                    if (resultId == 1) {
                        postVideoLayout.setVisibility(View.GONE);
                        postVideoProgress.setProgress(0.0f);
                        loadPostList(true, false);
                    } else {
                        postVideoLayout.setVisibility(View.VISIBLE);
                        postVideoLoadingLayout.setVisibility(View.GONE);
                        postVideoFailText.setVisibility(View.VISIBLE);
                        postVideoProgress.setProgress(0.0f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postVideoLayout.setVisibility(View.VISIBLE);
                    postVideoLoadingLayout.setVisibility(View.GONE);
                    postVideoFailText.setVisibility(View.VISIBLE);
                    postVideoProgress.setProgress(0.0f);
                }
            }

            @Override
            public void onUploadVideoFailed(int i, String s) {
                postVideoLayout.setVisibility(View.VISIBLE);
                postVideoLoadingLayout.setVisibility(View.GONE);
                postVideoFailText.setVisibility(View.VISIBLE);
                postVideoProgress.setProgress(0.0f);
            }
        });

        // Starts the upload of the file at postCoverPath under the key and token returned by the
        // server; progress and result arrive through the two listeners above.
        videoUploader.startUpload(postCoverPath, key, token);
    }

    /**
     * Builds a new tip object on each call and stores it in likeTipOrange when subscribe is true,
     * or likeTipBlue otherwise. Both use the same builder values apart from the colour. The caller
     * then calls a(view) on the stored field, so this method must run first.
     */
    private void showLikeTip(boolean subscribe) {
        if (subscribe) {
            likeTipOrange = new com.ufreedom.uikit.g.a(hostActivity)
                    .c(Color.parseColor("#FF6600"))
                    .d(40)
                    .a("+1")
                    .a(16)
                    .b(-42)
                    .a(new com.ufreedom.uikit.a.d())
                    .i();
            likeTipOrange.a();
        } else {
            likeTipBlue = new com.ufreedom.uikit.g.a(hostActivity)
                    .c(Color.parseColor("#208BDD"))
                    .d(40)
                    .a("+1")
                    .a(16)
                    .b(-42)
                    .a(new com.ufreedom.uikit.a.d())
                    .i();
            likeTipBlue.a();
        }
    }

    /**
     * Sends the post author's userId as be_member_id. The request carries no add or remove flag;
     * subscribe only decides how local state is updated after success. Without a login it shows a
     * toast and opens login instead of calling the server.
     */
    private void subscribeWithAnimation(final ShowPutianMainBO bo, final boolean subscribe, final ThumbsUpCountView view) {
        if (!isLoggedIn()) {
            showToast("请先登录");
            gotoLogin();
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("be_member_id", bo.userId);

            ApiClient.postWithCallback(params, ServiceInterface.addCancelSubscribe, hashCode(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        String content = response.body();
                        content = TextUtils.isEmpty(content) ? content : RequestEncoder.decode(content);
                        ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                if (subscribe) {
                                    // Every row by the same userId gets the new state, so all
                                    // posts of that author show the same follow status without a
                                    // reload. Only subscribing shows the orange tip.
                                    for (ShowPutianMainBO post : dataList) {
                                        if (post.userId == bo.userId) {
                                            post.is_subscribe = 1;
                                        }
                                    }
                                    bo.is_subscribe = 1;

                                    showLikeTip(true);
                                    likeTipOrange.a(view);
                                } else {
                                    for (ShowPutianMainBO post : dataList) {
                                        if (post.userId == bo.userId) {
                                            post.is_subscribe = 0;
                                        }
                                    }
                                    bo.is_subscribe = 0;
                                }
                                view.refresh();
                                adapter.notifyDataSetChanged();
                            } else {
                                UiUtils.showMessage(hostActivity, result.getResultMsg());
                                // A resultId of -10, after its message, opens the login screen.
                                if (result.getResultId() == -10) {
                                    UiUtils.startIntent(activity, new Intent(hostActivity, Login.class));
                                }
                            }
                        } else {
                            UiUtils.showMessage(hostActivity, "获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    try {
                        UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Follows or unfollows by the post's member_id. On success it shows the server message,
     * updates this post for immediate feedback, then reloads page 1 in place so every row takes
     * the server's state.
     */
    private void subscribeUser(final ShowPutianMainBO bo, final boolean subscribe) {
        if (!isLoggedIn()) {
            showToast("请先登录");
            gotoLogin();
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("be_member_id", bo.member_id);

            ApiClient.postWithCallback(params, ServiceInterface.addCancelSubscribe, hashCode(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        String content = response.body();
                        content = TextUtils.isEmpty(content) ? content : RequestEncoder.decode(content);
                        ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                UiUtils.showMessage(hostActivity, result.getResultMsg());
                                if (subscribe) {
                                    bo.is_subscribe = 1;
                                } else {
                                    bo.is_subscribe = 0;
                                }
                                adapter.notifyDataSetChanged();
                                loadPostList(true, false);
                            } else {
                                UiUtils.showMessage(hostActivity, result.getResultMsg());
                                if (result.getResultId() == -10) {
                                    UiUtils.startIntent(activity, new Intent(hostActivity, Login.class));
                                }
                            }
                        } else {
                            UiUtils.showMessage(hostActivity, "获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    try {
                        UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends the post id to the like endpoint; this method does no login check, so a signed-out
     * user reaches the -10 branch and the login screen. A like raises supportCount by one, for
     * example 10 to 11, and an unlike lowers it, 11 to 10, with no tip.
     */
    private void likeNews(final ShowPutianMainBO bo, final boolean isLike, final ThumbsUpCountView view,
                          final boolean useAnimation, final float startX, final float startY) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("newsId", bo.getId());

        ApiClient.postWithCallback(params, ServiceInterface.zanNews, hashCode(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String content = response.body();
                    content = TextUtils.isEmpty(content) ? content : RequestEncoder.decode(content);
                    ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                    if (result != null) {
                        if (result.getResultId() == 1) {
                            if (isLike) {
                                bo.is_support = 1;
                                bo.supportCount++;
                                // With useAnimation, a new 100 by 100 pixel ImageView showing the
                                // full like icon is passed with the iv_fullzan view, the start
                                // coordinates and a CurvePathAnimation to c_2, and the result is
                                // passed to a b_2 built on the activity. Without it, the blue tip
                                // is shown on the count view.
                                if (useAnimation) {
                                    ImageView iv = new ImageView(getActivity());
                                    iv.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
                                    iv.setImageResource(R.drawable.icon_laud_full);

                                    com.ufreedom.a.d anim = new c_2()
                                            .a(rootView.findViewById(R.id.iv_fullzan))
                                            .b(iv)
                                            .a((int) startX).b((int) startY)
                                            .a(new CurvePathAnimation())
                                            .a();
                                    b_2 runner = new b_2(getActivity());
                                    runner.a(anim);
                                } else {
                                    showLikeTip(false);
                                    likeTipBlue.a(view);
                                }
                            } else {
                                bo.is_support = 0;
                                bo.supportCount--;
                            }
                            // The count view and the list are both refreshed, since the view
                            // passed in may not be rebound by notifyDataSetChanged alone.
                            view.refresh();
                            adapter.notifyDataSetChanged();
                        } else {
                            UiUtils.showMessage(hostActivity, result.getResultMsg());
                            if (result.getResultId() == -10) {
                                UiUtils.startIntent(activity, new Intent(hostActivity, Login.class));
                            }
                        }
                    } else {
                        UiUtils.showMessage(hostActivity, "获取数据失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads page 1 and replaces dataList. keepPosition true skips the loading overlay and the
     * jump to the top. firstRequest true merges the result with cachedList; otherwise it is merged
     * with a fresh local read for this category and keyword.
     */
    private void loadPostList(final boolean keepPosition, final boolean firstRequest) {
        // Setting loadingMore blocks load-more during the reload. Resetting the footer text also
        // clears a NO_MORE footer, so paging can start again after this load.
        loadingMore = true;
        page = 1;
        footerMoreText.setText(FooterText.LOADING);
        if (!keepPosition) {
            loadDataLayout.showLoading();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("cid", category);
        // The keyword parameter is always sent, as an empty string when keyword is null or empty.
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        } else {
            params.put("keyword", "");
        }
        params.put("page", page);
        params.put("pagesize", 20);

        String encryptedParams = RequestEncoder.encode(ServiceInterface.PostGetPostList, params);
        ApiClient.postAsync(encryptedParams, ServiceInterface.PostGetPostList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                // The content state is shown before the result is checked; the branches below
                // switch to the empty, error or login-required state where needed.
                loadDataLayout.showContent();

                content = TextUtils.isEmpty(content) ? content : RequestEncoder.decode(content);
                ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                if (result != null) {
                    if (result.getResultId() == 1) {
                        List<ShowPutianMainBO> posts = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<ShowPutianMainBO>>() {
                        }.getType());
                        // dataList is cleared only when the new page has rows. An empty page shows
                        // the empty state and leaves the previous rows in dataList.
                        if (posts != null && posts.size() > 0) {
                            dataList.clear();

                            if (firstRequest) {
                                dataList.addAll(PostListHelper.mergeSavedPosts(posts, cachedList));
                            } else {
                                dataList.addAll(PostListHelper.mergeLocalPosts(hostActivity, posts, category, 0, keyword));
                            }

                            scrollIdle = true;
                            adapter.notifyDataSetChanged();
                            if (!keepPosition) {
                                listView.setSelection(0);
                            }
                        } else {
                            loadDataLayout.showEmpty();
                        }

                        // Every branch clears loadingMore and ends the refresh animation; without
                        // this, paging and further pulls would stay blocked after the request.
                        loadingMore = false;
                        pullToRefreshView.onRefreshComplete();
                    } else if (result.getResultId() == 0) {
                        loadDataLayout.showEmpty();
                        loadingMore = false;
                        pullToRefreshView.onRefreshComplete();
                    } else if (result.getResultId() == -10) {
                        UiUtils.showMessage(hostActivity, result.getResultMsg());
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, Login.class));
                        loadingMore = false;
                        pullToRefreshView.onRefreshComplete();
                        loadDataLayout.showLoginRequired();
                    } else {
                        loadingMore = false;
                        pullToRefreshView.onRefreshComplete();
                    }
                } else {
                    loadDataLayout.showError();
                    loadingMore = false;
                    pullToRefreshView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                // A network failure shows a toast and the error state, whose retry button reloads
                // through the listener set in initListView.
                loadingMore = false;
                pullToRefreshView.onRefreshComplete();
                UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧 ");
                loadDataLayout.showError();
            }
        });
    }

    /**
     * Reverse of enterFullScreen. The full-screen video goes back to the end of videoParentView
     * with its own controller, window flags are restored, and the header and tab bar are shown
     * again. It does nothing when no video has entered full screen or the view is not built.
     */
    private void exitFullScreen() {
        if (null != fullScreenVideoView) {
            if (viewBuilt) {
                fullScreenGroup.setVisibility(View.GONE);
                fullScreenGroup.removeAllViews();
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                fullScreenLayout.setVisibility(View.GONE);
                fullScreenVideoView.setDisplayAspectRatio(1);
                videoParentView.addView(fullScreenVideoView, -1);
                fullScreenVideoView.setMediaController(fullMediaController);
                fullMediaController.setAnchorView(fullScreenVideoView);
                // The host cast or the header call may throw, for example if the host is not a
                // MainActivity; the failure is printed and the video stays back in the list.
                try {
                    if (indexFragment != null) indexFragment.setHeaderVisible(true);
                    getMainActivity().setTabLayoutVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * All children of the video's current parent are removed, not only the video, and that parent
     * is recorded so the video can be put back later. The window is switched to full screen and
     * the header and tab bar are hidden.
     */
    private void enterFullScreen() {
        if (null != fullScreenVideoView) {
            if (viewBuilt) {
                ViewGroup vg = (ViewGroup) fullScreenVideoView.getParent();
                vg.removeAllViews();
                fullScreenLayout.setVisibility(View.VISIBLE);
                videoParentView = vg;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                fullScreenGroup.addView(fullScreenVideoView, params);
                fullScreenGroup.setVisibility(View.VISIBLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                fullScreenVideoView.setDisplayAspectRatio(1);
                try {
                    if (indexFragment != null) indexFragment.setHeaderVisible(false);
                    getMainActivity().setTabLayoutVisible(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Inside the full-screen group the fragment's own controller drives playback,
                // replacing the row's controller until exit.
                fullScreenVideoView.setMediaController(mediaController);
                mediaController.setOnShownListener(new MediaController.OnShownListener() {
                    @Override
                    public void onShown() {
                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A swap recorded by onFullScreenToggle finishes here after the rotation it requested.
        // Otherwise a portrait configuration leaves full screen and a landscape one enters it.
        if (pendingOrientationChange) {
            pendingOrientationChange = false;
            switchVideoView(pendingVideoView, pendingController);
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                exitFullScreen();
            } else {
                enterFullScreen();
            }
        }
    }

    /**
     * Casts the host activity; a host of any other type throws ClassCastException, which the
     * full-screen methods catch.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onPageHidden() {
        if (viewBuilt && adapter != null) {
            // A tab that is hidden stops its video instead of pausing it.
            adapter.stopVideo();
        }
    }

    @Override
    public void onPageShown() {
        if (!viewBuilt) return;
    }

    @Override
    public void onHostPause() {
        if (viewBuilt && adapter != null && !adapter.isVideoSupported()) {
            // The state is saved only when the adapter reports no video support. onHostResume
            // resumes only if something was playing.
            wasPlaying = adapter.isPlayingVideo(fullScreenLayout.getVisibility() == View.VISIBLE);
            if (wasPlaying) {
                adapter.pauseVideo();
            } else {
                adapter.stopVideo();
            }
        }
    }

    @Override
    public void onHostResume() {
        // Resumes at most once for each pause recorded by onHostPause.
        if (viewBuilt && adapter != null && wasPlaying) {
            adapter.resumeVideo();
            wasPlaying = false;
        }
    }

    @Override
    public void onHostDestroy() {
        // Playback is stopped when the host is destroyed.
        if (viewBuilt && adapter != null) {
            adapter.stopVideo();
        }
    }

    /**
     * Returns false while the full-screen group is visible and handles the back press by leaving
     * full screen: a portrait video exits at once, and a landscape one requests portrait so
     * onConfigurationChanged performs the exit. It returns true otherwise.
     */
    @Override
    public boolean onHostBackPressed() {
        if (fullScreenGroup.getVisibility() == View.VISIBLE) {
            if (portrait) {
                exitFullScreen();
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button and the full-screen button share one action, the same exit logic as
            // the back press.
            case R.id.back_image_btn:
            case R.id.full_screen_image:
                if (portrait) {
                    exitFullScreen();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            // A tap on the end-of-play overlay hides it and resets the video view without playing
            // anything.
            case R.id.playend_layout:
                playEndLayout.setVisibility(View.GONE);
                adapter.resetVideoView();
                break;
            case R.id.playend_next_tv:
                playEndLayout.setVisibility(View.GONE);
                adapter.resetVideoView();
                // Looks for the next video from the current playPosition and marks it for
                // full-screen playback.
                playNextVideo(playPosition, true);
                break;
            case R.id.playend_share_tv:
                // Full screen is left before the share popup opens. The post is read only when
                // playPosition is a valid data index.
                if (portrait) {
                    exitFullScreen();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                playEndLayout.setVisibility(View.GONE);
                adapter.resetVideoView();
                if (playPosition >= 0 && playPosition < dataList.size()) {
                    ShowPutianMainBO post = dataList.get(playPosition);
                    showSharePopup(v, post.shareTitle, post.shareText, post.img_url, post.link_url);
                }
                break;
            case R.id.tv_post_video_fail:
                requestUploadToken();
                break;
            default:
                break;
        }
    }

    /**
     * Scans the rows after position for the first whose display_type is 13 or 16 and flags it to
     * play full screen or inline. For example, from position 3 with row 4 of type 1 and row 5 of
     * type 13, it returns 5 and selects list position 6. It returns -1 when position is negative,
     * nothing is found, or an exception is caught.
     */
    private int playNextVideo(int position, boolean isFullScreen) {
        int nextPosition = -1;
        try {
            if (position >= 0) {
                for (int i = position + 1; i < dataList.size(); i++) {
                    if (dataList.get(i).display_type == 13 || dataList.get(i).display_type == 16) {
                        nextPosition = i;
                        break;
                    }
                }
                if (nextPosition > -1) {
                    if (isFullScreen) {
                        dataList.get(nextPosition).bPlayFullScreen = true;
                    } else {
                        dataList.get(nextPosition).bPlay = true;
                    }
                }

                if (nextPosition > -1) {
                    listView.setSelection(nextPosition + 1);
                    // The rows are rebound 100 ms later rather than at once, after the new
                    // selection has been set.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 100L);
                } else {
                    // The toast shows only when position was valid and no later video row exists.
                    showToast("没有下一个了");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nextPosition;
    }

    private void showSharePopup(View view, final String title, final String content, final String imageUrl, final String linkUrl) {
        shareTitle = title;
        shareContent = content;
        shareImageUrl = imageUrl;
        shareLinkUrl = linkUrl;
        // The popup is built once and reused. Its click handler reads the values stored by the
        // latest call, and setShareInfo updates its content on every call.
        if (sharePopup == null) {
            sharePopup = new ShowPutianSharePopup(hostActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // Both share targets start ShareActivity with the same extras apart from
                        // share_type, 3 or 5, and each reads the values stored by the latest
                        // showSharePopup call.
                        case R.id.layout_weixin:
                            Intent i = new Intent(activity, ShareActivity.class);
                            i.putExtra("type", 6);
                            i.putExtra("module", 6);
                            i.putExtra("title", shareTitle);
                            i.putExtra("mShareTitle", shareTitle);
                            i.putExtra("mContent", shareContent);
                            i.putExtra("imageurl", shareImageUrl);
                            i.putExtra("linkurl", shareLinkUrl);
                            i.putExtra("store_id", 0);
                            i.putExtra("isSend", 0);
                            i.putExtra("share_type", "3");
                            UiUtils.startIntent(activity, i);
                            break;
                        case R.id.layout_weixinFriend:
                            i = new Intent(activity, ShareActivity.class);
                            i.putExtra("type", 6);
                            i.putExtra("module", 6);
                            i.putExtra("title", shareTitle);
                            i.putExtra("mShareTitle", shareTitle);
                            i.putExtra("mContent", shareContent);
                            i.putExtra("imageurl", shareImageUrl);
                            i.putExtra("linkurl", shareLinkUrl);
                            i.putExtra("store_id", 0);
                            i.putExtra("isSend", 0);
                            i.putExtra("share_type", "5");
                            UiUtils.startIntent(activity, i);
                            break;
                        default:
                            break;
                    }
                    // The popup closes after any click, including ids that match no case.
                    sharePopup.dismiss();
                }
            }, new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch outside the content closes the popup; returning false leaves the
                    // event to further handling.
                    sharePopup.dismiss();
                    return false;
                }
            }, false);
        }
        sharePopup.setShareInfo(0, 6, 6, title, content, imageUrl, linkUrl, 0, 0);
        // Shown at the bottom, centred horizontally, in the window of the given anchor view.
        sharePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * When the isFullScreen argument is true, another video is replacing the one already in full
     * screen. If both videos need the same orientation the swap happens now; otherwise it is
     * recorded and a rotation is requested. When the argument is false, this video enters full
     * screen, or leaves it if the group is already showing.
     */
    @Override
    public void onFullScreenToggle(SspVideoTextureView surfaceView, MediaController mediaController, boolean isFullScreen) {
        if (viewBuilt && surfaceView != null) {
            // The video view is given fullScreenLayout on every call, before any branch.
            surfaceView.setFullScreenView(fullScreenLayout);
            if (isFullScreen) {
                if (previousPortrait == portrait) {
                    switchVideoView(surfaceView, mediaController);
                } else {
                    pendingOrientationChange = true;
                    pendingVideoView = surfaceView;
                    pendingController = mediaController;
                    if (portrait) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } else {
                fullScreenVideoView = surfaceView;
                fullMediaController = mediaController;

                playEndLayout.setVisibility(View.GONE);
                sizeText.setVisibility(View.VISIBLE);

                if (fullScreenGroup.getVisibility() != View.VISIBLE) {
                    // A portrait video enters full screen at once in the current orientation. A
                    // landscape one requests landscape, and the resulting onConfigurationChanged
                    // calls enterFullScreen.
                    ScreenUtils.prepareFullScreen(activity);
                    if (portrait) {
                        enterFullScreen();
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    // The group is already visible, so a portrait rotation is requested and
                    // onConfigurationChanged handles the exit.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names, and the parameters are what is used. The
     * current full-screen video first returns to its recorded parent with its own controller,
     * without changing window flags or the header. The new video then leaves its parent, and all
     * that parent's children are removed, before joining the group with the fragment's controller.
     * It requires an earlier enterFullScreen to have set fullScreenVideoView and videoParentView.
     */
    public void switchVideoView(PLVideoTextureView pendingVideoView, MediaController pendingController) {
        fullScreenGroup.removeAllViews();
        fullScreenVideoView.setDisplayAspectRatio(1);
        videoParentView.addView(fullScreenVideoView, -1);
        fullScreenVideoView.setMediaController(fullMediaController);
        fullMediaController.setAnchorView(fullScreenVideoView);

        fullScreenVideoView = pendingVideoView;
        fullMediaController = pendingController;

        playEndLayout.setVisibility(View.GONE);
        sizeText.setVisibility(View.VISIBLE);

        ViewGroup vg = (ViewGroup) fullScreenVideoView.getParent();
        vg.removeAllViews();
        videoParentView = vg;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        fullScreenGroup.addView(fullScreenVideoView, params);
        fullScreenVideoView.setDisplayAspectRatio(1);
        fullScreenVideoView.setMediaController(mediaController);
        mediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
            }
        });
    }

    @Override
    public void onVideoPlay(int position) {
        // playPosition is stored even when it is out of range; the rest of the state changes only
        // for a valid index.
        playPosition = position;
        if (playPosition >= 0 && playPosition < dataList.size()) {
            ImageLoader2.loadImage(hostActivity, dataList.get(playPosition).thumbnailUrl, blurImage, R.drawable.shape_00000000_bg);
            previousPortrait = portrait;
            // A square video counts as portrait: 720 by 1280 gives true, 1280 by 1280 true, and
            // 1920 by 1080 false.
            portrait = dataList.get(playPosition).width <= dataList.get(playPosition).height;
            titleText.setText(dataList.get(playPosition).title);
            sizeText.setText(dataList.get(playPosition).file_size);
        }
    }

    @Override
    public void onVideoEnd() {
        // At the end of playback the end overlay appears and the size label is hidden; playing
        // another video, via onFullScreenToggle or switchVideoView, shows the label again.
        playEndLayout.setVisibility(View.VISIBLE);
        sizeText.setVisibility(View.GONE);
    }

    @Override
    public int onNextVideo(int position) {
        // The inline variant sets bPlay rather than bPlayFullScreen and returns the data index
        // found, or -1.
        return playNextVideo(position, false);
    }

    @Override
    public void onVideoShare(ShowPutianMainBO bo) {
        showSharePopup(pullToRefreshView, bo.shareTitle, bo.shareText, bo.img_url, bo.link_url);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.media_controller:
                gestureDetector.onTouchEvent(event);
                break;
            default:
                break;
        }
        // Returns false so the controller still receives the touch after the gesture detector sees
        // it.
        return false;
    }

    /**
     * Requests the next page with a blocking call on the background thread and applies the result
     * on the main thread in onPostExecute.
     */
    private class LoadMoreTask extends AsyncTask<Object, Object, ResultBO> {
        @Override
        protected ResultBO doInBackground(Object... objects) {
            return loadMoreInBackground(objects);
        }

        @Override
        protected void onPostExecute(ResultBO result) {
            onLoadMoreResult(result);
        }

        protected ResultBO loadMoreInBackground(Object... objects) {
            loadingMore = true;
            HashMap<String, Object> params = new HashMap<>();
            params.put("cid", category);
            if (!TextUtils.isEmpty(keyword)) {
                params.put("keyword", keyword);
            } else {
                params.put("keyword", "");
            }
            // The request asks for page + 1, for example 2 after the first load; page itself
            // changes only when the result arrives.
            params.put("page", page + 1);
            params.put("pagesize", 20);

            String encryptedParams = RequestEncoder.encode(ServiceInterface.PostGetPostList, params);
            String content = ApiClient.postSync(encryptedParams, ServiceInterface.PostGetPostList);
            content = TextUtils.isEmpty(content) ? content : RequestEncoder.decode(content);
            return ApiHelper.fromJson(content, ResultBO.class);
        }

        /**
         * page is incremented for every resultId of 1, even when the page has no rows. For
         * example, after page 3, an empty page 4 sets page to 4 and the footer to NO_MORE, which
         * stops scroll and footer paging until loadPostList resets both.
         */
        protected void onLoadMoreResult(ResultBO result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getResultId() == 1) {
                    List<ShowPutianMainBO> posts = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<ShowPutianMainBO>>() {
                    }.getType());
                    page++;
                    if (posts != null && posts.size() > 0) {
                        scrollIdle = true;
                        // Appended rows are added as returned, without the local-post merge used
                        // for page 1.
                        dataList.addAll(posts);
                        adapter.notifyDataSetChanged();
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(FooterText.NO_MORE);
                        adapter.notifyDataSetChanged();
                    }

                    loadingMore = false;
                } else if (result.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE);
                    adapter.notifyDataSetChanged();
                    loadingMore = false;
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(hostActivity, result.getResultMsg());
                    UiUtils.startIntent(hostActivity, new Intent(hostActivity, Login.class));
                    loadingMore = false;
                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE);
                adapter.notifyDataSetChanged();
                loadingMore = false;
            }
        }
    }
}
