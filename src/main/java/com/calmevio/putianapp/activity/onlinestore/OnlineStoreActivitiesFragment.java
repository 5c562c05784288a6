/*
 * Shows a paged list of promotions from the getPromotionList service, with pull-to-refresh,
 * loading more on scroll or footer tap, and title-bar actions. The first page goes through
 * loadPromotions, which posts asynchronously and replaces the list contents. Later pages go
 * through LoadPromotionsTask, which posts synchronously on a background thread and appends. Both
 * paths share currentPage, keyword, the promotions list and the footer text, and they send a page
 * size of 10. A footer reading FooterText.NO_MORE, or isLoading set to 1, blocks any further page
 * request.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseFragment;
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

/**
 * Keeps its inflated root view in a field, so a repeated onCreateView call returns the same view
 * with its loaded pages instead of starting over.
 */
public class OnlineStoreActivitiesFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private PullToRefreshListView listView;
    private FragmentActivity activity;
    private TextView titleText;
    private ImageView cancelButton;
    private EditText searchEdit;
    private RelativeLayout searchLayout;
    private LinearLayout progressLayout;
    private RelativeLayout noDataLayout;
    private ProgressBar loadingBar;
    private LinearLayout loadingLayout;
    /**
     * One-based page number sent as "page". loadPromotions resets it to 1, and each load-more
     * increments it before the request, so the first load-more asks for page 2.
     */
    private int currentPage = 1;
    // 1 while a next-page request started by scrolling or a footer tap is running
    private int isLoading = 0;
    private List<PromotionBO> promotions = new ArrayList<>();
    private PromotionAdapter adapter;
    private View footerView;
    private LinearLayout footerLayout;
    private TextView footerText;
    private CharSequence footerDefaultText;
    private ProgressBar footerProgress;
    private boolean showAll = true;
    /**
     * A null keyword and an empty one both send an empty "keyword" value; the cancel button sets
     * it to "" before reloading.
     */
    private String keyword;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating, wiring views and the first load happen only on the first call; later calls
        // just hand back the existing view.
        if (rootView == null) {
            activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_online_store_activities, container, false);
            initViews();
            loadPromotions(false);
        }
        return rootView;
    }

    private void initViews() {
        rootView.findViewById(R.id.onlinestore_activities_titlebar_image_leftback).setOnClickListener(this);
        rootView.findViewById(R.id.onlinestore_activities_titlebar_image_search).setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.onlinestore_activities_titlebar_text_titlename);
        cancelButton = (ImageView) rootView.findViewById(R.id.onlinestore_activities_titlebar_image_cancel);
        searchEdit = (EditText) rootView.findViewById(R.id.onlinestore_activities_titlebar_edit_search);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.onlinestore_activities_titlebar_relative_searchlayout);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.layout_no_data);
        rootView.findViewById(R.id.no_data_text_refresh).setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        titleText.setText("天天活动");
        listView = (PullToRefreshListView) rootView.findViewById(R.id.onlinestore_activities_listview);
        listView.setPullToRefreshOverScrollEnabled(false);
        footerView = LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        footerDefaultText = footerText.getText();
        ((ListView) listView.getRefreshableView()).addFooterView(footerView);
        // The adapter is created here but attached to the list only in loadPromotions, once a
        // first page with rows arrives.
        adapter = new PromotionAdapter(activity, promotions);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, OnlineStoreActivitiesDetailActivity.class);
                // position is offset by one because the refreshable list reports one extra leading
                // row before the first promotion.
                intent.putExtra("store_id", promotions.get(position - 1).store_id);
                UiUtils.startIntent(activity, intent);

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped with the last row (the
                // footer) visible, the footer does not read NO_MORE, and no page load is running.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !footerText.getText().toString().trim().equals(FooterText.NO_MORE) && isLoading == 0) {
                    currentPage++;
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    new LoadPromotionsTask().execute();
                    // onPostExecute runs later on the main thread, so setting the flag after
                    // execute still comes before the task resets it to 0.
                    isLoading = 1;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-to-refresh reloads page 1 with the list left visible; both response
                // callbacks call onRefreshComplete to end the refresh indicator.
                loadPromotions(true);
            }
        });
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE) && isLoading == 0) {
                    // A footer tap checks and sets isLoading, so a tap during a running load
                    // does not request another page.
                    currentPage++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText(FooterText.LOADING);
                    new LoadPromotionsTask().execute();
                    isLoading = 1;
                }
            }
        });
    }

    /**
     * Requests page 1 and, on success, replaces all promotions. With isRefresh false, the
     * full-screen progress view is shown and the list is hidden until a reply arrives; with
     * isRefresh true, the pull indicator alone shows progress.
     */
    private void loadPromotions(boolean isRefresh) {
        currentPage = 1;
        if (!isRefresh) {
            progressLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);

        }
        // Same parameters as LoadPromotionsTask: keyword (empty when null), page and a page size
        // of 10 under "prePage".
        HashMap<String, Object> pairs = new HashMap<>();
        if (keyword != null) {
            pairs.put("keyword", keyword);
        } else {
            pairs.put("keyword", "");
        }
        pairs.put("page", currentPage);
        pairs.put("prePage", 10);
        ServiceInterface interfaceAssemble = ServiceInterface.getPromotionList;
        String json = RequestEncoder.encode(interfaceAssemble, pairs);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                listView.onRefreshComplete();
                // Only non-empty content is decoded and makes the list visible; empty content goes
                // to fromJson as it is, and a null result falls to the network-error branch.
                if (!TextUtils.isEmpty(content)) {
                    progressLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    // Result id 1 carries data; 0 hides the list and shows the server message; -10
                    // shows the message and opens Login. Any other id changes nothing apart from
                    // the refresh indicator.
                    if (resultBO.getResultId() == 1) {
                        PromotionBO promotionBO = ApiHelper.fromJson(resultBO.getResultData(), PromotionBO.class);
                        if (promotionBO != null && promotionBO.promotion_list != null && promotionBO.promotion_list.size() > 0) {
                            promotions.clear();
                            promotions.addAll(promotionBO.promotion_list);
                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                            // A first page with fewer than 10 rows means no next page. For
                            // example, 7 rows set NO_MORE, which stops both scroll and footer
                            // loading. Exactly 10 rows restore the default footer text, so another
                            // page may be requested.
                            if (promotionBO.promotion_list.size() < 10) {
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(FooterText.NO_MORE);
                            } else {
                                footerText.setText(footerDefaultText);
                            }

                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            progressLayout.setVisibility(View.GONE);
                            UiUtils.showMessage(activity, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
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
                listView.onRefreshComplete();
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
                noDataLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        };
        // postAsync returns at once, and the handler callbacks above update the views when the
        // reply comes.
        ApiClient.postAsync(json, interfaceAssemble, responseHandler);
    }


    @Override
    public void onClick(View v) {
        // The title-bar buttons and the no-data refresh text share this listener. Cancel hides the
        // search bar, clears the keyword and reloads page 1; the no-data refresh reloads page 1
        // with the current keyword.
        int id = v.getId();
        switch (id) {
            case R.id.onlinestore_activities_titlebar_image_leftback:
                UiUtils.closeActivity(activity);
                break;
            case R.id.onlinestore_activities_titlebar_image_search:
                UiUtils.startIntent(activity, new Intent(activity,OnlineStoreActivitiesSearchActivity.class));
                break;
            case R.id.onlinestore_activities_titlebar_image_cancel:
                showAll = true;
                searchEdit.setText("");
                searchLayout.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                keyword = "";
                loadPromotions(false);
                break;
            case R.id.no_data_text_refresh:
                loadPromotions(false);
                break;
            default:
        }
    }

    /**
     * Fetches page currentPage in the background and appends it. It reads currentPage and keyword
     * as they stand when doInBackground runs, which is after the caller has incremented the page.
     */
    private class LoadPromotionsTask extends AsyncTask<Object, Object, ResultBO> {
        @Override
        protected ResultBO doInBackground(Object... params) {
            HashMap<String, Object> pairs = new HashMap<>();
            if (keyword != null) {
                pairs.put("keyword", keyword);
            } else {
                pairs.put("keyword", "");
            }
            pairs.put("page", currentPage);
            pairs.put("prePage", 10);
            ServiceInterface interfaceAssemble = ServiceInterface.getPromotionList;
            String json = RequestEncoder.encode(interfaceAssemble, pairs);
            // postSync blocks until the reply, so it must stay in doInBackground off the main
            // thread. An empty reply skips decoding and goes to fromJson raw.
            String response = ApiClient.postSync(json, interfaceAssemble);
            if (!TextUtils.isEmpty(response)) {
                response = RequestEncoder.decode(response);
            }
            return ApiHelper.fromJson(response, ResultBO.class);

        }

        @Override
        protected void onPostExecute(ResultBO resultBO) {
            super.onPostExecute(resultBO);
            if (resultBO != null) {
                // Unlike the first-page path, an appended page shorter than 10 rows does not set
                // NO_MORE. The end is reached only when the server returns result id 0 or no
                // parseable result.
                if (resultBO.getResultId() == 1) {
                    PromotionBO promotionBO = ApiHelper.fromJson(resultBO.getResultData(), PromotionBO.class);
                    if (promotionBO != null && promotionBO.promotion_list != null && promotionBO.promotion_list.size() > 0) {
                        promotions.addAll(promotionBO.promotion_list);
                        adapter.notifyDataSetChanged();
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(footerDefaultText);
                    } else {
                        UiUtils.showMessage(activity, "暂无数据");
                    }
                } else if (resultBO.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(FooterText.NO_MORE);
                    adapter.notifyDataSetChanged();
                } else if (resultBO.getResultId() == -10) {
                    UiUtils.showMessage(activity, resultBO.getResultMsg());
                    UiUtils.startIntent(activity, new Intent(activity, Login.class));
                }
            } else {
                // A failed or unreadable page also marks the footer as no-more, so scrolling stops
                // loading until a full reload resets the footer through a full first page.
                footerProgress.setVisibility(View.GONE);
                footerText.setText(FooterText.NO_MORE);
                adapter.notifyDataSetChanged();
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧 ");
            }
            // Cleared in every branch, so the next scroll or footer tap may load again unless the
            // footer now reads NO_MORE.
            isLoading = 0;
        }
    }
}
