/*
 * Runs a discount-praise page with two store lists: a paged default list in a TotiPotentListView,
 * whose header holds an ad gallery and three entry images, and a keyword search list in a
 * DragListView. The default list gets its pages through the CommViewListener callbacks loadPage,
 * showItems and clearItems. loadPage delegates to loadStorePage, which makes a blocking post and
 * reaches the views only through uiHandler messages and runOnUiThread. The search list is filled
 * by searchStores and by the DragListView refresh and load-more callbacks, which all share
 * praiseList and pageNo. A Timer-driven CarouselTask moves the gallery every 3 seconds; onPause
 * stops it, and a polling thread wakes it again after onResume.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseAdapter;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseListAdapter2;
import com.calmevio.putianapp.activity.discounts.praise.DiscountPraiseShufflingAdapter;
import com.calmevio.putianapp.activity.discounts.utils.TotiPotentListView;
import com.calmevio.putianapp.base.AdRouter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.fragment.CoinChartsFragment;
import com.calmevio.putianapp.model.AdBO;
import com.calmevio.putianapp.model.DiscountPraiseBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.photoalbumshow.SelectedPhotos;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.views.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 优惠赞
 *
 */
public class DiscountPraiseActivity extends BaseActivity implements View.OnClickListener, TotiPotentListView.CommViewListener {

    /**
     * Inner ListView of potentListView; it carries the header view and listAdapter.
     */
    private ListView loadMoreListView = null;
    private TotiPotentListView potentListView;
    private DiscountPraiseAdapter listAdapter;
    /**
     * Collects every item that loadStorePage returns, across pages; clearItems empties it.
     */
    private List<Object> pageItems = new ArrayList<>();

    public GuideGallery adGallery;//智能画廊
    public RelativeLayout adContainer;//广告条布局容器
    private LinearLayout pointLayout;
    private ImageView leftTitleBarImage;
    private ImageView searchImage;
    private EditText searchEditText;
    private Button addShopButton;

    private View headerView;
    private ImageView tiantianImage;//天天优惠值
    private ImageView shopImage;//找好店
    private ImageView coinImage;//金币
    /**
     * Also tells selectPoint which dot to switch back to the normal image.
     */
    private int currentPoint = 0;//画廊广告原点的位置
    /**
     * Polling thread created in initView that wakes a paused carousel after a resume; it loops
     * until destroyed is set.
     */
    private Thread scrollThread = null;
    /**
     * Set once in onDestroy; it ends the scrollThread loop and stops loadStorePage from posting
     * toasts or the login screen.
     */
    private boolean destroyed = false;
    /**
     * Static, so every instance shares it. onResume sets it to false; scrollThread sees that,
     * wakes carouselTask, then sets it back to true so the wake happens only once per resume.
     */
    public static boolean resumeFlag = true;
    /**
     * Static reference that each initView replaces; onPause, onDestroy and scrollThread all reach
     * the task through it.
     */
    public static CarouselTask carouselTask = null;//智能画廊轮播任务
    /**
     * Written on the Timer thread by CarouselTask before the value is posted to uiHandler.
     */
    int position = 0;
    /**
     * Single Timer that runs carouselTask; onDestroy cancels it and sets it to null.
     */
    Timer timer = new Timer();
    /**
     * Ad list from the last successful loadAdInfo; only its first entry is shown.
     */
    List<AdBO> adList;

    private DragListView storeListView;
    private DiscountPraiseListAdapter2 storeAdapter;
    /**
     * Backing list of storeAdapter. It is only changed in place (clear plus addAll), so the
     * adapter keeps the same reference.
     */
    private List<DiscountPraiseBO> praiseList = new ArrayList<DiscountPraiseBO>();
    /**
     * Last page loaded into the search list. Search and pull-to-refresh reset it to 1; load-more
     * asks for pageNo + 1 and increments it only when rows come back.
     */
    private int pageNo = 1;
    /**
     * True while the search list is in use; it decides whether the back image leaves search or
     * closes the activity.
     */
    private boolean searchMode;
    private LinearLayout progressLayout, noDataLayout;

    /**
     * Order matters: the list setup inflates the header that creates adGallery, and that must
     * happen before the carousel task first reads it.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_discount_praise);
        initTitleBar();
        initListViews();
        carouselTask = new CarouselTask();
        // Fixed-rate schedule: first tick 3000 ms after this call, then every 3000 ms.
        // java.util.Timer runs its tasks one at a time on a single thread, so a task blocked in
        // wait holds back later ticks.
        timer.scheduleAtFixedRate(carouselTask, 3000, 3000);
        // 恢复页面后唤醒轮播任务
        scrollThread = new Thread() {
            @Override
            public void run() {
                // Checks every 1500 ms, so a carousel stopped by onPause starts again at most
                // about 1.5 s after onResume.
                while (destroyed == false) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (carouselTask != null) {
                        // notifyAll must be called while holding the task's monitor, otherwise
                        // Java throws IllegalMonitorStateException.
                        synchronized (carouselTask) {
                            if (resumeFlag == false) {
                                carouselTask.running = true;
                                carouselTask.notifyAll();
                            }
                        }
                    }
                    // Cleared on every pass, so resuming is acted on once until onResume sets the
                    // flag to false again.
                    resumeFlag = true;
                }
            }
        };
        scrollThread.start();
        //获取广告位在给画廊初始化
        loadAdInfo();
    }

    /**
     * Timer task that blocks while running is false and otherwise asks the UI thread to move the
     * gallery one item forward.
     */
    public class CarouselTask extends TimerTask {
        public volatile boolean running = true;

        @Override
        public void run() {
            synchronized (this) {
                // Looping on the flag instead of a single wait means a wake-up that happens while
                // running is still false puts the task back into wait.
                while (!this.running) {
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException e) {
                        // Clears the interrupt status; the loop then checks running again instead
                        // of ending the task.
                        Thread.interrupted();
                    }
                }
            }
            try {
                // Next item after the current selection: if item 2 is selected, 3 is sent.
                position = adGallery.getSelectedItemPosition() + 1;
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("pos", position);
                msg.setData(data);
                // Message code 1 is handled on the main thread by uiHandler, because only that
                // thread may touch the gallery view.
                msg.what = 1;
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Message codes: 1 moves the gallery to data "pos"; 2 hides the progress layout and shows the
     * main list once the first page has data. Code 3, sent by loadStorePage when the first page is
     * empty or fails, does the same.
     */
    final Handler uiHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that builds the activity,
        // which is the main thread, so every case below runs there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Moves the gallery to the position that CarouselTask worked out on the Timer
                    // thread.
                    adGallery.setSelection(msg.getData().getInt("pos"));
                    break;
                //隐藏进度条
                case 2:
                case 3:
                    progressLayout.setVisibility(View.GONE);
                    potentListView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Set first, so scrollThread leaves its loop and loadStorePage stops posting while
        // teardown goes on.
        destroyed = true;
        // Sets running to true and wakes a task blocked in wait, so it can leave its wait instead
        // of staying stuck on the Timer thread.
        if (carouselTask != null) {
            synchronized (carouselTask) {
                carouselTask.running = true;
                carouselTask.notifyAll();
            }
        }
        if (timer != null) {
            // cancel drops all scheduled runs; nulling the field keeps a second onDestroy from
            // cancelling again.
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Tells scrollThread to restart the carousel on its next poll.
        resumeFlag = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The next tick of the task blocks in wait until scrollThread or onDestroy wakes it. This
        // assumes initView has already created carouselTask.
        carouselTask.running = false;
        super.onPause();
    }

    /**
     * 初始化标题栏和搜索框
     */
    private void initTitleBar() {
        // Both the back image and the search image go to onClick.
        leftTitleBarImage = (ImageView) findViewById(R.id.left_titlebar_iv);
        leftTitleBarImage.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.search_et);
        searchImage = (ImageView) findViewById(R.id.search_iv);
        searchImage.setOnClickListener(this);
    }

    private void initListViews() {
        //进度条布局
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        //搜索不到数据布局
        noDataLayout = (LinearLayout) findViewById(R.id.discount_search_nodata);

        //添加好店按钮
        addShopButton = (Button) findViewById(R.id.addshop_btn);
        addShopButton.setOnClickListener(this);
        // Registering this activity as the CommViewListener makes it the source of pages for the
        // default list.
        potentListView = (TotiPotentListView) findViewById(R.id.discount_tplv);
        potentListView.setCommViewListener(this);
        loadMoreListView = potentListView.getLoadMoreListView();
        // The divider is the line color drawn 1 px high; header dividers are turned off so no line
        // shows under the gallery header.
        loadMoreListView.setHeaderDividersEnabled(false);
        loadMoreListView.setDivider(getResources().getDrawable(R.color.line));
        loadMoreListView.setDividerHeight(1);
        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView once an adapter is set.
        initHeaderView();
        listAdapter = new DiscountPraiseAdapter(DiscountPraiseActivity.this);
        loadMoreListView.setAdapter(listAdapter);
        potentListView.refresh();

        storeListView = (DragListView) findViewById(R.id.discount_search_lv);

        // The adapter keeps the praiseList reference, so the notifyDataSetChanged calls below show
        // in-place changes.
        storeAdapter = new DiscountPraiseListAdapter2(this, praiseList);
        storeListView.setAdapter(storeAdapter);
        //刷新事件
        storeListView.setOnRefreshListener(new DragListView.OnRefreshListener() {

            // Pull-to-refresh asks for page 1 with the current trimmed keyword and a page size of
            // 10.
            @Override
            public void onRefresh() {
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("keyword", searchEditText.getText().toString().trim());
                param.put("page", 1);
                param.put("prePage", 10);
                String json = RequestEncoder.encode(ServiceInterface.getStoreList2, param);
                ApiClient.postAsync(json, ServiceInterface.getStoreList2, new
                        AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                // Load-more state is reset and the refresh indicator stopped
                                // before parsing, so both happen even when the reply can't be
                                // parsed.
                                storeListView.resetLoadMore();
                                storeListView.onRefreshComplete();
                                if (!TextUtils.isEmpty(content)) {
                                    // Only a non-empty reply is decoded; a reply that can't be
                                    // parsed ends in the network toast.
                                    content = RequestEncoder.decode(content);
                                }
                                ResultBO resultBo = ApiHelper.fromJson(content, ResultBO.class);
                                if (resultBo != null) {
                                    if (resultBo.getResultId() == 1) {
                                        // This local praiseList hides the field, so the field is
                                        // reached as DiscountPraiseActivity.this.praiseList.
                                        List<DiscountPraiseBO> praiseList = ApiHelper.fromJsonList(resultBo.getResultData(),
                                                new TypeToken<List<DiscountPraiseBO>>() {
                                                }.getType());
                                        if (praiseList != null && praiseList.size() > 0) {
                                            // Going back to page 1 means the next load-more asks
                                            // for page 2.
                                            pageNo = 1;
                                            DiscountPraiseActivity.this.praiseList.clear();
                                            DiscountPraiseActivity.this.praiseList.addAll(praiseList);
                                            storeAdapter.notifyDataSetChanged();
                                            storeListView.setSelection(0);
                                        } else {
                                            // An empty fresh page keeps the rows already shown and
                                            // only shows a toast.
                                            UiUtils.showMessage(DiscountPraiseActivity.this, "刷新失败！");
                                        }
                                    } else if (resultBo.getResultId() == 0) {
                                        UiUtils.showMessage(DiscountPraiseActivity.this, "刷新失败！");
                                    } else if (resultBo.getResultId() == -10) {
                                        UiUtils.showMessage(DiscountPraiseActivity.this, resultBo.getResultMsg());
                                        Intent i = new Intent(DiscountPraiseActivity.this, Login.class);
                                        UiUtils.startIntent(DiscountPraiseActivity.this, i);
                                    }
                                } else {
                                    UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                storeListView.onRefreshComplete();
                                UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                            }
                        }
                );
            }

            // Asks for the page after pageNo. With pageNo 1, page 2 is requested, and pageNo
            // becomes 2 only if rows come back.
            @Override
            public void onLoadMore() {
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("keyword", searchEditText.getText().toString().trim());
                param.put("page", pageNo + 1);
                param.put("prePage", 10);
                String json = RequestEncoder.encode(ServiceInterface.getStoreList2, param);
                ApiClient.postAsync(json, ServiceInterface.getStoreList2, new
                        AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);
                                if (!TextUtils.isEmpty(content)) {
                                    content = RequestEncoder.decode(content);
                                }
                                ResultBO resultBo = ApiHelper.fromJson(content, ResultBO.class);
                                if (resultBo != null) {
                                    if (resultBo.getResultId() == 1) {
                                        List<DiscountPraiseBO> praiseList = ApiHelper.fromJsonList(resultBo.getResultData(),
                                                new TypeToken<List<DiscountPraiseBO>>() {
                                                }.getType());
                                        if (praiseList != null && praiseList.size() > 0) {
                                            pageNo++;
                                            DiscountPraiseActivity.this.praiseList.addAll(praiseList);
                                            storeAdapter.notifyDataSetChanged();
                                            // A page shorter than the 10 requested, say 7 rows,
                                            // passes true to onLoadMoreComplete; a full page
                                            // passes false.
                                            if (praiseList.size() < 10) {
                                                storeListView.onLoadMoreComplete(true);
                                            } else {
                                                storeListView.onLoadMoreComplete(false);
                                            }
                                        } else {
                                            // An empty page leaves pageNo unchanged, so the next
                                            // load-more asks for the same page again.
                                            storeListView.onLoadMoreComplete(false);
                                        }
                                    } else if (resultBo.getResultId() == 0) {
                                        storeListView.onLoadMoreComplete(false);
                                        UiUtils.showMessage(DiscountPraiseActivity.this, resultBo.getResultMsg());
                                    } else if (resultBo.getResultId() == -10) {
                                        storeListView.onLoadMoreComplete(false);
                                        UiUtils.showMessage(DiscountPraiseActivity.this, resultBo.getResultMsg());
                                        Intent i = new Intent(DiscountPraiseActivity.this, Login.class);
                                        UiUtils.startIntent(DiscountPraiseActivity.this, i);
                                    }
                                } else {
                                    storeListView.onLoadMoreComplete(false);
                                    UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                storeListView.onLoadMoreComplete(false);
                                UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                            }
                        }
                );
            }
        });
    }

    private void initHeaderView() {
        // Inflated with no parent and added as a header of the inner list, so the gallery scrolls
        // with the rows.
        View headView = LayoutInflater.from(DiscountPraiseActivity.this).inflate(R.layout.discount_praise_head_view, null);
        adContainer = (RelativeLayout) headView.findViewById(R.id.tonglan_layout);
        adGallery = (GuideGallery) headView.findViewById(R.id.image_wall_gallery);
        adGallery.setImageActivity(DiscountPraiseActivity.this);
        pointLayout = (LinearLayout) headView.findViewById(R.id.gallery_point_linear);
        loadMoreListView.addHeaderView(headView);

        tiantianImage = (ImageView) headView.findViewById(R.id.tiantian_iv);
        tiantianImage.setOnClickListener(this);
        shopImage = (ImageView) headView.findViewById(R.id.shop_iv);
        shopImage.setOnClickListener(this);
        // The gold-coin entry image; its view id is conin_iv, which the conin_iv case in onClick
        // must match.
        coinImage = (ImageView) headView.findViewById(R.id.conin_iv);
        coinImage.setOnClickListener(this);

    }

    /**
     * 加载广告信息
     */
    private void loadAdInfo() {
        // The ad request sends an empty parameter map.
        HashMap<String, Object> para = new HashMap<String, Object>();
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getDiscountPraiseAdInfo, para),
                ServiceInterface.getDiscountPraiseAdInfo, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if (!TextUtils.isEmpty(content)) {
                            content = RequestEncoder.decode(content);
                        }
                        ResultBO resultBo = ApiHelper.fromJson(content, ResultBO.class);
                        if (resultBo != null) {
                            if (resultBo.getResultId() == 1) {
                                // Stored in the adList field; only the first AdBO is passed on to
                                // showAdBanner.
                                adList = ApiHelper.fromJsonList(resultBo.getResultData(), new TypeToken<List<AdBO>>() {
                                }.getType());
                                if (adList != null && adList.size() > 0) {
                                    // A null first entry hides the banner, the same as an empty
                                    // list.
                                    if (adList.get(0) != null) {
                                        showAdBanner(adList.get(0));
                                    } else {
                                        adContainer.setVisibility(View.GONE);
                                    }
                                } else {
                                    adContainer.setVisibility(View.GONE);
                                }
                            } else {
                                adContainer.setVisibility(View.GONE);
                                // On result id -10 the banner is hidden and Login opens without a
                                // toast.
                                if (resultBo.getResultId() == -10) {
                                    Intent i = new Intent(DiscountPraiseActivity.this, Login.class);
                                    UiUtils.startIntent(DiscountPraiseActivity.this, i);
                                }
                            }
                        } else {
                            adContainer.setVisibility(View.GONE);
                            UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A failed request hides the banner, so no empty gallery is left showing.
                        adContainer.setVisibility(View.GONE);
                        UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                        super.onFailure(error, content);
                    }
                });
    }

    /**
     * 显示广告条
     */
    protected void showAdBanner(AdBO ad) {

        // An ad with null or empty pics hides the whole banner container.
        if (ad.pics == null || ad.pics.size() <= 0) {
            adContainer.setVisibility(View.GONE);
        } else {
            DiscountPraiseShufflingAdapter advertisingViewAdapter = new DiscountPraiseShufflingAdapter(this, ad.pics);
            adGallery.setAdapter(advertisingViewAdapter);
            pointLayout.removeAllViews();
            // Adds one dot per picture and highlights only the first: three pictures give dots 0,
            // 1 and 2, with 0 shown as selected.
            for (int i = 0; i < ad.pics.size(); i++) {
                ImageView imagePoint = new ImageView(this);
                if (i == 0) {
                    imagePoint.setBackgroundResource(R.drawable.imgs_item_pre);
                } else {
                    imagePoint.setBackgroundResource(R.drawable.imgs_item_nor);
                }
                LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so each dot gets 5 px on its left and right.
                mLayoutParams.setMargins(5, 0, 5, 0);
                imagePoint.setLayoutParams(mLayoutParams);
                pointLayout.addView(imagePoint);
            }
            adGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked gallery position and the picture list are passed to AdRouter,
                    // which decides where to go.
                    AdRouter.route(position, ad.pics, DiscountPraiseActivity.this);
                }
            });
        }

    }

    /**
     * 判断当前用户是否未登录
     */
    private boolean isNotLoggedIn() {
        // Counts as not logged in when there is no current user or the user id is at most 0, for
        // example 0.
        return App.currentUser == null || App.currentUser.getUserId() <= 0;

    }

    /**
     * Makes a blocking post for one page of the default list (empty keyword, 10 per page) and
     * returns its items, or an empty list on any failure.
     */
    private List<Object> loadStorePage(int pageNo) {
        List<Object> result = new ArrayList<Object>();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("keyword", "");
        param.put("page", pageNo);
        param.put("prePage", 10);
        String json = RequestEncoder.encode(ServiceInterface.getStoreList2, param);
        String response = ApiClient.postSync(json, ServiceInterface.getStoreList2);
        if (!TextUtils.isEmpty(response)) {
            response = RequestEncoder.decode(response);
        }
        ResultBO resultBo = ApiHelper.fromJson(response, ResultBO.class);
        if (resultBo != null) {
            if (resultBo.getResultId() == 1) {
                List<DiscountPraiseBO> data = ApiHelper.fromJsonList(resultBo.getResultData(), new TypeToken<List<DiscountPraiseBO>>() {
                }.getType());
                if (data != null && data.size() > 0) {
                    // Message 2 is sent for every page that has data, not only the first; it hides
                    // the progress layout and shows the list.
                    uiHandler.sendEmptyMessage(2);
                    result.addAll(data);
                    // The same items go both into the returned list and into pageItems.
                    pageItems.addAll(result);
                } else {
                    // On page 1 an empty or failed result sends message 3, which hides the
                    // progress layout and shows the list.
                    if (pageNo == 1)
                        uiHandler.sendEmptyMessage(3);
                    // Toasts are routed through runOnUiThread, and skipped once the activity is
                    // destroyed.
                    if (destroyed == false)
                        runOnUiThread(new Runnable() {
                            public void run() {
                                UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                            }
                        });
                }
            } else {
                if (pageNo == 1)
                    uiHandler.sendEmptyMessage(3);
                if (destroyed == false)
                    runOnUiThread(new Runnable() {
                        public void run() {
                            UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                        }
                    });
                // Result id -10 shows the network toast and also opens Login.
                if (resultBo.getResultId() == -10) {
                    if (destroyed == false)
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Intent i = new Intent(DiscountPraiseActivity.this, Login.class);
                                UiUtils.startIntent(DiscountPraiseActivity.this, i);
                            }
                        });
                }
            }
        } else {
            if (pageNo == 1)
                uiHandler.sendEmptyMessage(3);
            if (destroyed == false)
                runOnUiThread(new Runnable() {
                    public void run() {
                        UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                    }
                });
        }
        // For a page that fails after page 1, the empty list is returned with no message to
        // uiHandler.
        return result;
    }

    private void searchStores() {
        // Shows only the progress layout while the search runs; the reply then decides whether the
        // search list or the no-data layout is shown.
        progressLayout.setVisibility(View.VISIBLE);
        potentListView.setVisibility(View.GONE);
        storeListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        // A new search starts again from page 1, so a later load-more asks for page 2.
        pageNo = 1;
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("keyword", searchEditText.getText().toString().trim());
        param.put("page", pageNo);
        param.put("prePage", 10);
        String json = RequestEncoder.encode(ServiceInterface.getStoreList2, param);
        ApiClient.postAsync(json, ServiceInterface.getStoreList2, new
                AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // The progress layout is hidden as soon as any reply arrives, before it is
                        // parsed.
                        progressLayout.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(content)) {
                            content = RequestEncoder.decode(content);
                        }
                        ResultBO resultBo = ApiHelper.fromJson(content, ResultBO.class);
                        if (resultBo != null) {
                            if (resultBo.getResultId() == 1) {
                                List<DiscountPraiseBO> praiseList = ApiHelper.fromJsonList(resultBo.getResultData(),
                                        new TypeToken<List<DiscountPraiseBO>>() {
                                        }.getType());
                                // Rows replace the search list in place and scroll it back to the
                                // top.
                                if (praiseList != null && praiseList.size() > 0) {
                                    storeListView.setVisibility(View.VISIBLE);
                                    DiscountPraiseActivity.this.praiseList.clear();
                                    DiscountPraiseActivity.this.praiseList.addAll(praiseList);
                                    storeAdapter.notifyDataSetChanged();
                                    storeListView.setSelection(0);
                                } else {
                                    // No matching rows shows the no-data layout along with the
                                    // network toast.
                                    noDataLayout.setVisibility(View.VISIBLE);
                                    UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                                }
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                                // Any result id other than 1 shows the no-data layout; -10 also
                                // shows the server message and opens Login.
                                if (resultBo.getResultId() == -10) {
                                    UiUtils.showMessage(DiscountPraiseActivity.this, resultBo.getResultMsg());
                                    Intent i = new Intent(DiscountPraiseActivity.this, Login.class);
                                    UiUtils.startIntent(DiscountPraiseActivity.this, i);
                                }
                            }
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        progressLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        UiUtils.showMessage(DiscountPraiseActivity.this, "网络刚才在开小差，检查后再试吧 ");
                        super.onFailure(error, content);
                    }
                }
        );

    }

    @Override
    public List<Object> loadPage(int pageNo) {
        // Called for each page of the default list; it uses the page number the TotiPotentListView
        // passes in.
        return loadStorePage(pageNo);
    }

    @Override
    public void showItems(List<Object> items) {
        if (items != null) {
            // A null page is ignored; any other page is appended to listAdapter.
            listAdapter.appendItems(items, true);
        }
    }

    @Override
    public void clearItems() {
        // Clears the collected items and the adapter together, so both start empty before the next
        // page.
        pageItems.clear();
        listAdapter.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tiantian_iv:
                // The daily-discount image opens DiscountPraiseExerciseActivity.
                UiUtils.startIntent(this, new Intent(this, DiscountPraiseExerciseActivity.class));
                break;
            case R.id.conin_iv:
                // Starts CoinChartsFragment with the extras activity = 1 and hide_bottom = 1.
                Intent i = new Intent(DiscountPraiseActivity.this, CoinChartsFragment.class);
                i.putExtra("activity", 1);
                i.putExtra("hide_bottom", 1);
                UiUtils.startIntent(this, i);
                break;
            case R.id.shop_iv:
                UiUtils.startIntent(this, new Intent(this, DiscountPraiseFindGoodStoreInfoActivity.class));
                break;
            case R.id.search_iv:
                // A blank or whitespace-only keyword only shows a prompt and does not enter search
                // mode.
                if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    UiUtils.showMessage(this, "请输入搜索的商家名称");
                } else {
                    searchMode = true;
                    UiUtils.hideKeyboard(searchEditText);
                    // Load-more state is reset before a new search, so the search list can page
                    // again from page 2.
                    storeListView.resetLoadMore();
                    searchStores();
                }
                break;
            case R.id.left_titlebar_iv:
                // In search mode the back image clears the keyword and goes back to the default
                // list; only outside search mode does it close the activity.
                if (searchMode) {
                    searchMode = false;
                    searchEditText.setText("");
                    UiUtils.hideKeyboard(searchEditText);
                    storeListView.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    potentListView.setVisibility(View.VISIBLE);
                } else {
                    UiUtils.closeActivity(this);
                }
                break;
            case R.id.addshop_btn:
                // Clears the static SelectedPhotos.paths before opening the store recommendation
                // screen.
                if (SelectedPhotos.paths != null) {
                    SelectedPhotos.paths.clear();
                }
                UiUtils.startIntent(this, new Intent(this, DiscountPraiseRecommendStoreActivity.class));
                break;
        }
    }

    /**
     * 更改图片位置,说白了就是更改白色原点的位置
     */
    public void selectPoint(int position) {

        // Looks up both the dot now highlighted and the dot for the new position.
        View prePoint = pointLayout.getChildAt(currentPoint);//得到点那个控件
        View currentPointView = pointLayout.getChildAt(position);//点位置
        // If either index has no dot, nothing changes: with 3 dots, position 3 returns early.
        if (prePoint == null || currentPointView == null)
            return;
        ImageView imagePointHovers = (ImageView) prePoint;
        ImageView imagePointPre = (ImageView) currentPointView;
        imagePointHovers.setBackgroundResource(R.drawable.imgs_item_nor);
        imagePointPre.setBackgroundResource(R.drawable.imgs_item_pre);
        // The new position is saved so the next call can switch this dot back to normal.
        currentPoint = position;
    }
}
