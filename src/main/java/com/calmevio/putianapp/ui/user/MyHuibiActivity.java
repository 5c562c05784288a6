/*
 * Shows the signed-in user's coin balance and a paged coin log fetched from
 * ServiceInterface.getCoinLog. init fills the title bar and the balance from App.currentUser,
 * builds the list, then requests page 1. Each response is decoded with RequestEncoder and parsed
 * into ResultBO and then MyHuibiBO. The result is flattened into coinList as one header row (type
 * 1) per new date, followed by that date's entries, and the adapter draws headers and detail rows
 * differently. The field currentPage records the last page merged, so load-more asks for the next
 * one. A page-1 success replaces the list.
 */
package com.calmevio.putianapp.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caltezo.widget.TitleBarLayout;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.OnLoadMoreListener;
import com.caltezo.widget.recyclerviewwithfooter.RecyclerViewWithFooter;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.CoinExchange;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.basenew.BaseActivity;
import com.calmevio.putianapp.model.MyHuibiBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Desc:我的惠币
 */
public class MyHuibiActivity extends BaseActivity {



    /**
     * These three fields are set by MyHuibiActivity_ViewBinding's constructor and set back to null
     * by its unbind.
     */
    @BindView(R.id.recyclerview)
    RecyclerViewWithFooter recyclerview;
    @BindView(R.id.loadDataView)
    LoadDataLayout loadDataView;

    @BindView(R.id.tv_gold_num)
    TextView tvGoldNum;

    /**
     * Built over coinList itself, so any change to coinList appears after notifyDataSetChanged.
     */
    private CommonAdapter<MyHuibiBO> adapter;
    /**
     * A flat mix of header rows (type 1, only date set) and detail rows; the order matters because
     * each row's separator depends on the row after it.
     */
    private List<MyHuibiBO> coinList = new ArrayList<>();
    /**
     * The last page merged into coinList; it changes only in onSuccess and only when that page
     * carried entries.
     */
    private int currentPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myhuibi;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        initTitleBar();
        // A missing user, a null or empty value, or a whitespace-only value such as "  " (which
        // trims to empty) all show "0个".
        if (App.currentUser != null && !TextUtils.isEmpty(App.currentUser.getDiscountCoin()) && !TextUtils.isEmpty(App.currentUser.getDiscountCoin().trim())){
            tvGoldNum.setText(App.currentUser.getDiscountCoin()+"个");
        }else{
            tvGoldNum.setText("0个");
        }
        initRecyclerView();
        // The adapter and load-more listener are built in initRecyclerView first, so the first
        // response has an adapter to notify.
        loadCoinLog(1);
    }

    private void initTitleBar() {
        setTitleBarAction(TitleBarLayout.ActionType.LEFT_IMG_RIGHT_TXT);
        setTitle("惠币");
        getTitleBar().setRightTextString("惠币兑换");
        // The right-hand title text opens CoinExchange.
        getTitleBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.startIntent(MyHuibiActivity.this, new Intent(MyHuibiActivity.this, CoinExchange.class));
            }
        });
    }

    private void initRecyclerView() {
        // Retry always starts again from page 1, which clears coinList when that request succeeds.
        loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int flag) {
                loadCoinLog(1);
            }
        });
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CommonAdapter<MyHuibiBO>(context, R.layout.item_myhuibi, coinList) {
            @Override
            protected void convert(ViewHolder holder, MyHuibiBO item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder holder, MyHuibiBO item, int position) {
                // Type 1 marks the header rows that loadCoinLog inserts; any other type is drawn
                // as a detail row.
                if (item.type == 1) {
                    holder.getView(R.id.time_layout).setVisibility(View.VISIBLE);
                    holder.getView(R.id.detail_layout).setVisibility(View.GONE);
                    // Header rows never show the separator line.
                    holder.getView(R.id.view_line).setVisibility(View.GONE);
                    holder.setText(R.id.time_tv, item.date);
                } else {
                    holder.getView(R.id.time_layout).setVisibility(View.GONE);
                    holder.getView(R.id.detail_layout).setVisibility(View.VISIBLE);

                    holder.setText(R.id.detail_time_tv, item.add_time);
                    holder.setText(R.id.detail_type_tv, item.message);
                    // A blank amount shows "0" in the same color as a positive amount.
                    if (!TextUtils.isEmpty(item.num)){
                        // The color is chosen by whether the text contains "+" anywhere: "+5" gets
                        // the first color and "-3" gets the second.
                        if (item.num.contains("+")){
                            holder.setTextColor(R.id.detail_coin_num_tv, Color.parseColor("#FF2200"));
                            holder.setText(R.id.detail_coin_num_tv, item.num);
                        }else{
                            holder.setTextColor(R.id.detail_coin_num_tv, Color.parseColor("#37CD00"));
                            holder.setText(R.id.detail_coin_num_tv, item.num);
                        }
                    }else{
                        holder.setTextColor(R.id.detail_coin_num_tv, Color.parseColor("#FF2200"));
                        holder.setText(R.id.detail_coin_num_tv, "0");
                    }
                    // The line shows only when the next row exists and has the same type, which
                    // means another detail row. For rows [H, D, D, H, D], position 1 shows the
                    // line, while position 2 (before a header) and position 4 (the last row) hide
                    // it.
                    if (position + 1 < coinList.size() && coinList.get(position + 1) != null && item.type == coinList.get(position + 1).type) {
                        holder.setVisible(R.id.view_line, true);
                    } else {
                        holder.setVisible(R.id.view_line, false);
                    }
                }
            }
        };
        recyclerview.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        recyclerview.setAdapter(adapter);
    }

    /**
     * Asks for the page after currentPage; if that page comes back empty or fails, currentPage
     * does not advance.
     */
    private void loadMore() {
        loadCoinLog(currentPage + 1);
    }

    /**
     * 查询惠币记录
     */
    private void loadCoinLog(final int currentPage) {
        // Here currentPage is the parameter, the page being requested, and the field is reached
        // through MyHuibiActivity.this. Only page 1 shows the full-screen loading view, so later
        // pages keep the list visible.
        if (currentPage == 1) {
            loadDataView.showLoading();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", currentPage);
        // The page size of 10 is the figure that the loadCount == 10 check below compares against.
        params.put("prePage", 10);
        ApiClient.postWithCallback(params, ServiceInterface.getCoinLog, hashCode(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The content view is shown on every successful response before parsing; the
                    // empty and error branches below replace it when needed.
                    loadDataView.showContent();
                    String responseJson = response.body();
                    // Only a non-empty body is decoded; an empty one goes to fromJson unchanged.
                    if (!TextUtils.isEmpty(responseJson)){
                        responseJson = RequestEncoder.decode(responseJson);
                    }
                    ResultBO result = ApiHelper.fromJson(responseJson, ResultBO.class);
                    if (result != null) {
                        // resultId 1 means data, -10 sends the user to login, and any other value
                        // is handled like an empty page.
                        if (result.getResultId() == 1) {
                            MyHuibiBO infoBO = ApiHelper.fromJson(result.getResultData(), MyHuibiBO.class);
                            if (infoBO != null && infoBO.discountCoinList != null && infoBO.discountCoinList.size() > 0) {
                                // Page 1 resets the field and clears the list; any other page
                                // moves the field up by one.
                                if (currentPage == 1) {
                                    MyHuibiActivity.this.currentPage = 1;
                                    coinList.clear();
                                } else {
                                    MyHuibiActivity.this.currentPage++;
                                }
                                int loadCount = 0;
                                // 每个日期只插入一次分组标题，再追加该日期下的明细
                                for (MyHuibiBO bo : infoBO.discountCoinList) {
                                    // Scans every row already in coinList, headers and details
                                    // alike, for the same date. A date that continues onto the
                                    // next page gets no second header, and its new entries are
                                    // appended at the end of the list. A null bo.date throws here,
                                    // and the catch at the end of onSuccess absorbs it, leaving
                                    // the rows added so far.
                                    boolean exist = false;
                                    for (MyHuibiBO cl : coinList) {
                                        if (bo.date.equals(cl.date)) {
                                            exist = true;
                                            break;
                                        }
                                    }
                                    if (!exist) {
                                        // The header is a new MyHuibiBO with only date and type
                                        // set.
                                        MyHuibiBO header = new MyHuibiBO();
                                        header.date = bo.date;
                                        header.type = 1;
                                        coinList.add(header);
                                    }
                                    if (bo.list != null) {
                                        // loadCount adds up the entries of every date on the page.
                                        // If a page has 6 entries on one date and 4 on the next,
                                        // loadCount is 10 and load-more stays on.
                                        loadCount += bo.list.size();
                                        for (MyHuibiBO subBO : bo.list) {
                                            coinList.add(subBO);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // A page of 7 entries, for example, turns load-more off as the
                                // last page.
                                recyclerview.setLoadMoreEnable(loadCount == 10);
                            } else {
                                // No entries: page 1 shows the empty view, while later pages only
                                // stop load-more and leave the list as it is.
                                if (currentPage == 1) {
                                    loadDataView.showEmpty();
                                } else {
                                    recyclerview.setLoadMoreEnable(false);
                                }
                            }
                        } else if (result.getResultId() == -10) {
                            // The no-login view replaces the list only on page 1, but the message
                            // and the Login screen appear for any page.
                            if (currentPage == 1){
                                loadDataView.showNoLogin();
                            }
                            UiUtils.showMessage(context, result.getResultMsg());
                            UiUtils.startIntent(activity, new Intent(context, Login.class));
                        } else {
                            if (currentPage == 1) {
                                loadDataView.showEmpty();
                            } else {
                                recyclerview.setLoadMoreEnable(false);
                            }
                        }
                    } else {
                        // An unparseable result shows the error view, with its retry, on page 1;
                        // on later pages it only stops load-more.
                        if (currentPage == 1) {
                            loadDataView.showError();
                        } else {
                            recyclerview.setLoadMoreEnable(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    // A network failure shows the error view only for page 1; on later pages it
                    // shows only the toast and does not change the load-more state.
                    if (currentPage == 1) {
                        loadDataView.showError();
                    }
                    showToast("网络刚才在开小差，检查后再试吧");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
