/*
 * Shows a voting campaign's entries in a multi-column list, with page turning, keyword search, and
 * buttons that open the post editors, the ranking and the vote rules. initView reads the vote id,
 * builds the title bar, animations and list, then calls loadVoteInfo. On success, bindVoteInfo
 * sets the title and rules, creates the adapter and refills postList from the response. Later page
 * turns and searches go through loadPostList, which replaces postList with one page from the
 * server. currentPage, totalPages, keyword and lastPage are shared by both loaders, and
 * loadPostList reads round data that only a successful loadVoteInfo provides. onActivityResult
 * reloads after a post is submitted and updates vote counts after a vote.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianCampaignBO;
import com.calmevio.putianapp.model.ShowPutianVoteInfoBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.pulltolistview.MultiColumnListView;
import com.calmevio.putianapp.pulltolistview.PLA_AbsListView;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowPutianCampaignActivityNew extends BaseActivity {
    /**
     * Static flags shared across instances; this class only reads and clears them in
     * onActivityResult for request code 9, where votedPosition picks the postList index to mark as
     * voted.
     */
    public static boolean voted = false;
    public static int votedPosition = 0;
    /**
     * Same object as this; assigned in initView before initAnimations, because animation loading
     * and every listener use it.
     */
    private Activity activity;
    private View progressLayout;
    private View noDataLayout;
    private Button retryButton; //重试控件
    private ImageView backIcon;
    private TextView titleText; //标题
    private ImageView searchIcon; //搜索图标
    private LinearLayout searchLayout; //搜索布局
    private EditText searchEdit; //搜索文本框
    private ImageView deleteIcon; //删除搜索内容图标
    private Button confirmButton; //搜索按钮
    private Animation pushTopInAnim; //往上移动展示动画
    private Animation pushTopOutAnim; //往上移动隐藏动画
    private LinearLayout addLayout;
    private ImageView addIcon;
    //排名
    private Button btnRank;
    private RelativeLayout floatLayout; //上下翻页布局
    private Button upPageButton, downPageButton; //上翻页按钮，下翻页按钮
    private Animation rightInAnim; //翻页按钮往右移动展示动画
    private Animation rightOutAnim; //翻页按钮往右移动隐藏动画
    /**
     * Page number starting at 1, sent as "page" to the post-list request; reset to voteInfo.page
     * whenever vote info is bound.
     */
    private int currentPage = 1; //当前的页数
    /**
     * Taken from voteInfo.pages; the page-down paths compare with equality only, so currentPage
     * must never pass this value.
     */
    private int totalPages; //总页数
    /**
     * Sent as the "prePage" parameter of every post-list request.
     */
    private int pageSize = 10;
    /**
     * Set to 1 only after a post is submitted (request 8, result 100); it is sent as "last_page"
     * and, while 1, stops bindVoteInfo from inserting the rule item, then is reset to 0 after
     * binding.
     */
    private int lastPage = 0;
    /**
     * Read from the "data" intent extra, defaulting to 1; used as the vote id for every request
     * and for the rank and rule screens.
     */
    private int voteId = 1; //活动ID

    /**
     * Read from the "lastRound" extra and only passed on to the adapter.
     */
    private int lastRound = 0; //最后一轮比赛

    /**
     * Sent as the search filter in loadPostList and passed to the local merge in bindVoteInfo; an
     * empty string means no filter.
     */
    private String keyword = ""; //搜索关键字

    private MultiColumnListView listView = null;
    private ShowPutianVoteInfoBO voteInfo; //获取活动信息接口返回对象
    private ShowPutianCampaignAdapter adapter; //活动帖子列表适配器
    /**
     * Backing list for the adapter; both loaders refill this same object with clear and addAll
     * rather than assigning a new list.
     */
    private ArrayList<ShowPutianCampaignBO> postList = new ArrayList<>(); //活动帖子列表集合
    private View ruleHeadView;
    private TextView ruleTextView;
    /**
     * Handler given to the adapter; a message whose what is 160 opens the vote rule screen for the
     * current voteId, and any other message is ignored.
     */
    private Handler voteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 160:
                    final Intent intent = new Intent(activity, ShowPutianCampaignVoteRuleActivity.class);
                    intent.putExtra("vote_id", voteId);
                    UiUtils.startIntent(activity, intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * State for the two-step drag-to-edge page turn: position and screen y of the edge child after
     * the first stop; -1 and 0 are the values each is reset to when no first stop is pending.
     */
    private int topPosition = -1;
    private int topOffset = -1;
    private int bottomPosition = 0;
    private int bottomOffset = 0;
    /**
     * Filled by the touch listener: scrollingUp is true when the finger's last move went up the
     * screen or stayed level, which is the gesture that pulls the list toward its end.
     */
    private float lastTouchY = 0;
    private boolean scrollingUp;

    /**
     * Set by onScroll once the last item has been on screen; read after a post-submission reload
     * to decide whether to scroll to the end.
     */
    boolean bottomReached = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_show_putian_campaign_activity_new);
        // Both extras have defaults, so the screen opens with vote id 1 and lastRound 0 if the
        // caller omits them.
        voteId = getIntent().getIntExtra("data", 1);
        lastRound = getIntent().getIntExtra("lastRound", 0);
        activity = this;
        initTitleBar();
        initAnimations();
        initViews();
        // Called last because it changes the visibility of views that initViews looks up.
        loadVoteInfo();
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
        backIcon = (ImageView) findViewById(R.id.titlebarback_iv);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.closeActivity(activity);
            }
        });
        titleText = (TextView) findViewById(R.id.titlename_tv);
        searchIcon = (ImageView) findViewById(R.id.titlebar_search_iv);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the search bar: shows it with the slide-in animation and focuses the
                // field, or starts the slide-out animation, whose end listener hides the bar and
                // reloads.
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.setVisibility(View.VISIBLE);
                    searchLayout.startAnimation(pushTopInAnim);
                    searchEdit.requestFocus();
                    UiUtils.toggleKeyboardIfActive(activity);
                } else {
                    searchLayout.startAnimation(pushTopOutAnim);
                }
            }
        });
        // Stays disabled until bindVoteInfo succeeds, since closing the search bar calls
        // loadPostList, which needs voteInfo.
        searchIcon.setEnabled(false);
        addLayout = (LinearLayout) findViewById(R.id.right_add_layout);
        addIcon = (ImageView) findViewById(R.id.titlebar_add_iv);
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared static photo selection before opening the simple post editor.
                if (SelectedPhotos.paths != null) {
                    SelectedPhotos.paths.clear();
                }
                Intent intent = new Intent(activity, ShowPutianSimplePostActivity.class);
                // vote_id is added only once vote info has loaded; otherwise the editor starts
                // without it.
                if (voteInfo != null && voteInfo.vote_info != null)
                    intent.putExtra("vote_id", voteInfo.vote_info.vote_id);
                // Request code 8 is handled in onActivityResult, where result code 100 triggers a
                // full reload.
                UiUtils.startIntentForResult(activity, intent, 8);
            }
        });
        // A long press opens the other post editor with the same request code 8, so both paths
        // return through the same reload handling.
        addIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (SelectedPhotos.paths != null) {
                    SelectedPhotos.paths.clear();
                }
                Intent intent = new Intent(activity, ShowPutianPressPostActivityNew.class);
                if (voteInfo != null && voteInfo.vote_info != null)
                    intent.putExtra("vote_id", voteInfo.vote_info.vote_id);
                UiUtils.startIntentForResult(activity, intent, 8);
                return true;
            }
        });
    }

    private void initAnimations() {
        pushTopInAnim = AnimationUtils.loadAnimation(activity, R.anim.push_top_in);
        pushTopOutAnim = AnimationUtils.loadAnimation(activity, R.anim.push_top_out);
        pushTopOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Runs when the search bar slide-out finishes: clears the text and keyword, goes back
            // to the page the vote info reported, or page 1 if none has loaded, and reloads the
            // unfiltered list.
            @Override
            public void onAnimationEnd(Animation animation) {
                searchEdit.setText("");
                searchLayout.setVisibility(View.GONE);
                UiUtils.hideKeyboard(searchEdit);
                keyword = "";
                if (voteInfo != null) {
                    currentPage = voteInfo.page;
                } else {
                    currentPage = 1;
                }
                loadPostList();
            }
        });
        //初始化上下翻动画
        rightInAnim = AnimationUtils.loadAnimation(this, R.anim.right_in);
        rightOutAnim = AnimationUtils.loadAnimation(this, R.anim.right_out);
        rightOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Hides the page-turn buttons only after the slide-out animation ends, so the
            // animation stays visible.
            @Override
            public void onAnimationEnd(Animation animation) {
                floatLayout.setVisibility(View.GONE);
            }
        });
    }

    private void initViews() {
        progressLayout = findViewById(R.id.progress_layout);
        noDataLayout = findViewById(R.id.nodata_layout);
        retryButton = (Button) findViewById(R.id.tryagin_btn);
        retryButton.setBackgroundResource(R.drawable.btn_blue_style);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the vote info request, not the post-list request, because the
                // screen cannot page until vote info exists.
                loadVoteInfo();
            }
        });
        listView = (MultiColumnListView) findViewById(R.id.list);

        // Rule header is added hidden; both loaders keep it hidden, and the rule text is set in
        // bindVoteInfo.
        ruleHeadView = LayoutInflater.from(this).inflate(R.layout.show_putian_campaign_rule_head, null);
        ruleTextView = (TextView) ruleHeadView.findViewById(R.id.vote_rule_tv);
        ruleHeadView.setVisibility(View.GONE);
        // Pulls the header up by its own height; before layout getHeight returns 0, so this
        // padding is 0 at this point.
        ruleHeadView.setPadding(0, ruleHeadView.getHeight() * -1, 0, 0);
        ruleHeadView.setVisibility(View.GONE);
        ruleTextView.setVisibility(View.GONE);
        listView.addHeaderView(ruleHeadView);

        //记录手指移动方向
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE is tracked, to record the drag direction that the scroll
                // listener needs when scrolling stops.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getY();
                        if (y > lastTouchY) {
                            scrollingUp = false;
                        } else {
                            scrollingUp = true;
                        }
                        lastTouchY = y;
                        break;

                }
                // Returning false leaves the event to the list, so normal scrolling is unaffected.
                return false;
            }
        });

        listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // 0 is the idle state; page turns are decided only when scrolling stops.
                if (scrollState == 0) {//停止滚动
                    // Bottom page-down needs two idle stops at the last item while dragging
                    // upward, for example first stop at position 10 with child y 1500, then
                    // another stop at the same position and y.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollingUp) {
                        View v = view.getChildAt(view.getChildCount() - 1);
                        if (v != null) {
                            int[] locations = new int[2];
                            v.getLocationOnScreen(locations);
                            int y = locations[1];
                            // First stop at the bottom: records position and y, then returns early
                            // so the reset below does not erase them.
                            if (view.getLastVisiblePosition() != bottomPosition && bottomOffset != y) {//第一次拖至底部
                                bottomPosition = view.getLastVisiblePosition();
                                bottomOffset = y;
                                return;
                            } else if (view.getLastVisiblePosition() == bottomPosition && bottomOffset == y) {//第二次拖至底部
                                if (currentPage == totalPages) {
                                    UiUtils.showMessage(activity, "已经是最后一页了");
                                } else {
                                    currentPage++;
                                    loadPostList();
                                }
                            }
                        }
                    } else if (view.getFirstVisiblePosition() == 0 && !scrollingUp) {
                        View v = view.getChildAt(0);
                        if (v != null) {
                            int[] locations = new int[2];
                            v.getLocationOnScreen(locations);
                            int y = locations[1];
                            if (view.getFirstVisiblePosition() != topPosition && topOffset != y) {//第一次拖至顶部
                                topPosition = view.getFirstVisiblePosition();
                                topOffset = y;
                                return;
                            } else if (view.getFirstVisiblePosition() == topPosition && topOffset == y) {//第二次拖至顶部
                                if (currentPage > 1) {
                                    currentPage--;
                                    loadPostList();
                                } else if (currentPage == 1) {
                                    UiUtils.showMessage(activity, "已经是第一页了");
                                }
                            }
                        }
                    }
                    // Any idle stop that did not return early clears both pending states, so the
                    // two stops must be consecutive.
                    topPosition = -1;
                    topOffset = -1;
                    bottomPosition = 0;
                    bottomOffset = 0;
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem is one past the last visible index, e.g. first 8 plus 3 visible makes
                // 11, which equals a count of 11 and marks the bottom as reached.
                if (totalItemCount > 0) {
                    int lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem == totalItemCount) {
                        bottomReached = true;
                    }
                }
            }
        });

        floatLayout = (RelativeLayout) findViewById(R.id.float_layout);

        upPageButton = (Button) findViewById(R.id.up_page);
        upPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up button goes back a page; on page 1 it only shows a message.
                if (currentPage > 1) {
                    currentPage--;
                    loadPostList();
                } else if (currentPage == 1) {
                    UiUtils.showMessage(activity, "已经是第一页了");
                }
            }
        });
        downPageButton = (Button) findViewById(R.id.down_page);
        downPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until vote info has loaded, since loadPostList reads
                // voteInfo.vote_info.
                if (voteInfo == null || voteInfo.vote_info == null) {
                    return;
                }
                if (currentPage == totalPages) {
                    UiUtils.showMessage(activity, "已经是最后一页了");
                } else {
                    currentPage++;
                    loadPostList();
                }
            }
        });
        btnRank = (Button) findViewById(R.id.btn_rank);
        btnRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(activity, ShowPutianCampaignRankActivity.class);
                intent.putExtra("vote_id", voteId);
                // The rank screen is always opened with is_last_round 0 from here.
                intent.putExtra("is_last_round", 0);
                UiUtils.startIntent(activity, intent);
            }
        });

        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchEdit = (EditText) findViewById(R.id.search_et);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        // One listener serves both search buttons and picks the action by view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.confirm_btn:
                        // A new search starts again at page 1 with the typed keyword.
                        currentPage = 1;
                        keyword = searchEdit.getText().toString();
                        UiUtils.hideKeyboard(searchEdit);
                        loadPostList();
                        break;
                    // Clearing only resets the text and keyword; the list keeps the filtered
                    // results until the next load.
                    case R.id.iv_delete:
                        searchEdit.setText("");
                        keyword = "";
                        break;
                }
            }
        };
        deleteIcon.setOnClickListener(clickListener);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * 获取活动信息
     */
    private void loadVoteInfo() {
        // Shows only the progress view while the request runs; the callbacks show the list or the
        // no-data view.
        progressLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("vote_id", voteId);
        // last_page is 1 only during the reload after a post is submitted, otherwise 0.
        map.put("last_page", lastPage);
        ServiceInterface url = ServiceInterface.getVoteInfo;
        ApiClient.postAsync(RequestEncoder.encode(url, map), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                progressLayout.setVisibility(View.GONE);
                // Empty content is not decoded and goes straight to the JSON parser; a null parse
                // result falls into the network error branch.
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                if (result != null) {
                    // Result ids handled: 1 is success, 0 shows the server message, -10 means
                    // login is required; any other id only hides the progress view.
                    if (result.getResultId() == 1) {
                        voteInfo = ApiHelper.fromJson(result.getResultData(), ShowPutianVoteInfoBO.class);
                        // An info object with an empty or missing note list is treated as no data.
                        if (voteInfo != null && voteInfo.vote_note_list != null && voteInfo.vote_note_list.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            if (ruleHeadView.getVisibility() == View.VISIBLE) {
                                ruleHeadView.setVisibility(View.GONE);
                                ruleTextView.setVisibility(View.GONE);
                            }
                            bindVoteInfo(true);

                            // After a post-submission reload, clears the flag and, if the user had
                            // reached the bottom, scrolls to the last entry; this runs after
                            // bindVoteInfo so the rule item insertion still saw lastPage as 1.
                            if (lastPage == 1) {
                                lastPage = 0;
                                if (bottomReached) {
                                    listView.smoothScrollToPosition(postList.size() - 1, 200);
                                }
                            }
                        } else {
                            bindVoteInfo(false);
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(activity, "暂无数据");
                        }
                    } else if (result.getResultId() == 0) {
                        bindVoteInfo(false);
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(activity, result.getResultMsg());
                    } else if (result.getResultId() == -10) {//帐号未登录
                        UiUtils.showMessage(activity, result.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                        UiUtils.closeActivity(activity);
                    }
                } else {
                    bindVoteInfo(false);
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On a failed request the title is cleared and the no-data view with its retry
                // button is shown.
                bindVoteInfo(false);
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
                progressLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * With flag true, fills the screen from voteInfo and rebuilds postList; with flag false it
     * only clears the title.
     */
    protected void bindVoteInfo(boolean flag) {
        if (flag) {
            if (voteInfo != null && voteInfo.vote_info != null && voteInfo.vote_note_list != null) {
                // The add button is shown only while round_index is below 2; it is never hidden
                // again here.
                if (voteInfo.vote_info.round_index < 2) {
                    addLayout.setVisibility(View.VISIBLE);
                }
                searchIcon.setEnabled(true);
                ruleTextView.setText(voteInfo.vote_info.vote_rules);
                titleText.setText(voteInfo.vote_info.vote_name);

                // A new adapter is built on every bind with the current vote and round ids,
                // keeping the same postList object.
                adapter = new ShowPutianCampaignAdapter(postList, this, voteHandler,
                        voteInfo.vote_info.vote_id, voteInfo.vote_info.round_id,
                        lastRound);
                adapter.setShareInfo(voteInfo.vote_info.pop_title, voteInfo.vote_info.pop_text,
                        voteInfo.vote_info.pop_logo, voteInfo.vote_info.pop_subject);
                listView.setAdapter(adapter);
                // Page state is taken from the server response, so loadPostList later asks for
                // pages relative to it.
                currentPage = voteInfo.page;
                totalPages = voteInfo.pages;

                postList.clear();

                // Copies each note into a new entry; notes with is_review_post 1 are flagged
                // isRule.
                for (int i = 0; i < voteInfo.vote_note_list.size(); i++) {
                    ShowPutianCampaignBO contentBO = new ShowPutianCampaignBO();
                    contentBO.is_vote = voteInfo.vote_note_list.get(i).is_vote;
                    contentBO.note_id = voteInfo.vote_note_list.get(i).note_id;
                    contentBO.vote_id = voteInfo.vote_note_list.get(i).vote_id;
                    contentBO.post_id = voteInfo.vote_note_list.get(i).post_id;
                    contentBO.vote_pre_num = voteInfo.vote_note_list.get(i).vote_pre_num;
                    contentBO.vote_num = voteInfo.vote_note_list.get(i).vote_num;
                    contentBO.note_index = voteInfo.vote_note_list.get(i).note_index;
                    contentBO.post_subject = voteInfo.vote_note_list.get(i).post_subject;
                    contentBO.note_status = voteInfo.vote_note_list.get(i).note_status;
                    contentBO.thumbnailUrl = voteInfo.vote_note_list.get(i).thumbnailUrl;
                    contentBO.member_name = voteInfo.vote_note_list.get(i).member_name;
                    contentBO.member_avatar = voteInfo.vote_note_list.get(i).member_avatar;
                    contentBO.member_id = voteInfo.vote_note_list.get(i).member_id;
                    contentBO.is_review_post = voteInfo.vote_note_list.get(i).is_review_post;
                    if (contentBO.is_review_post == 1) {
                        contentBO.isRule = true;
                    } else {
                        contentBO.isRule = false;
                    }

                    postList.add(contentBO);
                }

                //插入规则
                if (postList != null && postList.size() > 0 &&
                        postList.get(0).is_review_post == 0 && lastPage == 0) {
                    // When the first note is not a review post and this is not a post-submission
                    // reload, an empty entry with isRule true is put at index 0.
                    ShowPutianCampaignBO contentBO = new ShowPutianCampaignBO();
                    contentBO.isRule = true;
                    contentBO.is_review_post = 0;
                    postList.add(0, contentBO);
                }

                listView.setAdapter(adapter);
                // The merge gets a separate copy, so clearing postList before addAll does not
                // empty its input; the merged result, filtered by voteId and keyword, becomes the
                // list contents.
                ArrayList<ShowPutianCampaignBO> cacheList = new ArrayList<>();
                cacheList.addAll(postList);
                postList.clear();
                postList.addAll(PostListHelper.mergeLocalCampaignPosts(activity,
                        cacheList, voteId, keyword));

                // Needed because postList was changed after setAdapter.
                adapter.notifyDataSetChanged();
            }
        } else {
            titleText.setText("");
        }
    }

    /**
     * 获取帖子列表
     */
    private void loadPostList() {
        // Needs voteInfo.vote_info from a successful loadVoteInfo, since round_id and round_sort
        // are read from it with no null check.
        progressLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        HashMap<String, Object> map = new HashMap<>();
        map.put("vote_id", voteId);
        map.put("round_id", voteInfo.vote_info.round_id);
        map.put("round_sort", voteInfo.vote_info.round_sort);
        map.put("keyword", keyword);
        map.put("page", currentPage);
        map.put("prePage", pageSize);
        ServiceInterface url = ServiceInterface.getVotePostList;
        ApiClient.postAsync(RequestEncoder.encode(url, map), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                progressLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                if (result != null) {
                    if (result.getResultId() == 1) {
                        ShowPutianCampaignBO campaignBO =
                                ApiHelper.fromJson(result.getResultData(), ShowPutianCampaignBO.class);
                        if (campaignBO != null) {
                            if (campaignBO.vote_note_list != null && campaignBO.vote_note_list.size() > 0) {
                                if (ruleHeadView.getVisibility() == View.VISIBLE) {
                                    ruleHeadView.setVisibility(View.GONE);
                                    ruleTextView.setVisibility(View.GONE);
                                }
                                listView.setVisibility(View.VISIBLE);
                                postList.clear();
                                // Replaces the list with the server page as it is, with no rule
                                // item or local merge as in bindVoteInfo.
                                postList.addAll(campaignBO.vote_note_list);
                                listView.setAdapter(adapter);
                            } else {
                                // An empty page keeps the list hidden and shows the no-data view;
                                // currentPage has already been changed by the caller.
                                noDataLayout.setVisibility(View.VISIBLE);
                                UiUtils.showMessage(activity, "暂无数据");
                            }
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(activity, "暂无数据");
                        }
                    } else if (result.getResultId() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(activity, result.getResultMsg());
                    } else if (result.getResultId() == -10) {//帐号未登录
                        UiUtils.showMessage(activity, result.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                progressLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 8 comes from the post editors; result 100 resets the search and reloads vote
        // info with lastPage set to 1.
        if (requestCode == 8) {
            if (resultCode == 100) {
                searchEdit.setText("");
                searchLayout.setVisibility(View.GONE);
                UiUtils.hideKeyboard(searchEdit);
                keyword = "";
                if (voteInfo != null) {
                    currentPage = voteInfo.page;
                } else {
                    currentPage = 1;
                }
                lastPage = 1;
                loadVoteInfo();
            }
        } else if (requestCode == 9) {
            // Request 9 with result 999 applies a vote made elsewhere, but only when the static
            // voted flag is set, and the flag is cleared first.
            if (resultCode == 999) {
                if (voted) {
                    voted = false;
                    try {
                        // Marks the entry at votedPosition as voted and adds one to its count,
                        // e.g. position 3 with vote_num 5 becomes 6; an index outside the list
                        // changes nothing.
                        for (int i = 0; i < postList.size(); i++) {
                            if (votedPosition == i) {
                                postList.get(i).is_vote = 1;
                                postList.get(i).vote_num++;
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
