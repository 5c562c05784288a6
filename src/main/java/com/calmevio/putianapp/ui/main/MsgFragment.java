/*
 * Shows the signed-in user's messages as a paged list, opens the screen that fits each message
 * when tapped, and lets the user pick messages and delete them in one request. The first page
 * comes from loadMessages through an async handler and replaces the shared messages list. Later
 * pages come from NextPageTask on a background thread and are appended to it. The adapter wraps
 * that same list instance, so every change shows after notifyDataSetChanged. The loadingState,
 * pageNumber and footer text together decide when another page may be requested. Select mode and
 * each message's isSelect flag drive both the row check icons and the comma-joined id string sent
 * for deletion.
 */
package com.calmevio.putianapp.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.CardView;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caltezo.http.HttpResult;
import com.caltezo.widget.loadDataLayout.LoadDataLayout;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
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
import com.calmevio.putianapp.basenew.BaseRxFragment;
import com.calmevio.putianapp.model.MyMsgBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.text.EmojiSpanBuilder;
import com.calmevio.putianapp.ui.MainActivity;
import com.calmevio.putianapp.ui.user.ReplyAnswerActivity;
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
 * Callers get views through ButterKnife bindings; activity, context, showLoading, hideLoading and
 * showToast are not declared here and come from BaseRxFragment.
 */
public class MsgFragment extends BaseRxFragment {
    @BindView(R.id.titlebar)
    RelativeLayout titlebar;
    @BindView(R.id.back_iv)
    ImageView backIv;
    @BindView(R.id.msg_listview)
    PullToRefreshListView listView;
    @BindView(R.id.loadDataView)
    LoadDataLayout loadDataView;
    @BindView(R.id.all_layout)
    LinearLayout allLayout;
    @BindView(R.id.all_select_iv)
    ImageView allSelectIv;
    @BindView(R.id.cancel_tv)
    TextView cancelTv;
    @BindView(R.id.delete_tv)
    TextView deleteTv;
    @BindView(R.id.delete_layout)
    LinearLayout deleteLayout;
    @BindView(R.id.delete_iv)
    ImageView deleteIv;

    /**
     * Built in initListeners on the very list held in messages, so the adapter reads additions,
     * removals and isSelect changes without being handed a new list.
     */
    private MessageAdapter messageAdapter;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerText;
    private View footerView;
    /**
     * When true, row taps and the operate button flip the message's isSelect flag instead of
     * navigating, and the adapter shows a check icon on every row.
     */
    private boolean selectMode;
    /**
     * Records the state last set by the select-all control, so the next tap on it sets every
     * message the opposite way.
     */
    private boolean allSelected;
    private ListView contentListView;
    @BindView(R.id.titlebar_layout)
    RelativeLayout titlebar_layout;


    /**
     * Cleared and refilled by a successful first-page load, appended to by NextPageTask, and
     * pruned after a delete; the adapter holds the same instance.
     */
    private List<MyMsgBO> messages = new ArrayList<>();
    /**
     * 1 while a page request is running and 0 otherwise; the scroll and footer triggers start
     * NextPageTask only at 0, so two next-page requests never overlap from those paths.
     */
    private int loadingState = 0;
    /**
     * Number of the last page loaded; loadMessages resets it to 1 and NextPageTask asks for
     * pageNumber + 1, raising it only when the server answers with resultId 1.
     */
    private int pageNumber = 1;
    /**
     * Lets onResume skip its reload on the first resume, since initViews has already started the
     * first load.
     */
    private boolean firstResume = true;

    /**
     * Both HttpResult callbacks stay empty; every request here reports through its own handler
     * passed to ApiClient.
     */
    @Override
    public void onSuccess(int requestCode, String responseStr, String json, HttpResult.HttpResultLoadState loadState, String data) {

    }

    @Override
    public void onFailure(int requestCode, HttpResult.HttpResultStatus status, HttpResult.HttpResultLoadState loadState, String failMsg) {

    }

    @Override
    public int getLayoutId() {
        return (R.layout.fragment_msg);
    }


    @Override
    protected void initViews(View view) {
        // initListeners must run before loadMessages, because the response handler writes to
        // messageAdapter and footerText, which initListeners creates.
        adjustTitleBarHeight();
        initImmersionBar();
        initListeners();
        loadMessages(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only later resumes with an empty list reload, and they do it as a refresh so the
        // full-screen loading view is not shown again.
        if(!firstResume){
            if(messages !=null){
                if(messages.size()<=0){
                    loadMessages(true);
                }
            }
        }
        firstResume = false;
        // Runs on every resume, the first one included, so the host can refresh its message count
        // each time this screen comes back.
        notifyMainActivity();
    }

    private void notifyMainActivity(){
        // Only a host that is a MainActivity is called; under any other host this is a no-op.
        if(activity!=null && activity instanceof MainActivity){
            ((MainActivity)activity).fetchMessageCount();
        }
    }

    private void adjustTitleBarHeight(){

        // Title bar height is the combined title-plus-status-bar dimension minus the real status
        // bar height; with 73 px and a 24 px status bar it comes out at 49 px.
        int diffHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_statusbar_height) - ImmersionBar.getStatusBarHeight(this.getActivity());
        // Below KitKat the outer title layout gets the same reduced height as the inner title bar.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) titlebar_layout.getLayoutParams();
            params.height = diffHeight;
        }

        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) titlebar.getLayoutParams();
        params.height = diffHeight;
    }

    private void initListeners() {
        loadDataView.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int position) {
                loadMessages(false);
            }
        });

        // Over-scroll is turned off so pulling past the ends does not bounce the list.
        listView.setPullToRefreshOverScrollEnabled(false);
        // The footer is attached to the inner ListView of the pull-to-refresh wrapper, so its
        // progress bar and text sit below the last message and count in getCount of the list view.
        footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        contentListView = listView.getRefreshableView();
        contentListView.addFooterView(footerView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports position 0 for the row ahead of the messages, so position - 1
                // is the index in messages.
                if (selectMode) {
                    if (messages.get(position - 1).getIsSelect() == 1) {
                        messages.get(position - 1).setIsSelect(0);
                    } else {
                        messages.get(position - 1).setIsSelect(1);
                    }
                    messageAdapter.notifyDataSetChanged();
                } else {
                    handleMessageClick(messages.get(position - 1));
                }


            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {

                    // Count includes the leading row and the footer; with 10 messages it is 12, so
                    // loading starts once the last visible position reaches 10, the row of the
                    // tenth message. It also needs the footer not to read NO_MORE and no request
                    // to be running.
                    if ((view.getLastVisiblePosition() + 1 >= view.getCount() - 1) &&
                            (!footerText.getText().toString().trim().equals(FooterText.NO_MORE)
                                    && MsgFragment.this.loadingState == 0)) {
                        MsgFragment.this.footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        // loadingState is set here on the UI thread before the task starts, so a
                        // second idle scroll event cannot start another task.
                        MsgFragment.this.loadingState = 1;
                        new NextPageTask().execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh reloads page 1 and keeps the list on screen instead of swapping
                // in the loading view.
                loadMessages(true);
            }
        });
        // Tapping the footer requests the next page manually under the same NO_MORE and
        // loadingState checks as the scroll trigger.
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE)
                        && MsgFragment.this.loadingState == 0) {
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText(FooterText.LOADING);
                    MsgFragment.this.loadingState = 1;
                    new NextPageTask().execute();
                }
            }
        });

        messageAdapter = new MessageAdapter(messages);
        listView.setAdapter(messageAdapter);
    }

    /**
     * Fetches page 1 with a page size of 10 and replaces the list on success. It returns quietly
     * if the views are not bound yet. The request body is built by RequestEncoder from the service
     * name and parameters, and the reply is decoded back before JSON parsing.
     */
    private void loadMessages(final boolean isRefresh) {
        if (listView == null) {
            return;
        }
        loadingState = 1;
        pageNumber = 1;
        if (!isRefresh) {
            loadDataView.showLoading();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", pageNumber);
        params.put("pagesize", 10);
        String encrypedStr = RequestEncoder.encode(ServiceInterface.MessageGetMyMessagelist, params);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The content view is shown first and then swapped for the empty or error view
                // where the result calls for it.
                loadDataView.showContent();
                loadingState = 0;
                listView.onRefreshComplete();
                String decryptedStr = content;
                // Only a non-empty body is decoded; an empty one goes to fromJson as it is.
                if (!TextUtils.isEmpty(decryptedStr)) {
                    decryptedStr = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(decryptedStr, ResultBO.class);
                if (resultBO != null) {
                    // resultId 1 carries the list, 0 means nothing to show, and -10 shows the
                    // server message and opens Login; any other id leaves the content view as it
                    // is.
                    if (resultBO.getResultId() == 1) {
                        Type type = new TypeToken<List<MyMsgBO>>() {
                        }.getType();
                        List<MyMsgBO> msgList = ApiHelper.fromJsonList(
                                resultBO.getResultData(), type);
                        if (msgList != null && msgList.size() > 0) {
                            messages.clear();
                            messages.addAll(msgList);
                            messageAdapter.notifyDataSetChanged();
                            // Resetting the footer to LOADING re-enables paging after an earlier
                            // load ended with NO_MORE, since both triggers refuse to load while
                            // the footer reads NO_MORE.
                            footerText.setText(FooterText.LOADING);
                        } else {
                            loadDataView.showEmpty();
                        }
                    } else if (resultBO.getResultId() == 0) {
                        loadDataView.showEmpty();
                    } else if(resultBO.getResultId()==-10){
                        loadDataView.showEmpty();
                        UiUtils.showMessage(context, resultBO.getResultMsg());
                        Intent intent = new Intent(context, Login.class);
                        UiUtils.startIntent((Activity) context, intent);
                    }
                } else {
                    loadDataView.showError();
                }

                // Only pull or resume refreshes notify the host here; the first load is covered by
                // the onResume call.
                if (isRefresh) {
                    notifyMainActivity();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On network failure the loading flag is cleared and the refresh spinner stopped,
                // so the user can retry through the error view or another pull.
                loadingState = 0;
                listView.onRefreshComplete();
                UiUtils.showMessage(context, "网络刚才在开小差，检查后再试吧 ");
                loadDataView.showError();
            }
        };
        ApiClient.postAsync(encrypedStr, ServiceInterface.MessageGetMyMessagelist,
                responseHandler);

    }

    /**
     * Picks the target screen from messageType and passes getRelationId under the key that screen
     * reads. Types 4 to 7 choose between two screens by App.isGuideEnabled, type 11 first looks up
     * the thread over the network, and types that are not listed do nothing.
     */
    public void handleMessageClick(MyMsgBO bo) {
        if (bo.getMessageType() == 1) {
            Intent intent = new Intent(activity, OrderInfo.class);
            intent.putExtra("orderId", bo.getRelationId());
            UiUtils.startIntent(activity, intent);
        } else if (bo.getMessageType() == 2) {
            Intent intent = new Intent(activity, ShowPutianDetialActivityNew.class);
            intent.putExtra("data", bo.getRelationId());
            UiUtils.startIntent(activity, intent);
        } else if (bo.getMessageType() == 3) {
            Intent intent = new Intent(activity, ZhiPutianDetailActivityNew.class);
            // Question details take a QuestionBO extra, so only its id is filled from the relation
            // id.
            QuestionBO questionBO = new QuestionBO();
            questionBO.setId(bo.getRelationId());
            intent.putExtra("data", questionBO);
            UiUtils.startIntent(activity, intent);
        } else if (bo.getMessageType() == 4) {
            if (App.isGuideEnabled) {
                Intent intent = new Intent(activity, OnlineStoreCouponDetailActivity.class);
                intent.putExtra("discountId", bo.getRelationId());
                UiUtils.startIntent(activity, intent);
            } else {
                Intent intent = new Intent(activity, DiscountInfo.class);
                intent.putExtra("discountId", bo.getRelationId());
                UiUtils.startIntent(activity, intent);
            }
        } else if (bo.getMessageType() == 5) {
            if (App.isGuideEnabled) {
                Intent intent = new Intent(activity, OnlineStoreCoinChartsDetailActivity.class);
                intent.putExtra("coincharts_id", bo.getRelationId());
                UiUtils.startIntent(activity, intent);
            } else {
                Intent intent = new Intent(activity, CoinChartsInfo.class);
                intent.putExtra("coincharts_id", bo.getRelationId());
                UiUtils.startIntent(activity, intent);
            }
        } else if (bo.getMessageType() == 6) {
            if (App.isGuideEnabled) {
                Intent intent = new Intent(activity, OnlineStoreActiveInfo.class);
                intent.putExtra("discountId", bo.getRelationId());
                UiUtils.startIntent(activity, intent);
            } else {
                Intent intent = new Intent(activity, ActiveInfo.class);
                intent.putExtra("discountId", bo.getRelationId());
                UiUtils.startIntent(activity, intent);
            }
        } else if (bo.getMessageType() == 7) {
            Intent intent;
            if (App.isGuideEnabled) {
                intent = new Intent(activity, OnlineStoreActivitiesDetailActivity.class);
                intent.putExtra("store_id", bo.getRelationId());
            } else {
                intent = new Intent(activity, TabStore.class);
                intent.putExtra("storeBO", bo.getRelationId());
            }
            UiUtils.startIntent(activity, intent);
        } else if (bo.getMessageType() == 8) {
            Intent intent = new Intent(activity, MoneyTreeActivity.class);
            UiUtils.startIntent(activity, intent);
        } else if (bo.getMessageType() == 9) {
            // The lottery fields in App are reset before the lottery screen opens, and the extra
            // asks that screen to fetch its image.
            App.wheelSpinsLeft = 0;
            App.lotteryLoginPending = false;
            App.isLoadingMore = false;
            Intent intent = new Intent(activity, LotteryMainActivity.class);
            intent.putExtra("should_get_lottery_bmp", 1);
            UiUtils.startIntent(activity, intent);
        } else if (bo.getMessageType() == 10) {
            Intent intent = new Intent(activity, BoBingHomePageActivity.class);
            UiUtils.startIntent(activity, intent);
        } else if (bo.getMessageType() == 14) {
            Intent intent = new Intent(activity, ZhiPutianAnwserDetailActivityNew.class);
            intent.putExtra("data", bo.getRelationId());
            UiUtils.startIntent(activity, intent);
        } else if (bo.getMessageType() == 11) {
            // loadThread casts args[0] to Integer, so the relation id must reach execute as a
            // boxed int.
            new ThreadLoadTask(activity, R.string.lodding, R.string.lodding_fail).execute(bo.getRelationId());
        } else if (bo.getMessageType() == 24) {

            Intent intent = new Intent(activity, PersonalCenterMainActivity.class);
            // Opens the current user's own personal center on item 2, which needs App.currentUser
            // to be set.
            intent.putExtra("member_id", App.currentUser.getUserId());
            intent.putExtra("item", 2);
            UiUtils.startIntent(activity, intent);

        } else if (bo.getMessageType() == 25) {

            //点击消息，跳去私信那里
            Intent intent = new Intent(activity, PersonalCenterPrivateLetterActivity.class);
            intent.putExtra("private_id", bo.getRelationId());
            intent.putExtra("isMsgEnter", true);
            UiUtils.startIntent(activity, intent);
        }
    }

    @OnClick({R.id.back_iv, R.id.delete_iv, R.id.cancel_tv, R.id.delete_tv, R.id.all_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The back icon has no action in this fragment.
            case R.id.back_iv:
                break;
            case R.id.delete_iv:
                // The delete icon toggles select mode and the delete bar; isSelect flags are kept,
                // so picks made earlier show again when select mode is entered once more.
                if (messageAdapter != null) {
                    if (selectMode) {
                        selectMode = false;
                        deleteLayout.setVisibility(View.GONE);
                    } else {
                        selectMode = true;
                        deleteLayout.setVisibility(View.VISIBLE);
                    }
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.cancel_tv:
                if (messageAdapter != null) {
                    selectMode = false;
                    deleteLayout.setVisibility(View.GONE);
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.delete_tv:
                // Joins the ids of selected messages with commas, e.g. selected ids 3 and 12 give
                // "3,12"; with nothing selected a toast asks the user to pick messages first.
                if (messages != null) {
                    String ids = "";
                    for (MyMsgBO bo : messages) {
                        if (bo.getIsSelect() == 1) {
                            if (!TextUtils.isEmpty(ids)) {
                                ids += ",";
                            }
                            ids += bo.getMessage_id();
                        }
                    }
                    if (TextUtils.isEmpty(ids)) {
                        showToast("请选择消息");
                    } else {
                        showDeleteConfirm(ids);
                    }
                }
                break;
            case R.id.all_layout:
                // Sets every loaded message to selected or unselected as one group and swaps the
                // select-all icon to match.
                if (messages != null && messageAdapter != null) {
                    if (allSelected) {
                        allSelected = false;
                        allSelectIv.setImageResource(R.drawable.check_icon_nomax);
                        for (MyMsgBO bo : messages) {
                            bo.setIsSelect(0);
                        }
                    } else {
                        allSelected = true;
                        allSelectIv.setImageResource(R.drawable.check_icon_yesmax);
                        for (MyMsgBO bo : messages) {
                            bo.setIsSelect(1);
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * The confirm label sits on the dialog's negative button, and that button is the one that
     * calls deleteMessages; the positive button only closes the dialog.
     */
    public void showDeleteConfirm(final String ids) {
        MessageDialog2.Builder builder = new MessageDialog2.Builder(context);
        builder.setMessage("确定删除？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteMessages(ids);
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    /**
     * Sends the comma-joined ids in one request, then drops those messages from the local list on
     * success so no reload is needed unless the list ends up empty.
     */
    private void deleteMessages(final String ids) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("ids", ids);
        ApiClient.postWithCallback(params, ServiceInterface.MessageDelMessage, this.hashCode(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Any exception from decoding, parsing or updating views is printed rather than
                // escaping the callback.
                try {
                    hideLoading();
                    String decry = response.body();
                    if (!TextUtils.isEmpty(decry)) {
                        decry = RequestEncoder.decode(response.body());
                    }
                    ResultBO resultBO = ApiHelper.fromJson(decry, ResultBO.class);
                    if (resultBO != null) {
                        showToast(resultBO.getResultMsg());
                        if (resultBO.getResultId() == 1) {
                            // compare whole ids, so "12" does not also match "1"
                            List<String> deletedIds = Arrays.asList(ids.split(","));
                            // The iterator's own remove is used so entries can be removed during
                            // the loop; with ids "3,12" and messages 1, 3 and 12, only message 1
                            // stays.
                            Iterator<MyMsgBO> iterator = messages.iterator();
                            while (iterator.hasNext()) {
                                MyMsgBO bo = iterator.next();
                                if (deletedIds.contains("" + bo.getMessage_id())) {
                                    iterator.remove();
                                }
                            }
                            // An emptied list reloads page 1 with the loading view, so the user
                            // sees either fresh messages or the empty view.
                            if (messages.size() <= 0) {
                                loadMessages(false);
                            } else {
                                messageAdapter.notifyDataSetChanged();
                            }
                        } else if (resultBO.getResultId() == -10) {
                            Intent intent = new Intent(context, Login.class);
                            UiUtils.startIntent(activity, intent);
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
                try {
                    hideLoading();
                    showToast("网络刚才在开小差，检查后再试吧");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Resolves a thread id into reply details on a background thread while LoadingTask shows its
     * progress dialog, then opens the post and its reply list from onResult.
     */
    private class ThreadLoadTask extends LoadingTask {

        private int threadId;

        public ThreadLoadTask(Context act, int loadMsgResId, int errMsgResId) {
            super(act, loadMsgResId, errMsgResId);
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return loadThread(args);
        }

        protected ResultBO loadThread(Object... args) {
            // The id is kept in a field as well as sent as thread_id in the synchronous request.
            threadId = (Integer) args[0];
            Map<String, Object> params = new HashMap<>();
            params.put("thread_id", threadId);
            String encrypedStr = RequestEncoder.encode(ServiceInterface.ajaxThreadList, params);
            String result = ApiClient.postSync(encrypedStr, ServiceInterface.ajaxThreadList);
            // An empty reply dismisses the progress dialog on the UI thread, because this code
            // runs in doInBackground and may not touch views directly.
            if (TextUtils.isEmpty(result)) {
                MsgFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
            return ApiHelper.fromJson(result, ResultBO.class);
        }

        @Override
        public void onResult(Object result) {
            openThreadDetail((ResultBO) result);

        }


        /**
         * A positive resultId opens the post detail and then the reply list on top of it, filled
         * from the parsed ShowDetialReplyBO. Any other id shows the server message and also opens
         * Login for -10; a null result shows a busy message.
         */
        public void openThreadDetail(ResultBO resultBO) {
            if (resultBO != null) {
                if (resultBO.getResultId() > 0) {
                    ShowDetialReplyBO showDetialReplyBO = ApiHelper.fromJson(
                            resultBO.getResultData(), ShowDetialReplyBO.class);
                    Intent intent = new Intent(MsgFragment.this.activity, ShowPutianDetialActivityNew.class);
                    intent.putExtra("data", showDetialReplyBO.post_id);
                    UiUtils.startIntent(MsgFragment.this.activity, intent);

                    Intent intent2 = new Intent(MsgFragment.this.activity, ShowPutianReplyListDetialActivityNew.class);
                    intent2.putExtra("showDetialReplyBo", showDetialReplyBO);
                    intent2.putExtra("report_content", showDetialReplyBO.content);
                    // The floor number gets the floor suffix appended, so floor 5 becomes "5楼".
                    intent2.putExtra("floorNumber", showDetialReplyBO.floor + "楼");
                    intent2.putExtra("isAnonymous", showDetialReplyBO.post_isanonymous);
                    intent2.putExtra("isLouceng", true);
                    intent2.putExtra("louzhu_id", showDetialReplyBO.author_id);
                    intent2.putExtra("louceng_id", showDetialReplyBO.userId);
                    intent2.putExtra("reply_user_id", showDetialReplyBO.userId);
                    intent2.putExtra("replay_who", showDetialReplyBO.userName);
                    intent2.putExtra("isLouceng", true);
                    UiUtils.startIntentForResult(MsgFragment.this.activity, intent2, 118);

                } else {
                    UiUtils.showMessage(MsgFragment.this.activity, resultBO.getResultMsg());
                    if (resultBO.getResultId()==-10){
                        Intent intent = new Intent(MsgFragment.this.activity, Login.class);
                        UiUtils.startIntent(MsgFragment.this.activity, intent);
                    }
                }
            } else {
                UiUtils.showMessage(MsgFragment.this.activity, "服务器繁忙，请重试！");
            }
        }


    }

    /**
     * Row adapter over the fragment's messages list; it reads selectMode from the fragment on
     * every bind.
     */
    class MessageAdapter extends BaseAdapter {
        private List<MyMsgBO> messages;

        public MessageAdapter(List<MyMsgBO> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder2;
            final MyMsgBO msg = messages.get(position);
            if (convertView == null) {
                // Rows are inflated once and reused through a ViewHolder2 kept in the view tag, so
                // every field below is set on each bind to clear what a recycled row last showed.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_mymsg, null);
                holder2 = new ViewHolder2();
                holder2.selectIv = (ImageView) convertView.findViewById(R.id.selete_iv);
                holder2.photoIv = (CircularImage) convertView.findViewById(R.id.photo_iv);
                holder2.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                holder2.medalIv = (ImageView) convertView.findViewById(R.id.xunzhang_iv);
                holder2.typeTv = (TextView) convertView.findViewById(R.id.type_tv);
                holder2.timeTitleTv = (TextView) convertView.findViewById(R.id.time_title_tv);
                holder2.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
                holder2.operateLayout = (LinearLayout) convertView.findViewById(R.id.operate_layout);
                holder2.operateTv = (TextView) convertView.findViewById(R.id.operate_tv);
                holder2.selectLayout = (CardView) convertView.findViewById(R.id.select_layout);
                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }
            if (msg != null) {
                if (selectMode) {
                    holder2.selectIv.setVisibility(View.VISIBLE);
                    if (msg.getIsSelect() == 1) {
                        holder2.selectIv.setImageResource(R.drawable.check_icon_yesmax);
                    } else {
                        holder2.selectIv.setImageResource(R.drawable.check_icon_nomax);
                    }
                } else {
                    holder2.selectIv.setVisibility(View.GONE);
                }

                ImageLoader2.loadImage(context,msg.userAvatar, holder2.photoIv, R.drawable.touxiang_xiangqing);
                // Both branches set a colour, so a recycled row never keeps the highlight colour
                // that display_type 10 gives.
                if(msg.display_type== 10){
                    holder2.nameTv.setTextColor(Color.parseColor("#208BDD"));
                }else{
                    holder2.nameTv.setTextColor(Color.parseColor("#333333"));
                }
                holder2.nameTv.setText(msg.userName);
                // The medal image is shown only when a URL is present and hidden otherwise, again
                // so reused rows drop an old medal.
                if (!TextUtils.isEmpty(msg.medal_img_url)) {
                    holder2.medalIv.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImage2(msg.medal_img_url, holder2.medalIv);
                } else {
                    holder2.medalIv.setVisibility(View.GONE);
                }

                // Types 3 and 14 get one fixed label, types 2 and 11 get a video label when cid is
                // 7 and an image-text label otherwise, and all other types show blank text.
                if (msg.messageType == 3 || msg.messageType == 14) {
                    holder2.typeTv.setText("≡知菩田≡");
                } else if (msg.messageType == 2 || msg.messageType == 11) {
                    if (msg.cid == 7) {
                        holder2.typeTv.setText("≡视频≡");
                    } else {
                        holder2.typeTv.setText("≡图文≡");
                    }
                } else {
                    holder2.typeTv.setText("");
                }
                // Time "10:30" plus three spaces gives length1 8; with title "Reply" and the
                // colon, length2 is 14, so characters 0 to 8 are gray and 8 to 14 are blue.
                String dateStr = msg.messageFormatTime + "   ";
                int length1 = dateStr.length();
                String timeTitle = dateStr + msg.messageTitle;
                timeTitle += "：";
                int length2 = timeTitle.length();
                SpannableStringBuilder stylesSpan = new SpannableStringBuilder(timeTitle);
                stylesSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#AAAAAA")), 0, length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的颜色
                stylesSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#208BDD")), length1, length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textview的颜色
                holder2.timeTitleTv.setText(stylesSpan);
                if (!TextUtils.isEmpty(msg.messageContent)) {
                    holder2.contentTv.setVisibility(View.VISIBLE);
                    // Message text goes through EmojiSpanBuilder with size 14 so emoji codes
                    // render as images inside the text.
                    holder2.contentTv.setText(EmojiSpanBuilder.build(context, msg.messageContent, 14));
                } else {
                    holder2.contentTv.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(msg.action_text)) {
                    holder2.operateLayout.setVisibility(View.VISIBLE);
                    // A new listener is set on each bind so it captures this row's msg and not the
                    // one a recycled view last held. In select mode it toggles selection like a
                    // row tap; otherwise it opens ReplyAnswerActivity with reply type 0 for type
                    // 11 and 1 for all other types.
                    holder2.operateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectMode) {
                                if (msg.getIsSelect() == 1) {
                                    msg.setIsSelect(0);
                                } else {
                                    msg.setIsSelect(1);
                                }
                                notifyDataSetChanged();
                            } else {
                                int replyType = 1;
                                if(msg.messageType==11){
                                    replyType = 0;
                                }
                                ReplyAnswerActivity.start(activity,replyType, msg.getMessage_id());
                            }

                        }
                    });
                    holder2.operateTv.setText(msg.action_text);
                } else {
                    holder2.operateLayout.setVisibility(View.GONE);
                }


            }
            return convertView;
        }

        class ViewHolder2 {
            public ImageView selectIv;
            public CircularImage photoIv;
            public TextView nameTv;
            public ImageView medalIv;
            public TextView typeTv;
            public TextView timeTitleTv;
            public TextView contentTv;
            public LinearLayout operateLayout;
            public TextView operateTv;
            public CardView selectLayout;
        }
    }


    /**
     * Fetches page pageNumber + 1 with a synchronous request in doInBackground and handles the
     * result on the UI thread in onPostExecute. After page 1 it asks for page 2 and, on success,
     * moves pageNumber to 2.
     */
    private class NextPageTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return loadNextPage(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onNextPageResult(((ResultBO) o));
        }

        protected ResultBO loadNextPage(Object... args) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("page", pageNumber + 1);
            params.put("pagesize", 10);
            String encrypedStr = RequestEncoder.encode(ServiceInterface.MessageGetMyMessagelist, params);
            String msg = ApiClient.postSync(encrypedStr, ServiceInterface.MessageGetMyMessagelist);
            return ApiHelper.fromJson(msg, ResultBO.class);
        }

        protected void onNextPageResult(ResultBO resultBO) {

            super.onPostExecute(resultBO);
            // loadingState is cleared before the result is checked, so every outcome allows the
            // next request unless the footer is switched to NO_MORE.
            MsgFragment.this.loadingState = 0;
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {
                    // pageNumber advances on any resultId 1, even when the page holds no messages.
                    pageNumber++;
                    List<MyMsgBO> msgList = ApiHelper.fromJsonList(
                            resultBO.getResultData(), new TypeToken<List<MyMsgBO>>() {
                            }.getType());
                    // A non-empty page is appended; an empty one ends paging by switching the
                    // footer to NO_MORE.
                    if (msgList != null && msgList.size() > 0) {
                        messages.addAll(msgList);
                        messageAdapter.notifyDataSetChanged();
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(FooterText.NO_MORE);
                        messageAdapter.notifyDataSetChanged();
                    }
                } else if (resultBO.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(FooterText.NO_MORE);
                    messageAdapter.notifyDataSetChanged();
                }else if(resultBO.getResultId()==-10){
                    UiUtils.showMessage(context, resultBO.getResultMsg());
                    Intent intent = new Intent(context, Login.class);
                    UiUtils.startIntent((Activity) context, intent);
                }
            } else {
                // A null result, from a failed request or failed parse, also sets NO_MORE, which
                // stops further paging until a page-1 load sets the footer back to LOADING.
                footerProgress.setVisibility(View.GONE);
                footerText.setText(FooterText.NO_MORE);
                messageAdapter.notifyDataSetChanged();
            }

        }
    }

}
