/*
 * Shows the signed-in user's own posts in a paged ListView and lets the user select and delete
 * them. loadFirstPage fetches page 1 asynchronously and replaces the list. Scrolling to the footer
 * or tapping it runs LoadQuestionPageTask, which fetches the next page on a background thread and
 * appends it; both paths share the page counter and the loadingMore flag. Opening a post records
 * selectedPosition, so onResume can update that post's counters from flags on App. In select mode,
 * rows toggle isSelect, and the delete bar joins the selected ids for DeleteQuestionTask, which
 * drops the matching rows once the server returns resultId 1.
 */
package com.calmevio.putianapp.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.QuestionListAdapter;
import com.calmevio.putianapp.basenew.BaseFragment;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyTieziZhiptFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private List<QuestionBO> questions = new ArrayList<>();
    private QuestionListAdapter adapter;
    private ListView listView;
    private View footerView;
    private ProgressBar footerProgressBar;
    private TextView footerMoreTv;
    private LinearLayout footerLayout;
    /**
     * Both loadFirstPage and requestPage write this and read it back right away. Each sets it to
     * QuestionGetMyQuestion just before encoding, so the value used is always the one just
     * assigned.
     */
    private ServiceInterface serviceInterface;
    /**
     * This is the page last requested. It is raised before each next-page request, lowered again
     * when that request returns null, and reset to 1 by loadFirstPage.
     */
    private int page = 1;
    /**
     * This is 0 or 1. The scroll and footer triggers wait while it is 1, and onPageResult sets it
     * back to 0 on every outcome.
     */
    private int loadingMore = 0;//是否正在加载更多

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mytiezi_zhipt;
    }

    @Override
    protected void initViews(View view) {
        loadDataView.setEmptyText("您还没有发表过帖子哦");
        loadDataView.setEmptyImage(R.drawable.default_icon_noans);
        // Retrying from the error or empty state reloads from page 1.
        loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int content) {
                loadFirstPage();
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        // The footer is inflated with no parent and added before loadFirstPage sets the adapter.
        // Both load triggers compare its text with NO_MORE_TEXT to decide whether more data
        // exists.
        footerView = LayoutInflater.from(context).inflate(
                R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView
                .findViewById(R.id.list_footer);
        footerProgressBar = (ProgressBar) footerView
                .findViewById(R.id.listview_foot_progress);
        footerMoreTv = (TextView) footerView
                .findViewById(R.id.listview_foot_more_tv);
        listView.addFooterView(footerView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // In select mode a tap flips the row's isSelect between 0 and 1. The position <
                // size check skips the footer row, whose position equals questions.size().
                if (adapter != null && adapter.selectMode) {
                    if (position < questions.size()) {
                        QuestionBO m = questions.get(position);
                        if (m != null) {
                            if (m.isSelect == 1) m.isSelect = 0;
                            else m.isSelect = 1;
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Outside select mode, the tapped position is saved so onResume can update
                    // that row when the detail screen returns. The question is passed as a
                    // Serializable extra under "data".
                    selectedPosition = position;
                    Intent intent = new Intent(context, ZhiPutianDetailActivityNew.class);
                    intent.putExtra("data", (Serializable) questions.get(position));
                    UiUtils.startIntent((Activity) context, intent);
                }
            }
        });
        listView.setOnScrollListener(this);
        footerLayout.setOnClickListener(new View.OnClickListener() {// 底部加载更多
            @Override
            public void onClick(View view) {
                if (!footerMoreTv.getText().toString().trim().equals(FooterText.NO_MORE_TEXT) && loadingMore == 0) {
                    // Like the scroll trigger, this path checks and sets loadingMore, so a tap
                    // during a load is ignored.
                    page++;
                    footerProgressBar.setVisibility(View.VISIBLE);
                    footerMoreTv.setText(FooterText.LOADING_TEXT);
                    new LoadQuestionPageTask().execute();
                    loadingMore = 1;
                }
            }
        });
        // The adapter is created here but attached to listView only after the first page loads
        // with items.
        adapter = new QuestionListAdapter(context, questions);
        adapter.setListMode(1);
        loadFirstPage();
    }

    /****************
     * 增加回复或访问次数
     *******************/
    public int selectedPosition = -1;

    @Override
    public void onResume() {
        // This runs only after a row was opened. A reply counts as both a reply and a visit, so
        // replyAdded is checked first, and detailVisited is looked at only when replyAdded is
        // false.
        if (selectedPosition > -1) {
            if (App.replyAdded) {
                increaseReplyAndVisitCount();
                App.replyAdded = false;
            } else if (App.detailVisited) {
                increaseVisitCount();
                App.detailVisited = false;
            }
        }
        super.onResume();
    }

    public void increaseVisitCount() {
        // The bounds check covers a list that has shrunk since the row was opened, for example
        // after a delete. Resetting selectedPosition to -1 means each return bumps the count at
        // most once.
        if (selectedPosition != -1 && questions != null && selectedPosition < questions.size()) {
            questions.get(selectedPosition).visitNum++;
            adapter.notifyDataSetChanged();
            selectedPosition = -1;
        }
    }

    public void increaseReplyAndVisitCount() {
        if (selectedPosition != -1 && questions != null && selectedPosition < questions.size()) {
            questions.get(selectedPosition).replyCount++;
            questions.get(selectedPosition).visitNum++;
            adapter.notifyDataSetChanged();
            selectedPosition = -1;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @BindView(R.id.loadDataView)
    LoadDataLayout loadDataView;

    @BindView(R.id.all_select_iv)
    ImageView allSelectIv;
    @BindView(R.id.all_layout)
    LinearLayout allLayout;
    @BindView(R.id.cancel_tv)
    TextView cancelTv;
    @BindView(R.id.delete_tv)
    TextView deleteTv;
    @BindView(R.id.delete_layout)
    LinearLayout deleteLayout;

    /**
     * Flips the adapter's selectMode and shows or hides the delete bar to match. The isSelect
     * marks already on items are left unchanged.
     */
    public void toggleDeleteMode() {
        if (adapter != null) {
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

    /**
     * Requests page 1 with a page size of 10. resultId 1 with items replaces questions and
     * attaches the adapter. resultId 1 with no items, or 0, shows the empty state. -10 shows the
     * not-logged-in state, opens Login and closes the host activity. A null parse result or a
     * network failure shows the error state.
     */
    private void loadFirstPage() {
        loadDataView.showLoading();
        page = 1;
        HashMap<String, Object> param = new HashMap<>();
        param.put("page", page);
        param.put("pagesize", 10);
        serviceInterface = ServiceInterface.QuestionGetMyQuestion;
        String content = RequestEncoder.encode(serviceInterface, param);
        ApiClient.postAsync(content, serviceInterface, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The success state is set first, so the branches below can switch it to empty,
                // error or no-login.
                loadDataView.showSuccess();
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                if (result != null) {
                    if (result.getResultId() == 1) {
                        QuestionBO b = ApiHelper.fromJson(result.getResultData(), QuestionBO.class);
                        if (b != null && b.list != null && b.list.size() > 0) {
                            questions.clear();
                            questions.addAll(b.list);
                            adapter.notifyDataSetChanged();
                            // setAdapter runs after every successful first load. A reload after
                            // deleting every row therefore rebinds the same adapter to the
                            // refilled list.
                            listView.setAdapter(adapter);
                        } else {
                            loadDataView.showEmpty();
                        }
                    } else if (result.getResultId() == 0) {
                        loadDataView.showEmpty();
                    } else if (result.getResultId() == -10) {
                        loadDataView.showNoLogin();
                        UiUtils.showMessage(context, result.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(context, Login.class));
                        UiUtils.closeActivity(activity);
                    }
                } else {
                    loadDataView.showError();
                }
            }

            @Override
            public void onFailure(Throwable e, String content) {
                super.onFailure(e, content);
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                loadDataView.showError();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only when all of these hold: scrolling has stopped, the last row is
        // on screen, the footer does not read NO_MORE_TEXT, and no load is running. The last row
        // is the footer, because getCount includes it. For example, with 10 questions getCount is
        // 11, so getLastVisiblePosition must be 10.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !footerMoreTv.getText().toString().trim().equals(FooterText.NO_MORE_TEXT) && loadingMore == 0) {
            // page is raised before the task starts because requestPage reads this field on the
            // background thread.
            page++;
            footerLayout.setVisibility(View.VISIBLE);
            footerProgressBar.setVisibility(View.VISIBLE);
            new LoadQuestionPageTask().execute();
            loadingMore = 1;
        }
    }

    /**
     * requestPage runs on a background thread with a blocking post. onPostExecute then passes the
     * parsed ResultBO to onPageResult on the main thread.
     */
    private class LoadQuestionPageTask extends AsyncTask {
        @Override
        protected ResultBO doInBackground(Object... arg0) {
            return requestPage(arg0);
        }

        @Override
        protected void onPostExecute(Object o) {
            onPageResult((ResultBO) o);
        }

        protected ResultBO requestPage(Object... arg0) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("page", page);
            param.put("pagesize", 10);

            serviceInterface = ServiceInterface.QuestionGetMyQuestion;
            String content = RequestEncoder.encode(serviceInterface, param);
            // Like the first-page and delete paths, a non-empty response is passed through
            // RequestEncoder.decode before fromJson.
            String str = ApiClient.postSync(content, serviceInterface);
            if (!TextUtils.isEmpty(str)) {
                str = RequestEncoder.decode(str);
            }
            ResultBO result = ApiHelper.fromJson(str, ResultBO.class);
            return result;
        }

        protected void onPageResult(ResultBO result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getResultId() == 1) {
                    QuestionBO b = ApiHelper.fromJson(result.getResultData(), QuestionBO.class);
                    // An empty page is taken as the end of data, and the footer switches to
                    // NO_MORE_TEXT; a null result steps the page back so it can be retried.
                    if (b != null && b.list != null && b.list.size() > 0) {
                        questions.addAll(b.list);
                        adapter.notifyDataSetChanged();
                    } else {
                        footerProgressBar.setVisibility(View.GONE);
                        footerMoreTv.setText(FooterText.NO_MORE_TEXT);
                        adapter.notifyDataSetChanged();
                    }
                } else if (result.getResultId() == 0) {
                    footerProgressBar.setVisibility(View.GONE);
                    footerMoreTv.setText(FooterText.NO_MORE_TEXT);
                    adapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(context, result.getResultMsg());
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
            } else {
                footerProgressBar.setVisibility(View.GONE);
                page--;
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                adapter.notifyDataSetChanged();
            }
            loadingMore = 0;
        }
    }

    /**
     * Holds the select-all state. Each tap on all_layout flips it; cancel and delete do not reset
     * it.
     */
    private boolean allSelected;

    @OnClick({R.id.all_layout, R.id.cancel_tv, R.id.delete_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.all_layout:
                // Select-all marks or clears only the rows loaded so far.
                if (questions != null && adapter != null) {
                    if (allSelected) {
                        allSelected = false;
                        allSelectIv.setImageResource(R.drawable.check_icon_nomax);
                        for (QuestionBO b : questions) {
                            b.isSelect = 0;
                        }
                    } else {
                        allSelected = true;
                        allSelectIv.setImageResource(R.drawable.check_icon_yesmax);
                        for (QuestionBO b : questions) {
                            b.isSelect = 1;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            // Cancel leaves select mode and hides the delete bar, the same as toggleDeleteMode
            // does when selectMode is true.
            case R.id.cancel_tv:
                if (adapter != null) {
                    adapter.selectMode = false;
                    deleteLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.delete_tv:
                if (questions != null) {
                    // Joins the selected ids with commas; ids 5 and 9 give "5,9". With nothing
                    // selected a toast asks for a choice, so confirmDelete never receives an empty
                    // string.
                    String ids = "";
                    for (QuestionBO b : questions) {
                        if (b.isSelect == 1) {
                            if (!TextUtils.isEmpty(ids)) ids += ",";
                            ids += b.getId();
                        }
                    }
                    if (TextUtils.isEmpty(ids)) {
                        showToast("请选择帖子");
                    } else {
                        confirmDelete(ids);
                    }
                }
                break;
        }
    }

    /**
     * The button labelled 确定 is registered as the negative button and starts DeleteQuestionTask
     * with the ids. The 取消 button's listener is empty.
     */
    public void confirmDelete(final String ids) {
        MessageDialog2.Builder builder = new MessageDialog2.Builder(context);
        builder.setMessage("确定删除？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new DeleteQuestionTask(context, R.string.posting_data, R.string.posting_data_fail, ids).execute();
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * The posting_data and posting_data_fail string ids go to LoadingTask. The comma-joined ids
     * are kept both for the request and for matching rows afterward.
     */
    private class DeleteQuestionTask extends LoadingTask {
        private String ids;

        @Override
        public void onResult(Object result) {
            onDeleteResult((ResultBO) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestDelete(params);
        }

        public DeleteQuestionTask(Context context, int loadingResId,
                                  int errorMsgResId, String ids) {
            super(context, loadingResId, errorMsgResId);
            this.ids = ids;
        }

        /**
         * Sends the whole ids string as one "ids" parameter with a blocking post. The local
         * serviceInterface shadows the fragment's field, so the paging code's value stays
         * unchanged.
         */
        protected ResultBO requestDelete(Object... arg0) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("ids", ids);

            ServiceInterface serviceInterface = ServiceInterface.QuestionDelQuestion;
            String content = RequestEncoder.encode(serviceInterface, param);
            String result = ApiClient.postSync(content, serviceInterface);
            if (!TextUtils.isEmpty(result)) {
                result = RequestEncoder.decode(result);
            }
            ResultBO rb = ApiHelper.fromJson(result, ResultBO.class);
            return rb;
        }

        public void onDeleteResult(ResultBO result) {
            if (result != null) {
                if (result.getResultId() == 1) {
                    if (questions != null) {
                        for (Iterator<QuestionBO> iterator = questions.iterator(); iterator.hasNext(); ) {
                            QuestionBO b = iterator.next();
                            // Wrapping both sides in commas matches whole ids only. With ids
                            // "12,34", the string ",12,34," contains ",34," but not ",3,", so an
                            // item with id 3 stays. Rows are removed through the iterator so the
                            // list can change during the walk.
                            if (("," + ids + ",").contains("," + b.getId() + ",")) {
                                iterator.remove();// 删除
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // When every row has been deleted, the first page is fetched again, which
                        // refills the list or shows the empty state.
                        if (questions.size() <= 0) {
                            loadFirstPage();
                        }
                    }
                    UiUtils.showMessage(context, result.getResultMsg());
                } else if (result.getResultId() == 0) {
                    // On 0 only the server's message is shown and the list is unchanged.
                    UiUtils.showMessage(context, result.getResultMsg());
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(context, result.getResultMsg());
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
            } else {
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
            }
        }
    }
}
