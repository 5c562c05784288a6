/*
 * Shows a paged list of discount activities fetched from the getActivityList2 service, with a
 * second, separate paged list for results matching a typed keyword. Every request is an encoded
 * map of keyword, page and prePage (always 10), and every reply is decoded into a ResultBO whose
 * resultId picks the outcome: 1 means data, 0 means failure, and -10 sends the user to Login. The
 * main list and the search list each keep their own backing list, adapter and page counter, so
 * paging one never touches the other. The isSearching flag and layout visibility decide which of
 * the two is on screen, and the back button leaves search mode before it leaves the screen.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseCoinAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountPraiseCoinBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.views.DragListView;
import com.calmevio.putianapp.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both DragListView listeners and both first-page loaders repeat the same parse-and-branch steps,
 * so a change to the reply format must be made in all six success handlers.
 */
public class DiscountPraiseCoinActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private EditText searchEditText;
    private ImageView searchImage;
    /**
     * True only while the search layout is shown. It is set by a successful search tap and cleared
     * by the back button.
     */
    private boolean isSearching;
    private RelativeLayout coinLayout;
    private LinearLayout progressLayout;
    private RelativeLayout noDataLayout;
    private DragListView coinListView;
    private DiscountPraiseCoinAdapter coinAdapter;
    /**
     * The same list object is handed to coinAdapter, so it is only ever cleared and refilled in
     * place and never reassigned; a new list would leave the adapter showing stale rows.
     */
    private List<DiscountPraiseCoinBO> coinList = new ArrayList<>();
    /**
     * Number of the last page merged into coinList. Load-more asks for coinPage + 1 and only
     * increments it after a non-empty page arrives, so a failed request can simply be retried.
     */
    private int coinPage = 1;

    private RelativeLayout searchLayout;
    private LinearLayout searchProgressLayout;
    private RelativeLayout searchNoDataLayout;
    private DragListView searchListView;
    private DiscountPraiseCoinAdapter searchAdapter;
    /**
     * Backing list shared with searchAdapter, kept apart from coinList so a search never disturbs
     * the main list's rows or paging.
     */
    private List<DiscountPraiseCoinBO> searchList = new ArrayList<>();
    /**
     * Page counter for the search list, reset to 1 by each new search and by a successful
     * pull-to-refresh of the search results.
     */
    private int searchPage = 1;

    private int pageSize;
    private String lastKeyword;
    private ConfirmDialog2 loadingDialog5;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_discount_praise_coin);
        initTitleBar();
        initListViews();
        loadActivities();
    }

    private void initTitleBar() {
        backImage = (ImageView) findViewById(R.id.left_titlebar_iv);
        // Both title-bar images route to onClick, which tells them apart by view id.
        backImage.setOnClickListener(this);

        searchEditText = (EditText) findViewById(R.id.search_et);

        searchImage = (ImageView) findViewById(R.id.search_iv);
        searchImage.setOnClickListener(this);
    }

    private void initListViews() {
        coinLayout = (RelativeLayout) findViewById(R.id.discount_coin_layout);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_layout);

        coinListView = (DragListView) findViewById(R.id.discount_coin_lv);
        // The adapter reads coinList directly; every change below is followed by
        // notifyDataSetChanged so the list view redraws.
        coinAdapter = new DiscountPraiseCoinAdapter(this, coinList);
        coinListView.setAdapter(coinAdapter);
        // Pull-to-refresh reloads page 1, and scrolling to the end fetches the next page; both
        // always send an empty keyword so the main list is never filtered.
        coinListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final HashMap<String, Object> params = new HashMap<String, Object>();
                // An empty keyword requests the unfiltered list; prePage is the page size, and the
                // short-page checks below compare against the same 10.
                params.put("keyword", "");
                params.put("page", 1);
                params.put("prePage", 10);

                ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, params),
                        ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                // Both refresh states are cleared before the reply is parsed, so
                                // the pull indicator stops even when parsing or the result code
                                // fails.
                                coinListView.resetLoadMore();
                                coinListView.onRefreshComplete();
                                ResultBO resultBO = null;
                                // Only a non-empty body is run through RequestEncoder.decode; an
                                // empty body goes straight to the JSON parser as it is.
                                if (!TextUtils.isEmpty(response)) {
                                    resultBO = ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
                                } else {
                                    resultBO = ApiHelper.fromJson(response, ResultBO.class);
                                }
                                List<DiscountPraiseCoinBO> list;
                                if (resultBO != null) {
                                    if (resultBO.getResultId() == 1) {
                                        // The anonymous TypeToken subclass captures the generic
                                        // List<DiscountPraiseCoinBO> type, which a plain class
                                        // literal cannot express for Gson.
                                        list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<DiscountPraiseCoinBO>>() {
                                        }.getType());
                                        if (list != null && list.size() > 0) {
                                            // Page numbering restarts only when fresh rows arrive;
                                            // an empty refresh keeps the current rows and page
                                            // count and just shows a refresh-failed message.
                                            coinPage = 1;
                                            coinList.clear();
                                            coinList.addAll(list);
                                            coinAdapter.notifyDataSetChanged();
                                            // Jumps back to the top so the refreshed first page is
                                            // what the user sees.
                                            coinListView.setSelection(0);
                                        } else {
                                            UiUtils.showMessage(DiscountPraiseCoinActivity.this, "刷新失败！");
                                        }
                                    } else if (resultBO.getResultId() == 0) {
                                        UiUtils.showMessage(DiscountPraiseCoinActivity.this, "刷新失败！");
                                    } else if (resultBO.getResultId() == -10) {
                                        UiUtils.showMessage(DiscountPraiseCoinActivity.this, resultBO.getResultMsg());
                                        UiUtils.startIntent(DiscountPraiseCoinActivity.this, new Intent(DiscountPraiseCoinActivity.this, Login.class));
                                    }
                                } else {
                                    UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String response) {
                                super.onFailure(error, response);
                                // A transport failure still has to end the pull-to-refresh
                                // animation, otherwise the header would stay in its refreshing
                                // state.
                                coinListView.onRefreshComplete();
                                UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                            }
                        });
            }

            @Override
            public void onLoadMore() {
                final HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("keyword", "");
                // Example: after the first load coinPage is 1, so this asks for page 2; a reply
                // with 10 rows makes coinPage 2 and the next scroll asks for page 3.
                params.put("page", coinPage + 1);
                params.put("prePage", 10);

                ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, params),
                        ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                ResultBO resultBO = null;
                                if (!TextUtils.isEmpty(response)) {
                                    resultBO = ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
                                } else {
                                    resultBO = ApiHelper.fromJson(response, ResultBO.class);
                                }
                                List<DiscountPraiseCoinBO> list;
                                if (resultBO != null) {
                                    if (resultBO.getResultId() == 1) {
                                        list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<DiscountPraiseCoinBO>>() {
                                        }.getType());
                                        if (list != null && list.size() > 0) {
                                            // Rows are appended, not replaced, so coinList grows
                                            // by one page per successful load-more.
                                            coinPage++;
                                            coinList.addAll(list);
                                            coinAdapter.notifyDataSetChanged();
                                            // A short page (for example 4 rows when 10 were asked
                                            // for) is reported to the list with true; a full page
                                            // reports false so scrolling can ask for more.
                                            if (list.size() < 10) {
                                                coinListView.onLoadMoreComplete(true);
                                            } else {
                                                coinListView.onLoadMoreComplete(false);
                                            }
                                        } else {
                                            // An empty successful page leaves coinPage unchanged
                                            // and reports false, so the same page number is
                                            // requested again on the next scroll.
                                            coinListView.onLoadMoreComplete(false);
                                        }
                                    } else if (resultBO.getResultId() == 0) {
                                        // Every handled failure path ends the load-more state
                                        // first, then shows the server's message.
                                        coinListView.onLoadMoreComplete(false);
                                        UiUtils.showMessage(DiscountPraiseCoinActivity.this, resultBO.getResultMsg());
                                    } else if (resultBO.getResultId() == -10) {
                                        coinListView.onLoadMoreComplete(false);
                                        UiUtils.showMessage(DiscountPraiseCoinActivity.this, resultBO.getResultMsg());
                                        UiUtils.startIntent(DiscountPraiseCoinActivity.this, new Intent(DiscountPraiseCoinActivity.this, Login.class));
                                    }
                                } else {
                                    coinListView.onLoadMoreComplete(false);
                                    UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String response) {
                                super.onFailure(error, response);
                                coinListView.onLoadMoreComplete(false);
                                UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                            }
                        });
            }
        });

        // The search section mirrors the main one with its own layout, progress and empty views,
        // list view and adapter.
        searchLayout = (RelativeLayout) findViewById(R.id.discount_coin_search_layout);
        searchProgressLayout = (LinearLayout) findViewById(R.id.search_progress_layout);
        searchNoDataLayout = (RelativeLayout) findViewById(R.id.search_no_data_layout);
        searchListView = (DragListView) findViewById(R.id.discount_coin_search_lv);
        searchAdapter = new DiscountPraiseCoinAdapter(this, searchList);
        searchListView.setAdapter(searchAdapter);
        // Same refresh and load-more flow as the main list, but against searchList and searchPage
        // and with the keyword taken from the search box.
        searchListView.setOnRefreshListener(new DragListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final HashMap<String, Object> params = new HashMap<String, Object>();
                // The keyword is read from the edit text at the moment of each pull, not saved
                // from the original search, so editing the box and pulling searches for the new
                // text.
                params.put("keyword", searchEditText.getText().toString().trim());
                params.put("page", 1);
                params.put("prePage", 10);

                ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, params),
                        ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                searchListView.resetLoadMore();
                                searchListView.onRefreshComplete();
                                ResultBO resultBO = null;
                                if (!TextUtils.isEmpty(response)) {
                                    resultBO = ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
                                } else {
                                    resultBO = ApiHelper.fromJson(response, ResultBO.class);
                                }
                                List<DiscountPraiseCoinBO> list;
                                if (resultBO != null) {
                                    if (resultBO.getResultId() == 1) {
                                        list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<DiscountPraiseCoinBO>>() {
                                        }.getType());
                                        if (list != null && list.size() > 0) {
                                            // As with the main list, the page count and rows are
                                            // reset only when the refreshed first page has rows.
                                            searchPage = 1;
                                            searchList.clear();
                                            searchList.addAll(list);
                                            searchAdapter.notifyDataSetChanged();
                                            searchListView.setSelection(0);
                                        } else {
                                            UiUtils.showMessage(DiscountPraiseCoinActivity.this, "刷新失败！");
                                        }
                                    } else if (resultBO.getResultId() == 0) {
                                        UiUtils.showMessage(DiscountPraiseCoinActivity.this, "刷新失败！");
                                    } else if (resultBO.getResultId() == -10) {
                                        UiUtils.showMessage(DiscountPraiseCoinActivity.this, resultBO.getResultMsg());
                                        // Opens Login on code -10 while keeping the search screen
                                        // open.
                                        UiUtils.startIntent(DiscountPraiseCoinActivity.this, new Intent(DiscountPraiseCoinActivity.this, Login.class));
                                    }
                                } else {
                                    UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String response) {
                                super.onFailure(error, response);
                                searchListView.onRefreshComplete();
                                UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                            }
                        });
            }

            @Override
            public void onLoadMore() {
                final HashMap<String, Object> params = new HashMap<String, Object>();
                // Load-more also reads the current box text, so it assumes the keyword has not
                // changed since searchList was filled.
                params.put("keyword", searchEditText.getText().toString().trim());
                // Example: after a search searchPage is 1, so this requests page 2 of the results
                // for the current keyword.
                params.put("page", searchPage + 1);
                params.put("prePage", 10);


                ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, params),
                        ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                ResultBO resultBO = null;
                                if (!TextUtils.isEmpty(response)) {
                                    resultBO = ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
                                } else {
                                    resultBO = ApiHelper.fromJson(response, ResultBO.class);
                                }
                                List<DiscountPraiseCoinBO> list;
                                if (resultBO != null) {
                                    if (resultBO.getResultId() == 1) {
                                        list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<DiscountPraiseCoinBO>>() {
                                        }.getType());
                                        if (list != null && list.size() > 0) {
                                            // The counter moves forward only together with the
                                            // appended rows, keeping searchPage equal to the
                                            // number of pages shown.
                                            searchPage++;
                                            searchList.addAll(list);
                                            searchAdapter.notifyDataSetChanged();
                                            // Fewer than 10 rows is the short-page signal; exactly
                                            // 10 leaves further loading possible.
                                            if (list.size() < 10) {
                                                searchListView.onLoadMoreComplete(true);
                                            } else {
                                                searchListView.onLoadMoreComplete(false);
                                            }
                                        } else {
                                            searchListView.onLoadMoreComplete(false);
                                        }
                                    } else if (resultBO.getResultId() == 0) {
                                        searchListView.onLoadMoreComplete(false);
                                        UiUtils.showMessage(DiscountPraiseCoinActivity.this, resultBO.getResultMsg());
                                    } else if (resultBO.getResultId() == -10) {
                                        searchListView.onLoadMoreComplete(false);
                                        UiUtils.showMessage(DiscountPraiseCoinActivity.this, resultBO.getResultMsg());
                                        UiUtils.startIntent(DiscountPraiseCoinActivity.this, new Intent(DiscountPraiseCoinActivity.this, Login.class));
                                    }
                                } else {
                                    searchListView.onLoadMoreComplete(false);
                                    UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String response) {
                                super.onFailure(error, response);
                                // A failed load-more ends the loading state without touching
                                // searchPage, so the same page is requested again next time.
                                searchListView.onLoadMoreComplete(false);
                                UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                            }
                        });
            }
        });
    }

    /**
     * First-page load for the main list: shows the progress view, hides the list and empty views
     * until the reply decides which of them to show.
     */
    private void loadActivities() {
        progressLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        coinListView.setVisibility(View.GONE);

        // Resetting here means a later load-more starts from page 2 even before the reply arrives.
        coinPage = 1;
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("keyword", "");
        params.put("page", coinPage);
        params.put("prePage", 10);

        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, params),
                ServiceInterface.getActivityList2,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // The progress view is hidden first on every success path, before the
                        // reply is parsed.
                        progressLayout.setVisibility(View.GONE);
                        ResultBO resultBO = null;
                        if (!TextUtils.isEmpty(response)) {
                            resultBO = ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
                        } else {
                            resultBO = ApiHelper.fromJson(response, ResultBO.class);
                        }

                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                List<DiscountPraiseCoinBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<DiscountPraiseCoinBO>>() {
                                }.getType());
                                // Only a non-empty list reveals the list view; otherwise the empty
                                // view and a network-error message are shown instead.
                                if (list != null && list.size() > 0) {
                                    coinListView.setVisibility(View.VISIBLE);
                                    // clear then addAll refills the adapter's own list in place.
                                    coinList.clear();
                                    coinList.addAll(list);
                                    coinAdapter.notifyDataSetChanged();
                                    coinListView.setSelection(0);
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                                }
                            } else {
                                // Any code other than 1 shows the empty view and the server's
                                // message, so code 0 and unknown codes are handled alike here.
                                noDataLayout.setVisibility(View.VISIBLE);
                                UiUtils.showMessage(DiscountPraiseCoinActivity.this, resultBO.getResultMsg());
                                // On the first load, code -10 both opens Login and closes this
                                // screen, unlike the refresh and search handlers, which leave it
                                // open.
                                if (resultBO.getResultId() == -10) {
                                    UiUtils.startIntent(DiscountPraiseCoinActivity.this, new Intent(DiscountPraiseCoinActivity.this, Login.class));
                                    UiUtils.closeActivity(DiscountPraiseCoinActivity.this);
                                }
                            }
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String response) {
                        // A transport failure swaps the spinner for the empty view, so the screen
                        // never stays stuck in its loading state.
                        progressLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                        // The superclass callback is called last here, after the views have been
                        // updated.
                        super.onFailure(error, response);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; only the back and search images register this listener.
        switch (view.getId()) {
            case R.id.left_titlebar_iv:
                // Back closes the search layout first: the box is cleared, the keyboard hidden and
                // the main list shown again with its rows and page count untouched.
                if (isSearching) {
                    isSearching = false;
                    searchEditText.setText("");
                    UiUtils.hideKeyboard(searchEditText);
                    searchLayout.setVisibility(View.GONE);
                    coinLayout.setVisibility(View.VISIBLE);
                } else {
                    // Outside search mode, back leaves the screen.
                    UiUtils.closeActivity(this);
                }
                break;

            case R.id.search_iv:
                // A keyword that is blank after trimming is rejected with a prompt, so every
                // search request carries non-empty text.
                if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    UiUtils.showMessage(this, "请输入搜索的商家名称");
                } else {
                    // Search mode is entered before the request is sent, so back works while the
                    // results are still loading.
                    isSearching = true;
                    UiUtils.hideKeyboard(searchEditText);

                    searchLayout.setVisibility(View.VISIBLE);
                    coinLayout.setVisibility(View.GONE);

                    // Clears any ended state left by an earlier search's short last page, so
                    // paging works again for the new keyword.
                    searchListView.resetLoadMore();
                    searchActivities();
                }
                break;
        }
    }

    /**
     * First-page load for a keyword search, using the same show-progress, hide-list and hide-empty
     * sequence as loadActivities but on the search views.
     */
    private void searchActivities() {
        searchProgressLayout.setVisibility(View.VISIBLE);
        searchNoDataLayout.setVisibility(View.GONE);
        searchListView.setVisibility(View.GONE);

        // Each new search starts from page 1, while the old rows stay in searchList until the
        // reply replaces them.
        searchPage = 1;
        final HashMap<String, Object> params = new HashMap<String, Object>();
        // The trimmed box text is sent; onClick has already checked it is not empty.
        params.put("keyword", searchEditText.getText().toString().trim());
        params.put("page", searchPage);
        params.put("prePage", 10);

        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityList2, params),
                ServiceInterface.getActivityList2, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        // The spinner is hidden before any branch, so each success path shows
                        // exactly one of the list or the empty view.
                        searchProgressLayout.setVisibility(View.GONE);
                        ResultBO resultBO = null;
                        if (!TextUtils.isEmpty(response)) {
                            resultBO = ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
                        } else {
                            resultBO = ApiHelper.fromJson(response, ResultBO.class);
                        }

                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                List<DiscountPraiseCoinBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<DiscountPraiseCoinBO>>() {
                                }.getType());
                                // A search with no matches lands here and shows the empty view,
                                // together with the same network-error message the main list uses.
                                if (list != null && list.size() > 0) {
                                    searchListView.setVisibility(View.VISIBLE);
                                    searchList.clear();
                                    searchList.addAll(list);
                                    searchAdapter.notifyDataSetChanged();
                                    searchListView.setSelection(0);
                                } else {
                                    searchNoDataLayout.setVisibility(View.VISIBLE);
                                    UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                                }
                            } else {
                                // Codes other than 1 show the empty view and the server's message.
                                searchNoDataLayout.setVisibility(View.VISIBLE);
                                UiUtils.showMessage(DiscountPraiseCoinActivity.this, resultBO.getResultMsg());
                                // Code -10 opens Login but does not close this screen, unlike the
                                // first load of the main list.
                                if (resultBO.getResultId() == -10) {
                                    UiUtils.startIntent(DiscountPraiseCoinActivity.this, new Intent(DiscountPraiseCoinActivity.this, Login.class));
                                }
                            }
                        } else {
                            searchNoDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String response) {
                        // A failed search replaces the spinner with the empty view and reports a
                        // network problem.
                        searchProgressLayout.setVisibility(View.GONE);
                        searchNoDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(DiscountPraiseCoinActivity.this, "网络刚才在开小差，检查后再试吧");
                        super.onFailure(error, response);
                    }
                });
    }
}
