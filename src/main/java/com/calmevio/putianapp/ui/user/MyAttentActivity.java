/*
 * Shows the user's paged list of followed accounts and lets the user unfollow one after
 * confirming. Pages of 10 are posted to the server, and each response body is decoded by
 * RequestEncoder and then parsed into a ResultBO. A resultId of 1 means success, -10 means the
 * user must log in (this opens the Login screen), and any other value is treated as no data.
 * Loaded pages pile up in `attentList`, which is always handed to the adapter whole. `currentPage`
 * is shared between `loadMore` and the success handler, so each scroll asks for the page after the
 * last one that returned items. Page 1 reports its state through the full-screen LoadDataLayout,
 * while later pages report through the list footer.
 */
package com.calmevio.putianapp.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.caltezo.util.PageUtils;
import com.caltezo.widget.WkListView;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.adapter.MyAttentAdapter;
import com.calmevio.putianapp.basenew.BaseActivity;
import com.calmevio.putianapp.model.MyAttentBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.InputDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Title 关注
 */
public class MyAttentActivity extends BaseActivity {

    /**
     * The list whose footer triggers `loadMore` when load-more is enabled.
     */
    @BindView(R.id.wk_list_view)
    WkListView wkListView;
    /**
     * Shows the loading, content, empty, error and not-logged-in states, but only for first-page
     * requests.
     */
    @BindView(R.id.loadDataView)
    LoadDataLayout loadDataView;

    private MyAttentAdapter adapter;

    /**
     * Every item loaded so far, in page order. It is cleared only when page 1 returns items.
     */
    private List<MyAttentBO> attentList = new ArrayList<>();
    /**
     * The last page that returned items. It starts at 1 and goes up by one only when a later page
     * returns items.
     */
    private int currentPage = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myattent;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setTitle("关注");

        loadDataView.setEmptyText("您还没有关注的人哦");
        loadDataView.setEmptyImage(R.drawable.default_icon_noman);
        // Retrying always restarts from page 1 instead of resuming at the failed page.
        loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int tag) {
                loadData(1);
            }
        });

        initListView();
        loadData(1);
    }

    private void initListView() {

        adapter = new MyAttentAdapter(activity);
        // Load-more stays off until a first page fills exactly ten rows; the success handler
        // switches it on.
        wkListView.setLoadEnable(false);
        wkListView.setOnWkListViewListener(new WkListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        wkListView.setAdapter(adapter);
    }

    /**
     * `pageno` 1 means a fresh load that replaces the list; any other value appends. Only
     * `loadMore` passes values above 1, as `currentPage + 1`.
     */
    private void loadData(final int pageno) {
        if (pageno == 1) {
            loadDataView.showLoading();
        }
        HashMap<String, Object> parmas = new HashMap<>();
        parmas.put("page", pageno);
        parmas.put("pagesize", 10);
        ApiClient.postWithCallback(parmas, ServiceInterface.getMySubscribeList, hashCode(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // Leaves the loading state before parsing, so the content view shows unless a
                    // later branch switches it to empty, error or no-login.
                    loadDataView.showContent();
                    String returnData = response.body();
                    // An empty or null body skips decoding and goes to the JSON parser as it is.
                    returnData = !TextUtils.isEmpty(returnData) ? RequestEncoder.decode(returnData) : returnData;
                    ResultBO resultBO = ApiHelper.fromJson(returnData, ResultBO.class);
                    if (resultBO != null) {
                        if (resultBO.getResultId() == 1) {
                            List<MyAttentBO> dataList= ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<MyAttentBO>>(){}.getType());
                            if (dataList != null && dataList.size() > 0) {
                                // Page 1 resets the counter and the list. A later page adds one
                                // rather than storing `pageno`, which holds because `loadMore`
                                // always asks for `currentPage + 1`.
                                if (pageno == 1) {
                                    currentPage = 1;
                                    attentList.clear();
                                } else {
                                    currentPage++;
                                }
                                attentList.addAll(dataList);
                                adapter.setItems(attentList);
                                wkListView.stopLoading();
                                // The footer is worked out from the total item count and page size
                                // of 10, so 20 items count as 2 full pages (more may follow) and
                                // 23 as 3, the last one partial (no more).
                                wkListView.setLoadEnableWithMessage(PageUtils.getPageCount(attentList.size(), 10) * 10 == attentList.size(), FooterText.NO_MORE);
                            } else {
                                // No items: on page 1 this shows the empty state; on a later page
                                // it means the end was reached, so the footer shows no-more and
                                // load-more is disabled.
                                if (pageno == 1) {
                                    loadDataView.showEmpty();
                                } else {
                                    wkListView.stopLoading();
                                    wkListView.setLoadEnableWithMessage(false, FooterText.NO_MORE);
                                }
                            }
                        } else if (resultBO.getResultId() == -10) {
                            //登录
                            if (pageno == 1) {
                                // Not logged in: page 1 also shows the no-login state, and for any
                                // page the server message is shown and the login screen opened.
                                loadDataView.showNoLogin();
                            }
                            UiUtils.showMessage(context, resultBO.getResultMsg());
                            Intent intent = new Intent(context, Login.class);
                            UiUtils.startIntent(activity, intent);
                        } else {
                            // Any other result code is handled like an empty page.
                            if (pageno == 1) {
                                loadDataView.showEmpty();
                            } else {
                                wkListView.stopLoading();
                                wkListView.setLoadEnableWithMessage(false, FooterText.NO_MORE);
                            }
                        }
                    } else {
                        // A null ResultBO (the body could not be parsed) shows the error state on
                        // page 1, or ends paging on later pages.
                        if (pageno == 1) {
                            loadDataView.showError();
                        } else {
                            wkListView.stopLoading();
                            wkListView.setLoadEnableWithMessage(false, FooterText.NO_MORE);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from decoding, parsing or the views are only logged, so the
                    // screen keeps whatever state was set before the throw.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    if (pageno == 1) {
                        // On page 1 the error state offers retry, which goes through the retry
                        // listener and reloads page 1.
                        loadDataView.showError();
                    } else {
                        wkListView.stopLoading();
                    }
                    // A failed later page stops the list footer's loading, so the next scroll
                    // requests the same page again.
                    showToast("网络刚才在开小差，检查后再试吧");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadMore() {
        // For example, after pages 1 and 2 have returned items, `currentPage` is 2 and this
        // requests page 3.
        loadData(currentPage + 1);
    }

    /**
     * `memberId` identifies the account to unfollow. `position` is its index in `attentList` and
     * must still be valid when the request succeeds.
     */
    public void cancelAttent(final int memberId, final int position) {
        // The first listener confirms and sends the unfollow request; the second only closes the
        // dialog.
        confirmDialog = new InputDialog(activity, "确定取消关注该用户吗？", "", "", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                // The blocking progress shown here is dismissed in both the success and the error
                // handlers.
                showLoading();
                HashMap<String, Object> parmas = new HashMap<>();
                parmas.put("be_member_id", memberId);
                ApiClient.postWithCallback(parmas, ServiceInterface.addCancelSubscribe, MyAttentActivity.this.hashCode(), new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            dismissLoading();
                            String returnData = response.body();
                            returnData = !TextUtils.isEmpty(returnData) ? RequestEncoder.decode(returnData) : returnData;
                            ResultBO resultBO = ApiHelper.fromJson(returnData, ResultBO.class);
                            if (resultBO != null) {
                                // The server message is shown for every parsed response, success
                                // or not.
                                showToast(resultBO.getResultMsg());
                                if (resultBO.getResultId() == 1) {
                                    // Only the local copy is changed; the adapter is refreshed
                                    // from it below, with no reload from the server.
                                    attentList.remove(position);
                                    // Removing the last row reloads page 1, so the screen shows
                                    // the empty state or any fresh data.
                                    if (attentList.size() <= 0) {
                                        loadData(1);
                                    } else {
                                        adapter.setItems(attentList);
                                    }
                                } else if (resultBO.getResultId() == -10) {
                                    //登录
                                    Intent intent = new Intent(context, Login.class);
                                    // A -10 result opens the login screen; the row stays in the
                                    // list.
                                    UiUtils.startIntent(activity, intent);
                                }
                            } else {
                                // The response could not be parsed, so the list is left unchanged.
                                showToast("操作失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        try {
                            dismissLoading();
                            // On a network error the list is left unchanged, so the row remains
                            // and the user can try again.
                            showToast("网络刚才在开小差，检查后再试吧");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * 确认框
     */
    private InputDialog confirmDialog;


}
