/*
 * Shows a paged, filterable list of discounts and opens one of three detail screens, chosen by the
 * tapped entry's category id. loadCoupons fetches page one asynchronously and replaces the list.
 * CouponLoadTask fetches later pages on a background thread and appends them when the list is
 * scrolled to its end or the footer is tapped. The area, category and sort popups write areaId,
 * categoryId or sortId, reset the footer text and call loadCoupons, and every request reads those
 * fields plus the search box, so one filter change shapes both paths. Responses are parsed into
 * ResultBO, whose resultId of 1, 0 or -10 selects data, empty or login handling.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.adapter.PopListNewAdapter;
import com.calmevio.putianapp.adapter.SubAreaAdapter;
import com.calmevio.putianapp.adapter.SubAreaNewAdapter;
import com.calmevio.putianapp.adapter.SubCategoryNewAdapter;
import com.calmevio.putianapp.adapter.CategoryNewAdapter;
import com.calmevio.putianapp.adapter.DiscountAdapter;
import com.calmevio.putianapp.adapter.KeywordAdapter;
import com.calmevio.putianapp.adapter.AreaAdapter2;
import com.calmevio.putianapp.base.BaseFragment;
import com.calmevio.putianapp.fragment.RightFragment;
import com.calmevio.putianapp.model.AreaBO;
import com.calmevio.putianapp.model.CategoryBO;
import com.calmevio.putianapp.model.DefaultBO;
import com.calmevio.putianapp.model.DiscountBO;
import com.calmevio.putianapp.model.KeywordBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.SubAreaBO;
import com.calmevio.putianapp.model.SubCategoryBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that also handles clicks for its title bar, search controls and filter tabs, dispatched
 * by view id in onClick.
 */
public class OnlineStoreCouponFragment extends BaseFragment implements View.OnClickListener {

    //数据
    private List<DefaultBO> defaultList = new ArrayList<>();// 默认排序
    /**
     * Hot search terms shown in the keyword grid; loadHotKeywordsForGrid replaces them while
     * loadHotKeywords appends to them.
     */
    private List<String> keywordList = new ArrayList<>();
    private List<DiscountBO> discountList = new ArrayList<>();
    private List<AreaBO> areaList = new ArrayList<>();
    /**
     * Right-hand list of the area popup, holding the sub-areas of the left row last tapped; the
     * right-list handler indexes into it, so its contents must match what that ListView shows.
     */
    private List<SubAreaBO> subAreaList = new ArrayList<>();
    /**
     * Fixed four-entry list for the type popup, filled once when that popup is first built.
     */
    private List<SubAreaBO> typeSubAreaList = new ArrayList<>();
    private List<CategoryBO> categoryList = new ArrayList<>();
    /**
     * Right-hand list of the category popup, refilled from the tapped category's sub-categories
     * and indexed by the right-list handler.
     */
    private List<SubCategoryBO> subCategoryList = new ArrayList<>();

    //适配器
    private PopListNewAdapter sortAdapter;
    private AreaAdapter2 areaLeftAdapter;
    private SubAreaNewAdapter areaRightAdapter;
    private CategoryNewAdapter categoryLeftAdapter;
    private SubCategoryNewAdapter categoryRightAdapter;
    private KeywordAdapter keywordAdapter;
    private DiscountAdapter discountAdapter;

    //视图控件
    private View rootView;//fragment根视图
    /**
     * Host activity captured in onCreateView; it serves as context for adapters, toasts and
     * navigation, and loadCoupons closes it on a resultId of -10.
     */
    private FragmentActivity activity;//activity

    private LinearLayout progressLayout;//加载中
    private RelativeLayout noDataLayout;//空提示布局

    private ImageButton phoneButton;//电话热线按钮
    private LinearLayout categoryLayoutContainer;//全部口碑
    private TextView categoryTextView;//全部口碑标题

    private RelativeLayout searchLayout;// 搜索栏布局
    private EditText searchEditText;// 搜索框
    private ImageView leftTitlebarIcon;// 返回按钮
    private ImageView searchIcon;//搜索按钮
    private ImageView cancelIcon;//取消
    /**
     * Read once from OnlineStoreActivity when the view is first created; when non-empty it
     * prefills the search box and initViews switches the title bar into search mode.
     */
    private String keyword;//关键字

    private RelativeLayout gridviewLayout;//网格布局
    private ProgressBar gridviewProgress;
    private GridView gridView;// 热门搜索key网格

    private RelativeLayout contentLayout;// 内容布局

    private RelativeLayout areaLayout;// 按地区布局
    private ImageView areaIcon;// 按地区图标
    private TextView areaTv;// 按地区文字
    private RelativeLayout categoryLayout;// 按类别布局
    private ImageView categoryIcon;// 按类别图标
    private TextView categoryTv; // 按类别文字
    private RelativeLayout defaultLayout;// 排序布局
    private ImageView defaultIcon;// 排序图标
    private TextView defaultTv; // 排序文字

    private ListView discountListView;//优惠卡列表
    private View footerView;//列表脚视图
    private LinearLayout footerLayout;
    private TextView footerMoreText;
    private ProgressBar footerProgress;

    private PopupWindow areaPopup;// 按地区PopWindow
    /**
     * popProgress, popListLayout, leftListView and rightListView are shared: the first build of
     * the area or category popup points all four at that popup's views, the sort popup reassigns
     * popProgress, and each keeps the last assignment.
     */
    private ProgressBar popProgress;//Pop进度条
    private LinearLayout popListLayout;// 左右Listview布局
    private ListView leftListView;//左列表
    private ListView rightListView;//右列表

    private PopupWindow defaultPopup;//排序PopWindow
    private ListView sortListView;

    private PopupWindow categoryPopup;// 全部口碑PopWindow
    private View categoryPopupView;// 全部口碑视图
    private ListView titleListView;// 全部口碑listview

    private PopupWindow categorySidesPopup;// 按类别PopWindow

    //请求参数
    private int areaId;
    private int categoryId;
    /**
     * Starts at 2, matching the first sort option, which initSortOptions flags as selected; the
     * sort popup maps rows 0, 1 and 2 to 2, 1 and 4.
     */
    private int sortId = 2;
    /**
     * 1-based page index: loadCoupons resets it to 1 and each load-more increments it before
     * CouponLoadTask reads it, so the first scroll-to-end request asks for page 2.
     */
    private int page = 1;
    /**
     * 0 when idle, 1 while a scroll-triggered CouponLoadTask runs. The scroll listener starts a
     * task only at 0 and onPostExecute sets it back to 0, so repeated idle events at the bottom
     * don't stack requests. The footer-tap path neither checks nor sets it.
     */
    private int loadingFlag = 0;
    /**
     * Sent only with the hot-keyword requests and stays 0 here.
     */
    private int searchType = 0;// 搜索类型
    /**
     * True while the search bar replaces the title because a keyword arrived with the activity;
     * the cancel button sets it back to false.
     */
    private boolean searchActive;
    /**
     * Index of the left-list row last tapped in either two-column popup. The right-list handlers
     * re-flag the left list from it, so the parent of the chosen child stays highlighted.
     */
    private int selectedIndex;

    //其它
    public long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached on the fragment, so inflation, listener setup and the first
        // coupon request happen once per instance; later calls return the same view.
        if (rootView == null) {
            keyword = OnlineStoreActivity.keyword;
            activity = getActivity();
            rootView = inflater.inflate(R.layout.fragment_online_store_coupon, container, false);
            // initViews must run before loadCoupons, because loadCoupons reads searchEditText and
            // toggles progressLayout, discountListView and noDataLayout, all of which are found
            // there.
            initViews(rootView);
            //请求优惠列表
            loadCoupons();
        }
        return rootView;
    }

    private void initViews(View rootView) {
        progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.layout_no_data);

        phoneButton = (ImageButton) rootView.findViewById(R.id.ib_phone);
        categoryLayoutContainer = (LinearLayout) rootView.findViewById(R.id.layout_category);
        categoryTextView = (TextView) rootView.findViewById(R.id.category_tv);
        categoryTextView.setText("口碑优惠");
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_layout);
        searchEditText = (EditText) rootView.findViewById(R.id.search_et);

        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
        }

        gridviewLayout = (RelativeLayout) rootView.findViewById(R.id.gridview_layout);
        gridviewProgress = (ProgressBar) rootView.findViewById(R.id.gridview_pb);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        keywordAdapter = new KeywordAdapter(activity, keywordList);
        gridView.setAdapter(keywordAdapter);
        // Fills the search box with the tapped term and moves the cursor to its end. It then
        // reloads page one with that keyword, hides the keyboard and swaps the grid for the
        // results. contentLayout is assigned further down in initViews, which has finished before
        // any tap can arrive.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                searchEditText.setText(keywordList.get(arg2));
                searchEditText.setSelection(searchEditText.getText().toString().length());
                loadCoupons();
                UiUtils.hideKeyboard(arg1);
                gridviewLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);
        areaLayout = (RelativeLayout) rootView.findViewById(R.id.area_layout);
        areaIcon = (ImageView) rootView.findViewById(R.id.iv_area);
        categoryLayout = (RelativeLayout) rootView.findViewById(R.id.category_layout);
        categoryIcon = (ImageView) rootView.findViewById(R.id.iv_category);
        defaultLayout = (RelativeLayout) rootView.findViewById(R.id.default_layout);
        defaultIcon = (ImageView) rootView.findViewById(R.id.iv_default);
        leftTitlebarIcon = (ImageView) rootView.findViewById(R.id.left_titlebar_iv);
        searchIcon = (ImageView) rootView.findViewById(R.id.search_iv);
        cancelIcon = (ImageView) rootView.findViewById(R.id.cancel_iv);

        categoryTv = (TextView) rootView.findViewById(R.id.category);
        areaTv = (TextView) rootView.findViewById(R.id.area);
        defaultTv = (TextView) rootView.findViewById(R.id.default_tv);

        discountListView = (ListView) rootView.findViewById(R.id.discont_lv);

        // 脚
        footerView = LayoutInflater.from(activity).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

        // Once added, the footer counts in getCount(), and the scroll listener relies on it being
        // the last position.
        discountListView.addFooterView(footerView);

        discountListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Starts a load-more when scrolling stops with the last position, the footer,
                // visible. Example: 10 discounts plus the footer give a count of 11, so the check
                // is getLastVisiblePosition() == 10.
                if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && arg0.getLastVisiblePosition() == (arg0.getCount() - 1)) {
                    // No load once the footer reads NO_MORE_TEXT, which CouponLoadTask sets on a
                    // resultId of 0 or a null result, and none while loadingFlag shows a task in
                    // flight.
                    if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT) && loadingFlag == 0) {
                        //加载更多优惠列表
                        page++;
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        // The task captures the trimmed search text now; area, category, sort and
                        // page are read from the fields when doInBackground runs.
                        new CouponLoadTask(searchEditText.getText().toString().trim()).execute();
                        loadingFlag = 1;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1,
                                 int arg2, int arg3) {

            }
        });

        discountAdapter = new DiscountAdapter(activity, discountList);
        discountListView.setAdapter(discountAdapter);

        discountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Intent intent = null;

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // The position maps straight into discountList. The entry's category id picks the
                // screen: 1 the coupon detail, 2 GrouponInfo, 3 OnlineStoreActiveInfo, each
                // receiving the entry id as discountId.
                DiscountBO discountBO = discountList.get(arg2);
                if (discountBO.getCategoryId() == 1) {
                    intent = new Intent(activity, OnlineStoreCouponDetailActivity.class);
                    intent.putExtra("discountId", discountBO.getId());
                } else if (discountBO.getCategoryId() == 2) {
                    intent = new Intent(activity, GrouponInfo.class);
                    intent.putExtra("discountId", discountBO.getId());
                } else if (discountBO.getCategoryId() == 3) {
                    intent = new Intent(activity, OnlineStoreActiveInfo.class);
                    intent.putExtra("discountId", discountBO.getId());
                }
                UiUtils.startIntent(activity, intent);
            }
        });

        // Tapping the footer also fetches the next page unless the footer reads NO_MORE_TEXT. It
        // shows the loading text and progress but leaves loadingFlag untouched.
        footerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!footerMoreText.getText().toString().trim().equals(FooterText.NO_MORE_TEXT)) {
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    new CouponLoadTask(searchEditText.getText().toString().trim()).execute();
                }
            }
        });

        areaLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        leftTitlebarIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        // A preset keyword puts the title bar into search mode: the search bar and cancel icon are
        // shown, and the back button and type selector are hidden.
        if (!TextUtils.isEmpty(keyword)) {
            searchLayout.setVisibility(View.VISIBLE);
            leftTitlebarIcon.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.VISIBLE);
            categoryLayoutContainer.setVisibility(View.GONE);
            searchActive = true;
            loadCoupons();
        }
    }

    /**
     * 加载优惠卷列表
     */
    private void loadCoupons() {
        // Every call restarts at page one and replaces the list. The filter popups and the cancel
        // button reset the footer to LOADING_TEXT before calling here, so load-more works again
        // after an earlier NO_MORE_TEXT.
        page = 1;
        // The list stays hidden and the spinner shown until a non-empty body arrives; on failure
        // only the spinner is hidden.
        progressLayout.setVisibility(View.VISIBLE);
        discountListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        // The keys and the fixed prePage value of 10 are the same ones CouponLoadTask sends, so
        // first-page and later-page requests use one page size and one filter set.
        HashMap<String, Object> params = new HashMap<>();
        params.put("areaId", areaId);// 区域Id
        params.put("categoryId", categoryId);// 类别Id
        params.put("sortId", sortId);// 排序Id
        params.put("currentLng", App.longitude);
        params.put("currentLat", App.latitude);
        params.put("page", page);
        params.put("prePage", 10);
        // keyword is sent only when the box holds text; an empty search leaves the key out rather
        // than sending an empty value.
        if (searchEditText.getText() != null && !TextUtils.isEmpty(searchEditText.getText().toString())) {
            params.put("keyword", searchEditText.getText().toString());
        }

        ApiClient.getAsync(RequestEncoder.encode(ServiceInterface.getCouponList, params), ServiceInterface.getCouponList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Only a non-empty body is decoded and reveals the list; an empty body is passed
                // to fromJson as it is.
                if (!TextUtils.isEmpty(s)) {
                    progressLayout.setVisibility(View.GONE);
                    discountListView.setVisibility(View.VISIBLE);
                    s = RequestEncoder.decode(s);
                }
                // resultId 1 carries rows in resultData, and 0 means no results. -10 shows the
                // server message, opens Login and closes the host activity. Any other value leaves
                // the screen unchanged.
                ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<DiscountBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<DiscountBO>>() {
                        }.getType());
                        // A non-empty page replaces the whole list and scrolls back to the top; an
                        // empty one with resultId 1 shows the no-data layout.
                        if (list != null && list.size() > 0) {
                            discountList.clear();
                            discountList.addAll(list);
                            discountAdapter.notifyDataSetChanged();
                            discountListView.setSelection(0);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (resultBO.getResultId() == 0) {
                        discountListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                        UiUtils.closeActivity(activity);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示类别popup
     *
     * @param view
     */
    private void showCategoryPopup(View view) {
        // The popup, its adapters and its listeners are built once; later calls only restyle the
        // tab and show the popup again.
        if (categorySidesPopup == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = mInflater.inflate(R.layout.pop_sides_list_new, null);
            categorySidesPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            popProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            popListLayout = (LinearLayout) popupView.findViewById(R.id.list_layout);
            leftListView = (ListView) popupView.findViewById(R.id.left_listview);
            rightListView = (ListView) popupView.findViewById(R.id.right_listview);
            categoryLeftAdapter = new CategoryNewAdapter(activity, categoryList);
            categoryRightAdapter = new SubCategoryNewAdapter(activity, subCategoryList);
            leftListView.setAdapter(categoryLeftAdapter);
            rightListView.setAdapter(categoryRightAdapter);
            // categoryList may already be filled by the loadCategories prefetch. Otherwise it is
            // fetched now, and the spinner stays until loadCategoriesForPopup fills the lists.
            if (categoryList.size() == 0) {
                loadCategoriesForPopup();
            } else {
                popProgress.setVisibility(View.GONE);
                categoryLeftAdapter.notifyDataSetChanged();
                // Preselects the first sub-category of the first category and shows only that one
                // in the right list; the first category needs at least one sub-category, or get(0)
                // throws.
                categoryList.get(0).getSubCategory().get(0).setClickFlag(1);
                subCategoryList.add(categoryList.get(0).getSubCategory().get(0));
                categoryRightAdapter.notifyDataSetChanged();
                popListLayout.setVisibility(View.VISIBLE);
            }

            // Any dismissal, by selection, by a tap on the dimmed background or by a touch
            // outside, returns the tab arrow and text colour to their idle state.
            categorySidesPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    categoryIcon.setBackgroundResource(R.drawable.filterbar_down);
                    categoryTv.setTextColor(0xFF3D99DF);
                }
            });

            // Flags the tapped category 1 and every other one 2. It then loads the tapped
            // category's sub-categories into the right list and stores the index in selectedIndex
            // for the right-list handler.
            leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        if (i == arg2) {
                            categoryList.get(i).setIsFlag(1);
                        } else {
                            categoryList.get(i).setIsFlag(2);
                        }
                        categoryLeftAdapter.notifyDataSetChanged();
                    }
                    subCategoryList.clear();
                    subCategoryList.addAll(categoryList.get(arg2).getSubCategory());
                    categoryRightAdapter.notifyDataSetChanged();
                    selectedIndex = arg2;
                }
            });

            popupView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    categorySidesPopup.dismiss();
                }
            });

            rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // Clears the click flag of every sub-category under every category, so only
                    // the newly tapped one stays highlighted, even after switching parents.
                    for (int i = 0; i < categoryList.size(); i++) {
                        for (CategoryBO categoryBO : categoryList) {
                            for (int j = 0; j < categoryBO.getSubCategory().size(); j++) {
                                for (SubCategoryBO subCategoryBO : categoryBO.getSubCategory()) {
                                    subCategoryBO.setClickFlag(0);
                                }
                            }
                        }
                    }

                    subCategoryList.get(arg2).setClickFlag(1);

                    // Re-applies the left-list flags from selectedIndex, so the parent of the
                    // chosen sub-category stays highlighted after the notify.
                    for (int i = 0; i < categoryList.size(); i++) {
                        if (i == selectedIndex) {
                            categoryList.get(i).setIsFlag(1);
                        } else {
                            categoryList.get(i).setIsFlag(2);
                        }
                    }
                    categoryLeftAdapter.notifyDataSetChanged();

                    // The chosen sub-category's id becomes categoryId for all later requests and
                    // its name replaces the tab label. The footer text is reset so paging is
                    // allowed again, then page one reloads.
                    page = 1;
                    categoryId = subCategoryList.get(arg2).getSubCategoryId();
                    categoryTv.setText(subCategoryList.get(arg2).getSubCategoryName());
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    loadCoupons();
                    categorySidesPopup.dismiss();
                }
            });

            // Focus plus outside-touch let a tap outside or the back key close the popup; the
            // translucent background is set along with them.
            categorySidesPopup.setFocusable(true);// 设置获取焦点
            categorySidesPopup.setOutsideTouchable(true);// 点击窗口外部关闭窗口
            categorySidesPopup.setBackgroundDrawable(getResources().getDrawable(R.color.black_40));
        }

        // Marks the tab active, with an up arrow and orange text, each time the popup opens; the
        // dismiss listener reverses it.
        categoryIcon.setBackgroundResource(R.drawable.filterbar_up);
        categoryTv.setTextColor(activity.getResources().getColor(R.color.orange));

        // 7.0系统适配
        if (Build.VERSION.SDK_INT < 24) {
            categorySidesPopup.showAsDropDown(view);
        } else {
            // 获取控件的位置坐标
            Rect rect = new Rect();
            // On API 24 and later the height is set to the space below the anchor. Example: a
            // 1920-pixel-high display with the anchor's bottom at 400 gives a 1520-pixel popup.
            view.getGlobalVisibleRect(rect);
            // 计算控件在当前屏幕中占据的高度
            int height = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            // 设置popWinodw的高度
            categorySidesPopup.setHeight(height);
            categorySidesPopup.showAsDropDown(view);
        }
    }

    /**
     * 加载类别
     */
    private void loadCategories() {
        // Category prefetch, reached only from loadAreas. It fills categoryList without touching
        // any view, so the category popup can open with data ready. An empty or failed reply
        // leaves the list as it was.
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getAsync(RequestEncoder.encode(ServiceInterface.getCategoryList, params), ServiceInterface.getCategoryList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (!TextUtils.isEmpty(s)) {
                    s = RequestEncoder.decode(s);
                }
                ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<CategoryBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<CategoryBO>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            categoryList.clear();
                            categoryList.addAll(list);
                        }
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                }
            }
        });
    }

    /**
     * Pop加载类别
     */
    private void loadCategoriesForPopup() {
        // Category fetch used when the popup opens with no cached data; unlike loadCategories, it
        // drives the popup's spinner and lists.
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getAsync(RequestEncoder.encode(ServiceInterface.getCategoryList, params), ServiceInterface.getCategoryList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // The spinner hides only for a non-empty body.
                if (!TextUtils.isEmpty(s)) {
                    popProgress.setVisibility(View.GONE);
                    s = RequestEncoder.decode(s);
                }
                ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<CategoryBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<CategoryBO>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            categoryList.clear();
                            categoryList.addAll(list);
                            categoryLeftAdapter.notifyDataSetChanged();
                            // Same default selection as the cached branch of showCategoryPopup.
                            // subCategoryList is appended to, not cleared, so it is expected to be
                            // empty at this point.
                            categoryList.get(0).getSubCategory().get(0).setClickFlag(1);// 默认选中第一个子类别
                            subCategoryList.add(categoryList.get(0).getSubCategory().get(0));
                            categoryRightAdapter.notifyDataSetChanged();
                            popListLayout.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(activity, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                } else {
                    // A null parse result, as from an empty or unparsable body, is reported as no
                    // network.
                    UiUtils.showMessage(activity, "无网络");
                }
            }
        });
    }

    /**
     * 加载热门搜索
     */
    private void loadHotKeywords() {
        // Fetches hot terms and, when some arrive, chains loadAreas, which in turn chains
        // loadCategories; each prefetch runs only after the previous one returned a non-empty
        // list.
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        ApiClient.getAsync(RequestEncoder.encode(ServiceInterface.getHotKeyword, params), ServiceInterface.getHotKeyword, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (!TextUtils.isEmpty(s)) {
                    s = RequestEncoder.decode(s);
                }
                ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        KeywordBO keywordBO = ApiHelper.fromJson(resultBO.getResultData(), KeywordBO.class);
                        if (keywordBO.getKeywordName() != null && keywordBO.getKeywordName().size() > 0) {
                            keywordList.addAll(keywordBO.getKeywordName());
                            loadAreas();
                        }
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                }
            }
        });
    }

    /**
     * 加载网格热门搜索
     */
    private void loadHotKeywordsForGrid() {
        // Fills the keyword grid: replaces keywordList, refreshes its adapter and reveals the
        // grid. It handles resultId the same way as loadCategoriesForPopup.
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        ApiClient.getAsync(RequestEncoder.encode(ServiceInterface.getHotKeyword, params), ServiceInterface.getHotKeyword, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (!TextUtils.isEmpty(s)) {
                    gridviewProgress.setVisibility(View.GONE);
                    s = RequestEncoder.decode(s);
                }
                ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        KeywordBO keywordBO = ApiHelper.fromJson(resultBO.getResultData(), KeywordBO.class);
                        if (keywordBO.getKeywordName() != null && keywordBO.getKeywordName().size() > 0) {
                            keywordList.clear();
                            keywordList.addAll(keywordBO.getKeywordName());
                            keywordAdapter.notifyDataSetChanged();
                            gridView.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(activity, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                } else {
                    UiUtils.showMessage(activity, "无网络");
                }
            }
        });
    }

    /**
     * 显示全部口碑Popup框
     *
     * @param view
     */
    private void showTypePopup(View view) {
        // The four type entries and the popup are created once, and the first entry starts with
        // click flag 1.
        if (categoryPopup == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            categoryPopupView = mInflater.inflate(R.layout.category_pop, null);
            titleListView = (ListView) categoryPopupView.findViewById(R.id.title_listview);

            SubAreaAdapter subAreaAdapter = new SubAreaAdapter(activity, typeSubAreaList);
            titleListView.setAdapter(subAreaAdapter);

            SubAreaBO subAreaBO1 = new SubAreaBO();
            subAreaBO1.setSubAreaName("全部");
            subAreaBO1.setClickFlag(1);
            typeSubAreaList.add(subAreaBO1);

            SubAreaBO subAreaBO2 = new SubAreaBO();
            subAreaBO2.setSubAreaName("优惠劵");
            typeSubAreaList.add(subAreaBO2);

            SubAreaBO subAreaBO3 = new SubAreaBO();
            subAreaBO3.setSubAreaName("团购");
            typeSubAreaList.add(subAreaBO3);

            SubAreaBO subAreaBO4 = new SubAreaBO();
            subAreaBO4.setSubAreaName("活动");
            typeSubAreaList.add(subAreaBO4);

            subAreaAdapter.notifyDataSetChanged();

            categoryPopup = new PopupWindow(categoryPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // These listeners and window settings are reapplied on every show, replacing the ones set
        // before. Selecting a row only closes the popup and changes no request parameter.
        titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                categoryPopup.dismiss();
            }
        });

        categoryPopup.setAnimationStyle(R.style.PopupWindowAnimation);

        categoryPopupView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                categoryPopup.dismiss();
            }
        });

        categoryPopup.setFocusable(true);// 设置获取焦点
        categoryPopup.setOutsideTouchable(true);// 点击窗口外部关闭窗口
        categoryPopup.setBackgroundDrawable(new BitmapDrawable());// 设置背景必须

        // 7.0系统适配
        if (Build.VERSION.SDK_INT < 24) {
            categoryPopup.showAsDropDown(view);
        } else {
            // 获取控件的位置坐标
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // 计算控件在当前屏幕中占据的高度
            int height = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            // 设置popWinodw的高度
            categoryPopup.setHeight(height);
            categoryPopup.showAsDropDown(view);
        }
    }

    /**
     * 显示默认Popup
     *
     * @param view
     */
    private void showSortPopup(View view) {
        // Built once: inflates the list, creates the adapter and adds the sort options.
        // initSortOptions appends to defaultList, so a second build would add the options again.
        if (defaultPopup == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = mInflater.inflate(R.layout.pop_list_new, null);

            defaultPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            defaultPopup.setContentView(popupView);
            defaultPopup.setOutsideTouchable(true);
            defaultPopup.setFocusable(true);

            popProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            sortListView = (ListView) popupView.findViewById(R.id.listview);
            sortAdapter = new PopListNewAdapter(activity, defaultList, 0);
            sortListView.setAdapter(sortAdapter);

            // initSortOptions also hides popProgress, which at this point refers to this popup's
            // bar.
            initSortOptions();

            defaultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    defaultIcon.setBackgroundResource(R.drawable.filterbar_down);
                    defaultTv.setTextColor(0xFF3D99DF);
                }
            });

            popupView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultPopup.dismiss();
                }
            });

            sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0,
                                        View arg1, int arg2, long arg3) {
                    // Flags the tapped option 1 and the others 2, which the adapter uses to mark
                    // the current choice.
                    for (int i = 0; i < defaultList.size(); i++) {
                        if (i == arg2) {
                            defaultList.get(i).setIsFlag(1);
                        } else {
                            defaultList.get(i).setIsFlag(2);
                        }
                    }
                    page = 1;
                    // Row to sortId: row 0 gives 2, row 1 gives 1, row 2 gives 4. Tapping the
                    // second row therefore reloads page one with sortId 1.
                    if (arg2 == 0) {
                        sortId = 2;
                    } else if (arg2 == 1) {
                        sortId = 1;
                    } else if (arg2 == 2) {
                        sortId = 4;
                    }
                    // The tab label takes the chosen option's name, and the footer is reset so
                    // load-more is allowed again before page one reloads.
                    defaultTv.setText(defaultList.get(arg2).getName());
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    loadCoupons();
                    defaultPopup.dismiss();
                }
            });
            defaultPopup.setBackgroundDrawable(getResources().getDrawable(R.color.black_40));
        }

        // Marks the sort tab active each time the popup opens; its dismiss listener restores the
        // idle arrow and colour.
        defaultIcon.setBackgroundResource(R.drawable.filterbar_up);
        defaultTv.setTextColor(activity.getResources().getColor(R.color.orange));

        // 7.0系统适配
        if (Build.VERSION.SDK_INT < 24) {
            defaultPopup.showAsDropDown(view);
        } else {
            // 获取控件的位置坐标
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // 计算控件在当前屏幕中占据的高度
            int height = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            // 设置popWinodw的高度
            defaultPopup.setHeight(height);
            defaultPopup.showAsDropDown(view);
        }
    }

    /**
     * 显示地区Popup
     *
     * @param view
     */
    private void showAreaPopup(View view) {
        // Mirrors the category popup: the same two-column layout, built once, with the first child
        // preselected. The left list picks a parent and the right list picks the area filter.
        if (areaPopup == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = mInflater.inflate(R.layout.pop_sides_list_new, null);
            areaPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            popProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            popListLayout = (LinearLayout) popupView.findViewById(R.id.list_layout);
            leftListView = (ListView) popupView.findViewById(R.id.left_listview);
            rightListView = (ListView) popupView.findViewById(R.id.right_listview);
            areaLeftAdapter = new AreaAdapter2(activity, areaList);
            areaRightAdapter = new SubAreaNewAdapter(activity, subAreaList);
            leftListView.setAdapter(areaLeftAdapter);
            rightListView.setAdapter(areaRightAdapter);

            // areaList may already hold data from the loadHotKeywords to loadAreas chain;
            // otherwise loadAreasForPopup fills it.
            if (areaList.size() == 0) {
                loadAreasForPopup();
            } else {
                popProgress.setVisibility(View.GONE);
                areaLeftAdapter.notifyDataSetChanged();
                areaList.get(0).getSubArea().get(0).setClickFlag(1);
                subAreaList.add(areaList.get(0).getSubArea().get(0));
                areaRightAdapter.notifyDataSetChanged();
                popListLayout.setVisibility(View.VISIBLE);
            }

            areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    areaIcon.setBackgroundResource(R.drawable.filterbar_down);
                    areaTv.setTextColor(0xFF3D99DF);
                }
            });

            leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {

                    for (int i = 0; i < areaList.size(); i++) {
                        if (i == arg2) {
                            areaList.get(i).setIsFlag(1);
                        } else {
                            areaList.get(i).setIsFlag(2);
                        }
                    }
                    areaLeftAdapter.notifyDataSetChanged();
                    // selectedIndex is shared with the category popup; the right-list handler
                    // below reads the value written here.
                    selectedIndex = arg2;

                    subAreaList.clear();
                    subAreaList.addAll(areaList.get(arg2).getSubArea());
                    areaRightAdapter.notifyDataSetChanged();
                }
            });

            popupView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    areaPopup.dismiss();
                }
            });

            rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // Clears the click flag of every sub-area under every area before the tapped
                    // one is set to 1.
                    for (int i = 0; i < areaList.size(); i++) {
                        for (AreaBO areaBO : areaList) {
                            for (int j = 0; j < areaBO.getSubArea().size(); j++) {
                                for (SubAreaBO subAreaBO : areaBO.getSubArea()) {
                                    subAreaBO.setClickFlag(0);
                                }
                            }
                        }
                    }
                    // 设置子分类不点击为0，点击为1
                    subAreaList.get(arg2).setClickFlag(1);

                    // Re-flags the left list from selectedIndex, so the parent of the chosen
                    // sub-area stays highlighted.
                    for (int i = 0; i < areaList.size(); i++) {
                        if (i == selectedIndex) {
                            areaList.get(i).setIsFlag(1);
                        } else {
                            areaList.get(i).setIsFlag(2);
                        }
                    }
                    areaLeftAdapter.notifyDataSetChanged();
                    page = 1;
                    // The sub-area's id becomes areaId for every later request, first page or
                    // load-more, until another sub-area is picked.
                    areaId = subAreaList.get(arg2).getSubAreaId();
                    areaTv.setText(subAreaList.get(arg2).getSubAreaName());
                    footerMoreText.setText(FooterText.LOADING_TEXT);
                    loadCoupons();
                    areaPopup.dismiss();
                }
            });

            areaPopup.setFocusable(true);
            areaPopup.setOutsideTouchable(true);
            areaPopup.setBackgroundDrawable(getResources().getDrawable(R.color.black_40));
        }

        areaIcon.setBackgroundResource(R.drawable.filterbar_up);
        areaTv.setTextColor(activity.getResources().getColor(R.color.orange));

        // 7.0系统适配
        if (Build.VERSION.SDK_INT < 24) {
            areaPopup.showAsDropDown(view);
        } else {
            // 获取控件的位置坐标
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // 计算控件在当前屏幕中占据的高度
            int height = view.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            // 设置popWinodw的高度
            areaPopup.setHeight(height);
            areaPopup.showAsDropDown(view);
        }
    }

    /**
     * 加载地区
     */
    private void loadAreas() {
        // Second step of the prefetch chain: appends areas to areaList without clearing it and
        // starts loadCategories only when some arrived.
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getAsync(RequestEncoder.encode(ServiceInterface.getAreaList, params), ServiceInterface.getAreaList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (!TextUtils.isEmpty(s)) {
                    s = RequestEncoder.decode(s);
                }
                ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<AreaBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<AreaBO>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            areaList.addAll(list);
                            loadCategories();
                        }
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                }
            }
        });
    }

    /**
     * Pop加载地区
     */
    private void loadAreasForPopup() {
        // Area fetch for the popup: replaces areaList, preselects the first sub-area of the first
        // area (which must exist) and reveals the two lists.
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.getAsync(RequestEncoder.encode(ServiceInterface.getAreaList, params), ServiceInterface.getAreaList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (!TextUtils.isEmpty(s)) {
                    popProgress.setVisibility(View.GONE);
                    s = RequestEncoder.decode(s);
                }
                ResultBO resultBO = ApiHelper.fromJson(s, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<AreaBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<AreaBO>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            areaList.clear();
                            areaList.addAll(list);
                            areaLeftAdapter.notifyDataSetChanged();
                            areaList.get(0).getSubArea().get(0).setClickFlag(1);// 默认选中第一个子地区
                            subAreaList.add(areaList.get(0).getSubArea().get(0));
                            areaRightAdapter.notifyDataSetChanged();
                            popListLayout.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(activity, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(activity, resultBO.getResultMsg());
                        UiUtils.startIntent(activity, new Intent(activity, Login.class));
                    }
                } else {
                    UiUtils.showMessage(activity, "无网络");
                }
            }
        });
    }

    /**
     * 加载优惠卷列表
     */
    private class CouponLoadTask extends AsyncTask<Object, Void, ResultBO> {
        /**
         * Keyword captured when the task is built. All other parameters, including the
         * already-incremented page, are read from the fragment's fields in doInBackground, and the
         * rows are appended in onPostExecute on the UI thread.
         */
        String keyword;

        public CouponLoadTask(String str) {
            keyword = str;
        }

        @Override
        protected ResultBO doInBackground(Object... params) {
            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("areaId", areaId);// 区域Id
            requestParams.put("categoryId", categoryId);// 类别Id
            requestParams.put("sortId", sortId);// 排序Id
            requestParams.put("currentLng", App.longitude);
            requestParams.put("currentLat", App.latitude);
            requestParams.put("page", page);
            requestParams.put("prePage", 10);
            if (!TextUtils.isEmpty(keyword)) {
                requestParams.put("keyword", keyword);
            }

            // Uses the blocking getSync because doInBackground already runs off the main thread;
            // the response is parsed straight into ResultBO.
            return ApiHelper.fromJson(ApiClient.getSync(RequestEncoder.encode(ServiceInterface.getCouponList, requestParams), ServiceInterface.getCouponList), ResultBO.class);
        }

        @Override
        protected void onPostExecute(ResultBO result) {
            super.onPostExecute(result);
            // resultId 1 with rows appends them; 1 without rows only shows a toast. 0 sets
            // NO_MORE_TEXT, which blocks further scroll and footer loads until a reload path
            // resets the text. -10 opens Login.
            if (result != null) {
                if (result.getResultId() == 1) {
                    List<DiscountBO> list = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<DiscountBO>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        discountList.addAll(list);
                        discountAdapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(activity, "暂无数据");
                    }
                } else if (result.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE_TEXT);
                    discountAdapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(activity, result.getResultMsg());
                    UiUtils.startIntent(activity, new Intent(activity, Login.class));
                }
            } else {
                // A null result, as from a failed request or an unparsable reply, also sets
                // NO_MORE_TEXT, so paging stops until a filter change or cancel resets the footer.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE_TEXT);
                discountAdapter.notifyDataSetChanged();
                UiUtils.showMessage(activity, "网络刚才在开小差，检查后再试吧");
            }
            // Reset on every outcome, so the scroll listener may start the next page.
            loadingFlag = 0;
        }
    }

    /**
     * 初始化排序选项
     */
    private void initSortOptions() {
        // Appends the three fixed options in the order the sort handler maps to sortId. Only the
        // first is flagged selected, matching the default sortId of 2.
        DefaultBO defaultBO1 = new DefaultBO();
        defaultBO1.setName("按人气最高");
        defaultBO1.setIsFlag(1);
        defaultList.add(defaultBO1);

        DefaultBO defaultBO2 = new DefaultBO();
        defaultBO2.setName("按距离最近");
        defaultList.add(defaultBO2);

        DefaultBO defaultBO3 = new DefaultBO();
        defaultBO3.setName("按最新发布");
        defaultList.add(defaultBO3);

        // popProgress must refer to the sort popup's bar here; showSortPopup assigns it just
        // before calling this.
        popProgress.setVisibility(View.GONE);
        sortListView.setVisibility(View.VISIBLE);
        sortAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Handles clicks from the views registered in initViews, matched by view id.
        switch (view.getId()) {
            case R.id.center_iv:
                App.messagesRead = false;
                UiUtils.startIntent(activity, new Intent(activity, RightFragment.class));
                break;
            case R.id.cancel_iv:
                //关闭搜索界面，显示正常界面
                UiUtils.hideKeyboard(view);
                gridviewLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
                cancelIcon.setVisibility(View.GONE);
                categoryLayoutContainer.setVisibility(View.VISIBLE);
                leftTitlebarIcon.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                searchEditText.setText("");
                footerMoreText.setText(FooterText.LOADING_TEXT);
                page = 1;
                loadCoupons();
                searchActive = false;
                break;
            // Opens OnlineStoreCouponSearchActivity and leaves this fragment's filters and list as
            // they are.
            case R.id.search_iv:
                //显示搜索界面
                UiUtils.startIntent(activity, new Intent(activity, OnlineStoreCouponSearchActivity.class));
                break;
            case R.id.category_layout:
                //显示分类Popup
                showCategoryPopup(view);
                break;
            case R.id.default_layout:
                //显示排序Popup
                showSortPopup(view);
                break;
            case R.id.area_layout:
                //显示地区Popup
                showAreaPopup(view);
                break;
            case R.id.layout_category:
                //显示全部口碑Popup
                showTypePopup(view);
                break;
            case R.id.ib_phone:
                // Dials a fixed hotline number through UiUtils.callPhone.
                UiUtils.callPhone(activity, "12580");
                break;
            case R.id.left_titlebar_iv:
                // The app-wide splashClicked flag is reset only if it is set, and splashTargetClosed is turned on
                // with it before the activity closes.
                if (App.splashClicked) {
                    App.splashClicked = false;
                    App.splashTargetClosed = true;
                }
                UiUtils.closeActivity(activity);
                break;
        }
    }
}
