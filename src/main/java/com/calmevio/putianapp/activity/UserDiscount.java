/*
 * Shows the current user's downloaded discounts in a paged list. The first page is fetched
 * asynchronously by loadDiscounts with page 1 and 10 per page, behind a full-screen spinner. Later
 * pages come from DiscountLoadTask, started when the list is scrolled to its footer or the footer
 * is tapped. The loadingMore flag (0 idle, 1 loading) keeps those two triggers from starting
 * overlapping requests, and the footer text NO_MORE_TEXT stops any further paging. Both load paths
 * treat resultId 1 as data, 0 as nothing more, and -10 as a sign-in prompt that opens Login.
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
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.DiscountAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserDiscount extends BaseActivity implements AbsListView.OnScrollListener
{

    private TitleBar titleBar;

    private ListView listView;
    private LinearLayout progressLayout;

    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;

    /**
     * 1-based page number sent as "page"; loadDiscounts resets it to 1, and each extra page
     * request increments it first.
     */
    private int pageIndex = 1;
    /**
     * Backing list shared with the adapter; pages are appended to it in arrival order and it is
     * never cleared here.
     */
    private List<DiscountBO> discounts = new ArrayList<DiscountBO>();
    private DiscountAdapter adapter;

    /**
     * 1 while a DiscountLoadTask is in flight, 0 otherwise; only handleResult sets it back to 0.
     */
    private int loadingMore = 0;

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_user_discount);
        initTitleBar();
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        listView = (ListView) findViewById(R.id.discont_lv);

        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

        // The footer occupies the last list position, which onScrollStateChanged uses to detect
        // that the end was reached.
        listView.addFooterView(footerView);

        listView.setOnScrollListener(this);
        adapter = new DiscountAdapter(this, discounts, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            private Intent intent;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                // position indexes straight into discounts, which holds the data rows above the
                // footer.
                DiscountBO discountBO = discounts.get(position);
                // Category 1 opens DiscountInfo, 2 GrouponInfo and 3 ActiveInfo, each given the
                // discount id; the intent is a field of this listener, so any other category
                // reuses the last intent set, or null before any match.
                if (discountBO.getCategoryId() == 1)
                {
                    intent = new Intent(UserDiscount.this, DiscountInfo.class);
                    intent.putExtra("discountId", discountBO.getId());
                }
                else if (discountBO.getCategoryId() == 2)
                {
                    intent = new Intent(UserDiscount.this, GrouponInfo.class);
                    intent.putExtra("discountId", discountBO.getId());
                }
                else if (discountBO.getCategoryId() == 3)
                {
                    intent = new Intent(UserDiscount.this, ActiveInfo.class);
                    intent.putExtra("discountId", discountBO.getId());
                }
                UiUtils.startIntent(UserDiscount.this, intent);
            }
        });

        footerLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Tapping the footer loads the next page only when paging has not ended and no
                // load is running.
                if (!footerMoreText.getText().toString().trim()
                        .equals(FooterText.NO_MORE_TEXT) && loadingMore == 0)
                {
                    // The footer tap shares the loadingMore guard with scroll-triggered loads.
                    pageIndex++;
                    loadingMore = 1;
                    footerProgress.setVisibility(View.VISIBLE);
                    // Unlike the scroll path, a tap also switches the footer to the loading text.
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    new DiscountLoadTask().execute();
                }
            }
        });
        loadDiscounts();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Fetches the first page asynchronously, hiding the list behind the progress layout until a
     * reply arrives.
     */
    private void loadDiscounts(){
        pageIndex = 1;
        progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // userId is added only when someone is signed in; otherwise the request goes without it.
        if(App.currentUser != null){
            params.put("userId",App.currentUser.getUserId());
        }
        params.put("page", pageIndex);
        // The first page asks for 10 rows.
        params.put("prePage", 10);
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getMyDiscount, params),
                ServiceInterface.getMyDiscount, new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onSuccess(String content)
                    {
                        super.onSuccess(content);
                        // An empty body skips decoding and is passed to fromJson as is.
                        if (!TextUtils.isEmpty(content))
                        {
                            // The spinner is hidden here when a body arrives. Otherwise onFinish
                            // hides it.
                            progressLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            content = RequestEncoder.decode(content);
                        }
                        ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
                        if (result != null)
                        {
                            if (result.getResultId() == 1)
                            {
                                // TypeToken captures the generic List<DiscountBO> type so the rows
                                // can be parsed from resultData.
                                Type type = new TypeToken<List<DiscountBO>>()
                                {
                                }.getType();
                                List<DiscountBO> dataList = ApiHelper.fromJsonList(
                                        result.getResultData(), type);
                                if (dataList != null && dataList.size() > 0)
                                {
                                    discounts.addAll(dataList);
                                    adapter.notifyDataSetChanged();
                                    // Scrolls back to the first row once the first page is shown.
                                    listView.setSelection(0);
                                }else{
                                    UiUtils.showMessage(UserDiscount.this, "暂无数据");
                                }
                            }
                            else if (result.getResultId() == 0)
                            {
                                // resultId 0 hides both the list and the spinner and shows the
                                // server message.
                                listView.setVisibility(View.GONE);
                                progressLayout.setVisibility(View.GONE);
                                UiUtils.showMessage(UserDiscount.this,
                                        result.getResultMsg());
                            }
                            else if (result.getResultId() == -10)
                            {
                                UiUtils.showMessage(UserDiscount.this,
                                        result.getResultMsg());
                                // resultId -10 sends the user to Login and closes this screen.
                                Intent intent = new Intent(UserDiscount.this, Login.class);
                                UiUtils.startIntent(UserDiscount.this, intent);
                                UiUtils.closeActivity(UserDiscount.this);
                            }
                        }
                        else
                        {
                            UiUtils.showMessage(UserDiscount.this,
                                    "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                        // Runs after success or failure, so the spinner never stays up; it is
                        // still visible here only when no body arrived.
                        if (progressLayout.getVisibility() == View.VISIBLE)
                        {
                            progressLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initTitleBar(){
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("我下载过的优惠", this);
        titleBar.setBackButton(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Loads more when scrolling stops with the footer as the last visible row; e.g. with 10
        // items plus the footer, getCount is 11 and the last visible position must be 10.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == (view.getCount() - 1))
        {
            if (!footerMoreText.getText().toString().trim()
                    .equals(FooterText.NO_MORE_TEXT))
            {
                // Guards against a second request while one runs; the flag is set right after
                // execute on the same main thread, so no scroll event can come in between.
                if (loadingMore == 0)
                {
                    pageIndex++;
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    new DiscountLoadTask().execute();
                    loadingMore = 1;
                }

            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
    }


    /**
     * 分页加载优惠数据
     */
    private class DiscountLoadTask extends AsyncTask
    {
        /**
         * Only the blocking request runs here, off the main thread; the result goes to
         * onPostExecute on the main thread.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return requestDiscounts(params);
        }


        @Override
        protected void onPostExecute(Object result) {
            handleResult((ResultBO)result);
        }

        /**
         * Builds the next-page request from the current pageIndex and posts it synchronously,
         * which is why it is called from doInBackground.
         */
        protected ResultBO requestDiscounts(Object... params)
        {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // userId is sent only when a user is logged in, as on the first load. No prePage is
            // sent, so page size falls to the server default.
            if (App.currentUser != null)
            {
                hashMap.put("userId", App.currentUser.getUserId());
            }
            hashMap.put("page", pageIndex);
            String content = ApiClient.postSync(
                    RequestEncoder.encode(ServiceInterface.getMyDiscount, hashMap),
                    ServiceInterface.getMyDiscount);
            return ApiHelper.fromJson(content, ResultBO.class);
        }


        /**
         * Appends a page or marks the list as ended, and clears loadingMore at the end so the next
         * scroll or tap can load again.
         */
        protected void handleResult(ResultBO result) {
            super.onPostExecute(result);
            if (result != null)
            {
                if (result.getResultId() == 1)
                {
                    Type type = new TypeToken<List<DiscountBO>>()
                    {
                    }.getType();
                    List<DiscountBO> dataList = ApiHelper.fromJsonList(result.getResultData(), type);
                    if (dataList != null && dataList.size() > 0)
                    {
                        // New rows are appended without scrolling, so the user keeps the current
                        // position.
                        discounts.addAll(dataList);
                        adapter.notifyDataSetChanged();
                    }else{
                        UiUtils.showMessage(UserDiscount.this, "暂无数据");
                    }
                }
                else if (result.getResultId() == 0)
                {
                    // resultId 0 ends paging: NO_MORE_TEXT blocks both the scroll and the tap
                    // triggers from now on.
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);
                    adapter.notifyDataSetChanged();
                }
                else if (result.getResultId() == -10)
                {
                    UiUtils.showMessage(UserDiscount.this, result.getResultMsg());
                    // Unlike the first load, a -10 here opens Login without closing this screen.
                    Intent intent = new Intent(UserDiscount.this, Login.class);
                    UiUtils.startIntent(UserDiscount.this, intent);
                }
            }
            else
            {
                // A null result also sets NO_MORE_TEXT, so after one failed request neither
                // trigger loads further pages on this screen.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(UserDiscount.this,
                        "网络刚才在开小差，检查后再试吧");
            }
            // Reset in every branch, including the error branch.
            loadingMore = 0;
        }
    }
}
