/*
 * Shows a searchable, pageable list of questions with two drop-down filters, one for status and
 * one for sort order, and opens a detail screen or a post-question screen from it. getQuestionList
 * fetches page 1 asynchronously and replaces questionBOList, and LoadMoreTask fetches page+1 on a
 * background thread and appends to the same list. Both requests read the shared page, searchWord,
 * selectedStateId and selectedSortId fields and refresh the one adapter. Paging is gated by two
 * things: loading must be 0 and the footer text must not read NO_MORE. Changes made on the detail
 * screen come back through onActivityResult and through static App flags read in onResume, and
 * both are applied to the row at selectedPosition.
 */
package com.calmevio.putianapp.activity.zhiputian2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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

import com.google.gson.reflect.TypeToken;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DefaultBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
这个页面主要控制：：
一、筛选弹出的条件
二、获取问题列表
三、跳到问题详情页面
 */
public class ZhiPutianActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 记录搜索框值
     */
    private String searchWord;
    /**
     * 记录已选择的排序
     */
    private int selectedSortId;
    /**
     * Last page number loaded into the list. getQuestionList resets it to 1, and LoadMoreTask asks
     * for page+1 and increments it only after a successful reply. For example, after the first
     * load page is 1, the next load-more requests 2, and on success page becomes 2.
     */
    private int page = 1;
    private EditText searchEdit;
    private ImageView delSearch, color_zp_add;
    private RelativeLayout rightViewLayout;
    private TextView rightViewLayout_tv;
    private ImageView rightViewLayout_iv;
    private RelativeLayout rightViewLayout2;
    private TextView rightViewLayout_tv2;
    private ImageView rightViewLayout_iv2;
    private PullToRefreshListView listView;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow2;
    private Activity activity;
    private ServiceInterface serviceApi;
    private List<QuestionBO> questionBOList = new ArrayList<QuestionBO>();
    private QuestionListAdapter questionListAdapter;
    private List<DefaultBO> sortList = new ArrayList<DefaultBO>();
    private List<DefaultBO> stateList = new ArrayList<DefaultBO>();
    private int selectedStateId = -1;//全部分类
    /**
     * getQuestionList sets this to 1, and its callbacks and LoadMoreTask.onPostExecute set it back
     * to 0. The scroll and footer handlers start a load-more only while it is 0, so two load-mores
     * never overlap.
     */
    private int loading = 0;// 用以标识当前状态，为0时表示没有在加载数据，为1时表示正在加载数据
    /**
     * default_gold from the first-page reply. It is passed to the post-question screen as
     * "defaultGold".
     */
    private int page_gold = 0;
    private RelativeLayout noDataLayout;
    /**
     * Static, so the value outlives this instance. It holds the list index of the last opened
     * question, and onResume and onActivityResult use it to patch that row.
     */
    public static int selectedPosition = 0;
    private LinearLayout progressLayout;
    /**
     * Footer row appended below the list. Its text also works as the paging state: once it reads
     * FooterText.NO_MORE, load-more stops until getQuestionList resets it to LOADING.
     */
    private View footerView;
    private LinearLayout footer;
    private ProgressBar progressBar;
    private TextView footerText;

    @Override
    protected void initView() {
        this.setContentView(R.layout.activity_zhi_putian);
        activity = this;
        initViews();
        // The first load is not silent, so the progress layout covers the list until the reply
        // arrives.
        getQuestionList(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // These static flags are read and cleared here. If both reply and visit flags are set,
        // only the reply branch runs, and it already adds one visit as well as one reply.
        if (App.replyCountChanged) {//表示查看次数和回复数要加1
            addReplyCount(selectedPosition);
            App.replyCountChanged = false;
        } else if (App.visitCountChanged) {//表示查看次数要加1
            viewedByONe(selectedPosition);
            App.visitCountChanged = false;
        }

        // Checked separately from the counters, so a state change is applied even when a counter
        // flag was also set.
        if (App.questionStateChanged) {//将当前问题状态置为1
            updateState(selectedPosition);
            App.questionStateChanged = false;
        }
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.zhiputian_search_title_edit);
        delSearch = (ImageView) findViewById(R.id.zhiputian_clear_search_iv);
        color_zp_add = (ImageView) findViewById(R.id.zhiputian_add_iv);

        findViewById(R.id.zhiputian_left_titlebar_iv).setOnClickListener(this);
        delSearch.setOnClickListener(this);
        color_zp_add.setOnClickListener(this);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) findViewById(R.id.layout_no_data);
        findViewById(R.id.no_data_text_refresh).setOnClickListener(this);//重新请求
        //筛选布局
        rightViewLayout = (RelativeLayout) findViewById(R.id.question_state_layout);
        rightViewLayout_tv = (TextView) findViewById(R.id.questions_state_tv);
        rightViewLayout_iv = (ImageView) findViewById(R.id.questions_state_iv);
        rightViewLayout2 = (RelativeLayout) findViewById(R.id.sort_layout);
        rightViewLayout_tv2 = (TextView) findViewById(R.id.sort_tv);
        rightViewLayout_iv2 = (ImageView) findViewById(R.id.sort_iv);

        listView = (PullToRefreshListView) findViewById(R.id.zhiputian_listview);
        // Turns off the over-scroll effect only. Pull-to-refresh itself stays active and triggers
        // the silent reload below.
        listView.setPullToRefreshOverScrollEnabled(false);

        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footer = (LinearLayout) footerView.findViewById(R.id.list_footer);
        progressBar = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

        // The footer is added to the wrapped ListView, because the pull-to-refresh widget does not
        // take footers itself.
        ListView lv = listView.getRefreshableView();
        lv.addFooterView(footerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ZhiPutianActivity.this, ZhiPutianDetailActivityNew.class);
                // The wrapped list has a header ahead of the data rows, so the clicked position is
                // one higher than the index in questionBOList. Tapping the first question gives
                // position 1, which maps to index 0.
                intent.putExtra("data", (Serializable) questionBOList.get(position - 1));
                // Stored before the detail screen opens so that its result can be applied to the
                // same row later.
                selectedPosition = position - 1;
                UiUtils.startIntentForResult(activity, intent, 16);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                /*滚动状态改变的时候调用*/
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 当屏幕停止滚动时
                    // getCount includes the header and the footer, so this is true only when the
                    // footer row is on screen. A load-more is therefore triggered when scrolling
                    // stops at the bottom.
                    boolean ll = view.getLastVisiblePosition() == (view.getCount() - 1);
                    if (ll) {
                        // 判断是否已经滑到底端
                        if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                            //有更多数据
                            if (loading == 0) {//没有在加载数据
                                // The footer is made visible before the request starts, so the
                                // spinner shows while LoadMoreTask runs.
                                footer.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                loading = 1;
                                loadMoreData();  //加载数据
                            }
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh reloads page 1 silently, which keeps the current list on screen
                // instead of swapping in the progress layout.
                getQuestionList(true);
            }
        });
        // 设置上拉事件
        footer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the footer follows the same two checks as reaching the bottom by
                // scrolling. It also sets the text to LOADING so the user sees that the tap was
                // accepted.
                if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                    if (loading == 0) {// 判断是否已经加载
                        // 设置progressBar显示
                        progressBar.setVisibility(View.VISIBLE);
                        footerText.setText(FooterText.LOADING);
                        loading = 1;
                        loadMoreData();
                    }
                }
            }
        });
        // The adapter wraps questionBOList itself. Every later change is made to that list in
        // place and followed by notifyDataSetChanged.
        questionListAdapter = new QuestionListAdapter(activity, questionBOList);
        rightViewLayout2.setOnClickListener(this);
        rightViewLayout.setOnClickListener(this);

        // Shows a search key on the soft keyboard. The listener below also accepts a hardware
        // Enter key.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event can be null when the action comes from the IME button, so the key-code
                // check runs only when an event is present.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The emptiness check runs on the untrimmed text, so input made only of spaces
                    // passes it and searches with an empty keyword after the trim.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        UiUtils.hideKeyboard(searchEdit);
                        // While a keyword is active, the clear icon replaces the add icon. The
                        // clear handler in onClick swaps them back.
                        searchWord = searchEdit.getText().toString().trim();
                        delSearch.setVisibility(View.VISIBLE);
                        color_zp_add.setVisibility(View.GONE);
                        getQuestionList(false);
                    } else {
                        UiUtils.showMessage(ZhiPutianActivity.this, "请输入关键字");
                    }
                    return true;// 该回调方法的返回值，true表示后续无动作，false表示执行后续动作
                }
                return false;
            }
        });
    }

    //加载更多数据
    private void loadMoreData() {
        new LoadMoreTask().execute();
    }

    private void getQuestionList(boolean isSilent) {
        // Marks a load in progress and restarts paging from page 1. It also resets the footer, so
        // a footer that read NO_MORE becomes usable again after a new search, filter or refresh.
        loading = 1;
        page = 1;
        footerText.setText(FooterText.LOADING);
        // A silent load, from pull-to-refresh or after posting, leaves the current list visible.
        // Otherwise the progress layout hides both the list and the no-data view.
        if (!isSilent) {
            progressLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        }
        HashMap<String, Object> formParams = new HashMap<String, Object>();
        formParams.put("categoryId", 0);
        // A null keyword is sent as an empty string, so the request always carries a keyword
        // field.
        if (searchWord != null) {
            formParams.put("keyword", searchWord);
        } else {
            formParams.put("keyword", "");
        }
        formParams.put("page", page);
        // Page size 10. LoadMoreTask uses the same size, so pages line up.
        formParams.put("prePage", 10);
        formParams.put("sortId", selectedSortId);
        formParams.put("status", selectedStateId);
        formParams.put("new_version", 1);
        serviceApi = ServiceInterface.getQuestionList;
        // The request is sent asynchronously, and the handler below runs its callbacks on the UI
        // thread, where it changes views directly.
        ApiClient.postAsync(RequestEncoder.encode(serviceApi, formParams), serviceApi, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Cleared before the reply is parsed, so paging is unblocked even when parsing
                // yields nothing.
                loading = 0;
                listView.onRefreshComplete();
                String jsonData = response;
                // The progress view is hidden and the reply decoded only when the body is
                // non-empty. An empty body is handed to fromJson as it is.
                if (!TextUtils.isEmpty(response)) {
                    progressLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    jsonData = RequestEncoder.decode(response);
                }
                // A null ResultBO, meaning nothing parseable, falls through to the network error
                // message at the end of this handler.
                ResultBO result = ApiHelper.fromJson(jsonData, ResultBO.class);
                if (result != null) {
                    if (result.getResultId() == 1) {
                        QuestionBO bo = ApiHelper.fromJson(result.getResultData(), QuestionBO.class);
                        // For page 1 the payload is a QuestionBO wrapper that holds question_list
                        // and default_gold. LoadMoreTask instead parses its payload directly as a
                        // list.
                        if (bo != null && bo.getQuestion_list() != null && bo.getQuestion_list().size() > 0) {
                            if (page == 1) {
                                page_gold = bo.getDefault_gold();
                            }
                            // Replaces the list in place and does not append, because this always
                            // loads page 1.
                            questionBOList.clear();
                            questionBOList.addAll(bo.getQuestion_list());
                            questionListAdapter.notifyDataSetChanged();
                            // The adapter is set again on every successful first-page load.
                            listView.setAdapter(questionListAdapter);
                        } else {
                            // An empty or missing question list clears old rows and shows the
                            // no-data view with its refresh link.
                            questionBOList.clear();
                            questionListAdapter.notifyDataSetChanged();
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            UiUtils.showMessage(activity, "暂无数据");
                        }
                    } else if (result.getResultId() == 0) {
                        // For result id 0 the message comes from the server, while result id -10
                        // opens the login screen. Any other id changes nothing here apart from the
                        // refresh and the view switch already made above.
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(activity, result.getResultMsg());
                    } else if (result.getResultId() == -10) {// -10代表登录过期，要重新请求
                        UiUtils.showMessage(activity, result.getResultMsg());
                        // 跳到登录页面
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                } else {
                    // When parsing fails, the progress layout is hidden only if the body was
                    // non-empty, because only that branch hid it earlier.
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On failure the refresh spinner and the progress view are stopped, and the
                // no-data view offers a retry through its refresh link.
                loading = 0;
                listView.onRefreshComplete();
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
                noDataLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the next page on a background thread with a blocking request, then appends the rows
     * on the UI thread in onPostExecute. The scroll and footer handlers set loading to 1 before
     * execute is called.
     */
    private class LoadMoreTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            ResultBO result = null;
            HashMap<String, Object> formParams = new HashMap<String, Object>();
            // The parameters come from the same fields as getQuestionList, so the next page
            // follows the current search, status and sort.
            formParams.put("status", selectedStateId);
            if (searchWord != null) {
                formParams.put("keyword", searchWord);
            } else {
                formParams.put("keyword", "");
            }
            // Requests the page after the last loaded one, but page itself is not changed here. It
            // is incremented only once the reply succeeds, so a failed request asks for the same
            // page again next time.
            formParams.put("page", page + 1);
            formParams.put("prePage", 10);
            formParams.put("sortId", selectedSortId);
            serviceApi = ServiceInterface.getQuestionList;
            result = ApiHelper.fromJson(ApiClient.postSync(RequestEncoder.encode(serviceApi, formParams), serviceApi), ResultBO.class);
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // AsyncTask is raw here, so the ResultBO returned by doInBackground arrives as an
            // Object and is cast back.
            ResultBO bo = (ResultBO) result;
            super.onPostExecute(bo);
            // Unblocks paging for every outcome, including a null result.
            loading = 0;
            if (bo != null) {
                if (bo.getResultId() == 1) {
                    // The page counter advances on any reply with result id 1, even if the decoded
                    // list turns out to be empty.
                    page++;
                    List<QuestionBO> list = ApiHelper.fromJsonList(bo.getResultData(), new TypeToken<List<QuestionBO>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {

                        questionBOList.addAll(list);
                        questionListAdapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(activity, "暂无数据");
                    }
                } else if (bo.getResultId() == 0) {// 暂无数据
                    // Result id 0 ends paging. The footer text becomes NO_MORE, which the scroll
                    // and footer handlers check before requesting again.
                    progressBar.setVisibility(View.GONE);
                    footerText.setText(FooterText.NO_MORE);
                    questionListAdapter.notifyDataSetChanged();
                } else if (bo.getResultId() == -10) {// -10代表登录过期，要重新请求
                    UiUtils.showMessage(activity, bo.getResultMsg());
                    // 跳到登录页面
                    UiUtils.startIntent(activity, new Intent(activity, Login.class));
                }
            } else {
                // On a network or parse failure the footer text is left as it is, so the user can
                // scroll or tap to try the same page again.
                progressBar.setVisibility(View.GONE);
                questionListAdapter.notifyDataSetChanged();
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
            }
        }

    }

    protected void showStatePopup() {
        // The popup and its state list are built once, on first use. After that, later calls only
        // show the same popup again, so stateList is filled a single time.
        if (popupWindow == null) {
            View layout = LayoutInflater.from(this).inflate(R.layout.zhi_popu_layout, null);
            layout.measure(0, 0);
            // The popup is full size and focusable. Its dimmed background fills the space around
            // the list, and a tap on that background dismisses it.
            popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            popupWindow.setContentView(layout);
            popupWindow.setOutsideTouchable(true);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            ListView popupListView = (ListView) layout.findViewById(R.id.zhi_popu_listview);
            ProgressBar progress = (ProgressBar) layout.findViewById(R.id.zhi_pop_progress);
            progress.setVisibility(View.GONE);
            // The list must be filled before the adapter is created, because the adapter takes
            // stateList as its data.
            initStateList();
            final PopupSelectAdapter gridViewadapter = new PopupSelectAdapter(ZhiPutianActivity.this, stateList);
            popupListView.setAdapter(gridViewadapter);
            popupListView.setVisibility(View.VISIBLE);
            popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the chosen row with flag 1 and every other row with flag 2, and the
                    // adapter then redraws to show the selection.
                    for (int i = 0; i < stateList.size(); i++) {
                        if (i == position) {
                            stateList.get(i).setIsFlag(1);
                        } else {
                            stateList.get(i).setIsFlag(2);
                        }
                    }
                    gridViewadapter.notifyDataSetChanged();
                    page = 1;
                    // Maps row position to the status value sent to the server: row 0 sends -1,
                    // row 1 sends 0, and row 2 sends 1. The initial -1 matches row 0, which
                    // initStateList flags as selected.
                    if (position == 0) {
                        selectedStateId = -1;
                    } else if (position == 1) {
                        selectedStateId = 0;
                    } else if (position == 2) {
                        selectedStateId = 1;
                    }
                    rightViewLayout_tv.setText(stateList.get(position).getName());
                    // Resets the footer before the reload, so paging works again even if the
                    // previous filter had reached NO_MORE.
                    footerText.setText(FooterText.LOADING);
                    getQuestionList(false);
                    popupWindow.dismiss();
                }
            });

            // Dismissing the popup, whether after a pick or a tap outside it, always restores the
            // down arrow and the normal label color.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rightViewLayout_iv.setBackgroundResource(R.drawable.filterbar_down);
                    rightViewLayout_tv.setTextColor(activity.getResources().getColor(R.color.right_normal2));
                }
            });

            popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.black_40));
        }
        // The up arrow and the orange label mark this filter as open while the popup shows.
        rightViewLayout_iv.setBackgroundResource(R.drawable.filterbar_up);
        rightViewLayout_tv.setTextColor(0xffff5400);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(rightViewLayout);
        } else {
            // On Android N and later the height is set to the space between the bottom of the
            // anchor and the bottom of the screen. For example, a 1920-pixel screen with the
            // anchor ending at 300 gives a height of 1620, so the popup sits just below the filter
            // bar.
            Rect rect = new Rect();
            rightViewLayout.getGlobalVisibleRect(rect);
            int h = rightViewLayout.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow.setHeight(h);
            popupWindow.showAsDropDown(rightViewLayout);
        }
    }

    private void showSortPopup() {
        // Works the same way as showStatePopup but uses its own popup, the sort list and the
        // second filter label.
        if (popupWindow2 == null) {
            View layout2 = LayoutInflater.from(this).inflate(R.layout.zhi_popu_layout, null);
            layout2.measure(0, 0);
            popupWindow2 = new PopupWindow(layout2, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            popupWindow2.setContentView(layout2);
            popupWindow2.setOutsideTouchable(true);
            layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow2.dismiss();
                }
            });
            ListView popupListView = (ListView) layout2.findViewById(R.id.zhi_popu_listview);
            ProgressBar progress = (ProgressBar) layout2.findViewById(R.id.zhi_pop_progress);
            progress.setVisibility(View.GONE);
            // As with the state popup, sortList is filled only on this first creation.
            initSortList();
            final PopupSelectAdapter gridViewadapter = new PopupSelectAdapter(ZhiPutianActivity.this, sortList);
            popupListView.setAdapter(gridViewadapter);
            popupListView.setVisibility(View.VISIBLE);
            popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Unselected rows here get flag 0, whereas the state popup uses 2 for its
                    // unselected rows.
                    for (int i = 0; i < sortList.size(); i++) {
                        if (i == position) {
                            sortList.get(i).setIsFlag(1);
                        } else {
                            sortList.get(i).setIsFlag(0);
                        }
                    }
                    gridViewadapter.notifyDataSetChanged();

                    page = 1;
                    // Maps row position to sortId: row 0 sends 1, row 1 sends 2, and row 2 sends
                    // 3. Until a row is picked, selectedSortId keeps its default 0, and that is
                    // what the requests send.
                    if (position == 0) {
                        selectedSortId = 1;
                    } else if (position == 1) {
                        selectedSortId = 2;
                    } else if (position == 2) {
                        selectedSortId = 3;
                    }
                    rightViewLayout_tv2.setText(sortList.get(position).getName());
                    footerText.setText(FooterText.LOADING);
                    getQuestionList(false);
                    popupWindow2.dismiss();
                }
            });
            popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rightViewLayout_iv2.setBackgroundResource(R.drawable.filterbar_down);
                    rightViewLayout_tv2.setTextColor(activity.getResources().getColor(R.color.right_normal2));
                }
            });
            popupWindow2.setBackgroundDrawable(this.getResources().getDrawable(R.color.black_40));
        }
        rightViewLayout_iv2.setBackgroundResource(R.drawable.filterbar_up);
        rightViewLayout_tv2.setTextColor(0xffff5400);

        // Uses the same height rule as the state popup, measured from the bottom of the sort
        // anchor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow2.showAsDropDown(rightViewLayout2);
        } else {
            Rect rect = new Rect();
            rightViewLayout2.getGlobalVisibleRect(rect);

            int h = rightViewLayout2.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            popupWindow2.setHeight(h);
            popupWindow2.showAsDropDown(rightViewLayout2);
        }
    }

    //筛选排序
    private void initSortList() {
        // Three entries in a fixed order, and their positions must match the sortId mapping in
        // showSortPopup. The second entry starts with flag 1, so it shows as selected when the
        // popup first opens.
        DefaultBO defaultBO = new DefaultBO();
        defaultBO.setName("热门回答");
        sortList.add(defaultBO);
        DefaultBO defaultBO2 = new DefaultBO();
        defaultBO2.setName("最新发布");
        defaultBO2.setIsFlag(1);
        sortList.add(defaultBO2);
        DefaultBO defaultBO3 = new DefaultBO();
        defaultBO3.setName("悬赏最高");
        sortList.add(defaultBO3);
    }

    //筛选
    private void initStateList() {
        // Three entries, and their positions must match the status mapping in showStatePopup. The
        // first entry is flagged to match the initial status of -1.
        DefaultBO state = new DefaultBO();
        state.setName("全部分类");
        state.setIsFlag(1);
        stateList.add(state);
        DefaultBO state2 = new DefaultBO();
        state2.setName("未解决");
        stateList.add(state2);
        DefaultBO state3 = new DefaultBO();
        state3.setName("已解决");
        stateList.add(state3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhiputian_add_iv:
                //清空之前添加的图片
                if (SelectedPhotos.paths != null) {
                    // Clears the shared static photo selection before the post screen opens, so
                    // photos picked earlier do not carry over into a new question.
                    SelectedPhotos.paths.clear();
                }
                Intent intent = new Intent(this, ZhiPutianPostQuestionActivity.class);
                // Passes the default_gold from the last first-page reply. It stays 0 if no page
                // has loaded yet.
                intent.putExtra("defaultGold", page_gold);
                UiUtils.startIntentForResult(this, intent, 939);
                break;
            case R.id.zhiputian_left_titlebar_iv:
                // When returnPending is set, it is turned into returned before this screen closes.
                // These static flags are shared through App with the rest of the app.
                if (App.returnPending) {
                    App.returnPending = false;
                    App.returned = true;
                }
                UiUtils.closeActivity(this);
                break;
            case R.id.zhiputian_clear_search_iv:
                // Clears the keyword to an empty string instead of null. The reload sends an empty
                // keyword either way, because getQuestionList maps null to an empty string.
                delSearch.setVisibility(View.GONE);
                color_zp_add.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                searchEdit.clearFocus();
                searchWord = "";
                getQuestionList(false);
                break;
            case R.id.no_data_text_refresh:// 刷新问题
                getQuestionList(false);
                break;
            case R.id.sort_layout:// 排序
                showSortPopup();
                break;
            case R.id.question_state_layout:// 筛选
                showStatePopup();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match those used in the list item click (16) and the add button (939).
        switch (requestCode) {
            case 16://从问题详情返回，更新问题的可见状态
                // The detail screen must return result code 16 together with a
                // "question_visitable" extra. When the extra is missing, the value becomes 0.
                if (resultCode == 16) {
                    // The bounds check covers a list that was reloaded with fewer rows while the
                    // detail screen was open.
                    if (selectedPosition < questionBOList.size()) {
                        questionBOList.get(selectedPosition).setQuestion_visitable(data.getIntExtra("question_visitable", 0));
                    }
                }
                break;
            case 939://发布问题返回后刷新当前页面
                // After a question is posted, page 1 is reloaded silently so the new question can
                // appear without the progress layout taking over the screen.
                if (resultCode == Activity.RESULT_OK) {
                    getQuestionList(true);
                }
                break;
        }
    }

    /**
     * 查看次数加1
     *
     * @param position
     */
    public void viewedByONe(int position) {
        // Skips the update when position is past the end of the list, for example if a refresh
        // left 3 rows while selectedPosition was 5. The count is changed only on the client, with
        // no request made.
        if (questionBOList != null && position < questionBOList.size()) {
            questionBOList.get(position).setVisitNum(questionBOList.get(position).getVisitNum() + 1);
            questionListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 查看次数和回复次数加1
     *
     * @param position
     */
    public void addReplyCount(int position) {
        // Applies the same bounds check as viewedByONe and adds 1 to both the visit count and the
        // reply count in one adapter refresh.
        if (questionBOList != null && position < questionBOList.size()) {
            questionBOList.get(position).setVisitNum(questionBOList.get(position).getVisitNum() + 1);

            questionBOList.get(position).setReplyCount(questionBOList.get(position).getReplyCount() + 1);
            questionListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 将问题状态置为1
     *
     * @param position
     */
    public void updateState(int position) {
        // Sets the state of the question at this position to 1 on the client only and redraws the
        // list.
        if (questionBOList != null && position < questionBOList.size()) {
            questionBOList.get(position).setQuestionState(1);
            questionListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 将大段的log里的信息全部写出来
     *
     * @param tag
     * @param msg
     */
    public static void logLong(String tag, String msg) {
        // The condition below amounts to a length greater than 2000, so a message of exactly 2000
        // characters is logged in one call.
        long length = msg.length();
        if (length >= 2000 && length != 2000) {
            while (msg.length() > 2000) {
                String logString = msg.substring(0, 2000);
                // The logged chunk is removed from msg with replace, and the loop continues until
                // at most 2000 characters are left. For a 4500-character message with no repeated
                // chunk, this logs 2000, then 2000, then the last 500.
                msg = msg.replace(logString, "");
                Log.e(tag, logString);
            }
            // Logs the remainder left after the loop, which is 2000 characters or fewer.
            Log.e(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
