/*
 * Searches posts by keyword and shows them in a paged ListView, with the category id taken from
 * the launching intent's "isSecondHand" extra. Pressing the search icon trims the text, clears the
 * list and calls startSearch, which posts page 1 asynchronously and replaces the list contents.
 * Scrolling to the bottom while idle, or tapping the footer, increments page and runs SearchTask,
 * which posts the same request synchronously on a background thread and appends the results. Both
 * paging paths share the loadingMore flag and the footer text, so no second page request starts
 * while one is running, and paging stops once the footer reads FooterText.noMoreText.
 */
package com.calmevio.putianapp.activity.showputian2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowPutianMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowPutianSearchActivity extends BaseActivity implements View.OnClickListener{

    private Activity hostActivity;
    private ListView listView;
    private EditText searchEdit;

    private List<ShowPutianMainBO> items=new ArrayList<>();
    private ShowPutianAdapter adapter;
    private DisplayMetrics displayMetrics;

    /**
     * Set only when the search icon is pressed; SearchTask reuses it, so later pages keep the
     * searched keyword even if the edit text changes afterwards.
     */
    private String keyword;
    /**
     * Read once in initView; both request builders send cid 5 when true and cid 1 otherwise.
     */
    private boolean isSecondHand;
    /**
     * One-based page number sent with each request; startSearch resets it to 1, and each paging
     * trigger increments it before SearchTask reads it.
     */
    private int page=1;
    /**
     * True from the moment a paging request starts until handleResult runs; both paging triggers
     * check it first.
     */
    private boolean loadingMore;
    private TextView refreshText;

    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    private LinearLayout progressLayout;
    private LinearLayout noDataLayout;
    private ImageView clearButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_show_putian_search);
        this.hostActivity=this;
        // Screen metrics are measured here and handed to the adapter when it is built.
        displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Intent intent=this.getIntent();
        isSecondHand=intent.getBooleanExtra("isSecondHand",false);
        initViews();
        // Marks the list as idle before any scrolling; the scroll listener below toggles the same
        // static flag.
        ShowPutianMainFragment.scrollIdle=true;
    }


    private void initViews()
    {
        findViewById(R.id.show_search_title_imageback).setOnClickListener(this);
        findViewById(R.id.show_search_image_search).setOnClickListener(this);
        clearButton=(ImageView) findViewById(R.id.show_search_title_image_clear);
        clearButton.setOnClickListener(this);
        searchEdit=(EditText) findViewById(R.id.show_search_title_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field has text; setText("") from the clear
                // button fires this listener and hides it again.
                if(TextUtils.isEmpty(searchEdit.getText().toString()))
                {
                    clearButton.setVisibility(View.GONE);
                }
                else
                {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView=(ListView) findViewById(R.id.show_search_listview);
        progressLayout=(LinearLayout) findViewById(R.id.show_search_progress_layout);
        noDataLayout=(LinearLayout) findViewById(R.id.show_search_no_data_layout);
        refreshText=(TextView) noDataLayout.findViewById(R.id.no_data_text_refresh);

        //底部刷新
        footerView = this.getLayoutInflater().inflate(
                R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView
                .findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView
                .findViewById(R.id.listview_foot_more_tv);
        // On older Android versions addFooterView must be called before setAdapter, so the footer
        // is added first.
        listView.addFooterView(footerView);

        // The adapter is given the same items list, so every clear or addAll here must be followed
        // by notifyDataSetChanged for the view to update.
        adapter=new ShowPutianAdapter(this,items,displayMetrics,false);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    case SCROLL_STATE_IDLE: {
                        //底部刷新
                        if (!loadingMore && view.getLastVisiblePosition() == view.getCount() - 1 &&
                                !footerMoreText.getText().toString().trim().equals(FooterText.noMoreText)){
                            page++;
                            footerLayout.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                            footerMoreText.setText(FooterText.loadingText);
                            loadingMore = true;
                            new SearchTask().execute();

                        }

                        // The adapter is refreshed on every idle state, whether or not a page
                        // request was started.
                        ShowPutianMainFragment.scrollIdle = true;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    default: {
                        // Any other state, touch scrolling or flinging, clears the flag.
                        ShowPutianMainFragment.scrollIdle = false;
                        break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Tapping the footer runs the same paging step as scrolling to the bottom, under the same
        // loadingMore and noMoreText checks.
        footerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!loadingMore && !footerMoreText.getText().toString().trim().equals(FooterText.noMoreText)){
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.loadingText);
                    loadingMore = true;
                    new SearchTask().execute();
                }
            }
        });

        // The search field takes focus on open and the keyboard is toggled so the user can type at
        // once.
        searchEdit.requestFocus();
        UiUtils.toggleKeyboardIfActive(this);

    }

    private void startSearch()
    {
        // A new search always starts from the first page; later paging continues from here.
        page=1;
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        HashMap<String, Object> params = new HashMap<String, Object> ();
        if(isSecondHand)
        {
            params.put("cid", 5);
        }
        else
        {
            params.put("cid", 1);
        }

        if(!TextUtils.isEmpty(keyword))
        {
            params.put("keyword", keyword);
        }
        else
        {
            // The key is always sent, as an empty string when there is no keyword.
            params.put("keyword", "");
        }
        params.put("page", page);
        // prePage asks for 10 items per page, in this call and in fetchPage.
        params.put("prePage", 10);
        // The request body is encoded with the service name; the reply is decoded before it is
        // parsed as JSON.
        String json = RequestEncoder.encode(ServiceInterface.getNewsList, params);
        ApiClient.postAsync(json, ServiceInterface.getNewsList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                progressLayout.setVisibility(View.GONE);
                // Decoding is skipped for an empty reply; if parsing then yields null, the no-data
                // layout is shown in the else branch below.
                if (!TextUtils.isEmpty(data)) {
                    data = RequestEncoder.decode(data);
                }
                ResultBO result = ApiHelper.fromJson(data, ResultBO.class);
                if (result != null) {
                    // Result codes: 1 carries data, 0 shows the server message with the empty
                    // layout, -10 shows the message and opens Login; any other code only hides the
                    // progress layout.
                    if (result.getResultId() == 1) {
                        List<ShowPutianMainBO> newItems = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<ShowPutianMainBO>>() {
                        }.getType());
                        if (newItems != null && newItems.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            // Resetting the footer text re-enables paging after an earlier search
                            // ended with noMoreText.
                            footerMoreText.setText(FooterText.loadingText);
                            items.clear();
                            items.addAll(newItems);
                            adapter.notifyDataSetChanged();
                            // Jumps back to the top so the new results start from their first row.
                            listView.setSelection(0);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(hostActivity, "暂无数据");
                        }
                    } else if (result.getResultId() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);//listview如果没数据，显示空布局
                        UiUtils.showMessage(hostActivity, result.getResultMsg());
                    } else if (result.getResultId() == -10) {
                        UiUtils.showMessage(hostActivity, result.getResultMsg());
                        UiUtils.startIntent(hostActivity, new Intent(hostActivity, Login.class));
                    }
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);//listview如果没数据，显示空布局
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧 ");
                progressLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.show_search_title_imageback:
                UiUtils.closeActivity(hostActivity);
                break;
            case R.id.show_search_image_search:
                UiUtils.hideKeyboard(view);
                // The text is trimmed, so input made only of spaces is rejected as empty.
                keyword=searchEdit.getText().toString().trim();
                if(TextUtils.isEmpty(keyword))
                {
                    UiUtils.showMessage(hostActivity, "关键字不能为空！");
                }
                else
                {
                    // The old results are cleared before startSearch so they are gone while the
                    // progress layout shows.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    startSearch();
                }
                break;
            case R.id.show_search_title_image_clear:
                searchEdit.setText("");
                break;
        }
    }



    /**
     * doInBackground runs fetchPage off the UI thread, where the blocking postSync call is
     * allowed, and onPostExecute passes the parsed result to handleResult on the UI thread.
     */
    private class SearchTask extends AsyncTask{


        @Override
        protected Object doInBackground(Object[] params) {

            return fetchPage(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((ResultBO)o);
        }

        /**
         * Builds the same parameters as startSearch, reading isSecondHand, keyword and the already
         * incremented page at run time.
         */
        protected ResultBO fetchPage(Object...params){
            HashMap<String, Object> moreParams = new HashMap<String, Object> ();
            if(isSecondHand)
            {
                moreParams.put("cid", 5);
            }
            else
            {
                moreParams.put("cid", 1);
            }

            if(!TextUtils.isEmpty(keyword))
            {
                moreParams.put("keyword", keyword);
            }
            else
            {
                moreParams.put("keyword", "");
            }
            moreParams.put("page", page);
            moreParams.put("prePage", 10);
            String json = RequestEncoder.encode(ServiceInterface.getNewsList, moreParams);
            String data= ApiClient.postSync(json, ServiceInterface.getNewsList);
            if (!TextUtils.isEmpty(data)) {
                data = RequestEncoder.decode(data);
            }
            return ApiHelper.fromJson(data, ResultBO.class);
        }

        protected void handleResult(ResultBO result)
        {
            super.onPostExecute(result);
            // loadingMore is cleared before any branch, so a later trigger can fire again unless
            // the footer text has become noMoreText.
            loadingMore = false;
            if(result!=null)
            {
                if(result.getResultId()==1) {

                    // 添加数据
                    List<ShowPutianMainBO> newItems = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<ShowPutianMainBO>>() {
                    }.getType());
                    // With code 1 but an empty list the footer keeps loadingText, so the next
                    // scroll to the bottom asks for the following page.
                    if(newItems!=null && newItems.size()>0) {
                        items.addAll(newItems);
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        UiUtils.showMessage(hostActivity,"暂无数据");
                    }

                }
                else if(result.getResultId()==0)
                {
                    // 没有数据

                    footerProgress.setVisibility(View.GONE);
                    // Code 0 is treated as the end of the list; noMoreText blocks both paging
                    // triggers until a new search resets the footer text.
                    footerMoreText.setText(FooterText.noMoreText);
                    adapter.notifyDataSetChanged();

                }
                else if(result.getResultId()==-10)
                {
                    UiUtils.showMessage(hostActivity,result.getResultMsg());
                    UiUtils.startIntent(hostActivity, new Intent(hostActivity, Login.class));
                }
            }
            else
            {
                // 没有数据
                footerProgress.setVisibility(View.GONE);
                // A null result also ends paging and shows the network error message.
                footerMoreText.setText(FooterText.noMoreText);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(hostActivity, "网络刚才在开小差，检查后再试吧 ");
            }
        }
    }

}
