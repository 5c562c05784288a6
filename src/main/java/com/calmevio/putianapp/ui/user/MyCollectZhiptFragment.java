/*
 * Shows the user's favorited questions as a paged list with a load-more footer and a multi-select
 * delete mode. loadFirstPage fetches page 1 asynchronously and switches the LoadDataLayout between
 * its loading, success, empty, error and no-login states. LoadTask fetches later pages and is
 * started by a footer tap or by scrolling stopping on the last row; both paths share the page
 * counter and the loadingFlag guard. Selection lives in each QuestionBO's isSelect field, which
 * the adapter shows while selectMode is on. Opening a row records selectedPosition, so that
 * onResume and onActivityResult can update that row's counts or remove it, based on flags held in
 * App.
 */
package com.calmevio.putianapp.ui.user;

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
import com.calmevio.putianapp.activity.zhiputian2.QuestionListAdapter;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.basenew.BaseFragment;
import com.calmevio.putianapp.basenew.PageController;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 实现选择删除其功能
 */
public class MyCollectZhiptFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, PageController {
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
    private ListView listView;
    private QuestionListAdapter adapter;

    /**
     * Backing list handed to the adapter's constructor; every load, append and delete changes this
     * same instance and then notifies the adapter, so it must never be reassigned.
     */
    private List<QuestionBO> questions = new ArrayList<>();
    /**
     * 1-based number of the page most recently requested; load-more increments it before starting
     * LoadTask, and LoadTask decrements it again when the result is null.
     */
    private int page = 1;

    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreTv;
    /**
     * Footer label captured from the layout so it can be restored after a page loads or a load
     * fails.
     */
    private String footerMoreDefaultText;
    // 0: idle, 1: a next-page request is running
    private int loadingFlag = 0;

    /**
     * Index of the row opened in the detail screen, or -1 when none; it is reset to -1 once a
     * count update or removal has been applied to that row.
     */
    public int selectedPosition = -1;
    /**
     * Tracks the select-all toggle and changes only when all_layout is tapped; selecting single
     * rows does not update it.
     */
    private boolean allSelected;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mycollect_zhipt;
    }

    @Override
    protected void initViews(View view) {

        loadDataView.setEmptyText("您还没有收藏过信息哦");
        loadDataView.setEmptyImage(R.drawable.default_icon_nostar);
        loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int i) {
                // Retrying always restarts from page 1 rather than repeating the page that failed.
                loadFirstPage();
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        // Inflated without a parent because ListView attaches it as a footer row.
        footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreTv = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        footerMoreDefaultText = footerMoreTv.getText().toString();
        // The footer is added before setAdapter is ever called, which older Android versions
        // require for header and footer views.
        listView.addFooterView(footerView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
                if (adapter != null && adapter.selectMode) {
                    // The footer row's position equals questions.size(), so this check keeps taps
                    // on the footer from toggling a row in select mode.
                    if (pos < questions.size()) {
                        QuestionBO qb = questions.get(pos);
                        if (qb != null) {
                            // Any isSelect value other than 1 counts as unselected and becomes 1.
                            if (qb.isSelect == 1) {
                                qb.isSelect = 0;
                            } else {
                                qb.isSelect = 1;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Remembered so the detail screen's outcome can be applied to this row in
                    // onResume or onActivityResult.
                    selectedPosition = pos;
                    Intent intent = new Intent(context, ZhiPutianDetailActivityNew.class);
                    intent.putExtra("data", questions.get(pos));
                    // Request code 1123 is the one onActivityResult matches when it removes an
                    // unfavorited row.
                    UiUtils.startFragmentIntentForResult(MyCollectZhiptFragment.this, intent, 1123);
                }
            }
        });
        listView.setOnScrollListener(this);

        footerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same NO_MORE and loadingFlag checks as the scroll path, so a tap during a
                // scroll-triggered load is ignored.
                if (!footerMoreTv.getText().toString().trim().equals(FooterText.NO_MORE) && loadingFlag == 0) {
                    // page is bumped before the task starts because LoadTask reads the field when
                    // it builds its request; e.g. 1 becomes 2 and page 2 is requested.
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreTv.setText(FooterText.LOADING);
                    new LoadTask().execute();
                    // Set on the UI thread right after execute; onPostExecute also runs on this
                    // thread, so it cannot clear the flag before this line sets it.
                    loadingFlag = 1;
                }
            }
        });
        // Created here but attached to the list only after the first page returns rows.
        adapter = new QuestionListAdapter(context, questions);
        loadFirstPage();
    }

    @Override
    public void onResume() {
        // A reply takes precedence over a visit, and increaseReplyCount bumps both counts, so a
        // reply counts once as a visit as well.
        if (selectedPosition > -1) {
            if (App.postReplied) {
                increaseReplyCount();
                App.postReplied = false;
            }
            else if (App.postVisited) {
                increaseVisitCount();
                App.postVisited = false;
            }
        }
        super.onResume();
    }

    public void increaseVisitCount() {
        // selectedPosition is reset only when the index falls inside the list; otherwise it keeps
        // its value.
        if (selectedPosition != -1) {
            if(questions != null && selectedPosition < questions.size()) {
                questions.get(selectedPosition).visitNum++;
                adapter.notifyDataSetChanged();
                selectedPosition = -1;
            }
        }
    }

    public void increaseReplyCount() {
        if (selectedPosition != -1) {
            if(questions != null && selectedPosition < questions.size()) {
                // A reply also counts as a visit, so both counters go up by one.
                questions.get(selectedPosition).replyCount++;
                questions.get(selectedPosition).visitNum++;
                adapter.notifyDataSetChanged();
                selectedPosition = -1;
            }
        }
    }

    @Override
    public void onClick(View v) {


    }

    /**
     * Flips adapter.selectMode and shows or hides the delete bar to match; rows keep their
     * isSelect flags, so selections made earlier reappear when select mode is turned back on.
     */
    public void toggleDeleteMode() {
        if (adapter != null) {
            if (adapter.selectMode) {
                adapter.selectMode = false;
                deleteLayout.setVisibility(View.GONE);
            }
            else {
                adapter.selectMode = true;
                deleteLayout.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadFirstPage() {
        loadDataView.showLoading();
        // Resetting page to 1 means a later load-more continues from page 2, whatever page was
        // loaded before.
        page = 1;
        HashMap<String, Object> postValues = new HashMap<String, Object>();
        postValues.put("page", page);
        // Pages hold 10 items; the same size is used by LoadTask, so the page numbers from both
        // paths line up.
        postValues.put("pagesize", 10);
        String postData = RequestEncoder.encode(ServiceInterface.MemberFavGetMyFavQuestion, postValues);
        ApiClient.postAsync(postData, ServiceInterface.MemberFavGetMyFavQuestion, new AsyncHttpResponseHandler() {

            public void onSuccess(String response) {
                super.onSuccess(response);
                // The layout leaves its loading state as soon as any response arrives, before the
                // result code is checked.
                loadDataView.showSuccess();
                // Only a non-empty body is decoded; an empty or null body goes to fromJson
                // unchanged.
                response = !TextUtils.isEmpty(response) ? RequestEncoder.decode(response) : response;
                ResultBO result = ApiHelper.fromJson(response, ResultBO.class);
                if (result != null) {
                    // Result codes: 1 carries data, 0 means nothing favorited, and -10 means not
                    // logged in; any other code leaves the layout in its success state.
                    if (result.getResultId() == 1) {
                        QuestionBO qb = ApiHelper.fromJson(result.getResultData(), QuestionBO.class);
                        if (qb != null && qb.list != null && qb.list.size() > 0) {
                            // Clearing before adding replaces what is shown, so reloading after
                            // the last row is deleted does not duplicate rows.
                            questions.clear();
                            questions.addAll(qb.list);
                            adapter.notifyDataSetChanged();
                            // The adapter is attached here, so until a page with rows arrives the
                            // list has only its footer.
                            listView.setAdapter(adapter);
                        }
                        else {
                            loadDataView.showEmpty();
                        }
                    } else if (result.getResultId() == 0) {
                        loadDataView.showEmpty();
                    } else if (result.getResultId() == -10) {
                        loadDataView.showNoLogin();
                        UiUtils.showMessage(context, result.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(context, Login.class));
                        // With no session, the login screen is opened and the host activity is
                        // closed.
                        UiUtils.closeActivity(activity);
                    }
                }
                else {
                    // A null result means the body could not be parsed, and the error state offers
                    // a retry through the listener set in initViews.
                    loadDataView.showError();
                }
            }

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
                loadDataView.showError();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动时
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 判断是否滚动到底部
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                //加载更多功能的代码
                if (!footerMoreTv.getText().toString().trim().equals(FooterText.NO_MORE) && loadingFlag == 0) {
                    page++;
                    // Unlike a footer tap, this path keeps the current footer text and shows only
                    // the progress bar.
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    new LoadTask().execute();
                    loadingFlag = 1;
                }
            }
        }
    }

    @OnClick({R.id.all_layout, R.id.cancel_tv, R.id.delete_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.all_layout: {
                if (questions != null && adapter != null) {
                    if (allSelected) {
                        allSelected = false;
                        allSelectIv.setImageResource(R.drawable.check_icon_nomax);
                        // Select-all and deselect-all cover only the rows loaded so far, not pages
                        // that have not been fetched.
                        for (QuestionBO qb : questions) {
                            qb.isSelect = 0;
                        }
                    }
                    else {
                        allSelected = true;
                        allSelectIv.setImageResource(R.drawable.check_icon_yesmax);
                        for (QuestionBO qb : questions) {
                            qb.isSelect = 1;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case R.id.cancel_tv:
                if (adapter != null) {
                    // Leaving select mode keeps each row's isSelect flag.
                    adapter.selectMode = false;
                    deleteLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.delete_tv:
                if(questions != null) {
                    // Joins the fav_id of every selected row with commas; e.g. selected rows with
                    // fav_id 12 and 40 give "12,40".
                    String ids = "";
                    for (QuestionBO questionBO : questions) {
                        if (questionBO.isSelect == 1) {
                            if (!TextUtils.isEmpty(ids)) {
                                ids += ",";
                            }
                            ids += questionBO.fav_id;
                        }
                    }

                    // With nothing selected, a toast is shown and no dialog or request follows.
                    if (TextUtils.isEmpty(ids)) {
                        showToast("请选择问答");
                        return;
                    }

                    showDeleteConfirm(ids);
                }
                break;
        }
    }

    public void showDeleteConfirm(final String ids) {
        MessageDialog2.Builder builder = new MessageDialog2.Builder(context);

        // The negative button carries the confirm label and starts DeleteTask; the positive button
        // carries the cancel label, and its handler does nothing.
        builder.setMessage("确定删除？").setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteTask(context, R.string.posting_data, R.string.posting_data_fail, ids).execute();
                    }

                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {


            }
        });

        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1123:
                // The flag is cleared before it is acted on, so one removal is consumed exactly
                // once.
                if (App.favoriteRemoved) {
                    App.favoriteRemoved = false;
                    if(selectedPosition >= 0 && questions != null && selectedPosition < questions.size()) {
                        questions.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                        selectedPosition = -1;
                        // When the last loaded row is removed, page 1 is fetched again, which
                        // either shows the empty state or brings in rows from later pages.
                        if (questions.size() <= 0) {
                            loadFirstPage();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onPageShown() {

    }

    @Override
    public boolean onHostBackPressed() {
        return true;
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostDestroy() {

    }

     /**
      * Fetches the page held in page at the time doInBackground runs and appends it; an empty
      * page marks the footer as NO_MORE, and a failure steps page back so it can be retried.
      */
     private class LoadTask extends AsyncTask {
        /**
         * Runs on a worker thread, so the blocking postSync call does not stall the UI.
         */
        protected Object doInBackground(Object... params) {
            return loadNextPage(params);
        }

        /**
         * Runs on the UI thread, where the shared questions list and footer views can be changed.
         */
        protected void onPostExecute(Object result) {
            onNextPageResult((ResultBO) result);

        }

        protected ResultBO loadNextPage(Object... params) {
            ResultBO rs = null;
            HashMap<String, Object> postValues = new HashMap<String, Object>();
            // Reads page when the request is built, after the caller has already incremented it.
            postValues.put("page", page);
            postValues.put("pagesize", 10);
            String postData = RequestEncoder.encode(ServiceInterface.MemberFavGetMyFavQuestion, postValues);
            String response = ApiClient.postSync(postData, ServiceInterface.MemberFavGetMyFavQuestion);
            response = !TextUtils.isEmpty(response) ? RequestEncoder.decode(response) : response;
            rs = ApiHelper.fromJson(response, ResultBO.class);
            return rs;

        }

        protected void onNextPageResult(ResultBO result) {
            super.onPostExecute(result);

            if (result != null) {
                if (result.getResultId() == 1) {
                    QuestionBO qb = ApiHelper.fromJson(result.getResultData(), QuestionBO.class);
                    if (qb != null && qb.list != null && qb.list.size() > 0) {
                        // Appends instead of replacing, keeping the rows already shown and any
                        // selections made on them.
                        questions.addAll(qb.list);
                        footerProgress.setVisibility(View.GONE);
                        footerMoreTv.setText(footerMoreDefaultText);
                        adapter.notifyDataSetChanged();
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        // An empty page, or resultId 0, marks the end of the list, and later
                        // scroll or footer triggers do nothing.
                        footerMoreTv.setText(FooterText.NO_MORE);
                        adapter.notifyDataSetChanged();
                    }
                } else if (result.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreTv.setText(FooterText.NO_MORE);
                    adapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(context, result.getResultMsg());
                    // Opens the login screen but, unlike loadFirstPage, leaves the host activity
                    // open.
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
            } else {
                // Stepping page back lets the next trigger ask for the same page again; e.g. a
                // failed page 3 resets to 2, and the next attempt increments it to 3.
                page--;
                footerProgress.setVisibility(View.GONE);
                footerMoreTv.setText(footerMoreDefaultText);
                adapter.notifyDataSetChanged();
            }
            // Cleared on every path so both load-more triggers work again.
            loadingFlag = 0;
        }
    }


    /**
     * Deletes one comma-joined batch of favorite ids on the server, then removes the matching rows
     * locally.
     */
    private class DeleteTask extends LoadingTask {
        private String ids;

        public DeleteTask(Context context, int onStartLoadMsgId, int loadErrorMsgId, String ids) {
            super(context, onStartLoadMsgId, loadErrorMsgId);
            this.ids = ids;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return deleteFavorites(params);
        }

        @Override
        public void onResult(Object result) {
            onDeleteResult((ResultBO) result);
        }

        protected ResultBO deleteFavorites(Object... params) {
            ResultBO rs = null;

            HashMap<String, Object> postValues = new HashMap<String, Object>();
            // All selected ids go in one request as a single comma-separated string.
            postValues.put("ids", ids);
            String postData = RequestEncoder.encode(ServiceInterface.MemberFavDelMyFav, postValues);
            String response = ApiClient.postSync(postData, ServiceInterface.MemberFavDelMyFav);
            response = !TextUtils.isEmpty(response) ? RequestEncoder.decode(response) : response;
            rs = ApiHelper.fromJson(response, ResultBO.class);
            return rs;
        }

        public void onDeleteResult(ResultBO result) {
            if (result != null) {
                if (result.getResultId() == 1) {
                    if(questions != null) {
                        // Ids are compared as strings, so each fav_id is turned into a string
                        // before the lookup; e.g. "12,40" becomes ["12","40"] and the row with
                        // fav_id 40 is dropped.
                        List<String> deletedIds = Arrays.asList(ids.split(","));
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while walking the list.
                        Iterator<QuestionBO> it = questions.iterator();
                        while (it.hasNext()) {
                            QuestionBO qb = it.next();
                            if (deletedIds.contains("" + qb.fav_id)) {
                                it.remove();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // After deleting every loaded row, page 1 is fetched again so that
                        // remaining favorites or the empty state appear.
                        if(questions.size() <= 0) {
                            loadFirstPage();
                        }
                    }
                    UiUtils.showMessage(context, result.getResultMsg());
                } else if (result.getResultId() == 0) {
                    UiUtils.showMessage(context, result.getResultMsg());
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(context, result.getResultMsg());
                    UiUtils.startIntent(activity, new Intent(context, Login.class));
                }
            }
            else {
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧");
            }
        }

    }
}
