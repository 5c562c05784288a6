/*
 * Shows a paged list of discounts that can be filtered by area, category and sort order, searched
 * by keyword and opened into a detail screen. On startup it requests permissions. If they are
 * granted, a location fix arrives through uiHandler and triggers the first load; if not, the first
 * load runs at once without a location. refreshDiscounts fetches page 1 and replaces the list.
 * LoadDiscountTask is started by scrolling to the end or tapping the footer, and it appends later
 * pages. The filter popups write areaId, categoryId or sortId and call refreshDiscounts. page,
 * loadingMore, loadGeneration and the footer text are shared between the two loaders, and the
 * footer's NO_MORE text acts as the stop signal for paging.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for the title bar and filter bar views and OnScrollListener for the
 * discount list, so onClick and onScrollStateChanged below receive those events directly.
 */
public class DiscountFragment extends BaseActivity implements OnClickListener, OnScrollListener {
    private ListView discountListView;
    private RelativeLayout locationLayout, areaLayout, categoryLayout, defaultLayout, searchLayout, contentLayout,
        gridviewLayout;
    private ImageView areaArrow, categoryArrow, defaultArrow, leftTitleImage, searchImage, cancelImage, lineImage;
    private ImageButton phoneButton;
    private Button refreshButton;
    private TextView categoryLabel, areaLabel, defaultLabel, locationText, titleText;

    private KeywordAdapter keywordAdapter;
    private LinearLayout categoryPanel;

    /**
     * Holds the four sort choices appended by loadDefaultOptions. The position picked in the sort
     * popup maps to sortId 1 to 4, so the order of this list matters.
     */
    private List<DefaultBO> defaultOptions = new ArrayList<DefaultBO>();

    /**
     * Static so that the static setLocationOption can reach it. startLocation replaces it on each
     * call, and onDestroy stops whichever instance it holds at that time.
     */
    public static LocationClient locationClient = null;
    /**
     * Receiver registered on locationClient. It is given uiHandler, which is how fixes get back to
     * this screen.
     */
    public static LocationReceiver locationListener = null;

    private ListView leftListView, rightListView, defaultListView, tabListView;
    private PopupWindow areaPopup, categoryPopup, defaultPopup, tabMenuPopup;
    /**
     * Shared by all four popups. Each show method inflates into this field only when its own popup
     * is first built, and then attaches its dismiss-on-click listener to whatever view the field
     * holds.
     */
    private View popupContentView;
    private AreaAdapter areaAdapter;
    private SubAreaAdapter subAreaAdapter;
    private PopListAdapter defaultAdapter;
    /**
     * Backing list of keywordAdapter. loadHotKeywords appends to it, while reloadHotKeywords
     * clears it first and then fills it.
     */
    private List<String> keywords = new ArrayList<String>();
    private GridView gridView;
    /**
     * gridviewProgress belongs to the keyword grid, footerProgress to the list footer, and
     * popupProgress to whichever two-column popup was built last.
     */
    private ProgressBar gridviewProgress, footerProgress, popupProgress;

    /**
     * Backing list of discountAdapter, so it must be changed in place and followed by
     * notifyDataSetChanged. refreshDiscounts replaces its contents, while LoadDiscountTask appends
     * to it.
     */
    private List<DiscountBO> discountItems = new ArrayList<DiscountBO>();
    private DiscountAdapter discountAdapter;
    private View footerView;
    private LinearLayout footerLayout, progressLayout, popupListLayout;
    private EditText searchEditText;
    private TextView footerMoreText;
    /**
     * Left column of the area popup. reloadAreas replaces it, while loadAreas appends to it.
     */
    private List<AreaBO> areaList = new ArrayList<AreaBO>();
    /**
     * Right column of the area popup. It holds the sub-areas of the left row picked last, or only
     * the first sub-area right after the popup is filled.
     */
    private List<SubAreaBO> areaSubList = new ArrayList<SubAreaBO>();
    /**
     * The four fixed rows of the tab menu popup, added once when that popup is first built.
     */
    private List<SubAreaBO> tabItems = new ArrayList<SubAreaBO>();
    private CategoryAdapter2 categoryAdapter;
    private SubCategoryAdapter subCategoryAdapter;
    /**
     * Left column of the category popup, filled by loadCategories or loadCategoryPopupData.
     */
    private List<CategoryBO> categoryList = new ArrayList<CategoryBO>();
    /**
     * Right column of the category popup. It holds the sub-categories of the selected left row.
     */
    private List<SubCategoryBO> subCategoryList = new ArrayList<SubCategoryBO>();
    /**
     * selectedLeftIndex is written by whichever popup's left list was tapped last, and the
     * right-list handlers read it to re-mark the left row. The three ids stay 0 until a filter is
     * picked, and all three go into every list request.
     */
    private int selectedLeftIndex, areaId, categoryId, sortId;
    /**
     * One-based page number. refreshDiscounts resets it to 1, and both paging triggers increment
     * it before starting LoadDiscountTask, so the task reads the new value.
     */
    private int page = 1;
    /**
     * Copy of the search text, taken on the UI thread just before a LoadDiscountTask starts, so
     * the background fetch does not read the EditText.
     */
    private String searchKeyword;
    private RadioGroup sortRadioGroup;
    private RadioButton sortRadio1, sortRadio2, sortRadio3, sortRadio4;
    private RelativeLayout noDataLayout;
    /**
     * Chooses the list endpoint: 0 for all, 1 for coupons, 2 for group buys, 3 for activities.
     * Only this declaration assigns it, so requests here use getCouponList. It is also sent with
     * the hot keyword requests.
     */
    private int searchType = 1;
    /**
     * Written by refreshDiscounts on the UI thread and by fetchDiscounts on the background thread.
     * Each writer reads it back right away to encode and post its own request.
     */
    private ServiceInterface requestType;
    public long timestamp = 0;
    /**
     * Set to 0 when idle and 1 while a LoadDiscountTask is running. Both paging triggers check for
     * 0, so only one next-page request runs at a time. handleDiscountResult resets it to 0 on
     * every path, including stale results.
     */
    private int loadingMore = 0;
    // 列表加载批次，每次从第一页重新加载时递增
    private int loadGeneration = 0;
    /**
     * False while the filter bar is shown. The first press of the search icon sets it to true and
     * shows the keyword grid; a later press with text runs the search.
     */
    private boolean searchMode;
    /**
     * If it is non-empty when bindViews runs, its text is placed in the search box, and
     * refreshDiscounts then sends it as the keyword.
     */
    private String initialKeyword;

    /**
     * Handles messages posted by LocationReceiver. On a fix it shows App.locationAddress and reloads page 1,
     * so the request is built after the fix arrives.
     */
    private ContextHandler uiHandler = new ContextHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // LocationReceiver 发来的定位消息
                case 196609:
                    locationText.setText(App.locationAddress);
                    refreshDiscounts();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Builds the screen and then asks for permissions. The first list load waits for the
     * permission result: it runs through a location fix when permissions are granted, or directly
     * when they are denied.
     */
    @Override
    protected void initView() {
        final View root = LayoutInflater.from(this)
                .inflate(R.layout.discount_fragment, null);
        setContentView(root);

        // Must run before the listener calls below, since every field they use is assigned inside
        // bindViews.
        bindViews(root);

        areaLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        leftTitleImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        // RxPermissions.request emits a single Boolean, which is true only when every permission
        // in the list is granted, so denying any one of them takes the no-location branch.
        new RxPermissions(this).request(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new EmptyObserver() {
                    @Override
                    public void onNext(@NonNull final Object o) {
                        onPermissionResult((Boolean) o);
                    }

                    public void onPermissionResult(@NonNull final Boolean permission) {
                        if (permission) {
                            // No list load happens here. It starts when the first fix posts its
                            // message to uiHandler.
                            startLocation();
                        } else {
                            // Without location the list loads right away, and App.longitude and
                            // App.latitude are sent with whatever values they already hold.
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
     * Looks up every view once and wires the keyword grid, the discount list, its footer and item
     * clicks. Every later handler in the class reads the fields set here.
     */
    private void bindViews(final View root) {
        progressLayout = (LinearLayout) root.findViewById(R.id.progress_layout);
        noDataLayout = (RelativeLayout) root.findViewById(R.id.layout_no_data);
        locationLayout = (RelativeLayout) root.findViewById(R.id.location_ayout);
        phoneButton = (ImageButton) root.findViewById(R.id.ib_phone);
        // setAlpha takes 0 to 255, so 150 leaves the location bar background about 59 percent
        // opaque.
        locationLayout.getBackground()
                .setAlpha(150);
        categoryPanel = (LinearLayout) root.findViewById(R.id.layout_category);
        titleText = (TextView) root.findViewById(R.id.category_tv);
        titleText.setText("优惠");
        searchLayout = (RelativeLayout) root.findViewById(R.id.search_layout);
        searchEditText = (EditText) root.findViewById(R.id.search_et);
        // Filling the box here means the first refreshDiscounts call already filters by this
        // keyword.
        if (!TextUtils.isEmpty(initialKeyword)) {
            searchEditText.setText(initialKeyword);
        }
        gridviewLayout = (RelativeLayout) root.findViewById(R.id.gridview_layout);
        gridviewProgress = (ProgressBar) root.findViewById(R.id.gridview_pb);
        gridView = (GridView) root.findViewById(R.id.gridview);
        keywordAdapter = new KeywordAdapter(this, keywords);
        gridView.setAdapter(keywordAdapter);
        // Tapping a hot keyword runs a search for it straight away and switches from the keyword
        // grid back to the list.
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The text must be in the box before refreshDiscounts, because refreshDiscounts
                // reads the keyword from the EditText.
                searchEditText.setText(keywords.get(position));
                // Moves the cursor to the end of the inserted keyword.
                searchEditText.setSelection(searchEditText.getText()
                        .toString()
                        .length());
                refreshDiscounts();
                UiUtils.hideKeyboard(view);
                gridviewLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
        // Assigned after the grid listener above is created. That listener reads this field only
        // when clicked, and by then this line has run.
        contentLayout = (RelativeLayout) root.findViewById(R.id.content_layout);
        areaLayout = (RelativeLayout) root.findViewById(R.id.area_layout);
        areaArrow = (ImageView) root.findViewById(R.id.iv_area);
        categoryLayout = (RelativeLayout) root.findViewById(R.id.category_layout);
        categoryArrow = (ImageView) root.findViewById(R.id.iv_category);
        defaultLayout = (RelativeLayout) root.findViewById(R.id.default_layout);
        defaultArrow = (ImageView) root.findViewById(R.id.iv_default);
        leftTitleImage = (ImageView) root.findViewById(R.id.left_titlebar_iv);
        searchImage = (ImageView) root.findViewById(R.id.search_iv);
        cancelImage = (ImageView) root.findViewById(R.id.cancel_iv);
        lineImage = (ImageView) root.findViewById(R.id.iv_line);
        locationText = (TextView) root.findViewById(R.id.add_tv);
        categoryLabel = (TextView) root.findViewById(R.id.category);
        areaLabel = (TextView) root.findViewById(R.id.area);
        defaultLabel = (TextView) root.findViewById(R.id.default_tv);
        refreshButton = (Button) root.findViewById(R.id.refresh_btn);
        discountListView = (ListView) root.findViewById(R.id.discont_lv);
        footerView = LayoutInflater.from(this)
                .inflate(R.layout.list_footer, null);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
        // Added before setAdapter, which older ListView versions require. Because the footer
        // counts as an item, getCount is one more than the number of discounts, and
        // onScrollStateChanged relies on that.
        discountListView.addFooterView(footerView);
        discountListView.setOnScrollListener(this);

        // The adapter is given discountItems itself, so later changes to the list show up after
        // notifyDataSetChanged.
        discountAdapter = new DiscountAdapter(this, discountItems);
        discountListView.setAdapter(discountAdapter);
        // Opens a detail screen chosen by the item's categoryId: 1 opens DiscountInfo, 2 opens
        // GrouponInfo and 3 opens ActiveInfo. Each is passed the discount id as the extra named
        // discountId.
        discountListView.setOnItemClickListener(new OnItemClickListener() {
            private Intent intent = null;

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The list has no header views, so the click position indexes discountItems
                // directly.
                DiscountBO discount = discountItems.get(position);
                if (discount.getCategoryId() == 1) {
                    intent = new Intent(DiscountFragment.this, DiscountInfo.class);
                    intent.putExtra("discountId", discount.getId());
                } else if (discount.getCategoryId() == 2) {
                    intent = new Intent(DiscountFragment.this, GrouponInfo.class);
                    intent.putExtra("discountId", discount.getId());
                } else if (discount.getCategoryId() == 3) {
                    intent = new Intent(DiscountFragment.this, ActiveInfo.class);
                    intent.putExtra("discountId", discount.getId());
                }
                UiUtils.startIntent(DiscountFragment.this, intent);
            }
        });
        // Tapping the footer loads the next page the same way scrolling to the bottom does, with
        // the same loadingMore guard.
        footerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Paging stops once the footer reads NO_MORE, and waits while loadingMore is 1.
                if (!footerMoreText.getText()
                        .toString()
                        .trim()
                        .equals(FooterText.NO_MORE) && loadingMore == 0) {
                    // Incremented before the task is created, so it fetches the next page. For
                    // example, after page 1 is shown, a tap requests page 2.
                    page++;
                    footerProgress.setVisibility(View.VISIBLE);
                    footerMoreText.setText(FooterText.LOADING);
                    // Snapshot taken on the UI thread, because fetchDiscounts runs on a background
                    // thread and reads searchKeyword rather than the view.
                    searchKeyword = searchEditText.getText()
                            .toString();
                    new LoadDiscountTask().execute();
                    // Setting the flag right after execute still works, because onPostExecute runs
                    // on the UI thread and cannot run until this click handler returns.
                    loadingMore = 1;
                }
            }
        });
    }

    /**
     * Loads page 1 asynchronously and replaces the list with it. It increments loadGeneration
     * first, so a page task started under the previous filters drops its result when it finishes.
     */
    private void refreshDiscounts() {
        page = 1;
        loadGeneration++;
        // Clears any NO_MORE text left from earlier paging, which would otherwise block paging for
        // the new results.
        footerMoreText.setText(FooterText.LOADING);
        // Shows the spinner in place of the list and hides the no-data view until the response
        // decides which one appears.
        progressLayout.setVisibility(View.VISIBLE);
        discountListView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        // Sends all three filter ids, the current coordinates and the page number, with prePage
        // fixing the page size at 10 items. LoadDiscountTask builds the same fields.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("areaId", areaId);
        params.put("categoryId", categoryId);
        params.put("sortId", sortId);
        params.put("currentLng", App.longitude);
        params.put("currentLat", App.latitude);
        params.put("page", page);
        params.put("prePage", 10);
        // The keyword key is left out when the box is empty, rather than being sent empty.
        if (searchEditText.getText() != null && !TextUtils.isEmpty(searchEditText.getText()
                .toString())) {
            params.put("keyword", searchEditText.getText()
                    .toString());
        }

        // Picks the endpoint from searchType. With the value of 1 this class uses, this is always
        // getCouponList.
        if (searchType == 0) {
            requestType = ServiceInterface.getAllCoupon;
        } else if (searchType == 1) {
            requestType = ServiceInterface.getCouponList;
        } else if (searchType == 2) {
            requestType = ServiceInterface.getGroupbuyList;
        } else if (searchType == 3) {
            requestType = ServiceInterface.getActivityList;
        }
        String requestData = RequestEncoder.encode(requestType, params);
        // loopj posts these callbacks to the thread that created the handler, here the UI thread,
        // so the views can be changed directly.
        ApiClient.postAsync(requestData, requestType, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Type type = null;
                // The spinner is hidden and the body decoded only when it is non-empty. An empty
                // body leaves the spinner on screen and goes to fromJson as it is.
                if (!TextUtils.isEmpty(response)) {
                    progressLayout.setVisibility(View.GONE);
                    discountListView.setVisibility(View.VISIBLE);
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    // Result 1 carries the list, result 0 means no data, and result -10 sends the
                    // user to Login and closes this screen. Any other code changes nothing.
                    if (resultBO.getResultId() == 1) {
                        type = new TypeToken<List<DiscountBO>>() {
                        }.getType();
                        List<DiscountBO> discountBOs = ApiHelper.fromJsonList(resultBO.getResultData(), type);
                        if (discountBOs != null && discountBOs.size() > 0) {
                            // Replaces the list rather than appending to it, then scrolls to the
                            // top so the new page 1 is seen from its first item.
                            discountItems.clear();
                            discountItems.addAll(discountBOs);
                            discountAdapter.notifyDataSetChanged();
                            discountListView.setSelection(0);
                        } else {
                            // A successful but empty result leaves the list view visible, with no
                            // items, and shows the no-data layout.
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (resultBO.getResultId() == 0) {
                        discountListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else if (resultBO.getResultId() == -10) {
                        // Unlike the other loaders, this branch also closes the current screen
                        // after opening Login.
                        UiUtils.showMessage(DiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(DiscountFragment.this, new Intent(DiscountFragment.this, Login.class));
                        UiUtils.closeActivity(DiscountFragment.this);
                    }
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_layout:
                showCategoryPopup(v);
                break;
            case R.id.area_layout:
                showAreaPopup(v);
                break;
            case R.id.layout_category:
                showTabMenuPopup(v);
                break;
            case R.id.default_layout:
                showDefaultPopup(v);
                break;
            case R.id.ib_phone:
                UiUtils.callPhone(DiscountFragment.this, "12580");
                break;
            case R.id.left_titlebar_iv:
                UiUtils.closeActivity(this);
                break;
            // The first press enters search mode and shows the hot keyword grid. A press while
            // already in search mode runs the search if the box has text, or asks for a keyword if
            // it is empty.
            case R.id.search_iv:
                if (searchMode) {
                    if (!TextUtils.isEmpty(searchEditText.getText()
                            .toString())) {
                        UiUtils.hideKeyboard(v);
                        gridviewLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        refreshDiscounts();
                    } else {
                        UiUtils.showMessage(this, "请输入关键字");
                    }
                } else {
                    // Keywords are fetched only while the list is empty. Otherwise the cached list
                    // is shown again without a request.
                    if (keywords != null && keywords.size() == 0) {
                        reloadHotKeywords();
                    } else {
                        gridviewProgress.setVisibility(View.GONE);
                        keywordAdapter.notifyDataSetChanged();
                        gridView.setVisibility(View.VISIBLE);
                    }

                    // Swaps the list area for the keyword grid and the title bar for the search
                    // box and cancel icon.
                    gridviewLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    leftTitleImage.setVisibility(View.GONE);
                    lineImage.setVisibility(View.VISIBLE);
                    cancelImage.setVisibility(View.VISIBLE);
                    categoryPanel.setVisibility(View.GONE);
                    searchMode = true;
                }
                break;
            // The text is cleared before refreshDiscounts so the reload runs without a keyword. The
            // footer is reset to LOADING so paging can start again.
            case R.id.cancel_iv:
                UiUtils.hideKeyboard(v);
                gridviewLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.INVISIBLE);
                lineImage.setVisibility(View.GONE);
                cancelImage.setVisibility(View.GONE);
                categoryPanel.setVisibility(View.VISIBLE);
                leftTitleImage.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                searchEditText.setText("");
                footerMoreText.setText(FooterText.LOADING);
                page = 1;
                refreshDiscounts();
                searchMode = false;
                break;
            case R.id.center_iv:
                App.messagesRead = false;
                UiUtils.startIntent(this, new Intent(this, RightFragment.class));
                break;
            // Asks for the permissions again before locating. If the client is already running,
            // requestLocation asks it for a new fix. That fix reaches uiHandler, which updates the
            // address and reloads the list.
            case R.id.refresh_btn:
                new RxPermissions(this).request(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new EmptyObserver() {
                            @Override
                            public void onNext(@NonNull final Object o) {
                                onPermissionResult((Boolean) o);
                            }

                            public void onPermissionResult(@NonNull final Boolean permission) {
                                if (permission) {
                                    locationText.setText("正在定位中...");
                                    if (locationClient != null && locationClient.isStarted()) {
                                        locationClient.requestLocation();
                                    } else {
                                        // Used when the client was never started, for example
                                        // after permissions were denied at startup.
                                        startLocation();
                                    }
                                } else {
                                    UiUtils.showMessage(DiscountFragment.this, getString(R.string.permission_err2));
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Builds the category popup the first time, then reuses it. The item and dismiss listeners are
     * attached again on every show.
     */
    private void showCategoryPopup(final View v) {
        if (categoryPopup == null) {

            // Uses the same two-column layout as the area popup. leftListView, rightListView,
            // popupProgress and popupListLayout are shared with showAreaPopup, and each builder
            // points them at its own views.
            popupContentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_sides_list, null);
            popupProgress = (ProgressBar) popupContentView.findViewById(R.id.pop_pb);
            popupListLayout = (LinearLayout) popupContentView.findViewById(R.id.list_layout);
            leftListView = (ListView) popupContentView.findViewById(R.id.left_listview);
            rightListView = (ListView) popupContentView.findViewById(R.id.right_listview);
            categoryAdapter = new CategoryAdapter2(this, categoryList);
            subCategoryAdapter = new SubCategoryAdapter(this, subCategoryList);
            leftListView.setAdapter(categoryAdapter);
            rightListView.setAdapter(subCategoryAdapter);
            categoryPopup = new PopupWindow(popupContentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // When categories were already fetched by loadCategories, the popup is filled from
            // memory. Otherwise loadCategoryPopupData fetches them and fills it.
            if (categoryList.size() == 0) {
                loadCategoryPopupData();
            } else {
                popupProgress.setVisibility(View.GONE);
                categoryAdapter.notifyDataSetChanged();
                // Marks the first sub-category of the first category as clicked. get(0) needs at
                // least one category whose sub-category list is non-empty.
                categoryList.get(0)
                        .getSubCategory()
                        .get(0)
                        .setClickFlag(1);
                // Only that single sub-category goes into the right column until a left row is
                // tapped, which then loads the full list for that row.
                subCategoryList.add(categoryList.get(0)
                        .getSubCategory()
                        .get(0));
                subCategoryAdapter.notifyDataSetChanged();
                popupListLayout.setVisibility(View.VISIBLE);
            }
        }
        // The arrow points up and the label turns orange while the popup is open, and the dismiss
        // listener puts both back.
        categoryArrow.setBackgroundResource(R.drawable.filterbar_up);
        categoryLabel.setTextColor(getResources().getColor(R.color.orange));
        categoryPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                categoryArrow.setBackgroundResource(R.drawable.filterbar_down);
                categoryLabel.setTextColor(getResources().getColor(R.color.right_normal));
            }
        });
        // Marks the tapped row with isFlag 1 and all others with 2, then fills the right column
        // with that category's sub-categories. The row is recorded for the right-list handler.
        leftListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                for (int i = 0; i < categoryList.size(); i++) {
                    if (i == position) {
                        categoryList.get(i).setIsFlag(1);
                    } else {
                        categoryList.get(i).setIsFlag(2);
                    }
                    categoryAdapter.notifyDataSetChanged();
                }
                subCategoryList.clear();
                subCategoryList.addAll(categoryList.get(position).getSubCategory());
                subCategoryAdapter.notifyDataSetChanged();
                selectedLeftIndex = position;
            }
        });
        popupContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryPopup.dismiss();
            }
        });
        // The nested loops set clickFlag to 0 on every sub-category of every category, so only one
        // sub-category across the whole tree stays marked afterward.
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < categoryList.size(); i++) {
                    for (CategoryBO category : categoryList) {
                        for (int j = 0; j < category.getSubCategory()
                                .size(); j++) {
                            for (SubCategoryBO sub : category.getSubCategory()) {
                                sub.setClickFlag(0);
                            }
                        }
                    }
                }
                subCategoryList.get(position).setClickFlag(1);
                // Marks again the left row recorded by the last left tap, so the left column shows
                // which category the chosen sub-category belongs to.
                for (int i = 0; i < categoryList.size(); i++) {
                    if (i == selectedLeftIndex) {
                        categoryList.get(i).setIsFlag(1);
                    } else {
                        categoryList.get(i).setIsFlag(2);
                    }
                }
                categoryAdapter.notifyDataSetChanged();
                page = 1;
                // Sets the filter to the sub-category's own id and shows its name in the filter
                // bar. The footer is reset so paging works for the new results.
                categoryId = subCategoryList.get(position).getSubCategoryId();
                categoryLabel.setText(subCategoryList.get(position).getSubCategoryName());
                footerMoreText.setText(FooterText.LOADING);
                refreshDiscounts();
                categoryPopup.dismiss();
            }
        });
        // Making the popup focusable and outside-touchable with a non-null background lets taps
        // outside it and the back key dismiss it on older PopupWindow versions.
        categoryPopup.setFocusable(true);
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setBackgroundDrawable(new BitmapDrawable());
        categoryPopup.showAsDropDown(v, 0, 0);
    }

    /**
     * 加载分类
     */
    private void loadCategories() {
        // Fetches the category tree without touching any view. On success it replaces
        // categoryList, so a later showCategoryPopup can fill itself without a request. On -10 it
        // opens Login but leaves this screen open.
        Map<String, Object> requestMap = new HashMap<String, Object>();
        String requestData = RequestEncoder.encode(ServiceInterface.getCategoryList, requestMap);
        ApiClient.postAsync(requestData, ServiceInterface.getCategoryList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Type type = null;
                if (!TextUtils.isEmpty(response)) {
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        type = new TypeToken<List<CategoryBO>>() {
                        }.getType();
                        List<CategoryBO> categories = ApiHelper.fromJsonList(resultBO.getResultData(), type);
                        if (categories != null && categories.size() > 0) {
                            categoryList.clear();
                            categoryList.addAll(categories);
                        }

                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(DiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(DiscountFragment.this, new Intent(DiscountFragment.this, Login.class));
                    }
                }
            }
        });
    }

    /**
     * Same request as loadCategories, but it also drives the popup: it hides its spinner, fills
     * both columns and reveals the list. A message is shown for an empty list, for result 0, or
     * when the response cannot be parsed.
     */
    private void loadCategoryPopupData() {
        Map<String, Object> requestMap = new HashMap<String, Object>();
        String requestData = RequestEncoder.encode(ServiceInterface.getCategoryList, requestMap);
        ApiClient.postAsync(requestData, ServiceInterface.getCategoryList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Type type = null;
                if (!TextUtils.isEmpty(response)) {
                    popupProgress.setVisibility(View.GONE);
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        type = new TypeToken<List<CategoryBO>>() {
                        }.getType();
                        List<CategoryBO> categories = ApiHelper.fromJsonList(resultBO.getResultData(), type);
                        if (categories != null && categories.size() > 0) {
                            categoryList.clear();
                            categoryList.addAll(categories);
                            categoryAdapter.notifyDataSetChanged();
                            // Same precondition as in showCategoryPopup: the first category must
                            // have at least one sub-category.
                            categoryList.get(0)
                                    .getSubCategory()
                                    .get(0)
                                    .setClickFlag(1);
                            subCategoryList.add(categoryList.get(0)
                                    .getSubCategory()
                                    .get(0));
                            subCategoryAdapter.notifyDataSetChanged();
                            popupListLayout.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(DiscountFragment.this, "暂无数据");
                        }

                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(DiscountFragment.this, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(DiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(DiscountFragment.this, new Intent(DiscountFragment.this, Login.class));
                    }
                } else {
                    // Shown whenever fromJson returns null, which includes the empty-body case
                    // above.
                    UiUtils.showMessage(DiscountFragment.this, "无网络");
                }
            }
        });
    }

    /**
     * 加载搜索关键字
     */
    private void loadHotKeywords() {
        // Sends searchType so the server can return keywords for the current list type.
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("searchType", searchType);
        String requestData = RequestEncoder.encode(ServiceInterface.getHotKeyword, requestMap);
        ApiClient.postAsync(requestData, ServiceInterface.getHotKeyword, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response)) {
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        KeywordBO keyword = ApiHelper.fromJson(resultBO.getResultData(), KeywordBO.class);
                        if (keyword.getKeywordName() != null && keyword.getKeywordName()
                                .size() > 0) {
                            // Appends without clearing. When keywords arrive it goes on to
                            // loadAreas, which in turn calls loadCategories, so areas and
                            // categories are fetched only if this step returns keywords.
                            keywords.addAll(keyword.getKeywordName());
                            loadAreas();
                        }
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(DiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(DiscountFragment.this, new Intent(DiscountFragment.this, Login.class));
                    }
                }
            }
        });
    }

    /**
     * 重新加载搜索关键字
     */
    private void reloadHotKeywords() {
        // Used by the search icon when no keywords are cached. It replaces the keyword list, then
        // shows the grid once the data arrives.
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("searchType", searchType);
        String requestData = RequestEncoder.encode(ServiceInterface.getHotKeyword, requestMap);
        ApiClient.postAsync(requestData, ServiceInterface.getHotKeyword, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response)) {
                    // The grid spinner is hidden only for a non-empty body, the same rule the
                    // other popup loaders follow.
                    gridviewProgress.setVisibility(View.GONE);
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        KeywordBO keyword = ApiHelper.fromJson(resultBO.getResultData(), KeywordBO.class);
                        if (keyword.getKeywordName() != null && keyword.getKeywordName()
                                .size() > 0) {
                            keywords.clear();
                            keywords.addAll(keyword.getKeywordName());
                            keywordAdapter.notifyDataSetChanged();
                            gridView.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(DiscountFragment.this, "暂无数据");
                        }
                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(DiscountFragment.this, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(DiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(DiscountFragment.this, new Intent(DiscountFragment.this, Login.class));
                    }
                } else {
                    UiUtils.showMessage(DiscountFragment.this, "无网络");
                }
            }
        });
    }


    /**
     * Builds the four-row tab menu once, with rows for all, coupons, group buys and activities.
     * Picking a row switches TabMain.tabHost to the tab with the same index.
     */
    private void showTabMenuPopup(final View v) {
        if (tabMenuPopup == null) {
            popupContentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_pop, null);
            tabListView = (ListView) popupContentView.findViewById(R.id.title_listview);
            // The adapter is created on the empty list and notified after the four rows are added.
            SubAreaAdapter tabAdapter = new SubAreaAdapter(DiscountFragment.this, tabItems);
            tabListView.setAdapter(tabAdapter);
            SubAreaBO entity1 = new SubAreaBO();
            entity1.setSubAreaName("全部");
            tabItems.add(entity1);
            SubAreaBO entity2 = new SubAreaBO();
            entity2.setSubAreaName("优惠劵");
            // Starts with the second row marked, which is index 1, the same index its click
            // selects on the tab host.
            entity2.setClickFlag(1);
            tabItems.add(entity2);
            SubAreaBO entity3 = new SubAreaBO();
            entity3.setSubAreaName("团购");
            tabItems.add(entity3);
            SubAreaBO entity4 = new SubAreaBO();
            entity4.setSubAreaName("活动");
            tabItems.add(entity4);
            tabAdapter.notifyDataSetChanged();
            tabMenuPopup = new PopupWindow(popupContentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        tabListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Rows 0 to 3 map to tabs 0 to 3. Any other position only dismisses the popup.
                if (position == 0) {
                    TabMain.tabHost.setCurrentTab(0);
                } else if (position == 1) {
                    TabMain.tabHost.setCurrentTab(1);
                } else if (position == 2) {
                    TabMain.tabHost.setCurrentTab(2);
                } else if (position == 3) {
                    TabMain.tabHost.setCurrentTab(3);
                }
                tabMenuPopup.dismiss();
            }
        });
        tabMenuPopup.setAnimationStyle(R.style.PopupWindowAnimation);
        popupContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tabMenuPopup.dismiss();
            }
        });
        tabMenuPopup.setFocusable(true);
        tabMenuPopup.setOutsideTouchable(true);
        tabMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        tabMenuPopup.showAsDropDown(v, 0, 0);
    }

    /**
     * Builds the sort popup once and fills it with the four fixed options. The item and dismiss
     * listeners are attached again on every show.
     */
    private void showDefaultPopup(final View v) {
        if (defaultPopup == null) {
            popupContentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_list, null);
            defaultListView = (ListView) popupContentView.findViewById(R.id.listview);
            defaultAdapter = new PopListAdapter(this, defaultOptions, 0);
            defaultListView.setAdapter(defaultAdapter);
            defaultPopup = new PopupWindow(popupContentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Called only when the popup is first built, because loadDefaultOptions appends and
            // would otherwise add the four options again on every show.
            loadDefaultOptions();
        }
        defaultArrow.setBackgroundResource(R.drawable.filterbar_up);
        defaultLabel.setTextColor(getResources().getColor(R.color.orange));
        defaultPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                defaultArrow.setBackgroundResource(R.drawable.filterbar_down);
                defaultLabel.setTextColor(getResources().getColor(R.color.right_normal));
            }
        });
        popupContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultPopup.dismiss();
            }
        });
        defaultListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                for (int i = 0; i < defaultOptions.size(); i++) {
                    if (i == position) {
                        defaultOptions.get(i).setIsFlag(1);
                    } else {
                        defaultOptions.get(i).setIsFlag(2);
                    }
                }
                page = 1;
                // Maps positions 0 to 3 to sortId 1 to 4. For example, the second option, at
                // position 1, sends sortId 2.
                if (position == 0) {
                    sortId = 1;
                } else if (position == 1) {
                    sortId = 2;
                } else if (position == 2) {
                    sortId = 3;
                } else if (position == 3) {
                    sortId = 4;
                }
                // The filter bar label shows the chosen option's name.
                defaultLabel.setText(defaultOptions.get(position)
                        .getName());
                footerMoreText.setText(FooterText.LOADING);
                refreshDiscounts();
                defaultPopup.dismiss();
            }
        });
        defaultPopup.setFocusable(true);
        defaultPopup.setOutsideTouchable(true);
        defaultPopup.setBackgroundDrawable(new BitmapDrawable());
        defaultPopup.showAsDropDown(v, 0, 0);
    }

    /**
     * Mirrors showCategoryPopup for areas. It uses the same shared two-column fields and the same
     * build-once, reattach-listeners pattern.
     */
    private void showAreaPopup(final View v) {
        if (areaPopup == null) {
            popupContentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_sides_list, null);
            popupProgress = (ProgressBar) popupContentView.findViewById(R.id.pop_pb);
            popupListLayout = (LinearLayout) popupContentView.findViewById(R.id.list_layout);
            leftListView = (ListView) popupContentView.findViewById(R.id.left_listview);
            rightListView = (ListView) popupContentView.findViewById(R.id.right_listview);
            areaAdapter = new AreaAdapter(this, areaList);
            subAreaAdapter = new SubAreaAdapter(this, areaSubList);
            leftListView.setAdapter(areaAdapter);
            rightListView.setAdapter(subAreaAdapter);
            areaPopup = new PopupWindow(popupContentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // With areas already cached by loadAreas it fills from memory. Otherwise reloadAreas
            // fetches them and fills the popup when they arrive.
            if (areaList.size() == 0) {
                reloadAreas();
            } else {
                popupProgress.setVisibility(View.GONE);
                areaAdapter.notifyDataSetChanged();
                // get(0) needs at least one area whose sub-area list is non-empty.
                areaList.get(0)
                        .getSubArea()
                        .get(0)
                        .setClickFlag(1);
                areaSubList.add(areaList.get(0)
                        .getSubArea()
                        .get(0));
                subAreaAdapter.notifyDataSetChanged();
                popupListLayout.setVisibility(View.VISIBLE);
            }
        }
        areaArrow.setBackgroundResource(R.drawable.filterbar_up);
        areaLabel.setTextColor(getResources().getColor(R.color.orange));
        areaPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                areaArrow.setBackgroundResource(R.drawable.filterbar_down);
                areaLabel.setTextColor(getResources().getColor(R.color.right_normal));
            }
        });
        // Marks the tapped area with isFlag 1 and the rest with 2. It records the index and shows
        // that area's sub-areas on the right.
        leftListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                for (int i = 0; i < areaList.size(); i++) {
                    if (i == position) {
                        areaList.get(i).setIsFlag(1);
                    } else {
                        areaList.get(i).setIsFlag(2);
                    }
                }
                areaAdapter.notifyDataSetChanged();
                selectedLeftIndex = position;
                areaSubList.clear();
                areaSubList.addAll(areaList.get(position).getSubArea());
                subAreaAdapter.notifyDataSetChanged();
            }
        });
        popupContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopup.dismiss();
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resets clickFlag on every sub-area of every area, so exactly one sub-area stays
                // marked once the chosen one is set below.
                for (int i = 0; i < areaList.size(); i++) {
                    for (AreaBO area : areaList) {
                        for (int j = 0; j < area.getSubArea()
                                .size(); j++) {
                            for (SubAreaBO sub : area.getSubArea()) {
                                sub.setClickFlag(0);
                            }
                        }
                    }
                }
                areaSubList.get(position)
                        .setClickFlag(1);
                for (int i = 0; i < areaList.size(); i++) {
                    if (i == selectedLeftIndex) {
                        areaList.get(i)
                                .setIsFlag(1);
                    } else {
                        areaList.get(i)
                                .setIsFlag(2);
                    }
                }
                areaAdapter.notifyDataSetChanged();
                page = 1;
                // The chosen sub-area's id becomes the area filter sent by both loaders.
                areaId = areaSubList.get(position)
                        .getSubAreaId();
                areaLabel.setText(areaSubList.get(position)
                        .getSubAreaName());
                footerMoreText.setText(FooterText.LOADING);
                refreshDiscounts();
                areaPopup.dismiss();
            }
        });
        // Same dismissal setup as the other popups: focusable, outside-touchable and a non-null
        // background.
        areaPopup.setFocusable(true);
        areaPopup.setOutsideTouchable(true);
        areaPopup.setBackgroundDrawable(new BitmapDrawable());
        areaPopup.showAsDropDown(v, 0, 0);
    }

    /**
     * 加载地区
     */
    private void loadAreas() {
        // Fetches areas without touching any view. It appends rather than replacing, unlike
        // reloadAreas, and calls loadCategories only when at least one area came back.
        Map<String, Object> requestMap = new HashMap<String, Object>();
        String requestData = RequestEncoder.encode(ServiceInterface.getAreaList, requestMap);
        ApiClient.postAsync(requestData, ServiceInterface.getAreaList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Type type = null;
                if (!TextUtils.isEmpty(response)) {
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        type = new TypeToken<List<AreaBO>>() {
                        }.getType();
                        List<AreaBO> areas = ApiHelper.fromJsonList(resultBO.getResultData(), type);
                        if (areas != null && areas.size() > 0) {
                            areaList.addAll(areas);
                            loadCategories();
                        }
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(DiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(DiscountFragment.this, new Intent(DiscountFragment.this, Login.class));
                    }
                }

            }
        });
    }

    /**
     * 重新加载地区
     */
    private void reloadAreas() {
        // Replaces areaList and fills the area popup when the data arrives. A message is shown for
        // an empty list, for result 0, or for an unparsable response.
        Map<String, Object> requestMap = new HashMap<String, Object>();
        String requestData = RequestEncoder.encode(ServiceInterface.getAreaList, requestMap);
        ApiClient.postAsync(requestData, ServiceInterface.getAreaList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                Type type = null;
                if (!TextUtils.isEmpty(response)) {
                    popupProgress.setVisibility(View.GONE);
                    response = RequestEncoder.decode(response);
                }
                ResultBO resultBO = ApiHelper.fromJson(response, ResultBO.class);
                if (resultBO != null) {
                    if (resultBO.getResultId() == 1) {
                        type = new TypeToken<List<AreaBO>>() {
                        }.getType();
                        List<AreaBO> areas = ApiHelper.fromJsonList(resultBO.getResultData(), type);
                        if (areas != null && areas.size() > 0) {
                            // Cleared before adding, so calling this again does not duplicate
                            // areas.
                            areaList.clear();
                            areaList.addAll(areas);
                            areaAdapter.notifyDataSetChanged();
                            // The first area must have at least one sub-area for get(0) to
                            // succeed.
                            areaList.get(0)
                                    .getSubArea()
                                    .get(0)
                                    .setClickFlag(1);
                            areaSubList.add(areaList.get(0)
                                    .getSubArea()
                                    .get(0));
                            subAreaAdapter.notifyDataSetChanged();
                            popupListLayout.setVisibility(View.VISIBLE);
                        } else {
                            UiUtils.showMessage(DiscountFragment.this, "暂无数据");
                        }

                    } else if (resultBO.getResultId() == 0) {
                        UiUtils.showMessage(DiscountFragment.this, resultBO.getResultMsg());
                    } else if (resultBO.getResultId() == -10) {
                        UiUtils.showMessage(DiscountFragment.this, resultBO.getResultMsg());
                        UiUtils.startIntent(DiscountFragment.this, new Intent(DiscountFragment.this, Login.class));
                    }
                } else {
                    UiUtils.showMessage(DiscountFragment.this, "无网络");
                }

            }
        });
    }

    /**
     * Appends the four sort labels in a fixed order. showDefaultPopup maps their positions to
     * sortId, so reordering them changes which sort each label requests.
     */
    private void loadDefaultOptions() {
        DefaultBO option1 = new DefaultBO();
        option1.setName("距离最近");
        defaultOptions.add(option1);
        DefaultBO option2 = new DefaultBO();
        option2.setName("按人气最高");
        defaultOptions.add(option2);
        DefaultBO option3 = new DefaultBO();
        option3.setName("按评价最高");
        defaultOptions.add(option3);
        DefaultBO option4 = new DefaultBO();
        option4.setName("按最新发布");
        defaultOptions.add(option4);
        defaultAdapter.notifyDataSetChanged();
    }

    /**
     * locationClient must be assigned before setLocationOption runs, because that static method
     * reads the static field to apply its options. Each call creates and registers a fresh client
     * and receiver.
     */
    private void startLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationReceiver(getApplicationContext(), uiHandler);
        // The receiver is registered before start so that it also gets the first fix.
        locationClient.registerLocationListener(locationListener);
        setLocationOption();
        // Started last, so the client runs with the options set just above.
        locationClient.start();
    }


    /**
     * Reads the static locationClient, so it must run after startLocation has assigned it, or it
     * fails on a null client.
     */
    public static void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // With GPS off, fixes come from network sources only.
        option.setOpenGps(false);
        // Address type all, together with setIsNeedAddress, asks for an address in each fix, which
        // the handler later shows from App.locationAddress.
        option.setAddrType("all");
        // Hight_Accuracy is the constant name as the location library spells it.
        option.setLocationMode(LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll"); //坐标系为百度经纬度 bd09ll
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);//设置返回结果包含手机的方向
        locationClient.setLocOption(option);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                // The same NO_MORE and loadingMore guards as the footer click, so the two triggers
                // cannot start overlapping tasks.
                if (!footerMoreText.getText()
                        .toString()
                        .trim()
                        .equals(FooterText.NO_MORE)) {
                    if (loadingMore == 0) {
                        page++;
                        // Shows the footer spinner while the next page is loading.
                        footerLayout.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        // Copies the keyword on the UI thread for the background fetch.
                        searchKeyword = searchEditText.getText()
                                .toString();
                        new LoadDiscountTask().execute();
                        loadingMore = 1;
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

    }

    @Override
    protected void onDestroy() {
        // Stops the client so it stops delivering fixes to uiHandler after this screen is gone.
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    /**
     * Raw AsyncTask. doInBackground runs the blocking fetch off the UI thread, and onPostExecute
     * hands the parsed result back on the UI thread.
     */
    private class LoadDiscountTask extends AsyncTask {
        /**
         * Captured when the task is constructed on the UI thread. For example, if the task is
         * built while loadGeneration is 3 and a filter change raises it to 4, the finished task
         * sees 3 ≠ 4 and drops its page.
         */
        private final int generation = loadGeneration;

        @Override
        protected Object doInBackground(final Object[] params) {
            // The params array is passed on but never read. The request is built only from the
            // fields.
            return fetchDiscounts(params);
        }

        @Override
        protected void onPostExecute(final Object result) {
            handleDiscountResult((ResultBO) result);
        }

        /**
         * This runs on the background thread and blocks on postSync. It builds the same fields and
         * page size of 10 as refreshDiscounts, but takes the keyword from the snapshot in searchKeyword.
         */
        protected ResultBO fetchDiscounts(final Object... params) {
            // Reads areaId, categoryId, sortId and page as they are when the background thread
            // runs, so page already holds the incremented value.
            Map<String, Object> entityParams = new HashMap<String, Object>();
            entityParams.put("areaId", areaId);
            entityParams.put("categoryId", categoryId);
            entityParams.put("sortId", sortId);
            entityParams.put("currentLng", App.longitude);
            entityParams.put("currentLat", App.latitude);
            entityParams.put("page", page);
            entityParams.put("prePage", 10);
            if (!TextUtils.isEmpty(searchKeyword)) {
                entityParams.put("keyword", searchKeyword);
            }
            // Also writes the shared requestType, then reads it back for this request.
            if (searchType == 0) {
                requestType = ServiceInterface.getAllCouponList;
            } else if (searchType == 1) {
                requestType = ServiceInterface.getCouponList;
            } else if (searchType == 2) {
                requestType = ServiceInterface.getGroupbuyList;
            } else if (searchType == 3) {
                requestType = ServiceInterface.getActivityList;
            }
            String requestData = RequestEncoder.encode(requestType, entityParams);
            // postSync blocks, which is allowed here only because this runs in doInBackground.
            String response = ApiClient.postSync(requestData, requestType);
            return ApiHelper.fromJson(response, ResultBO.class);
        }

        /**
         * Pages after the first are appended to discountItems, unlike refreshDiscounts, which replaces
         * them. Result 0 or a null result sets the footer to NO_MORE, and that text stops both
         * scroll paging and footer-click paging until a filter change resets it to LOADING.
         */
        protected void handleDiscountResult(final ResultBO result) {
            super.onPostExecute(result);
            // A stale task still clears loadingMore before returning, so paging is not blocked
            // after a filter change.
            if (generation != loadGeneration) {
                loadingMore = 0;
                return;
            }
            if (result != null) {
                if (result.getResultId() == 1) {
                    Type type = new TypeToken<List<DiscountBO>>() {
                    }.getType();
                    List<DiscountBO> discountList = ApiHelper.fromJsonList(result.getResultData(), type);
                    // Appends the page after the items already shown. A successful empty page
                    // shows a message but leaves the footer text unchanged, so the next scroll to
                    // the end requests the following page.
                    if (discountList != null && discountList.size() > 0) {
                        discountItems.addAll(discountList);
                        discountAdapter.notifyDataSetChanged();
                    } else {
                        UiUtils.showMessage(DiscountFragment.this, "暂无数据");
                    }
                } else if (result.getResultId() == 0) {
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(FooterText.NO_MORE);
                    discountAdapter.notifyDataSetChanged();
                } else if (result.getResultId() == -10) {
                    // Opens Login but, unlike refreshDiscounts, leaves this screen open.
                    UiUtils.showMessage(DiscountFragment.this, result.getResultMsg());
                    UiUtils.startIntent(DiscountFragment.this, new Intent(DiscountFragment.this, Login.class));
                }
            } else {
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(FooterText.NO_MORE);
                discountAdapter.notifyDataSetChanged();
                // A null result ends paging, the same as result 0, and also shows a network
                // message.
                UiUtils.showMessage(DiscountFragment.this, "网络刚才在开小差，检查后再试吧");
            }
            // Runs after every non-stale result, allowing the next scroll or footer tap to load
            // another page.
            loadingMore = 0;
        }
    }
}
