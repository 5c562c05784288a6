/*
 * Shows the user's past suggestions in a paged list, ten per request. The first page is fetched
 * asynchronously on creation, and again whenever onStart finds App.suggestionPosted set to 1.
 * Later pages are fetched by LoadMoreSuggestTask on a background thread when the list is scrolled
 * to its end or the footer is tapped. Both paths share the page counter, the suggestList behind
 * the adapter, and the footer text, which doubles as the stop flag: once it reads
 * FooterText.NO_MORE_TEXT, no further page is requested. Tapping a row opens
 * MyQuestionDetailActivity with that row's object.
 */
package com.calmevio.putianapp.activity.discover;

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
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.adapter.HistorySuggestAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.MyHistroySuggestBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyHistroyQuestionActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private TitleBar titleBar;
    private LinearLayout progressLayout;
    private LinearLayout noDataLayout;
    private ListView questionListView;
    private HistorySuggestAdapter adapter;
    /**
     * Backing list handed to the adapter: the first page replaces its contents, later pages append
     * to it.
     */
    private List<MyHistroySuggestBO> suggestList = new ArrayList<>();

    private LinearLayout footerLayout;
    private View footerView;

    private ProgressBar footerProgress;
    private TextView footerMoreText;

    /**
     * Page number sent as "page"; loadSuggestList resets it to 1 and each load-more request
     * increments it first, so after the first load a scroll to the end asks for page 2.
     */
    private int page = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.my_histroy_question);
        initTitleBar();
        initViews();
        loadSuggestList();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("历史互动", this);
        titleBar.setBackButton(this);
    }

    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        questionListView = (ListView) findViewById(R.id.myquestion_lv);

        // The footer is inflated without a parent because addFooterView attaches it to the list
        // below.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer text is the only record of whether more pages exist; NO_MORE_TEXT
                // turns a tap into a no-op.
                String footerText = footerMoreText.getText().toString().trim();
                if (!footerText.equals(FooterText.NO_MORE_TEXT)) {
                    // Incremented before the task starts so fetchSuggestPage reads the new page
                    // number.
                    page++;

                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING_TEXT);

                    new LoadMoreSuggestTask().execute();
                }
            }
        });
        // These are assigned after the click listener is attached; the listener reads
        // footerMoreText only when tapped, after initViews has finished.
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        // The footer starts hidden but stays part of the list's count, which the scroll check
        // relies on to detect the last row.
        footerView.setVisibility(View.GONE);
        questionListView.addFooterView(footerView);
        questionListView.setOnScrollListener(this);

        adapter = new HistorySuggestAdapter(this, suggestList);
        questionListView.setAdapter(adapter);
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The footer row sits at position suggestList.size(), so this check ignores taps
                // on it.
                if (arg2 < suggestList.size()) {
                    Intent intent = new Intent(MyHistroyQuestionActivity.this, MyQuestionDetailActivity.class);
                    // The key must match the one MyQuestionDetailActivity reads with
                    // getSerializableExtra.
                    intent.putExtra("myHistroySuggestBO", suggestList.get(arg2));
                    UiUtils.startIntent(MyHistroyQuestionActivity.this, intent);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // 标记为 1 时重置列表并重新加载
        if (App.suggestionPosted == 1) {
            // The flag is cleared first so one posted suggestion triggers one reload; resetting
            // the footer text to LOADING_TEXT re-enables paging after an earlier NO_MORE_TEXT.
            App.suggestionPosted = 0;
            footerView.setVisibility(View.GONE);
            footerMoreText.setText(FooterText.LOADING_TEXT);
            suggestList.clear();
            progressLayout.setVisibility(View.VISIBLE);
            questionListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            loadSuggestList();
        }
        super.onStart();
    }

    private void loadSuggestList() {
        // A fresh load always restarts at page 1, so a later load-more continues from page 2.
        page = 1;

        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        // Requests ten items per page.
        map.put("prePage", 10);
        String param = RequestEncoder.encode(ServiceInterface.getMySuggestList, map);
        ApiClient.postAsync(param, ServiceInterface.getMySuggestList, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                progressLayout.setVisibility(View.GONE);

                // Empty responses skip decoding and go straight to the JSON parser.
                if (!TextUtils.isEmpty(data))
                    data = RequestEncoder.decode(data);

                ResultBO result = ApiHelper.fromJson(data, ResultBO.class);

                if (result != null) {
                    // Code 1 carries data, 0 means no suggestions, and -10 sends the user to Login
                    // and closes this screen; any other code leaves the progress hidden and shows
                    // nothing.
                    if (result.getResultId() == 1) {
                        List<MyHistroySuggestBO> list_p = ApiHelper.fromJsonList(result.getResultData(),
                                new TypeToken<List<MyHistroySuggestBO>>() {
                                }.getType());

                        if (list_p != null && list_p.size() > 0) {
                            questionListView.setVisibility(View.VISIBLE);
                            // The first page replaces the list instead of appending to it, and
                            // setSelection(0) scrolls back to the top.
                            suggestList.clear();
                            suggestList.addAll(list_p);
                            adapter.notifyDataSetChanged();
                            questionListView.setSelection(0);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (result.getResultId() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else if (result.getResultId() == -10) {
                        UiUtils.showMessage(MyHistroyQuestionActivity.this, result.getResultMsg());
                        UiUtils.startIntent(MyHistroyQuestionActivity.this, new Intent(
                                MyHistroyQuestionActivity.this, Login.class));
                        UiUtils.closeActivity(MyHistroyQuestionActivity.this);
                    }
                } else {
                    UiUtils.showMessage(MyHistroyQuestionActivity.this, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                progressLayout.setVisibility(View.GONE);
                UiUtils.showMessage(MyHistroyQuestionActivity.this, "网络刚才在开小差，检查后再试吧");
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The count includes the footer row, so this fires when the footer itself is the last
            // visible row.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                String footerText = footerMoreText.getText().toString().trim();
                if (!footerText.equals(FooterText.NO_MORE_TEXT)) {
                    // Incremented before the task starts so the background request uses the next
                    // page.
                    page++;
                    // 加载下一页
                    footerView.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);

                    new LoadMoreSuggestTask().execute();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private class LoadMoreSuggestTask extends AsyncTask {

        /**
         * Runs on the background thread through doInBackground; it reads the shared page field,
         * blocks on postSync, and returns null when the response cannot be parsed.
         */
        protected ResultBO fetchSuggestPage(Object... args) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("page", page);
            map.put("prePage", 10);
            String param = RequestEncoder.encode(ServiceInterface.getMySuggestList, map);
            String data = ApiClient.postSync(param, ServiceInterface.getMySuggestList);

            if (!TextUtils.isEmpty(data))
                data = RequestEncoder.decode(data);

            ResultBO result = ApiHelper.fromJson(data, ResultBO.class);
            return result;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSuggestPage(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread, so handleResult may update views and the
            // adapter's list.
            handleResult((ResultBO) result);
        }

        protected void handleResult(ResultBO result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getResultId() == 1) {
                    List<MyHistroySuggestBO> list_p = ApiHelper.fromJsonList(result.getResultData(),
                            new TypeToken<List<MyHistroySuggestBO>>() {
                            }.getType());
                    // A non-empty page is appended; the footer keeps its current text, so
                    // scrolling can request the next page.
                    if (list_p != null && list_p.size() > 0) {
                        suggestList.addAll(list_p);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page marks the end: NO_MORE_TEXT stops both the scroll and the
                        // footer tap from requesting more.
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(FooterText.NO_MORE_TEXT);

                        adapter.notifyDataSetChanged();
                    }
                } else if (result.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);

                    adapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(MyHistroyQuestionActivity.this, result.getResultMsg());
                    UiUtils.startIntent(MyHistroyQuestionActivity.this,
                            new Intent(MyHistroyQuestionActivity.this, Login.class));
                }
            } else {
                // A null result also sets NO_MORE_TEXT, so paging stays stopped until onStart
                // resets the footer text.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                adapter.notifyDataSetChanged();

                UiUtils.showMessage(MyHistroyQuestionActivity.this, "网络刚才在开小差，检查后再试吧");
            }
        }
    }
}
