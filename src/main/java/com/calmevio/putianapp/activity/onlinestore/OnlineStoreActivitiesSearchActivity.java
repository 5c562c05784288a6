/*
 * Searches promotions by keyword and shows them in a paged list. A tap on the search text calls
 * searchPromotions, which resets to page 1, posts an encoded request asynchronously and replaces
 * the list with the first page. Further pages come from SearchPromotionTask, started when the list
 * stops scrolling at its last row or when the footer is tapped; it appends results to the same
 * promotionList the adapter shows. Both paths share the page counter, the loadingMore flag and the
 * footer's text. The footer text also marks the end of results and blocks further loads until the
 * next search resets it.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.PromotionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineStoreActivitiesSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so the anonymous listeners and the inner task can use the activity as a Context.
     */
    private Activity activity;
    private ImageView clearButton;
    private EditText searchEdit;
    private LinearLayout progressLayout;
    private RelativeLayout noDataLayout;
    private ListView listView;
    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    private String footerDefaultText;
    private PromotionAdapter adapter;
    private String keyword;
    /**
     * One-based page number sent to the server. searchPromotions sets it to 1, and each load-more
     * adds 1 before starting the task, so after the first search the next request asks for page 2
     * with 10 items per page.
     */
    private int page = 1;
    /**
     * 1 while a SearchPromotionTask is running, 0 otherwise; both load-more triggers check it, and
     * onResultReceived clears it.
     */
    private int loadingMore = 0;
    /**
     * Backs the adapter: a new search replaces its contents, and each later page is appended.
     */
    private List<PromotionBO> promotionList = new ArrayList();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_online_store_activities_search);
        activity = this;

        bindViews();
    }

    private void bindViews() {
        findViewById(R.id.onlineStore_activities_search_title_imageback).setOnClickListener(this);
        findViewById(R.id.onlineStore_activities_search_text_search).setOnClickListener(this);
        findViewById(R.id.no_data_text_refresh).setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.onlineStore_activities_search_title_image_clear);
        searchEdit = (EditText) findViewById(R.id.onlineStore_activities_search_title_edit);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) findViewById(R.id.layout_no_data);
        listView = (ListView) findViewById(R.id.onlineStore_activities_search_listview);
        footerView = LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        // Saved from the inflated layout so the footer can be restored to its first text after a
        // new search or after a page that loaded items.
        footerDefaultText = footerMoreText.getText().toString();

        // With the footer added, getCount in the scroll listener counts one extra row, so 10 items
        // give a count of 11 and the footer sits at position 10.
        listView.addFooterView(footerView);
        adapter = new PromotionAdapter(activity, promotionList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, OnlineStoreActivitiesDetailActivity.class);
                // No header views are added, so the clicked position indexes promotionList
                // directly.
                intent.putExtra("store_id", promotionList.get(position).store_id);
                UiUtils.startIntent(activity, intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Footer text equal to NO_MORE_TEXT means the server reported the end, and
                    // loadingMore stops a second request while one is in flight.
                    if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT) && loadingMore == 0) {
                        // page is raised before the task starts because requestPromotions reads
                        // the field on its worker thread.
                        page += 1;
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);

                        new SearchPromotionTask().execute();
                        loadingMore = 1;
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Like scrolling, the footer tap checks and sets loadingMore, so a tap does not start a
        // request while another is running.
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty branch: once the end is reached, a tap does nothing.
                if (footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
                } else if (loadingMore == 0) {
                    page += 1;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING_TEXT);

                    new SearchPromotionTask().execute();
                    loadingMore = 1;
                }
            }
        });
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the box holds text.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus goes to the search box as the screen opens, so typing can start at once.
        searchEdit.requestFocus();
        UiUtils.toggleKeyboardIfActive(this);
    }

    /**
     * Runs a fresh search for the current keyword: it resets page and the footer text, then posts
     * asynchronously. isRefresh true would keep the current views in place instead of showing the
     * progress layout, but the only call in this class passes false.
     */
    private void searchPromotions(boolean isRefresh) {
        page = 1;
        footerMoreText.setText(footerDefaultText);

        if (!isRefresh){
            progressLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
        }
        HashMap<String, Object> map = new HashMap();
        // A null keyword is sent as an empty string so the request always carries the parameter.
        if (keyword != null) {
            map.put("keyword", keyword);
        } else
            map.put("keyword", "");
        map.put("page", page);
        // prePage is the page size, 10 items per request, the same as in the load-more task.
        map.put("prePage", 10);

        final ServiceInterface searchPromotions = ServiceInterface.getPromotionList;
        // The parameters are encoded into the request URL, and the reply is decoded with the same
        // encoder before JSON parsing.
        String requestUrl = RequestEncoder.encode(searchPromotions, map);
        ApiClient.postAsync(requestUrl, searchPromotions, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // An empty reply skips decoding and the view switch and goes to fromJson as it is;
                // the resultBO null branch below handles the case where no result object comes
                // back.
                if (!TextUtils.isEmpty(content)) {
                    progressLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    content = RequestEncoder.decode(content);
                }

                final ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    //成功的处理
                    if (resultBO.getResultId() == 1) {
                        // resultId 1 is success; the result data is parsed again into a
                        // PromotionBO to reach the promotion list.
                        final PromotionBO promotionBO = ApiHelper.fromJson(resultBO.getResultData(), PromotionBO.class);
                        if (promotionBO != null && promotionBO.promotion_list != null && promotionBO.promotion_list.size() > 0) {
                            // A new search replaces the list rather than appending, and setAdapter
                            // attaches the adapter, which bindViews created but did not set on the
                            // list.
                            promotionList.clear();
                            promotionList.addAll(promotionBO.promotion_list);
                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            UiUtils.showMessage(activity, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        // resultId 0 on a first search means nothing matched, so the list is
                        // hidden behind the no-data layout.
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        // resultId -10 shows the server's message and opens the Login screen.
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A transport failure hides the spinner and shows the no-data layout with a
                // network message.
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
                noDataLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onlineStore_activities_search_title_imageback:
                UiUtils.closeActivity(activity);
                break;
            case R.id.onlineStore_activities_search_title_image_clear:
                // Clearing the text fires the TextWatcher, which then hides this button.
                searchEdit.setText("");
                break;
            case R.id.onlineStore_activities_search_text_search:
                UiUtils.hideKeyboard(searchEdit);
                // The keyword is trimmed and stored in the field that both search paths read, so
                // an entry of only spaces counts as empty and is refused with a message.
                keyword = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    searchPromotions(false);
                } else {
                    UiUtils.showMessage(activity, "请输入关键字！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads one further page: doInBackground makes a blocking request off the UI thread, and
     * onPostExecute hands the parsed result back on the UI thread.
     */
    private class SearchPromotionTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPromotions(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResultReceived((ResultBO) result);
        }

        /**
         * Builds the same parameters as searchPromotions and reads page after the trigger has
         * already raised it.
         */
        protected ResultBO requestPromotions(Object... params) {
            HashMap<String, Object> map = new HashMap();
            if (keyword != null) {
                map.put("keyword", keyword);
            } else
                map.put("keyword", "");
            map.put("page", page);
            map.put("prePage", 10);

            final ServiceInterface searchPromotions = ServiceInterface.getPromotionList;
            String jsonResult = ApiClient.postSync(RequestEncoder.encode(searchPromotions, map), searchPromotions);
            if (!TextUtils.isEmpty(jsonResult)) {
                jsonResult = RequestEncoder.decode(jsonResult);
            }

            return ApiHelper.fromJson(jsonResult, ResultBO.class);
        }

        /**
         * Appends a fetched page and updates the footer. Only this method clears loadingMore, and
         * it does so on every branch, so the next scroll or tap can load again.
         */
        protected void onResultReceived(ResultBO resultBO) {
            super.onPostExecute(resultBO);
            if (resultBO != null) {
                //成功的处理
                if (resultBO.getResultId() == 1) {
                    final PromotionBO promotionBO = ApiHelper.fromJson(resultBO.getResultData(), PromotionBO.class);
                    if (promotionBO != null && promotionBO.promotion_list != null && promotionBO.promotion_list.size() > 0) {
                        promotionList.addAll(promotionBO.promotion_list);
                        adapter.notifyDataSetChanged();
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(footerDefaultText);
                    } else {
                        UiUtils.showMessage(activity, "暂无数据");
                    }
                } else if (resultBO.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    // resultId 0 marks the end: the NO_MORE_TEXT label stops both triggers until
                    // searchPromotions resets the footer.
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);
                    adapter.notifyDataSetChanged();
                } else if (resultBO.getResultId() == -10) {
                    UiUtils.showMessage(activity, resultBO.getResultMsg());
                    UiUtils.startIntent(activity, new Intent(activity, Login.class));
                }
            } else {
                // A null result also sets NO_MORE_TEXT, so after a failed page no more loads run
                // until a new search.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
            }
            loadingMore = 0;
        }
    }

}
