/*
 * Shows coin chart listings from the server in two views on one screen: a search list that can be
 * filtered and is paged ten rows at a time, and a group list for one group_id. initView reads the
 * intent extras, binds the views and requests the first search page. While the mode flag is
 * nonzero, a reply with result id 1 or 0 sets the flag back to 0 and calls loadGroupCharts. First
 * pages use ApiClient.postAsync; later pages use AsyncTask subclasses that call
 * ApiClient.postSync, started when the footer is reached or tapped. The searchLoads and groupLoads
 * counters, copied into each task, let a reply that comes back after a reload be dropped, and both
 * lists check the one loadingMore flag before starting a next-page task.
 */
package com.calmevio.putianapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.CoinChartsInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.adapter.PopListAdapter;
import com.calmevio.putianapp.adapter.CoinChartsAdapter;
import com.calmevio.putianapp.adapter.CoinChartsAdapter3;
import com.calmevio.putianapp.adapter.KeywordAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.CoinChartsBO;
import com.calmevio.putianapp.model.CoinChartsGroupBO;
import com.calmevio.putianapp.model.DefaultBO;
import com.calmevio.putianapp.model.KeywordBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * The activity is itself the click listener for the title, search, phone and filter controls and
 * the scroll listener for both lists; onClick and onScrollStateChanged tell the sources apart by
 * view id.
 */
public class CoinChartsFragment extends BaseActivity
        implements
        OnClickListener,
        OnScrollListener {

    // 百宝箱, 惠币榜, 商户分类, 参数传递, 标记
    private int chartMode;

    /**
     * Full-area loading indicator. Each first-page load shows it and hides the list it refreshes,
     * and the response handlers hide it again.
     */
    private LinearLayout progressLayout;
    private RelativeLayout contentLayout;
    private ProgressBar gridProgress;
    /**
     * Shown when a first-page load gets no rows or result id 0. Each first-page load hides it
     * before sending its request.
     */
    private RelativeLayout noDataLayout;
    private TextView noDataText;
    /**
     * Dials a fixed number through onClick.
     */
    private ImageButton phoneButton;

    /**
     * The area, category and sort tabs all start GONE in bindViews. Each opens its own
     * PopupWindow, built the first time its tab is tapped.
     */
    private RelativeLayout areaLayout; // 区域
    private View areaPopupView; // 区域弹出View
    private ProgressBar areaPopupProgress; // 进度条
    private TextView areaText; // 区域文字
    private ImageView areaArrow; // 区域箭头
    /**
     * Stays null until the area tab is first tapped. That null check is why the popup is built and
     * loadAreaList runs only once.
     */
    private PopupWindow areaPopup; // 区域弹出
    private ListView areaListView; // 区域ListView
    /**
     * Adapter over areaItems. The list object is shared, so a refill is done in place and then
     * notifyDataSetChanged is called.
     */
    private PopListAdapter areaAdapter; // 区域adapter

    private RelativeLayout categoryLayout; // 分类
    private View categoryPopupView; // 分类弹出View
    private ProgressBar categoryPopupProgress; // 进度条
    private TextView categoryText; // 分类文字
    private ImageView categoryArrow; // 分类箭头
    private PopupWindow categoryPopup; // 分类弹出
    private ListView categoryListView; // 分类ListView
    private PopListAdapter categoryAdapter; // 分类adapter

    private RelativeLayout sortLayout; // 排序
    private View sortPopupView; // 排序弹出View
    private ProgressBar sortPopupProgress; // 进度条
    private TextView sortText; // 排序文字
    private ImageView sortArrow; // 排序箭头
    private PopupWindow sortPopup; // 排序弹出
    private ListView sortListView; // 排序ListView
    private PopListAdapter sortAdapter; // 排序adapter

    /**
     * Search result list bound to searchResults through chartAdapter. Its id discont_lv is how
     * onScrollStateChanged recognises it.
     */
    private ListView chartListView; // 搜索结果列表
    private CoinChartsAdapter chartAdapter;
    /**
     * Footer inflated from list_footer. Its text also serves as paging state: once it reads
     * FooterText.NO_MORE, neither a scroll nor a tap fetches another page until loadChartList or
     * cancel_iv sets it back to LOADING.
     */
    private View chartFooterView;
    private LinearLayout chartFooterLayout;
    private ProgressBar chartFooterProgress;
    private TextView chartFooterText;

    /**
     * Filter ids sent with every search request, both first and later pages. They start at 0 and
     * change only when a popup row is picked.
     */
    private int areaId; // 区域ID
    private int categoryId; // 分类ID
    private int sortId; // 排序ID

    // 顶栏--新
    private RelativeLayout titleBarNew;
    // 顶栏--旧
    private RelativeLayout titleBarOld;

    /**
     * Spinner in the new title bar. A group reply whose body parses hides it and shows titleText
     * with the group name.
     */
    private ProgressBar titleProgress;
    private ImageView backButton;
    private TextView titleText;

    /**
     * Row holding the filter tabs in the search view. The back button shows it and group mode
     * hides it.
     */
    private LinearLayout typeLayout;

    /**
     * Group list bound to chartList through groupAdapter, with id discont_lv_new for the scroll
     * check.
     */
    private ListView groupListView;
    private CoinChartsAdapter3 groupAdapter;
    /**
     * Separate footer for the group list. Its text gates paging the same way as chartFooterView's.
     * loadGroupCharts leaves the text as it is, and the back button resets it to LOADING.
     */
    private View groupFooterView;
    private LinearLayout groupFooterLayout;
    private ProgressBar groupFooterProgress;
    private TextView groupFooterText;

    /**
     * Sent as group_id. It comes from the intent in initView and is replaced by showGroup before
     * each group load.
     */
    private int groupId;

    /**
     * Close button in the old title bar. It is hidden while the keyword panel is open and shown
     * again by cancel_iv or the back button.
     */
    private ImageView leftTitleIcon;
    /**
     * Search bar. It is INVISIBLE, not GONE, when closed, so it keeps its space in the title bar.
     */
    private RelativeLayout searchLayout; // 搜索栏
    private EditText searchEdit;
    private ImageView searchIcon;
    private ImageView cancelIcon;
    /**
     * Title area showing the fixed list name. It swaps visibility with searchLayout when search
     * opens or closes.
     */
    private LinearLayout categoryBar;
    private TextView categoryBarText;

    /**
     * Keyword panel. When open, it replaces contentLayout, and every path that closes it shows
     * contentLayout again.
     */
    private RelativeLayout gridLayout;
    private GridView keywordGrid;
    /**
     * Adapter over keywords. loadHotKeywords refills that same list, so notifyDataSetChanged is
     * enough to show new words.
     */
    private KeywordAdapter keywordAdapter;

    // 列表数据--新百宝箱
    private List<CoinChartsBO> chartList = new ArrayList<CoinChartsBO>();
    /**
     * Page number for the group list. loadGroupCharts resets it to 1 and each next-page trigger
     * adds one before GroupChartsTask reads it, so the first extra request asks for page 2.
     */
    private int groupPage = 1;
    // 百宝箱组加载批次，每次从第一页重新加载时递增
    private int groupLoads = 0;

    /**
     * False means the next search icon tap opens the keyword panel. True means the panel has been
     * opened, so a tap runs the search instead. Only cancel_iv sets it back to false.
     */
    private boolean isSearching; // 是否点搜索

    /**
     * Hot keywords shown in the grid. It is fetched only while empty, so a fetch that returned
     * nothing is tried again the next time the panel opens.
     */
    private List<String> keywords = new ArrayList<String>();

    // 列表数据--分类
    private List<DefaultBO> areaItems = new ArrayList<DefaultBO>();
    /**
     * Filled by loadCategoryList when the category popup is first built. The chosen row is flagged
     * 1 and the others 2.
     */
    private List<DefaultBO> categoryItems = new ArrayList<DefaultBO>();
    /**
     * Filled once by loadSortOptions with four fixed entries when the sort popup is first built.
     */
    private List<DefaultBO> sortItems = new ArrayList<DefaultBO>();
    // 列表数据--搜索
    private List<CoinChartsBO> searchResults = new ArrayList<CoinChartsBO>();
    /**
     * Page number for the search list. loadChartList resets it to 1, and each next-page trigger
     * adds one before KeywordSearchTask reads it.
     */
    private int searchPage = 1; // 页数
    // 搜索列表加载批次，每次从第一页重新加载时递增
    private int searchLoads = 0;
    // 加载更多flag，0:未加载，1：正在加载
    private int loadingMore = 0;

    /**
     * Inflates the layout, reads isNewCharts and group_id from the intent (both default to 0),
     * binds the views and requests the first search page. When the flag is 1 the old title bar,
     * keyword panel, tabs and search list are hidden at once, so the group title bar is up before
     * any reply arrives.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void initView() {

        View view = LayoutInflater.from(this).inflate(R.layout.coincharts_fragment, null);
        setContentView(view);

        Intent intent = getIntent();
        // Any nonzero value makes the first search reply with result id 1 or 0 hand over to
        // loadGroupCharts. Only the value 1 changes the layout below.
        chartMode = intent.getIntExtra("isNewCharts", 0);
        groupId = intent.getIntExtra("group_id", 0);

        // 初始化控件
        bindViews(view);

        if (chartMode == 1) { // 百宝箱组模式
            // 隐藏顶栏--旧百宝箱
            titleBarOld.setVisibility(View.GONE);
            // 隐藏键盘
            gridLayout.setVisibility(View.GONE);
            // 隐藏分类Tab--旧百宝箱
            typeLayout.setVisibility(View.GONE);
            // 隐藏列表--旧百宝箱
            chartListView.setVisibility(View.GONE);
            // 显示顶栏--新百宝箱
            titleBarNew.setVisibility(View.VISIBLE);
        }

        // Sent right after bindViews, because loadChartList writes to the footer, spinner and list
        // fields that bindViews sets.
        loadChartList(); // 加载惠币榜列表

        // App.timers and App.coinDigits are shared through App and are created lazily here. onDestroy
        // cancels every timer and sets both back to null, so they are rebuilt on the next start.
        if (App.timers == null) {
            App.timers = new HashMap<Integer, Timer>();
        }

        if (App.coinDigits == null) {
            App.coinDigits = new ArrayList<Integer>();
        }
    }

    /**
     * Ends the screen by stopping the shared timers and dropping both shared App collections
     * before the base class teardown. A null map or list is skipped, so nothing fails if they were
     * never created.
     */
    @Override
    protected void onDestroy() {
        if (App.timers != null) {
            // Each Timer is cancelled before the map is cleared, because removing a Timer from the
            // map does not stop tasks already scheduled on it. Null entries are skipped.
            Iterator<Map.Entry<Integer, Timer>> timerIterator = App.timers.entrySet().iterator();
            while (timerIterator.hasNext()) {
                Map.Entry<Integer, Timer> timerEntry = timerIterator.next();
                Timer timer = timerEntry.getValue();
                if (timer != null) {
                    timer.cancel();
                }
            }
            App.timers.clear();
            App.timers = null;
        }

        if (App.coinDigits != null) {
            App.coinDigits.clear();
            App.coinDigits = null;
        }

        // Base teardown runs last, after the shared state has been released.
        super.onDestroy();
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only delegates to the base class. Nothing is reloaded on resume; the lists keep what they
     * hold.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up every view from the inflated root and attaches the listeners. It must run before
     * any load, because every loader and adapter uses the fields set here. Each list gets its own
     * list_footer footer, and both lists use this activity as scroll listener.
     */
    @SuppressLint("InflateParams")
    private void bindViews(View v) {
        // 新百宝箱
        titleBarNew = (RelativeLayout) v.findViewById(R.id.titlebar_new);

        titleProgress = (ProgressBar) v.findViewById(R.id.titlebar_pb);

        backButton = (ImageView) v.findViewById(R.id.titlebarback_iv);
        // Goes from the group view back to the search view by visibility changes alone. No request
        // is made, and the search list shows whatever searchResults last held. Resetting the group
        // footer to LOADING lets the group list page again after it had reached NO_MORE.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏顶栏--新百宝箱
                titleBarNew.setVisibility(View.GONE);
                // 隐藏列表--新百宝箱
                groupListView.setVisibility(View.GONE);
                // 显示顶栏--旧百宝箱
                titleBarOld.setVisibility(View.VISIBLE);
                // 显示列表--旧百宝箱
                chartListView.setVisibility(View.VISIBLE);
                // 隐藏键盘
                gridLayout.setVisibility(View.GONE);
                // 显示分类Tab--旧百宝箱
                typeLayout.setVisibility(View.VISIBLE);
                // 重置加载更多文案
                groupFooterText.setText(FooterText.LOADING);
                // 隐藏进度条
                progressLayout.setVisibility(View.GONE);
                // 隐藏关键字面板
                gridLayout.setVisibility(View.GONE);
                // 显示内容
                contentLayout.setVisibility(View.VISIBLE);
                // 显示分类Tab
                typeLayout.setVisibility(View.VISIBLE);
                // 隐藏搜索栏
                searchLayout.setVisibility(View.INVISIBLE);
                // 关闭按钮隐藏
                cancelIcon.setVisibility(View.GONE);
                // 显示分类栏
                categoryBar.setVisibility(View.VISIBLE);
                // 显示左侧按钮
                leftTitleIcon.setVisibility(View.VISIBLE);
                // 隐藏无数据提示
                noDataLayout.setVisibility(View.GONE);
            }
        });

        titleText = (TextView) v.findViewById(R.id.titlename_tv);

        // 旧百宝箱
        titleBarOld = (RelativeLayout) v.findViewById(R.id.titlebar_old);

        typeLayout = (LinearLayout) v.findViewById(R.id.type_layout);

        // Inflated with no parent; the ListView gives it layout params when it is added as a
        // footer.
        groupFooterView = (LayoutInflater.from(this)).inflate(R.layout.list_footer, null);

        groupFooterLayout = (LinearLayout) groupFooterView.findViewById(R.id.list_footer);

        // A tap does what reaching the bottom does in onScrollStateChanged. Unless the text reads
        // NO_MORE or a page is in flight, it adds one to groupPage and starts GroupChartsTask.
        // loadingMore is set right after execute; onPostExecute runs later on this same thread, so
        // the flag is set before the result can clear it.
        groupFooterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!groupFooterText.getText().toString().trim().equals(FooterText.NO_MORE)
                        && loadingMore == 0) {
                    groupPage++;
                    groupFooterProgress.setVisibility(View.VISIBLE);
                    groupFooterText.setText(FooterText.LOADING);
                    new GroupChartsTask().execute();
                    loadingMore = 1;
                }
            }
        });

        groupFooterProgress = (ProgressBar) groupFooterView.findViewById(
                R.id.listview_foot_progress);
        groupFooterText = (TextView) groupFooterView.findViewById(R.id.listview_foot_more_tv);

        groupListView = (ListView) v.findViewById(R.id.discont_lv_new);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        groupListView.addFooterView(groupFooterView);
        groupListView.setOnScrollListener(this);
        // The adapter holds chartList itself, so the loaders must clear and addAll on that object
        // rather than assign a new list.
        groupAdapter = new CoinChartsAdapter3(this, chartList);
        groupListView.setAdapter(groupAdapter);

        leftTitleIcon = (ImageView) v.findViewById(R.id.left_titlebar_iv);
        leftTitleIcon.setOnClickListener(this);

        searchLayout = (RelativeLayout) v.findViewById(R.id.search_layout);

        searchEdit = (EditText) v.findViewById(R.id.search_et);

        searchIcon = (ImageView) v.findViewById(R.id.search_iv);
        searchIcon.setOnClickListener(this);

        cancelIcon = (ImageView) v.findViewById(R.id.cancel_iv);
        cancelIcon.setOnClickListener(this);

        categoryBar = (LinearLayout) v.findViewById(R.id.layout_category);

        categoryBarText = (TextView) v.findViewById(R.id.category_tv);
        categoryBarText.setText("惠币榜");

        contentLayout = (RelativeLayout) v.findViewById(R.id.content_layout);

        progressLayout = (LinearLayout) v.findViewById(R.id.progress_layout);

        noDataLayout = (RelativeLayout) v.findViewById(R.id.layout_no_data);

        noDataText = (TextView) v.findViewById(R.id.nodata_tv);
        noDataText.setText("暂时没有搜索到您想要的惠币榜信息，");

        phoneButton = (ImageButton) v.findViewById(R.id.ib_phone);
        phoneButton.setOnClickListener(this);

        // All three filter tabs are hidden from the start, though their click listeners are
        // attached.
        areaLayout = (RelativeLayout) v.findViewById(R.id.area_layout);
        areaLayout.setVisibility(View.GONE);
        areaLayout.setOnClickListener(this);

        areaText = (TextView) v.findViewById(R.id.area);
        areaArrow = (ImageView) v.findViewById(R.id.iv_area);

        categoryLayout = (RelativeLayout) v.findViewById(R.id.category_layout);
        categoryLayout.setVisibility(View.GONE);
        categoryLayout.setOnClickListener(this);

        categoryText = (TextView) v.findViewById(R.id.category);
        categoryArrow = (ImageView) v.findViewById(R.id.iv_category);

        sortLayout = (RelativeLayout) v.findViewById(R.id.default_layout);
        sortLayout.setVisibility(View.GONE);
        sortLayout.setOnClickListener(this);

        sortText = (TextView) v.findViewById(R.id.default_tv);
        sortText.setText("默认排序");
        sortArrow = (ImageView) v.findViewById(R.id.iv_default);

        gridLayout = (RelativeLayout) v.findViewById(R.id.gridview_layout);

        gridProgress = (ProgressBar) v.findViewById(R.id.gridview_pb);

        // The grid reads the keywords list, which is empty until loadHotKeywords fills it.
        keywordGrid = (GridView) v.findViewById(R.id.gridview);
        keywordAdapter = new KeywordAdapter(this, keywords);
        keywordGrid.setAdapter(keywordAdapter);

        // Picking a hot keyword writes it into the search box, moves the cursor to its end, and
        // reloads page 1. The text must be set before loadChartList, because that method reads the
        // keyword from the box.
        keywordGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchEdit.setText(keywords.get(position));
                searchEdit.setSelection(searchEdit.getText().toString().length());
                // 搜索
                loadChartList();
                // 隐藏键盘
                UiUtils.hideKeyboard(view);
                // 关闭键盘面板
                gridLayout.setVisibility(View.GONE);
                // 显示内容
                contentLayout.setVisibility(View.VISIBLE);
            }
        });

        chartFooterView = (LayoutInflater.from(this)).inflate(R.layout.list_footer, null);

        chartFooterLayout = (LinearLayout) chartFooterView.findViewById(R.id.list_footer);

        chartFooterProgress = (ProgressBar) chartFooterView.findViewById(
                R.id.listview_foot_progress);
        chartFooterText = (TextView) chartFooterView.findViewById(R.id.listview_foot_more_tv);

        // Both lists use this activity as scroll listener, and onScrollStateChanged tells them
        // apart by id.
        chartListView = (ListView) v.findViewById(R.id.discont_lv);
        chartListView.addFooterView(chartFooterView);
        chartListView.setOnScrollListener(this);
        chartAdapter = new CoinChartsAdapter(this, searchResults);
        chartListView.setAdapter(chartAdapter);

        // position indexes searchResults directly. This matches because the list has no header
        // views. The chosen row's chart_id goes to CoinChartsInfo as coincharts_id.
        chartListView.setOnItemClickListener(new OnItemClickListener() {
            private Intent intent = null;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CoinChartsBO chartsBO = searchResults.get(position);

                intent = new Intent(CoinChartsFragment.this, CoinChartsInfo.class);
                intent.putExtra("coincharts_id", chartsBO.chart_id);
                UiUtils.startIntent(CoinChartsFragment.this, intent);
            }
        });

        // Same gate as the scroll path. The task takes the trimmed search text at the moment of
        // the tap, while the filters and searchPage are read when it runs in the background.
        chartFooterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!chartFooterText.getText().toString().trim().equals(FooterText.NO_MORE)
                        && loadingMore == 0) {
                    searchPage++;
                    chartFooterProgress.setVisibility(View.VISIBLE);
                    chartFooterText.setText(FooterText.LOADING);
                    new KeywordSearchTask(searchEdit.getText().toString().trim()).execute();
                    loadingMore = 1;
                }
            }
        });
    }

    // 热门百宝箱
    public void showGroup(int groupId) {
        // 隐藏顶栏--旧百宝箱
        titleBarOld.setVisibility(View.GONE);
        // 隐藏键盘
        gridLayout.setVisibility(View.GONE);
        // 隐藏分类Tab--旧百宝箱
        typeLayout.setVisibility(View.GONE);
        // 隐藏列表--旧百宝箱
        chartListView.setVisibility(View.GONE);
        // 显示顶栏--新百宝箱
        titleBarNew.setVisibility(View.VISIBLE);
        // 显示进度条
        titleProgress.setVisibility(View.VISIBLE);
        // 隐藏标题
        titleText.setVisibility(View.GONE);
        // groupId must be stored before the request, because loadGroupCharts reads the field rather than
        // taking it as a parameter.
        this.groupId = groupId;
        // 获取百宝箱组
        loadGroupCharts();
    }

    // 根据分类加载优惠信息数据
    private void loadChartList() {
        // 将页数重置为1，保证从第一页开始加载数据
        searchPage = 1;
        // Starts a fresh first page: searchPage goes back to 1 and searchLoads goes up, so a
        // KeywordSearchTask built under the old count throws away its rows. Example: with
        // searchLoads at 2 a running task holds 2; this call makes it 3, and when that task
        // returns it only clears loadingMore.
        searchLoads++;
        // Back to LOADING so that paging is allowed again after an earlier NO_MORE.
        chartFooterText.setText(FooterText.LOADING);
        // 加载进度条显示
        progressLayout.setVisibility(View.VISIBLE);
        // 隐藏优惠信息列表
        chartListView.setVisibility(View.GONE);
        // 隐藏无优惠信息提示
        noDataLayout.setVisibility(View.GONE);

        // Body for getChartsList: uid only when a user is logged in, the three filter ids, the
        // search text or an empty string, page 1 and a page size of 10.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (App.currentUser != null) {
            map.put("uid", App.currentUser.getUserId());
        }
        map.put("areaId", areaId);
        map.put("categoryId", categoryId);
        map.put("sortId", sortId);
        // The box text is sent untrimmed here, while KeywordSearchTask gets trimmed text. A box
        // holding only spaces therefore sends the spaces for page 1 and an empty keyword for later
        // pages.
        if (searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
            map.put("keyword", searchEdit.getText().toString());
        } else {
            map.put("keyword", "");
        }
        map.put("page", searchPage);
        map.put("prePage", 10);

        String jsonString = RequestEncoder.encode(ServiceInterface.getChartsList, map);
        // The handler's callbacks run after this method returns, so the hidden list and visible
        // spinner set above stay until the reply.
        ApiClient.postAsync(jsonString, ServiceInterface.getChartsList,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String string) {
                        super.onSuccess(string);

                        // Only search mode hides the spinner here. In group mode it is left up for
                        // loadGroupCharts, which shows it again and hides it on its own reply.
                        if (chartMode == 0) {
                            // 隐藏加载进度
                            progressLayout.setVisibility(View.GONE);
                        }

                        // A non-empty body goes through RequestEncoder.decode before parsing. An
                        // empty or null body is passed to ApiHelper.fromJson as it is, and a null
                        // parse result ends in the network message below.
                        String jsonString = "";
                        if (!TextUtils.isEmpty(string)) {
                            jsonString = RequestEncoder.decode(string);
                        } else {
                            jsonString = string;
                        }

                        // Result id 1 carries a JSON list of CoinChartsBO in resultData. 0 counts
                        // as no rows. -10 shows the server message, opens Login and closes this
                        // screen. Any other id makes no further change.
                        ResultBO resultBO = ApiHelper.fromJson(jsonString, ResultBO.class);
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                List<CoinChartsBO> chartList = ApiHelper.fromJsonList(
                                        resultBO.getResultData(),
                                        new TypeToken<List<CoinChartsBO>>() {
                                        }.getType());
                                if (chartList != null && chartList.size() > 0) {
                                    // With rows and a nonzero mode, the mode goes back to 0 and
                                    // the group list is requested. The rows are still stored in
                                    // searchResults below, so the search list already holds page 1
                                    // when the back button reveals it.
                                    if (chartMode == 0) {
                                        // 搜索列表显示
                                        chartListView.setVisibility(View.VISIBLE);
                                    } else {
                                        // 重置模式标记
                                        chartMode = 0;
                                        // 加载百宝箱组
                                        loadGroupCharts();
                                    }
                                    // 刷新数据
                                    searchResults.clear();
                                    // clear then addAll on the list the adapter holds replaces
                                    // page 1, and notifyDataSetChanged redraws it.
                                    searchResults.addAll(chartList);
                                    chartAdapter.notifyDataSetChanged();
                                    // 移动到头部
                                    chartListView.setSelection(0);
                                } else if (chartMode != 0) {
                                    // 重置模式标记
                                    chartMode = 0;
                                    // 加载百宝箱组
                                    loadGroupCharts();
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            } else if (resultBO.getResultId() == 0 && chartMode != 0) {
                                chartMode = 0;
                                loadGroupCharts();
                            } else if (resultBO.getResultId() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else if (resultBO.getResultId() == -10) {
                                UiUtils.showMessage(CoinChartsFragment.this,
                                        resultBO.getResultMsg());
                                UiUtils.startIntent(CoinChartsFragment.this, new Intent(
                                        CoinChartsFragment.this, Login.class));
                                UiUtils.closeActivity(CoinChartsFragment.this);
                            }
                        } else {
                            // Reached when the body could not be parsed into a ResultBO.
                            UiUtils.showMessage(CoinChartsFragment.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    // Only the spinner is hidden. The list stays hidden from the start of the load
                    // and no message is shown.
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        // 隐藏加载中
                        progressLayout.setVisibility(View.GONE);
                    }
                });
    }

    // 百宝箱组
    private void loadGroupCharts() {
        // 将页数重置为1，保证从第一页开始加载数据
        groupPage = 1;
        // Loads page 1 of the group list for the current groupId field. groupPage is reset to 1
        // and groupLoads goes up, so a GroupChartsTask started earlier drops its reply. The
        // spinner is shown and the list and no-data view are hidden until the reply arrives.
        groupLoads++;
        // 加载进度显示
        progressLayout.setVisibility(View.VISIBLE);
        // 隐藏列表--新百宝箱
        groupListView.setVisibility(View.GONE);
        // 隐藏无优惠信息提示
        noDataLayout.setVisibility(View.GONE);

        // Body for getChartsListByGroup: the group id, page 1 and a page size of 10.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("group_id", groupId);
        map.put("page", groupPage);
        map.put("prePage", 10);
        String jsonString = RequestEncoder.encode(ServiceInterface.getChartsListByGroup, map);
        ApiClient.postAsync(jsonString, ServiceInterface.getChartsListByGroup,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String string) {
                        super.onSuccess(string);

                        // Hidden on every successful reply, whatever the result id.
                        progressLayout.setVisibility(View.GONE);

                        String jsonString = "";
                        if (!TextUtils.isEmpty(string)) {
                            jsonString = RequestEncoder.decode(string);
                        } else {
                            jsonString = string;
                        }

                        ResultBO resultBO = ApiHelper.fromJson(jsonString, ResultBO.class);
                        if (resultBO != null) {
                            // For result id 1, resultData is one CoinChartsGroupBO holding the
                            // group name and its first page of rows.
                            if (resultBO.getResultId() == 1) {
                                CoinChartsGroupBO chartsGroupBO = ApiHelper.fromJson(
                                        resultBO.getResultData(), CoinChartsGroupBO.class);
                                if (chartsGroupBO != null) {
                                    // 隐藏标题进度条
                                    titleProgress.setVisibility(View.GONE);
                                    // 设置百宝箱名
                                    titleText.setVisibility(View.VISIBLE);
                                    titleText.setText(chartsGroupBO.group_name);
                                    // A group with no rows shows the no-data view and leaves the
                                    // list hidden.
                                    if (chartsGroupBO.chart_list != null
                                            && chartsGroupBO.chart_list.size() > 0) {
                                        // 列表显示
                                        groupListView.setVisibility(View.VISIBLE);
                                        // 刷新
                                        chartList.clear();
                                        chartList.addAll(chartsGroupBO.chart_list);
                                        groupAdapter.notifyDataSetChanged();
                                        // 移动到头部
                                        groupListView.setSelection(0);
                                    } else {
                                        noDataLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            } else if (resultBO.getResultId() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                            } else if (resultBO.getResultId() == -10) {
                                UiUtils.showMessage(CoinChartsFragment.this,
                                        resultBO.getResultMsg());
                                UiUtils.startIntent(CoinChartsFragment.this, new Intent(
                                        CoinChartsFragment.this, Login.class));
                            }
                        } else {
                            UiUtils.showMessage(CoinChartsFragment.this, "网络刚才在开小差，检查后再试吧");
                        }
                    }

                    // Only the spinner is hidden; the group list stays hidden.
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        // 隐藏加载中
                        progressLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Handles clicks from the views registered with this activity in bindViews, chosen by view id.
     * Ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_titlebar_iv: { // 返回
                // When App.splashClicked is set, leaving here clears it and marks App.splashTargetClosed true
                // before the screen closes.
                if (App.splashClicked) {
                    App.splashClicked = false;
                    App.splashTargetClosed = true;
                }
                UiUtils.closeActivity(this);
            }
            break;
            case R.id.ib_phone: { // 电话
                // Places the call through UiUtils.callPhone with a number fixed in the code.
                UiUtils.callPhone(this, "12580");
            }
            break;
            case R.id.area_layout: {
                showAreaPopup(v);
            }
            break;
            case R.id.category_layout: {
                showCategoryPopup(v);
            }
            break;
            case R.id.default_layout: {
                showSortPopup(v);
            }
            break;
            // Leaves search mode: hides the panel and keyboard, restores the title bar, empties
            // the box and reloads page 1.
            case R.id.cancel_iv: { // 收起键盘
                UiUtils.hideKeyboard(v);
                gridLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
                cancelIcon.setVisibility(View.GONE);
                categoryBar.setVisibility(View.VISIBLE);
                leftTitleIcon.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                // The box is emptied before loadChartList so that the reload sends an empty
                // keyword.
                searchEdit.setText("");
                chartFooterText.setText(FooterText.LOADING);
                loadChartList();
                // Cleared last, so the next search icon tap opens the keyword panel again.
                isSearching = false;
            }
            break;
            // First tap (isSearching false) opens the keyword panel and the search bar. A later
            // tap with text in the box runs loadChartList, and with an empty box it only shows a
            // prompt. The search bar stays open after a search, so isSearching stays true until
            // cancel_iv.
            case R.id.search_iv: { // 搜索
                if (isSearching) {
                    if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                        // 隐藏键盘
                        UiUtils.hideKeyboard(v);
                        // 关闭键盘面板
                        gridLayout.setVisibility(View.GONE);
                        // 显示内容
                        contentLayout.setVisibility(View.VISIBLE);
                        // 搜索
                        loadChartList();
                    } else {
                        UiUtils.showMessage(CoinChartsFragment.this, "请输入关键字");
                    }
                } else {
                    // keywords is created with the object and never set to null, so this comes
                    // down to the empty check. Words already loaded are shown again without a
                    // request.
                    if (keywords != null && keywords.size() == 0) {
                        // 加载热门关键词
                        loadHotKeywords();
                    } else {
                        // 隐藏加载提示
                        gridProgress.setVisibility(View.GONE);
                        // 通知数据更新
                        keywordAdapter.notifyDataSetChanged();
                        // 显示关键字
                        keywordGrid.setVisibility(View.VISIBLE);
                    }
                    // The panel opens straight away. When a fetch is under way, gridProgress stays
                    // visible until loadHotKeywords gets a non-empty reply.
                    gridLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    leftTitleIcon.setVisibility(View.GONE);
                    cancelIcon.setVisibility(View.VISIBLE);
                    categoryBar.setVisibility(View.GONE);

                    isSearching = true;
                }
            }
            break;
        }
    }

    // 显示区域下拉列表
    @SuppressLint("InflateParams")
    private void showAreaPopup(View parent) {
        // Builds the popup, its list and adapter only on the first call, and starts loadAreaList
        // then. Later calls reuse them. The listeners are set again on each call, replacing the
        // earlier ones, before the popup drops down under the tapped tab.
        if (areaPopup == null) { // 第一次打开区域钮
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            areaPopupView = inflater.inflate(R.layout.pop_list, null);

            areaPopupProgress = (ProgressBar) areaPopupView.findViewById(R.id.pop_pb);

            areaListView = (ListView) areaPopupView.findViewById(R.id.listview);
            areaAdapter = new PopListAdapter(this, areaItems, 1);
            areaListView.setAdapter(areaAdapter);

            areaPopup = new PopupWindow(areaPopupView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            loadAreaList();
        }

        // The tab is highlighted while the popup is open. The dismiss listener below puts back the
        // down arrow and the normal colour.
        areaArrow.setBackgroundResource(R.drawable.filterbar_up);
        areaText.setTextColor(getResources().getColor(R.color.orange));

        areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                areaArrow.setBackgroundResource(R.drawable.filterbar_down);
                areaText.setTextColor(getResources().getColor(R.color.right_normal));
            }
        });

        // A tap on the popup's own root, outside the list rows, closes it.
        areaPopupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopup.dismiss();
            }
        });

        // Flags the picked row 1 and every other row 2, stores its id and name, and reloads page 1
        // with the new filter before closing the popup.
        areaListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < areaItems.size(); i++) {
                    if (i == position) {
                        areaItems.get(i).setIsFlag(1);
                    } else {
                        areaItems.get(i).setIsFlag(2);
                    }
                }

                // areaId changes only here. loadAreaList leaves it as it is even though it flags
                // the first row.
                areaId = areaItems.get(position).area_id;

                areaText.setText(areaItems.get(position).area_name);

                // 刷新数据
                chartFooterText.setText(FooterText.LOADING);
                // loadChartList also resets searchPage, so the new filter always starts from page
                // 1.
                loadChartList();

                areaPopup.dismiss();
            }
        });

        // Focus, outside touch and a non-null background drawable together let a touch outside or
        // the back key dismiss the popup; older Android versions need the background for that.
        areaPopup.setFocusable(true);
        areaPopup.setOutsideTouchable(true);
        areaPopup.setBackgroundDrawable(new BitmapDrawable());
        // Drops down from the tab that was tapped, with no offset.
        areaPopup.showAsDropDown(parent, 0, 0);
    }

    // 加载区域列表
    private void loadAreaList() {
        // Posts an empty map to getChartsAreaList. For result id 1 with rows, it replaces
        // areaItems, flags the first row as chosen and shows the list. The popup spinner hides on
        // any successful reply.
        HashMap<String, Object> map = new HashMap<String, Object>();

        String jsonString = RequestEncoder.encode(ServiceInterface.getChartsAreaList, map);
        ApiClient.postAsync(jsonString, ServiceInterface.getChartsAreaList,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String string) {
                        super.onSuccess(string);

                        areaPopupProgress.setVisibility(View.GONE);

                        String jsonString = "";
                        if (!TextUtils.isEmpty(string)) {
                            jsonString = RequestEncoder.decode(string);
                        } else {
                            jsonString = string;
                        }

                        ResultBO resultBO = ApiHelper.fromJson(jsonString, ResultBO.class);
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                List<DefaultBO> typeList = ApiHelper.fromJsonList(
                                        resultBO.getResultData(),
                                        new TypeToken<List<DefaultBO>>() {
                                        }.getType());
                                if (typeList != null && typeList.size() > 0) {
                                    // 刷新数据
                                    areaItems.clear();
                                    areaItems.addAll(typeList);
                                    // Only the first row is flagged here, and areaId is not set,
                                    // so the request filter stays as it was until a row is tapped.
                                    areaItems.get(0).setIsFlag(1);
                                    areaAdapter.notifyDataSetChanged();
                                    areaListView.setVisibility(View.VISIBLE);
                                } else {
                                    UiUtils.showMessage(CoinChartsFragment.this,
                                            resultBO.getResultMsg());
                                }
                            } else if (resultBO.getResultId() == 0) {
                                UiUtils.showMessage(CoinChartsFragment.this,
                                        resultBO.getResultMsg());
                            } else if (resultBO.getResultId() == -10) {
                                UiUtils.showMessage(CoinChartsFragment.this,
                                        resultBO.getResultMsg());
                                UiUtils.startIntent(CoinChartsFragment.this, new Intent(
                                        CoinChartsFragment.this, Login.class));
                            }
                        } else {
                            // Reached when the body could not be parsed into a ResultBO.
                            UiUtils.showMessage(CoinChartsFragment.this, "无网络");
                        }
                    }
                });
    }

    // 显示商家分类
    @SuppressLint("InflateParams")
    private void showCategoryPopup(View parent) {
        // Same pattern as showAreaPopup for the category filter: popup, list and adapter are built
        // once, loadCategoryList runs on that first call, and the listeners are replaced on every
        // call.
        if (categoryPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            categoryPopupView = inflater.inflate(R.layout.pop_list, null);

            categoryPopupProgress = (ProgressBar) categoryPopupView.findViewById(R.id.pop_pb);

            categoryListView = (ListView) categoryPopupView.findViewById(R.id.listview);
            categoryAdapter = new PopListAdapter(this, categoryItems, 2);
            categoryListView.setAdapter(categoryAdapter);

            categoryPopup = new PopupWindow(categoryPopupView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            loadCategoryList();
        }

        // Highlight while open; the dismiss listener restores the normal look.
        categoryArrow.setBackgroundResource(R.drawable.filterbar_up);
        categoryText.setTextColor(getResources().getColor(R.color.orange));

        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                categoryArrow.setBackgroundResource(R.drawable.filterbar_down);
                categoryText.setTextColor(getResources().getColor(R.color.right_normal));
            }
        });

        categoryPopupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryPopup.dismiss();
            }
        });

        // Flags the picked row 1 and the others 2, then stores category_id and category_name
        // before reloading page 1.
        categoryListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < categoryItems.size(); i++) {
                    if (i == position) {
                        categoryItems.get(i).setIsFlag(1);
                    } else {
                        categoryItems.get(i).setIsFlag(2);
                    }
                }

                // categoryId changes only here and is sent with every later search request,
                // including next pages.
                categoryId = categoryItems.get(position).category_id;

                categoryText.setText(categoryItems.get(position).category_name);

                // 刷新数据
                chartFooterText.setText(FooterText.LOADING);
                loadChartList();

                categoryPopup.dismiss();
            }
        });

        categoryPopup.setFocusable(true);
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setBackgroundDrawable(new BitmapDrawable());
        categoryPopup.showAsDropDown(parent, 0, 0);
    }

    // 加载商家分类列表
    private void loadCategoryList() {
        // Posts an empty map to getChartsCategoryList. For result id 1 with rows, it replaces
        // categoryItems and flags the first row. Result ids 0 and -10 show the server message, and
        // -10 also opens Login.
        HashMap<String, Object> map = new HashMap<String, Object>();

        String jsonString = RequestEncoder.encode(ServiceInterface.getChartsCategoryList, map);
        ApiClient.postAsync(jsonString, ServiceInterface.getChartsCategoryList,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String string) {
                        super.onSuccess(string);

                        categoryPopupProgress.setVisibility(View.GONE);

                        String jsonString = "";
                        if (!TextUtils.isEmpty(string)) {
                            jsonString = RequestEncoder.decode(string);
                        } else {
                            jsonString = string;
                        }

                        ResultBO resultBO = ApiHelper.fromJson(jsonString, ResultBO.class);
                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                List<DefaultBO> typeList = ApiHelper.fromJsonList(
                                        resultBO.getResultData(),
                                        new TypeToken<List<DefaultBO>>() {
                                        }.getType());
                                if (typeList != null && typeList.size() > 0) {
                                    // 刷新数据
                                    categoryItems.clear();
                                    categoryItems.addAll(typeList);
                                    // As with areas, only the flag is set; categoryId keeps its
                                    // value until a row is tapped.
                                    categoryItems.get(0).setIsFlag(1);
                                    categoryAdapter.notifyDataSetChanged();
                                    categoryListView.setVisibility(View.VISIBLE);
                                } else {
                                    UiUtils.showMessage(CoinChartsFragment.this,
                                            resultBO.getResultMsg());
                                }
                            } else if (resultBO.getResultId() == 0) {
                                UiUtils.showMessage(CoinChartsFragment.this,
                                        resultBO.getResultMsg());
                            } else if (resultBO.getResultId() == -10) {
                                UiUtils.showMessage(CoinChartsFragment.this,
                                        resultBO.getResultMsg());
                                UiUtils.startIntent(CoinChartsFragment.this, new Intent(
                                        CoinChartsFragment.this, Login.class));
                            }
                        } else {
                            UiUtils.showMessage(CoinChartsFragment.this, "无网络");
                        }
                    }
                });
    }

    // 显示排序下拉
    @SuppressLint("InflateParams")
    private void showSortPopup(View parent) {
        // Same pattern as the other popups, but the options are built locally by loadSortOptions,
        // not fetched.
        if (sortPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            sortPopupView = inflater.inflate(R.layout.pop_list, null);

            sortPopupProgress = (ProgressBar) sortPopupView.findViewById(R.id.pop_pb);

            sortListView = (ListView) sortPopupView.findViewById(R.id.listview);
            sortAdapter = new PopListAdapter(this, sortItems, 0);
            sortListView.setAdapter(sortAdapter);

            sortPopup = new PopupWindow(sortPopupView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            loadSortOptions();
        }

        // Highlight while open; the dismiss listener restores the normal look.
        sortArrow.setBackgroundResource(R.drawable.filterbar_up);
        sortText.setTextColor(getResources().getColor(R.color.orange));

        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sortArrow.setBackgroundResource(R.drawable.filterbar_down);
                sortText.setTextColor(getResources().getColor(R.color.right_normal));
            }
        });

        sortPopupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
            }
        });

        sortListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flags the picked row 1 and the others 2, then stores its id and label and
                // reloads page 1.
                for (int i = 0; i < sortItems.size(); i++) {
                    if (i == position) {
                        sortItems.get(i).setIsFlag(1);
                    } else {
                        sortItems.get(i).setIsFlag(2);
                    }
                }

                // The id is the one given in loadSortOptions. Example: picking the third row sets
                // sortId to 3 and the tab label to that row's name.
                sortId = sortItems.get(position).getId();

                sortText.setText(sortItems.get(position).getName());

                // 刷新数据
                chartFooterText.setText(FooterText.LOADING);
                loadChartList();

                sortPopup.dismiss();
            }
        });

        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.showAsDropDown(parent, 0, 0);
    }

    // 装载排序项
    private void loadSortOptions() {

        // Appends four fixed options with ids 1 to 4 in display order and shows them at once. It
        // appends rather than replaces, so it relies on showSortPopup calling it only when the
        // popup is first built, or the rows would repeat.
        DefaultBO defaultBO = new DefaultBO();
        defaultBO.setName("按关注人数");
        defaultBO.setId(1);
        sortItems.add(defaultBO);

        defaultBO = new DefaultBO();
        defaultBO.setName("按最新活动");
        defaultBO.setId(2);
        sortItems.add(defaultBO);

        defaultBO = new DefaultBO();
        defaultBO.setName("按好评度");
        defaultBO.setId(3);
        sortItems.add(defaultBO);

        defaultBO = new DefaultBO();
        defaultBO.setName("按惠币数");
        defaultBO.setId(4);
        sortItems.add(defaultBO);

        // 隐藏加载提示
        sortPopupProgress.setVisibility(View.GONE);
        // 显示排序选项
        sortListView.setVisibility(View.VISIBLE);
        // 通知数据更新
        sortAdapter.notifyDataSetChanged();
    }

    // 加载关键词
    private void loadHotKeywords() {
        // Posts an empty map to getHotKeyword. For result id 1, resultData is a KeywordBO whose
        // name list replaces keywords and is shown in the grid. An empty list leaves keywords
        // empty, so the next panel opening asks again.
        HashMap<String, Object> map = new HashMap<String, Object>();
        String jsonString = RequestEncoder.encode(ServiceInterface.getHotKeyword, map);
        ApiClient.postAsync(jsonString, ServiceInterface.getHotKeyword,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);

                        // gridProgress is hidden and the body decoded only when the body is
                        // non-empty. An empty body is parsed as it is.
                        if (!TextUtils.isEmpty(s)) {
                            gridProgress.setVisibility(View.GONE);
                            s = RequestEncoder.decode(s);
                        }

                        ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);

                        if (resultBO != null) {
                            if (resultBO.getResultId() == 1) {
                                KeywordBO keywordBO = ApiHelper.fromJson(resultBO.getResultData(),
                                        KeywordBO.class);
                                // Both a missing and an empty name list show the no-data message
                                // and leave the grid as it was.
                                if (keywordBO != null && keywordBO.getKeywordName() != null
                                        && keywordBO.getKeywordName().size() > 0) {
                                    keywords.clear();
                                    keywords.addAll(keywordBO.getKeywordName());
                                    // 通知数据更新
                                    keywordAdapter.notifyDataSetChanged();
                                    // 显示关键字
                                    keywordGrid.setVisibility(View.VISIBLE);
                                } else {
                                    UiUtils.showMessage(CoinChartsFragment.this, "暂无数据");
                                }
                            } else if (resultBO.getResultId() == 0) {
                                UiUtils.showMessage(CoinChartsFragment.this,
                                        resultBO.getResultMsg());
                            } else if (resultBO.getResultId() == -10) {
                                UiUtils.showMessage(CoinChartsFragment.this,
                                        resultBO.getResultMsg());
                                UiUtils.startIntent(CoinChartsFragment.this, new Intent(
                                        CoinChartsFragment.this, Login.class));
                            }
                        } else {
                            // Reached when the body could not be parsed into a ResultBO.
                            UiUtils.showMessage(CoinChartsFragment.this, "无网络");
                        }
                    }
                });
    }

    /**
     * Checks for a next page only when scrolling stops, and only if the last visible position is
     * the last one the list counts. ListView's count includes the footer, so the check fires once
     * the footer is in view. Example: 10 rows plus the footer give a count of 11, so it fires when
     * position 10 is visible.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // 判断是否滚到最底部
            if (view.getId() == R.id.discont_lv) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 判断是否有无更多文案
                    if (!chartFooterText.getText().toString().trim().equals(FooterText.NO_MORE)
                            && loadingMore == 0) {
                        // 加载更多数据
                        searchPage++;
                        // The footer is shown before the task starts. The task reads searchPage
                        // when it runs, so after page 1 this asks for page 2.
                        chartFooterLayout.setVisibility(View.VISIBLE);
                        chartFooterProgress.setVisibility(View.VISIBLE);
                        // 加载数据
                        new KeywordSearchTask(searchEdit.getText().toString().trim()).execute();
                        // Set after execute. onPostExecute runs later on this thread, so it cannot
                        // clear the flag before this line.
                        loadingMore = 1;
                    }
                }
            } else if (view.getId() == R.id.discont_lv_new) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 判断是否有无更多文案
                    if (!groupFooterText.getText().toString().trim().equals(FooterText.NO_MORE)
                            && loadingMore == 0) {
                        // 加载更多数据
                        groupPage++;
                        // The task reads groupPage when it runs, so after page 1 this asks for
                        // page 2.
                        groupFooterLayout.setVisibility(View.VISIBLE);
                        groupFooterProgress.setVisibility(View.VISIBLE);
                        // 加载数据
                        new GroupChartsTask().execute();
                        loadingMore = 1;
                    }
                }
            }
        }
    }

    /**
     * Required by OnScrollListener. All paging is decided in onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    // 搜索关键词
    private class KeywordSearchTask extends AsyncTask<Object, Void, ResultBO> {
        /**
         * Search text captured when the task is built. The filter ids and searchPage are read
         * later, in doInBackground.
         */
        String keyword;
        /**
         * Copied from searchLoads when the task object is built on the UI thread. onPostExecute
         * compares it with the current count to see whether loadChartList ran in the meantime.
         */
        private final int generation = searchLoads;

        public KeywordSearchTask(String s) {
            keyword = s;
        }

        /**
         * Builds the same request as loadChartList but with the captured keyword and the current
         * searchPage, and posts it synchronously on the background thread. The reply is parsed
         * straight into a ResultBO.
         */
        @Override
        protected ResultBO doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            if (App.currentUser != null) {
                map.put("uid", App.currentUser.getUserId());
            }
            // Read at run time, so a filter changed after the task was built but before it runs is
            // already used here.
            map.put("areaId", areaId);
            map.put("categoryId", categoryId);
            map.put("sortId", sortId);
            if (!TextUtils.isEmpty(keyword)) {
                map.put("keyword", keyword);
            } else {
                map.put("keyword", "");
            }
            map.put("page", searchPage);
            map.put("prePage", 10);

            String jsonString = RequestEncoder.encode(ServiceInterface.getChartsList, map);
            jsonString = ApiClient.postSync(jsonString, ServiceInterface.getChartsList);
            ResultBO resultBO = ApiHelper.fromJson(jsonString, ResultBO.class);
            return resultBO;
        }

        /**
         * loadingMore is cleared before the generation check, so even a reply that gets thrown
         * away frees paging for both lists. Rows are added to the end of the list, not swapped in.
         */
        @Override
        protected void onPostExecute(ResultBO resultBO) {
            super.onPostExecute(resultBO);
            loadingMore = 0;
            if (generation != searchLoads) {
                return;
            }
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {
                    List<CoinChartsBO> chartList = ApiHelper.fromJsonList(
                            resultBO.getResultData(), new TypeToken<List<CoinChartsBO>>() {
                            }.getType());
                    if (chartList != null && chartList.size() > 0) {
                        // Added after the rows already shown, on the list object chartAdapter
                        // holds.
                        searchResults.addAll(chartList);
                        chartAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page sets NO_MORE, which stops both the scroll and the footer
                        // tap from paging until loadChartList resets the text.
                        chartFooterProgress.setVisibility(View.GONE);
                        chartFooterText.setText(FooterText.NO_MORE);
                    }
                } else if (resultBO.getResultId() == 0) {
                    chartFooterProgress.setVisibility(View.GONE);
                    chartFooterText.setText(FooterText.NO_MORE);
                } else if (resultBO.getResultId() == -10) {
                    // Shows the server message and opens Login; the footer text is not changed, so
                    // paging can be tried again.
                    UiUtils.showMessage(CoinChartsFragment.this, resultBO.getResultMsg());
                    UiUtils.startIntent(CoinChartsFragment.this, new Intent(CoinChartsFragment.this,
                            Login.class));
                }
            } else {
                // A reply that cannot be parsed also sets NO_MORE, so after a network error paging
                // stops until the next reload.
                chartFooterProgress.setVisibility(View.GONE);
                chartFooterText.setText(FooterText.NO_MORE);
                UiUtils.showMessage(CoinChartsFragment.this, "网络刚才在开小差，检查后再试吧");
            }
        }
    }

    // 百宝箱组加载更多
    private class GroupChartsTask extends AsyncTask<Object, Void, ResultBO> {
        /**
         * Copied from groupLoads when the task is built. A later loadGroupCharts raises
         * groupLoads, and this task's reply is then thrown away.
         */
        private final int generation = groupLoads;

        /**
         * Sends group_id, the current groupPage and a page size of 10 synchronously on the
         * background thread.
         */
        @Override
        protected ResultBO doInBackground(Object... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The request uses the current groupId and groupPage at run time. loadGroupCharts resets
            // groupPage to 1 for the first page.
            map.put("group_id", groupId);
            map.put("page", groupPage);
            map.put("prePage", 10);
            String jsonString = RequestEncoder.encode(ServiceInterface.getChartsListByGroup, map);
            jsonString = ApiClient.postSync(jsonString, ServiceInterface.getChartsListByGroup);
            ResultBO resultBO = ApiHelper.fromJson(jsonString, ResultBO.class);
            return resultBO;
        }

        /**
         * Same flow as KeywordSearchTask.onPostExecute for the group list. loadingMore is freed
         * first, then a reply from an older batch is dropped, and rows are added to the end of
         * chartList.
         */
        @Override
        protected void onPostExecute(ResultBO resultBO) {
            super.onPostExecute(resultBO);
            loadingMore = 0;
            if (generation != groupLoads) {
                return;
            }
            if (resultBO != null) {
                if (resultBO.getResultId() == 1) {
                    CoinChartsGroupBO chartsGroupBO = ApiHelper.fromJson(resultBO.getResultData(),
                            CoinChartsGroupBO.class);
                    if (chartsGroupBO != null) {
                        if (chartsGroupBO.chart_list != null
                                && chartsGroupBO.chart_list.size() > 0) {
                            // 刷新
                            chartList.addAll(chartsGroupBO.chart_list);
                            // chartList is the list groupAdapter holds, so this redraws the added
                            // rows.
                            groupAdapter.notifyDataSetChanged();
                        } else {
                            groupFooterProgress.setVisibility(View.GONE);
                            groupFooterText.setText(FooterText.NO_MORE);
                        }
                    } else {
                        // A body that does not parse into a group is treated as the end of the
                        // list.
                        groupFooterProgress.setVisibility(View.GONE);
                        groupFooterText.setText(FooterText.NO_MORE);
                    }
                } else if (resultBO.getResultId() == 0) {
                    groupFooterProgress.setVisibility(View.GONE);
                    groupFooterText.setText(FooterText.NO_MORE);
                } else if (resultBO.getResultId() == -10) {
                    UiUtils.showMessage(CoinChartsFragment.this, resultBO.getResultMsg());
                    UiUtils.startIntent(CoinChartsFragment.this, new Intent(CoinChartsFragment.this,
                            Login.class));
                }
            } else {
                // A reply that cannot be parsed sets NO_MORE and shows the network message; only
                // the back button resets this footer text.
                groupFooterProgress.setVisibility(View.GONE);
                groupFooterText.setText(FooterText.NO_MORE);
                UiUtils.showMessage(CoinChartsFragment.this, "网络刚才在开小差，检查后再试吧");
            }
        }
    }

}
