/*
 * Lists discount entries from a paged server endpoint and lets the user narrow them by area,
 * category, sort order and keyword. refreshDiscounts reloads page 1 and replaces the list, while
 * DiscountLoadTask appends later pages when the list is scrolled to its end or the footer is
 * tapped. The filter popups write areaId, categoryId or sortId and then call refreshDiscounts. The
 * page, listVersion and loadingMore fields are shared by both load paths, so a load-more result
 * that arrives after a refresh is dropped and only one page load runs at a time. Startup either
 * searches at once with a keyword from the intent, or asks for permissions and waits for a
 * location fix, delivered through messageHandler, before the first load.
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
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.ActiveInfo;
import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.activity.GrouponInfo;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.TabMain;
import com.calmevio.putianapp.adapter.AreaAdapter;
import com.calmevio.putianapp.adapter.CategoryAdapter2;
import com.calmevio.putianapp.adapter.DiscountAdapter;
import com.calmevio.putianapp.adapter.KeywordAdapter;
import com.calmevio.putianapp.adapter.PopListAdapter;
import com.calmevio.putianapp.adapter.SubAreaAdapter;
import com.calmevio.putianapp.adapter.SubCategoryAdapter;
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
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the filter bar, title bar and search controls, and as the
 * scroll listener for the discount list. initView is the entry point that inflates the layout and
 * wires these listeners.
 */
public class AllDiscountFragment extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private ListView discountListView;
    /**
     * The four sort choices built by fillSortOptions, in an order that the sortId mapping in
     * showSortPopup depends on. isFlag 1 marks the selected option and 2 marks the others once the
     * user has picked one.
     */
    private List<DefaultBO> defaultOptions = new ArrayList<>();
    /**
     * Backing list of KeywordAdapter. The grid shows whatever this list holds after
     * notifyDataSetChanged, so it is changed in place and never reassigned.
     */
    private List<String> keywords = new ArrayList<>();
    /**
     * Backing list of DiscountAdapter. refreshDiscounts clears and refills it, and
     * DiscountLoadTask appends to it. The item click handler indexes it by list position.
     */
    private List<DiscountBO> discounts = new ArrayList<DiscountBO>();
    private List<AreaBO> areas = new ArrayList<AreaBO>();
    /**
     * Right-hand column of the area popup: the sub-areas of the area currently chosen on the left.
     * It is refilled from areas.get(position).getSubArea() on each left-column tap.
     */
    private List<SubAreaBO> subAreas = new ArrayList<SubAreaBO>();
    /**
     * The four fixed entries of the title popup built in showSubAreaPopup. They are added only
     * once, when that popup is first created.
     */
    private List<SubAreaBO> categorySubAreas = new ArrayList<SubAreaBO>();
    private List<CategoryBO> categories = new ArrayList<CategoryBO>();
    /**
     * Right-hand column of the category popup. It is refilled from the chosen category's
     * sub-category list.
     */
    private List<SubCategoryBO> subCategories = new ArrayList<SubCategoryBO>();
    private PopListAdapter defaultAdapter;
    private DiscountAdapter discountAdapter;
    private ListView defaultListView;
    private ListView leftListView;
    private ListView rightListView;
    private LinearLayout progressLayout;
    private RelativeLayout noDataLayout;
    private View footerView;
    private LinearLayout footerLayout;
    private TextView footerText;
    private ProgressBar footerProgress;
    private AreaAdapter areaAdapter;
    private SubAreaAdapter subAreaAdapter;
    /**
     * Filter ids sent with every list request. They stay 0 until a sub-area or sub-category is
     * picked in a popup, and 0 is sent as it is.
     */
    private int areaId;
    private int categoryId;
    /**
     * Starts at 2 because the first sort option, which is shown selected at first, maps to sortId
     * 2 in showSortPopup. This keeps the first request and the initial selection in agreement.
     */
    private int sortId = 2;
    /**
     * 1-based page number. refreshDiscounts and every filter change reset it to 1. Load-more
     * increments it before a DiscountLoadTask is created, so the task captures the new value.
     * Example: with 10 items per page, the first scroll to the end requests page 2.
     */
    private int page = 1;
    /**
     * Incremented by every refreshDiscounts call. Each DiscountLoadTask records the value it had
     * when created. Example: a page-2 task is created at version 3, then the user changes the
     * sort, which raises the version to 4. When that task finishes, 3 differs from 4 and its items
     * are not appended to the new list.
     */
    private int listVersion;
    private ProgressBar popupProgress;
    private ProgressBar keywordProgress;
    private Button refreshButton;
    private CategoryAdapter2 categoryAdapter;
    private SubCategoryAdapter subCategoryAdapter;
    private LinearLayout popupListLayout;
    /**
     * 0 when no page load is running and 1 while a DiscountLoadTask is running. The scroll and
     * footer triggers start a load only at 0, and handleResult sets it back to 0 on every exit
     * path.
     */
    private int loadingMore = 0;
    /**
     * Left-column position last tapped in either two-column popup. The area and category popups
     * share it. A right-column tap uses it to restore the left highlight after all flags are
     * reset.
     */
    private int selectedIndex;
    private ListView titleListView;
    private ImageButton phoneButton;
    private EditText searchEditText;
    private TextView addTextView;

    /**
     * Static so that the static setLocationOption can configure it. startLocation assigns it
     * before calling setLocationOption, and onDestroy stops it when it is non-null.
     */
    public static LocationClient locationClient;
    public static LocationReceiver locationListener;
    private RelativeLayout locationLayout;
    private RelativeLayout searchLayout;
    private ImageView leftTitlebarIcon;
    private ImageView cancelIcon;
    private ImageView searchIcon;

    private RelativeLayout defaultLayout;
    private RelativeLayout categoryLayout;
    private RelativeLayout areaLayout;

    private ImageView defaultArrow;
    private ImageView categoryArrow;
    private ImageView areaArrow;

    private TextView defaultLabel;
    private TextView categoryLabel;
    private TextView areaLabel;

    private LinearLayout categoryBar;
    private TextView categoryTextView;

    /**
     * Shared by all popups: each show method reassigns it on first creation; the category and area
     * popups point it back at their own view on every show.
     */
    private View popupView;
    private GridView keywordGridView;
    private KeywordAdapter keywordAdapter;
    private PopupWindow defaultPopup;
    private PopupWindow areaPopup;
    private PopupWindow categoryPopup;
    private PopupWindow categorySidePopup;
    private RelativeLayout contentLayout;
    private RelativeLayout gridviewLayout;

    private RadioGroup radioGroup;
    private RadioButton firstRadioButton;
    private RadioButton secondRadioButton;
    private RadioButton thirdRadioButton;
    private RadioButton fourthRadioButton;
    private ServiceInterface serviceInterface;

    /**
     * True while the search bar replaces the title bar. The search icon opens search mode when
     * this is false and runs the search when it is true. The cancel icon sets it back to false.
     */
    private boolean searching;
    /**
     * Keyword passed in the intent. When it is non-empty the screen opens in search mode and
     * location updates do not reload the list.
     */
    private String keyword;
    /**
     * Sent as searchType to the hot-keyword endpoint. No shown code changes it from 0.
     */
    private int searchType = 0;

    public long lastRequestTime=0;

    /**
     * Passed to LocationReceiver in startLocation, so location results arrive here on the
     * handler's thread.
     */
    private ContextHandler messageHandler = new ContextHandler(this) {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On this message code the address label shows App.locationAddress. The list is
                // reloaded with the new coordinates only when no intent keyword was given, so
                // keyword search results are not replaced.
                case 196609:
                    addTextView.setText(App.locationAddress);
                    if (TextUtils.isEmpty(keyword)) {
                        refreshDiscounts();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        // Read before initViews because initViews pre-fills the search box from this field.
        keyword = getIntent().getStringExtra("keyword");
        View contentView = LayoutInflater.from(this).inflate(R.layout.discount_fragment, null);
        setContentView(contentView);
        initViews(contentView);
        areaLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        leftTitlebarIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        refreshButton.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        // Keyword launch: switches the UI to search mode and loads at once with the stored App
        // coordinates, without asking for permissions or a location fix.
        if (!TextUtils.isEmpty(keyword)) {
            searchLayout.setVisibility(View.VISIBLE);
            leftTitlebarIcon.setVisibility(View.GONE);
            cancelIcon.setVisibility(View.VISIBLE);
            categoryBar.setVisibility(View.GONE);
            searching = true;
            refreshDiscounts();
        } else {
            // RxPermissions.request emits a single Boolean that is true only when every listed
            // permission is granted. With that result the screen either starts locating, and the
            // first load waits for the location message, or it loads right away.
            new com.tbruyelle.rxpermissions2.RxPermissions(this).request(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    .subscribe(new EmptyObserver() {
                        @Override
                        public void onNext(@NonNull Object o) {
                            // EmptyObserver's onNext takes Object, so the emitted value is cast to
                            // the Boolean that RxPermissions delivers.
                            Boolean aBoolean = (Boolean) o;
                            onPermissionResult(aBoolean);
                        }

                        public void onPermissionResult(@NonNull Boolean granted) {
                            if (granted) {
                                startLocation();
                            } else {
                                // Without permissions the address label shows placeholder text and
                                // the list is loaded with whatever coordinates App already holds.
                                addTextView.setText("暂无定位");
                                refreshDiscounts();
                            }
                        }
                    });
        }

    }

    /**
     * Looks up every view of the inflated layout, attaches the keyword grid and the discount list
     * with their adapters, and adds the load-more footer. initView calls it before registering
     * click listeners, because those listeners target the fields assigned here.
     */
    private void initViews(View view) {
        progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.layout_no_data);
        locationLayout = (RelativeLayout) view.findViewById(R.id.location_ayout);
        phoneButton = (ImageButton) view.findViewById(R.id.ib_phone);
        // Alpha 150 out of 255 makes the location bar background about 59 percent opaque.
        locationLayout.getBackground().setAlpha(150);
        categoryBar = (LinearLayout) view.findViewById(R.id.layout_category);
        categoryTextView = (TextView) view.findViewById(R.id.category_tv);
        categoryTextView.setText("优惠劵");
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        searchEditText = (EditText) view.findViewById(R.id.search_et);

        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
        }

        gridviewLayout = (RelativeLayout) view.findViewById(R.id.gridview_layout);
        keywordProgress = (ProgressBar) view.findViewById(R.id.gridview_pb);
        keywordGridView = (GridView) view.findViewById(R.id.gridview);
        keywordAdapter = new KeywordAdapter(this, keywords);
        keywordGridView.setAdapter(keywordAdapter);
        // This listener reads contentLayout, which is assigned a few lines later. That is fine
        // because the listener only runs on a tap, after initViews has finished.
        keywordGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Copies the tapped keyword into the search box. refreshDiscounts reads the
                // keyword from the box, not from the keyword field, so this is what applies the
                // filter. setSelection moves the cursor to the end of the text.
                searchEditText.setText(keywords.get(position));
                searchEditText.setSelection(searchEditText.getText().toString().length());
                refreshDiscounts();
                UiUtils.hideKeyboard(view);
                gridviewLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });

        contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);

        areaLayout = (RelativeLayout) view.findViewById(R.id.area_layout);
        areaArrow = (ImageView) view.findViewById(R.id.iv_area);
        categoryLayout = (RelativeLayout) view.findViewById(R.id.category_layout);
        categoryArrow = (ImageView) view.findViewById(R.id.iv_category);
        defaultLayout = (RelativeLayout) view.findViewById(R.id.default_layout);
        defaultArrow = (ImageView) view.findViewById(R.id.iv_default);

        leftTitlebarIcon = (ImageView) view.findViewById(R.id.left_titlebar_iv);
        searchIcon = (ImageView) view.findViewById(R.id.search_iv);
        cancelIcon = (ImageView) view.findViewById(R.id.cancel_iv);
        addTextView = (TextView) view.findViewById(R.id.add_tv);

        categoryLabel = (TextView) view.findViewById(R.id.category);
        areaLabel = (TextView) view.findViewById(R.id.area);
        defaultLabel = (TextView) view.findViewById(R.id.default_tv);

        refreshButton = (Button) view.findViewById(R.id.refresh_btn);

        discountListView = (ListView) view.findViewById(R.id.discont_lv);
        // The footer is inflated on its own and added before setAdapter, which older Android
        // releases require for footer views. Its text doubles as the end-of-list marker that the
        // scroll and footer handlers check.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        discountListView.addFooterView(footerView);
        discountListView.setOnScrollListener(this);

        discountAdapter = new DiscountAdapter(this, discounts);
        discountListView.setAdapter(discountAdapter);
        // The list has no header views, so position maps straight onto the discounts index.
        discountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Intent intent = null;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DiscountBO discountBO = discounts.get(position);
                // The entry's categoryId selects the detail screen: 1 opens DiscountInfo, 2 opens
                // GrouponInfo and 3 opens ActiveInfo. Each receives the entry id as the discountId
                // extra.
                if (discountBO.getCategoryId() == 1) {
                    intent = new Intent(AllDiscountFragment.this, DiscountInfo.class);
                    intent.putExtra("discountId", discountBO.getId());
                } else if (discountBO.getCategoryId() == 2) {
                    intent = new Intent(AllDiscountFragment.this, GrouponInfo.class);
                    intent.putExtra("discountId", discountBO.getId());
                } else if (discountBO.getCategoryId() == 3) {
                    intent = new Intent(AllDiscountFragment.this, ActiveInfo.class);
                    intent.putExtra("discountId", discountBO.getId());
                }
                UiUtils.startIntent(AllDiscountFragment.this, intent);
            }
        });

        footerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The footer text is used as the end-of-list flag: once it reads NO_MORE, taps do
                // nothing until a refresh sets it back to LOADING. A tap while a page is loading is
                // ignored too, as a scroll is.
                if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE) && loadingMore == 0) {
                    // Incremented before the task is constructed, because DiscountLoadTask copies
                    // page in its field initialisers.
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText(FooterText.LOADING);
                    new DiscountLoadTask(searchEditText.getText().toString().trim()).execute();
                    loadingMore = 1;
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
     * Loads page 1 with the current filters and replaces the whole list. It runs from startup,
     * location updates, keyword picks, popups, search and cancel. The full-screen progress stays
     * up, with the list hidden, until a non-empty response arrives.
     */
    private void refreshDiscounts() {
        page = 1;
        // Invalidates any DiscountLoadTask still running, so a late older page cannot be appended
        // to the new list.
        listVersion++;
        // Resets the footer from NO_MORE so that scrolling can load further pages for the new
        // query.
        footerText.setText(FooterText.LOADING);
        progressLayout.setVisibility(View.VISIBLE);
        discountListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("areaId", areaId);
        params.put("categoryId", categoryId);
        params.put("sortId", sortId);
        // currentLng gets App.longitude and currentLat App.latitude; DiscountLoadTask sends the
        // same pairing, so both requests stay consistent.
        params.put("currentLng", App.longitude);
        params.put("currentLat", App.latitude);
        params.put("page", page);
        // prePage is the page size. DiscountLoadTask sends the same value, so page N covers items
        // 10*(N-1)+1 to 10*N.
        params.put("prePage", 10);
        // The keyword comes from the search box at call time. When the box is empty the key is
        // left out of the request entirely.
        if (searchEditText.getText() != null && !TextUtils.isEmpty(searchEditText.getText().toString())) {
            params.put("keyword", searchEditText.getText().toString());
        }
        String requestData = RequestEncoder.encode(ServiceInterface.getCouponList, params);
        ApiClient.postAsync(requestData, ServiceInterface.getCouponList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // The progress is hidden and the list shown only for a non-empty body. Only a
                // non-empty body is decoded before parsing.
                if (!TextUtils.isEmpty(content)) {
                    progressLayout.setVisibility(View.GONE);
                    discountListView.setVisibility(View.VISIBLE);
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<DiscountBO> resultList = ApiHelper.fromJsonList(resultBO.getResultData(),
                                new TypeToken<List<DiscountBO>>() {
                                }.getType());
                        // A non-empty page replaces the list and scrolls back to the top. A
                        // success with an empty list only shows the no-data layout.
                        if (resultList != null && resultList.size() > 0) {
                            discounts.clear();
                            discounts.addAll(resultList);
                            discountAdapter.notifyDataSetChanged();
                            discountListView.setSelection(0);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (resultBO.getResultId() == 0) {
                        discountListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(AllDiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(AllDiscountFragment.this, new Intent(AllDiscountFragment.this, Login.class));
                        UiUtils.closeActivity(AllDiscountFragment.this);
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

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The three filter-bar cells each open their own popup, and the
        // title icons switch between the normal and search layouts.
        switch (v.getId()) {
            case R.id.default_layout:
                showSortPopup(v);
                break;
            case R.id.area_layout:
                showAreaPopup(v);
                break;
            case R.id.category_layout:
                showCategoryPopup(v);
                break;
            case R.id.left_titlebar_iv:
                // Leaving the screen resets the app-wide flags if it was reached by a splash click.
                if (App.splashClicked) {
                    App.splashClicked = false;
                    App.splashTargetClosed = true;
                }
                UiUtils.closeActivity(this);
                break;
            case R.id.layout_category:
                showSubAreaPopup(v);
                break;
            // Leaves search mode. The box is cleared before refreshDiscounts runs, so the reload
            // sends no keyword. page is reset here and again inside refreshDiscounts.
            case R.id.cancel_iv:
                UiUtils.hideKeyboard(v);
                gridviewLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
                cancelIcon.setVisibility(View.GONE);
                categoryBar.setVisibility(View.VISIBLE);
                leftTitlebarIcon.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                searchEditText.setText("");
                footerText.setText(FooterText.LOADING);
                page = 1;
                this.refreshDiscounts();
                searching = false;
                break;
            // First tap opens search mode with the hot-keyword grid. A tap while searching runs
            // the search, or asks for a keyword when the box is empty.
            case R.id.search_iv:
                if (searching) {
                    String keyword = searchEditText.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        UiUtils.hideKeyboard(v);
                        gridviewLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        this.refreshDiscounts();
                    } else {
                        UiUtils.showMessage(this, "请输入关键字");
                    }
                } else {
                    // The hot keywords are fetched only while the list is empty. Later openings
                    // show the cached keywords without a request.
                    if (keywords != null && keywords.size() == 0) {
                        loadHotKeywordsForGrid();
                    } else {
                        keywordProgress.setVisibility(View.GONE);
                        keywordAdapter.notifyDataSetChanged();
                        keywordGridView.setVisibility(View.VISIBLE);
                    }
                    gridviewLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    leftTitlebarIcon.setVisibility(View.GONE);
                    cancelIcon.setVisibility(View.VISIBLE);
                    categoryBar.setVisibility(View.GONE);
                    searching = true;
                }
                break;
            case R.id.ib_phone:
                // Starts a phone call to a fixed service number through UiUtils.
                UiUtils.callPhone(this, "12580");
                break;
            case R.id.refresh_btn:
                // Re-requests permissions before relocating. A client that is already running is
                // asked for a new fix, and otherwise a new client is started. Either way the
                // result reaches messageHandler, which updates the label and reloads the list.
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new EmptyObserver() {
                            @Override
                            public void onNext(@NonNull Object o) {
                                Boolean aBoolean = (Boolean) o;
                                onPermissionResult(aBoolean);
                            }

                            public void onPermissionResult(@NonNull Boolean granted) {
                                if (granted) {
                                    addTextView.setText("正在定位中...");
                                    if (locationClient != null && locationClient.isStarted()) {
                                        locationClient.requestLocation();
                                    } else {
                                        startLocation();
                                    }
                                } else {
                                    UiUtils.showMessage(AllDiscountFragment.this, getString(R.string.permission_err2));
                                }
                            }
                        });
                break;
            case R.id.center_iv:
                // Clears App.messagesRead before opening RightFragment.
                App.messagesRead = false;
                UiUtils.startIntent(this, new Intent(AllDiscountFragment.this, RightFragment.class));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the two-column category popup under the tapped cell. The PopupWindow is built once.
     * Categories are fetched when none are cached, and otherwise the first sub-category is
     * preselected. Listeners are bound again on every show, because the list-view fields are
     * shared with the area popup.
     */
    private void showCategoryPopup(View location) {
        if (categorySidePopup == null) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.pop_sides_list, null);
            popupProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            popupListLayout = (LinearLayout) popupView.findViewById(R.id.list_layout);
            leftListView = (ListView) popupView.findViewById(R.id.left_listview);
            rightListView = (ListView) popupView.findViewById(R.id.right_listview);

            categoryAdapter = new CategoryAdapter2(this, categories);
            subCategoryAdapter = new SubCategoryAdapter(this, subCategories);
            leftListView.setAdapter(categoryAdapter);
            rightListView.setAdapter(subCategoryAdapter);

            categorySidePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // With no cached categories the popup opens with its progress bar showing, and
            // loadCategoriesForPopup fills it when the response arrives.
            if (categories.size() == 0) {
                loadCategoriesForPopup();
            } else {
                popupProgress.setVisibility(View.GONE);
                categoryAdapter.notifyDataSetChanged();
                // Requires the first category to have at least one sub-category, or get(0) throws.
                categories.get(0).getSubCategory().get(0).setClickFlag(1);
                subCategories.add(categories.get(0).getSubCategory().get(0));
                subCategoryAdapter.notifyDataSetChanged();
                popupListLayout.setVisibility(View.VISIBLE);
            }
        }
        // leftListView and rightListView may still point at the area popup's lists. Re-reading
        // them from this popup's content view makes sure the listeners below attach to the
        // category lists.
        popupView = categorySidePopup.getContentView();
        leftListView = (ListView) popupView.findViewById(R.id.left_listview);
        rightListView = (ListView) popupView.findViewById(R.id.right_listview);
        categoryArrow.setBackgroundResource(R.drawable.filterbar_up);
        categoryLabel.setTextColor(getResources().getColor(R.color.orange));
        categorySidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                categoryArrow.setBackgroundResource(R.drawable.filterbar_down);
                categoryLabel.setTextColor(getResources().getColor(
                        R.color.right_normal));
            }
        });
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Left tap: isFlag 1 highlights the tapped category and 2 clears the rest. The
                // right column is swapped for that category's sub-categories, and selectedIndex
                // records the choice for the right-column handler.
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

        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                categorySidePopup.dismiss();
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears clickFlag on every sub-category of every category before marking the
                // tapped one, so only one sub-category is highlighted across all categories.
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
                // Re-applies the left highlight from selectedIndex, so the category that owns the
                // chosen sub-category stays marked.
                for (int i = 0; i < categories.size(); i++) {
                    if (i == selectedIndex) {
                        categories.get(i).setIsFlag(1);
                    } else {
                        categories.get(i).setIsFlag(2);
                    }
                }
                categoryAdapter.notifyDataSetChanged();
                page = 1;
                // The chosen sub-category id becomes the categoryId filter and its name replaces
                // the bar label. refreshDiscounts then reloads page 1.
                categoryId = subCategories.get(position).getSubCategoryId();
                categoryLabel.setText(subCategories.get(position).getSubCategoryName());
                footerText.setText(FooterText.LOADING);
                refreshDiscounts();
                categorySidePopup.dismiss();
            }
        });

        // A focusable, outside-touchable popup with a background drawable closes on an outside tap
        // or the back key. Older Android releases need the background for outside dismissal to
        // work.
        categorySidePopup.setFocusable(true);
        categorySidePopup.setOutsideTouchable(true);
        categorySidePopup.setBackgroundDrawable(new BitmapDrawable());
        categorySidePopup.showAsDropDown(location, 0, 0);
    }

    /**
     * Fetches the category list into categories without touching any adapter. loadAreas calls it
     * after areas load. On -10 it opens Login but, unlike refreshDiscounts, keeps this screen
     * open.
     */
    private void loadCategories() {
        HashMap<String, Object> params = new HashMap<>();
        String requestData = RequestEncoder.encode(ServiceInterface.getCategoryList, params);
        ApiClient.postAsync(requestData, ServiceInterface.getCategoryList, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    // Only a non-empty body is decoded. An empty body goes to fromJson as it is.
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<CategoryBO> resultList = ApiHelper.fromJsonList(
                                resultBO.getResultData(),
                                new TypeToken<List<CategoryBO>>() {
                                }.getType());
                        // An empty or unparsable list leaves the existing categories untouched.
                        if (resultList != null && resultList.size() > 0) {
                            categories.clear();
                            categories.addAll(resultList);
                        }
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(AllDiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(AllDiscountFragment.this, new Intent(AllDiscountFragment.this, Login.class));
                    }
                }
            }
        });
    }

    /**
     * Popup variant of loadCategories. It replaces categories, updates the left adapter,
     * preselects the first sub-category and reveals the list layout. Empty data, resultId 0 and an
     * unparsable body each end in a toast instead of a filled popup.
     */
    private void loadCategoriesForPopup() {
        HashMap<String, Object> params = new HashMap<>();
        String requestData = RequestEncoder.encode(ServiceInterface.getCategoryList, params);
        ApiClient.postAsync(requestData, ServiceInterface.getCategoryList, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    // The popup progress is hidden only when a body arrived, so after an empty
                    // response it keeps spinning.
                    popupProgress.setVisibility(View.GONE);
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<CategoryBO> resultList = ApiHelper.fromJsonList(
                                resultBO.getResultData(),
                                new TypeToken<List<CategoryBO>>() {
                                }.getType());
                        if (resultList != null && resultList.size() > 0) {
                            categories.clear();
                            categories.addAll(resultList);
                            categoryAdapter.notifyDataSetChanged();
                            // Marks the first sub-category of the first category as clicked and
                            // shows it as the only right-column entry until a category is tapped.
                            categories.get(0).getSubCategory().get(0).setClickFlag(1);
                            subCategories.add(categories.get(0).getSubCategory().get(0));
                            subCategoryAdapter.notifyDataSetChanged();
                            popupListLayout.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(AllDiscountFragment.this, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(AllDiscountFragment.this, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(AllDiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(AllDiscountFragment.this, new Intent(AllDiscountFragment.this, Login.class));
                    }
                } else {
                    UiUtils.showMessage(AllDiscountFragment.this, "无网络");
                }
            }
        });
    }

    /**
     * Fetches hot keywords and appends them to keywords without clearing the list. On a non-empty
     * result it chains loadAreas, which in turn chains loadCategories, so the three lists are
     * fetched one after another.
     */
    private void loadHotKeywords() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        String requestData = RequestEncoder.encode(ServiceInterface.getHotKeyword, params);
        ApiClient.postAsync(requestData, ServiceInterface.getHotKeyword, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        KeywordBO resultList = ApiHelper.fromJson(
                                resultBO.getResultData(), KeywordBO.class);
                        // resultList is the parsed KeywordBO, and only its keyword-name list is
                        // checked for null and emptiness.
                        if (resultList.getKeywordName() != null && resultList.getKeywordName().size() > 0) {
                            keywords.addAll(resultList.getKeywordName());
                            loadAreas();
                        }
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(AllDiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(AllDiscountFragment.this, new Intent(AllDiscountFragment.this, Login.class));
                    }
                }
            }
        });
    }

    /**
     * Grid variant: it replaces keywords, so the grid never shows duplicates from repeated
     * fetches. It reveals the grid and reports empty data, resultId 0 or an unparsable body with a
     * toast.
     */
    private void loadHotKeywordsForGrid() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        String requestData = RequestEncoder.encode(ServiceInterface.getHotKeyword, params);
        ApiClient.postAsync(requestData, ServiceInterface.getHotKeyword, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    keywordProgress.setVisibility(View.GONE);
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        KeywordBO resultList = ApiHelper.fromJson(
                                resultBO.getResultData(), KeywordBO.class);
                        if (resultList.getKeywordName() != null && resultList.getKeywordName().size() > 0) {
                            // Cleared before adding because the same list backs the grid adapter.
                            keywords.clear();
                            keywords.addAll(resultList.getKeywordName());
                            keywordAdapter.notifyDataSetChanged();
                            keywordGridView.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(AllDiscountFragment.this, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(AllDiscountFragment.this, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(AllDiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(AllDiscountFragment.this, new Intent(AllDiscountFragment.this, Login.class));
                    }
                } else {
                    UiUtils.showMessage(AllDiscountFragment.this, "无网络");
                }
            }
        });
    }

    /**
     * Builds, once, a popup whose four fixed entries switch TabMain's tabs. The entries are added
     * after setAdapter and published by the later notifyDataSetChanged call.
     */
    private void showSubAreaPopup(View location) {
        if (categoryPopup == null) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.category_pop, null);
            titleListView = (ListView) popupView.findViewById(R.id.title_listview);
            SubAreaAdapter titleAdapter = new SubAreaAdapter(this, categorySubAreas);
            titleListView.setAdapter(titleAdapter);
            SubAreaBO subArea = new SubAreaBO();
            subArea.setSubAreaName("全部");
            // Only the first entry starts marked as clicked. The other three keep the SubAreaBO
            // default.
            subArea.setClickFlag(1);
            categorySubAreas.add(subArea);
            SubAreaBO subArea2 = new SubAreaBO();
            subArea2.setSubAreaName("优惠劵");
            categorySubAreas.add(subArea2);
            SubAreaBO subArea3 = new SubAreaBO();
            subArea3.setSubAreaName("团购");
            categorySubAreas.add(subArea3);
            SubAreaBO subArea4 = new SubAreaBO();
            subArea4.setSubAreaName("活动");
            categorySubAreas.add(subArea4);
            titleAdapter.notifyDataSetChanged();
            categoryPopup = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 3 map one-to-one onto tab indices 0 to 3 of TabMain.tabHost. No
                // filter field changes here, so no reload happens.
                if (position == 0) {
                    TabMain.tabHost.setCurrentTab(0);
                } else if (position == 1) {
                    TabMain.tabHost.setCurrentTab(1);
                } else if (position == 2) {
                    TabMain.tabHost.setCurrentTab(2);
                } else if (position == 3) {
                    TabMain.tabHost.setCurrentTab(3);
                }
                categoryPopup.dismiss();
            }
        });
        // The animation style is set before showAsDropDown so that it applies to this show.
        categoryPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                categoryPopup.dismiss();
            }
        });

        categoryPopup.setFocusable(true);
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setBackgroundDrawable(new BitmapDrawable());
        categoryPopup.showAsDropDown(location, 0, 0);
    }

    /**
     * Shows the sort popup. It is built once, and fillSortOptions runs only after popupProgress,
     * defaultListView and defaultAdapter are assigned, because it uses all three.
     */
    private void showSortPopup(View location) {
        if (defaultPopup == null) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.pop_list, null);
            popupProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            defaultListView = (ListView) popupView.findViewById(R.id.listview);
            defaultAdapter = new PopListAdapter(this, defaultOptions, 0);
            defaultListView.setAdapter(defaultAdapter);

            defaultPopup = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            fillSortOptions();
        }
        // Flips the arrow up and turns the label orange while the popup is open. The dismiss
        // listener restores both.
        defaultArrow.setBackgroundResource(R.drawable.filterbar_up);
        defaultLabel.setTextColor(getResources().getColor(R.color.orange));
        defaultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                defaultArrow.setBackgroundResource(R.drawable.filterbar_down);
                defaultLabel.setTextColor(getResources().getColor(
                        R.color.right_normal));
            }
        });

        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                defaultPopup.dismiss();
            }
        });
        defaultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped option as selected, with isFlag 1 for it and 2 for the
                // rest.
                for (int i = 0; i < defaultOptions.size(); i++) {
                    if (i == position) {
                        defaultOptions.get(i).setIsFlag(1);
                    } else {
                        defaultOptions.get(i).setIsFlag(2);
                    }
                }
                page = 1;
                // Maps list position to the server sortId: 0 gives 2, 1 gives 1, 2 gives 3 and 3
                // gives 4. Example: tapping the second option sends sortId 1. Any other position
                // leaves sortId as it was.
                if (position == 0) {
                    sortId = 2;
                } else if (position == 1) {
                    sortId = 1;
                } else if (position == 2) {
                    sortId = 3;
                } else if (position == 3) {
                    sortId = 4;
                }
                // The option's name becomes the bar label, and refreshDiscounts reloads page 1
                // with the new sort.
                defaultLabel.setText(defaultOptions.get(position).getName());
                footerText.setText(FooterText.LOADING);
                refreshDiscounts();
                defaultPopup.dismiss();
            }
        });
        defaultPopup.setFocusable(true);
        defaultPopup.setOutsideTouchable(true);

        defaultPopup.setBackgroundDrawable(new BitmapDrawable());
        defaultPopup.showAsDropDown(location, 0, 0);
    }

    /**
     * Area counterpart of showCategoryPopup, backed by areas and subAreas. It uses the same
     * build-once, preselect-first-entry and rebind-on-each-show pattern.
     */
    private void showAreaPopup(View location) {
        if (areaPopup == null) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.pop_sides_list, null);
            popupProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
            popupListLayout = (LinearLayout) popupView.findViewById(R.id.list_layout);
            leftListView = (ListView) popupView.findViewById(R.id.left_listview);
            rightListView = (ListView) popupView.findViewById(R.id.right_listview);

            areaAdapter = new AreaAdapter(this, areas);
            subAreaAdapter = new SubAreaAdapter(this, subAreas);
            leftListView.setAdapter(areaAdapter);
            rightListView.setAdapter(subAreaAdapter);

            areaPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // With no cached areas the popup opens with its progress showing and waits for
            // loadAreasForPopup.
            if (areas.size() == 0) {
                loadAreasForPopup();
            } else {
                popupProgress.setVisibility(View.GONE);
                areaAdapter.notifyDataSetChanged();
                // Requires the first area to have at least one sub-area.
                areas.get(0).getSubArea().get(0).setClickFlag(1);
                subAreas.add(areas.get(0).getSubArea().get(0));
                subAreaAdapter.notifyDataSetChanged();
                popupListLayout.setVisibility(View.VISIBLE);
            }
        }
        // Re-reads the list views from this popup, because the category popup may have pointed the
        // shared fields at its own lists.
        popupView = areaPopup.getContentView();
        leftListView = (ListView) popupView.findViewById(R.id.left_listview);
        rightListView = (ListView) popupView.findViewById(R.id.right_listview);
        areaArrow.setBackgroundResource(R.drawable.filterbar_up);
        areaLabel.setTextColor(getResources().getColor(R.color.orange));
        areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                areaArrow.setBackgroundResource(R.drawable.filterbar_down);
                areaLabel.setTextColor(getResources().getColor(R.color.right_normal));
            }
        });
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Highlights the tapped area, remembers it in selectedIndex and fills the right
                // column with its sub-areas.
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

        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                areaPopup.dismiss();
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears clickFlag on every sub-area of every area, so the tapped entry is the
                // only one highlighted.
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
                // Restores the left highlight to the area whose sub-area was chosen.
                for (int i = 0; i < areas.size(); i++) {
                    if (i == selectedIndex) {
                        areas.get(i).setIsFlag(1);
                    } else {
                        areas.get(i).setIsFlag(2);
                    }
                }
                areaAdapter.notifyDataSetChanged();
                page = 1;
                // The chosen sub-area id becomes the areaId filter and its name the bar label.
                // refreshDiscounts then reloads page 1.
                areaId = subAreas.get(position).getSubAreaId();
                areaLabel.setText(subAreas.get(position).getSubAreaName());
                footerText.setText(FooterText.LOADING);
                refreshDiscounts();
                areaPopup.dismiss();
            }
        });
        areaPopup.setFocusable(true);
        areaPopup.setOutsideTouchable(true);
        areaPopup.setBackgroundDrawable(new BitmapDrawable());
        areaPopup.showAsDropDown(location, 0, 0);
    }

    /**
     * Fetches areas and appends them without clearing the list. A non-empty result chains
     * loadCategories. On -10 it opens Login without closing this screen.
     */
    private void loadAreas() {
        HashMap<String, Object> params = new HashMap<>();
        String requestData = RequestEncoder.encode(ServiceInterface.getAreaList, params);
        ApiClient.postAsync(requestData, ServiceInterface.getAreaList, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<AreaBO> resultList = ApiHelper.fromJsonList(
                                resultBO.getResultData(),
                                new TypeToken<List<AreaBO>>() {
                                }.getType());
                        if (resultList != null && resultList.size() > 0) {
                            areas.addAll(resultList);
                            loadCategories();
                        }
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(AllDiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(AllDiscountFragment.this, new Intent(AllDiscountFragment.this, Login.class));
                    }
                }
            }
        });
    }

    /**
     * Popup variant of loadAreas. It replaces areas, updates the left adapter, preselects the
     * first sub-area and reveals the list layout. Failures are reported with toasts.
     */
    private void loadAreasForPopup() {
        HashMap<String, Object> params = new HashMap<>();
        String requestData = RequestEncoder.encode(ServiceInterface.getAreaList, params);
        ApiClient.postAsync(requestData, ServiceInterface.getAreaList, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (!TextUtils.isEmpty(content)) {
                    // As in the other popup loaders, the progress is hidden only when a body
                    // arrived.
                    popupProgress.setVisibility(View.GONE);
                    content = RequestEncoder.decode(content);
                }
                ResultBO resultBO = ApiHelper.fromJson(content, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        List<AreaBO> resultList = ApiHelper.fromJsonList(
                                resultBO.getResultData(),
                                new TypeToken<List<AreaBO>>() {
                                }.getType());
                        if (resultList != null && resultList.size() > 0) {
                            areas.clear();
                            areas.addAll(resultList);
                            areaAdapter.notifyDataSetChanged();
                            // Requires the first area returned to contain at least one sub-area.
                            areas.get(0).getSubArea().get(0).setClickFlag(1);
                            subAreas.add(areas.get(0).getSubArea().get(0));
                            subAreaAdapter.notifyDataSetChanged();
                            popupListLayout.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(AllDiscountFragment.this, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(AllDiscountFragment.this, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(AllDiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(AllDiscountFragment.this, new Intent(AllDiscountFragment.this, Login.class));
                    }
                } else {
                    UiUtils.showMessage(AllDiscountFragment.this, "无网络");
                }
            }
        });
    }

    /**
     * Adds the four sort options in the fixed order that the sortId mapping relies on. Only the
     * first is flagged as selected. It then hides the popup progress and shows the list, since no
     * request is needed.
     */
    private void fillSortOptions() {
        DefaultBO f1 = new DefaultBO();
        f1.setName("按人气最高");
        f1.setIsFlag(1);
        defaultOptions.add(f1);
        DefaultBO f2 = new DefaultBO();
        f2.setName("按距离最近");
        defaultOptions.add(f2);
        DefaultBO f3 = new DefaultBO();
        f3.setName("按评价最高");
        defaultOptions.add(f3);
        DefaultBO f4 = new DefaultBO();
        f4.setName("按最新发布");
        defaultOptions.add(f4);
        popupProgress.setVisibility(View.GONE);
        defaultListView.setVisibility(View.VISIBLE);
        defaultAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the next page. The request runs synchronously in the background thread, and the
     * parsed result is appended on the main thread. It captures the filter and page fields when it
     * is created, not when it runs.
     */
    private class DiscountLoadTask extends AsyncTask {
        /**
         * Taken from the search box when the task is created, so text typed afterwards does not
         * affect this page.
         */
        String keyword;
        /**
         * These fields are copied from the activity when the task is constructed. Example: a
         * filter picked while page 3 is loading does not change the parameters already captured
         * for page 3.
         */
        private final int taskAreaId = areaId;
        private final int taskCategoryId = categoryId;
        private final int taskSortId = sortId;
        private final int taskPage = page;
        /**
         * Compared with the current listVersion in handleResult to tell whether a refresh happened
         * while the task was running.
         */
        private final int taskVersion = listVersion;

        public DiscountLoadTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on AsyncTask's worker thread, so the blocking postSync call does not stall the
            // UI.
            return loadDiscounts(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, where touching views and the adapter-backed list is
            // allowed.
            handleResult((ResultBO) result);
        }

        /**
         * Builds the same parameter set as refreshDiscounts from the captured values. It calls
         * ApiClient.postSync and parses the returned string straight into ResultBO.
         */
        protected ResultBO loadDiscounts(Object... params) {
            HashMap<String, Object> obj = new HashMap<>();
            obj.put("areaId", taskAreaId);
            obj.put("categoryId", taskCategoryId);
            obj.put("sortId", taskSortId);
            obj.put("currentLng", App.longitude);
            obj.put("currentLat", App.latitude);
            obj.put("page", taskPage);
            obj.put("prePage", 10);

            if (!TextUtils.isEmpty(keyword)) {
                obj.put("keyword", keyword);
            }
            String requestData = RequestEncoder.encode(ServiceInterface.getCouponList, obj);
            String result = ApiClient.postSync(requestData, ServiceInterface.getCouponList);
            return ApiHelper.fromJson(result, ResultBO.class);
        }

        /**
         * Applies one page result. A stale task only releases loadingMore. resultId 1 appends
         * items, while 0 or an unparsable response marks the footer NO_MORE, which stops further
         * scroll and footer loads until the next refresh.
         */
        protected void handleResult(ResultBO result) {
            super.onPostExecute(result);
            // A refresh ran after this task was created, so its items belong to an old query and
            // are discarded.
            if (taskVersion != listVersion) {
                loadingMore = 0;
                return;
            }
            if (result != null) {
                if (result.getResultId() == 1) {
                    List<DiscountBO> resultList = ApiHelper
                            .fromJsonList(result.getResultData(),
                                    new TypeToken<List<DiscountBO>>() {
                                    }.getType());
                    if (resultList != null && resultList.size() > 0) {
                        discounts.addAll(resultList);
                        discountAdapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(AllDiscountFragment.this, "暂无数据");
                    }
                } else if (result.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(FooterText.NO_MORE);
                    discountAdapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    UiUtils.showMessage(AllDiscountFragment.this, result.getResultMsg());
                    UiUtils.startIntent(AllDiscountFragment.this, new Intent(AllDiscountFragment.this, Login.class));
                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerText.setText(FooterText.NO_MORE);
                discountAdapter.notifyDataSetChanged();
                UiUtils.showMessage(AllDiscountFragment.this, "网络刚才在开小差，检查后再试吧");
            }
            // Set back to 0 on every non-stale path as well, so the next scroll or footer tap can
            // start a load.
            loadingMore = 0;
        }
    }

    /**
     * Creates a new LocationClient each time it is called, registers a LocationReceiver bound to
     * messageHandler, configures the client and starts it. The client field must be assigned
     * before setLocationOption, which reads it.
     */
    private void startLocation() {

        locationClient = new LocationClient(getApplicationContext()); // 实例化LocationClient类

        locationListener = new LocationReceiver(getApplicationContext(), messageHandler);

        locationClient.registerLocationListener(locationListener);
        setLocationOption(); // 设置定位参数
        locationClient.start(); // 开始定位
    }

    /**
     * Static because it only configures the static locationClient. A caller must assign that field
     * first. The options request high-accuracy mode without GPS, bd09ll coordinates, and an
     * address plus device direction in each result.
     */
    public static void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(false); // 是否打开GPS
        option.setAddrType("all"); // 设置地址类型
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式 高精度定位
        option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
        locationClient.setLocOption(option);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last row visible. getCount includes the footer, so
        // with 10 items the count is 11 and the check passes when position 10, the footer, is the
        // last visible row.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            // Same guard as the footer tap: nothing loads after NO_MORE or while a task is
            // running.
            if (!footerText.getText().toString().trim().equals(FooterText.NO_MORE) && loadingMore == 0) {
                page++;
                // Unlike the footer tap, this path makes the footer and its progress visible but
                // does not rewrite the footer text.
                footerLayout.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
                new DiscountLoadTask(searchEditText.getText().toString().trim()).execute();
                loadingMore = 1;
            }
        }
    }

    /**
     * Required by AbsListView.OnScrollListener. Loading is triggered only from
     * onScrollStateChanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared static client when startLocation has ever created one, so locating does
        // not go on after this screen is destroyed.
        if (locationClient != null) {
            locationClient.stop();
        }
    }

}
