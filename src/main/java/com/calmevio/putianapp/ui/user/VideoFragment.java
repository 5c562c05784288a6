/*
 * Shows a paged list of posts with inline video playback, and moves the playing video between its
 * list row and a full-screen overlay. initViews wires the list, footer and adapter callbacks, then
 * loadNewsList fetches page 1; scrolling to the end or tapping the footer runs LoadMoreTask for
 * the next page, guarded by isLoadingMore. The adapter reports playback through PlaybackCallback,
 * which records playPosition and the video's orientation. onFullScreenToggle,
 * onConfigurationChanged, enterFullScreen, exitFullScreen and swapVideoView then move the view,
 * sharing currentVideoView, videoParentContainer and the two controllers. Follow, like and share
 * actions post to the server, update the matching rows in videoList, then refresh the adapter.
 */
package com.calmevio.putianapp.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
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

import butterknife.BindView;
import butterknife.OnClick;

import com.caltezo.util.KeyboardUtils;
import com.caltezo.util.Logger;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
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
import com.calmevio.putianapp.activity.showputian2.ShowPutianAdapter;
import com.calmevio.putianapp.basenew.BaseFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ImagePreviewUtils;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.CurvePathAnimation;
import com.calmevio.putianapp.views.SspVideoTextureView;
import com.calmevio.putianapp.widget.FullScreenGestureListener;
import com.calmevio.putianapp.widget.MediaController;
import com.calmevio.putianapp.widget.MessageDialog2;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频Fragment
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, ShowPutianAdapter.PlaybackCallback, PageController {

    @BindView(R.id.loadDataView)
    LoadDataLayout loadDataView;
    /**
     * Set at the end of initViews. The page, host and full-screen methods check it before touching
     * views or the adapter, since those are created there.
     */
    protected boolean initialized;

    private ListView listView;
    private ShowPutianAdapter adapter;
    /**
     * Handed to the adapter when it is built; each change made here is followed by
     * notifyDataSetChanged.
     */
    private List<ShowPutianMainBO> videoList = new ArrayList<>();
    private View footerView;
    private LinearLayout footerLayout;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Saved at setup so a failed page load can put the footer back to its first text.
     */
    private CharSequence footerDefaultText;

    /**
     * Page number sent with each request. loadNewsList resets it to 1, the paging paths raise it
     * before LoadMoreTask runs, and only a null page result lowers it again.
     */
    private int currentPage = 1;
    /**
     * Used as a boolean: 1 while a LoadMoreTask is in flight, set back to 0 at the end of
     * onPageLoaded on every path.
     */
    private int isLoadingMore = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initViews(View view) {
        // listType must be set through setListType before the views are built. Types 1 and 3 get
        // their own empty-state text and image; any other value keeps the layout's defaults.
        if (listType == 1) {
            loadDataView.setEmptyText("您还没有发表过帖子哦");
            loadDataView.setEmptyImage(R.drawable.default_icon_noans);
        } else if (listType == 3) {
            loadDataView.setEmptyText("您还没有收藏过信息哦");
            loadDataView.setEmptyImage(R.drawable.default_icon_nostar);
        }
        // A retry reloads from page 1 rather than repeating the page that failed.
        loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int code) {
                loadNewsList();
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        footerDefaultText = footerText.getText();
        // The footer stays the list's last row, so the scroll listener's getLastVisiblePosition()
        // == getCount() - 1 test means the footer is on screen.
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer click pages only while the footer does not show the no-more text.
                // Like the scroll path, it checks isLoadingMore, so repeated taps add one page.
                if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT) && isLoadingMore == 0) {
                    currentPage++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText(FooterText.LOADING_TEXT);
                    new LoadMoreTask().execute();
                    isLoadingMore = 1;
                }
            }
        });
        // listView.setAdapter happens only after a successful load in loadNewsList, so until then
        // the list has no adapter.
        adapter = new ShowPutianAdapter(activity, videoList, displayMetrics, false);
        // Adapter events go to different methods: onToggleLike follows or unfollows the item's
        // author through toggleSubscribeWithAnim, onToggleLikeAt likes the post through
        // supportNews, and onFollow uses updateSubscribe.
        adapter.setItemListener(new ShowPutianAdapter.ItemActionListener() {
            @Override
            public void onToggleLike(ShowPutianMainBO item, boolean active, ThumbsUpCountView view) {
                VideoFragment.this.toggleSubscribeWithAnim(item, active, view);
            }

            @Override
            public void onToggleLikeAt(ShowPutianMainBO item, boolean active, ThumbsUpCountView view, boolean isFullScreen, float x, float y) {
                VideoFragment.this.supportNews(item, active, view, isFullScreen, x, y);
            }

            @Override
            public void onShare(ShowPutianMainBO item) {
                VideoFragment.this.showShareMenu(listView, item.shareTitle, item.shareText, item.img_url, item.link_url);
            }

            @Override
            public void onFollow(ShowPutianMainBO item, boolean active) {
                VideoFragment.this.updateSubscribe(item, active);
            }
        });
        adapter.setPlaybackCallback(this);
        // The full-screen views must exist before initialized is set, because the methods that
        // check initialized use them.
        initFullScreenViews(view);
        initialized = true;
        loadNewsList();
    }

    private LinearLayout titleLayout;
    private TextView titleTv;
    private TextView videoSizeTv;
    private ImageButton fullScreenButton;
    private FrameLayout fullScreenLayout;
    private FrameLayout fullScreenGroup;
    private LinearLayout playEndLayout;
    private TextView playEndNextTv;
    private TextView playEndShareTv;
    private ImageView blurView;

    /**
     * Finds the full-screen overlay views and routes their clicks to onClick. The group starts
     * hidden, and its visibility is what later code tests to tell whether full screen is on.
     */
    private void initFullScreenViews(View root) {
        fullScreenLayout = (FrameLayout) root.findViewById(R.id.full_screen_layout);
        fullScreenLayout.setOnClickListener(this);
        blurView = (ImageView) root.findViewById(R.id.iv_blur);
        blurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.show();
            }
        });
        fullScreenGroup = (FrameLayout) root.findViewById(R.id.full_screen_group);
        fullScreenGroup.setVisibility(View.GONE);

        mediaController = (MediaController) root.findViewById(R.id.media_controller);
        ImageButton backImageBtn = (ImageButton) root.findViewById(R.id.back_image_btn);
        backImageBtn.setOnClickListener(this);
        titleLayout = (LinearLayout) root.findViewById(R.id.title_layout);
        titleTv = (TextView) root.findViewById(R.id.video_title_tv);
        videoSizeTv = (TextView) root.findViewById(R.id.video_M_tv);
        fullScreenButton = (ImageButton) root.findViewById(R.id.full_screen_image);
        fullScreenButton.setOnClickListener(this);
        playEndLayout = (LinearLayout) root.findViewById(R.id.playend_layout);
        playEndLayout.setOnClickListener(this);
        playEndNextTv = (TextView) root.findViewById(R.id.playend_next_tv);
        playEndNextTv.setOnClickListener(this);
        playEndShareTv = (TextView) root.findViewById(R.id.playend_share_tv);
        playEndShareTv.setOnClickListener(this);

        // Touches on the controller reach onTouch, which feeds them to gestureDetector.
        mediaController.setOnTouchListener(this);
        gestureDetector = new GestureDetector(new FullScreenGestureListener(getActivity()));
    }

    /**
     * Defaults to 0, which keeps the default empty-state text.
     */
    private int listType;

    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public void onResume() {
        // Clearing the flag before reloading makes one removal cause one reload.
        if (App.favoriteRemoved) {
            App.favoriteRemoved = false;
            loadNewsList();
        }

        // Counts for the post opened at clickedPosition are applied once. A reply takes priority
        // over a plain visit, and each flag is cleared after use, even when the helper finds
        // clickedPosition out of range.
        if (clickedPosition > -1) {
            if (App.postReplied) {
                recordReplyAndVisit();
                App.postReplied = false;
            } else if (App.postVisited) {
                incrementVisitNum();
                App.postVisited = false;
            }
        }
        super.onResume();
    }

    /**
     * Static, so it is shared by all instances. -1 means no post is pending, and the two helpers
     * below reset it once they apply a count.
     */
    public static int clickedPosition = -1;

    /**
     * Applies only when clickedPosition is inside videoList. Example: clickedPosition 2 with
     * visitNum 5 gives 6, then clickedPosition goes back to -1.
     */
    public void incrementVisitNum() {
        if (clickedPosition != -1) {
            if (videoList != null && clickedPosition < videoList.size()) {
                videoList.get(clickedPosition).visitNum++;
                adapter.notifyDataSetChanged();
                clickedPosition = -1;
            }
        }
    }

    /**
     * Example: addedReplyCount 3 on a row with replyCount 4 gives 7, and visitNum also rises by
     * one.
     */
    public void recordReplyAndVisit() {
        if (clickedPosition != -1) {
            if (videoList != null && clickedPosition < videoList.size()) {
                // App.addedReplyCount holds the reply count to add, and it is zeroed so the same count is
                // not added twice.
                videoList.get(clickedPosition).replyCount += App.addedReplyCount;
                App.addedReplyCount = 0;
                videoList.get(clickedPosition).visitNum++;
                adapter.notifyDataSetChanged();
                clickedPosition = -1;
            }
        }
    }

    @BindView(R.id.delete_layout)
    LinearLayout deleteLayout;
    @BindView(R.id.all_layout)
    LinearLayout allLayout;
    @BindView(R.id.all_select_iv)
    ImageView allSelectIv;
    @BindView(R.id.delete_tv)
    TextView deleteTv;
    @BindView(R.id.cancel_tv)
    TextView cancelTv;
    /**
     * Tracks only the select-all toggle; leaving select mode does not reset it.
     */
    private boolean allSelected;

    /**
     * 切换选择模式
     */
    public void toggleDeleteMode() {
        // Playback is paused first so no video keeps running while rows switch to selection. The
        // delete bar's visibility follows the flipped selectMode.
        if (adapter != null) {
            adapter.pauseAndShowCover();
            if (adapter.selectMode) {
                adapter.selectMode = false;
                deleteLayout.setVisibility(View.GONE);
            } else {
                adapter.selectMode = true;
                deleteLayout.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick({R.id.all_layout, R.id.cancel_tv, R.id.delete_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.all_layout:
                if (videoList != null && adapter != null) {
                    // Select-all flips every row's isSelect between 1 and 0 along with the
                    // checkbox icon, overwriting choices made on single rows.
                    if (allSelected) {
                        allSelected = false;
                        allSelectIv.setImageResource(R.drawable.check_icon_nomax);
                        for (ShowPutianMainBO item : videoList) {
                            item.isSelect = 0;
                        }
                    } else {
                        allSelected = true;
                        allSelectIv.setImageResource(R.drawable.check_icon_yesmax);
                        for (ShowPutianMainBO item : videoList) {
                            item.isSelect = 1;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.cancel_tv:
                // Cancel leaves select mode but keeps each row's isSelect and allSelected, so
                // entering again shows the same marks.
                if (adapter != null) {
                    adapter.selectMode = false;
                    deleteLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.delete_tv:
                // Builds a comma-separated id list from rows with isSelect 1; for example,
                // selected ids 7 and 12 give "7,12". An empty result means nothing was chosen, and
                // a toast asks for a choice.
                if (videoList != null) {
                    String ids = "";
                    for (ShowPutianMainBO item : videoList) {
                        if (item.isSelect == 1) {
                            if (!TextUtils.isEmpty(ids)) {
                                ids += ",";
                            }
                            ids += item.id;
                        }
                    }
                    if (TextUtils.isEmpty(ids)) {
                        showToast("请选择帖子");
                    }
                }
                break;
        }
    }

    public void showDeleteConfirm(final int position, final String ids, final int requestCode) {
        final MessageDialog2.Builder builder = new MessageDialog2.Builder(context);
        builder.setMessage("确定删除？").setNegativeButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.create().show();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (playPosition != -1 && adapter != null) {
            Logger.debug("strbody", "playPosition = " + playPosition + "; first = " + firstVisibleItem + "; last = " + (firstVisibleItem + visibleItemCount));
            if ((playPosition + 1 < firstVisibleItem) || playPosition > firstVisibleItem + visibleItemCount - 1) {
                adapter.pauseAndShowCover();
                playPosition = -1;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pages only when scrolling stops with the footer row visible. The no-more footer text
        // ends paging, and isLoadingMore blocks a second request. Example: currentPage 1 becomes 2
        // before LoadMoreTask reads it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT) && isLoadingMore == 0) {
                currentPage++;
                footerLayout.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
                new LoadMoreTask().execute();
                isLoadingMore = 1;
            }
        }
    }

    private GestureDetector gestureDetector;
    /**
     * The overlay's own controller, attached to whichever video is in full screen.
     */
    private MediaController mediaController;
    /**
     * Holds the controller that came from the current video's list row; it is reattached when the
     * video goes back to the row.
     */
    private MediaController fullScreenMediaController;
    /**
     * The row container the full-screen video was taken from, where exitFullScreen and
     * swapVideoView put it back.
     */
    private ViewGroup videoParentContainer;
    private ShowPutianSharePopup sharePopup;
    private String shareTitle, shareContent, shareImageUrl, shareLinkUrl;
    private PLVideoTextureView currentVideoView;
    /**
     * Both are set by onVideoPlay. wasPortraitVideo keeps the previous video's value so
     * onFullScreenToggle can see an orientation change between videos.
     */
    private boolean isPortraitVideo;
    private boolean wasPortraitVideo;
    /**
     * When onFullScreenToggle must wait for a rotation, it sets this flag and the two pending
     * fields below. onConfigurationChanged consumes them and clears the flag.
     */
    private boolean orientationChangePending;
    private PLVideoTextureView pendingVideoView;
    private MediaController pendingController;
    /**
     * Set by onHostPause and cleared by onHostResume.
     */
    private boolean wasPlaying;

    private void exitFullScreen() {
        if (currentVideoView != null && initialized) {
            fullScreenGroup.setVisibility(View.GONE);
            fullScreenGroup.removeAllViews();
            // The window flags switch back from full screen to forced non-full-screen, the reverse
            // of enterFullScreen.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            fullScreenLayout.setVisibility(View.GONE);
            currentVideoView.setDisplayAspectRatio(1);
            // The video is added back to the container saved by enterFullScreen or swapVideoView.
            // Calling this before either has run throws a NullPointerException.
            videoParentContainer.addView(currentVideoView, ViewGroup.LayoutParams.MATCH_PARENT);
            // The row's own controller goes back on the video and is anchored to it, replacing the
            // overlay controller set on entry.
            currentVideoView.setMediaController(fullScreenMediaController);
            fullScreenMediaController.setAnchorView(currentVideoView);
            // The host is cast to MyCollectActivity. Any failure there, such as a different host
            // type, is caught, so the video move still completes.
            try {
                getHostActivity().setTitleBarLayoutVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void enterFullScreen() {
        if (currentVideoView != null && initialized) {
            // The video's current list parent is remembered in videoParentContainer, so
            // exitFullScreen can add the video back there.
            ViewGroup tempGroup = (ViewGroup) currentVideoView.getParent();
            // removeAllViews clears every child of that parent, while exitFullScreen puts back
            // only the video.
            tempGroup.removeAllViews();
            fullScreenLayout.setVisibility(View.VISIBLE);
            videoParentContainer = tempGroup;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            fullScreenGroup.addView(currentVideoView, params);
            fullScreenGroup.setVisibility(View.VISIBLE);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            currentVideoView.setDisplayAspectRatio(1);
            try {
                getHostActivity().setTitleBarLayoutVisible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // In full screen the overlay's mediaController drives the video instead of the row's
            // controller.
            currentVideoView.setMediaController(mediaController);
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
        // A pending swap from onFullScreenToggle takes priority over the enter-or-exit choice. The
        // flag is cleared, and the saved view moves in once the rotation has happened.
        if (orientationChangePending) {
            orientationChangePending = false;
            swapVideoView(pendingVideoView, pendingController);
        } else {
            // The new orientation is compared with an ActivityInfo constant. Here portrait moves
            // the video back to its list container (exitFullScreen), and any other value moves it
            // into the full-screen group.
            if (newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                exitFullScreen();
            } else {
                enterFullScreen();
            }
        }
    }

    public MyCollectActivity getHostActivity() {
        // A different host type throws ClassCastException here, which enterFullScreen and
        // exitFullScreen catch.
        return (MyCollectActivity) getActivity();
    }

    @Override
    public void onPageHidden() {
        if (initialized && adapter != null) {
            adapter.stopVideo();
        }
    }

    @Override
    public void onPageShown() {
        if (!initialized) {
            return;
        }
    }

    @Override
    public void onHostPause() {
        if (initialized && adapter != null && !adapter.isVideoSupported()) {
            // This remembers whether a video was playing so that onHostResume can resume it.
            // Otherwise the video is stopped.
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
        // Resumes only a video that onHostPause paused, then clears the flag so a later resume
        // does nothing.
        if (initialized && adapter != null && wasPlaying) {
            adapter.resumeVideo();
            wasPlaying = false;
        }
    }

    @Override
    public void onHostDestroy() {
        if (initialized && adapter != null) {
            adapter.stopVideo();
        }
    }

    @Override
    public boolean onHostBackPressed() {
        // Returns false once it has handled back in full screen: a portrait video leaves at once,
        // and a landscape one asks for portrait and leaves through onConfigurationChanged.
        // Otherwise it returns true.
        if (fullScreenGroup.getVisibility() == View.VISIBLE) {
            if (isPortraitVideo) {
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
            // Back and the full-screen button share the exit path used by onHostBackPressed.
            case R.id.back_image_btn:
            case R.id.full_screen_image:
                if (isPortraitVideo) {
                    exitFullScreen();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.playend_layout:
                // Tapping the end overlay hides it and resets the player in the row.
                playEndLayout.setVisibility(View.GONE);
                adapter.resetVideoView();
                break;
            case R.id.playend_next_tv:
                playEndLayout.setVisibility(View.GONE);
                adapter.resetVideoView();
                // Next marks the following playable row to play in full screen.
                playNextVideo(playPosition, true);
                break;
            case R.id.playend_share_tv:
                // Share first leaves full screen, then shares the row at playPosition if it is
                // still in range.
                if (isPortraitVideo) {
                    exitFullScreen();
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                playEndLayout.setVisibility(View.GONE);
                adapter.resetVideoView();
                if (playPosition >= 0 && playPosition < videoList.size()) {
                    ShowPutianMainBO item = videoList.get(playPosition);
                    showShareMenu(v, item.shareTitle, item.shareText, item.img_url, item.link_url);
                }
                break;
        }
    }

    /**
     * -1 when no row is known to play. It is set by onVideoPlay, cleared by onScroll when the row
     * scrolls away, and read by the end-overlay actions.
     */
    private int playPosition = -1;
    private Handler uiHandler = new Handler();

    private int playNextVideo(int currentPosition, boolean isFullScreen) {
        // Scans forward from the row after currentPosition for display_type 13 or 16 and marks the
        // first hit with bPlayFullScreen or bPlay, by isFullScreen. Example: types 13, 5, 16 with
        // currentPosition 0 return 2. It returns -1 with a toast when none follows, and -1 without
        // one when currentPosition is negative.
        int position = -1;
        if (currentPosition >= 0) {
            try {
                for (int i = currentPosition + 1; i < videoList.size(); i++) {
                    if (videoList.get(i).display_type == 13 || videoList.get(i).display_type == 16) {
                        position = i;
                        if (isFullScreen) {
                            videoList.get(i).bPlayFullScreen = true;
                        } else {
                            videoList.get(i).bPlay = true;
                        }
                        break;
                    }
                }
                if (position > -1) {
                    // The row is scrolled into view first, and the adapter refresh runs 100 ms
                    // later on uiHandler.
                    listView.setSelection(position);
                    uiHandler.postDelayed(new Runnable() {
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
        }
        return position;
    }

    private void showShareMenu(View view, final String title, final String shareText, final String imgUrl, final String linkUrl) {
        shareTitle = title;
        shareContent = shareText;
        shareImageUrl = imgUrl;
        shareLinkUrl = linkUrl;
        // The popup is built once. Its click handler reads the title and links stored by the
        // latest call, and setShareInfo gets the same values.
        if (sharePopup == null) {
            sharePopup = new ShowPutianSharePopup(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // The two share targets send the same extras and differ only in
                        // share_type, "3" or "5". Any click in the popup then dismisses it.
                        case R.id.layout_weixin:
                            Intent wxIntent = new Intent(activity, ShareActivity.class);
                            wxIntent.putExtra("type", 6);
                            wxIntent.putExtra("module", 6);
                            wxIntent.putExtra("title", shareTitle);
                            wxIntent.putExtra("mShareTitle", shareTitle);
                            wxIntent.putExtra("mContent", shareContent);
                            wxIntent.putExtra("imageurl", shareImageUrl);
                            wxIntent.putExtra("linkurl", shareLinkUrl);
                            wxIntent.putExtra("store_id", 0);
                            wxIntent.putExtra("isSend", 0);
                            wxIntent.putExtra("share_type", "3");
                            UiUtils.startIntent(activity, wxIntent);
                            break;
                        case R.id.layout_weixinFriend:
                            Intent friendIntent = new Intent(activity, ShareActivity.class);
                            friendIntent.putExtra("type", 6);
                            friendIntent.putExtra("module", 6);
                            friendIntent.putExtra("title", shareTitle);
                            friendIntent.putExtra("mShareTitle", shareTitle);
                            friendIntent.putExtra("mContent", shareContent);
                            friendIntent.putExtra("imageurl", shareImageUrl);
                            friendIntent.putExtra("linkurl", shareLinkUrl);
                            friendIntent.putExtra("store_id", 0);
                            friendIntent.putExtra("isSend", 0);
                            friendIntent.putExtra("share_type", "5");
                            UiUtils.startIntent(activity, friendIntent);
                            break;
                    }
                    sharePopup.dismiss();
                }
            }, new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch dismisses the popup; returning false leaves the touch unconsumed.
                    sharePopup.dismiss();
                    return false;
                }
            }, false);
        }
        sharePopup.setShareInfo(0, 6, 6, title, shareText, imgUrl, linkUrl, 0, 0);
        sharePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onFullScreenToggle(SspVideoTextureView view, MediaController mc, boolean isToFullScreen) {
        if (initialized && view != null) {
            // The overlay layout is handed to the view before either branch runs.
            view.setFullScreenView(fullScreenLayout);
            // isToFullScreen switches full screen to another video. If the new video has the same
            // orientation kind as the last, swapVideoView moves it now. Otherwise the swap waits
            // in the pending fields for onConfigurationChanged. Example: a 544x960 video followed
            // by a 960x480 one leaves wasPortraitVideo true and isPortraitVideo false, so
            // landscape is requested.
            if (isToFullScreen) {
                if (wasPortraitVideo == isPortraitVideo) {
                    swapVideoView(view, mc);
                } else {
                    orientationChangePending = true;
                    pendingVideoView = view;
                    pendingController = mc;
                    if (isPortraitVideo) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } else {
                // The view and controller are saved first, because exitFullScreen and
                // enterFullScreen act on currentVideoView and fullScreenMediaController.
                currentVideoView = view;
                fullScreenMediaController = mc;

                playEndLayout.setVisibility(View.GONE);
                videoSizeTv.setVisibility(View.VISIBLE);
                // For a portrait video the move into the full-screen group happens directly. A
                // landscape video asks for rotation, and onConfigurationChanged then calls
                // enterFullScreen.
                if (fullScreenGroup.getVisibility() != View.VISIBLE) {
                    KeyboardUtils.hideSoftInput(activity);
                    if (isPortraitVideo) {
                        enterFullScreen();
                    } else {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    // When full screen is already showing, asking for portrait leads to
                    // exitFullScreen through onConfigurationChanged.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * This returns the current full-screen video to the list container it came from, then moves
     * newView out of its own parent into fullScreenGroup. It expects currentVideoView,
     * fullScreenMediaController and videoParentContainer to be set by an earlier enterFullScreen or
     * swap; otherwise it throws a NullPointerException.
     */
    public void swapVideoView(PLVideoTextureView newView, MediaController mc) {
        // The old video returns to its row with its own controller before the fields switch to the
        // new view; in the other order the new video would be returned to the old container.
        fullScreenGroup.removeAllViews();
        currentVideoView.setDisplayAspectRatio(1);
        videoParentContainer.addView(currentVideoView, ViewGroup.LayoutParams.MATCH_PARENT);
        currentVideoView.setMediaController(fullScreenMediaController);
        fullScreenMediaController.setAnchorView(currentVideoView);
        currentVideoView = newView;
        fullScreenMediaController = mc;

        playEndLayout.setVisibility(View.GONE);
        videoSizeTv.setVisibility(View.VISIBLE);
        // The new view's parent becomes videoParentContainer, so the next exit or swap returns the
        // video there.
        ViewGroup tempGroup = (ViewGroup) currentVideoView.getParent();
        tempGroup.removeAllViews();
        videoParentContainer = tempGroup;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        fullScreenGroup.addView(currentVideoView, params);
        currentVideoView.setDisplayAspectRatio(1);
        currentVideoView.setMediaController(mediaController);
        mediaController.setOnShownListener(new MediaController.OnShownListener() {
            @Override
            public void onShown() {
            }
        });
    }

    @Override
    public void onVideoPlay(int position) {
        playPosition = position;
        // An out-of-range position still sets playPosition but leaves the overlay text and
        // orientation untouched.
        if (playPosition >= 0 && playPosition < videoList.size()) {
            ImageLoader2.loadImage(context, videoList.get(playPosition).thumbnailUrl, blurView, R.drawable.shape_00000000_bg);
            wasPortraitVideo = isPortraitVideo;
            // A square video counts as portrait: 544x960 is portrait and 960x480 is landscape. The
            // old value moves into wasPortraitVideo first.
            isPortraitVideo = videoList.get(playPosition).width <= videoList.get(playPosition).height;
            titleTv.setText(videoList.get(playPosition).title);
            videoSizeTv.setText(videoList.get(playPosition).file_size);
        }
    }

    @Override
    public void onVideoEnd() {
        // The size label stays hidden until onFullScreenToggle or swapVideoView shows it again.
        playEndLayout.setVisibility(View.VISIBLE);
        videoSizeTv.setVisibility(View.GONE);
    }

    @Override
    public int onNextVideo(int currentPosition) {
        // The list variant, so the next playable row gets bPlay rather than bPlayFullScreen.
        return playNextVideo(currentPosition, false);
    }

    @Override
    public void onVideoShare(ShowPutianMainBO item) {
        showShareMenu(listView, item.shareTitle, item.shareText, item.img_url, item.link_url);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.media_controller:
                // Only media controller touches reach the gesture detector; returning false leaves
                // the event for the controller.
                gestureDetector.onTouchEvent(event);
                break;
        }
        return false;
    }

    /**
     * Each showLikeToast call builds a new object into one of these, and callers use the field
     * right after.
     */
    private com.ufreedom.uikit.g orangeToast;
    private com.ufreedom.uikit.g blueToast;

    /**
     * The flag picks the field and colour: true gives the orange one used by
     * toggleSubscribeWithAnim, false the blue one used by supportNews.
     */
    private void showLikeToast(boolean subscribe) {
        if (subscribe) {
            orangeToast = new com.ufreedom.uikit.g.a(activity)
                    .c(Color.parseColor("#FF6600")).d(40).a("+1").a(16)
                    .b(-42).a(new com.ufreedom.uikit.a.d()).i();
            orangeToast.a();
        } else {
            blueToast = new com.ufreedom.uikit.g.a(activity)
                    .c(Color.parseColor("#208BDD")).d(40).a("+1").a(16)
                    .b(-42).a(new com.ufreedom.uikit.a.d()).i();
            blueToast.a();
        }
    }

    private void toggleSubscribeWithAnim(final ShowPutianMainBO newsBean, final boolean subscribe, final ThumbsUpCountView countView) {
        // Requires login; otherwise a toast and gotoLogin. The request sends the row's userId as
        // be_member_id.
        if (!isLoggedIn()) {
            showToast("请先登录");
            gotoLogin();
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("be_member_id", newsBean.userId);
            ApiClient.postWithCallback(map, ServiceInterface.addCancelSubscribe, hashCode(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        String strBody = response.body();
                        if (!TextUtils.isEmpty(strBody)) {
                            strBody = RequestEncoder.decode(strBody);
                        }
                        ResultBO bo = ApiHelper.fromJson(strBody, ResultBO.class);
                        if (bo != null) {
                            // On result 1, every row by the same userId gets the new is_subscribe,
                            // so one follow updates all of that author's posts, and only a follow
                            // plays the orange animation on countView. Other results show the
                            // server message, and -10 also opens Login. A null parse shows a
                            // failure message; thrown exceptions are printed and dropped.
                            if (bo.getResultId() == 1) {
                                if (subscribe) {
                                    for (ShowPutianMainBO item : videoList) {
                                        if (item.userId == newsBean.userId) {
                                            item.is_subscribe = 1;
                                        }
                                    }
                                    newsBean.is_subscribe = 1;
                                    showLikeToast(true);
                                    orangeToast.a(countView);
                                } else {
                                    for (ShowPutianMainBO item : videoList) {
                                        if (item.userId == newsBean.userId) {
                                            item.is_subscribe = 0;
                                        }
                                    }
                                    newsBean.is_subscribe = 0;
                                }

                                countView.refresh();
                                adapter.notifyDataSetChanged();
                            } else {
                                UiUtils.showMessage(context, bo.getResultMsg());
                                if (bo.getResultId() == - 10) {
                                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                                }
                            }
                        } else {
                            UiUtils.showMessage(context, "获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    try {
                        UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Sends member_id rather than userId. On success it updates only this row and shows the
     * server's message.
     */
    private void updateSubscribe(final ShowPutianMainBO newsBean, final boolean subscribe) {
        if (!isLoggedIn()) {
            showToast("请先登录");
            gotoLogin();
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("be_member_id", newsBean.member_id);
            ApiClient.postWithCallback(map, ServiceInterface.addCancelSubscribe, hashCode(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        String strBody = response.body();
                        if (!TextUtils.isEmpty(strBody)) {
                            strBody = RequestEncoder.decode(strBody);
                        }
                        ResultBO bo = ApiHelper.fromJson(strBody, ResultBO.class);
                        if (bo != null) {
                            if (bo.getResultId() == 1) {
                                UiUtils.showMessage(context, bo.getResultMsg());
                                if (subscribe) {
                                    newsBean.is_subscribe = 1;
                                } else {
                                    newsBean.is_subscribe = 0;
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                UiUtils.showMessage(context, bo.getResultMsg());
                                if (bo.getResultId() == - 10) {
                                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                                }
                            }
                        } else {
                            UiUtils.showMessage(context, "获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    try {
                        UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void supportNews(final ShowPutianMainBO newsBean, final boolean isSupport, final ThumbsUpCountView countView, final boolean isFullScreen, final float rawX, final float rawY) {
        // There is no login check here; a server result of -10 opens Login instead. Success sets
        // is_support and moves supportCount by one, for example 4 becomes 5 on a like or 3 on an
        // unlike.
        HashMap<String, Object> map = new HashMap<>();
        map.put("newsId", newsBean.getId());
        ApiClient.postWithCallback(map, ServiceInterface.zanNews, hashCode(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    String strBody = response.body();
                    if (!TextUtils.isEmpty(strBody)) {
                        strBody = RequestEncoder.decode(strBody);
                    }
                    ResultBO bo = ApiHelper.fromJson(strBody, ResultBO.class);
                    if (bo != null) {
                        if (bo.getResultId() == 1) {
                            if (isSupport) {
                                newsBean.is_support = 1;
                                newsBean.supportCount++;
                                // In full screen a 100x100 icon is animated from the touch point,
                                // truncated to int, with the iv_fullzan view found under rootView.
                                // In the list the blue animation plays on countView.
                                if (isFullScreen) {
                                    View pathView = new ImageView(getActivity());
                                    pathView.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
                                    ((ImageView) pathView).setImageResource(R.drawable.icon_laud_full);
                                    com.ufreedom.a.d animatorPath = new c_2()
                                            .a(rootView.findViewById(R.id.iv_fullzan))
                                            .b(pathView)
                                            .a((int) rawX).b((int) rawY)
                                            .a(new CurvePathAnimation())
                                            .a();
                                    new b_2(getActivity()).a(animatorPath);
                                } else {
                                    showLikeToast(false);
                                    blueToast.a(countView);
                                }
                            } else {
                                newsBean.is_support = 0;
                                newsBean.supportCount--;
                            }
                            countView.refresh();
                            adapter.notifyDataSetChanged();
                        } else {
                            UiUtils.showMessage(context, bo.getResultMsg());
                            if (bo.getResultId() == - 10) {
                                UiUtils.startIntent(activity, new Intent(context, Login.class));
                            }
                        }
                    } else {
                        UiUtils.showMessage(context, "获取数据失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set to getNewsList before each list request, both by loadNewsList and by LoadMoreTask on its
     * worker thread.
     */
    private ServiceInterface newsUrl;

    private void loadNewsList() {
        // Reloads from page 1, 10 rows per page, category 2, and shows the loading state until the
        // reply arrives.
        loadDataView.showLoading();
        currentPage = 1;
        HashMap<String, Object> map = new HashMap<>();
        map.put("cid", 2);
        map.put("page", currentPage);
        map.put("prePage", 10);

        newsUrl = ServiceInterface.getNewsList;
        String params = RequestEncoder.encode(newsUrl, map);
        ApiClient.postAsync(params, newsUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String strBody) {
                super.onSuccess(strBody);
                loadDataView.showSuccess();
                // A non-empty body is decoded before parsing; an empty one goes to fromJson as it
                // is.
                if (!TextUtils.isEmpty(strBody)) {
                    strBody = RequestEncoder.decode(strBody);
                }
                ResultBO bo = ApiHelper.fromJson(strBody, ResultBO.class);
                if (bo != null) {
                    if (bo.getResultId() == 1) {
                        List<ShowPutianMainBO> strList = ApiHelper.fromJsonList(bo.getResultData(), new TypeToken<List<ShowPutianMainBO>>() {
                        }.getType());
                        // Server rows replace the list only when some came back.
                        if (strList != null && strList.size() > 0) {
                            videoList.clear();
                            videoList.addAll(strList);
                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                        } else {
                            loadDataView.showEmpty(); // 加载数据完毕，显示出无数据的View
                        }
                        // 在列表头部插入10条示例视频
                        for (int i = 0; i < 10; i++) {
                            // Each insert goes to index 0, so the loop order is reversed: i = 9
                            // ends at the head (type 16, 960x480, image and video index 4) and i =
                            // 0 ends at index 9, ahead of the server rows.
                            ShowPutianMainBO item = new ShowPutianMainBO();
                            // Even items are type 13 with size 544x960 and count as portrait
                            // (width <= height). Odd items are type 16 with size 960x480 and count
                            // as landscape. playNextVideo treats only types 13 and 16 as
                            // playable.
                            item.display_type = i % 2 == 0 ? 13 : 16;
                            // i % 5 cycles through the first five image and video URLs, so rows i
                            // and i + 5 share media.
                            item.thumbnailUrl = (String) ImagePreviewUtils.getImageUrls(false).get(i % 5);
                            item.key_name = (String) ImagePreviewUtils.getVideoUrls(false).get(i % 5);
                            item.width = i % 2 == 0 ? 544 : 960;
                            item.height = i % 2 == 0 ? 960 : 480;
                            videoList.add(0, item);
                        }
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                    } else if (bo.getResultId() == 0) {
                        loadDataView.showEmpty(); // 加载数据完毕，显示出无数据的View
                    } else if (bo.getResultId() == -10) {
                        // -10 shows the login-required state, opens Login and closes the host
                        // activity.
                        loadDataView.showLoginRequired();
                        UiUtils.showMessage(context, bo.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(context, Login.class));
                        UiUtils.closeActivity(activity);
                    }
                } else {
                    loadDataView.showError(); // 加载数据失败
                }
            }

            @Override
            public void onFailure(Throwable error, String result) {
                super.onFailure(error, result);
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                loadDataView.showError(); // 加载数据失败
            }
        });
    }

    /**
     * fetchPage runs on a worker thread with the blocking postSync, and onPageLoaded then runs on
     * the UI thread through onPostExecute. fetchPage reads currentPage, so the page number must be
     * raised before execute(), as both paging paths do.
     */
    private class LoadMoreTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPageLoaded((ResultBO) o);
        }

        protected ResultBO fetchPage(Object... params) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("cid", 2);
            map.put("page", currentPage);
            map.put("prePage", 10);

            newsUrl = ServiceInterface.getNewsList;
            String param = RequestEncoder.encode(newsUrl, map);
            String strBody = ApiClient.postSync(param, newsUrl);
            return ApiHelper.fromJson(strBody, ResultBO.class);
        }

        protected void onPageLoaded(ResultBO bo) {
            super.onPostExecute(bo);
            if (bo != null) {
                if (bo.getResultId() == 1) {
                    List<ShowPutianMainBO> strList = ApiHelper.fromJsonList(bo.getResultData(), new TypeToken<List<ShowPutianMainBO>>() {
                    }.getType());
                    // Rows are appended, so existing positions stay put. An empty page switches
                    // the footer to the no-more text, which stops later paging.
                    if (strList != null && strList.size() > 0) {
                        videoList.addAll(strList);
                        adapter.notifyDataSetChanged();
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(FooterText.NO_MORE_TEXT);
                        adapter.notifyDataSetChanged();
                    }
                    // 在列表尾部追加10条示例视频，已有各行的位置不变
                    for (int i = 0; i < 10; i++) {
                        // Appended in loop order, so i = 0 (type 13, 544x960) comes first and i =
                        // 9 last.
                        ShowPutianMainBO item = new ShowPutianMainBO();
                        item.display_type = i % 2 == 0 ? 13 : 16;
                        item.thumbnailUrl = (String) ImagePreviewUtils.getImageUrls(false).get(i % 5);
                        item.key_name = (String) ImagePreviewUtils.getVideoUrls(false).get(i % 5);
                        item.width = i % 2 == 0 ? 544 : 960;
                        item.height = i % 2 == 0 ? 960 : 480;
                        videoList.add(item);
                    }
                    adapter.notifyDataSetChanged();
                } else if (bo.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(FooterText.NO_MORE_TEXT);
                    adapter.notifyDataSetChanged();
                } else if (bo.getResultId() == -10) {
                    // -10 shows the message and opens Login but does not close the activity,
                    // unlike loadNewsList. For this and other non-null results currentPage stays
                    // raised.
                    UiUtils.showMessage(context, bo.getResultMsg());
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
            } else {
                // A null result, whether from a network failure or unparsable JSON, restores the
                // footer and the page number, so the scroll and footer paths retry that page.
                currentPage--;
                footerProgress.setVisibility(View.GONE);
                footerText.setText(footerDefaultText);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
            }
            // Reached on every path, so paging is unblocked even after a failure.
            isLoadingMore = 0;
        }
    }
}
