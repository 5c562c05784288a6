/*
 * Shows a paged list of questions with a status filter, a sort order and a keyword search, and
 * adds pull-to-refresh and load-more on scroll. loadQuestions fetches page 1 through an async
 * handler and replaces the list, while LoadMoreTask fetches the next page on a background thread
 * and appends to it. Both share the fields page, status, sortId, keyword, loading and
 * loadGeneration. Each new first-page load bumps loadGeneration so that a load-more started
 * earlier discards its result. Returns from the detail screen are applied locally through the
 * static selectedPosition and flags on App that onResume reads and clears.
 */
package com.calmevio.putianapp.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caltezo.util.event.BaseEvent;
import com.caltezo.util.event.EventBusHelper;
import com.caltezo.http.HttpResult;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.gyf.barlibrary.ImmersionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.SearchActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianSimplePostActivity;
import com.calmevio.putianapp.activity.zhiputian2.PopupSelectAdapter;
import com.calmevio.putianapp.activity.zhiputian2.QuestionListAdapter;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianPostQuestionActivity;
import com.calmevio.putianapp.basenew.BaseRxFragment;
import com.calmevio.putianapp.model.DefaultBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.post.DroidShortVideoActivity;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener for the title bar icons, the search entry and both filter bars,
 * and routes them through onClick by view id.
 */
public class ZhiPTFragment extends BaseRxFragment implements View.OnClickListener {

    private TextView searchText;
    private ImageView clearSearchImage;
    private ImageView addImage;

    /**
     * Bound by ButterKnife, not by findViewById, so it must be bound before initViews runs,
     * because initViews starts with adjustTitleBarHeight, which reads titlebar and
     * titlebar_layout.
     */
    @BindView(R.id.loadDataView)
    LoadDataLayout loadDataView;

    @BindView(R.id.titlebar)
    RelativeLayout titlebar;
    @BindView(R.id.titlebar_layout)
    RelativeLayout titlebar_layout;

    /**
     * Wraps the questions list itself, so changes to questions show up after notifyDataSetChanged
     * without building a new adapter.
     */
    private QuestionListAdapter questionAdapter;

    private LinearLayout stateLayout;
    private LinearLayout sortLayout;
    private ImageView stateImage;
    private ImageView sortImage;
    private TextView stateText;
    private TextView sortText;
    private View stateLine;
    private View sortLine;

    /**
     * Both popups are built lazily on the first tap and then reused, so their option lists are
     * filled only once.
     */
    private PopupWindow filterPopup;
    private PopupWindow sortPopup;
    private ProgressBar loadingProgress;

    private LinearLayout emptyLayout;

    private PullToRefreshListView questionListView;

    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;

    private ListView listView;
    private View footerView;

    /**
     * Reassigned to the same list endpoint before each request, including from the LoadMoreTask
     * background thread.
     */
    private ServiceInterface questionService;

    /**
     * Each entry's isFlag marks the selected option with 1; the item click handlers rewrite the
     * flags of all entries so exactly one is marked.
     */
    private List<DefaultBO> sortOptions = new ArrayList<DefaultBO>();
    private List<DefaultBO> filterOptions = new ArrayList<DefaultBO>();
    /**
     * Sent as the request's status; -1 is what the first filter option maps to, and 0 and 1 come
     * from the second and third.
     */
    private int status = -1;
    private List<QuestionBO> questions = new ArrayList<QuestionBO>();

    /**
     * The last page merged into questions: reset to 1 by every first-page load and advanced by one
     * only when a load-more returns resultId 1.
     */
    private int page = 1;
    /**
     * Starts at 0 and is sent as 0 until an option in the sort popup is chosen, which sets it to
     * 1, 2 or 3.
     */
    private int sortId;

    /**
     * 1 while a request is in flight, 0 otherwise; the scroll and footer triggers only start a
     * LoadMoreTask when it is 0, so only one load-more runs at a time.
     */
    private int loading = 0;
    /**
     * Incremented by each loadQuestions call; a LoadMoreTask records the value at construction and
     * drops its result if the value has changed since.
     */
    private int loadGeneration = 0;
    /**
     * Static so that onResume and onActivityResult can find the row that was opened; it holds an
     * index into questions, not a list view position.
     */
    public static int selectedPosition = 0;
    private EditText searchEdit;
    private String keyword;
    /**
     * Taken from the first page's response and passed to the post-question screen as its
     * "defaultGold" extra.
     */
    private int defaultGold = 0;

    @Override
    protected void initViews(View view) {
        // Runs before anything else because it only resizes the bound title bar views.
        adjustTitleBarHeight();
        initImmersionBar();

        searchEdit = (EditText) view.findViewById(R.id.zhiputian_search_title_edit);
        searchText = (TextView) view.findViewById(R.id.search_tv);
        searchText.setOnClickListener(this);
        clearSearchImage = (ImageView) view.findViewById(R.id.zhiputian_clear_search_iv);
        addImage = (ImageView) view.findViewById(R.id.zhiputian_add_iv);
        view.findViewById(R.id.zhiputian_left_titlebar_iv).setOnClickListener(this);
        clearSearchImage.setOnClickListener(this);
        addImage.setOnClickListener(this);

        // A retry from the error or empty state reloads page 1 with the full-screen loading state.
        loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int id) {
                loadQuestions(false);
            }
        });

        stateLayout = (LinearLayout) view.findViewById(R.id.question_state_layout);
        stateText = (TextView) view.findViewById(R.id.questions_state_tv);
        stateImage = (ImageView) view.findViewById(R.id.questions_state_iv);
        stateLine = (View) view.findViewById(R.id.view_question_state);

        sortLayout = (LinearLayout) view.findViewById(R.id.sort_layout);
        sortText = (TextView) view.findViewById(R.id.sort_tv);
        sortImage = (ImageView) view.findViewById(R.id.sort_iv);
        sortLine = (View) view.findViewById(R.id.view_sort);

        questionListView = (PullToRefreshListView) view.findViewById(R.id.zhiputian_listview);
        questionListView.setPullToRefreshOverScrollEnabled(false);
        // The footer is shared by the load-more trigger and the end-of-list state: its text
        // switches between FooterText.LOAD_MORE and FooterText.NO_MORE, and the NO_MORE text stops
        // further loads.
        footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

        listView = questionListView.getRefreshableView();
        listView.addFooterView(footerView);

        // The list position is one more than the index into questions, so position 1 opens
        // questions.get(0); that index is also stored in selectedPosition for when the detail
        // screen returns under request code 16.
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, ZhiPutianDetailActivityNew.class);
                intent.putExtra("data", (Serializable) questions.get(position - 1));
                ZhiPTFragment.selectedPosition = position - 1;
                startIntentForResult(intent, 16);
            }
        });

        questionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops near the end. With getCount() of 12, the
                // condition holds once the last visible position is 10 or more, since 10 + 1 >= 12
                // - 1. It also requires that the footer does not already say there is nothing
                // more.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 1 >= view.getCount() - 1
                        && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {

                    // The loading flag is set before the task starts, so a second idle scroll
                    // event while the first request runs does nothing.
                    if (loading == 0) {
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        loading = 1;
                        new LoadMoreTask().execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        questionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh reloads page 1 without the full-screen loading view; the refresh
                // header is closed in both handlers of loadQuestions.
                loadQuestions(true);
            }
        });

        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer is a manual load-more under the same two guards as the scroll
                // trigger, and it resets the footer text to LOAD_MORE while loading.
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                    if (loading == 0) {
                        footerProgress.setVisibility(View.VISIBLE);
                        footerMoreText.setText(FooterText.LOAD_MORE);
                        loading = 1;
                        new LoadMoreTask().execute();
                    }
                }
            }
        });


        // Built here but attached to the list only after the first successful page load, in
        // loadQuestions.
        questionAdapter = new QuestionListAdapter(context, questions);
        sortLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);


        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware Enter key; either way
                // the event is consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The emptiness check uses the raw text, while the stored keyword is trimmed,
                    // so input of only spaces searches with an empty keyword.
                    boolean flag = !TextUtils.isEmpty(searchEdit.getText().toString());
                    if (flag) {
                        UiUtils.hideKeyboard(searchEdit);
                        keyword = searchEdit.getText().toString().trim();
                        clearSearchImage.setVisibility(View.VISIBLE);
                        addImage.setVisibility(View.GONE);
                        loadQuestions(false);
                    } else {
                        UiUtils.showMessage(context,"请输入关键字");
                    }
                    return true;
                }
                return false;
            }
        });

        // The initial load happens before the EventBus registration, so events posted before this
        // point are not received.
        loadQuestions(false);
        EventBusHelper.register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_zhipt;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration at the end of initViews, so no events are delivered after the
        // fragment is destroyed.
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Only event type 2 is handled: it triggers a silent page-1 refresh, with no full-screen
        // loading view.
        switch (event.getType()) {
            case 2:
                loadQuestions(true);
                break;
        }
    }

    private void adjustTitleBarHeight(){
         // The title bar is given the combined title-and-status-bar dimension minus the real
         // status bar height; for example, 300 px minus 75 px leaves 225 px.
         int totalHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_statusbar_height);
         int statusBarHeight = ImmersionBar.getStatusBarHeight(getActivity());
        int newHeight = totalHeight - statusBarHeight;
         // Below API 19 the outer layout is resized as well; in both branches the existing layout
         // params object is changed in place, not replaced.
         if(Build.VERSION.SDK_INT < 19){//19为4.4，低于4.4的系统
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titlebar_layout.getLayoutParams();
             params.height = newHeight;
         }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titlebar.getLayoutParams();
        params.height = newHeight;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags on App are set outside this fragment when the detail screen is left; each is
        // cleared right after use so the local count changes only once. A reply counts as a visit
        // plus a reply, so the visit-only branch is skipped in that case.
        if (App.questionReplied) {
            increaseVisitAndReplyNum(selectedPosition);
            App.questionReplied = false;
        } else if (App.questionVisited) {
            increaseVisitNum(selectedPosition);
            App.questionVisited = false;
        }
        // Checked independently of the reply and visit flags, so a question can be both counted
        // and marked resolved on the same resume.
        if (App.questionResolved) {
            markQuestionResolved(selectedPosition);
            App.questionResolved = false;
        }
    }

    /**
     * Loads page 1 with the current keyword, status and sortId, and replaces the list contents;
     * isPullToRefresh only decides whether the full-screen loading view is shown.
     */
    private void loadQuestions(boolean isPullToRefresh) {
        // Returns when the list view has not been set up yet, before any state is changed.
        if (questionListView == null)
            return;

        loading = 1;
        page = 1;
        // Invalidates any LoadMoreTask already running, so an older next page cannot be appended
        // to the new first page.
        loadGeneration++;
        if (!isPullToRefresh) {
            loadDataView.showLoading();
        }

        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("categoryId", 0);
        // A null keyword, which is the case before any search, is sent as an empty string.
        if (keyword != null) {
            dataMap.put("keyword", keyword);
        } else {
            dataMap.put("keyword", "");
        }
        dataMap.put("page", page);
        dataMap.put("pagesize", 10);
        dataMap.put("sortId", sortId);
        dataMap.put("status", status);
        dataMap.put("new_version", 1);
        questionService = ServiceInterface.QuestionGetQuestionList;
        ApiClient.postAsync(RequestEncoder.encode(questionService, dataMap), questionService, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // Content is shown first and then replaced by the empty, login or error state
                // where needed; a resultId other than 1, 0 or -10 leaves the content view as is.
                loadDataView.showContent();
                loading = 0;
                questionListView.onRefreshComplete();

                // The response body is decoded only when it is not empty; the decoded text is then
                // parsed as a ResultBO.
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        QuestionBO bo = ApiHelper.fromJson(resultBO.getResultData(), QuestionBO.class);
                        // A successful response with no questions is treated like resultId 0 and
                        // shows the empty state, leaving the old items in questions.
                        if (bo != null && bo.getQuestion_list() != null && bo.getQuestion_list().size() > 0) {
                            if (page == 1) {
                                defaultGold = bo.getDefault_gold();
                            }
                            // Replaces the list in place so the adapter, which holds this same
                            // list, sees the new page, and resets the footer so load-more works
                            // again after an earlier NO_MORE.
                            questions.clear();
                            questions.addAll(bo.getQuestion_list());
                            questionAdapter.notifyDataSetChanged();
                            questionListView.setAdapter(questionAdapter);
                            footerMoreText.setText(FooterText.LOAD_MORE);
                        } else {
                            loadDataView.showEmpty();
                        }
                    } else if (resultBO.getResultId() == 0) {
                        loadDataView.showEmpty();
                    } else if (resultBO.getResultId() == -10) {
                        // resultId -10 means the server needs a login: it shows the server's
                        // message and opens the Login screen, which relies on context being an
                        // Activity.
                        loadDataView.showLoginRequired();
                        UiUtils.showMessage(context, resultBO.getResultMsg());
                        Intent intent = new Intent(context, Login.class);
                        UiUtils.startIntent((Activity) context, intent);
                    }
                } else {
                    loadDataView.showError();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Failure clears the loading flag and the refresh header so both load triggers
                // work again, then shows the error state, whose retry calls loadQuestions.
                loading = 0;
                questionListView.onRefreshComplete();
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
                loadDataView.showError();
            }
        });
    }

    /**
     * Builds the status filter popup on the first call only, then highlights the filter bar in
     * blue and shows the popup below it; dismissing the popup turns the bar grey again.
     */
    protected void showFilterPopup() {
        if (filterPopup == null) {
            View filterView = LayoutInflater.from(context).inflate(R.layout.zhi_popu_layout, null);
            filterView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            filterPopup = new PopupWindow(filterView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            filterPopup.setContentView(filterView);
            filterPopup.setOutsideTouchable(true);
            // The popup content fills the window, so a tap outside the list lands on the content
            // view and closes the popup.
            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterPopup.dismiss();
                }
            });

            ListView filterListView = (ListView) filterView.findViewById(R.id.zhi_popu_listview);
            ProgressBar loadingDataProgress = (ProgressBar) filterView.findViewById(R.id.zhi_pop_progress);
            loadingDataProgress.setVisibility(View.GONE);
            // Called only while the popup is null, because initFilterOptions appends and would
            // otherwise add the three options again.
            initFilterOptions();
            final PopupSelectAdapter adapter = new PopupSelectAdapter(context, filterOptions);
            filterListView.setAdapter(adapter);
            filterListView.setVisibility(View.VISIBLE);
            filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Unselected options get flag 2 here, while the sort popup uses 0 for the same
                    // purpose.
                    for (int i = 0; i < filterOptions.size(); i++) {
                        if (i == position) {
                            filterOptions.get(i).setIsFlag(1);
                        } else {
                            filterOptions.get(i).setIsFlag(2);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    page = 1;

                    // Maps the three rows to status values: row 0 gives -1, row 1 gives 0 and row
                    // 2 gives 1.
                    if (position == 0) {
                        status = -1;
                    } else if (position == 1) {
                        status = 0;
                    } else if (position == 2) {
                        status = 1;
                    }

                    stateText.setText(filterOptions.get(position).getName());
                    footerMoreText.setText(FooterText.LOAD_MORE);
                    // The new filter starts again from page 1 with the loading view, and the
                    // footer text is reset so load-more is allowed again.
                    loadQuestions(false);
                    filterPopup.dismiss();

                }
            });
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    stateImage.setBackgroundResource(R.drawable.zhipt_filterbar_up);
                    stateText.setTextColor(0xFF999999);
                    stateLine.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                }
            });
            filterPopup.setBackgroundDrawable(getResources().getDrawable(R.color.black_40));
        }

        stateImage.setBackgroundResource(R.drawable.zhipt_filterbar_down);
        stateText.setTextColor(Color.parseColor("#ff208bdd"));
        stateLine.setBackgroundColor(Color.parseColor("#ff208bdd"));
        // Before API 24 the full-size popup is shown as a drop-down as it is; the else branch
        // sizes it to the space below the anchor.
        if (Build.VERSION.SDK_INT < 24) {
            filterPopup.showAsDropDown(stateLayout);
        } else {
            // from API 24 on, limit the popup height to the space below the anchor
            Rect rect = new Rect();
            stateLayout.getGlobalVisibleRect(rect);
            // On a 1920 px tall display, an anchor whose bottom is at 400 px gives a popup 1520 px
            // tall.
            int h = stateLayout.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            filterPopup.setHeight(h);
            filterPopup.showAsDropDown(stateLayout);
        }
    }

    /**
     * Same structure as showFilterPopup, but it drives sortId through sortOptions and the sort
     * bar.
     */
    private void showSortPopup() {
        if (sortPopup == null) {
            View sortView = LayoutInflater.from(context).inflate(R.layout.zhi_popu_layout, null);
            sortView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            sortPopup = new PopupWindow(sortView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            sortPopup.setContentView(sortView);
            sortPopup.setOutsideTouchable(true);

            sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                }
            });

            ListView sortListView = (ListView) sortView.findViewById(R.id.zhi_popu_listview);
            ProgressBar loadingDataProgress = (ProgressBar) sortView.findViewById(R.id.zhi_pop_progress);
            loadingDataProgress.setVisibility(View.GONE);
            initSortOptions();
            final PopupSelectAdapter adapter2 = new PopupSelectAdapter(context, sortOptions);
            sortListView.setAdapter(adapter2);
            sortListView.setVisibility(View.VISIBLE);
            sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (int i = 0; i < sortOptions.size(); i++) {
                        if (i == position) {
                            sortOptions.get(i).setIsFlag(1);
                        } else {
                            // Unselected sort options get flag 0, unlike the 2 used in the filter
                            // popup.
                            sortOptions.get(i).setIsFlag(0);
                        }
                    }
                    adapter2.notifyDataSetChanged();

                    page = 1;
                    // Maps rows 0, 1 and 2 to sortId 1, 2 and 3; there is no row for the initial
                    // sortId of 0.
                    if (position == 0) {
                        sortId = 1;
                    } else if (position == 1) {
                        sortId = 2;
                    } else if (position == 2) {
                        sortId = 3;
                    }

                    sortText.setText(sortOptions.get(position).getName());
                    footerMoreText.setText(FooterText.LOAD_MORE);
                    loadQuestions(false);
                    sortPopup.dismiss();

                }
            });
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortImage.setBackgroundResource(R.drawable.zhipt_filterbar_up);
                    sortText.setTextColor(0xFF999999);
                    sortLine.setBackgroundColor(Color.parseColor("#ffeeeeee"));
                }
            });
            sortPopup.setBackgroundDrawable(getResources().getDrawable(R.color.black_40));
        }

        sortImage.setBackgroundResource(R.drawable.zhipt_filterbar_down);
        sortText.setTextColor(Color.parseColor("#ff208bdd"));
        sortLine.setBackgroundColor(Color.parseColor("#ff208bdd"));
        if (Build.VERSION.SDK_INT < 24) {
            sortPopup.showAsDropDown(sortLayout);
        } else {
            Rect rect = new Rect();
            sortLayout.getGlobalVisibleRect(rect);
            // The popup height is the display height minus the bottom of the sort bar, the same
            // rule as in the filter popup.
            int h = sortLayout.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            sortPopup.setHeight(h);
            sortPopup.showAsDropDown(sortLayout);
        }
    }

    /**
     * Appends the three sort rows in the order the row-to-sortId mapping assumes; the second row
     * starts out marked as selected.
     */
    private void initSortOptions() {
        DefaultBO bo = null;

        bo = new DefaultBO();
        bo.setName("热门");
        sortOptions.add(bo);

        bo = new DefaultBO();
        bo.setName("最新发布");
        bo.setIsFlag(1);
        sortOptions.add(bo);

        bo = new DefaultBO();
        bo.setName("悬赏最高");
        sortOptions.add(bo);
    }

    /**
     * Appends the three status rows in the order the row-to-status mapping assumes; the first row
     * starts out marked as selected.
     */
    private void initFilterOptions() {
        DefaultBO bo = null;

        bo = new DefaultBO();
        bo.setName("全部");
        bo.setIsFlag(1);
        filterOptions.add(bo);


        bo = new DefaultBO();
        bo.setName("未解决");
        filterOptions.add(bo);

        bo = new DefaultBO();
        bo.setName("已解决");
        filterOptions.add(bo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.zhiputian_left_titlebar_iv:
                //点击左边的图标
                if (App.returnPending) {
                    App.returnPending = false;
                    App.returnHandled = true;
                }
                UiUtils.closeActivity(getActivity());
                break;
            case R.id.search_tv:
                Intent intent = new Intent(context, SearchActivity.class);
                // Opens the shared search screen with its selectTab extra set to 2.
                intent.putExtra("selectTab", 2);
                UiUtils.startIntent(activity, intent);
                break;
            case R.id.sort_layout:
                showSortPopup();
                break;
            case R.id.question_state_layout:
                showFilterPopup();
                break;
            case R.id.zhiputian_add_iv:
                // Only a MainActivity host is handled: the tap registers a listener for the post
                // type chosen there and starts no screen itself.
                if (context != null && context instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.setPostTypeListener(new MainActivity.PostTypeListener() {
                        @Override
                        public void onImageTextClick() {
                            Intent intent = new Intent(context, ShowPutianSimplePostActivity.class);
                            UiUtils.startFragmentIntentForResult(ZhiPTFragment.this, intent, 101);
                        }

                        @Override
                        public void onVideoClick() {
                            // The video recorder opens only when all four permissions are granted;
                            // otherwise a permission message is shown.
                            new RxPermissions(activity)
                                    .request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .subscribe(new EmptyObserver<Boolean>() {
                                        @Override
                                        public void onNext(@NonNull Boolean granted) {
                                            if (granted) {
                                                Intent intent = new Intent(context, DroidShortVideoActivity.class);
                                                UiUtils.startIntent(activity, intent);
                                            } else {
                                                UiUtils.showMessage(activity, activity.getString(R.string.permission_err, "拍摄视频相关"));
                                            }
                                        }
                                    });

                        }

                        @Override
                        public void onQuestionAnswerClick() {
                            // Clears the static shared photo selection so the new question starts
                            // without photos left from an earlier post.
                            if (SelectedPhotos.paths != null) {
                                SelectedPhotos.paths.clear();
                            }
                            Intent intent = new Intent(context, ZhiPutianPostQuestionActivity.class);
                            intent.putExtra("defaultGold", defaultGold);
                            startIntentForResult(intent, 939);
                        }
                    });

                }
                break;
            case R.id.zhiputian_clear_search_iv:
                clearSearchImage.setVisibility(View.GONE);
                addImage.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                searchEdit.clearFocus();
                // The cleared keyword is set to an empty string, not back to null; both are sent
                // as an empty keyword, and the list reloads with the full-screen loading view.
                keyword = "";
                loadQuestions(false);
                break;

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                // Only result code 16 from the detail screen is applied: it copies the returned
                // question_visitable value, default 0, into the row at selectedPosition, if that
                // index is still inside questions.
                if (resultCode == 16) {
                    if (selectedPosition < questions.size()) {
                        questions.get(selectedPosition).setQuestion_visitable(data.getIntExtra("question_visitable", 0));
                    }
                }
                break;
            case 939://从提问跳转后
                // The result of the question-posting screen does not reload or change the list.
                getActivity();
                break;
        }

    }

    /**
     * No-op; the requests in this class report through the ApiClient handler and LoadMoreTask, not
     * through this callback.
     */
    @Override
    public void onSuccess(int id, String method, String result, HttpResult.HttpResultLoadState httpResultLoadState, String extraBeforeResultContent) {

    }

    @Override
    public void onFailure(int id, HttpResult.HttpResultStatus httpResultStatus, HttpResult.HttpResultLoadState httpResultLoadState, String content) {

    }

    /**
     * Applies a visit locally, without a request; positions outside questions are ignored, so a
     * list reloaded in the meantime is not changed.
     */
    public void increaseVisitNum(int position) {
        if (questions != null && position < questions.size()) {
            questions.get(position).setVisitNum(questions.get(position).getVisitNum() + 1);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts one visit and one reply on the same row, under the same bounds check.
     */
    public void increaseVisitAndReplyNum(int position) {
        if (questions != null && position < questions.size()) {
            questions.get(position).setVisitNum(questions.get(position).getVisitNum() + 1);
            questions.get(position).setReplyCount(questions.get(position).getReplyCount() + 1);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the row's questionState to 1 locally and refreshes the adapter.
     */
    public void markQuestionResolved(int position) {
        if (questions != null && position < questions.size()) {
            questions.get(position).setQuestionState(1);
            questionAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Fetches page + 1 with a blocking request in doInBackground, then merges it on the UI thread
     * in onPostExecute; the fields it reads are those in place when the background step runs.
     */
    private class LoadMoreTask extends AsyncTask {

        /**
         * Recorded when the task is created on the UI thread, just before execute, so it matches
         * the loadGeneration in place when the load-more was triggered.
         */
        private final int generation = loadGeneration;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMoreInBackground(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleLoadMoreResult((ResultBO) o);
        }

        protected ResultBO loadMoreInBackground(Object[] params) {
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("status", status);
            if (keyword != null) {
                dataMap.put("keyword", keyword);
            } else {
                dataMap.put("keyword", "");
            }
            // Asks for the page after the last one merged; page itself is advanced only later, on
            // the UI thread, when the response succeeds, so with page 1 the request is for page 2.
            dataMap.put("page", (page + 1));
            dataMap.put("pagesize", 10);
            dataMap.put("sortId", sortId);
            dataMap.put("new_version", 1);
            questionService = ServiceInterface.QuestionGetQuestionList;

            // Blocking call, so it must stay off the UI thread; unlike loadQuestions, the response
            // goes straight to parsing without the decode step.
            String response = ApiClient.postSync(RequestEncoder.encode(questionService, dataMap), questionService);
            ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
            return resultBO;
        }

        protected void handleLoadMoreResult(ResultBO resultBO) {
            super.onPostExecute(resultBO);
            // A stale result is dropped without touching loading, because the newer loadQuestions
            // set loading to 1 and its own handler clears it.
            if (generation != loadGeneration) {
                return;
            }
            loading = 0;
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {
                    // page advances even when the returned list is empty, and that case also ends
                    // paging by setting the footer to NO_MORE.
                    page += 1;
                    QuestionBO bo = ApiHelper.fromJson(resultBO.getResultData(), QuestionBO.class);
                    // New rows are appended in place, so questions grows by at most one page of 10
                    // per load-more.
                    if (bo != null && bo.getQuestion_list() != null && bo.getQuestion_list().size() > 0) {
                        questions.addAll(bo.getQuestion_list());
                        questionAdapter.notifyDataSetChanged();
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(FooterText.NO_MORE);
                        questionAdapter.notifyDataSetChanged();
                    }
                } else if (resultBO.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE);
                    questionAdapter.notifyDataSetChanged();
                } else if (resultBO.getResultId() == -10) {

                    // A required login opens the Login screen; the footer spinner and text are
                    // left as they were.
                    UiUtils.showMessage(context, resultBO.getResultMsg());
                    Intent intent = new Intent(context, Login.class);
                    UiUtils.startIntent((Activity) context, intent);
                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE);
                questionAdapter.notifyDataSetChanged();
            }
        }
    }

    // 用于加长字符显示
    public static void logLongMessage(String tag, String msg) {
        // Messages of up to 2000 characters are logged in one call. Longer ones are logged 2000
        // characters at a time from the front: each piece is removed from msg with replace after
        // it is taken, and whatever is left, at most 2000 characters, is logged last.
        long StrLength = msg.length();
        int startIndex = 0;
        int endIndex = 2000;
        if (StrLength < endIndex || StrLength == endIndex) {
            Log.e(tag, msg);
        } else {
            while (msg.length() > endIndex) {
                String logContent = msg.substring(startIndex, endIndex);
                msg = msg.replace(logContent, "");
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);
        }
    }

}
