/*
 * Lists the comments for one item, picked by the relationId and commentType extras, ten to a page,
 * with a summary line of totals above the list. The first page is fetched asynchronously through
 * ApiClient.postAsync when the screen is built. Later pages load in a LoadMoreTask that calls
 * ApiClient.postSync off the main thread, started either by scrolling to the footer or by tapping
 * it. page and loadingMore are shared by both triggers: page is raised before each load, and
 * loadingMore stays true until the task's onPostExecute clears it, so only one extra page loads at
 * a time. Tapping an item opens EvaluationInfo with that item.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.EvaluationAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.EvaluationBO;
import com.calmevio.putianapp.model.EvaluationResultBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 差评
 */
public class BadTab extends BaseActivity implements AbsListView.OnScrollListener {
    private ListView listView;
    private EvaluationAdapter adapter;
    /**
     * The adapter is given this same list object, so the list is filled in place and
     * notifyDataSetChanged is called after each change rather than a new list being passed in.
     */
    private List<EvaluationBO> evaluations = new ArrayList<>();
    /**
     * The page number for the next request; it starts at 1 and each load-more trigger raises it
     * before starting its task.
     */
    private int page = 1;
    private TextView evaluationTv;
    private LinearLayout progressLayout;
    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreTv;
    private int relationId;
    private int commentType;
    /**
     * Set by whichever trigger starts a LoadMoreTask and cleared only in onPostExecute, so
     * scrolling and tapping cannot start two overlapping loads.
     */
    private boolean loadingMore;

    @Override
    protected void initView() {
        relationId = getIntent().getIntExtra("relationId", 0);
        commentType = getIntent().getIntExtra("commentType", 0);
        setContentView(R.layout.common_evaluation);
        evaluationTv = (TextView) findViewById(R.id.tv_evaluation);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new EvaluationAdapter(this, evaluations);
        // The footer is added before setAdapter, so it sits after every data row and counts toward
        // the ListView's getCount.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreTv = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BadTab.this, EvaluationInfo.class);
                // The position is used directly as an index into evaluations; EvaluationBO items
                // are passed to the next screen as Serializable extras.
                intent.putExtra("evaluationBO", (Serializable) evaluations.get(position));
                UiUtils.startIntent(BadTab.this, intent);
            }
        });
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored while a load is running or once the footer text, after
                // trimming, equals NO_MORE_DATA.
                if (!loadingMore && !footerMoreTv.getText().toString().trim().equals(FooterText.NO_MORE_DATA)) {
                    loadingMore = true;
                    page += 1;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreTv.setText(FooterText.LOADING);
                    new LoadMoreTask().execute();
                }
            }
        });
        fetchEvaluations();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 请求后台接口，获取数据
     */
    private void fetchEvaluations() {
        Map<String, Object> params = new HashMap<>();
        params.put("relationId", relationId);
        params.put("commentType", commentType);
        // commentScores -1 and prePage 10 are sent the same way in loadPage, so the first page and
        // later pages use the same filter and page size.
        params.put("commentScores", -1);
        params.put("page", page);
        params.put("prePage", 10);
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getCommentList, params),
                ServiceInterface.getCommentList, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // The spinner is hidden as soon as any response arrives, before the reply
                        // is checked.
                        progressLayout.setVisibility(View.GONE);
                        String result = !TextUtils.isEmpty(response) ? RequestEncoder.decode(response) : response;
                        EvaluationResultBO resultBo = ApiHelper.fromJson(result, EvaluationResultBO.class);
                        if (resultBo != null) {
                            if (resultBo.getResultId() == 1) {
                                // The summary line joins the count, average score and positive
                                // rate exactly as the server returns them, with no formatting.
                                evaluationTv.setText("总共" + resultBo.getResultCount()
                                        + "条评价，平均得分" + resultBo.getResultAverage() + "分，好评率"
                                        + resultBo.getResultPoint() );
                                java.lang.reflect.Type listType = new TypeToken<List<EvaluationBO>>() {
                                }.getType();
                                List<EvaluationBO> list;
                                list = ApiHelper.fromJsonList(resultBo.getResultData(), listType);
                                if (list != null && list.size() > 0) {
                                    // Clearing first means a repeat first-page fetch replaces the
                                    // list instead of appending to it; an empty page leaves the
                                    // old list and visibility unchanged.
                                    evaluations.clear();
                                    evaluations.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    progressLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                }
                            } else if (resultBo.getResultId() == 0) {
                                progressLayout.setVisibility(View.GONE);
                                UiUtils.showMessage(BadTab.this, resultBo.getResultMsg());
                            } else if (resultBo.getResultId() == -10) {
                                UiUtils.showMessage(BadTab.this, resultBo.getResultMsg());
                                UiUtils.startIntent(BadTab.this, new Intent(BadTab.this, Login.class));
                                UiUtils.closeActivity(BadTab.this);
                            }
                        } else {
                            UiUtils.showMessage(BadTab.this, "网络出错，请检查...");
                        }
                    }
                });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so with 10 rows the count is 11 and a load starts when
        // position 10, the footer, becomes visible on a scroll state change.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (!loadingMore && !footerMoreTv.getText().toString().trim().equals(FooterText.NO_MORE_DATA)) {
                loadingMore = true;
                page += 1;
                // Unlike a footer tap, this trigger does not set the footer text to LOADING.
                footerLayout.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
                new LoadMoreTask().execute();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * The request runs in doInBackground, off the main thread, and its reply is handled in
     * onPostExecute on the main thread, where the views and the shared list are changed.
     */
    private class LoadMoreTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPage(params);
        }

        @Override
        protected void onPostExecute(Object resultBo) {
            loadingMore = false;
            showResult((ResultBO) resultBo);
        }

        protected ResultBO loadPage(Object... arg0) {
            Map<String, Object> params = new HashMap<>();
            params.put("relationId", relationId);
            params.put("commentType", commentType);
            params.put("commentScores", -1);
            // This reads page after the trigger has raised it, so the first load-more asks for
            // page 2.
            params.put("page", page);
            params.put("prePage", 10);
            String response = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getCommentList, params),
                    ServiceInterface.getCommentList);
            return ApiHelper.fromJson(response, ResultBO.class);
        }

        protected void showResult(ResultBO resultBo) {
            super.onPostExecute(resultBo);
            if (resultBo != null) {
                if (resultBo.getResultId() == 1) {
                    java.lang.reflect.Type listType = new TypeToken<List<EvaluationBO>>() {
                    }.getType();
                    List<EvaluationBO> list = ApiHelper.fromJsonList(
                            resultBo.getResultData(), listType);
                    if (list != null && list.size() > 0) {
                        evaluations.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(BadTab.this, "暂无数据");
                    }
                } else if (resultBo.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreTv.setText(FooterText.NO_MORE_DATA);
                    adapter.notifyDataSetChanged();
                } else if (resultBo.getResultId() == -10) {
                    UiUtils.showMessage(BadTab.this, resultBo.getResultMsg());
                    UiUtils.startIntent(BadTab.this, new Intent(BadTab.this, Login.class));
                }
            } else {
                // A null result, from an unparsable or missing reply, also sets NO_MORE_DATA, so
                // further pages cannot load until the screen is opened again.
                footerProgress.setVisibility(View.GONE);
                footerMoreTv.setText(FooterText.NO_MORE_DATA);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(BadTab.this, "网络刚才在开小差，检查后再试吧");
            }
        }
    }
}
