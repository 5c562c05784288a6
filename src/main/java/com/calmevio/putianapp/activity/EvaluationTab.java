/*
 * Lists the comments for one item, chosen by the relationId and commentType extras, with a summary
 * line and paging. loadComments fetches page 1 asynchronously, fills the summary and replaces the
 * shared evaluations list. LoadMoreTask appends later pages and is started by tapping the footer
 * or by the list coming to rest on its last row. loadingMore is set before a task starts and
 * cleared in onPostExecute, so at most one extra page request runs at a time. A footer label of
 * FooterText.NO_MORE_TEXT stops further requests, and tapping a row opens EvaluationInfo with that
 * comment.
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

/**
 * 评论信息
 */
public class EvaluationTab extends BaseActivity implements AbsListView.OnScrollListener {
    private TextView summaryText;
    private ListView listView;
    private LinearLayout progressLayout;
    private EvaluationAdapter adapter;
    /**
     * Created in the constructor and shared with the adapter, so clear/addAll here followed by
     * notifyDataSetChanged updates the visible rows.
     */
    private List<EvaluationBO> evaluations;
    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;

    /**
     * Last requested page. The triggers increment it before starting LoadMoreTask, so the first
     * extra request is page 2.
     */
    private int page = 1;
    /**
     * True from the moment a load-more trigger fires until onPostExecute runs. Both triggers test
     * it, so a second tap or scroll cannot start an overlapping request or skip a page number.
     */
    private boolean loadingMore;
    private int relationId;
    private int commentType;

    public EvaluationTab() {
        evaluations = new ArrayList<EvaluationBO>();
    }

    @Override
    protected void initView() {
        // Both extras default to 0 when absent and are sent unchanged with every page request.
        relationId = getIntent().getIntExtra("relationId", 0);
        commentType = getIntent().getIntExtra("commentType", 0);
        setContentView(R.layout.common_evaluation);
        summaryText = (TextView) findViewById(R.id.tv_evaluation);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new EvaluationAdapter(EvaluationTab.this, evaluations);
        footerView = LayoutInflater.from(EvaluationTab.this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EvaluationTab.this, EvaluationInfo.class);
                // Rows map one to one onto evaluations, so position indexes the list. The entry is
                // passed as a Serializable extra, which EvaluationInfo reads back under the same
                // key.
                intent.putExtra("evaluationBO", (Serializable) evaluations.get(position));
                UiUtils.startIntent(EvaluationTab.this, intent);
            }
        });
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the scroll trigger: no request while one is in flight or after the
                // footer reads NO_MORE_TEXT.
                if (!loadingMore && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
                    loadingMore = true;
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    new LoadMoreTask().execute();
                }
            }
        });

        loadComments();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadComments() {
        HashMap<String, Object> requests = new HashMap<String, Object>();
        requests.put("relationId", relationId);
        requests.put("commentType", commentType);
        // Every request sends commentScores 2 along with the ids and page. This first call uses
        // page 1, because initView runs it before either trigger can fire.
        requests.put("commentScores", 2);
        requests.put("page", page);
        requests.put("", 10);
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getCommentList, requests),
                ServiceInterface.getCommentList,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // The progress layout is hidden as soon as any reply arrives, so the
                        // spinner stops even when no rows are added.
                        progressLayout.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(response)) {
                            response = RequestEncoder.decode(response);
                        }
                        EvaluationResultBO evaluationResult = ApiHelper.fromJson(response, EvaluationResultBO.class);
                        if (evaluationResult != null) {
                            if (evaluationResult.getResultId() == 1) {
                                // The summary joins the count, average and point values from the
                                // reply with fixed text. It is set before the rows are parsed, so
                                // it appears even when the data list is empty.
                                summaryText.setText(evaluationResult.getResultCount()+"条评价，平均得分"+evaluationResult.getResultAverage()+""+evaluationResult.getResultPoint());
                                List<EvaluationBO> results = ApiHelper.fromJsonList(evaluationResult.getResultData(),
                                        new TypeToken<List<EvaluationBO>>() {
                                        }.getType());
                                if (results != null && results.size() > 0) {
                                    evaluations.clear();
                                    evaluations.addAll(results);
                                    adapter.notifyDataSetChanged();
                                    progressLayout.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                }
                            } else if (evaluationResult.getResultId() == 0) {
                                progressLayout.setVisibility(View.GONE);
                                UiUtils.showMessage(EvaluationTab.this, evaluationResult.getResultMsg());
                            } else if (evaluationResult.getResultId() == -10) {
                                UiUtils.showMessage(EvaluationTab.this, evaluationResult.getResultMsg());
                                UiUtils.startIntent(EvaluationTab.this, new Intent(EvaluationTab.this, Login.class));
                                UiUtils.closeActivity(EvaluationTab.this);
                            }
                        } else {
                            UiUtils.showMessage(EvaluationTab.this, "网络出错，请检查...");
                        }
                    }
                });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer row, so the last visible position equals count - 1 only
        // when the footer is on screen; with 10 comments that is position 10.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (!loadingMore && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
                    loadingMore = true;
                    page++;
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    new LoadMoreTask().execute();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private class LoadMoreTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return requestPage(objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Cleared before handleResult, so the flag resets on every outcome, including a null
            // result and result id -10.
            loadingMore = false;
            handleResult((ResultBO) result);
        }

        protected ResultBO requestPage(Object... arg0) {
            HashMap<String, Object> requests = new HashMap<String, Object>();
            requests.put("relationId", relationId);
            requests.put("commentType", commentType);
            requests.put("commentScores", 2);
            // page here is the value already advanced by the trigger.
            requests.put("page", page);
            requests.put("", 10);
            String response = ApiClient.postSync(
                    RequestEncoder.encode(ServiceInterface.getCommentList, requests),
                    ServiceInterface.getCommentList);
            ResultBO result = ApiHelper.fromJson(response, ResultBO.class);
            return result;
        }

        protected void handleResult(ResultBO result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getResultId() == 1) {
                    List<EvaluationBO> results = ApiHelper.fromJsonList(
                            result.getResultData(),
                            new TypeToken<List<EvaluationBO>>() {
                            }.getType());
                    if (results != null && results.size() > 0) {
                        // A non-empty page is appended at the end, extending rather than replacing
                        // what loadComments put there.
                        evaluations.addAll(results);
                        adapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(EvaluationTab.this, "");
                    }
                } else if (result.getResultId() == 0) {
                    // Result id 0 and a null result both set the footer to NO_MORE_TEXT, which
                    // both triggers treat as the end of paging. Result id -10 instead opens Login
                    // and leaves this screen open.
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);
                    adapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(EvaluationTab.this, result.getResultMsg());
                    UiUtils.startIntent(EvaluationTab.this, new Intent(EvaluationTab.this, Login.class));
                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(EvaluationTab.this, "网络刚才在开小差，检查后再试吧");
            }
        }
    }
}
