/*
 * Searches video posts by keyword, pages the results into a list, and moves a playing video
 * between its list row and a full-screen overlay. search() records the keyword in
 * SearchHistoryStore, resets pageNumber to 1 and replaces videoList through an async request.
 * Reaching the list end or tapping the footer bumps pageNumber and runs SearchRequestTask, which
 * appends the next page. ShowPutianAdapter reports plays, ends, next-video and full-screen
 * requests through the PlaybackCallback methods, and follow, like and share taps through its item
 * listener. Full-screen state lives in videoView, videoParent, fullScreenController and the
 * pending fields, and orientation requests finish their work in onConfigurationChanged.
 */
package com.calmevio.putianapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.util.Logger;
import com.caltezo.util.ScreenUtils;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.ufreedom.a.b_2;
import com.ufreedom.a.c_2;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.showputian.ShowPutianSharePopup;
import com.calmevio.putianapp.activity.showputian2.ShowPutianAdapter;
import com.calmevio.putianapp.activity.showputian2.ShowPutianMainFragment;
import com.calmevio.putianapp.base.BaseLazySspFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.history.SearchHistoryStore;
import com.calmevio.putianapp.views.CurvePathAnimation;
import com.calmevio.putianapp.views.SspVideoTextureView;
import com.calmevio.putianapp.widget.FullScreenGestureListener;
import com.calmevio.putianapp.widget.MediaController;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchTuxiuVideoFragment extends BaseLazySspFragment implements View.OnClickListener, View.OnTouchListener, ShowPutianAdapter.PlaybackCallback, PageController {
    /**
     * Sent as the "cid" request value unless useFixedCategory is set. It stays 0 until setCategory
     * runs and is read only when a request is built, so a change applies from the next search or
     * page.
     */
    private int categoryId = 0;
    /**
     * Backs historyAdapter by reference, so refreshHistory swaps its contents in place instead of
     * assigning a new list.
     */
    private List<String> historyList = new ArrayList<>();
    /**
     * Shared by reference with videoAdapter. search() replaces its contents, SearchRequestTask
     * appends, and the follow and like callbacks edit its items; each of these is followed by
     * notifyDataSetChanged.
     */
    private List<ShowPutianMainBO> videoList = new ArrayList<>();
    /**
     * Set by onHostPause to the adapter's isPlayingVideo answer, and cleared by onHostResume after
     * it resumes that video.
     */
    private boolean pendingResume;
    private ImageView blurImage;
    /**
     * Index into videoList of the video last reported by onVideoPlay, or -1 once onScroll has
     * paused it after it left the screen.
     */
    private int playPosition = -1;
    private GestureDetector gestureDetector;
    /**
     * True when the current video is at least as tall as it is wide, set in onVideoPlay.
     * wasPortrait keeps the value from the play before, and onFullScreenToggle compares the two to
     * decide whether an orientation change is needed first.
     */
    private boolean isPortrait;
    private boolean wasPortrait;
    private Activity hostActivity;
    /**
     * Set together with pendingVideoView and pendingController when onFullScreenToggle has to
     * request a new orientation before swapping. The next onConfigurationChanged clears it and
     * performs the swap with the stored pair.
     */
    private boolean pendingOrientationChange;
    private PLVideoTextureView pendingVideoView;
    private MediaController pendingController;
    private DisplayMetrics displayMetrics;
    private LoadDataLayout loadDataLayout;
    private LinearLayout historyLayout;
    private ImageView deleteHistoryView;
    private TagFlowLayout historyTagLayout;
    private TagAdapter<String> historyAdapter;
    private RelativeLayout contentLayout;
    private ListView resultListView;
    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    private String keyword;
    /**
     * 1-based page sent with every request. search() resets it to 1, and each load-more path
     * increments it before SearchRequestTask reads it.
     */
    private int pageNumber = 1;
    private boolean useFixedCategory;
    private View rootView;
    private ShowPutianAdapter videoAdapter;
    private FrameLayout fullScreenGroup;
    private FrameLayout fullScreenLayout;
    /**
     * Container the full-screen video view was taken out of, kept so exitFullScreen and
     * swapVideoView can add the view back into its list row.
     */
    private ViewGroup videoParent;
    private LinearLayout titleLayout;
    private MediaController mediaController;
    private TextView videoTitleView;
    private TextView fileSizeView;
    private ImageButton fullScreenButton;
    private LinearLayout playEndLayout;
    private TextView playEndNextView;
    private TextView playEndShareView;
    /**
     * The controller that came with videoView from the list row. It is reattached when the view
     * goes back into videoParent, while mediaController is the overlay's own controller used in
     * full screen.
     */
    private MediaController fullScreenController;
    private ShowPutianSharePopup sharePopup;
    /**
     * Written by each showShareMenu call and read later by the popup's click handler, which is
     * created only once.
     */
    private String shareTitle, shareContent, shareImageUrl, shareLinkUrl;
    private com.ufreedom.uikit.g subscribeToast;
    private com.ufreedom.uikit.g praiseToast;
    /**
     * Video view currently lifted into, or about to enter, the full-screen group; it is assigned
     * in onFullScreenToggle and swapVideoView.
     */
    private PLVideoTextureView videoView;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. playNextVideo uses it to delay a list refresh.
     */
    private Handler handler = new Handler();

    /**
     * Only stores the category for later requests; nothing is reloaded here.
     */
    public void setCategory(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Inflates and wires the layout only on the first call and caches it in rootView, so later
     * calls reuse the same views and their state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_tuxiu_video, null);
            this.hostActivity = this.getActivity();
            displayMetrics = new DisplayMetrics();
            // The metrics are read before initSearchViews because the adapter built there receives
            // displayMetrics.
            this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
            this.initSearchViews(rootView);
            viewBuilt = true;
        }
        // A cached view may still be attached to the container of an earlier call. It is detached
        // here because a view that has a parent cannot be added to another one.
        ViewGroup parent = ((ViewGroup) rootView.getParent());
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onVisibilityChanged(boolean selected, boolean fromViewPager) {
        // Records whether this page is selected; loadLazily then decides whether the history
        // should be loaded.
        pageVisible = selected;
        loadLazily();
    }

    protected void loadLazily(){
        // History is refreshed only once the view exists and the page is selected. The firstLoadDone
        // check stops it from happening again after that flag is set.
        if (viewBuilt && pageVisible && !firstLoadDone) {
            refreshHistory();
        }
    }

    private void initSearchViews(View rootView){
        loadDataLayout = (LoadDataLayout)rootView.findViewById(R.id.loadDataView);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int retryStatus) {
                // Retry repeats the last search with the stored keyword, which also resets paging
                // to page 1.
                search(keyword);
            }
        });
        this.historyLayout = (LinearLayout)rootView.findViewById(R.id.history_layout);
        this.deleteHistoryView = (ImageView)rootView.findViewById(R.id.delete_histroy_iv);
        this.deleteHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the store is cleared and the tag layout hidden. historyList keeps its
                // entries until a later refreshHistory finds new ones, since an empty read just
                // hides the layout.
                clearHistory();
                historyTagLayout.setVisibility(View.GONE);
            }
        });
        historyTagLayout = (TagFlowLayout)rootView.findViewById(R.id.history_tag_flowlayout);
        historyTagLayout.setAdapter(historyAdapter = new TagAdapter<String>(historyList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // Builds a fresh TextView per tag, with 10 dp bottom and right margins, a 22 dp
                // minimum height and 15 dp side padding, all converted to pixels for the current
                // screen.
                TextView view = new TextView(activity);
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT
                );

                layoutParams.bottomMargin = AppUtils.dipToPx(activity, 10);
                layoutParams.rightMargin = AppUtils.dipToPx(activity, 10);

                view.setMinHeight(AppUtils.dipToPx(activity, 22));
                view.setPadding(AppUtils.dipToPx(activity, 15),0,AppUtils.dipToPx(activity, 15),0);
                view.setGravity(Gravity.CENTER_VERTICAL);

                view.setBackgroundResource(R.drawable.shape_white_15dp_radius_bg);
                view.setTextSize(12);
                view.setTextColor(0xFF333333);
                view.setText(s);

                view.setLayoutParams(layoutParams);

                return view;
            }
        });
        historyTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // When the host is SearchActivity, the tag text is also put into its search field,
                // so the box shows the keyword being searched.
                if(hostActivity != null && hostActivity instanceof SearchActivity){
                    ((SearchActivity)hostActivity).setSearchKeyword(historyList.get(position));
                }
                // Searching a history entry saves it to the store again and reruns refreshHistory.
                search(historyList.get(position));
                return true;
            }
        });

        contentLayout = (RelativeLayout)rootView.findViewById(R.id.content_layout);
        this.resultListView = (ListView)rootView.findViewById(R.id.show_search_listview);
        footerView = this.getLayoutInflater().inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout)footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar)footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView)footerView.findViewById(R.id.listview_foot_more_tv);
        // The footer is added before setAdapter, which older platform versions require for footer
        // views.
        resultListView.addFooterView(footerView);
        videoAdapter = new ShowPutianAdapter(this.getActivity(), videoList, displayMetrics, false);
        // Routes row taps: onToggleLike goes to toggleSubscribeAnimated, onToggleLikeAt to
        // toggleSupport, onFollow to toggleSubscribe and onShare to the share popup anchored on
        // the list.
        videoAdapter.setItemListener(new ShowPutianAdapter.ItemActionListener() {
            @Override
            public void onToggleLike(ShowPutianMainBO bo, boolean support, ThumbsUpCountView img) {
                toggleSubscribeAnimated(bo, support, img);
            }
            @Override
            public void onToggleLikeAt(ShowPutianMainBO bo, boolean support, ThumbsUpCountView img,boolean anim,float x,float y) {
                toggleSupport(bo, support, img,anim,x,y);
            }

            @Override
            public void onShare(ShowPutianMainBO bo) {
                showShareMenu(resultListView, bo.shareTitle, bo.shareText, bo.img_url, bo.link_url);
            }
            @Override
            public void onFollow(ShowPutianMainBO bo, boolean support) {
                toggleSubscribe(bo,support);
            }
        });
        videoAdapter.setPlaybackCallback(this);

        resultListView.setAdapter(videoAdapter);
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops. getCount includes the footer, so with
                // 20 results the count is 21, and the check fires once position 20 (the footer) is
                // the last one visible. A footer reading FooterText.NO_MORE blocks it.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 加载更多
                    if ((view.getLastVisiblePosition() == (view.getCount() - 1))
                            && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                        // Incremented before the task starts because doInBackground reads
                        // pageNumber when it builds the request.
                        pageNumber++;
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        footerMoreText.setText(FooterText.LOADING);
                        new SearchRequestTask().execute();
                    }
                    //刷新视频列表
                    ShowPutianMainFragment.scrollIdle = true;
                    // This listener sets the static ShowPutianMainFragment.scrollIdle flag true
                    // when scrolling stops and false on any other scroll state. The rows are
                    // rebound right after it turns true.
                    videoAdapter.notifyDataSetChanged();
                } else {
                    ShowPutianMainFragment.scrollIdle = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pauses the playing row once it leaves the viewport and clears playPosition. With
                // playPosition 3 and first visible 5, 4 < 5 and it pauses; with first visible 4, 4
                // < 4 is false, so it keeps playing. With first 0 and 5 rows visible the last is
                // 4, and playPosition 5 pauses.
                if (playPosition != -1 && videoAdapter != null) {
                    Logger.debug("strbody",
                            "playPosition = " + playPosition + "; first = " + firstVisibleItem + "; last = "
                                    + (firstVisibleItem + visibleItemCount));
                    if (playPosition + 1 < firstVisibleItem
                            || playPosition > firstVisibleItem + visibleItemCount - 1) {
                        videoAdapter.pauseAndShowCover();
                        playPosition = -1;
                    }
                }

            }
        });
        // Same guard as the scroll path: a footer reading FooterText.NO_MORE ignores the tap,
        // otherwise the next page is requested.
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                    pageNumber++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING);
                    new SearchRequestTask().execute();
                }

            }
        });

        this.initPlayerViews();
    }

    /**
     * Wires the full-screen overlay. The back button, full-screen button and play-end views all
     * route clicks to this fragment's onClick, and touches on the overlay controller go to
     * onTouch.
     */
    private void initPlayerViews(){
        fullScreenLayout = (FrameLayout) rootView.findViewById(R.id.full_screen_layout);
        fullScreenLayout.setOnClickListener(this);
        blurImage = (ImageView) rootView.findViewById(R.id.iv_blur);
        // Tapping the blurred backdrop shows the overlay controller.
        blurImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.show();
            }
        });
        fullScreenGroup = (FrameLayout) rootView.findViewById(R.id.full_screen_group);
        // The group starts hidden; its visibility is later read as the full-screen flag.
        fullScreenGroup.setVisibility(View.GONE);
        this.mediaController = (MediaController) rootView.findViewById(R.id.media_controller);
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.back_image_btn);
        backButton.setOnClickListener(this);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
        videoTitleView = (TextView) rootView.findViewById(R.id.video_title_tv);
        fileSizeView = (TextView) rootView.findViewById(R.id.video_M_tv);
        fullScreenButton = (ImageButton) rootView.findViewById(R.id.full_screen_image);
        fullScreenButton.setOnClickListener(this);
        playEndLayout = (LinearLayout) rootView.findViewById(R.id.playend_layout);
        playEndLayout.setOnClickListener(this);
        playEndNextView = (TextView) rootView.findViewById(R.id.playend_next_tv);
        playEndNextView.setOnClickListener(this);
        playEndShareView = (TextView) rootView.findViewById(R.id.playend_share_tv);
        playEndShareView.setOnClickListener(this);
        mediaController.setOnTouchListener(this);
        // Touches on mediaController reach this detector through onTouch, which returns false so
        // the controller still handles them too.
        gestureDetector = new GestureDetector(new FullScreenGestureListener(this.getActivity()));
    }

    /**
     * Builds a new object through the com.ufreedom.uikit.g builder chain on every call. The two
     * branches differ only in the parsed color and in whether subscribeToast or praiseToast
     * receives the result. Callers read that field right after this call, so it must run first.
     */
    private void showCountToast(boolean subscribe){
        if (subscribe) {
            subscribeToast = new com.ufreedom.uikit.g.a(this.hostActivity)
                    .c(Color.parseColor("#FF6600"))
                    .d(40)
                    .a("+1")
                    .a(16)
                    .b(-42)
                    .a(new com.ufreedom.uikit.a.d())
                    .i();
            subscribeToast.a();
        } else {
            praiseToast = new com.ufreedom.uikit.g.a(this.hostActivity)
                    .c(Color.parseColor("#208BDD"))
                    .d(40)
                    .a("+1")
                    .a(16)
                    .b(-42)
                    .a(new com.ufreedom.uikit.a.d())
                    .i();
            praiseToast.a();
        }
    }

    /**
     * Needs a logged-in user; otherwise a message is shown and gotoLogin runs without any request.
     * The request sends the author's userId as be_member_id, and the subscribe flag decides only
     * the local update made after a successful response.
     */
    private void toggleSubscribeAnimated(final ShowPutianMainBO bo, final boolean subscribe, final ThumbsUpCountView imageButton) {
        if (!this.isLoggedIn()) {
            showToast("请先登录");
            gotoLogin();
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("be_member_id", bo.userId);
            ApiClient.postWithCallback(params, ServiceInterface.addCancelSubscribe, hashCode(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        String strBody = response.body();
                        if (!TextUtils.isEmpty(strBody)) {
                            strBody = RequestEncoder.decode(strBody);
                        }
                        ResultBO resultBO = ApiHelper.fromJson(strBody, ResultBO.class);
                        if (resultBO != null) {
                            // On success, every item in videoList with the same userId gets the
                            // new is_subscribe value, so all of that author's rows agree. bo
                            // itself is set as well, even when it is not an element of videoList.
                            if (resultBO.getResultId() == 1) {
                                if(subscribe){
                                    for(ShowPutianMainBO b : videoList){
                                        if(b.userId == bo.userId){
                                            b.is_subscribe = 1;
                                        }
                                    }
                                    bo.is_subscribe = 1;
                                    showCountToast(true);
                                    // subscribeToast was assigned by the showCountToast call on
                                    // the line before.
                                    subscribeToast.a(imageButton);
                                }else{
                                    for(ShowPutianMainBO b : videoList){
                                        if(b.userId == bo.userId){
                                            b.is_subscribe = 0;
                                        }
                                    }
                                    bo.is_subscribe = 0;
                                }
                                // refresh redraws the tapped control at once; notifyDataSetChanged
                                // rebinds the other rows from the updated items.
                                imageButton.refresh();
                                videoAdapter.notifyDataSetChanged();
                            } else {
                                UiUtils.showMessage(hostActivity, resultBO.getResultMsg());
                                // A resultId of -10 opens the Login screen after the server
                                // message; other failure ids only show the message.
                                if (resultBO.getResultId() == -10) {
                                    UiUtils.startIntent(activity, new Intent(hostActivity, Login.class));
                                }
                            }
                        } else {
                            UiUtils.showMessage(hostActivity, "获取数据失败");
                        }
                    } catch (Exception e) {
                        // Exceptions thrown while parsing or updating are printed and dropped,
                        // with no message shown to the user.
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
     * Uses the same endpoint and login check as toggleSubscribeAnimated, but sends bo.member_id,
     * changes only bo and shows the server message on success instead of a counter animation.
     */
    private void toggleSubscribe(final ShowPutianMainBO bo, final boolean subscribe) {
        if (!this.isLoggedIn()) {
            showToast("请先登录");
            gotoLogin();
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("be_member_id", bo.member_id);
            ApiClient.postWithCallback(params, ServiceInterface.addCancelSubscribe, hashCode(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        String strBody = response.body();
                        if (!TextUtils.isEmpty(strBody)) {
                            strBody = RequestEncoder.decode(strBody);
                        }
                        ResultBO resultBO = ApiHelper.fromJson(strBody, ResultBO.class);
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                UiUtils.showMessage(hostActivity, resultBO.getResultMsg());
                                if(subscribe){
                                    bo.is_subscribe = 1;
                                }else{
                                    bo.is_subscribe = 0;
                                }
                                videoAdapter.notifyDataSetChanged();
                            } else {
                                UiUtils.showMessage(hostActivity, resultBO.getResultMsg());
                                if (resultBO.getResultId() == -10) {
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
     * No login check is made here; the server result decides, and -10 opens Login. On success a
     * like sets is_support to 1 and raises supportCount by one, and an unlike sets 0 and lowers it
     * by one. A like with anim true plays the flying icon from the touch point (x, y); otherwise
     * the praise counter is anchored on imageButton.
     */
    private void toggleSupport(final ShowPutianMainBO bo, final boolean like, final ThumbsUpCountView imageButton, final boolean anim, final float x, final float y) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("newsId", bo.getId());
        ApiClient.postWithCallback(params, ServiceInterface.zanNews, hashCode(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String strBody = response.body();
                    if (!TextUtils.isEmpty(strBody)) {
                        strBody = RequestEncoder.decode(strBody);
                    }
                    ResultBO resultBO = ApiHelper.fromJson(strBody, ResultBO.class);
                    if (resultBO != null) {
                        if (resultBO.getResultId() == 1) {
                            if(like){
                                bo.is_support = 1;
                                bo.supportCount++;
                                if(anim){
                                    //播放点赞动画
                                    ImageView floatView = new ImageView(SearchTuxiuVideoFragment.this.getActivity());
                                    // A 100×100 px ImageView showing icon_laud_full is passed to
                                    // the c_2 builder, together with the iv_fullzan view, the
                                    // touch coordinates cast to int and a CurvePathAnimation. The
                                    // built object then goes to b_2.
                                    floatView.setLayoutParams(new ViewGroup.LayoutParams(100,100));
                                    floatView.setImageResource(R.drawable.icon_laud_full);
                                    com.ufreedom.a.d animation = new c_2()
                                            .a(rootView.findViewById(R.id.iv_fullzan))
                                            .b(floatView)
                                            .a((int)x)
                                            .b((int)y)
                                            .a(new CurvePathAnimation())
                                            .a();
                                    b_2 helper = new b_2(SearchTuxiuVideoFragment.this.getActivity());
                                    helper.a(animation);
                                }else{
                                    showCountToast(false);
                                    praiseToast.a(imageButton);
                                }
                            }else{
                                bo.is_support = 0;
                                bo.supportCount--;
                            }
                            imageButton.refresh();
                            videoAdapter.notifyDataSetChanged();
                        } else {
                            UiUtils.showMessage(hostActivity, resultBO.getResultMsg());
                            if (resultBO.getResultId() == -10) {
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
     * A null or empty read hides the tag layout but leaves historyList and the adapter untouched.
     * Otherwise the list contents are replaced and the adapter is told to redraw.
     */
    private void refreshHistory() {
        List<String> items = readHistory();
        if (items != null && items.size() > 0) {
            historyList.clear();
            historyList.addAll(items);
            historyAdapter.notifyDataChanged();
            historyTagLayout.setVisibility(View.VISIBLE);
        } else {
            historyTagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Ordering and duplicate handling are left to SearchHistoryStore.
     */
    private void saveHistory(String key) {
        SearchHistoryStore.getInstance(activity).add(key);
    }

    private List<String> readHistory() {
        return SearchHistoryStore.getInstance(activity).getAll();
    }

    private void clearHistory() {
        SearchHistoryStore.getInstance(activity).clear();
    }

    /**
     * Hides both the history and result areas; a later search() shows the result area again.
     */
    public void hideResults(){
        this.historyLayout.setVisibility(View.GONE);
        this.contentLayout.setVisibility(View.GONE);
    }

    /**
     * Runs a new search from page 1. The keyword is saved and the history reloaded first, so the
     * new term shows up as a tag. A null or empty keyword is sent as "". The list is replaced only
     * when the first page has results.
     */
    public void search(final String key) {
        this.keyword = key;
        saveHistory(this.keyword);
        refreshHistory();
        pageNumber = 1;
        historyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadDataLayout.showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (useFixedCategory) {
            params.put("cid", 5);
        } else {
            params.put("cid", categoryId);
        }
        if (!TextUtils.isEmpty(this.keyword)) {
            params.put("keyword", this.keyword);
        } else {
            params.put("keyword", "");
        }
        params.put("page", pageNumber);
        // Both request paths ask for 20 items per page. A page shorter than 20 does not end
        // paging; only an empty page, a resultId of 0 or a null result in SearchRequestTask does.
        params.put("pagesize", 20);
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.PostGetPostList, params), ServiceInterface.PostGetPostList,
                new AsyncHttpResponseHandler() {

                    public void onSuccess(String strBody) {
                        super.onSuccess(strBody);
                        // Content is shown before parsing, and the empty, error and login-required
                        // states replace it below. A resultId other than 1, 0 or -10 leaves the
                        // content view showing the earlier results.
                        loadDataLayout.showContent();
                        if (!TextUtils.isEmpty(strBody)) {
                            strBody = RequestEncoder.decode(strBody);
                        }
                        ResultBO resultBO = ApiHelper.fromJson(strBody, ResultBO.class);
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                List<ShowPutianMainBO> list = ApiHelper.fromJsonList(resultBO.getResultData(),
                                        (new TypeToken<List<ShowPutianMainBO>>() {
                                        }).getType());
                                if (list != null && list.size() > 0) {
                                    // Resetting the footer text to FooterText.LOADING re-enables
                                    // paging that an earlier search may have ended with
                                    // FooterText.NO_MORE.
                                    footerMoreText.setText(FooterText.LOADING);
                                    videoList.clear();
                                    videoList.addAll(list);
                                    videoAdapter.notifyDataSetChanged();
                                    // setSelection(0) scrolls back to the first result of the new
                                    // search.
                                    resultListView.setSelection(0);
                                }else{
                                    // An empty first page shows the empty state without clearing
                                    // videoList, so the adapter still holds the previous results.
                                    loadDataLayout.showEmpty();
                                }
                            } else if (resultBO.getResultId() == 0) {
                                loadDataLayout.showEmpty();
                            } else if (resultBO.getResultId() == -10) {
                                loadDataLayout.showLoginRequired();
                                UiUtils.showMessage(hostActivity, resultBO.getResultMsg());
                                UiUtils.startIntent(hostActivity, new Intent(hostActivity, Login.class));
                            }
                        } else {
                            loadDataLayout.showError();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧");
                        // Network failures show a message and the error view; the retry listener
                        // then reruns search with the same keyword.
                        loadDataLayout.showError();
                    }
                });
    }

    /**
     * Public entry point that pauses the current video and shows its cover.
     */
    public void stopPlayback(){
        if(this.videoAdapter != null){
            this.videoAdapter.pauseAndShowCover();
        }
    }

    /**
     * 退出全屏，把视频放回原来的位置
     */
    private void exitFullScreen() {
        // Does nothing until a video has been handed over by onFullScreenToggle and the views
        // exist.
        if (videoView != null && viewBuilt) {
            fullScreenGroup.setVisibility(View.GONE);
            // Emptying the group detaches videoView so it can be added back to videoParent.
            fullScreenGroup.removeAllViews();
            // 显示系统状态栏
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            fullScreenLayout.setVisibility(View.GONE);
            videoView.setDisplayAspectRatio(1);
            // This is the addView(View, int) overload, so MATCH_PARENT (-1) is taken as an index
            // and appends the view at the end of videoParent with default layout params.
            videoParent.addView(videoView, FrameLayout.LayoutParams.MATCH_PARENT);
            // The row's own controller is reattached and anchored, replacing the overlay
            // controller used in full screen.
            videoView.setMediaController(fullScreenController);
            fullScreenController.setAnchorView(videoView);
            try {
                // A failure from getSearchActivity's cast is printed here, after the rest of the
                // exit has already run.
                getSearchActivity().setTitleBarVisible(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void enterFullScreen() {
        if (videoView != null && viewBuilt) {
            // The video's parent is emptied and remembered as videoParent, so exitFullScreen can
            // put the view back in the same row later.
            ViewGroup currentParent = ((ViewGroup) videoView.getParent());
            // Every child of the row container is removed, not only the video view; exitFullScreen
            // later adds back only the video view.
            currentParent.removeAllViews();
            fullScreenLayout.setVisibility(View.VISIBLE);

            videoParent = currentParent;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            fullScreenGroup.addView(videoView, layoutParams);
            // The full-screen group becomes visible here; onHostBackPressed and onFullScreenToggle use
            // that visibility as the "currently full screen" flag.
            fullScreenGroup.setVisibility(View.VISIBLE);
            // 隐藏系统状态栏
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoView
                    .setDisplayAspectRatio(1);

            try {
                getSearchActivity().setTitleBarVisible(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // In full screen the overlay's mediaController drives the video; its OnShownListener
            // is given an empty body.
            videoView.setMediaController(mediaController);
            mediaController
                    .setOnShownListener(new MediaController.OnShownListener() {

                        @Override
                        public void onShown() {
                        }

                    });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change that follows a pending request from onFullScreenToggle swaps to
        // the stored view instead of entering or leaving full screen. The first change of any kind
        // clears the flag, whichever orientation it brings.
        if (pendingOrientationChange) {
            pendingOrientationChange = false;
            this.swapVideoView(pendingVideoView, pendingController);
        } else {
            // Portrait here puts the video back into the list and landscape lifts it into the
            // full-screen group.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.exitFullScreen();
            } else {
                this.enterFullScreen();
            }
        }
    }

    /**
     * Casts the host activity with no check, so a different host makes this throw
     * ClassCastException.
     */
    public SearchActivity getSearchActivity() {
        return (SearchActivity) getActivity();
    }

    /**
     * Stops playback when the page leaves view, once the views exist.
     */
    @Override
    public void onPageHidden() {
        if (this.viewBuilt && this.videoAdapter != null) {
            this.videoAdapter.stopVideo();
        }
    }

    @Override
    public void onPageShown() {
        if (!this.viewBuilt) {
        }
    }

    @Override
    public void onHostPause() {
        if (viewBuilt && this.videoAdapter != null) {
            // The video is paused or stopped only when the adapter's isVideoSupported is false.
            // isPlayingVideo receives whether fullScreenLayout is showing.
            if (!this.videoAdapter.isVideoSupported()) {
                // Playback is paused rather than stopped only when the adapter reports a playing
                // video, so onHostResume can resume it later. pendingResume carries that between
                // the two calls.
                pendingResume = this.videoAdapter.isPlayingVideo(fullScreenLayout.getVisibility() == View.VISIBLE);
                if (pendingResume) {
                    videoAdapter.pauseVideo();
                } else {
                    videoAdapter.stopVideo();
                }
            }
        }
    }

    /**
     * Resumes only a video that onHostPause paused, then clears the flag so a second resume does
     * nothing.
     */
    @Override
    public void onHostResume() {
        if (viewBuilt && this.videoAdapter != null) {
            if (pendingResume) {
                videoAdapter.resumeVideo();
                pendingResume = false;
            }
        }
    }

    @Override
    public void onHostDestroy() {
        if (viewBuilt && this.videoAdapter != null) {
            this.videoAdapter.stopVideo();
        }
    }

    /**
     * Returns false to consume the back press while full screen is showing. A portrait video
     * leaves at once; a landscape one requests portrait, and onConfigurationChanged then calls
     * exitFullScreen. Returns true otherwise, so the host handles back.
     */
    @Override
    public boolean onHostBackPressed() {
        boolean canLeave = true;
        if (fullScreenGroup.getVisibility() == View.VISIBLE) {
            if (isPortrait) {
                exitFullScreen();
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            canLeave = false;
        }
        return canLeave;
    }


    /**
     * Back and the full-screen button share one path. A portrait video leaves full screen
     * directly; a landscape one rotates to portrait and lets onConfigurationChanged leave it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_btn:
            case R.id.full_screen_image:
                if (isPortrait) {
                    exitFullScreen();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            // Tapping the play-end overlay only hides it and resets the row's video.
            case R.id.playend_layout:
                playEndLayout.setVisibility(View.GONE);
                videoAdapter.resetVideoView();
                break;
            case R.id.playend_next_tv:
                playEndLayout.setVisibility(View.GONE);
                videoAdapter.resetVideoView();
                // Plays the next video item with autoFullScreen true, so that item is flagged
                // bPlayFullScreen.
                this.playNextVideo(playPosition, true);
                break;
            case R.id.playend_share_tv:
                // Full screen is left before the share popup opens. The bounds check skips sharing
                // when playPosition is -1 or past the end of the list.
                if (isPortrait) {
                    exitFullScreen();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                playEndLayout.setVisibility(View.GONE);
                videoAdapter.resetVideoView();
                //分享
                if (playPosition >= 0 && playPosition < videoList.size()) {
                    ShowPutianMainBO video = videoList.get(playPosition);
                    showShareMenu(v, video.shareTitle, video.shareText, video.img_url, video.link_url);
                }
                break;
        }
    }
    /**
     * Finds the next item after currentPosition whose display_type is 13 or 16, flags it to play
     * and scrolls to it. For types [13, 1, 2, 16] and currentPosition 0 it skips indexes 1 and 2
     * and returns 3. From 3 it runs past the end, returns -1 and shows a message. A negative
     * currentPosition returns -1 with no message.
     */
    private int playNextVideo(int currentPosition, boolean autoFullScreen) {
        int nextIndex = -1;
        if (currentPosition >= 0) {
            // 查找下一个视频条目
            try {
                nextIndex = currentPosition + 1;
                while (nextIndex < videoList.size() &&
                        !(videoList.get(nextIndex).display_type == 13
                                || videoList.get(nextIndex).display_type == 16)) {
                    nextIndex++;
                }
                if (nextIndex >= videoList.size()) {
                    nextIndex = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            try {
                if (nextIndex > -1) {
                    if (autoFullScreen) {
                        // autoFullScreen picks which flag is set: bPlayFullScreen for the play-end
                        // button, bPlay for onNextVideo.
                        videoList.get(nextIndex).bPlayFullScreen = true;
                    } else {
                        videoList.get(nextIndex).bPlay = true;
                    }
                    // Row positions and videoList indexes match here because the list has a footer
                    // but no header.
                    resultListView.setSelection(nextIndex);
                    // The rebind is posted 100 ms after setSelection instead of running in the
                    // same call.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            videoAdapter.notifyDataSetChanged();
                        }
                    }, 100);
                } else {
                    showToast("没有下一个了");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return nextIndex;
    }

    /**
     * The popup is built once; its click handler reads the title, content and URLs stored by the
     * latest call, which also passes them to setShareInfo.
     */
    private void showShareMenu(View view, final String title, final String content, final String imageUrl, final String linkUrl) {
        // The fields are set before the popup is built, so even its first click reads this call's
        // values.
        shareTitle = title;
        shareContent = content;
        shareImageUrl = imageUrl;
        shareLinkUrl = linkUrl;
        if (sharePopup == null) {
            sharePopup = new ShowPutianSharePopup(this.hostActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // Both share targets start ShareActivity with the same extras and differ
                        // only in share_type, "5" here and "3" below. Any other clicked id just
                        // dismisses the popup.
                        case R.id.layout_weixinFriend:
                            //微信好友
                            Intent weixinFriend = new Intent(SearchTuxiuVideoFragment.this.activity, ShareActivity.class);
                            weixinFriend.putExtra("type", 6);
                            weixinFriend.putExtra("module", 6);
                            weixinFriend.putExtra("title", shareTitle);
                            weixinFriend.putExtra("mShareTitle", shareTitle);
                            weixinFriend.putExtra("mContent", shareContent);
                            weixinFriend.putExtra("imageurl", shareImageUrl);
                            weixinFriend.putExtra("linkurl", shareLinkUrl);
                            weixinFriend.putExtra("store_id", 0);
                            weixinFriend.putExtra("isSend", 0);
                            weixinFriend.putExtra("share_type", "5");
                            UiUtils.startIntent(SearchTuxiuVideoFragment.this.activity, weixinFriend);
                            break;
                        case R.id.layout_weixin:
                            Intent weixin = new Intent(SearchTuxiuVideoFragment.this.activity, ShareActivity.class);
                            weixin.putExtra("type", 6);
                            weixin.putExtra("module", 6);
                            weixin.putExtra("title", shareTitle);
                            weixin.putExtra("mShareTitle", shareTitle);
                            weixin.putExtra("mContent", shareContent);
                            weixin.putExtra("imageurl", shareImageUrl);
                            weixin.putExtra("linkurl", shareLinkUrl);
                            weixin.putExtra("store_id", 0);
                            weixin.putExtra("isSend", 0);
                            weixin.putExtra("share_type", "3");
                            UiUtils.startIntent(SearchTuxiuVideoFragment.this.activity, weixin);
                            break;

                    }
                    sharePopup.dismiss();
                }
            }, new View.OnTouchListener() {
                // Any touch reaching this listener dismisses the popup and returns false, leaving
                // the event for other handlers.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sharePopup.dismiss();
                    return false;
                }
            }, false);
        }
        // setShareInfo receives the arguments as passed, while the click handler uses the copies
        // stored in the fields.
        sharePopup.setShareInfo(0, 6, 6, title, content, imageUrl, linkUrl, 0, 0);
        sharePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * With fullscreen true, the new view replaces the one inside the group: directly when its
     * orientation matches the previous video's, otherwise through an orientation request finished
     * by onConfigurationChanged. With fullscreen false, the view enters full screen when the group
     * is hidden and leaves it otherwise. Example: a landscape video in full screen is followed by
     * a portrait one. onVideoPlay leaves wasPortrait false and isPortrait true, so the pair is
     * stored and portrait is requested.
     */
    @Override
    public void onFullScreenToggle(SspVideoTextureView view, MediaController mediaController, boolean fullscreen) {
        if (viewBuilt && view != null) {
            // The overlay layout is handed to the view before either branch runs.
            view.setFullScreenView(fullScreenLayout);
            if (fullscreen) {
                if (wasPortrait == isPortrait) {
                    swapVideoView(view, mediaController);
                } else {
                    pendingOrientationChange = true;
                    pendingVideoView = view;
                    pendingController = mediaController;
                    if (isPortrait) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } else {
                videoView = view;
                fullScreenController = mediaController;
                playEndLayout.setVisibility(View.GONE);
                fileSizeView.setVisibility(View.VISIBLE);
                // When entering, portrait videos go full screen at once, while landscape ones
                // request landscape and enterFullScreen runs from onConfigurationChanged. Leaving
                // requests portrait, whose configuration change calls exitFullScreen.
                if (fullScreenGroup.getVisibility() != View.VISIBLE) {
                    ScreenUtils.prepareFullScreen(this.activity);
                    if (isPortrait) {
                        enterFullScreen();
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * 切换播放器视图到全屏模式
     */
    public void swapVideoView(PLVideoTextureView fullScreenView, MediaController controller) {
        // Puts the current videoView back into its videoParent with its row controller before the
        // fields are overwritten. This relies on an earlier full-screen entry having set
        // videoView, videoParent and fullScreenController.
        fullScreenGroup.removeAllViews();
        videoView.setDisplayAspectRatio(1);
        videoParent.addView(videoView, FrameLayout.LayoutParams.MATCH_PARENT);
        videoView.setMediaController(fullScreenController);
        fullScreenController.setAnchorView(videoView);
        // From here the new view and its controller become the current pair and are lifted out of
        // their own row into the group, as enterFullScreen does, though the window flags and the
        // title bar are left as they are.
        videoView = fullScreenView;
        fullScreenController = controller;
        playEndLayout.setVisibility(View.GONE);
        fileSizeView.setVisibility(View.VISIBLE);
        ViewGroup currentParent = ((ViewGroup) videoView.getParent());
        currentParent.removeAllViews();
        videoParent = currentParent;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        fullScreenGroup.addView(videoView, layoutParams);
        videoView
                .setDisplayAspectRatio(1);

        videoView.setMediaController(mediaController);
        mediaController
                .setOnShownListener(new MediaController.OnShownListener() {

                    @Override
                    public void onShown() {
                    }

                });
    }

    @Override
    public void onVideoPlay(int position) {
        // The position is recorded even when it is out of range; the overlay details update only
        // for a valid index.
        playPosition = position;
        if (playPosition >= 0 && playPosition < videoList.size()) {
            ImageLoader2.loadBlurImage(hostActivity, videoList.get(playPosition).thumbnailUrl, blurImage, R.drawable.shape_00000000_bg);
            wasPortrait = isPortrait;
            // A 720×1280 video gives true, 1280×720 gives false, and a square one counts as
            // portrait. The previous value moves to wasPortrait first.
            isPortrait = videoList.get(playPosition).width <= videoList.get(playPosition).height;
            videoTitleView.setText(videoList.get(playPosition).title);
            fileSizeView.setText(videoList.get(playPosition).file_size);
        }
    }

    @Override
    public void onVideoEnd() {
        // The play-end overlay appears and the file size hides; onClick and onFullScreenToggle
        // hide the overlay and show the size again.
        playEndLayout.setVisibility(View.VISIBLE);
        fileSizeView.setVisibility(View.GONE);
    }

    @Override
    public int onNextVideo(int currentPosition) {
        // Adapter-driven advance: the next video is flagged bPlay rather than full screen, and the
        // index, or -1, goes back to the adapter.
        return this.playNextVideo(currentPosition, false);
    }

    @Override
    public void onVideoShare(ShowPutianMainBO bo) {
        showShareMenu(resultListView, bo.shareTitle, bo.shareText, bo.img_url, bo.link_url);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.media_controller:
                gestureDetector.onTouchEvent(event);
                break;
        }
        // Returning false leaves the event to the touched view after the detector has seen it.
        return false;
    }

    /**
     * Loads the next page off the main thread and appends it. It reads keyword, pageNumber and
     * categoryId when doInBackground runs, so a search started in the meantime changes what it
     * fetches.
     */
    private class SearchRequestTask extends AsyncTask<Object, Object, ResultBO> {

        /**
         * Runs on the main thread. An empty page, a resultId of 0 or a null result sets the footer
         * to FooterText.NO_MORE, which stops paging until search() resets it. A resultId of -10
         * opens Login and leaves the footer spinner as it was.
         */
        @Override
        protected void onPostExecute(ResultBO resultBO) {
            super.onPostExecute(resultBO);
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {
                    List<ShowPutianMainBO> list = ApiHelper.fromJsonList(resultBO.getResultData(),
                            (new TypeToken<List<ShowPutianMainBO>>() {
                            }).getType());
                    if (list != null && list.size() > 0) {
                        // New items are appended after the current ones, so earlier pages stay in
                        // place.
                        videoList.addAll(list);
                        videoAdapter.notifyDataSetChanged();
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(FooterText.NO_MORE);
                        videoAdapter.notifyDataSetChanged();
                    }
                } else if (resultBO.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE);
                    videoAdapter.notifyDataSetChanged();
                } else if (resultBO.getResultId() == -10) {
                    UiUtils.showMessage(hostActivity, resultBO.getResultMsg());
                    UiUtils.startIntent(hostActivity, new Intent(hostActivity, Login.class));
                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE);
                videoAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected ResultBO doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (useFixedCategory) {
                map.put("cid", 5);
            } else {
                map.put("cid", categoryId);
            }
            if (!TextUtils.isEmpty(keyword)) {
                map.put("keyword", keyword);
            } else {
                map.put("keyword", "");
            }
            map.put("page", pageNumber);
            map.put("pagesize", 20);
            // The synchronous call blocks this background thread until the body returns. Its
            // result goes through the same decode and parse steps as in search().
            String strBody = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.PostGetPostList, map),
                    ServiceInterface.PostGetPostList);
            if (!TextUtils.isEmpty(strBody)) {
                strBody = RequestEncoder.decode(strBody);
            }
            ResultBO resultBO = ApiHelper.fromJson(strBody, ResultBO.class);
            return resultBO;
        }
    }
}
