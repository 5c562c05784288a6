/*
 * Shows the user's discount-coin balance above a paged log of coin records, with buttons that open
 * the exchange, coin-description and gift screens. initView wires the views, then loadCoinLog
 * fetches the first page; later pages come from CoinLogTask, started by scrolling to the bottom or
 * by tapping the footer. Both loaders append to coinList, which backs the adapter. The balance is
 * shown from App.currentUser in onStart and refreshed by loadUserInfo on each onResume. The page
 * counter, the loadingMore flag and the footer text are shared by the two triggers and the task,
 * and NO_MORE_TEXT in the footer stops further loads.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.DiscountCoinAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountCoinBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.UserBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDiscountCoinNew extends BaseActivity {

    private Button exchangeButton, getCoinButton;
    private TitleBar titleBar;
    private TextView discountCoinText;
    private View footerView;
    private LinearLayout footerLayout;
    private TextView footerMoreText;
    private LinearLayout progressLayout;
    private ProgressBar footerProgress;
    private ListView coinListView;
    private DiscountCoinAdapter coinAdapter;
    /**
     * The adapter is built on this same list, so addAll followed by notifyDataSetChanged is how
     * new rows reach the screen; nothing here clears it, so pages accumulate.
     */
    private List<DiscountCoinBO> coinList = new ArrayList<DiscountCoinBO>();
    /**
     * 1-based page number sent as "page". Each trigger increments it before starting CoinLogTask,
     * and it stays incremented whatever the result: the first page is 1, the first scroll load
     * asks for 2, the next for 3.
     */
    private int page = 1;
    /**
     * Guards the page loads: 1 while a CoinLogTask started from scrolling or the footer is in flight,
     * reset to 0 in onPostExecute whatever the result.
     */
    private int loadingMore = 0;
    /**
     * Static, so the value written by loadCoinLog stays visible across instances of this screen; it
     * is passed on to CoinGiveActivity as "gold_give_num".
     */
    public static int goldGiveNum;
    /**
     * Filled from the first-page response and passed to CoinGiveActivity as "gold_give_desc"; null
     * until that response arrives.
     */
    private String goldGiveDesc;// 赠送描述

    @Override
    protected void initView() {
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.my_discount_coin_new);
        initTitleBar();
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        discountCoinText = (TextView) findViewById(R.id.tv_discountCoin);
        coinListView = (ListView) findViewById(R.id.listview);
        coinAdapter = new DiscountCoinAdapter(this, coinList);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer,
                null);
        footerLayout = (LinearLayout) footerView
                .findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView
                .findViewById(R.id.listview_foot_more_tv);
        // The footer is added before setAdapter, which older Android versions require for footers
        // to show.
        coinListView.addFooterView(footerView);
        coinListView.setAdapter(coinAdapter);
        exchangeButton = (Button) findViewById(R.id.dunHuan_btn);
        getCoinButton = (Button) findViewById(R.id.getCoin_btn);
        exchangeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiUtils.startIntent(MyDiscountCoinNew.this, new Intent(
                        MyDiscountCoinNew.this, CoinExchange.class));
            }
        });
        getCoinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets a global App field before opening CoinDesc; any screen reading App.coinDescReload
                // sees 1 afterwards.
                App.coinDescReload = 1;
                UiUtils.startIntent(MyDiscountCoinNew.this, new Intent(
                        MyDiscountCoinNew.this, CoinDesc.class));
            }
        });
        // 赠送红包
        findViewById(R.id.discont_coin_zshb).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent coinGiveIntent = new Intent(
                                MyDiscountCoinNew.this, CoinGiveActivity.class);
                        coinGiveIntent.putExtra("gold_give_num", goldGiveNum);
                        coinGiveIntent.putExtra("gold_give_desc", goldGiveDesc);
                        UiUtils.startIntent(MyDiscountCoinNew.this,
                                coinGiveIntent);

                    }
                });


        // Only the idle state triggers a load, so a load starts once scrolling stops rather than
        // on every scroll frame.
        coinListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部自动加载
                if (scrollState == 0) {
                    // getCount includes the footer row, so this matches only when the footer is
                    // visible: with 5 records the count is 6 and the last visible position must be
                    // 5.
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && !footerMoreText.getText().toString().trim()
                            .equals(FooterText.NO_MORE_TEXT) && loadingMore == 0) {
                        // page is raised before execute because doInBackground reads the field
                        // when it builds the request.
                        page++;
                        footerProgress.setVisibility(View.VISIBLE);
                        new CoinLogTask().execute();
                        // Setting the flag after execute is safe: onPostExecute also runs on the
                        // UI thread, so it can't reset the flag before this line finishes.
                        loadingMore = 1;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        footerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The footer tap also checks and sets loadingMore, so a tap during a scroll load
                // requests no other page at the same time.
                if (!footerMoreText.getText().toString().trim()
                        .equals(FooterText.NO_MORE_TEXT) && loadingMore == 0) {
                    page++;
                    // Makes sure the footer is shown with the spinner and loading text while the
                    // request runs.
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    new CoinLogTask().execute();
                    loadingMore = 1;
                }
            }
        });
        // The first page is loaded only after the adapter and footer are in place, so its rows
        // have a list to land in.
        loadCoinLog();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so a balance changed on the exchange or gift
        // screens is shown again.
        loadUserInfo();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (App.currentUser != null) {
            // Shows the cached balance at once; loadUserInfo overwrites it when the fresh
            // user info arrives.
            discountCoinText.setText(App.currentUser.getDiscountCoin() + "");
        }
    }

    /**
     * Posts an empty parameter map to the user-info service and parses the reply as a ResultBO. On
     * resultId 1 it replaces the global App.currentUser with the parsed UserBO and shows its coin
     * count; a null ResultBO shows the network-failure toast.
     */
    private void loadUserInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        final String data = RequestEncoder.encode(ServiceInterface.getUserInfo,
                params);
        ApiClient.postAsync(data, ServiceInterface.getUserInfo,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String resultString) {
                        super.onSuccess(resultString);
                        // An empty or null response skips decoding and goes to fromJson as it is.
                        String result = TextUtils.isEmpty(resultString) ? resultString
                                : RequestEncoder.decode(resultString);
                        ResultBO resultBO = ApiHelper.fromJson(result,
                                ResultBO.class);
                        if (resultBO != null) {// 请求成功
                            if (resultBO.getResultId() == 1) {
                                // Other screens that read App.currentUser see this new object from
                                // now on.
                                App.currentUser = ApiHelper.fromJson(resultBO
                                        .getResultData(), UserBO.class);
                                discountCoinText.setText(App.currentUser
                                        .getDiscountCoin() + "");
                            } else if (resultBO.getResultId() == -10) {

                            }
                        } else {
                            Toast.makeText(MyDiscountCoinNew.this,
                                    R.string.network_fail, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
    }

    /**
     * Fetches page one (page still holds 1 here) through the async client, whose callback updates
     * the views directly. On resultId 1 it stores the gift values, then appends the records or
     * shows the empty state. Other ids show the server message if there is one, and -10 also opens
     * Login and closes this screen.
     */
    private void loadCoinLog() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        // Five records per request; CoinLogTask sends the same size, so the two must change
        // together.
        params.put("prePage", 5);
        final String data = RequestEncoder.encode(ServiceInterface.getCoinLog,
                params);
        ApiClient.postAsync(data, ServiceInterface.getCoinLog,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String resultString) {
                        super.onSuccess(resultString);
                        String result = TextUtils.isEmpty(resultString) ? resultString
                                : RequestEncoder.decode(resultString);
                        ResultBO resultBO = ApiHelper.fromJson(result,
                                ResultBO.class);
                        if (resultBO != null) {// 请求成功
                            if (resultBO.getResultId() == 1) {
                                DiscountCoinBO discount = ApiHelper.fromJson(
                                        resultBO.getResultData(),
                                        DiscountCoinBO.class);
                                if (discount != null) {
                                    // 获取赠送数量和赠送描述
                                    goldGiveNum = discount.gold_give_num;
                                    goldGiveDesc = discount.gold_give_desc;
                                    if (discount.getDiscountCoinList() != null
                                            && discount.getDiscountCoinList()
                                            .size() > 0) {
                                        for (DiscountCoinBO discountCoinBO : discount
                                                .getDiscountCoinList()) {
                                        }
                                        coinList.addAll(discount
                                                .getDiscountCoinList());
                                        coinAdapter.notifyDataSetChanged();
                                        // The full-screen progress layout is hidden only once data
                                        // or the empty state is known.
                                        progressLayout.setVisibility(View.GONE);
                                    } else {
                                        progressLayout.setVisibility(View.GONE);
                                        // On an empty first page the list stays visible and a "no
                                        // data" message is shown.
                                        coinListView
                                                .setVisibility(View.VISIBLE);
                                        UiUtils.showMessage(
                                                MyDiscountCoinNew.this, "暂无数据");
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
                                    UiUtils.showMessage(MyDiscountCoinNew.this,
                                            resultBO.getResultMsg());
                                }
                            }
                            // Checked after the message branch, so for -10 any server message is
                            // shown first, then Login opens and this screen closes.
                            if (resultBO.getResultId() == -10) {
                                UiUtils.startIntent(MyDiscountCoinNew.this,
                                        new Intent(MyDiscountCoinNew.this,
                                                Login.class));
                                UiUtils.closeActivity(MyDiscountCoinNew.this);
                            }
                        } else {
                            Toast.makeText(MyDiscountCoinNew.this,
                                    R.string.network_fail, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("惠币", this);
        titleBar.setBackButton(this);
    }

    /**
     * Loads later pages. doInBackground sends the current page number with the blocking postSync
     * off the UI thread, and onPostExecute appends the records or marks the end in the footer.
     */
    private class CoinLogTask extends
            AsyncTask<Object, Integer, ResultBO> {

        @Override
        protected ResultBO doInBackground(Object... params) {

            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("page", page);
            data.put("prePage", 5);
            final String sendData = RequestEncoder.encode(
                    ServiceInterface.getCoinLog, data);
            String response = ApiClient.postSync(sendData,
                    ServiceInterface.getCoinLog);
            return ApiHelper.fromJson(response, ResultBO.class);
        }

        @Override
        protected void onPostExecute(ResultBO result) {
            super.onPostExecute(result);
            if (result != null) {
                // resultId 1 with records appends them; 1 without records, 0, or a null result
                // sets NO_MORE_TEXT, which blocks both the scroll and footer triggers from then
                // on.
                if (result.getResultId() == 1) {
                    DiscountCoinBO discount = ApiHelper.fromJson(
                            result.getResultData(), DiscountCoinBO.class);
                    // Missing or unparsable result data is treated as no more pages.
                    if (discount != null && discount.getDiscountCoinList() != null
                            && discount.getDiscountCoinList().size() > 0) {
                        coinList.addAll(discount.getDiscountCoinList());
                        coinAdapter.notifyDataSetChanged();
                        progressLayout.setVisibility(View.GONE);

                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(FooterText.NO_MORE_TEXT);
                        coinAdapter.notifyDataSetChanged();
                    }
                } else if (result.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);
                    coinAdapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(MyDiscountCoinNew.this,
                            result.getResultMsg());
                    // On -10 this screen opens Login but stays open, unlike loadCoinLog, which also
                    // closes it.
                    UiUtils.startIntent(MyDiscountCoinNew.this, new Intent(
                            MyDiscountCoinNew.this, Login.class));
                }
            } else {
                // A failed or unparsable request also sets NO_MORE_TEXT, so no later page is
                // requested on this screen.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                coinAdapter.notifyDataSetChanged();
                UiUtils.showMessage(MyDiscountCoinNew.this, "网络刚才在开小差，检查后再试吧");
            }
            // Reset after every outcome, including -10 and ids not handled above, so the next
            // trigger is allowed.
            loadingMore = 0;
        }
    }
}
