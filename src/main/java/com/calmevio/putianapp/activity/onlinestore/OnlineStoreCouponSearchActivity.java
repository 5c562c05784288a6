/*
 * Runs the coupon search screen. It first shows a grid of hot keywords, then a filtered, paged
 * coupon list once a search starts. initView binds the views and requests the hot keywords; if the
 * launching intent carried a keyword, it also puts that keyword in the search box and loads page
 * one at once. loadFirstPage fetches page one asynchronously and replaces the list, while
 * scrolling to the footer or tapping it starts a SearchTask that fetches the next page on a worker
 * thread and appends it. The area, category and sort popups each write one filter field (areaId,
 * categoryId or sortId), reset the footer and reload page one. Every request reads those three
 * fields together with the trimmed search-box text, so they act as the screen's shared query
 * state.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.adapter.AreaAdapter2;
import com.calmevio.putianapp.adapter.CategoryNewAdapter;
import com.calmevio.putianapp.adapter.DiscountAdapter;
import com.calmevio.putianapp.adapter.KeywordAdapter;
import com.calmevio.putianapp.adapter.PopListNewAdapter;
import com.calmevio.putianapp.adapter.SubAreaAdapter;
import com.calmevio.putianapp.adapter.SubAreaNewAdapter;
import com.calmevio.putianapp.adapter.SubCategoryNewAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.AreaBO;
import com.calmevio.putianapp.model.CategoryBO;
import com.calmevio.putianapp.model.DefaultBO;
import com.calmevio.putianapp.model.DiscountBO;
import com.calmevio.putianapp.model.KeywordBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.SubAreaBO;
import com.calmevio.putianapp.model.SubCategoryBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 优惠券搜索页面
 *
 */
public class OnlineStoreCouponSearchActivity extends BaseActivity implements OnClickListener {
    // 活动
    private Activity activity;
    // 当前选中的位置
    private int selectedIndex;
    /**
     * Areas shown in the left column of the area popup, each carrying its own sub-area list. The
     * list is filled in place by loadAreasForPopup, which replaces it, or by loadAreas, which
     * appends to it, so the adapter that wraps it sees the change after a notify.
     */
    private List<AreaBO> areas = new ArrayList<AreaBO>();
    /**
     * Right column of the area popup. It is refilled from the sub-areas of whichever area is
     * tapped, and is seeded with the first sub-area of the first area when the popup is first
     * filled.
     */
    private List<SubAreaBO> subAreas = new ArrayList<SubAreaBO>();
    /**
     * Four fixed entries added by showTitlePopup the first time it builds its popup; only the
     * first starts with its click flag set.
     */
    private List<SubAreaBO> titleOptions = new ArrayList<SubAreaBO>();
    /**
     * Categories shown in the left column of the category popup, each with its own sub-category
     * list; filled in place so the adapter built on it stays valid.
     */
    private List<CategoryBO> categories = new ArrayList<CategoryBO>();
    /**
     * Right column of the category popup, refilled from the tapped category's sub-categories and
     * seeded with the first sub-category of the first category.
     */
    private List<SubCategoryBO> subCategories = new ArrayList<SubCategoryBO>();
    // 区域adapter
    private AreaAdapter2 areaAdapter;
    // 二级区域adapter
    private SubAreaNewAdapter subAreaAdapter;
    // 分类adapter
    private CategoryNewAdapter categoryAdapter;
    // 子分类adapter
    private SubCategoryNewAdapter subCategoryAdapter;
    /**
     * Three sort labels added by fillSortOptions; the index of the tapped label, not its text,
     * decides the sortId sent to the server.
     */
    private List<DefaultBO> sortOptions = new ArrayList<DefaultBO>();
    // 区域id
    private int areaId;
    // 子类id
    private int categoryId;
    // 排序id
    private int sortId = 2;
    // 当前页
    private int page = 1;
    // 是否正在加载
    private int loadingMore = 0;
    // 当前分页任务
    private SearchTask searchTask;
    // 关键字
    private String keyword;
    // 热门关键字
    private List<String> keywords = new ArrayList<String>();
    // 关键字类型
    private int searchType = 0;
    // 优惠列表
    private List<DiscountBO> coupons = new ArrayList<DiscountBO>();
    public long lastClickTime = 0;
    /**
     * Each popup is created on its first show and kept, so its adapters and item listeners are
     * built once and only the filter-bar styling and positioning run on later shows.
     */
    private PopupWindow titlePopup;
    private PopupWindow categoryPopup;
    private PopupWindow areaPopup;
    private PopupWindow sortPopup;
    /**
     * Root view of the title popup; a tap on it outside the list closes the popup.
     */
    private View titlePopupView;
    private ListView titleList;
    /**
     * leftList and rightList are reassigned by whichever two-column popup (area or category) was
     * built most recently. Each popup's item listeners were attached to its own lists when it was
     * built, so they keep working after the fields move on.
     */
    private ListView leftList;
    private ListView rightList;
    private ListView sortList;
    /**
     * Adapter over sortOptions, created together with the sort popup.
     */
    private PopListNewAdapter sortAdapter;
    /**
     * Adapter over coupons; loadFirstPage and handleResult change coupons in place and then notify
     * this adapter.
     */
    private DiscountAdapter couponAdapter;
    // 排序文本
    private TextView sortText;
    // 分类文本
    private TextView categoryText;
    // 区域文本
    private TextView areaText;
    // 排序箭头
    private ImageView sortArrow;
    // 分类图标
    private ImageView categoryArrow;
    // 区域图标
    private ImageView areaArrow;
    /**
     * Like leftList and rightList, these point at the views of the most recently built popup. Each
     * popup loader hides popProgress and reveals popListLayout once its data arrives.
     */
    private LinearLayout popListLayout;
    private ProgressBar popProgress;
    // 底部
    private View footerView;
    // 底部布局
    private LinearLayout footerLayout;
    // footer进度
    private ProgressBar footerProgress;
    // footer文本
    private TextView footerText;
    // 优惠列表
    private ListView couponList;
    private TextView emptyText;
    // 搜索内容
    private EditText searchEdit;
    // 清除按钮
    private ImageView clearButton;
    // content布局
    private LinearLayout contentLayout;
    // 联系客服按钮
    private ImageButton phoneButton;
    /**
     * 分类布局
     */
    private RelativeLayout categoryLayout;
    /**
     * 区域布局
     */
    private RelativeLayout areaLayout;
    /**
     * 默认布局
     */
    private RelativeLayout defaultLayout;
    /**
     * 热门词汇网格
     */
    private GridView hotKeywordGrid;
    /**
     * Adapter over keywords; loadHotKeywords refills that list in place and notifies it.
     */
    private KeywordAdapter hotKeywordAdapter;
    /**
     * 网格布局
     */
    private RelativeLayout gridLayout;
    /**
     * Spinner over the keyword grid, hidden once the hot-keyword reply has a non-empty body.
     */
    private ProgressBar gridProgress;
    /**
     * 无数据布局
     */
    private RelativeLayout noDataLayout;
    /**
     * Loading indicator that loadFirstPage shows in place of the list. The reply then swaps it for
     * the list, or for noDataLayout when there are no results.
     */
    private LinearLayout progressLayout;

    /**
     * Called by the base activity to build the screen. The screen starts in keyword-grid mode,
     * with the grid visible and the content hidden, and switches to list mode only when the
     * intent's keyword extra is non-empty.
     */
    @Override
    protected void initView() {
        // The layout must be set before bindViews looks up the views, and activity must be
        // assigned before the adapters are built with it.
        setContentView(R.layout.activity_online_store_coupon_search);
        activity = this;
        // 获取Intent传过来的关键字
        keyword = getIntent().getStringExtra("keyword");
        bindViews();
        // Requests the hot keywords. The grid keeps its spinner and stays empty until the reply
        // arrives.
        if (keywords != null) {
            loadHotKeywords();
        } else {
            gridProgress.setVisibility(View.GONE);
            hotKeywordAdapter.notifyDataSetChanged();
        }
        // Keyword-grid mode is the default state, set before the intent keyword is checked.
        gridLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        // A keyword passed in by the caller skips the grid. It is written into the search box
        // because loadFirstPage reads the keyword from the box, not from the field.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            gridLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            loadFirstPage();
        }
    }

    /**
     * Looks up every view of the main layout and wires its listeners. searchEdit and clearButton
     * are assigned before the text watcher that uses them. footerView is added before
     * couponList.setAdapter, an order ListView required before Android 4.4. bindViews runs after
     * setContentView and after activity is set, so the lookups and adapters have what they need.
     */
    private void bindViews() {
        // 返回按钮
        findViewById(R.id.onlineStore_coupon_search_title_imageback).setOnClickListener(this);
        // 搜索按钮
        findViewById(R.id.onlineStore_coupon_search_text_search).setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.onlineStore_coupon_search_title_image_clear);
        searchEdit = (EditText) findViewById(R.id.onlineStore_coupon_search_title_edit);
        // 清除按钮
        clearButton.setOnClickListener(this);
        // 搜索框监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text. Emptying the box
                // through the clear button fires this watcher, which hides the button again.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 进度布局
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        // 无数据布局
        noDataLayout = (RelativeLayout) findViewById(R.id.layout_no_data);
        // 联系客服按钮
        phoneButton = (ImageButton) findViewById(R.id.ib_phone);
        phoneButton.setOnClickListener(this);
        // 网格布局
        gridLayout = (RelativeLayout) findViewById(R.id.gridview_layout);
        gridProgress = (ProgressBar) findViewById(R.id.gridview_pb);
        // 网格
        hotKeywordGrid = (GridView) findViewById(R.id.gridview);
        // The adapter shares the keywords list, so refilling that list in place and notifying the
        // adapter updates the grid.
        hotKeywordAdapter = new KeywordAdapter(activity, keywords);
        hotKeywordGrid.setAdapter(hotKeywordAdapter);
        hotKeywordGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a hot keyword copies it into the search box and runs a fresh page-one
                // search with the current area, category and sort filters.
                searchEdit.setText(keywords.get(position));
                // 光标放在文字后面
                searchEdit.setSelection(searchEdit.getText().toString().length());
                // Resetting the footer to LOADING lifts any NO_MORE stop left by an earlier
                // search, so paging works for the new results.
                footerText.setText(FooterText.LOADING);
                loadFirstPage();
                // 收起键盘
                UiUtils.hideKeyboard(view);
                gridLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
        // 主体布局
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        // 区域布局
        areaLayout = (RelativeLayout) findViewById(R.id.area_layout);
        areaArrow = (ImageView) findViewById(R.id.iv_area);
        // 分类布局
        categoryLayout = (RelativeLayout) findViewById(R.id.category_layout);
        categoryArrow = (ImageView) findViewById(R.id.iv_category);
        // 默认布局
        defaultLayout = (RelativeLayout) findViewById(R.id.default_layout);
        sortArrow = (ImageView) findViewById(R.id.iv_default);
        categoryText = (TextView) findViewById(R.id.category);
        areaText = (TextView) findViewById(R.id.area);
        sortText = (TextView) findViewById(R.id.default_tv);
        // 优惠列表
        couponList = (ListView) findViewById(R.id.discont_lv);
        footerView = LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        // The footer is the last row of the list, so getCount() includes it and the scroll check
        // below treats reaching it as reaching the end.
        couponList.addFooterView(footerView);
        // 添加滑动监听
        couponList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the footer row visible. For example, 10 coupons
                // plus the footer give getCount() 11, so the footer sits at position 10 and
                // reaching it triggers the next page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // The footer text doubles as the end-of-data marker. Once it reads
                    // FooterText.NO_MORE, neither scrolling nor tapping the footer requests
                    // another page until a filter change or a new search sets it back to LOADING.
                    if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE)) {
                        // loadingMore is 0 when idle and 1 while a SearchTask runs. It is cleared
                        // at the end of handleResult or when a new search drops the task, so only
                        // one page request is in flight at a time.
                        if (loadingMore == 0) {
                            // page is advanced before the task is created, and doSearch reads the
                            // field when it runs. After page one, the first scroll to the end
                            // therefore requests page 2.
                            page++;
                            footerLayout.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                            // The task captures the trimmed box text now, so editing the box while
                            // it runs does not change this request.
                            searchTask = new SearchTask(searchEdit.getText().toString().trim());
                            searchTask.execute();
                            loadingMore = 1;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The adapter holds the same coupons list that loadFirstPage replaces and handleResult
        // extends.
        couponAdapter = new DiscountAdapter(activity, coupons);
        couponList.setAdapter(couponAdapter);
        // 跳转
        couponList.setOnItemClickListener(new OnItemClickListener() {
            // Kept as a field of the listener rather than a local, so it holds the intent built by
            // the last matched click until the next match replaces it.
            private Intent intent = null;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes coupons directly. The category id chooses the target
                // screen, and each target receives the discount id under the same extra key.
                DiscountBO discount = coupons.get(position);
                // 代金券
                if (discount.getCategoryId() == 1) {
                    intent = new Intent(activity, OnlineStoreCouponDetailActivity.class);
                    intent.putExtra("discountId", discount.getId());
                } else if (discount.getCategoryId() == 2) {
                    // 团购
                    intent = new Intent(activity, GrouponInfo.class);
                    intent.putExtra("discountId", discount.getId());
                } else if (discount.getCategoryId() == 3) {
                    // 活动
                    intent = new Intent(activity, OnlineStoreActiveInfo.class);
                    intent.putExtra("discountId", discount.getId());
                }
                UiUtils.startIntent(activity, intent);
            }
        });
        // 点击加载更多监听
        footerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A footer tap requests the next page unless NO_MORE is showing. Like scrolling,
                // it checks and sets loadingMore.
                if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE) && loadingMore == 0) {
                    page++;
                    // Unlike the scroll path, this path does not touch footerLayout's visibility;
                    // it shows the spinner and sets the text back to LOADING before starting the
                    // task.
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText(FooterText.LOADING);
                    // 异步加载数据
                    searchTask = new SearchTask(searchEdit.getText().toString().trim());
                    searchTask.execute();
                    loadingMore = 1;
                }
            }
        });
        areaLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
    }

    /**
     * 加载代金券列表数据
     */
    private void loadFirstPage() {
        // 重置页码
        page = 1;
        // A page task still running is cancelled without interrupting its thread. A cancelled
        // AsyncTask never calls onPostExecute, so its page is not appended to the new results.
        if (searchTask != null) {
            searchTask.cancel(false);
        }
        // Clearing the flag here lets the next scroll or footer tap start paging for the new
        // query, even though the cancelled task never reaches handleResult to clear it.
        loadingMore = 0;
        // Hides the list and the no-data layout behind the spinner until the reply decides which
        // of them returns.
        progressLayout.setVisibility(View.VISIBLE);
        couponList.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        // Request parameters are the three filter ids, the location held by App, page 1 and a page
        // size of 10. areaId and categoryId stay 0 until a popup selection sets them, while sortId
        // starts at 2, the id of the first sort option.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("areaId", areaId);
        map.put("categoryId", categoryId);
        map.put("sortId", sortId);
        // 当前经度
        map.put("currentLng", App.longitude);
        // 当前纬度
        map.put("currentLat", App.latitude);
        map.put("page", page);
        map.put("prePage", 10);
        // 如果关键字不为空
        keyword = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        }
        // The parameter map is encoded for the endpoint. The handler is created on the UI thread,
        // where the async-http library delivers its callbacks, so the callbacks update views
        // directly.
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getCouponList, map),
                ServiceInterface.getCouponList, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String responseBody) {
                        super.onSuccess(responseBody);
                        // Only a non-empty body is decoded and brings the list back into view. An
                        // empty body leaves the spinner showing and is passed to fromJson
                        // unchanged.
                        if (!TextUtils.isEmpty(responseBody)) {
                            progressLayout.setVisibility(View.GONE);
                            couponList.setVisibility(View.VISIBLE);
                            responseBody = RequestEncoder.decode(responseBody);
                        }
                        ResultBO result = ApiHelper.fromJson(responseBody, ResultBO.class);
                        if (result != null) {
                            // 成功
                            if (result.getResultId() == 1) {
                                List<DiscountBO> list = ApiHelper.fromJsonList(
                                        result.getResultData(), new TypeToken<List<DiscountBO>>() {
                                        }.getType());
                                // A successful first page replaces the whole list and scrolls back
                                // to the top. An empty success clears the list and shows the no-data layout.
                                if (list != null && list.size() > 0) {
                                    coupons.clear();
                                    coupons.addAll(list);
                                    couponAdapter.notifyDataSetChanged();
                                    couponList.setSelection(0);
                                } else {
                                    coupons.clear();
                                    couponAdapter.notifyDataSetChanged();
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                                // 没有数据时
                            } else if (result.getResultId() == 0) {
                                couponList.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                                // 登录失效
                            } else if (result.getResultId() == -10) {
                                UiUtils.showMessage(activity, result.getResultMsg());
                                UiUtils.startIntent(activity, new Intent(activity, Login.class));
                                UiUtils.closeActivity(activity);
                            }
                        }
                    }

                    // On a request failure only the spinner is hidden. The list stays hidden and
                    // noDataLayout is not shown, so the content area is left blank.
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        progressLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 展示分类弹窗
     *
     * @param anchor 分类布局
     */
    @SuppressLint("NewApi")
    private void showCategoryPopup(View anchor) {
        // The popup, its adapters and its listeners are built once. Later calls only switch the
        // filter bar to its open style and show the popup again.
        if (categoryPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the same two-column layout as the area popup. It also points the shared
            // popProgress, popListLayout, leftList and rightList fields at this popup's views.
            View popupView = layoutInflater.inflate(R.layout.pop_sides_list_new, null);
            // Full-screen size with a translucent background, so the space below the lists shows
            // as a dimmed area that closes the popup when tapped.
            categoryPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            popListLayout = (LinearLayout) popupView.findViewById(R.id.list_layout);
            leftList = (ListView) popupView.findViewById(R.id.left_listview);
            rightList = (ListView) popupView.findViewById(R.id.right_listview);
            categoryAdapter = new CategoryNewAdapter(activity, categories);
            subCategoryAdapter = new SubCategoryNewAdapter(activity, subCategories);
            leftList.setAdapter(categoryAdapter);
            rightList.setAdapter(subCategoryAdapter);
            // Categories are requested only if none are held yet. Otherwise the first sub-category
            // of the first category is marked clicked and shown at once, which needs the first
            // category to have at least one sub-category.
            if (categories.size() == 0) {
                // 加载初始化数据
                loadCategoriesForPopup();
            } else {
                popProgress.setVisibility(View.GONE);
                categoryAdapter.notifyDataSetChanged();
                categories.get(0).getSubCategory().get(0).setClickFlag(1);
                subCategories.add(categories.get(0).getSubCategory().get(0));
                subCategoryAdapter.notifyDataSetChanged();
                popListLayout.setVisibility(View.VISIBLE);
            }
            categoryPopup.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the popup puts back the down arrow and the 0xff3d99df label colour,
                    // undoing the up arrow and orange colour set when it opened.
                    categoryArrow.setBackgroundResource(R.drawable.filterbar_down);
                    categoryText.setTextColor(0xff3d99df);
                }
            });
            leftList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the tapped category with isFlag 1 and every other one with 2, then
                    // shows the tapped category's sub-categories on the right. No search runs
                    // until a sub-category is tapped.
                    for (int i = 0; i < categories.size(); i++) {
                        if (i == position) {
                            categories.get(i).setIsFlag(1);
                        } else {
                            categories.get(i).setIsFlag(2);
                        }
                        categoryAdapter.notifyDataSetChanged();
                    }
                    subCategories.clear();
                    subCategories.addAll(categories.get(position).getSubCategory());
                    subCategoryAdapter.notifyDataSetChanged();
                    // Kept so a later right-column tap can apply the left highlight again. The
                    // area popup writes the same field.
                    selectedIndex = position;
                }
            });
            // Taps on the popup's root, outside both lists, close it.
            popupView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryPopup.dismiss();
                }
            });
            rightList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears the click flag on every sub-category of every category and then sets
                    // it on the tapped one. Only one sub-category is therefore marked across all
                    // categories.
                    for (int i = 0; i < categories.size(); i++) {
                        for (CategoryBO categoryBO : categories) {
                            for (int j = 0; j < categoryBO.getSubCategory().size(); j++) {
                                for (SubCategoryBO subCategoryBO : categoryBO.getSubCategory()) {
                                    subCategoryBO.setClickFlag(0);
                                }
                            }
                        }
                    }
                    subCategories.get(position).setClickFlag(1);
                    // Applies the left highlight again from selectedIndex, the last category
                    // tapped in the left column.
                    for (int i = 0; i < categories.size(); i++) {
                        if (i == selectedIndex) {
                            categories.get(i).setIsFlag(1);
                        } else {
                            categories.get(i).setIsFlag(2);
                        }
                    }
                    categoryAdapter.notifyDataSetChanged();
                    // 刷洗数据
                    page = 1;

                    // 子分类id
                    categoryId = subCategories.get(position).getSubCategoryId();

                    categoryText.setText(subCategories.get(position).getSubCategoryName());

                    // 尾部
                    footerText.setText(FooterText.LOADING);

                    // 初始化网络
                    loadFirstPage();

                    categoryPopup.dismiss();
                }
            });
            // Focusable and outside-touchable, with a background drawable set, so the back key and
            // touches outside the content close the popup.
            categoryPopup.setFocusable(true);
            categoryPopup.setOutsideTouchable(true);
            categoryPopup.setBackgroundDrawable(getResources().getDrawable(R.color.black_40));
        }
        categoryArrow.setBackgroundResource(R.drawable.filterbar_up);
        categoryText.setTextColor(activity.getResources().getColor(R.color.orange));
        // Below API 24 the popup is shown under the anchor as it is. From API 24 on, its height is
        // first cut to the space between the anchor's visible bottom edge and the screen bottom.
        // For example, a 1920-pixel-tall screen with the anchor's bottom at 400 gives a popup 1520
        // pixels tall.
        if (Build.VERSION.SDK_INT < 24) {
            categoryPopup.showAsDropDown(anchor);
        } else {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;// 得到anchor距离屏幕底部的距离
            categoryPopup.setHeight(h);
            categoryPopup.showAsDropDown(anchor);
        }
    }

    /**
     * 加载分类数据
     */
    private void loadCategories() {
        // Fetches categories into the shared list without notifying any adapter. It is called from
        // loadAreas once a non-empty area list has arrived.
        HashMap<String, Object> map = new HashMap<String, Object>();
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getCategoryList, map),
                ServiceInterface.getCategoryList, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseBody) {
                        super.onSuccess(responseBody);
                        if (!TextUtils.isEmpty(responseBody)) {
                            responseBody = RequestEncoder.decode(responseBody);
                        }
                        ResultBO result = ApiHelper.fromJson(responseBody, ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                List<CategoryBO> list = ApiHelper.fromJsonList(result.getResultData(),
                                        new TypeToken<List<CategoryBO>>() {
                                        }.getType());
                                // A non-empty list replaces categories. An empty or unsuccessful
                                // reply leaves the held list as it was.
                                if (list != null && list.size() > 0) {
                                    categories.clear();
                                    categories.addAll(list);
                                }
                                // 登录失效
                            } else if (result.getResultId() == -10) {
                                UiUtils.showMessage(activity, result.getResultMsg());
                                UiUtils.startIntent(activity, new Intent(activity, Login.class));
                            }
                        }
                    }
                });
    }

    /**
     * 加载分类弹窗数据
     */
    private void loadCategoriesForPopup() {
        // Loads categories for an open category popup. It hides the popup's spinner when the body
        // is non-empty, fills the left column, seeds the right column with the first sub-category
        // marked clicked and reveals the lists.
        HashMap<String, Object> map = new HashMap<String, Object>();
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getCategoryList, map),
                ServiceInterface.getCategoryList, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseBody) {
                        super.onSuccess(responseBody);
                        // popProgress is the spinner of whichever popup assigned it last, since
                        // the area, category and sort popups all write this field.
                        if (!TextUtils.isEmpty(responseBody)) {
                            popProgress.setVisibility(View.GONE);
                            responseBody = RequestEncoder.decode(responseBody);
                        }
                        ResultBO result = ApiHelper.fromJson(responseBody, ResultBO.class);
                        if (result != null) {
                            // 成功
                            if (result.getResultId() == 1) {
                                List<CategoryBO> list = ApiHelper.fromJsonList(result.getResultData(),
                                        new TypeToken<List<CategoryBO>>() {
                                        }.getType());
                                if (list != null && list.size() > 0) {
                                    categories.clear();
                                    categories.addAll(list);
                                    categoryAdapter.notifyDataSetChanged();
                                    // Requires the first category in the reply to carry at least
                                    // one sub-category.
                                    categories.get(0).getSubCategory().get(0).setClickFlag(1);
                                    subCategories.add(categories.get(0).getSubCategory().get(0));
                                    subCategoryAdapter.notifyDataSetChanged();
                                    popListLayout.setVisibility(View.VISIBLE);
                                } else {
                                    UiUtils.showMessage(activity, "暂无数据");
                                }
                                // 没有数据
                            } else if (result.getResultId() == 0) {
                                UiUtils.showMessage(activity, result.getResultMsg());
                            } else if (result.getResultId() == -10) {
                                UiUtils.showMessage(activity, result.getResultMsg());
                                UiUtils.startIntent(activity, new Intent(activity, Login.class));
                            }
                        } else {
                            // Reached when the body is empty or cannot be parsed into a ResultBO.
                            UiUtils.showMessage(activity, "无网络");
                        }
                    }
                });
    }

    /**
     * 加载热门关键字
     */
    private void loadHotKeywords() {
        // searchType is set only by its initializer, so every request asks for keywords of type 0.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("searchType", searchType);
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getHotKeyword, map),
                ServiceInterface.getHotKeyword, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseBody) {
                        super.onSuccess(responseBody);
                        // The grid's spinner is hidden only when the body is non-empty.
                        if (!TextUtils.isEmpty(responseBody)) {
                            gridProgress.setVisibility(View.GONE);
                            responseBody = RequestEncoder.decode(responseBody);
                        }
                        ResultBO result = ApiHelper.fromJson(responseBody, ResultBO.class);
                        if (result != null) {
                            // 成功
                            if (result.getResultId() == 1) {
                                // The result data is a single object whose keyword-name list feeds
                                // the grid. A non-empty list replaces keywords in place and makes
                                // the grid visible.
                                KeywordBO keywordBO = ApiHelper.fromJson(result.getResultData(), KeywordBO.class);
                                if (keywordBO.getKeywordName() != null && keywordBO.getKeywordName().size() > 0) {
                                    keywords.clear();
                                    keywords.addAll(keywordBO.getKeywordName());
                                    hotKeywordAdapter.notifyDataSetChanged();
                                    hotKeywordGrid.setVisibility(View.VISIBLE);
                                } else {
                                    UiUtils.showMessage(activity, "暂无数据");
                                }
                                // 没有数据
                            } else if (result.getResultId() == 0) {
                                UiUtils.showMessage(activity, result.getResultMsg());
                            } else if (result.getResultId() == -10) {
                                UiUtils.showMessage(activity, result.getResultMsg());
                                UiUtils.startIntent(activity, new Intent(activity, Login.class));
                            }
                        } else {
                            // Reached when the body is empty or cannot be parsed into a ResultBO.
                            UiUtils.showMessage(activity, "无网络");
                        }
                    }
                });
    }

    /**
     * 展示标题弹窗
     *
     * @param anchor 标题布局
     */
    @SuppressLint("NewApi")
    private void showTitlePopup(View anchor) {
        // Builds the title popup once, with four fixed options and the first one marked clicked.
        // Tapping any option only closes the popup; nothing else reads the choice.
        if (titlePopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            titlePopupView = layoutInflater.inflate(R.layout.category_pop, null);
            titleList = (ListView) titlePopupView.findViewById(R.id.title_listview);
            SubAreaAdapter titleAdapter = new SubAreaAdapter(activity, titleOptions);
            titleList.setAdapter(titleAdapter);
            SubAreaBO subAreaBO = new SubAreaBO();
            subAreaBO.setSubAreaName("全部");
            subAreaBO.setClickFlag(1);
            titleOptions.add(subAreaBO);
            subAreaBO = new SubAreaBO();
            subAreaBO.setSubAreaName("优惠劵");
            titleOptions.add(subAreaBO);
            subAreaBO = new SubAreaBO();
            subAreaBO.setSubAreaName("团购");
            titleOptions.add(subAreaBO);
            subAreaBO = new SubAreaBO();
            subAreaBO.setSubAreaName("活动");
            titleOptions.add(subAreaBO);
            titleAdapter.notifyDataSetChanged();
            // Sized to its content here. From API 24 its height is stretched to the space below
            // the anchor, as with the other popups.
            titlePopup = new PopupWindow(titlePopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // Unlike the other popups, the listeners, animation, focus and background are set again on
        // every show, each replacing the previous one with an equivalent.
        titleList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                titlePopup.dismiss();
            }
        });
        titlePopup.setAnimationStyle(R.style.PopupWindowAnimation);
        titlePopupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.dismiss();
            }
        });
        titlePopup.setFocusable(true);
        titlePopup.setOutsideTouchable(true);
        // An empty BitmapDrawable gives the popup a background, which outside-touch dismissal
        // depends on, without drawing anything visible.
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        titlePopup.setBackgroundDrawable(bitmapDrawable);
        if (Build.VERSION.SDK_INT < 24) {
            titlePopup.showAsDropDown(anchor);
        } else {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;// 得到anchor距离屏幕底部的距离
            titlePopup.setHeight(h);
            titlePopup.showAsDropDown(anchor);
        }
    }

    /**
     * 展示排序弹窗
     *
     * @param anchor 排序布局
     */
    @SuppressLint("NewApi")
    private void showSortPopup(View anchor) {
        // Built once. The list receives three fixed options from fillSortOptions, so the sort
        // popup makes no request.
        if (sortPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.pop_list_new, null);
            sortPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            sortPopup.setContentView(popupView);
            sortPopup.setOutsideTouchable(true);
            sortPopup.setFocusable(true);
            // Points the shared popProgress at this popup's spinner, which fillSortOptions then
            // hides at once.
            popProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            sortList = (ListView) popupView.findViewById(R.id.listview);
            sortAdapter = new PopListNewAdapter(activity, sortOptions, 0);
            sortList.setAdapter(sortAdapter);
            // 填充数据
            fillSortOptions();
            sortPopup.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    sortArrow.setBackgroundResource(R.drawable.filterbar_down);
                    sortText.setTextColor(0xff3d99df);
                }
            });
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortPopup.dismiss();
                }
            });
            sortList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the tapped option with isFlag 1 and the others with 2.
                    for (int i = 0; i < sortOptions.size(); i++) {
                        if (i == position) {
                            sortOptions.get(i).setIsFlag(1);
                        } else {
                            sortOptions.get(i).setIsFlag(2);
                        }
                    }
                    // 重置page为1
                    page = 1;
                    // 排序类型
                    if (position == 0) {
                        sortId = 2;
                    } else if (position == 1) {
                        sortId = 1;
                    } else if (position == 2) {
                        sortId = 4;
                    }
                    // 排序文本
                    sortText.setText(sortOptions.get(position).getName());
                    // 尾部
                    footerText.setText(FooterText.LOADING);
                    // 初始化网络
                    loadFirstPage();
                    sortPopup.dismiss();
                }
            });
            sortPopup.setBackgroundDrawable(getResources().getDrawable(R.color.black_40));
        }
        sortArrow.setBackgroundResource(R.drawable.filterbar_up);
        sortText.setTextColor(activity.getResources().getColor(R.color.orange));
        // Uses the same height rule as the category popup, cutting the height to the space below
        // the anchor from API 24 on.
        if (Build.VERSION.SDK_INT < 24) {
            sortPopup.showAsDropDown(anchor);
        } else {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;// 得到anchor距离屏幕底部的距离
            sortPopup.setHeight(h);
            sortPopup.showAsDropDown(anchor);
        }
    }

    /**
     * 展示区域弹窗
     */
    @SuppressLint("NewApi")
    private void showAreaPopup(View anchor) {
        // Mirrors showCategoryPopup for areas and sub-areas. The popup is built once and fetches
        // areas only while none are held, and a right-column tap sets areaId, relabels the bar and
        // reloads page one.
        if (areaPopup == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.pop_sides_list_new, null);
            areaPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            popListLayout = (LinearLayout) popupView.findViewById(R.id.list_layout);
            leftList = (ListView) popupView.findViewById(R.id.left_listview);
            rightList = (ListView) popupView.findViewById(R.id.right_listview);
            areaAdapter = new AreaAdapter2(activity, areas);
            subAreaAdapter = new SubAreaNewAdapter(activity, subAreas);
            leftList.setAdapter(areaAdapter);
            rightList.setAdapter(subAreaAdapter);
            if (areas.size() == 0) {
                // 加载初始化数据
                loadAreasForPopup();
            } else {
                popProgress.setVisibility(View.GONE);
                areaAdapter.notifyDataSetChanged();
                // Requires the first area to carry at least one sub-area.
                areas.get(0).getSubArea().get(0).setClickFlag(1);
                subAreas.add(areas.get(0).getSubArea().get(0));
                subAreaAdapter.notifyDataSetChanged();
                popListLayout.setVisibility(View.VISIBLE);
            }
            areaPopup.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    areaArrow.setBackgroundResource(R.drawable.filterbar_down);
                    areaText.setTextColor(0xff3d99df);
                }
            });
            leftList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (int i = 0; i < areas.size(); i++) {
                        if (i == position) {
                            areas.get(i).setIsFlag(1);
                        } else {
                            areas.get(i).setIsFlag(2);
                        }
                    }
                    areaAdapter.notifyDataSetChanged();
                    // The same selectedIndex field the category popup uses; it is read back when a
                    // sub-area is tapped.
                    selectedIndex = position;
                    subAreas.clear();
                    subAreas.addAll(areas.get(position).getSubArea());
                    subAreaAdapter.notifyDataSetChanged();
                }
            });
            popupView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    areaPopup.dismiss();
                }
            });
            rightList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears the click flag on every sub-area of every area before marking the
                    // tapped one, so only one sub-area is marked overall.
                    for (int i = 0; i < areas.size(); i++) {
                        for (AreaBO areaBO : areas) {
                            for (int j = 0; j < areaBO.getSubArea().size(); j++) {
                                for (SubAreaBO subAreaBO : areaBO.getSubArea()) {
                                    subAreaBO.setClickFlag(0);
                                }
                            }
                        }
                    }
                    subAreas.get(position).setClickFlag(1);
                    for (int i = 0; i < areas.size(); i++) {
                        if (i == selectedIndex) {
                            areas.get(i).setIsFlag(1);
                        } else {
                            areas.get(i).setIsFlag(2);
                        }
                    }
                    areaAdapter.notifyDataSetChanged();
                    // 刷洗数据
                    page = 1;
                    // 子区域id
                    areaId = subAreas.get(position).getSubAreaId();
                    areaText.setText(subAreas.get(position).getSubAreaName());
                    // 尾部
                    footerText.setText(FooterText.LOADING);
                    // 初始化网络
                    loadFirstPage();
                    areaPopup.dismiss();
                }
            });
            areaPopup.setFocusable(true);
            areaPopup.setOutsideTouchable(true);
            areaPopup.setBackgroundDrawable(getResources().getDrawable(R.color.black_40));
        }
        areaArrow.setBackgroundResource(R.drawable.filterbar_up);
        areaText.setTextColor(activity.getResources().getColor(R.color.orange));
        if (Build.VERSION.SDK_INT < 24) {
            areaPopup.showAsDropDown(anchor);
        } else {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;// 得到anchor距离屏幕底部的距离
            areaPopup.setHeight(h);
            areaPopup.showAsDropDown(anchor);
        }
    }

    /**
     * 加载区域数据
     */
    private void loadAreas() {
        // Fetches areas without clearing or notifying. A non-empty reply is appended to areas and
        // then chains loadCategories.
        HashMap<String, Object> map = new HashMap<String, Object>();
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getAreaList, map),
                ServiceInterface.getAreaList, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseBody) {
                        super.onSuccess(responseBody);
                        if (!TextUtils.isEmpty(responseBody)) {
                            responseBody = RequestEncoder.decode(responseBody);
                        }
                        ResultBO result = ApiHelper.fromJson(responseBody, ResultBO.class);
                        if (result != null) {
                            if (result.getResultId() == 1) {
                                List<AreaBO> list = ApiHelper.fromJsonList(result.getResultData(),
                                        new TypeToken<List<AreaBO>>() {
                                        }.getType());
                                if (list != null && list.size() > 0) {
                                    areas.addAll(list);
                                    loadCategories();
                                }
                            } else if (result.getResultId() == -10) {
                                UiUtils.showMessage(activity, result.getResultMsg());
                                UiUtils.startIntent(activity, new Intent(activity, Login.class));
                            }
                        }
                    }
                });
    }

    /**
     * 加载区域弹窗数据
     */
    private void loadAreasForPopup() {
        // Area counterpart of loadCategoriesForPopup. A non-empty list replaces areas, the first
        // sub-area of the first area is marked and shown, and the popup's lists are revealed.
        HashMap<String, Object> map = new HashMap<String, Object>();
        ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getAreaList, map),
                ServiceInterface.getAreaList, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String responseBody) {
                        super.onSuccess(responseBody);
                        // Hides whichever spinner popProgress currently points at, but only for a
                        // non-empty body.
                        if (!TextUtils.isEmpty(responseBody)) {
                            popProgress.setVisibility(View.GONE);
                            responseBody = RequestEncoder.decode(responseBody);
                        }
                        ResultBO result = ApiHelper.fromJson(responseBody, ResultBO.class);
                        if (result != null) {
                            // 成功
                            if (result.getResultId() == 1) {
                                List<AreaBO> list = ApiHelper.fromJsonList(result.getResultData(),
                                        new TypeToken<List<AreaBO>>() {
                                        }.getType());
                                if (list != null && list.size() > 0) {
                                    areas.clear();
                                    areas.addAll(list);
                                    areaAdapter.notifyDataSetChanged();
                                    // Requires the first area in the reply to carry at least one
                                    // sub-area.
                                    areas.get(0).getSubArea().get(0).setClickFlag(1);
                                    subAreas.add(areas.get(0).getSubArea().get(0));
                                    subAreaAdapter.notifyDataSetChanged();
                                    popListLayout.setVisibility(View.VISIBLE);
                                } else {
                                    UiUtils.showMessage(activity, "暂无数据");
                                }
                                // 没有数据
                            } else if (result.getResultId() == 0) {
                                UiUtils.showMessage(activity, result.getResultMsg());
                            } else if (result.getResultId() == -10) {
                                UiUtils.showMessage(activity, result.getResultMsg());
                                UiUtils.startIntent(activity, new Intent(activity, Login.class));
                            }
                        } else {
                            // Reached when the body is empty or cannot be parsed into a ResultBO.
                            UiUtils.showMessage(activity, "无网络");
                        }
                    }
                });
    }

    /**
     * 填充排序选择弹窗数据
     */
    private void fillSortOptions() {
        // Adds the three options on each run, so it depends on showSortPopup calling it only when
        // building the popup. Only the first option starts marked, which matches sortId's starting
        // value of 2.
        DefaultBO default1 = new DefaultBO();
        default1.setName("按人气最高");
        default1.setIsFlag(1);
        sortOptions.add(default1);
        DefaultBO default2 = new DefaultBO();
        default2.setName("按距离最近");
        sortOptions.add(default2);
        DefaultBO default3 = new DefaultBO();
        default3.setName("按最新发布");
        sortOptions.add(default3);
        // Hides the sort popup's spinner and shows its list at once, since these options need no
        // request.
        popProgress.setVisibility(View.GONE);
        sortList.setVisibility(View.VISIBLE);
        sortAdapter.notifyDataSetChanged();
    }

    /**
     * Single click handler for the views that bindViews registers with this activity, dispatched
     * by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 清除按钮
            case R.id.onlineStore_coupon_search_title_image_clear:
                // Emptying the box fires the text watcher, which hides the clear button.
                searchEdit.setText("");
                break;
            // 标题点击
            case R.id.layout_category:
                showTitlePopup(v);
                break;
            // 区域点击
            case R.id.area_layout:
                showAreaPopup(v);
                break;
            // 分类点击
            case R.id.category_layout:
                showCategoryPopup(v);
                break;
            // 默认点击
            case R.id.default_layout:
                showSortPopup(v);
                break;
            // 返回按钮
            case R.id.onlineStore_coupon_search_title_imageback:
                UiUtils.closeActivity(activity);
                break;
            // 搜索按钮
            case R.id.onlineStore_coupon_search_text_search:
                // An empty box shows a prompt and starts no search. Text that is only whitespace
                // passes this check, but it is sent without a keyword because loadFirstPage trims it.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    // 收起键盘
                    UiUtils.hideKeyboard(v);
                    // Switches to list mode and resets the footer so paging can resume before page
                    // one is loaded.
                    gridLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    footerText.setText(FooterText.LOADING);
                    loadFirstPage();
                } else {
                    // Reached only for an empty box; the prompt text is shown and no request is
                    // made.
                    UiUtils.showMessage(activity, "请输入关键字");
                }
                break;
            // 联系客服按钮
            case R.id.ib_phone:
                // Hands the fixed number to UiUtils.callPhone.
                UiUtils.callPhone(activity, "12580");
                break;
        }
    }

    /**
     * 搜索线程
     */
    private class SearchTask extends AsyncTask<Object, String, Object> {
        /**
         * Trimmed search text captured when the task was created. Inside the task it hides the
         * activity's keyword field of the same name.
         */
        String keyword;

        public SearchTask(String keyword) {
            super();
            this.keyword = keyword;
        }

        /**
         * doInBackground runs on a worker thread and returns the parsed ResultBO, or null when the
         * body could not be parsed.
         */
        @Override
        protected Object doInBackground(Object... params) {
            return doSearch(params);
        }

        /**
         * onPostExecute runs on the UI thread, where handleResult may update views. It is skipped
         * for a task that loadFirstPage cancelled.
         */
        @Override
        protected void onPostExecute(Object result) {
            handleResult((ResultBO) result);
        }

        /**
         * This runs in doInBackground, off the UI thread, and blocks on postSync. It builds the
         * same parameters as loadFirstPage, but with the page number the caller has already advanced.
         */
        protected ResultBO doSearch(Object... args) {
            String postData = "";
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("areaId", areaId);
            map.put("categoryId", categoryId);
            map.put("sortId", sortId);
            map.put("currentLng", App.longitude);
            map.put("currentLat", App.latitude);
            map.put("page", page);
            map.put("prePage", 10);
            // An empty keyword leaves the key out, as loadFirstPage does.
            if (!TextUtils.isEmpty(keyword)) {
                map.put("keyword", keyword);
            }
            postData = RequestEncoder.encode(ServiceInterface.getCouponList, map);
            String responseBody = ApiClient.postSync(postData, ServiceInterface.getCouponList);
            // A null return reaches handleResult, which treats it as the end of the data.
            ResultBO result = ApiHelper.fromJson(responseBody, ResultBO.class);
            return result;
        }

        /**
         * Runs on the UI thread from onPostExecute. A page with items is appended after the
         * existing coupons, while resultId 0 or a null result sets the footer to NO_MORE, which
         * blocks paging until a new search. A successful but empty page only shows a message and
         * leaves the footer text as it was.
         */
        protected void handleResult(ResultBO result) {
            // Calls AsyncTask's own onPostExecute, which does nothing by default.
            super.onPostExecute(result);
            if (result != null) {
                if (result.getResultId() == 1) {
                    List<DiscountBO> group = ApiHelper.fromJsonList(result.getResultData(),
                            new TypeToken<List<DiscountBO>>() {
                            }.getType());
                    if (group != null && group.size() > 0) {
                        // Appends in place after the page that loadFirstPage put there. For
                        // example, with 10 coupons from page one, a 10-item page two grows the
                        // list to 20.
                        coupons.addAll(group);
                        couponAdapter.notifyDataSetChanged();
                        footerProgress.setVisibility(View.GONE);
                    } else {
                        UiUtils.showMessage(activity, "暂无数据");
                    }
                    // 没有数据
                } else if (result.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    // NO_MORE in the footer is the marker that both the scroll handler and the
                    // footer tap check before requesting another page.
                    footerText.setText(FooterText.NO_MORE);// 应该显示没有数据了
                    couponAdapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    // A -10 sends the user to the login screen but keeps this screen open, unlike
                    // loadFirstPage.
                    UiUtils.showMessage(activity, result.getResultMsg());
                    UiUtils.startIntent(activity, new Intent(activity, Login.class));
                }
            } else {
                // A null result, from an empty or unparsable body, ends paging like resultId 0 and
                // also shows a network message.
                footerProgress.setVisibility(View.GONE);
                // 应该显示没有数据了
                footerText.setText(FooterText.NO_MORE);
                couponAdapter.notifyDataSetChanged();
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
            }
            // Cleared at the end of every branch, so the next scroll or footer tap can request a
            // page.
            loadingMore = 0;
        }
    }
}
