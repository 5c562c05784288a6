/*
 * Shows one member's posts as a paged ListView with a tappable footer. The first page is fetched
 * asynchronously by loadPosts, which replaces the shared posts list. Later pages come from
 * LoadMoreTask, which makes a synchronous request off the main thread and appends to the same
 * list. Like, follow and share actions from ShowPutianAdapter post to the server and, on result
 * code 1, change the in-memory posts and re-notify the adapter. Video callbacks from the adapter
 * track playPosition and forward to the hosting PersonalCenterMainActivity, while the host
 * lifecycle hooks pause, resume or stop playback; App static flags carry reply and visit counts
 * back from the detail screen.
 */
package com.calmevio.putianapp.activity.personalcenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.util.Logger;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.ShareActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianMainFragment;
import com.calmevio.putianapp.activity.showputian2.ShowPutianAdapter;
import com.calmevio.putianapp.base.BaseFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.views.SspVideoTextureView;
import com.calmevio.putianapp.widget.MediaController;
import com.calmevio.putianapp.widget.praiseView.ThumbsUpCountView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心-会员帖子列表
 */
public class PersonalCenterShowPutianFragment extends BaseFragment  implements ShowPutianAdapter.PlaybackCallback,PageController {

    /**
     * Inflated once and kept, so later onCreateView calls return the same view without running
     * initViews or the first load again.
     */
    private View rootView;
    /**
     * Set from getActivity in onCreate; the Login and ShareActivity intents below use it, while
     * most other UI calls use hostActivity.
     */
    protected FragmentActivity activity;
    private View progressLayout;
    private View noDataLayout;
    private ListView listView;
    /**
     * Captured in onCreateView before initViews, which needs it to inflate the footer and build
     * the adapter.
     */
    private FragmentActivity hostActivity;
    /**
     * Rebuilt on every showThumbsHint(true) call and read right after it, so the field only holds
     * the most recent instance.
     */
    private com.ufreedom.uikit.g orangeHint;
    private com.ufreedom.uikit.g blueHint;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    private ShowPutianAdapter adapter;
    private View footerView;
    /**
     * One-based page number sent with each request; only the two load-more triggers change it,
     * each adding one before a LoadMoreTask starts, and loadPosts sends it unchanged.
     */
    private int page = 1;
    /**
     * True from LoadMoreTask.onPreExecute until its onPostExecute; both load-more triggers check
     * it so only one page request runs at a time.
     */
    private boolean loadingMore = false;
    /**
     * The same list instance is handed to the adapter and only ever cleared, appended or edited in
     * place, so notifyDataSetChanged is enough to show changes.
     */
    private List<ShowPutianMainBO> posts = new ArrayList<ShowPutianMainBO>();
    /**
     * List position of the post last opened; onResume uses it to update that post's counters after
     * the detail screen closes.
     */
    private int clickedPosition;
    /**
     * A value of -1 means nothing is playing; onVideoPlay sets it and onScroll resets it when the
     * playing row leaves the screen.
     */
    private int playPosition = -1;//播放的位置
    /**
     * Used only to post the delayed adapter refresh in playNextVideo.
     */
    private Handler handler = new Handler();
    /**
     * Created on first use in showShareMenu and reused afterwards.
     */
    private com.calmevio.putianapp.activity.showputian.ShowPutianSharePopup sharePopup;
    /**
     * Supplied through setMemberContext and passed to the adapter constructor in initViews.
     */
    private DisplayMetrics displayMetrics;
    private int memberId;
    /**
     * The footer's text as inflated from the layout, saved before it is ever changed so a finished
     * page can put it back.
     */
    private CharSequence footerMoreLabel;
    /**
     * These four fields hold the values of the latest showShareMenu call; the popup's click
     * listener reads them when a share target is tapped.
     */
    private String shareTitle;
    private String shareContent;
    private String shareImageUrl;
    private String shareLinkUrl;

    /**
     * 传入会员ID和屏幕参数
     */
    public void setMemberContext(int memberId, DisplayMetrics displayMetrics){
        // Must be called before the view is created, because initViews passes displayMetrics to
        // the adapter and loadPosts sends memberId; it also sets the static
        // ShowPutianMainFragment.scrollIdle flag to true.
        this.memberId = memberId;
        this.displayMetrics = displayMetrics;
        ShowPutianMainFragment.scrollIdle = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The null check makes view setup and the first request happen once per fragment instance,
        // even if the view is requested again.
        if (rootView == null) {
            hostActivity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_personal_center_show_putian, container, false);
            initViews();
            // Set before loadPosts so the host lifecycle hooks, which check this flag, act from
            // here on.
            isViewCreated = true;
            loadPosts();
        }
        return rootView;
    }

    private void initViews() {
        progressLayout = rootView.findViewById(R.id.progress_layout);
        noDataLayout = rootView.findViewById(R.id.layout_no_data);

        rootView.findViewById(R.id.no_data_text_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying from the empty state runs the full first-page load again with the
                // current page value.
                loadPosts();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.personal_listview);
        // The footer is inflated without a parent and added before setAdapter, as ListView
        // required on older platform versions for footers to appear.
        footerView = LayoutInflater.from(hostActivity).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        // Saved now, while it still holds the layout's text, because the load-more code later
        // overwrites it with the loading or no-more text.
        footerMoreLabel = footerMoreText.getText();
        listView.addFooterView(footerView);

        // The adapter receives the posts list itself, so every later change to posts shows up
        // after notifyDataSetChanged.
        adapter = new ShowPutianAdapter(hostActivity, posts, displayMetrics, false);
        adapter.setItemListener(new ShowPutianAdapter.ItemActionListener() {
            @Override
            public void onToggleLike(ShowPutianMainBO item, boolean bLike, ThumbsUpCountView thumbsUpCountView) {
                // The adapter's plain like toggle is routed to subscribeByUser, which posts to
                // addCancelSubscribe; the variant with touch coordinates goes to praiseNews
                // instead.
                subscribeByUser(item, bLike, thumbsUpCountView);
            }

            @Override
            public void onToggleLikeAt(ShowPutianMainBO item, boolean bLike, ThumbsUpCountView thumbsUpCountView, boolean isFullScreen, float touchX, float touchY) {
                praiseNews(item, bLike, thumbsUpCountView, isFullScreen, touchX, touchY);
            }

            @Override
            public void onShare(ShowPutianMainBO item) {
                // The popup is anchored to the list view, and its share values come from the
                // tapped item.
                showShareMenu(listView,item.shareTitle,
                        item.shareText, item.img_url, item.link_url);
            }

            @Override
            public void onFollow(ShowPutianMainBO item, boolean bFollow) {
                subscribeByMember(item,bFollow);
            }
        });
        // Registering this fragment lets the adapter report play, full-screen, next-video and
        // share events through the PlaybackCallback methods below.
        adapter.setPlaybackCallback(this);
        adapter.setOldMode(true);

        listView.setAdapter(adapter);

        footerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A page is requested only when none is loading and the footer does not show
                // FooterText.NO_MORE; that text is set once the server reports no more data, which
                // turns both triggers off.
                if (!loadingMore && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                    // The page number goes up before the task starts, because getPostList reads
                    // page on the background thread.
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING);
                    new LoadMoreTask().execute();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer is counted in getCount, so with 10 posts the count is 11 and the
                // check passes only when position 10, the footer, is the last visible row and
                // scrolling has stopped.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Both the footer tap and the scroll trigger can start a LoadMoreTask; neither
                    // starts one while another is loading.
                    if (!loadingMore && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                        page++;
                        // Unlike the footer tap, this trigger also makes the footer visible before
                        // loading.
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        footerMoreText.setText(FooterText.LOADING);
                        new LoadMoreTask().execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only checked while a video is playing; positions from the adapter match list
                // positions because the list has no header views.
                if(playPosition != -1 && adapter!=null){
                    Logger.debug("strbody","playPosition = " + playPosition + "; first = " + firstVisibleItem + "; last = " + (firstVisibleItem+visibleItemCount));
                    // Example: with first visible 5 and 5 rows shown (5 to 9), a playing position
                    // of 3 gives 4 < 5 and pauses, and 10 gives 10 > 9 and pauses; position 4
                    // gives 5 < 5, which is false, so it keeps playing one row above the screen.
                    if(playPosition + 1 < firstVisibleItem || playPosition > firstVisibleItem + visibleItemCount-1){//当滑出或者滑进屏幕
                        adapter.pauseAndShowCover();
                        // Resetting to -1 stops this check from pausing again on every later
                        // scroll event.
                        playPosition = -1;
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and flag are read by onResume when this screen comes back from the
                // detail activity.
                clickedPosition = position;
                App.centerDetailOpened = true;

                Intent intent = new Intent(hostActivity, ShowPutianDetialActivityNew.class);
                // The detail activity receives only the post id, under the key data.
                intent.putExtra("data", posts.get(position).getId());
                UiUtils.startIntent(hostActivity, intent);
            }
        });

    }

    /**
     * Builds a new object with the same chain of calls for both cases, differing only in the color
     * string, and stores it in orangeHint or blueHint; callers then call a(view) on that field, so
     * this must run first.
     */
    private void showThumbsHint(boolean isRed) {
        if(isRed) {
            orangeHint = new com.ufreedom.uikit.g.a(hostActivity)
                    .c(Color.parseColor("#FF6600"))
                    .d(40)
                    .a("+1").a(16)
                    .b(-42).a(new com.ufreedom.uikit.a.d()).i();
            orangeHint.a();
        }else{
            blueHint = new com.ufreedom.uikit.g.a(hostActivity)
                    .c(Color.parseColor("#208BDD"))
                    .d(40)
                    .a("+1").a(16)
                    .b(-42).a(new com.ufreedom.uikit.a.d()).i();
            blueHint.a();
        }
    }
    /**
     * Follows or unfollows the author given by item.userId through addCancelSubscribe; the
     * response body is decoded when not empty and parsed as ResultBO, and result 1 updates the
     * local state.
     */
    private void subscribeByUser(final ShowPutianMainBO item, final boolean subscribe, final ThumbsUpCountView thumbsUpCountView) {

        // Without a login no request is sent; the user gets a toast and is sent to the login
        // screen.
        if (!isLoggedIn()) {
            showToast("请先登录");
            gotoLogin();
        } else {
            final HashMap<String, Object> maps = new HashMap<String, Object>();
            maps.put("be_member_id", item.userId);
            ApiClient.postWithCallback(maps, ServiceInterface.addCancelSubscribe, hashCode(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String result;

                    try {
                        result = response.body();
                        if (!TextUtils.isEmpty(result)) {

                            result = RequestEncoder.decode(result);
                        }

                        ResultBO resultBO = ApiHelper.fromJson(result,
                                ResultBO.class);
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {

                                if (subscribe) {

                                    // Every loaded post by the same userId gets the new flag, so
                                    // all of that author's rows change together, not just the
                                    // tapped one.
                                    for (ShowPutianMainBO post : posts) {
                                        if (post.userId == item.userId) {
                                            post.is_subscribe = 1;
                                        }
                                    }
                                    item.is_subscribe = 1;
                                    // showThumbsHint must come first because it assigns
                                    // orangeHint, which the next line uses; unsubscribing shows no
                                    // hint.
                                    showThumbsHint(true);
                                    orangeHint.a(thumbsUpCountView);

                                } else {

                                    for (ShowPutianMainBO post : posts) {
                                        if (post.userId == item.userId) {
                                            post.is_subscribe = 0;
                                        }
                                    }
                                    item.is_subscribe = 0;

                                }

                                // The tapped count view is refreshed directly, and the adapter is
                                // notified so other rows by the same author redraw.
                                thumbsUpCountView.refresh();

                                adapter.notifyDataSetChanged();

                            } else {
                                UiUtils.showMessage(hostActivity, resultBO.getResultMsg());

                                // A result of -10 opens the login screen after the server message
                                // is shown; any other failing code only shows the message.
                                if (resultBO.getResultId() == -10) {
                                    UiUtils.startIntent(activity, new Intent(
                                            hostActivity, Login.class));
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
     * Sends item.member_id instead of userId and changes only the passed item, not other posts by
     * the same member; on success it also shows the server's message.
     */
    private void subscribeByMember(final ShowPutianMainBO item, final boolean subscribe) {

        if (!isLoggedIn()) {
            showToast("请先登录");
            gotoLogin();
        } else {
            final HashMap<String, Object> maps = new HashMap<String, Object>();
            maps.put("be_member_id", item.member_id);
            ApiClient.postWithCallback(maps, ServiceInterface.addCancelSubscribe, hashCode(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String result;

                    try {
                        result = response.body();
                        if (!TextUtils.isEmpty(result)) {

                            result = RequestEncoder.decode(result);
                        }

                        ResultBO resultBO = ApiHelper.fromJson(result,
                                ResultBO.class);
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                UiUtils.showMessage(hostActivity, resultBO.getResultMsg());

                                if (subscribe) {

                                   item.is_subscribe = 1;

                                } else {

                                    item.is_subscribe = 0;

                                }

                                adapter.notifyDataSetChanged();

                            } else {
                                UiUtils.showMessage(hostActivity, resultBO.getResultMsg());

                                if (resultBO.getResultId() == -10) {
                                    UiUtils.startIntent(activity, new Intent(
                                            hostActivity, Login.class));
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
     * Sends the post id to zanNews with no login check on this side; on result 1 it flips
     * is_support and moves supportCount by one, for example from 7 to 8 on a like or from 7 to 6
     * on an unlike.
     */
    private void praiseNews(final ShowPutianMainBO item, final boolean bLike, final ThumbsUpCountView thumbsUpCountView, final boolean isFullScreen, final float touchX, final float touchY) {

        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("newsId", item.getId());
        ApiClient.postWithCallback(maps, ServiceInterface.zanNews, hashCode(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result;

                try {
                    result = response.body();
                    if (!TextUtils.isEmpty(result)) {

                        result = RequestEncoder.decode(result);
                    }

                    ResultBO resultBO = ApiHelper.fromJson(result,
                            ResultBO.class);
                    if (resultBO != null) {
                        if (resultBO.getResultId() == 1) {

                            if (bLike) {

                                item.is_support = 1;
                                item.supportCount = item.supportCount + 1;
                                // In full screen the animation is drawn by the host activity at
                                // the touch point; otherwise the blue hint is built and attached
                                // to the count view.
                                if(isFullScreen) {
                                    try {
                                        // Wrapped in try because getMainActivity casts the host,
                                        // and any exception there only skips the animation.
                                        getMainActivity().showZanAnimation(touchX, touchY);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    showThumbsHint(false);
                                    blueHint.a(thumbsUpCountView);
                                }

                            } else {

                                item.is_support = 0;
                                item.supportCount = item.supportCount - 1;

                            }

                            thumbsUpCountView.refresh();

                            adapter.notifyDataSetChanged();

                        } else {
                            UiUtils.showMessage(hostActivity, resultBO.getResultMsg());

                            if (resultBO.getResultId() == -10) {
                                UiUtils.startIntent(activity, new Intent(
                                        hostActivity, Login.class));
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
     * Set once in onCreateView; the lifecycle hooks and video methods check it so they do nothing
     * before the views exist.
     */
    private boolean isViewCreated;

    /**
     * Shows only the progress view while the first request runs, with 10 posts per page for
     * memberId, encoded with RequestEncoder under the getMemberPostList name.
     */
    private void loadPosts(){
        progressLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("page", page);
        postData.put("prePage", 10);
        postData.put("member_id",memberId);

        String postValue = RequestEncoder.encode(ServiceInterface.getMemberPostList,
                postData);
        ApiClient.postAsync(postValue, ServiceInterface.getMemberPostList,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // The progress view is hidden for every response before the result code is
                        // examined.
                        progressLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                        ResultBO resultBO;
                        if (!TextUtils.isEmpty(content)) {
                            content = RequestEncoder.decode(content);
                        }

                        resultBO = ApiHelper.fromJson(content,
                                ResultBO.class);
                        if (resultBO != null) {
                            // Result 1 with data shows the list; 1 with no data and 0 show the
                            // empty view; -10 shows the empty view, opens login and closes the
                            // host; any other code leaves both the list and the empty view hidden.
                            if (resultBO.getResultId() == 1) {

                                List<ShowPutianMainBO> resultDataList = ApiHelper
                                        .fromJsonList(resultBO.getResultData(),
                                                new TypeToken<List<ShowPutianMainBO>>() {
                                                }.getType());

                                if (resultDataList != null && resultDataList.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    // The list is emptied and refilled rather than replaced,
                                    // keeping the instance the adapter holds.
                                    posts.clear();
                                    posts.addAll(resultDataList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    UiUtils.showMessage(hostActivity, "暂无数据");
                                }

                            } else if (resultBO.getResultId() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                UiUtils.showMessage(hostActivity, resultBO.getResultMsg());

                            } else if (resultBO.getResultId() == -10) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                UiUtils.showMessage(hostActivity, resultBO.getResultMsg());
                                UiUtils.startIntent(hostActivity, new Intent(
                                        hostActivity, Login.class));
                                // The host activity is closed right after the login screen is
                                // started.
                                UiUtils.closeActivity(hostActivity);

                            }
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // A failed request leaves the list hidden and shows the empty view with
                        // its refresh button.
                        progressLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧");
                    }
                });
    }
    @Override
    public void onResume() {
        // The flag is cleared first, so a later resume that did not come from the detail screen
        // changes no counts.
        if (App.centerDetailOpened){
            App.centerDetailOpened = false;
            if (App.postReplied) {
                // The bounds check keeps a stale clickedPosition from indexing past the list.
                if (posts != null && clickedPosition < posts.size()) {
                    // On return from the detail screen, App.addedReplyCount is added to the clicked post's
                    // reply count and then reset to 0 so the same amount is never added twice.
                    posts.get(clickedPosition).setReplyCount(posts.get(clickedPosition).getReplyCount()+App.addedReplyCount);
                    App.addedReplyCount = 0;
                    // Example: with App.addedReplyCount at 2 and a post showing 5 replies and 30
                    // visits, the post ends at 7 replies and 31 visits, and the shared counter
                    // goes back to 0.
                    posts.get(clickedPosition).setVisitNum(posts.get(clickedPosition).getVisitNum()+1);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Without a reply, only a post marked visited gets its visit count raised by one.
                if (App.postVisited&&posts != null&&clickedPosition < posts.size()) {
                    posts.get(clickedPosition).setVisitNum(posts.get(clickedPosition).getVisitNum()+1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        super.onResume();
    }

    public PersonalCenterMainActivity getMainActivity(){
        // The cast fails with ClassCastException whenever the fragment sits in any other activity.
        return (PersonalCenterMainActivity) getActivity();
    }

    @Override
    public boolean onHostBackPressed() {
        // Returns true in every case and does nothing else.
        return true;
    }

    @Override
    public void onPageHidden() {
        if (isViewCreated && adapter != null){
            // Hiding the page stops the adapter's video rather than pausing it, so it is not
            // resumed by onHostResume.
            adapter.stopVideo();
        }
    }

    private boolean playbackPending;
    @Override
    public void onHostPause() {
        // Only runs when the adapter reports no video support; the host's full-screen layout
        // visibility is passed to isPlayingVideo to decide between pause and stop.
        if (isViewCreated && adapter != null && !adapter.isVideoSupported()) {
            // Whether playback should resume later is decided here; onHostResume resumes only
            // when this was true and then clears it, so a pause is resumed at most once.
            playbackPending = adapter.isPlayingVideo(getMainActivity().fullScreenLayout.getVisibility() == View.VISIBLE);
            if (playbackPending) {
                adapter.pauseVideo();
            } else {
                adapter.stopVideo();
            }
        }
    }

    @Override
    public void onHostResume() {
        // Does nothing unless onHostPause paused a playing video.
        if (isViewCreated && adapter != null && playbackPending) {
            adapter.resumeVideo();
            playbackPending = false;
        }
    }

    @Override
    public void onHostDestroy() {

        // The host being destroyed stops any video held by the adapter.
        if (isViewCreated && adapter != null){
            adapter.stopVideo();
        }
    }

    @Override
    public void onPageShown() {
        if(!isViewCreated) return;
    }

    /**
     *加载更多数据
     */
    private class LoadMoreTask extends AsyncTask {

        /**
         * Runs on the main thread before the background step, so a second trigger arriving in the
         * meantime already sees loadingMore as true.
         */
        @Override
        protected void onPreExecute() {
            loadingMore = true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread; the request is synchronous and reads the current page.
            return getPostList(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Back on the main thread, the flag is cleared before the result is applied to the
            // footer and list.
            loadingMore = false;
            produceData((ResultBO) result);
        }

        /**
         * Builds the same request body as loadPosts, with the page already raised by the trigger
         * that started this task.
         */
        protected ResultBO getPostList(Object... params) {

            HashMap<String, Object> postData = new HashMap<String, Object>();
            postData.put("page", page);
            postData.put("prePage", 10);
            postData.put("member_id",memberId);


            String postValue = RequestEncoder.encode(ServiceInterface.getMemberPostList,
                    postData);
            // The blocking call is allowed here because it runs inside doInBackground, off the
            // main thread.
            String contentStr = ApiClient.postSync(postValue,ServiceInterface.getMemberPostList);
            // As in loadPosts, only a non-empty response is decoded before parsing.
            if (!TextUtils.isEmpty(contentStr)) {
                contentStr = RequestEncoder.decode(contentStr);
            }
            // May return null, which produceData treats as a network failure.
            ResultBO resultBO = ApiHelper.fromJson(contentStr, ResultBO.class);
            return resultBO;
        }

        @SuppressWarnings("unchecked")
        protected void produceData(ResultBO resultBO) {
            super.onPostExecute(resultBO);
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {

                    List<ShowPutianMainBO> resultDataList = ApiHelper
                            .fromJsonList(resultBO.getResultData(),
                                    new TypeToken<List<ShowPutianMainBO>>() {
                                    }.getType());

                    // Pages are appended; an empty page shows a message but leaves the footer
                    // loadable, so another load can still be triggered.
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(footerMoreLabel);
                    if (resultDataList != null && resultDataList.size() > 0) {
                        posts.addAll(resultDataList);
                        adapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(hostActivity, "暂无数据");
                    }
                } else if (resultBO.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    // Writing NO_MORE into the footer is the marker both load-more triggers
                    // compare against, so no further pages are requested after this.
                    footerMoreText.setText(FooterText.NO_MORE);
                    adapter.notifyDataSetChanged();

                } else if (resultBO.getResultId() == -10) {
                    UiUtils.showMessage(hostActivity, resultBO.getResultMsg());
                    UiUtils.startIntent(hostActivity, new Intent(
                            hostActivity, Login.class));

                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE);
                // A failed page request is treated like the end of the list, so the footer stops
                // offering more.
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧");
            }
        }
    }

    /**
     * Searches forward from position + 1 for the first post whose display_type is 13 or 16, flags
     * it to play (full screen or inline), scrolls to it and returns its index; for example, with
     * types 1, 13, 2, 16 and position 1 it skips index 2 and returns 3.
     */
    private int playNextVideo(int position, boolean isFullScreen) {
        int result = -1;
        // A negative position returns -1 with no search and no toast.
        if(position >=0){
            try {
                for(int i= position + 1;i<posts.size();i++) {
                    if (posts.get(i).display_type == 13 || posts.get(i).display_type == 16) {
                        result = i;
                        if(isFullScreen){
                            posts.get(i).bPlayFullScreen = true;
                        }else {
                            posts.get(i).bPlay = true;
                        }
                        break;
                    }
                }
                if (result > -1) {
                    listView.setSelection(result);
                    // The adapter is notified of the flag set above only after 100 ms on the
                    // handler, after setSelection has been requested.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    },100);
                    return result;
                } else {
                    // When no later video exists the method shows a toast and returns -1.
                    showToast("没有下一个了");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void showShareMenu(View rootView, final String title, final String content, final String imageUrl, final String linkUrl) {
        // The popup is created once and keeps the listener built on first use; its click
        // handler reads the values stored here, and setShareInfo below supplies them too.
        shareTitle = title;
        shareContent = content;
        shareImageUrl = imageUrl;
        shareLinkUrl = linkUrl;
        // The popup and its listeners are built only once, the first time a share is requested.
        if (sharePopup == null) {
            sharePopup = new com.calmevio.putianapp.activity.showputian.ShowPutianSharePopup(hostActivity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two targets build the same ShareActivity intent and differ only in
                    // share_type, 3 or 5; any other id just dismisses the popup.
                    switch (v.getId()) {
                        case R.id.layout_weixin:
                            Intent intent3 = new Intent(activity, ShareActivity.class);
                            intent3.putExtra("type", 6);
                            intent3.putExtra("module", 6);//微信分享
                            intent3.putExtra("title", shareTitle);
                            intent3.putExtra("mShareTitle", shareTitle);
                            intent3.putExtra("mContent", shareContent);
                            intent3.putExtra("imageurl", shareImageUrl);
                            intent3.putExtra("linkurl", shareLinkUrl);
                            intent3.putExtra("store_id", 0);
                            intent3.putExtra("isSend", 0);
                            intent3.putExtra("share_type", "3");
                            UiUtils.startIntent(activity, intent3);
                            break;
                        case R.id.layout_weixinFriend:
                            Intent intent = new Intent(activity, ShareActivity.class);
                            intent.putExtra("type", 6);
                            intent.putExtra("module", 6);//微信朋友圈分享
                            intent.putExtra("title", shareTitle);
                            intent.putExtra("mShareTitle", shareTitle);
                            intent.putExtra("mContent", shareContent);
                            intent.putExtra("imageurl", shareImageUrl);
                            intent.putExtra("linkurl", shareLinkUrl);
                            intent.putExtra("store_id", 0);
                            intent.putExtra("isSend", 0);
                            intent.putExtra("share_type", "5");
                            UiUtils.startIntent(activity, intent);
                            break;
                    }
                    // The popup is dismissed after every click, whichever view was tapped.
                    sharePopup.dismiss();
                }
            }, new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the touch event carry on after the popup is dismissed.
                    sharePopup.dismiss();
                    return false;
                }
            }, false);
        }
        sharePopup.setShareInfo(0, 6, 6, title, content, imageUrl, linkUrl, 0, 0);

        // The popup is shown at the bottom centre of the window that holds the given view.
        sharePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onFullScreenToggle(SspVideoTextureView view, MediaController mediaController, boolean bChange) {
        try {
            // Full-screen changes are handled by the host activity, and an exception from the cast
            // or the call is only printed.
            getMainActivity().attachVideoView(view, mediaController, bChange);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoPlay(int position) {
        // The position is stored even when out of range; the host's video info is updated only for
        // a valid index.
        playPosition = position;
        if(playPosition>=0 && playPosition < posts.size()){
            try {
                getMainActivity().updateVideoInfo(posts.get(playPosition).width,
                        posts.get(playPosition).height,
                        posts.get(playPosition).title,
                        posts.get(playPosition).file_size,
                        posts.get(playPosition).thumbnailUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoEnd() {
        try {
            // When a video ends the host reapplies its immersion bar setup, with failures only
            // printed.
            getMainActivity().initImmersionBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onNextVideo(int currentPos) {
        // Next-video requests from the adapter always play inline, never full screen.
        return playNextVideo(currentPos, false);
    }

    @Override
    public void onVideoShare(ShowPutianMainBO item) {
        // Sharing from the video player opens the same popup, anchored to the list view.
        showShareMenu(listView,item.shareTitle,item.shareText,item.img_url,item.link_url);
    }

    /**
     * 重置视频播放
     */
    public void releasePlayer() {
        try {
            // Before the view exists this does nothing; after that any exception from resetting
            // the video view is printed and ignored.
            if(isViewCreated ) {
                adapter.resetVideoView();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 重置后全屏播放下一个视频
     */
    public void restartPlayback() {
        try {
            if(isViewCreated) {
                adapter.resetVideoView();
                // Plays the next video after playPosition in full screen; if playPosition is -1,
                // nothing is searched and no toast appears.
                playNextVideo(playPosition, true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 分享当前视频
     */
    public void shareCurrentVideo() {
        // The video view is reset before the position check, so it happens even when no valid
        // video is playing; the popup is anchored to the fragment's root view.
        adapter.resetVideoView();
        if(playPosition>=0 && playPosition< posts.size()){
            ShowPutianMainBO item = posts.get(playPosition);
            showShareMenu(rootView,item.shareTitle,item.shareText,item.img_url,item.link_url);
        }
    }
}
