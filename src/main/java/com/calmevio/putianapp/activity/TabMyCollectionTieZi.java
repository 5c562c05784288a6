/*
 * Lists the posts the user has saved, ten per page, and keeps the list in step when the user comes
 * back from a post. loadData fetches page 1 asynchronously and replaces the list, while
 * FavPostLoadTask fetches later pages on a background thread and appends them. A later page is
 * started by scrolling to the bottom or tapping the footer, gated by the isLoading flag and the
 * footer's NO_MORE text. Tapping a post records selectedPosition and opens a detail screen chosen
 * by post type. onResume then reads App flags set elsewhere to reload the list or bump that post's
 * counts in place.
 */
package com.calmevio.putianapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.adapter.MyCollectionAdapter;
import com.calmevio.putianapp.base.BaseCommonActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.TieZiBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏（帖子）
 */
public class TabMyCollectionTieZi extends BaseCommonActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Shared with the adapter, so it is cleared and filled in place rather than reassigned;
     * loadData replaces its contents and FavPostLoadTask appends to it.
     */
    private List<TieZiBO> tieZiList = new ArrayList<TieZiBO>();
    private ListView listView;

    /**
     * Page sent to the server; loadData resets it to 1 and it is incremented before each next-page
     * task starts.
     */
    private int page = 1;
    /**
     * 1 while a next-page task is running and 0 otherwise; checked before starting another.
     */
    private int isLoading = 0;

    private MyCollectionAdapter adapter;// 帖子Adapter

    private View footerView; // ListView加载尾部View
    private LinearLayout progressLayout;// 加载中布局
    private RelativeLayout noDataLayout;// 无数据布局

    private ServiceInterface requestInterface;

    private Context context;

    /**
     * Index of the post last opened, or -1 when none; each count updater uses it once and then
     * resets it to -1.
     */
    public int selectedPosition = -1;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    /**
     * The footer's original label, restored after a successful page load.
     */
    private CharSequence footerMoreLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 我的收藏（帖子）布局
        setContentView(R.layout.tab_collection_tiezhi_layout);
        // 初始化控件
        initViews();
        // 加载数据
        loadData();
    }

    @Override
    protected void onResume() {
        // 需要时重新加载列表
        if (App.favoriteRemoved) {
            // The flag is cleared before reloading, so one removal signal causes one reload.
            App.favoriteRemoved = false;
            loadData();
        }
        // 更新选中帖子的回复数和访问数
        if (App.postReplied) {
            // The reply branch also counts a visit, so the visit-only branch is skipped when both
            // flags are set; postVisited then stays set.
            countVisitAndReply();
            App.postReplied = false;
        } else if (App.postVisited) {// 只更新选中帖子的访问数
            countVisit();
            App.postVisited = false;
        }
        super.onResume();
    }

    /**
     * 选中帖子的访问数加一
     */
    public void countVisit() {
        // Example: selectedPosition 3 and 10 posts raise post 3's visitNum by one; the size check
        // skips the update if the list has since shrunk to 3 or fewer posts.
        if (selectedPosition != -1 && tieZiList != null && selectedPosition < tieZiList.size()) {
            tieZiList.get(selectedPosition).visitNum++;

            adapter.notifyDataSetChanged();
            selectedPosition = -1;
        }
    }

    /**
     * 更新选中帖子的回复数，并将访问数加一
     */
    public void countVisitAndReply() {
        if (selectedPosition != -1 && tieZiList != null && selectedPosition < tieZiList.size()) {
            // For "news" posts the reply count increases by the amount stored in App.addedReplyCount, which
            // is then reset to 0; for "question" posts it increases by exactly 1.
            if (tieZiList.get(selectedPosition).type.equals("news")) {
                tieZiList.get(selectedPosition).replyCount += App.addedReplyCount;
                App.addedReplyCount = 0;
            } else if (tieZiList.get(selectedPosition).type.equals("question")) {
                tieZiList.get(selectedPosition).replyCount += 1;
            }
            // Each reply update also counts one visit, whatever the post type.
            tieZiList.get(selectedPosition).visitNum++;

            adapter.notifyDataSetChanged();
            selectedPosition = -1;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) findViewById(R.id.layout_no_data);
        context = this;

        listView = (ListView) findViewById(R.id.listView);

        // ListView尾布局
        footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        // Captured right after inflation, so the original "more" text can be put back after a page
        // loads.
        footerMoreLabel = footerMoreText.getText();
        // The footer is counted in the list's getCount, which the bottom check in
        // onScrollStateChanged relies on.
        listView.addFooterView(footerView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before launching the detail screen, so onResume can update this post's
                // counts on return.
                selectedPosition = position;
                // "news" posts pass only their id, "question" posts pass the whole TieZiBO, and
                // any other type opens nothing.
                if ("news".equals(tieZiList.get(position).type)) {
                    Intent intent = new Intent(context, ShowPutianDetialActivityNew.class);
                    intent.putExtra("data", tieZiList.get(position).id);
                    UiUtils.startIntent((Activity) context, intent);
                } else if ("question".equals(tieZiList.get(position).type)) {
                    Intent intent = new Intent(context, ZhiPutianDetailActivityNew.class);
                    intent.putExtra("dataEx", tieZiList.get(position));
                    UiUtils.startIntent((Activity) context, intent);
                }
            }

        });
        listView.setOnScrollListener(this);

        footerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with the footer not showing NO_MORE and isLoading 0, page goes from 1
                // to 2 and the next ten posts are requested.
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE) && 0 == isLoading) {
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING);
                    // Like scroll-triggered loading, this path checks and sets isLoading, so
                    // only one request runs at a time.
                    new FavPostLoadTask().execute();
                    isLoading = 1;
                }
            }
        });

        // Created here but set on the list only when loadData gets a non-empty first page.
        adapter = new MyCollectionAdapter(context, tieZiList);

    }

    /**
     * 加载数据
     */
    private void loadData() {

        // Resets paging, so a reload after a removal starts again from the first page.
        page = 1;
        progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        // prePage 10 is the page size; FavPostLoadTask sends the same value.
        params.put("prePage", 10);
        requestInterface = ServiceInterface.getFavPostList;
        ApiClient.postAsync(RequestEncoder.encode(requestInterface, params), requestInterface, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                String newresult = result;
                // Progress is hidden and the body decoded only when it is non-empty; an empty body
                // is passed to fromJson undecoded.
                if (!TextUtils.isEmpty(result)) {
                    progressLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    newresult = RequestEncoder.decode(result);
                }

                ResultBO resultBO = ApiHelper.fromJson(newresult, ResultBO.class);
                if (resultBO != null) {
                    // Id 1 fills the list, 0 hides the list and shows the server message, and -10
                    // opens Login and closes this screen; any other id changes no views.
                    if (resultBO.getResultId() == 1) {
                        List<TieZiBO> resultTieZiList = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<TieZiBO>>() {
                        }.getType());
                        if (resultTieZiList == null || resultTieZiList.size() <= 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            UiUtils.showMessage(context, "暂无数据");
                        } else {
                            // Clear then addAll keeps the list object the adapter holds, so a
                            // reload drops the earlier pages.
                            tieZiList.clear();
                            tieZiList.addAll(resultTieZiList);

                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                        }
                    } else if (resultBO.getResultId() == 0) {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);

                        UiUtils.showMessage(context, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        // 需要重新登录
                        UiUtils.showMessage(TabMyCollectionTieZi.this, resultBO.getResultMsg());
                        UiUtils.startIntent(TabMyCollectionTieZi.this, new Intent(TabMyCollectionTieZi.this, Login.class));
                        UiUtils.closeActivity(TabMyCollectionTieZi.this);
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                noDataLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Fetches the next page with a blocking call on a background thread and applies the result on
     * the UI thread. It reads the page field when it runs, so page must be incremented before
     * execute.
     */
    private class FavPostLoadTask extends AsyncTask<Object, Integer, ResultBO> {
        @Override
        protected ResultBO doInBackground(Object... params) {
            return requestInBackground(params);
        }

        @Override
        protected void onPostExecute(ResultBO resultBO) {
            handleResult(resultBO);
        }

        protected ResultBO requestInBackground(Object... params) {
            HashMap<String, Object> paramsRequest = new HashMap<String, Object>();
            paramsRequest.put("page", page);
            paramsRequest.put("prePage", 10);
            requestInterface = ServiceInterface.getFavPostList;
            String resultStr = ApiClient.postSync(RequestEncoder.encode(requestInterface, paramsRequest), requestInterface);
            ResultBO resultBO = ApiHelper.fromJson(resultStr, ResultBO.class);
            return resultBO;
        }

        protected void handleResult(ResultBO resultBO) {
            super.onPostExecute(resultBO);
            if (resultBO != null) {
                // Unlike loadData, results are appended to the posts already shown; an empty page
                // only shows a message, and either way the footer returns to its original label.
                if (resultBO.getResultId() == 1) {
                    List<TieZiBO> resultTieZiList = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<TieZiBO>>() {
                    }.getType());
                    if (resultTieZiList == null || resultTieZiList.size() <= 0) {
                        UiUtils.showMessage(context, "暂无数据");
                    } else {
                        tieZiList.addAll(resultTieZiList);
                        adapter.notifyDataSetChanged();
                    }
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(footerMoreLabel);
                } else if (resultBO.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE);
                    adapter.notifyDataSetChanged();
                } else if (resultBO.getResultId() == -10) {
                    // 需要重新登录
                    UiUtils.showMessage(TabMyCollectionTieZi.this, resultBO.getResultMsg());
                    // Unlike loadData, this path opens Login without closing this screen.
                    UiUtils.startIntent(TabMyCollectionTieZi.this, new Intent(TabMyCollectionTieZi.this, Login.class));
                }

            } else {
                // A null result also sets NO_MORE, which stops further paging from scroll or
                // footer tap.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
            }
            // Cleared after every branch, so the next scroll or tap can start another request.
            isLoading = 0;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动时
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 判断是否滚动到底部
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // 还有更多数据且当前没有在加载时，加载下一页
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE) && 0 == isLoading) {
                    page++;
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    new FavPostLoadTask().execute();
                    isLoading = 1;
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        setContentView(R.layout.tab_collection_tiezhi_layout);
    }
}
