/*
 * Shows a searchable, filterable list of activity entries fetched from the server, and opens a
 * detail screen for the entry that is tapped. The first page is loaded by refreshDiscounts, either
 * straight after a permission refusal or from handler once the location client reports a position.
 * Later pages come from DiscountLoadTask, which runs from a list scroll or a footer tap. Area,
 * category and sort choices, and the search keyword, are kept in fields that both loaders read.
 * loadGeneration and loadingMore tie the two loaders together, so a page that finishes after a
 * newer reload is dropped. The area and category popups are built once and then reused, and both
 * write to the same popupView, list view and selectedIndex fields.
 */
package com.calmevio.putianapp.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.TabMain;
import com.calmevio.putianapp.adapter.AreaAdapter;
import com.calmevio.putianapp.adapter.PopListAdapter;
import com.calmevio.putianapp.adapter.SubAreaAdapter;
import com.calmevio.putianapp.adapter.SubCategoryAdapter;
import com.calmevio.putianapp.adapter.CategoryAdapter2;
import com.calmevio.putianapp.adapter.DiscountAdapter;
import com.calmevio.putianapp.adapter.KeywordAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.base.ContextHandler;
import com.calmevio.putianapp.base.LocationReceiver;
import com.calmevio.putianapp.model.AreaBO;
import com.calmevio.putianapp.model.CategoryBO;
import com.calmevio.putianapp.model.DefaultBO;
import com.calmevio.putianapp.model.DiscountBO;
import com.calmevio.putianapp.model.KeywordBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.SubAreaBO;
import com.calmevio.putianapp.model.SubCategoryBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiHelper;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动列表页面
 */

public class ActivityFragment extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {


    /**
     * Static, so it outlives this screen instance. startLocation replaces it each time it runs,
     * setLocationOption configures whatever client it holds, and onDestroy stops it if it is
     * non-null.
     */
    public static LocationClient locationClient;
    /**
     * Receives location results from locationClient and is given handler, so results reach
     * handleMessage below.
     */
    public static LocationReceiver locationListener;
    private LinearLayout progressLayout;
    private RelativeLayout noDataLayout;
    private RelativeLayout gridviewLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout areaLayout;
    private RelativeLayout categoryFilterLayout;
    private RelativeLayout sortNewLayout;
    private RelativeLayout sortHotLayout;

    private TextView locationText;
    private TextView categoryText;
    private TextView sortNewText;
    private TextView sortHotText;
    private TextView areaText;
    private TextView headerCategoryText;
    private TextView footerMoreText;

    private ImageView backButton;
    private ImageView searchImage;
    private ImageView cancelImage;
    private ImageView areaArrow;
    private ImageView categoryArrow;
    private ImageView defaultArrow;

    private Button refreshButton;
    private ImageButton phoneButton;

    private ListView sortListView;
    private ListView titleListView;
    private ListView discountList;
    private ListView leftListView;
    private ListView rightListView;

    private GridView gridView;
    private EditText searchEdit;

    /**
     * Top-level areas shown in the left list of the area popup. Each entry's sub-area list is
     * copied into subAreas when that entry is picked.
     */
    private List<AreaBO> areas = new ArrayList<AreaBO>();
    private List<SubAreaBO> subAreas = new ArrayList<SubAreaBO>();
    /**
     * Rows of the tab-switch popup. showTabPopup fills it once, when the popup is first built.
     */
    private List<SubAreaBO> tabSubAreas = new ArrayList<SubAreaBO>();
    private List<CategoryBO> categories = new ArrayList<CategoryBO>();
    private List<SubCategoryBO> subCategories = new ArrayList<SubCategoryBO>();
    /**
     * Backing list of discountAdapter. refreshDiscounts replaces its contents with page 1, and
     * DiscountLoadTask appends each later page to the end.
     */
    private List<DiscountBO> discounts = new ArrayList<DiscountBO>();
    /**
     * Backing list of keywordAdapter. loadSearchKeywords replaces it, and the search button checks
     * it for emptiness to decide whether to fetch.
     */
    private List<String> keywords = new ArrayList<String>();
    private List<DefaultBO> defaultSorts = new ArrayList<DefaultBO>();

    /**
     * Each popup is created lazily the first time it is shown and kept afterwards, so view setup
     * inside the null checks runs only once per popup.
     */
    private PopupWindow areaPopup;
    private PopupWindow categoryPopup;
    private PopupWindow filterPopup;
    private PopupWindow tabPopup;

    private AreaAdapter areaAdapter;
    private SubAreaAdapter subAreaAdapter;
    private CategoryAdapter2 categoryAdapter;
    private SubCategoryAdapter subCategoryAdapter;
    private PopListAdapter defaultSortAdapter;
    private DiscountAdapter discountAdapter;
    private KeywordAdapter keywordAdapter;

    private LinearLayout categoryLayout;
    private LinearLayout popListLayout;
    private LinearLayout footerLayout;
    private RadioGroup tabRadioGroup;
    private ProgressBar popProgressBar;
    private ProgressBar footerProgress;
    private ProgressBar gridviewProgress;
    /**
     * Shared by all three popups. Whichever popup was built most recently owns this view, and the
     * dismiss-on-tap listeners are attached to it every time a popup is shown.
     */
    private View popupView;
    private View footerView;

    /**
     * Written by both refreshDiscounts and DiscountLoadTask from searchType. If searchType is
     * outside 0 to 3, the previous value stays in place.
     */
    private ServiceInterface currentService;

    private RadioButton tabRadioAll;
    private RadioButton tabRadioCoupon;
    private RadioButton tabRadioGroupon;
    private RadioButton tabRadioActivity;
    // 排序标识，4：最新，2：人气
    private int sortId = 4;
    /**
     * Index of the left-list row chosen last, written by both the area and the category popup. The
     * right-list click uses it to re-highlight that parent row.
     */
    private int selectedIndex;
    // 区域id
    private int areaId;
    // 分类id
    private int categoryId;
    /**
     * Page number sent with each list request. refreshDiscounts resets it to 1, and each load-more
     * adds one before starting its task, so after two load-mores the request carries page 3.
     */
    private int page = 1;
    // 加载更多flag，0:未加载，1：正在加载
    private int loadingMore = 0;
    // 列表加载批次，每次从第一页重新加载时递增
    private int loadGeneration = 0;
    // 搜索类型，1：优惠券，2：团购，3：活动 , 0:全部
    private int searchType = 3;

    private String initialKeyword;

    /**
     * False while the normal list is showing. True after the first search-icon tap, which switches
     * the next tap from "open the keyword grid" to "run the search".
     */
    private boolean searchMode;

    public long startTime = 0;

    @Override
    protected void initView() {
        // Wires the layout's click targets, then requests permissions. The first list load
        // therefore always happens asynchronously, never during view setup.
        View contentView = LayoutInflater.from(this).inflate(R.layout.group_fragment, null);
        setContentView(contentView);
        initViews(contentView);

        areaLayout.setOnClickListener(this);
        categoryFilterLayout.setOnClickListener(this);
        sortNewLayout.setOnClickListener(this);
        sortHotLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        // RxPermissions emits a single true only when every listed permission is granted. Any
        // refusal yields false, and the list is then loaded without waiting for a location fix.
        new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                        .subscribe(new  EmptyObserver<Boolean>() {
                                            @Override
                                            public void onNext(@NonNull Boolean aBoolean) {
                                                onPermissionResult(aBoolean);
                                            }

                                            public void onPermissionResult(@NonNull Boolean granted) {
                                                if (granted){
                                                    // On success the first list load waits for the
                                                    // location callback in handler, which calls
                                                    // refreshDiscounts once a fix arrives.
                                                    startLocation();
                                                }else{
                                                    // Without a location, the list request still runs
                                                    // with whatever App.longitude and App.latitude
                                                    // currently hold.
                                                    locationText.setText("暂无定位");
                                                    refreshDiscounts();
                                                }

                                            }
                                        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Looks up every view once and stores it in a field, and attaches the adapters and item
     * listeners. Every later method relies on these fields being non-null.
     */
    private void initViews(View sView) {
        progressLayout = (LinearLayout) sView.findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) sView.findViewById(R.id.layout_no_data);
        locationLayout = (RelativeLayout) sView.findViewById(R.id.location_ayout);
        phoneButton = (ImageButton) sView.findViewById(R.id.ib_phone);
        // setAlpha takes 0 to 255, so 150 makes the location bar background about 59% opaque.
        locationLayout.getBackground().setAlpha(150);
        categoryLayout = (LinearLayout) sView.findViewById(R.id.layout_category);
        headerCategoryText = (TextView) sView.findViewById(R.id.category_tv);
        headerCategoryText.setText("活动");
        searchLayout = (RelativeLayout) sView.findViewById(R.id.search_layout);

        searchEdit = (EditText) sView.findViewById(R.id.search_et);
        // Prefills the search box, so the first refreshDiscounts already sends this text as the
        // keyword.
        if (!TextUtils.isEmpty(initialKeyword)) {
            searchEdit.setText(initialKeyword);
        }
        gridviewLayout = (RelativeLayout) sView.findViewById(R.id.gridview_layout);
        gridviewProgress = (ProgressBar) sView.findViewById(R.id.gridview_pb);
        gridView = (GridView) sView.findViewById(R.id.gridview);
        keywordAdapter = new KeywordAdapter(this, keywords);
        gridView.setAdapter(keywordAdapter);
        // Tapping a hot keyword puts it in the box, moves the cursor to its end, reloads page 1
        // with it as the filter, and swaps the grid back for the list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                searchEdit.setText(keywords.get(position));
                searchEdit.setSelection(searchEdit.getText().toString().length());
                refreshDiscounts();

                UiUtils.hideKeyboard(view);
                gridviewLayout.setVisibility(View.GONE);
                // contentLayout is assigned a few lines below, which is fine because this listener
                // only runs on a later tap.
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
        // The views below are the filter bar, the title bar buttons and the location label that
        // onClick and the popups change.
        contentLayout = (RelativeLayout) sView.findViewById(R.id.content_layout);
        areaLayout = (RelativeLayout) sView.findViewById(R.id.area_layout);
        areaArrow = (ImageView) sView.findViewById(R.id.iv_area);
        categoryFilterLayout = (RelativeLayout) sView.findViewById(R.id.category_layout);
        categoryArrow = (ImageView) sView.findViewById(R.id.iv_category);
        sortNewLayout = (RelativeLayout) sView.findViewById(R.id.zuixin_layout);
        sortHotLayout = (RelativeLayout) sView.findViewById(R.id.renqi_layout);
        defaultArrow = (ImageView) sView.findViewById(R.id.iv_default);
        backButton = (ImageView) sView.findViewById(R.id.left_titlebar_iv);
        searchImage = (ImageView) sView.findViewById(R.id.search_iv);
        cancelImage = (ImageView) sView.findViewById(R.id.cancel_iv);
        locationText = (TextView) sView.findViewById(R.id.add_tv);
        categoryText = (TextView) sView.findViewById(R.id.category);
        areaText = (TextView) sView.findViewById(R.id.area);
        sortNewText = (TextView) sView.findViewById(R.id.zuixin_tv);
        sortHotText = (TextView) sView.findViewById(R.id.renqi_tv);
        // The newest sort starts highlighted, matching the initial sortId of 4.
        sortNewText.setTextColor(getResources().getColor(R.color.orange));
        refreshButton = (Button) sView.findViewById(R.id.refresh_btn);

        discountList = (ListView) sView.findViewById(R.id.discont_lv);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        // The footer is added before setAdapter, as ListView required on older Android versions.
        // Because of it, the list's item count is one more than discounts.size().
        discountList.addFooterView(footerView);
        discountList.setOnScrollListener(this);
        discountAdapter = new DiscountAdapter(this, discounts, 1);
        discountList.setAdapter(discountAdapter);
        // Opens the detail screen matching the tapped entry's category id and passes the entry id
        // as discountId.
        discountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Intent intent = null;

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (discounts.size() <= 0) {
                    UiUtils.showMessage(ActivityFragment.this, "cecece");
                }

                // Positions line up with discounts because the footer has its own click listener
                // below.
                DiscountBO bo = discounts.get(position);
                // Category 1 opens DiscountInfo, 2 opens GrouponInfo and 3 opens ActiveInfo. Any
                // other id does nothing.
                if (bo.getCategoryId() == 1) {
                    intent = new Intent(ActivityFragment.this, DiscountInfo.class);
                    intent.putExtra("discountId", bo.getId());
                    UiUtils.startIntent(ActivityFragment.this, intent);
                } else if (bo.getCategoryId() == 2) {
                    intent = new Intent(ActivityFragment.this, GrouponInfo.class);
                    intent.putExtra("discountId", bo.getId());
                    UiUtils.startIntent(ActivityFragment.this, intent);
                } else if (bo.getCategoryId() == 3) {
                    intent = new Intent(ActivityFragment.this, ActiveInfo.class);
                    intent.putExtra("discountId", bo.getId());
                    UiUtils.startIntent(ActivityFragment.this, intent);
                }
            }
        });
        // Once the footer text equals FooterText.noMoreText, taps are ignored until a reload puts
        // the loading text back.
        footerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!footerMoreText.getText().toString().trim().equals(FooterText.noMoreText)
                                && loadingMore == 0) {
                    // The footer tap bumps the page only when no load is in flight, and marks
                    // loadingMore so that scrolling or another tap waits for it.
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.loadingText);
                    new DiscountLoadTask().execute();
                    loadingMore = 1;
                }
            }
        });
    }

    /**
     * Starts a fresh page-1 load from the current filter fields, sort, keyword and location. The
     * same parameters are rebuilt by DiscountLoadTask for later pages.
     */
    private void refreshDiscounts() {
        page = 1;
        // Incrementing this makes any DiscountLoadTask created earlier see a mismatch in
        // handleDiscountResult. Its page is then discarded instead of being appended after this
        // new first page.
        loadGeneration++;
        // Resetting the footer text re-enables load-more after an earlier page ended with the
        // no-more text.
        footerMoreText.setText(FooterText.loadingText);
        progressLayout.setVisibility(View.VISIBLE);
        discountList.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("areaId", areaId);
        params.put("categoryId", categoryId);
        params.put("sortId", sortId);
        // The longitude key carries App.longitude and the latitude key carries App.latitude;
        // DiscountLoadTask sends them the same way, so both requests stay consistent with each
        // other.
        params.put("currentLng", App.longitude);
        params.put("currentLat", App.latitude);
        params.put("page", page);
        // prePage sets the batch size: ten entries per page, the same as in DiscountLoadTask.
        params.put("prePage", 10);
        // The keyword is sent only when the box has text. An empty box means an unfiltered list.
        if (searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
            params.put("keyword", searchEdit.getText().toString());
        }

        // searchType starts at 3, so unless it changes, the activity list service is used.
        if (searchType == 0) {
            currentService = ServiceInterface.getAllCoupon;
        } else if (searchType == 1) {
            currentService = ServiceInterface.getCouponList;
        } else if (searchType == 2) {
            currentService = ServiceInterface.getGroupbuyList;
        } else if (searchType == 3) {
            currentService = ServiceInterface.getActivityList;
        }
        String url = RequestEncoder.encode(currentService, params);
        ApiClient.postAsync(url, currentService, new AsyncHttpResponseHandler() {
            public void onSuccess(String content) {
                super.onSuccess(content);
                // Only a non-empty body hides the spinner and shows the list. The body is decoded
                // with RequestEncoder before JSON parsing.
                if (!TextUtils.isEmpty(content)) {
                    progressLayout.setVisibility(View.GONE);
                    discountList.setVisibility(View.VISIBLE);
                    content = RequestEncoder.decode(content);
                }
                ResultBO bo = ApiHelper.fromJson(content, ResultBO.class);
                if (bo != null) {
                    // Result id 1 carries data, 0 means nothing matched, and -10 sends the user to
                    // Login and closes this screen. Other ids change nothing here.
                    if (bo.getResultId() == 1) {
                        List<DiscountBO> beans = ApiHelper.fromJsonList(bo.getResultData(),
                                        new TypeToken<List<DiscountBO>>() {
                                        }.getType());
                        // A successful page 1 replaces the whole list, not appending, and scrolls
                        // back to the top so old rows do not stay visible.
                        if (null != beans && beans.size() > 0) {
                            discounts.clear();
                            discounts.addAll(beans);
                            discountAdapter.notifyDataSetChanged();
                            discountList.setSelection(0);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (bo.getResultId() == 0) {
                        discountList.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else if (bo.getResultId() == -10) {
                        UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                        UiUtils.startIntent(ActivityFragment.this, new Intent(
                                        ActivityFragment.this, Login.class));
                        UiUtils.closeActivity(ActivityFragment.this);
                    }
                }
            }

            // A network failure only hides the spinner. The list and the no-data view both stay
            // hidden, as refreshDiscounts left them.
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Single click handler for the views registered in initView. It branches on view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        // Leaving search clears the keyword before reloading, so refreshDiscounts sends no keyword and
        // page 1 of the unfiltered list comes back.
        case R.id.cancel_iv:// 取消搜索，恢复默认状态

            UiUtils.hideKeyboard(v);
            gridviewLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.INVISIBLE);
            cancelImage.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            searchEdit.setText("");
            footerMoreText.setText(FooterText.loadingText);
            page = 1;
            refreshDiscounts();
            // The mode flag is cleared only after the reload is sent; refreshDiscounts does not read it,
            // so the order does not matter here.
            searchMode = false;
            break;

        case R.id.area_layout:// 区域筛选
            showAreaPopup(v);
            break;
        case R.id.category_layout:// 分类筛选
            showCategoryPopup(v);
            break;
        case R.id.zuixin_layout:// 最新
            sortNewText.setTextColor(getResources().getColor(R.color.orange));
            sortHotText.setTextColor(getResources().getColor(R.color.right_normal));
            // Sort id 4 requests newest first. Every sort change restarts from page 1 through
            // refreshDiscounts.
            sortId = 4;
            footerMoreText.setText(FooterText.loadingText);
            refreshDiscounts();
            break;
        case R.id.renqi_layout:// 人气
            sortHotText.setTextColor(getResources().getColor(R.color.orange));
            sortNewText.setTextColor(getResources().getColor(R.color.right_normal));
            // Sort id 2 requests most popular first.
            sortId = 2;
            footerMoreText.setText(FooterText.loadingText);
            refreshDiscounts();
            break;

        case R.id.left_titlebar_iv:
            // Closing this screen after a splash click marks the splash target closed first, so the
            // next screen sees that state.
            if (App.splashClicked) {
                App.splashClicked = false;
                App.splashTargetClosed = true;
            }
            UiUtils.closeActivity(this);
            break;
        case R.id.refresh_btn:// 重新定位
            // Re-requests the permissions before relocating. If they are granted, a started client
            // is asked for a new fix; otherwise a new client is created.
            new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE,
                                            Manifest.permission.WRITE_CONTACTS,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            .subscribe(new  EmptyObserver<Boolean>() {
                                @Override
                                public void onNext(@NonNull Boolean aBoolean) {
                                    onPermissionResult(aBoolean);
                                }

                                public void onPermissionResult(@NonNull Boolean granted) {
                                    if (granted){
                                        locationText.setText("正在定位中...");
                                        // requestLocation is used only when a client exists and is
                                        // running. Otherwise startLocation builds and starts one,
                                        // which replaces the static client.
                                        if (null != locationClient && locationClient.isStarted()) {
                                            locationClient.requestLocation();
                                        } else {
                                            startLocation();
                                        }
                                    }else{
                                        UiUtils.showMessage(ActivityFragment.this, getString(R.string.permission_err2));
                                    }

                                }
                            });




            break;

        case R.id.center_iv:
            // Clears the global read flag before opening RightFragment.
            App.messagesRead = false;
            UiUtils.startIntent(ActivityFragment.this, new Intent(ActivityFragment.this,
                            RightFragment.class));
            break;
        case R.id.search_iv:// 搜索
            // In search mode the tap runs the search if the box has text, or shows a prompt if it
            // is empty. Otherwise it enters search mode by showing the keyword grid in place of
            // the list.
            if (searchMode) {
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    UiUtils.hideKeyboard(v);
                    gridviewLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    refreshDiscounts();
                } else {
                    UiUtils.showMessage(this, "请输入关键字");
                }
            } else {
                // Keywords are fetched only when none are cached. Later entries into search mode
                // reuse the list and just show the grid again.
                if (keywords != null && keywords.size() == 0) {
                    loadSearchKeywords();
                } else {
                    gridviewProgress.setVisibility(View.GONE);
                    keywordAdapter.notifyDataSetChanged();
                    gridView.setVisibility(View.VISIBLE);
                }
                gridviewLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);

                backButton.setVisibility(View.GONE);
                cancelImage.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.GONE);
                searchMode = true;
            }

            break;
        case R.id.ib_phone:
            UiUtils.callPhone(ActivityFragment.this, "12580");
            break;
        case R.id.layout_category:
            showTabPopup(v);
            break;
        default:
            break;
        }
    }

    /**
     * Builds the two-level category picker once, then re-attaches its listeners on every show and
     * drops it below the tapped view. Choosing a subcategory sets categoryId and reloads the list.
     */
    private void showCategoryPopup(View v) {
        if (null == categoryPopup) {
            LayoutInflater inflater = (LayoutInflater) this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // These assignments overwrite the popup fields that showAreaPopup also uses, so they
            // now point at this popup's views.
            popupView = inflater.inflate(R.layout.pop_sides_list, null);
            popProgressBar = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            popListLayout = (LinearLayout) popupView.findViewById(R.id.list_layout);
            leftListView = (ListView) popupView.findViewById(R.id.left_listview);
            rightListView = (ListView) popupView.findViewById(R.id.right_listview);
            categoryAdapter = new CategoryAdapter2(this, categories);
            subCategoryAdapter = new SubCategoryAdapter(this, subCategories);
            leftListView.setAdapter(categoryAdapter);
            rightListView.setAdapter(subCategoryAdapter);
            categoryPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // With no cached categories, the popup opens showing its progress bar until
            // loadCategoriesWithInit fills it. With cached categories, the first subcategory of
            // the first category is preselected right away.
            if (categories.size() == 0) {
                loadCategoriesWithInit();
            } else {
                popProgressBar.setVisibility(View.GONE);
                categoryAdapter.notifyDataSetChanged();
                // Assumes the first category has at least one subcategory.
                categories.get(0).getSubCategory().get(0).setClickFlag(1);
                subCategories.add(categories.get(0).getSubCategory().get(0));
                subCategoryAdapter.notifyDataSetChanged();
                popListLayout.setVisibility(View.VISIBLE);
            }
        }
        categoryArrow.setBackgroundResource(R.drawable.filterbar_up);
        categoryText.setTextColor(getResources().getColor(R.color.orange));
        // Restores the down arrow and the normal text colour whenever the popup closes, whether by
        // selection, outside tap or tap on its background.
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                categoryArrow.setBackgroundResource(R.drawable.filterbar_down);
                categoryText.setTextColor(getResources().getColor(R.color.right_normal));
            }
        });
        // Left-list tap: the chosen category gets flag 1 and all others flag 2. Its subcategories
        // then fill the right list, and its index goes into selectedIndex.
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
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
                selectedIndex = position;
            }
        });
        // 点击消失
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                categoryPopup.dismiss();

            }
        });
        // Right-list tap: clears the click flag on every subcategory of every category, marks the
        // tapped one, and re-highlights the parent recorded in selectedIndex. Then it applies the
        // filter.
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // 先处理数据源
                for (int i = 0; i < categories.size(); i++) {
                    for (CategoryBO bo : categories) {
                        for (int j = 0; j < bo.getSubCategory().size(); j++) {
                            for (SubCategoryBO subBO : bo.getSubCategory()) {
                                subBO.setClickFlag(0);
                            }
                        }
                    }

                }
                // subCategories holds the same objects as the category lists, so this flag also
                // shows when that category is reopened.
                subCategories.get(position).setClickFlag(1);
                for (int i = 0; i < categories.size(); i++) {
                    if (i == selectedIndex) {
                        categories.get(i).setIsFlag(1);
                    } else {
                        categories.get(i).setIsFlag(2);
                    }
                }

                categoryAdapter.notifyDataSetChanged();

                // page is reset here and again inside refreshDiscounts. The new categoryId and
                // label are set before the reload so the request carries them.
                page = 1;
                categoryId = subCategories.get(position).getSubCategoryId();
                categoryText.setText(subCategories.get(position).getSubCategoryName());
                footerMoreText.setText(FooterText.loadingText);
                refreshDiscounts();
                categoryPopup.dismiss();
            }
        });

        // Making the popup focusable and outside-touchable, with a background drawable, lets a tap
        // outside it or the back key dismiss it.
        categoryPopup.setFocusable(true);
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setBackgroundDrawable(new BitmapDrawable());
        categoryPopup.showAsDropDown(v, 0, 0);

    }

    /**
     * Fetches categories into the cache without touching any view. A success with data continues
     * nowhere else; -10 opens Login without closing this screen.
     */
    private void loadCategories() {
        HashMap<String, Object> params = new HashMap<>();
        String url = RequestEncoder.encode(ServiceInterface.getCategoryList, params);
        ApiClient.postAsync(url, ServiceInterface.getCategoryList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                ResultBO bo;
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                bo = ApiHelper.fromJson(content, ResultBO.class);
                if (bo != null) {
                    if (bo.getResultId() == 1) {
                        List<CategoryBO> beans = ApiHelper.fromJsonList(bo.getResultData(),
                                        new TypeToken<List<CategoryBO>>() {
                                        }.getType());
                        if (null != beans && beans.size() > 0) {
                            // The cache is replaced only when the server returned at least one
                            // category, so an empty reply keeps the old entries.
                            categories.clear();
                            categories.addAll(beans);
                        }
                    } else if (bo.getResultId() == -10) {
                        UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                        UiUtils.startIntent(ActivityFragment.this, new Intent(
                                        ActivityFragment.this, Login.class));
                    }
                }

            }
        });
    }

    /*
     * 初始化分类
     */
    private void loadCategoriesWithInit() {
        // Fills the category popup the first time it opens without cached data. It needs
        // categoryAdapter, subCategoryAdapter, popProgressBar and popListLayout from
        // showCategoryPopup to be set already.
        HashMap<String, Object> params = new HashMap<>();
        String url = RequestEncoder.encode(ServiceInterface.getCategoryList, params);
        ApiClient.postAsync(url, ServiceInterface.getCategoryList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // An empty body leaves the progress bar visible and produces a null ResultBO,
                // which leads to the network message below.
                if (!TextUtils.isEmpty(content)) {
                    popProgressBar.setVisibility(View.GONE);
                    content = RequestEncoder.decode(content);
                }
                ResultBO bo = ApiHelper.fromJson(content, ResultBO.class);
                if (bo != null) {
                    if (bo.getResultId() == 1) {
                        List<CategoryBO> beans = ApiHelper.fromJsonList(bo.getResultData(),
                                        new TypeToken<List<CategoryBO>>() {
                                        }.getType());
                        if (null != beans && beans.size() > 0) {
                            categories.clear();
                            categories.addAll(beans);
                            categoryAdapter.notifyDataSetChanged();

                            // Preselects the first subcategory of the first category and shows it
                            // alone in the right list, matching the cached path in
                            // showCategoryPopup.
                            categories.get(0).getSubCategory().get(0).setClickFlag(1);
                            subCategories.add(categories.get(0).getSubCategory().get(0));// 初始添加
                            subCategoryAdapter.notifyDataSetChanged();
                            popListLayout.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(ActivityFragment.this, "暂无数据");
                        }
                    } else if (bo.getResultId() == 0) {
                        UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                    } else if (bo.getResultId() == -10) {
                        UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                        UiUtils.startIntent(ActivityFragment.this, new Intent(
                                        ActivityFragment.this, Login.class));
                    }
                } else {
                    // Shown when the body could not be parsed, including when it was empty.
                    UiUtils.showMessage(ActivityFragment.this, "无网络");
                }

            }
        });
    }

    private void loadHotKeywords() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        String url = RequestEncoder.encode(ServiceInterface.getHotKeyword, params);
        ApiClient.postAsync(url, ServiceInterface.getHotKeyword, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                ResultBO bo;
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                bo = ApiHelper.fromJson(content, ResultBO.class);
                if (bo != null) {
                    if (bo.getResultId() == 1) {
                        KeywordBO beans = ApiHelper.fromJson(bo.getResultData(), KeywordBO.class);
                        if (beans.getKeywordName() != null
                                        && beans.getKeywordName().size() > 0) {
                            keywords.addAll(beans.getKeywordName());
                            loadAreas();
                        }
                    } else if (bo.getResultId() == -10) {
                        UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                        UiUtils.startIntent(ActivityFragment.this, new Intent(
                                        ActivityFragment.this, Login.class));
                    }
                }

            }
        });
    }

    /**
     * Loads hot keywords for the current searchType into the search grid. The grid's progress bar
     * hides only when a non-empty body arrives.
     */
    private void loadSearchKeywords() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        String url = RequestEncoder.encode(ServiceInterface.getHotKeyword, params);
        ApiClient.postAsync(url, ServiceInterface.getHotKeyword, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                ResultBO bo;
                if (!TextUtils.isEmpty(content)) {
                    gridviewProgress.setVisibility(View.GONE);
                    content = RequestEncoder.decode(content);
                }
                bo = ApiHelper.fromJson(content, ResultBO.class);
                if (bo != null) {
                    if (bo.getResultId() == 1) {
                        KeywordBO beans = ApiHelper.fromJson(bo.getResultData(), KeywordBO.class);
                        if (beans.getKeywordName() != null
                                        && beans.getKeywordName().size() > 0) {
                            // Replacing the list, rather than appending to it, keeps repeated
                            // fetches from duplicating keywords.
                            keywords.clear();
                            keywords.addAll(beans.getKeywordName());
                            keywordAdapter.notifyDataSetChanged();
                            gridView.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(ActivityFragment.this, "暂无数据");
                        }
                    } else if (bo.getResultId() == 0) {
                        UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                    } else if (bo.getResultId() == -10) {
                        UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                        UiUtils.startIntent(ActivityFragment.this, new Intent(
                                        ActivityFragment.this, Login.class));
                    }
                } else {
                    UiUtils.showMessage(ActivityFragment.this, "无网络");
                }

            }
        });
    }

    /**
     * Builds a four-row popup once and, on selection, switches TabMain.tabHost to the tab with the
     * same index.
     */
    private void showTabPopup(View v) {
        // 初始化popupView
        if (null == tabPopup) {
            LayoutInflater inflater = (LayoutInflater) this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.category_pop, null);
            titleListView = (ListView) popupView.findViewById(R.id.title_listview);
            SubAreaAdapter titleAdapter = new SubAreaAdapter(this, tabSubAreas);
            titleListView.setAdapter(titleAdapter);

            // Reuses SubAreaBO and SubAreaAdapter just to show plain labels. The row objects carry
            // only a name and a click flag.
            SubAreaBO subAreaBO = new SubAreaBO();
            subAreaBO.setSubAreaName("全部");
            tabSubAreas.add(subAreaBO);

            subAreaBO = new SubAreaBO();
            subAreaBO.setSubAreaName("优惠劵");
            tabSubAreas.add(subAreaBO);

            subAreaBO = new SubAreaBO();
            subAreaBO.setSubAreaName("团购");
            // Only the third row starts with click flag 1.
            subAreaBO.setClickFlag(1);
            tabSubAreas.add(subAreaBO);

            subAreaBO = new SubAreaBO();
            subAreaBO.setSubAreaName("活动");
            tabSubAreas.add(subAreaBO);
            titleAdapter.notifyDataSetChanged();
            tabPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

        }

        // Row index maps directly to tab index: tapping row 3 calls setCurrentTab(3). Indices
        // outside 0 to 3 only dismiss.
        titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    TabMain.tabHost.setCurrentTab(0);
                } else if (i == 1) {
                    TabMain.tabHost.setCurrentTab(1);
                } else if (i == 2) {
                    TabMain.tabHost.setCurrentTab(2);
                } else if (i == 3) {
                    TabMain.tabHost.setCurrentTab(3);
                }
                tabPopup.dismiss();
            }
        });
        // 加载弹出动画
        tabPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        // 点击消失
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tabPopup.dismiss();

            }
        });

        tabPopup.setFocusable(true);
        tabPopup.setOutsideTouchable(true);
        tabPopup.setBackgroundDrawable(new BitmapDrawable());
        tabPopup.showAsDropDown(v, 0, 0);
    }

    /**
     * Area picker, built once and dropped below the tapped view. It mirrors showCategoryPopup and
     * sets areaId before reloading the list.
     */
    private void showAreaPopup(View v) {
        // 初始化popupView
        if (null == areaPopup) {
            LayoutInflater inflater = (LayoutInflater) this
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rebinding the shared popup fields here makes them refer to the area popup's views
            // from this point on.
            popupView = inflater.inflate(R.layout.pop_sides_list, null);
            popProgressBar = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            popListLayout = (LinearLayout) popupView.findViewById(R.id.list_layout);
            leftListView = (ListView) popupView.findViewById(R.id.left_listview);
            rightListView = (ListView) popupView.findViewById(R.id.right_listview);
            areaAdapter = new AreaAdapter(this, areas);
            subAreaAdapter = new SubAreaAdapter(this, subAreas);
            leftListView.setAdapter(areaAdapter);
            rightListView.setAdapter(subAreaAdapter);
            areaPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // An empty area cache defers filling the lists to loadAreasWithInit. A filled cache
            // preselects the first sub-area of the first area immediately, assuming that list is
            // non-empty.
            if (areas.size() == 0) {
                loadAreasWithInit();
            } else {
                popProgressBar.setVisibility(View.GONE);
                areaAdapter.notifyDataSetChanged();
                areas.get(0).getSubArea().get(0).setClickFlag(1);
                subAreas.add(areas.get(0).getSubArea().get(0));
                subAreaAdapter.notifyDataSetChanged();
                popListLayout.setVisibility(View.VISIBLE);
            }

        }

        // 区域箭头设置朝上
        areaArrow.setBackgroundResource(R.drawable.filterbar_up);
        areaText.setTextColor(getResources().getColor(R.color.orange));

        areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                areaArrow.setBackgroundResource(R.drawable.filterbar_down);
                areaText.setTextColor(getResources().getColor(R.color.right_normal));

            }
        });
        // Left-list tap: flag 1 marks the chosen area and flag 2 the rest. Its sub-areas fill the
        // right list, and selectedIndex records the area for the right-list handler.
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                for (int i = 0; i < areas.size(); i++) {
                    if (i == position) {
                        areas.get(i).setIsFlag(1);
                    } else {
                        areas.get(i).setIsFlag(2);
                    }
                }
                areaAdapter.notifyDataSetChanged();
                selectedIndex = position;
                subAreas.clear();
                subAreas.addAll(areas.get(position).getSubArea());
                subAreaAdapter.notifyDataSetChanged();
            }
        });
        // 点击消失
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                areaPopup.dismiss();

            }
        });
        // Right-list tap: clears the click flag on every sub-area of every area, marks the tapped
        // one, and restores the parent highlight from selectedIndex before reloading.
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // 先处理数据源
                for (int i = 0; i < areas.size(); i++) {
                    for (AreaBO bo : areas) {
                        for (int j = 0; j < bo.getSubArea().size(); j++) {
                            for (SubAreaBO subBO : bo.getSubArea()) {
                                subBO.setClickFlag(0);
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

                // areaId and the label are set before refreshDiscounts so the new request carries
                // the chosen sub-area.
                page = 1;
                areaId = subAreas.get(position).getSubAreaId();
                areaText.setText(subAreas.get(position).getSubAreaName());
                footerMoreText.setText(FooterText.loadingText);
                refreshDiscounts();
                areaPopup.dismiss();
            }
        });

        areaPopup.setFocusable(true);
        areaPopup.setOutsideTouchable(true);
        areaPopup.setBackgroundDrawable(new BitmapDrawable());
        areaPopup.showAsDropDown(v, 0, 0);
    }

    /**
     * Appends areas to the cache without clearing it first, so a second successful call would
     * duplicate entries. A success with data then calls loadCategories.
     */
    private void loadAreas() {
        HashMap<String, Object> params = new HashMap<>();
        String url = RequestEncoder.encode(ServiceInterface.getAreaList, params);
        ApiClient.postAsync(url, ServiceInterface.getAreaList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                ResultBO bo;
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                bo = ApiHelper.fromJson(content, ResultBO.class);
                if (bo != null) {
                    if (bo.getResultId() == 1) {
                        List<AreaBO> beans = ApiHelper.fromJsonList(bo.getResultData(),
                                        new TypeToken<List<AreaBO>>() {
                                        }.getType());
                        if (null != beans && beans.size() > 0) {
                            areas.addAll(beans);
                            loadCategories();
                        }
                    } else if (bo.getResultId() == -10) {
                        UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                        UiUtils.startIntent(ActivityFragment.this, new Intent(
                                        ActivityFragment.this, Login.class));
                    }
                }

            }
        });
    }

    /*
     * 初始化区域
     */
    private void loadAreasWithInit() {
        // Fills the area popup the first time it opens without cached areas. It uses the adapters
        // and layout fields created in showAreaPopup.
        HashMap<String, Object> params = new HashMap<>();
        String url = RequestEncoder.encode(ServiceInterface.getAreaList, params);
        ApiClient.postAsync(url, ServiceInterface.getAreaList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    popProgressBar.setVisibility(View.GONE);
                    content = RequestEncoder.decode(content);
                }
                ResultBO bo = ApiHelper.fromJson(content, ResultBO.class);
                if (bo != null) {
                    if (bo.getResultId() == 1) {
                        List<AreaBO> beans = ApiHelper.fromJsonList(bo.getResultData(),
                                        new TypeToken<List<AreaBO>>() {
                                        }.getType());
                        if (null != beans && beans.size() > 0) {
                            areas.clear();
                            areas.addAll(beans);
                            areaAdapter.notifyDataSetChanged();

                            // Preselects the first sub-area of the first area and lists it alone
                            // on the right, as the cached branch of showAreaPopup does.
                            areas.get(0).getSubArea().get(0).setClickFlag(1);
                            subAreas.add(areas.get(0).getSubArea().get(0));// 初始添加
                            subAreaAdapter.notifyDataSetChanged();
                            popListLayout.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(ActivityFragment.this, "暂无数据");
                        }
                    } else if (bo.getResultId() == 0) {
                        UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                    } else if (bo.getResultId() == -10) {
                        UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                        UiUtils.startIntent(ActivityFragment.this, new Intent(
                                        ActivityFragment.this, Login.class));
                    }
                } else {
                    UiUtils.showMessage(ActivityFragment.this, "无网络");
                }

            }
        });
    }

    private void initDefaultSorts() {
        DefaultBO bo = new DefaultBO();
        bo.setName("距离最近");
        defaultSorts.add(bo);
        bo = new DefaultBO();
        bo.setName("按人气最高");
        defaultSorts.add(bo);
        bo = new DefaultBO();
        bo.setName("按最新发布");
        defaultSorts.add(bo);
        defaultSortAdapter.notifyDataSetChanged();
    }

    /**
     * 开始请求定位
     */
    private void startLocation() {

        // Both objects get the application context, so they do not hold this screen. The receiver
        // gets handler, which turns a location result into a list reload.
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationReceiver(getApplicationContext(), handler);
        locationClient.registerLocationListener(locationListener); // 注册监听函数
        // Must run after locationClient is assigned, because setLocationOption configures the
        // static client and not a parameter.
        setLocationOption();
        locationClient.start();
    }

    /**
     * Static, and it always configures the current static locationClient. Calling it while that
     * field is null throws.
     */
    public static void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // Position comes from network sources with GPS off. Coordinates use the bd09ll system, and
        // the result includes address and device direction.
        option.setOpenGps(false); // 不打开gps

        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度

        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向

        locationClient.setLocOption(option);
    }

    /**
     * Starts a load-more when scrolling stops with the footer in view, unless the list is
     * exhausted or a load is already running.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With 10 entries plus the footer, getCount() is 11. The condition holds only when the
        // last visible position is 10, that is, when the footer row is on screen.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && !footerMoreText.getText().toString().trim()
                                        .equals(FooterText.noMoreText) && loadingMore == 0) {
            page++;
            footerLayout.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            // loadingMore is set right after execute on the UI thread. The task's result also
            // arrives on the UI thread, so it cannot reset the flag first.
            new DiscountLoadTask().execute();
            loadingMore = 1;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * Stops the static client when this screen is destroyed, so location updates do not keep
     * arriving for a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            locationClient.stop();
        }
    }

    /**
     * 读取列表数据，每次10条
     *
     */
    private class DiscountLoadTask extends AsyncTask {
        /**
         * The keyword is captured when the task is constructed on the UI thread, so text typed
         * after a load-more starts does not change that page's request; the first page in
         * refreshDiscounts reads the field directly instead.
         */
        private String keyword = searchEdit.getText().toString().trim();
        /**
         * Copies loadGeneration at construction. If refreshDiscounts bumps it before this task
         * finishes, for example from 2 to 3, the stored 2 no longer matches and the result is
         * dropped.
         */
        private final int generation = loadGeneration;

        /**
         * Runs on the background thread and makes a blocking postSync call. areaId, categoryId,
         * sortId and page are read at that moment, not when the task was created; only keyword and
         * generation are fixed earlier.
         */
        protected ResultBO requestDiscounts(Object... args) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("areaId", areaId);
            params.put("categoryId", categoryId);
            params.put("sortId", sortId);
            params.put("currentLng", App.longitude);
            params.put("currentLat", App.latitude);
            params.put("page", page);
            params.put("prePage", 10);
            if (!TextUtils.isEmpty(keyword)) {
                params.put("keyword", keyword);
            }
            if (searchType == 0) {
                currentService = ServiceInterface.getAllCouponList;
            } else if (searchType == 1) {
                currentService = ServiceInterface.getCouponList;
            } else if (searchType == 2) {
                currentService = ServiceInterface.getGroupbuyList;
            } else if (searchType == 3) {
                currentService = ServiceInterface.getActivityList;
            }
            String url = RequestEncoder.encode(currentService, params);
            String content = ApiClient.postSync(url, currentService);
            // Returns null when the body cannot be parsed. handleDiscountResult treats that as the
            // end of the list.
            ResultBO bo = ApiHelper.fromJson(content, ResultBO.class);
            return bo;
        }

        /**
         * 列表数据集后续处理
         *
         */
        protected void handleDiscountResult(ResultBO bo) {
            super.onPostExecute(bo);
            // A stale page still clears loadingMore, so load-more is not blocked after a reload.
            if (generation != loadGeneration) {
                loadingMore = 0;
                return;
            }
            // A page with data is appended, not replaced, and the list keeps its scroll position.
            if (bo != null) {
                if (bo.getResultId() == 1) {
                    List<DiscountBO> beans = ApiHelper.fromJsonList(bo.getResultData(),
                                    new TypeToken<List<DiscountBO>>() {
                                    }.getType());
                    if (null != beans && beans.size() > 0) {
                        discounts.addAll(beans);
                        discountAdapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(ActivityFragment.this, "暂无数据");
                    }
                } else if (bo.getResultId() == 0) {
                    // Result id 0 marks the end: the footer shows the no-more text, which makes
                    // both load-more triggers stop until a reload.
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.noMoreText);
                    discountAdapter.notifyDataSetChanged();
                } else if (bo.getResultId() == -10) {
                    UiUtils.showMessage(ActivityFragment.this, bo.getResultMsg());
                    UiUtils.startIntent(ActivityFragment.this, new Intent(ActivityFragment.this,
                                    Login.class));
                }
            } else {
                // A failed or unreadable response also sets the no-more text, so the user must
                // reload to try again.
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.noMoreText);
                discountAdapter.notifyDataSetChanged();
                UiUtils.showMessage(ActivityFragment.this, "网络刚才在开小差，检查后再试吧");
            }
            // Reached on every non-stale path, which lets the next scroll or footer tap start a
            // new page.
            loadingMore = 0;
        }

        /**
         * AsyncTask runs this off the UI thread; onPostExecute below then passes the result back
         * on the UI thread.
         */
        protected Object doInBackground(Object[] args) {
            return requestDiscounts(args);
        }

        protected void onPostExecute(Object result) {
            handleDiscountResult((ResultBO) result);
        }
    }


    /**
     * Bound to this screen through ContextHandler and given to the location receiver in
     * startLocation.
     */
    private ContextHandler handler=new ContextHandler(this){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 定位回调消息
            if (msg.what==196609){
                // On the location message, the address stored in App is shown and page 1 is
                // reloaded with the coordinates now held in App.
                locationText.setText(App.locationAddress);
                refreshDiscounts();
            }
        }

    };
}
