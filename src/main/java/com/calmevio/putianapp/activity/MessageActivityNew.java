/*
 * Shows the user's server-side messages as a paged list and opens a screen for whichever message
 * is tapped. initView builds the list and its footer and wires taps, scroll-end and footer clicks.
 * It then calls loadMessages, which fetches page 1 asynchronously. Later pages come from
 * MoreMessagesTask, and both paths share currentPage, while loadingFlag stops scroll or footer
 * taps from starting a second page task before the first one's handleNextPage runs. Tapping a
 * message marks it read and dispatches on its type code. Type 11 first fetches thread data through
 * ThreadDetailTask. The title bar's right button toggles a popup whose single action marks every
 * message read and reloads page 1.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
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
import com.calmevio.putianapp.adapter.MessageAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.MessageBO;
import com.calmevio.putianapp.model.QuestionBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.ShowDetialReplyBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener: onClick reacts only to the view with id right_titlebar_layout
 * and ignores every other id.
 */
public class MessageActivityNew extends BaseActivity implements View.OnClickListener {

    /**
     * Handed to the adapter at construction; every later change is made in place on this list and
     * followed by notifyDataSetChanged so the ListView redraws.
     */
    private List<MessageBO> messages = new ArrayList<MessageBO>();
    private ListView messageListView;
    private MessageAdapter adapter;

    /**
     * The text of footerMoreText doubles as paging state: while it equals FooterText.NO_MORE_TEXT,
     * neither the scroll listener nor a footer tap requests another page.
     */
    private View footerView;
    private LinearLayout footerLayout;
    private ProgressBar footerProgress;
    private TextView footerMoreText;
    /**
     * Loading indicator for the first page; every success and failure path of loadMessages hides
     * it.
     */
    private LinearLayout progressLayout;

    /**
     * Set to 1 only by the scroll and footer handlers right after starting MoreMessagesTask, and
     * reset only at the end of handleNextPage; loadMessages never reads or writes it.
     */
    private int loadingFlag = 0; // 网络请求标志： 1-- 请求中 0 -- 请求已完成或初始状态
    /**
     * Last page merged into the list. loadMessages sets it to 1, and MoreMessagesTask asks for
     * currentPage + 1, raising it only on result code 1; e.g. after the first load it is 1, the
     * next task requests page 2, and success makes it 2.
     */
    private int currentPage = 1;//当前页
    /**
     * Null whenever no popup is showing; togglePopupWindow relies on that, so every close path
     * also sets it back to null.
     */
    private PopupWindow popupWindow;
    private TitleBar titleBar;

    /**
     * Order matters: the content view is set before any findViewById, and loadMessages runs last
     * so the listeners are wired before the first page arrives.
     */
    @Override
    protected void initView() {
        // 1.加载视图
        setContentView(R.layout.activity_message_activity_new);
        // 2.初始化标题栏
        initTitleBar();
        // 3.加载控件
        progressLayout= (LinearLayout) findViewById(R.id.progress_layout);
        messageListView = (ListView) this.findViewById(R.id.message_listview);
        adapter = new MessageAdapter(MessageActivityNew.this, messages);
        messageListView.setAdapter(adapter);
        footerView = LayoutInflater.from(MessageActivityNew.this)
                .inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView
                .findViewById(R.id.listview_foot_more_tv);
        // The footer becomes the last position of the list, so the scroll listener's getCount() -
        // 1 check is true exactly when the footer is on screen.
        messageListView.addFooterView(footerView);
        // The listener keeps one Intent field that each branch overwrites before starting it.
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            Intent intent = null;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // No header views are added, so the clicked position is used directly as the index
                // into messages.
                final MessageBO messageBO = messages.get(position);

                //发送标记消息为已读请求
                markMessageRead(messageBO.getMessage_id());
                //修改message为已读
                messageBO.setIs_read(1);
                adapter.notifyDataSetChanged();
                // Dispatches on the message type code, passing getRelationId under the extra key
                // each target screen reads; a type without a branch here (for example 12 or 13) is
                // only marked read and opens nothing.
                if (messageBO.getMessageType() == 1) {//订单
                    intent = new Intent(MessageActivityNew.this, OrderInfo.class);
                    intent.putExtra("orderId", messageBO.getRelationId());
                    UiUtils.startIntent(MessageActivityNew.this, intent);
                } else if (messageBO.getMessageType() == 2) {
                    intent = new Intent(MessageActivityNew.this, ShowPutianDetialActivityNew.class);
                    intent.putExtra("data", messageBO.getRelationId());
                    UiUtils.startIntent(MessageActivityNew.this, intent);
                } else if (messageBO.getMessageType() == 3) {
                    intent = new Intent(MessageActivityNew.this, ZhiPutianDetailActivityNew.class);
                    // The question screen receives a QuestionBO whose only field set is the id
                    // taken from the message.
                    QuestionBO questionBO = new QuestionBO();
                    questionBO.setId(messageBO.getRelationId());
                    intent.putExtra("data", questionBO);
                    UiUtils.startIntent(MessageActivityNew.this, intent);
                } else if (messageBO.getMessageType() == 4) {// 优惠信息
                    // The static App.isGuideEnabled flag picks one of two target screens; both
                    // receive the same extra key and value.
                    if (App.isGuideEnabled) {
                        intent = new Intent(MessageActivityNew.this, OnlineStoreCouponDetailActivity.class);
                        intent.putExtra("discountId", messageBO.getRelationId());
                        UiUtils.startIntent(MessageActivityNew.this, intent);
                    } else {
                        intent = new Intent(MessageActivityNew.this, DiscountInfo.class);
                        intent.putExtra("discountId", messageBO.getRelationId());
                        UiUtils.startIntent(MessageActivityNew.this, intent);
                    }
                } else if (messageBO.getMessageType() == 5) {// 优惠券T信息
                    if (App.isGuideEnabled) {
                        intent = new Intent(MessageActivityNew.this, OnlineStoreCoinChartsDetailActivity.class);
                        intent.putExtra("coincharts_id", messageBO.getRelationId());
                        UiUtils.startIntent(MessageActivityNew.this, intent);
                    } else {
                        intent = new Intent(MessageActivityNew.this, CoinChartsInfo.class);
                        intent.putExtra("coincharts_id", messageBO.getRelationId());
                        UiUtils.startIntent(MessageActivityNew.this, intent);
                    }
                } else if (messageBO.getMessageType() == 6) {// 活动信息
                    if (App.isGuideEnabled) {
                        intent = new Intent(MessageActivityNew.this, OnlineStoreActiveInfo.class);
                        intent.putExtra("discountId", messageBO.getRelationId());
                        UiUtils.startIntent(MessageActivityNew.this, intent);
                    } else {
                        intent = new Intent(MessageActivityNew.this, ActiveInfo.class);
                        intent.putExtra("discountId", messageBO.getRelationId());
                        UiUtils.startIntent(MessageActivityNew.this, intent);
                    }
                } else if (messageBO.getMessageType() == 7) {// 商家信息
                    // Unlike types 4 to 6, the two branches use different extra keys (store_id and
                    // storeBO), and the single start call after the if covers both.
                    if (App.isGuideEnabled) {
                        intent = new Intent(MessageActivityNew.this, OnlineStoreActivitiesDetailActivity.class);
                        intent.putExtra("store_id", messageBO.getRelationId());
                    } else {
                        intent = new Intent(MessageActivityNew.this, TabStore.class);
                        intent.putExtra("storeBO", messageBO.getRelationId());
                    }
                    UiUtils.startIntent(MessageActivityNew.this, intent);
                } else if (messageBO.getMessageType() == 8) {
                    //摇钱树
                    intent = new Intent(MessageActivityNew.this, MoneyTreeActivity.class);
                    UiUtils.startIntent(MessageActivityNew.this, intent);

                } else if (messageBO.getMessageType() == 9) {
                    //幸运转盘
                    App.wheelSpinsLeft = 0;
                    App.lotteryLoginPending = false;
                    App.isLoadingMore = false;
                    intent = new Intent(MessageActivityNew.this, LotteryMainActivity.class);
                    intent.putExtra("should_get_lottery_bmp", 1);
                    UiUtils.startIntent(MessageActivityNew.this, intent);
                } else if (messageBO.getMessageType() == 10) {
                    //博饼
                    intent = new Intent(MessageActivityNew.this, BoBingHomePageActivity.class);
                    UiUtils.startIntent(MessageActivityNew.this, intent);

                } else if (messageBO.getMessageType() == 14) {
                    //回答详情
                    intent = new Intent(MessageActivityNew.this, ZhiPutianAnwserDetailActivityNew.class);
                    intent.putExtra("data", messageBO.getRelationId());
                    UiUtils.startIntent(MessageActivityNew.this, intent);
                } else if (messageBO.getMessageType() == 11) {
                    // No screen opens directly: the relation id is boxed into an Integer, the type
                    // ThreadDetailTask.requestThread casts its first argument to, and the task
                    // opens screens once the thread data is back.
                    new ThreadDetailTask(MessageActivityNew.this, R.string.lodding, R.string.lodding_fail).execute(Integer.valueOf(messageBO.getRelationId()));
                } else if (messageBO.getMessageType() == 24) {
                    // Ignores the relation id and opens the current user's own personal center,
                    // passing item 2.
                    intent = new Intent(MessageActivityNew.this, PersonalCenterMainActivity.class);
                    intent.putExtra("member_id", App.currentUser.getUserId());
                    intent.putExtra("item", 2);
                    UiUtils.startIntent(MessageActivityNew.this, intent);
                } else if (messageBO.getMessageType() == 25) {// 私信

                    intent = new Intent(MessageActivityNew.this, PersonalCenterPrivateLetterActivity.class);
                    intent.putExtra("private_id", messageBO.getRelationId());
                    intent.putExtra("isMsgEnter", true);
                    UiUtils.startIntent(MessageActivityNew.this, intent);
                }
            }
        });
        // Automatic paging: a new page is requested only when scrolling stops with the footer
        // visible, the footer is not showing the no-more text, and no page task is in flight.
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is AbsListView.OnScrollListener.SCROLL_STATE_IDLE. With 10 messages plus the
                // footer, getCount() is 11, so loading starts when getLastVisiblePosition() is 10.
                if (scrollState == 0) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (!footerMoreText.getText().toString().trim()
                                .equals(FooterText.NO_MORE_TEXT)) {
                            if (loadingFlag == 0) {
                                footerLayout.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.VISIBLE);
                                // execute returns at once and the task's completion runs later on
                                // the UI thread, so loadingFlag is already 1 before handleNextPage
                                // can reset it.
                                new MoreMessagesTask().execute();
                                loadingFlag = 1;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // Manual paging with the same two guards as the scroll path; unlike that path, it also
        // switches the footer text to LOADING_TEXT.
        footerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!footerMoreText.getText().toString().trim()
                        .equals(FooterText.NO_MORE_TEXT) && loadingFlag == 0) {

                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    new MoreMessagesTask().execute();
                    loadingFlag = 1;
                }
            }
        });

        loadMessages();

    }

    /**
     * 标题栏设置
     */
    private void initTitleBar() {
        titleBar = (TitleBar) this.findViewById(R.id.titlebar);
        // The title is left empty; the right button shows the title_choice drawable, and its
        // clicks reach onClick.
        titleBar.setTitle("", MessageActivityNew.this);
        titleBar.setBackButton(this);
        titleBar.setRightButton(this, MessageActivityNew.this, R.drawable.title_choice);
    }


    /**
     * doInBackground makes a blocking request on a worker thread, and onPostExecute applies the
     * result on the UI thread, where it is safe to touch the list and footer.
     */
    private class MoreMessagesTask extends AsyncTask<Object, ResultBO, ResultBO> {
        @Override
        protected ResultBO doInBackground(Object... params) {
            return requestNextPage(params);
        }

        /**
         * Ignores params and reads the outer currentPage from the worker thread. It requests the
         * page after it, with a second map entry of value 10. The string from postSync goes
         * straight to fromJson, so a failed request or parse reaches handleNextPage as null.
         */
        protected ResultBO requestNextPage(Object... params) {

            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("page", currentPage + 1);
            argMap.put("", 10);
            String jsonDataStr = ApiClient.postSync(RequestEncoder.encode(
                    ServiceInterface.getMessageList, argMap),
                    ServiceInterface.getMessageList);
            ResultBO result = ApiHelper.fromJson(jsonDataStr, ResultBO.class);

            return result;
        }

        protected void onPostExecute(ResultBO result) {
            handleNextPage(result);
        }

        /**
         * Result codes: 1 advances the page and appends any rows; 0 marks the end of the list; -10
         * shows the server message and opens Login while this screen stays open; null is treated
         * as the end of the list plus a network error. Any other code changes nothing but
         * loadingFlag.
         */
        protected void handleNextPage(ResultBO result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getResultId() == 1) {
                    // The counter rises before the list is checked, so a code-1 reply with no rows
                    // still advances it, e.g. from 2 to 3.
                    currentPage++;
                    List<MessageBO> list = ApiHelper.fromJsonList(
                            result.getResultData(),
                            new TypeToken<List<MessageBO>>() {
                            }.getType());
                    if (list != null && list.size() > 0) {
                        messages.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(MessageActivityNew.this, "");
                    }
                } else if (result.getResultId() == 0) {
                    // Writing NO_MORE_TEXT disables both the scroll and the footer-tap paths until
                    // the text is changed again.
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);
                    adapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(MessageActivityNew.this,
                            result.getResultMsg());
                    UiUtils.startIntent(
                        MessageActivityNew.this,
                        new Intent(
                            MessageActivityNew.this,
                            Login.class
                        )
                    );
                }
            } else {
                // A null result also writes NO_MORE_TEXT, so after one failed request paging stays
                // stopped; only the mark-all action in showChoicePopup overwrites the footer text.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                adapter.notifyDataSetChanged();

                UiUtils.showMessage(MessageActivityNew.this,
                        "网络刚才在开小差，检查后再试吧");
            }
            // Reached on every branch, including unlisted result codes, so a new page can be
            // requested after any reply.
            loadingFlag = 0;
        }
    }


    /**
     * Fire-and-forget: the null response handler means no result is read, and the caller updates
     * the local row itself.
     */
    private void markMessageRead(int messageId) {
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("message_id", messageId);
        ApiClient.postAsync(RequestEncoder.encode(
                ServiceInterface.changeMessageState, argMap),
                ServiceInterface.changeMessageState, null);
    }

    /**
     * Builds a new popup on every call. Focusable plus outside-touchable lets a touch outside
     * close it, and the dismiss listener clears popupWindow so togglePopupWindow sees it as
     * closed.
     */
    private void showChoicePopup() {
        View view = getLayoutInflater().inflate(R.layout.message_popwindow, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AlertDialog);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        // A touch that reaches the popup's root view closes it; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                return false;
            }
        });
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.allread);
        linearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mark-all request is encoded with a null argument map; the response is
                // decoded only when it is non-empty, then parsed.
                ApiClient.postAsync(RequestEncoder.encode(
                        ServiceInterface.changeAllMessageState, null),
                        ServiceInterface.changeAllMessageState,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                String jsonStr = content;
                                if (!TextUtils.isEmpty(content)) {
                                    jsonStr = RequestEncoder.decode(content);
                                }
                                ResultBO result = ApiHelper.fromJson(jsonStr,
                                        ResultBO.class);
                                if (result != null) {
                                    UiUtils.showMessage(MessageActivityNew.this, result.getResultMsg());
                                }
                                // The list is reloaded only if the popup is still open when the
                                // reply arrives; if it was already closed, the server message
                                // still shows but the list is left as it was.
                                if (null != popupWindow) {
                                    popupWindow.dismiss();
                                    popupWindow = null;
                                    // 重新拉去系统消息列表
                                    footerMoreText.setText("");
                                    loadMessages();
                                }

                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);

                                UiUtils.showMessage(MessageActivityNew.this, "网络刚才在开小差，检查后再试吧");

                            }
                        });
            }
        });

        // Places the popup directly below the title bar: with the bar's top at screen y 50 and a
        // height of 120, the popup is shown at y 170, centred horizontally by Gravity.TOP.
        int locationXY[] = new int[2];
        titleBar.getLocationOnScreen(locationXY);

        popupWindow.showAtLocation(titleBar, Gravity.TOP, 0, locationXY[1] + titleBar.getHeight());
    }

    /**
     * popupWindow being null is the only test of whether the popup is open; each call shows it or
     * closes it.
     */
    private void togglePopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            showChoicePopup();
        }
    }

    //系统消息首次加载
    private void loadMessages() {
        currentPage = 1;
        Map<String, Object> argMap = new HashMap<String, Object>();
        argMap.put("page", currentPage);
        argMap.put("", 10);
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getMessageList,
                argMap), ServiceInterface.getMessageList,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        String jsonStr = content;
                        // An empty response skips decoding and goes to fromJson as is; a null
                        // parse result only hides the indicator.
                        if (!TextUtils.isEmpty(content)) {
                            jsonStr = RequestEncoder.decode(content);
                        }
                        ResultBO result = ApiHelper.fromJson(jsonStr,
                                ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                App.messagesRead = true;
                                List<MessageBO> list = ApiHelper.fromJsonList(
                                        result.getResultData(),
                                        new TypeToken<List<MessageBO>>() {
                                        }.getType());
                                if (list != null && list.size() > 0) {
                                    // Clearing before adding keeps the list a fresh copy of page
                                    // 1, with no rows left from earlier pages.
                                    messages.clear();
                                    messages.addAll(list);
                                    adapter.notifyDataSetChanged();

                                }

                                progressLayout.setVisibility(View.GONE);
                            } else {
                                progressLayout.setVisibility(View.GONE);
                                UiUtils.showMessage(MessageActivityNew.this,
                                        result.getResultMsg());
                                if (result.getResultId() == -10) {
                                    UiUtils.startIntent(
                                            MessageActivityNew.this,
                                            new Intent(
                                                    MessageActivityNew.this,
                                                    Login.class));
                                    UiUtils.closeActivity(MessageActivityNew.this);
                                }
                            }

                        } else {
                            progressLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        progressLayout.setVisibility(View.GONE);
                        UiUtils.showMessage(MessageActivityNew.this, "网络刚才在开小差，检查后再试吧");
                    }

                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_titlebar_layout:
                //点击更多按钮
                togglePopupWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Loads one thread's reply data and opens its screens; onResult casts its argument to ResultBO
     * and hands it to openReplyDetail.
     */
    private class ThreadDetailTask extends LoadingTask {

        private int threadId;

        public ThreadDetailTask(Context context, int messageResId,
                                int failedMessageResId) {
            super(context, messageResId, failedMessageResId);
        }

        @Override
        protected Object doInBackground(Object[] argMapArray) {
            return requestThread(argMapArray);
        }

        /**
         * The first argument must be an Integer, which the type-11 branch guarantees through
         * Integer.valueOf, and is kept in threadId. This runs off the UI thread, so an empty
         * response closes progressDialog through runOnUiThread; parsing still follows and may
         * yield null.
         */
        protected ResultBO requestThread(Object... argArray) {
            threadId = (Integer) argArray[0];
            Map<String, Object> argMap = new HashMap<String, Object>();
            argMap.put("thread_id", threadId);
            String dataStr = ApiClient.postSync(
                    RequestEncoder.encode(ServiceInterface.ajaxThreadList, argMap),
                    ServiceInterface.ajaxThreadList);
            if (TextUtils.isEmpty(dataStr)) {
                MessageActivityNew.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
            ResultBO resultBO = ApiHelper.fromJson(dataStr, ResultBO.class);
            return resultBO;
        }

        @Override
        public void onResult(Object resultObj) {
            openReplyDetail((ResultBO) resultObj);
        }

        /**
         * Any positive result code counts as success here, where the message list paths accept
         * only 1. The post screen starts first and the reply-list screen second, so the reply list
         * sits on top with request code 118 and backing out of it returns to the post. The floor
         * number is sent as a string, e.g. floor 5 becomes "5", and the same userId fills both
         * louceng_id and reply_user_id.
         */
        public void openReplyDetail(ResultBO resultBO) {
            if (resultBO != null) {
                if (resultBO.getResultId() > 0) {
                    ShowDetialReplyBO showDetialReplyBO = ApiHelper
                            .fromJson(resultBO.getResultData(),
                                    ShowDetialReplyBO.class);
                    Intent intent = new Intent(MessageActivityNew.this,
                            ShowPutianDetialActivityNew.class);
                    intent.putExtra("data", showDetialReplyBO.post_id);
                    UiUtils.startIntent(MessageActivityNew.this, intent);

                    Intent cIntent = new Intent(MessageActivityNew.this,
                            ShowPutianReplyListDetialActivityNew.class);
                    cIntent.putExtra("showDetialReplyBo", showDetialReplyBO);
                    cIntent.putExtra("report_content",
                            showDetialReplyBO.content);
                    cIntent.putExtra("floorNumber",
                            showDetialReplyBO.floor + "");
                    cIntent.putExtra("isAnonymous",
                            showDetialReplyBO.post_isanonymous);
                    cIntent.putExtra("isLouceng", true);
                    cIntent.putExtra("", showDetialReplyBO.author_id);
                    cIntent.putExtra("louceng_id", showDetialReplyBO.userId);
                    cIntent.putExtra("reply_user_id", showDetialReplyBO.userId);
                    cIntent.putExtra("replay_who", showDetialReplyBO.userName);
                    cIntent.putExtra("isLouceng", true);
                    UiUtils.startIntentForResult(MessageActivityNew.this, cIntent, 118);

                } else {
                    // A non-positive code shows the server's message; -10 also opens Login, and
                    // this screen stays open.
                    UiUtils.showMessage(MessageActivityNew.this,
                            resultBO.getResultMsg());
                    if (resultBO.getResultId() == -10) {
                        UiUtils.startIntent(MessageActivityNew.this, new Intent(
                                MessageActivityNew.this, Login.class));
                    }
                }
            } else {
                UiUtils.showMessage(MessageActivityNew.this, "");
            }
        }
    }

}
