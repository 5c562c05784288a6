/*
 * Shows the user's collected discounts in a paged list and opens a detail screen for a tapped
 * entry. initView builds the list with a footer row, then loadCollectedDiscounts fetches page 1
 * asynchronously and replaces the shared discounts list with it. Later pages come from
 * LoadMoreTask, which is started either by tapping the footer or by the list coming to rest with
 * its last row in view. Each trigger first increments page, then the task posts off the UI thread
 * and appends the rows in onPostExecute. The footer label doubles as the end-of-data flag: once it
 * reads FooterText.NO_MORE_TEXT, neither trigger starts another request.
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
import com.calmevio.putianapp.adapter.DiscountAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏打折
 */
public class DiscountCollectTab extends BaseActivity implements AbsListView.OnScrollListener {
    private ListView listView;
    private LinearLayout progressLayout;
    private DiscountAdapter adapter;
    /**
     * Backing list shared with the adapter. It is created once in the constructor, so the adapter
     * built in initView and every later clear/addAll act on the same instance before
     * notifyDataSetChanged.
     */
    private List<DiscountBO> discounts;
    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;

    /**
     * Page number last requested, starting at 1. Both load-more triggers increment it before the
     * task reads it, so the first extra request asks for page 2.
     */
    private int page = 1;

    public DiscountCollectTab() {
        discounts = new ArrayList<DiscountBO>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.discount_collect_tab);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new DiscountAdapter(DiscountCollectTab.this, discounts);
        // The footer is inflated with no parent and attached through addFooterView before
        // setAdapter, so getCount includes it.
        footerView = LayoutInflater.from(DiscountCollectTab.this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Intent intent;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so position indexes discounts directly. Only entries
                // whose getIsHadDiscount() is 1 open anything: categories 1, 2 and 3 open
                // DiscountInfo, GrouponInfo or ActiveInfo, each with the entry id as discountId.
                DiscountBO discountBo = discounts.get(position);
                if (discountBo.getIsHadDiscount() == 1) {
                    if (discountBo.getCategoryId() == 1) {
                        intent = new Intent(DiscountCollectTab.this, DiscountInfo.class);
                        intent.putExtra("discountId", discountBo.getId());
                    } else if (discountBo.getCategoryId() == 2) {
                        intent = new Intent(DiscountCollectTab.this, GrouponInfo.class);
                        intent.putExtra("discountId", discountBo.getId());
                    } else if (discountBo.getCategoryId() == 3) {
                        intent = new Intent(DiscountCollectTab.this, ActiveInfo.class);
                        intent.putExtra("discountId", discountBo.getId());
                    }
                    UiUtils.startIntent(DiscountCollectTab.this, intent);
                }
            }
        });
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);

        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A footer tap loads the next page unless the label already says no more. The
                // label switches to the loading text at once, and the spinner shows until the
                // task's result arrives.
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    new LoadMoreTask().execute();
                }
            }
        });

        loadCollectedDiscounts();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadCollectedDiscounts() {
        HashMap<String, Object> requests = new HashMap<String, Object>();
        requests.put("collectType", 1);
        requests.put("page", page);
        requests.put("", 10);
        // The body is built by RequestEncoder.encode for the getFavList service, with collectType
        // 1 and the current page, which is still 1 on this first call.
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getFavList, requests), ServiceInterface.getFavList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // Only a non-empty body is decoded before JSON parsing. A null ResultBO takes the
                // network-error branch.
                if (!TextUtils.isEmpty(response)) {
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBo = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBo != null) {
                    if (resultBo.getResultId() == 1) {
                        List<DiscountBO> results = ApiHelper.fromJsonList(resultBo.getResultData(),
                                new TypeToken<List<DiscountBO>>() {
                                }.getType());
                        // An empty or missing data list leaves the progress layout showing and the
                        // list untouched. Only a non-empty result replaces the content and reveals
                        // the list.
                        if (results != null && results.size() > 0) {
                            discounts.clear();
                            discounts.addAll(results);
                            adapter.notifyDataSetChanged();
                            progressLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    } else if (resultBo.getResultId() == 0) {
                        progressLayout.setVisibility(View.GONE);
                        UiUtils.showMessage(DiscountCollectTab.this, resultBo.getResultMsg());
                    } else if (resultBo.getResultId() == -10) {
                        UiUtils.showMessage(DiscountCollectTab.this, resultBo.getResultMsg());
                        UiUtils.startIntent(DiscountCollectTab.this, new Intent(DiscountCollectTab.this, Login.class));
                        UiUtils.closeActivity(DiscountCollectTab.this);
                    }
                } else {
                    UiUtils.showMessage(DiscountCollectTab.this, "网络出错，请检查...");
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so this fires only when the footer row itself is visible.
        // With 10 discounts the count is 11, and the last visible position must be 10.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
                page++;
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
     * doInBackground calls requestPage on a worker thread. onPostExecute hands the parsed ResultBO
     * to handleResult on the UI thread, where the shared list and views may be touched.
     */
    private class LoadMoreTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return requestPage(objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ResultBO) result);
        }

        protected ResultBO requestPage(Object... arg0) {
            HashMap<String, Object> requests = new HashMap<String, Object>();
            requests.put("collectType", 1);
            // Reads page as already incremented by the trigger that started this task.
            requests.put("page", page);
            requests.put("", 10);
            String response = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getFavList, requests), ServiceInterface.getFavList);
            ResultBO result = ApiHelper.fromJson(response, ResultBO.class);
            return result;
        }

        protected void handleResult(ResultBO result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getResultId() == 1) {
                    List<DiscountBO> results = ApiHelper.fromJsonList(
                            result.getResultData(),
                            new TypeToken<List<DiscountBO>>() {
                            }.getType());
                    if (results != null && results.size() > 0) {
                        // A successful page is appended after the existing entries instead of
                        // replacing them as the first load does.
                        discounts.addAll(results);
                        adapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(DiscountCollectTab.this, "");
                    }
                } else if (result.getResultId() == 0) {
                    // Result id 0 and a null result both set the footer to NO_MORE_TEXT, which
                    // stops every later footer tap and scroll-end load. The null case also shows a
                    // retry hint.
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);
                    adapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(DiscountCollectTab.this, result.getResultMsg());
                    UiUtils.startIntent(DiscountCollectTab.this, new Intent(DiscountCollectTab.this, Login.class));
                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(DiscountCollectTab.this, "网络刚才在开小差，检查后再试吧");
            }
        }
    }

}
