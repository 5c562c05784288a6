/*
 * Shows a paged list of discount entries for one store, fetched from the getMoreStoreProduct
 * service. initView reads the store id from the launching Intent and either closes at once or
 * builds the title bar and list and then requests the first page. The first load, pull-to-refresh
 * and load-more all follow the same path: encode the parameters, post, decode a non-empty reply,
 * parse a ResultBO, and branch on its result id (1 data, 0 failure, -10 go to Login). Each writes
 * into the shared discountList and the shared currentPage counter.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseMoreListAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountPraiseInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.views.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity whose list, page counter and title-bar buttons are driven by the three asynchronous
 * requests below.
 */
public class DiscountPraiseInfoMoreDiscountActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private ImageView reportButton;

    private LinearLayout progressLayout;
    private RelativeLayout noDataLayout;
    private DragListView listView;
    private DiscountPraiseMoreListAdapter adapter;

    /**
     * Stays 0 when the launching Intent has no "store_id" extra, and initView treats 0 as missing.
     */
    private int storeId;
    /**
     * Handed to the adapter once at construction, then only changed in place (clear/addAll) and
     * never reassigned, with notifyDataSetChanged after each change.
     */
    private List<DiscountPraiseInfoBO> discountList = new ArrayList<>();

    /**
     * Number of the last page shown; paging here starts at 2, so after the first load load-more
     * asks for 3, then 4, and so on.
     */
    private int currentPage = 2;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_discount_praise_info_more_discount);
        storeId = getIntent().getIntExtra("store_id", 0);
        // A missing or zero id shows an error and closes; the else branch is skipped, so no views
        // are wired and no request is sent with id 0.
        if (storeId == 0) {
            UiUtils.showMessage(this, "操作失败，请重试！");
            UiUtils.closeActivity(this);
        } else {
            initTitleBar();
            initListView();

            // Must run after initListView, because it uses progressLayout, noDataLayout, listView
            // and the adapter that those steps look up and create.
            loadFirstPage();
        }
    }

    private void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.titlebarback_iv);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titlename_tv);
        titleText.setText("优惠信息");
        reportButton = (ImageView) findViewById(R.id.titlebarreport_iv);
        reportButton.setOnClickListener(this);
        // Stays disabled until the first load returns a non-empty list; onClick has no case for
        // this button, so its clicks fall to default.
        reportButton.setEnabled(false);
    }

    private void initListView() {
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) findViewById(R.id.layout_no_data);
        listView = (DragListView) findViewById(R.id.discount_lv);
        adapter = new DiscountPraiseMoreListAdapter(DiscountPraiseInfoMoreDiscountActivity.this, discountList);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //顶部刷新
                HashMap<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("storeId", storeId);
                // Refresh always asks for page 2 with 10 items per page, the same first page as
                // loadFirstPage.
                paramsMap.put("page", 2);
                paramsMap.put("prePage", 10);

                ApiClient.postAsync(RequestEncoder.buildRequestParams(ServiceInterface.getMoreStoreProduct, paramsMap), ServiceInterface.getMoreStoreProduct, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // Both indicators are reset before the reply is parsed, so they clear even
                        // when the reply is empty, unparseable or carries an unknown result id.
                        listView.resetLoadMore();
                        listView.onRefreshComplete();

                        // Only non-empty content is decoded; whatever fromJson makes of the raw
                        // content, a null result lands in the network-error branch.
                        if (!TextUtils.isEmpty(content)) {
                            content = RequestEncoder.decode(content);
                        }
                        ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);

                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                List<DiscountPraiseInfoBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<DiscountPraiseInfoBO>>() {
                                }.getType());
                                if (list != null && list.size() > 0) {
                                    // Back to page 2 so the next load-more asks for page 3; the
                                    // old items are replaced rather than appended, and the list
                                    // scrolls to the top.
                                    currentPage = 2;
                                    discountList.clear();
                                    discountList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    listView.setSelection(0);
                                } else {
                                    UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, "刷新失败！");
                                }
                            } else if (resultBO.getResultId() == 0) {
                                UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, "刷新失败！");
                            } else if (resultBO.getResultId() == -10) {
                                UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, resultBO.getResultMsg());
                                UiUtils.startIntent(DiscountPraiseInfoMoreDiscountActivity.this, new Intent(DiscountPraiseInfoMoreDiscountActivity.this, Login.class));
                            }
                        } else {
                            UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        listView.onRefreshComplete();
                        UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, "网络刚才在开小差，检查后再试吧");
                    }
                });
            }

            @Override
            public void onLoadMore() {
                //底部自动刷新
                HashMap<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("storeId", storeId);
                // Asks for the page after the last one shown, e.g. 2 + 1 = 3 just after the first
                // load.
                paramsMap.put("page", (currentPage + 1));
                paramsMap.put("prePage", 10);

                ApiClient.postAsync(RequestEncoder.buildRequestParams(ServiceInterface.getMoreStoreProduct, paramsMap), ServiceInterface.getMoreStoreProduct, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if (!TextUtils.isEmpty(content)) {
                            content = RequestEncoder.decode(content);
                        }
                        ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);

                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                List<DiscountPraiseInfoBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<DiscountPraiseInfoBO>>() {
                                }.getType());
                                if (list != null && list.size() > 0) {
                                    // The counter moves only on a non-empty success, so a failed
                                    // or empty attempt retries the same page number next time.
                                    currentPage = currentPage + 1;
                                    discountList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    // Fewer items than the page size of 10 marks the last page: 7
                                    // items passes true. A full page of 10 passes false, so the
                                    // list may ask again.
                                    if (list.size() < 10) {
                                        listView.onLoadMoreComplete(true);
                                    } else {
                                        listView.onLoadMoreComplete(false);
                                    }
                                } else {
                                    //false表示后面还有，true表示后面没有了
                                    listView.onLoadMoreComplete(false);
                                }
                            } else if (resultBO.getResultId() == 0) {
                                // Error replies pass false so the list keeps offering load-more
                                // after a failure.
                                listView.onLoadMoreComplete(false);
                                UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, resultBO.getResultMsg());
                            } else if (resultBO.getResultId() == -10) {
                                listView.onLoadMoreComplete(false);
                                UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, resultBO.getResultMsg());
                                UiUtils.startIntent(DiscountPraiseInfoMoreDiscountActivity.this, new Intent(DiscountPraiseInfoMoreDiscountActivity.this, Login.class));
                            }
                        } else {
                            listView.onLoadMoreComplete(false);
                            UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        listView.onLoadMoreComplete(false);
                        UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, "网络刚才在开小差，检查后再试吧");
                    }
                });
            }
        });
    }

    private void loadFirstPage() {
        // Resets paging and shows only the progress view until the reply arrives.
        currentPage = 2;
        progressLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("storeId", storeId);
        // currentPage is 2 here, so the first request is page 2 with 10 per page.
        paramsMap.put("page", currentPage);
        paramsMap.put("prePage", 10);

        ApiClient.postAsync(RequestEncoder.buildRequestParams(ServiceInterface.getMoreStoreProduct, paramsMap), ServiceInterface.getMoreStoreProduct, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The progress view is hidden on every success path before the result is
                // inspected.
                progressLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);

                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<DiscountPraiseInfoBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<DiscountPraiseInfoBO>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            // The only place that enables the report button and shows the list, so
                            // both stay off when the first load finds nothing.
                            reportButton.setEnabled(true);
                            listView.setVisibility(View.VISIBLE);

                            // Appends rather than replaces, and currentPage stays 2, so load-more
                            // continues from page 3.
                            discountList.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Empty data shows the no-data view and leaves the list hidden.
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, resultBO.getResultMsg());
                        UiUtils.startIntent(DiscountPraiseInfoMoreDiscountActivity.this, new Intent(DiscountPraiseInfoMoreDiscountActivity.this, Login.class));
                        // A -10 on the first load also closes this screen after starting Login,
                        // unlike refresh and load-more, which leave it open.
                        UiUtils.closeActivity(DiscountPraiseInfoMoreDiscountActivity.this);
                    }
                } else {
                    // A reply that parses to null shows the no-data view with a network message.
                    noDataLayout.setVisibility(View.VISIBLE);
                    UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, "网络刚才在开小差，检查后再试吧");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On transport failure the progress view is swapped for the no-data view and the
                // list stays hidden.
                progressLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                UiUtils.showMessage(DiscountPraiseInfoMoreDiscountActivity.this, "网络刚才在开小差，检查后再试吧");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; every other id, including the report button, falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.titlebarback_iv:
                UiUtils.closeActivity(this);
                break;
            default:
                break;
        }
    }
}
