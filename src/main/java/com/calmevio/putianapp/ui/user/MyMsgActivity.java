/*
 * Shows the user's messages in a pull-to-refresh list, ten per page from the message-list service.
 * Later pages are appended when the user scrolls near the end or taps the footer, and tapping a
 * row opens a screen chosen by the message's type. A delete mode, toggled from the title bar's
 * right icon, shows per-row checkboxes and a bottom bar for select-all, cancel and delete; the
 * selected ids go out as one comma-joined string and are removed locally on success. The messages
 * list is shared by reference with the adapter, and the loading flag and page counter are shared
 * by the first-page load and the background load-more task. A result id of -10 from any of the
 * four requests opens the login screen.
 */
package com.calmevio.putianapp.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caltezo.widget.TitleBarLayout;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.OrderInfo;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.activity.bobing.BoBingHomePageActivity;
import com.calmevio.putianapp.activity.discover.MoneyTreeActivity;
import com.calmevio.putianapp.activity.lotterytable.LotteryMainActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActiveInfo;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivitiesDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCoinChartsDetailActivity;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreCouponDetailActivity;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterMainActivity;
import com.calmevio.putianapp.activity.personalcenter.PersonalCenterPrivateLetterActivity;
import com.calmevio.putianapp.activity.showputian2.ShowPutianDetialActivityNew;
import com.calmevio.putianapp.activity.showputian2.ShowPutianReplyListDetialActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianAnwserDetailActivityNew;
import com.calmevio.putianapp.activity.zhiputian2.ZhiPutianDetailActivityNew;
import com.calmevio.putianapp.basenew.BaseActivity;
import com.calmevio.putianapp.model.MyMsgBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.text.EmojiSpanBuilder;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ImageLoader2;
import com.calmevio.putianapp.util.ImageLoaderHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.CircularImage;
import com.calmevio.putianapp.widget.MessageDialog2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 类描述：用户收到的消息列表
 */
public class MyMsgActivity extends BaseActivity {

    @BindView(R.id.msg_listview)
    PullToRefreshListView listView;

    @BindView(R.id.loadDataView)
    LoadDataLayout loadDataView;

    @BindView(R.id.delete_layout)
    LinearLayout deleteLayout;

    @BindView(R.id.all_select_iv)
    ImageView allSelectIv;
    @BindView(R.id.cancel_tv)
    TextView cancelTv;
    @BindView(R.id.delete_tv)
    TextView deleteTv;
    @BindView(R.id.all_layout)
    LinearLayout allLayout;

    /**
     * The ListView wrapped inside the pull-to-refresh widget; the footer is added to this inner
     * list, not to the wrapper.
     */
    private ListView contentListView;
    /**
     * Footer row whose text doubles as the load-more state: once it reads FooterText.NO_MORE,
     * neither the scroll trigger nor the footer tap starts another page.
     */
    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    /**
     * Created in initListView; the title-bar and bottom-bar handlers check it for null, so they do
     * nothing before the list is set up.
     */
    private MessageAdapter adapter;
    /**
     * When true, rows show checkboxes and taps toggle selection instead of opening the message;
     * the adapter reads it on every getView, so each change is followed by notifyDataSetChanged.
     */
    private boolean deleteMode;
    /**
     * Remembers the last select-all action so the next tap on the all-select area flips every
     * message the other way.
     */
    private boolean allSelected;
    /**
     * 1 while a list request is pending, 0 otherwise; the scroll and footer load-more triggers
     * start a task only when it is 0.
     */
    private int loading = 0;
    /**
     * The same list instance the adapter holds, so it is changed in place (clear, addAll, iterator
     * remove) and never replaced; a new list here would leave the adapter showing the old one.
     */
    private List<MyMsgBO> messages = new ArrayList<>();
    /**
     * Last page already shown; the first-page load resets it to 1, and load-more requests page + 1
     * and increments it only after a result id of 1.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mymsg;
    }

    /**
     * Builds the title bar and list before the first load, because loadMessages needs listView,
     * loadDataView and the adapter in place; passing false shows the full-screen loading state.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        initTitleBar();
        initListView();

        loadMessages(false);
    }

    private void initTitleBar() {
        setTitleBarAction(TitleBarLayout.ActionType.LEFT_IMG_RIGHT_IMG);
        setTitle("我的消息");
        getTitleBar().setRightPadding(0, 0, 0, 0);
        getTitleBar().setRightDrawable(R.drawable.header_icon_del);
        // Toggles delete mode and the bottom delete bar together, then redraws so every row shows
        // or hides its checkbox; does nothing until the adapter exists.
        getTitleBar().setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    if (deleteMode) {
                        deleteMode = false;
                        deleteLayout.setVisibility(View.GONE);
                    } else {
                        deleteMode = true;
                        deleteLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initListView() {
        // Retry from the error or empty view repeats the first-page load with the full-screen
        // loading state.
        loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int what) {

                loadMessages(false);
            }
        });
        listView.setPullToRefreshOverScrollEnabled(false);
        // Inflated without a parent and added as a ListView footer, so it scrolls with the rows
        // and counts in the inner list's getCount.
        footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);//底部进度条
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

        contentListView = listView.getRefreshableView();
        contentListView.addFooterView(footerView);
        // The code maps list position p to messages index p - 1, so the first message sits at
        // position 1; in delete mode a tap flips isSelect between 1 and 0 instead of opening the
        // message.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (deleteMode) {
                    if (messages.get(position - 1).getIsSelect() == 1) {
                        messages.get(position - 1).setIsSelect(0);
                    } else {
                        messages.get(position - 1).setIsSelect(1);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    openMessage(messages.get(position - 1));
                }
            }
        });
        //底部滑动加载更多监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads more only when scrolling stops near the end, the footer does not read
                // NO_MORE and nothing is loading; for example with getCount() of 12, a last
                // visible position of 10 passes because 10 + 1 >= 12 - 1.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() + 1 >= view.getCount() - 1 && !footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE) && loading == 0) {
                    footerLayout.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    // The flag is set before the task starts so a second idle scroll event cannot
                    // start a second task for the same page.
                    loading = 1;
                    new LoadMoreTask().execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        /*-----------------------
         * 下拉刷新的数据显示
         * -----------------------*/
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Passing true keeps the full-screen loading view hidden, since the pull indicator
                // is already showing; onRefreshComplete in either callback ends that indicator.
                loadMessages(true);
            }
        });
        footerLayout.setOnClickListener(new View.OnClickListener() {//底部加载更多
            @Override
            public void onClick(View v) {

                // Same guards as the scroll trigger; the footer text switches to
                // FooterText.LOADING while the page is fetched.
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE) && loading == 0) {
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING);
                    loading = 1;
                    new LoadMoreTask().execute();
                }
            }
        });
        // The adapter gets the activity's own messages list, which is what lets later clear and
        // addAll calls show up on notifyDataSetChanged.
        adapter = new MessageAdapter(messages);
        listView.setAdapter(adapter);
    }

    /**
     * Always requests page 1 with page size 10 and, on a non-empty result, replaces the whole
     * list; the flag only decides whether the full-screen loading view is shown.
     */
    private void loadMessages(final boolean isLoadMore) {
        // Guards against a call before the views are bound, such as a retry or reload arriving at
        // the wrong time.
        if (listView == null) {
            return;
        }
        loading = 1;
        // Resetting to 1 here means a later load-more asks for page 2 again after any refresh or
        // reload.
        page = 1;
        if (!isLoadMore) {
            loadDataView.showLoading();
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("pagesize", 10);
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.MessageGetMyMessagelist, params),
                ServiceInterface.MessageGetMyMessagelist, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        // Content view, loading flag and refresh indicator are restored before
                        // parsing, so every response branch below leaves the list usable.
                        super.onSuccess(content);
                        loadDataView.showContent();
                        loading = 0;
                        listView.onRefreshComplete();
                        // Only non-empty bodies are decoded; an empty body goes straight to
                        // parsing, and a null parse result shows the error view.
                        if (!TextUtils.isEmpty(content)) {
                            content = RequestEncoder.decode(content);
                        }
                        ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                Type type = new TypeToken<List<MyMsgBO>>() {
                                }.getType();
                                List<MyMsgBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), type);
                                // A successful result with no items shows the empty view and
                                // leaves any messages already in the list untouched.
                                if (list != null && list.size() > 0) {
                                    messages.clear();
                                    messages.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    // Replacing the footer text clears a previous NO_MORE, so
                                    // load-more works again after a refresh.
                                    footerMoreText.setText(FooterText.LOADING);

                                } else {
                                    loadDataView.showEmpty();
                                }
                            } else if (resultBO.getResultId() == 0) {
                                loadDataView.showEmpty();

                            } else if (resultBO.getResultId() == -10) {
                                loadDataView.showEmpty();
                                UiUtils.showMessage(context, resultBO.getResultMsg());
                                UiUtils.startIntent((Activity) context, new Intent(context, Login.class));
                            }
                        } else {
                            loadDataView.showError();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        loading = 0;
                        listView.onRefreshComplete();
                        UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
                        loadDataView.showError();
                    }
                });
    }

    /**
     * Chooses the target screen only from messageType; types 4 to 7 pick between two screens by
     * App.isGuideEnabled, and any type not listed here does nothing on tap.
     */
    public void openMessage(MyMsgBO myMsgBO) {
        if (myMsgBO.getMessageType() == 1) {//订单
            Intent intent = new Intent(activity, OrderInfo.class);
            intent.putExtra("orderId", myMsgBO.getRelationId());
            UiUtils.startIntent(activity, intent);
        } else if (myMsgBO.getMessageType() == 2) {//晒莆田
            Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
            intent.putExtra("data", myMsgBO.getRelationId());
            UiUtils.startIntent(activity, intent);
        } else if (myMsgBO.getMessageType() == 3) {//知莆田
            Intent intent = new Intent(activity, ZhiPutianDetailActivityNew.class);
            // This screen takes a QuestionBO rather than a bare id, so only the id is filled into
            // a new object.
            QuestionBO bo = new QuestionBO();
            bo.setId(myMsgBO.getRelationId());
            intent.putExtra("data", bo);
            UiUtils.startIntent(activity, intent);
        } else if (myMsgBO.getMessageType() == 4) {//优惠券
            if (App.isGuideEnabled) {//导购
                Intent intent = new Intent(activity, OnlineStoreCouponDetailActivity.class);
                intent.putExtra("discountId", myMsgBO.getRelationId());
                UiUtils.startIntent(activity, intent);
            } else {
                Intent intent = new Intent(activity, DiscountInfo.class);
                intent.putExtra("discountId", myMsgBO.getRelationId());
                UiUtils.startIntent(activity, intent);
            }
        } else if (myMsgBO.getMessageType() == 5) {//积分
            if (App.isGuideEnabled) {
                Intent intent = new Intent(activity, OnlineStoreCoinChartsDetailActivity.class);
                intent.putExtra("coincharts_id", myMsgBO.getRelationId());
                UiUtils.startIntent(activity, intent);
            } else {
                Intent intent = new Intent(activity, CoinChartsInfo.class);
                intent.putExtra("coincharts_id", myMsgBO.getRelationId());
                UiUtils.startIntent(activity, intent);
            }
        } else if (myMsgBO.getMessageType() == 6) {//活动
            if (App.isGuideEnabled) {
                Intent intent = new Intent(activity, OnlineStoreActiveInfo.class);
                intent.putExtra("discountId", myMsgBO.getRelationId());
                UiUtils.startIntent(activity, intent);
            } else {
                Intent intent = new Intent(activity, ActiveInfo.class);
                intent.putExtra("discountId", myMsgBO.getRelationId());
                UiUtils.startIntent(activity, intent);
            }
        } else if (myMsgBO.getMessageType() == 7) {    //商家
            // Type 7 differs from the other guide-dependent cases: the two target screens read the
            // relation id under different extra keys, store_id and storeBO.
            Intent intent;
            if (App.isGuideEnabled) {
                intent = new Intent(activity, OnlineStoreActivitiesDetailActivity.class);
                intent.putExtra("store_id", myMsgBO.getRelationId());
            } else {
                intent = new Intent(activity, TabStore.class);
                intent.putExtra("storeBO", myMsgBO.getRelationId());
            }
            UiUtils.startIntent(activity, intent);
        } else if (myMsgBO.getMessageType() == 8) {//摇钱树
            Intent intent = new Intent(activity, MoneyTreeActivity.class);
            UiUtils.startIntent(activity, intent);
        } else if (myMsgBO.getMessageType() == 9) {//彩票
            // Three App-wide fields are reset before the lottery screen opens, so it starts from
            // these values rather than from earlier state.
            App.wheelSpinsLeft = 0;
            App.lotteryLoginPending = false;
            App.isLoadingMore = false;
            Intent intent = new Intent(activity, LotteryMainActivity.class);
            intent.putExtra("should_get_lottery_bmp", 1);
            UiUtils.startIntent(activity, intent);
        } else if (myMsgBO.getMessageType() == 10) {
            Intent intent = new Intent(activity, BoBingHomePageActivity.class);
            UiUtils.startIntent(activity, intent);
        } else if (myMsgBO.getMessageType() == 14) {
            Intent intent = new Intent(activity, ZhiPutianAnwserDetailActivityNew.class);
            intent.putExtra("data", myMsgBO.getRelationId());
            UiUtils.startIntent(activity, intent);
        } else if (myMsgBO.getMessageType() == 11) {
            // Type 11 opens nothing directly; the reply task first fetches the thread by relation
            // id in the background and opens screens when it finishes.
            new ReplyDetailTask(activity, R.string.lodding, R.string.lodding_fail).execute(myMsgBO.getRelationId());
        } else if (myMsgBO.getMessageType() == 24) {
            Intent intent = new Intent(activity, PersonalCenterMainActivity.class);
            // Opens the current user's own personal center, so App.currentUser must be set when
            // this message type is tapped.
            intent.putExtra("member_id", App.currentUser.getUserId());
            intent.putExtra("item", 2);
            UiUtils.startIntent(activity, intent);
        } else if (myMsgBO.getMessageType() == 25) {//私信ID
            Intent intent = new Intent(activity, PersonalCenterPrivateLetterActivity.class);
            intent.putExtra("private_id", myMsgBO.getRelationId());
            intent.putExtra("isMsgEnter", true);
            UiUtils.startIntent(activity, intent);
        }
    }

    /**
     * Handles the three bottom-bar buttons that are visible only in delete mode.
     */
    @OnClick({R.id.all_layout, R.id.cancel_tv, R.id.delete_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.all_layout:
                if (messages != null && adapter != null) {
                    // Select-all flips every message's isSelect and the bar icon together, based
                    // on the remembered toggle rather than on the rows' current selections.
                    if (allSelected) {
                        allSelected = false;
                        allSelectIv.setImageResource(R.drawable.check_icon_nomax);
                        for (MyMsgBO msgBO : messages) {
                            msgBO.setIsSelect(0);
                        }
                    } else {
                        allSelected = true;
                        allSelectIv.setImageResource(R.drawable.check_icon_yesmax);
                        for (MyMsgBO msgBO : messages) {
                            msgBO.setIsSelect(1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.cancel_tv:
                if (adapter != null) {
                    // Cancel leaves delete mode the same way as the title-bar icon, but keeps each
                    // message's isSelect as it was.
                    deleteMode = false;
                    deleteLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.delete_tv:
                if (messages != null) {
                    // Builds the id string in list order, adding a comma only when strIds is
                    // already non-empty; selected ids 12 and 30 give "12,30" with no leading or
                    // trailing comma.
                    String strIds = "";
                    for (MyMsgBO msgBO : messages) {
                        if (msgBO.getIsSelect() == 1) {
                            if (!TextUtils.isEmpty(strIds)) {
                                strIds = strIds + ",";
                            }
                            strIds = strIds + msgBO.getMessage_id();
                        }
                    }
                    // With nothing selected the user gets a prompt and no request is sent.
                    if (TextUtils.isEmpty(strIds)) {
                        showToast("请选择消息");
                    } else {
                        showDeleteConfirm(strIds);
                    }
                }
                break;
        }
    }

    /**
     * The confirm label sits on the negative button and the cancel label on the positive one; only
     * the negative button's listener deletes, and the other just closes the dialog.
     */
    public void showDeleteConfirm(final String ids) {
        final MessageDialog2.Builder builder = new MessageDialog2.Builder(context);
        builder.setMessage("确定删除？");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMessages(ids);
            }
        });
        builder.setPositiveButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();
    }


    /**
     * Posts the id string with this activity's hashCode as the request tag; on success the
     * matching messages are removed locally instead of reloading the page.
     */
    private void deleteMessages(final String ids) {
        showLoading();
        HashMap<String, Object> urlParams = new HashMap<String, Object>();
        urlParams.put("ids", ids);
        ApiClient.postWithCallback(urlParams, ServiceInterface.MessageDelMessage, hashCode(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The loading dialog is dismissed first so it closes whatever the parsing
                    // below does.
                    dismissLoading();
                    String resultString = response.body();

                    if (!TextUtils.isEmpty(resultString)) {
                        resultString = RequestEncoder.decode(resultString);
                    }

                    ResultBO resultBO = ApiHelper.fromJson(resultString, ResultBO.class);
                    if (resultBO != null) {
                        // The server message is shown for every parsed result, success or not.
                        showToast(resultBO.getResultMsg());
                        if (resultBO.getResultId() == 1) {//成功
                            // The id string is split back into strings and compared with "" +
                            // message id; for "12,30" the list is ["12", "30"], so a message whose
                            // id is 30 is removed.
                            List<String> deletedIds = Arrays.asList(ids.split(","));
                            // Removal goes through the iterator because removing from a list while
                            // a for-each loop walks it throws ConcurrentModificationException.
                            Iterator<MyMsgBO> iterator = messages.iterator();
                            while (iterator.hasNext()) {
                                MyMsgBO msgBO = iterator.next();
                                if (deletedIds.contains("" + msgBO.getMessage_id())) {
                                    iterator.remove();
                                }
                            }
                            // Once every message is gone the first page is loaded again, which
                            // shows either fresh messages or the empty view.
                            if (messages.size() <= 0) {
                                loadMessages(false);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (resultBO.getResultId() == -10) {
                            UiUtils.startIntent(activity, new Intent(context, Login.class));
                        }
                    } else {
                        showToast("操作失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a network error the loading dialog closes and a toast is shown; selections
                // and the list stay unchanged so the user can retry.
                try {
                    dismissLoading();
                    showToast("网络刚才在开小差，检查后再试吧");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * listview加载更多
     */
    private class LoadMoreTask extends AsyncTask {
        /**
         * Runs off the UI thread, which is why the blocking postSync can be used inside
         * fetchNextPage.
         */
        @Override
        protected Object doInBackground(Object[] params) {

            ResultBO result = fetchNextPage(params);
            return result;
        }

        /**
         * Runs on the UI thread, so all list and footer updates happen in onNextPageLoaded.
         */
        @Override
        protected void onPostExecute(Object result) {

            onNextPageLoaded((ResultBO) result);
        }

        /**
         * 从网络中取数据
         */
        protected ResultBO fetchNextPage(Object... params) {

            HashMap<String, Object> urlParams = new HashMap<String, Object>();
            // Asks for the page after the last one shown without changing page; the counter moves
            // only once the result comes back with id 1.
            urlParams.put("page", page + 1);
            urlParams.put("pagesize", 10);
            String response = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.MessageGetMyMessagelist, urlParams), ServiceInterface.MessageGetMyMessagelist);
            ResultBO result = ApiHelper.fromJson(response, ResultBO.class);
            return result;
        }

        /**
         * 加载数据后的显示
         */
        protected void onNextPageLoaded(ResultBO result) {

            super.onPostExecute(result);
            // The flag is cleared first so every outcome, including failures, lets the next scroll
            // or footer tap try again unless the footer reads NO_MORE.
            loading = 0;
            if (result != null) {
                if (result.getResultId() == 1) {

                    // The counter advances on result id 1 even when the page is empty, because
                    // that case also marks the list as finished.
                    page++;
                    Type type = new TypeToken<List<MyMsgBO>>() {
                    }.getType();
                    List<MyMsgBO> newMessages = ApiHelper.fromJsonList(result.getResultData(), type);
                    // New items are appended to the shared list, so the rows already loaded keep
                    // their positions and selections.
                    if (newMessages != null && newMessages.size() > 0) {
                        messages.addAll(newMessages);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page hides the progress bar and sets NO_MORE, which stops both
                        // load-more triggers until a first-page load resets the footer text.
                        footerProgress.setVisibility(View.GONE);
                        footerMoreText.setText(FooterText.NO_MORE);
                        adapter.notifyDataSetChanged();
                    }
                } else if (result.getResultId() == 0) {

                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE);
                    adapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {

                    UiUtils.showMessage(context, result.getResultMsg());
                    UiUtils.startIntent((Activity) context, new Intent(context, Login.class));
                }
            } else {
                // A null result, from a failed request or unparsable body, is treated like the end
                // of the list, so load-more stays off until a refresh.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 消息列表适配器
     */
    class MessageAdapter extends BaseAdapter {
        /**
         * The same list object as the activity's messages, read directly in getView and getCount.
         */
        private List<MyMsgBO> messages;

        public MessageAdapter(List<MyMsgBO> messages) {
            this.messages = messages;
        }

        /**
         * Recycled rows reuse the ViewHolder2 stored in the view's tag, so every field set below
         * is set in both branches to overwrite what the previous item left.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final MyMsgBO item = messages.get(i);
            ViewHolder2 holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_mymsg, null);
                holder = new ViewHolder2();
                holder.selectIv = (ImageView) view.findViewById(R.id.selete_iv);
                holder.avatarIv = (CircularImage) view.findViewById(R.id.photo_iv);
                holder.nameTv = (TextView) view.findViewById(R.id.name_tv);
                holder.medalIv = (ImageView) view.findViewById(R.id.xunzhang_iv);
                holder.typeTv = (TextView) view.findViewById(R.id.type_tv);
                holder.timeTv = (TextView) view.findViewById(R.id.time_title_tv);
                holder.contentTv = (TextView) view.findViewById(R.id.content_tv);
                holder.operateLayout = (LinearLayout) view.findViewById(R.id.operate_layout);
                holder.operateTv = (TextView) view.findViewById(R.id.operate_tv);
                holder.selectLayout = (android.support.v7.widget.CardView) view.findViewById(R.id.select_layout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder2) view.getTag();
            }
            if (item != null) {
                // Checkbox visibility and image follow deleteMode and the item's isSelect, with 1
                // meaning selected.
                if (deleteMode) {
                    holder.selectIv.setVisibility(View.VISIBLE);
                    if (item.getIsSelect() == 1) {
                        holder.selectIv.setImageResource(R.drawable.check_icon_yesmax);
                    } else {
                        holder.selectIv.setImageResource(R.drawable.check_icon_nomax);
                    }
                } else {
                    holder.selectIv.setVisibility(View.GONE);
                }
                // Loads the sender avatar, with a fallback drawable used by the image loader.
                ImageLoader2.loadImage(context, item.userAvatar, holder.avatarIv, R.drawable.touxiang_xiangqing);
                // Names with display_type 10 are drawn in the blue also used for titles; all
                // others in dark grey.
                if (item.display_type == 10) {
                    holder.nameTv.setTextColor(Color.parseColor("#208BDD"));
                } else {
                    holder.nameTv.setTextColor(Color.parseColor("#333333"));
                }
                holder.nameTv.setText(item.userName);
                if (!TextUtils.isEmpty(item.medal_img_url)) {
                    holder.medalIv.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImage2(item.medal_img_url, holder.medalIv);
                } else {
                    holder.medalIv.setVisibility(View.GONE);
                }
                // Types 3 and 14 share one label, types 2 and 11 are labelled by cid (7 gets one
                // label, any other cid the other), and other types get an empty string so a
                // recycled row keeps no old label.
                if (item.messageType == 3 || item.messageType == 14) {
                    holder.typeTv.setText("≡知莆田≡");
                } else if (item.messageType == 2 || item.messageType == 11) {
                    if (item.cid == 7) {
                        holder.typeTv.setText("≡视频≡");
                    } else {
                        holder.typeTv.setText("≡图文≡");
                    }
                } else {
                    holder.typeTv.setText("");
                }
                // Colours time and title separately by character offsets; for a time "10:30" the
                // prefix "10:30   " gives titleLength 8, and title "Reply" plus the full-width
                // colon makes length 14, so 0–8 is grey and 8–14 is blue.
                String title = item.messageFormatTime + "   ";
                int titleLength = title.length();
                title = title + item.messageTitle;
                title = title + "：";
                int length = title.length();
                SpannableStringBuilder spannableString = new SpannableStringBuilder(title);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#AAAAAA")), 0, titleLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#208BDD")), titleLength, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.timeTv.setText(spannableString);
                // Message text is built through the emoji span builder at size 14 and hidden when
                // empty, so recycled rows drop old content.
                if (!TextUtils.isEmpty(item.messageContent)) {
                    holder.contentTv.setVisibility(View.VISIBLE);
                    holder.contentTv.setText(EmojiSpanBuilder.build(context, item.messageContent, 14));
                } else {
                    holder.contentTv.setVisibility(View.GONE);
                }
                // The action area shows only when action_text is present; its listener is set
                // again on each bind so a recycled row acts on its current item.
                if (!TextUtils.isEmpty(item.action_text)) {
                    holder.operateLayout.setVisibility(View.VISIBLE);
                    holder.operateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In delete mode the action area toggles selection like a row tap;
                            // otherwise it opens the reply screen with 0 for type 11 and 1 for any
                            // other type, plus the message id.
                            if (deleteMode) {
                                if (item.getIsSelect() == 1) {
                                    item.setIsSelect(0);
                                } else {
                                    item.setIsSelect(1);
                                }
                                notifyDataSetChanged();
                            } else {
                                ReplyAnswerActivity.start(activity, item.messageType != 11 ? 1 : 0, item.getMessage_id());
                            }
                        }

                    });
                    holder.operateTv.setText(item.action_text);
                } else {
                    holder.operateLayout.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public int getCount() {
            // Counts the shared list directly, so the row count changes as soon as the activity
            // edits messages and calls notifyDataSetChanged.
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Caches a row's child views in its tag so findViewById runs once per inflated row instead
         * of on every bind.
         */
        class ViewHolder2 {
            public ImageView selectIv;
            public CircularImage avatarIv;
            public TextView nameTv;
            public ImageView medalIv;
            public TextView typeTv;
            public TextView timeTv;
            public TextView contentTv;
            public LinearLayout operateLayout;
            public TextView operateTv;
            public android.support.v7.widget.CardView selectLayout;
        }
    }

    /**
     * Background task for type-11 messages that fetches the thread by id and then opens the post
     * detail with its reply list; the progress and error string ids are handed to LoadingTask.
     */
    private class ReplyDetailTask extends LoadingTask {

        private int messageId;

        public ReplyDetailTask(Context context, int mesageString, int errorString) {
            super(context, mesageString, errorString);
        }

        /**
         * Runs off the UI thread, which is why fetchThread can use the blocking postSync.
         */
        @Override
        protected Object doInBackground(Object[] params) {

            ResultBO result = fetchThread(params);
            return result;
        }

        @Override
        public void onResult(Object result) {

            showThreadResult((ResultBO) result);
        }

        protected ResultBO fetchThread(Object... params) {

            // params[0] is the relation id passed from openMessage and is cast to Integer, so it
            // must arrive as a boxed int.
            this.messageId = (Integer) params[0];
            ServiceInterface url = ServiceInterface.ajaxThreadList;
            Map<String, Object> keyMap = new HashMap<String, Object>();
            keyMap.put("thread_id", this.messageId);
            String response = ApiClient.postSync(RequestEncoder.encode(url, keyMap), url);
            // An empty response dismisses the progress dialog, posted to the UI thread because
            // this code runs on the background thread.
            if (TextUtils.isEmpty(response)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.dismiss();
                    }
                });
            }
            // The raw response is parsed here; an empty or unparsable body gives null, which
            // showThreadResult reports as a busy-server message.
            return ApiHelper.fromJson(response, ResultBO.class);
        }

        public void showThreadResult(ResultBO resultBO) {


            if (resultBO != null) {
                // Any positive result id counts as success; the result data is parsed into the
                // reply object that feeds both screens.
                if (resultBO.getResultId() > 0) {
                    ShowDetialReplyBO showDetialReplyBo = ApiHelper.fromJson(resultBO.getResultData(), ShowDetialReplyBO.class);

                    // The post detail is started first and the reply list second, so the reply
                    // list opens on top of its post.
                    Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
                    intent.putExtra("data", showDetialReplyBo.post_id);
                    UiUtils.startIntent(activity, intent);
                    Intent intent2 = new Intent(activity, ShowPutianReplyListDetialActivityNew.class);
                    intent2.putExtra("showDetialReplyBo", showDetialReplyBo);
                    intent2.putExtra("report_content", showDetialReplyBo.content);
                    intent2.putExtra("floorNumber", showDetialReplyBo.floor + "楼");
                    intent2.putExtra("isAnonymous", showDetialReplyBo.post_isanonymous);
                    intent2.putExtra("isLouceng", true);
                    intent2.putExtra("louzhu_id", showDetialReplyBo.author_id);
                    intent2.putExtra("louceng_id", showDetialReplyBo.userId);
                    intent2.putExtra("reply_user_id", showDetialReplyBo.userId);
                    intent2.putExtra("replay_who", showDetialReplyBo.userName);
                    intent2.putExtra("isLouceng", true);
                    // Started for a result with request code 118, so the reply list's result comes
                    // back to this activity.
                    UiUtils.startIntentForResult(activity, intent2, 118);
                } else {
                    // A failed lookup shows the server message, and result id -10 also opens the
                    // login screen.
                    UiUtils.showMessage(activity, resultBO.getResultMsg());
                    if (resultBO.getResultId() == -10) {
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                }
            } else {
                // A null result, from an empty or unparsable response, only shows a retry message
                // and opens nothing.
                UiUtils.showMessage(activity, "服务器繁忙，请重试！");
            }
        }
    }
}
