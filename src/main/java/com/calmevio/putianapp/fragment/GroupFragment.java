/*
 * Shows a paged list of offers as an activity, filtered by area, category, sort order and search
 * keyword, with a location header. initView binds the views and asks for permissions. Either the
 * location fix reported through locationHandler or a refusal triggers refreshDiscounts, which
 * fetches page one asynchronously and replaces the list. Later pages come from DiscountLoadTask,
 * started by a footer tap or by scrolling to the end, and are appended; loadGeneration lets a
 * refresh make any pending page obsolete. The area and category popups and the two sort tabs
 * change areaId, categoryId or sortId and then call refreshDiscounts, while the search icon
 * switches between the hot-keyword grid and a keyword search. Each server call has one shape:
 * encode the parameters, post, decode, parse a ResultBO and branch on its resultId, with -10
 * opening the Login screen.
 */
package com.calmevio.putianapp.fragment;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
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
 * 首页团购列表页面
 *
 *
 */
public class GroupFragment extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private RelativeLayout categoryLayout;// 分类布局
	private TextView categoryText;// 分类文字
	private RelativeLayout areaLayout;// 地区布局
	private TextView areaText;// 地区文字
	private RelativeLayout newestLayout;// 最新布局
	private TextView newestText;// 最新文字
	private RelativeLayout popularLayout;// 最热布局
	private TextView popularText;// 最热文字
	private ImageView areaArrow;// 地区旁三角箭头
	private ImageView categoryArrow;// 分类旁三角箭头
	private ImageView sortArrow;// 排序旁三角箭头
	private ImageView backImage;// 返回图片
	private Button refreshBtn;// 刷新定位按钮
	private ListView discountListView;// 优惠信息列表
	private DiscountAdapter discountAdapter;//优惠信息Adapter
	/**
	 * Backs discountAdapter directly, so every change is followed by notifyDataSetChanged on the
	 * UI thread. refreshDiscounts replaces its contents with page one, while DiscountLoadTask
	 * appends later pages.
	 */
	private List<DiscountBO> discounts = new ArrayList<>();//所有优惠信息的集合
	private ServiceInterface serviceApi;
	private List<DefaultBO> defaultItems = new ArrayList<>();//默认排序项集合
	private List<String> keywords = new ArrayList<>();
	private List<AreaBO> areas = new ArrayList<>();//地区数据集合
	private List<SubAreaBO> subAreas = new ArrayList<>();//子地区数据集合
	private List<SubAreaBO> tabItems = new ArrayList<>();//Tab项集合
	private List<CategoryBO> categories = new ArrayList<>();//分类项集合
	private List<SubCategoryBO> subCategories = new ArrayList<>();
	/**
	 * Stays 0 until a sub-category is picked in the category popup, and is sent as categoryId in
	 * every list request.
	 */
	private int categoryId;//分类id
	/**
	 * Sort code sent with each list request. It is 4 for the newest tab, which bindViews
	 * highlights at start to match this default, and 2 for the popular tab.
	 */
	private int sortId = 4;//排序id
	private int areaId;//地区id
	/**
	 * Page sent to the server, at ten items per page. refreshDiscounts resets it to 1, and each
	 * footer tap or scroll to the end raises it by one before DiscountLoadTask reads it.
	 */
	private int pageNumber = 1;//第几页
	/**
	 * Holds 1 while a DiscountLoadTask is pending and 0 otherwise. The footer tap and the scroll
	 * handler start a page only when it is 0, and handleResult sets it back to 0 on every path.
	 */
	private int loadingMore = 0;
	/**
	 * Each DiscountLoadTask copies this value when it is constructed. If refreshDiscounts has
	 * raised it by the time the page comes back, handleResult drops that page.
	 */
	private int loadGeneration = 0;// 列表加载批次，每次从第一页重新加载时递增
	/**
	 * Chooses which ServiceInterface endpoint the list requests use, for values 0 to 3; the
	 * default 2 selects getGroupbuyList. It is also sent as searchType to the hot-keyword service.
	 */
	private int searchType = 2;
	/**
	 * Index of the row last tapped in the left list of either the area popup or the category
	 * popup. The right-list handlers of both popups read it to re-highlight that row, so the two
	 * popups share this value.
	 */
	private int selectedIndex;//选择项
	private TextView footerMoreText;// 加载更多
	private ProgressBar footerProgress;// 加载更多的进度
	private LinearLayout footerLayout;// 底部点击布局
	/**
	 * Copy of the search box taken just before each page load. DiscountLoadTask reads this field
	 * from its background thread instead of the EditText.
	 */
	private String searchKeyword;// 关键词
	private View footerView;// 底部加载更多View
	private ListView titleListView;// 分类标题列表
	private PopupWindow tabPopup;
	private PopupWindow areaPopup;
	private PopupWindow categoryPopup;
	private PopupWindow sortPopup;
	private GridView keywordGrid;// 热门关键字GridView
	private KeywordAdapter keywordAdapter;
	private RelativeLayout gridviewLayout;// gridview布局
	private ProgressBar gridviewProgress;// 热门关键字加载进度
	private RelativeLayout contentLayout;// 内容布局

	private ListView leftListView;// 左边列表
	private ListView rightListView;// 右边列表
	private ListView popupListView;
	/**
	 * Reassigned by every popup builder (tab, area and category), so it always points at the
	 * content view of the popup built most recently.
	 */
	private View popupContentView;// 显示内容View
	private AreaAdapter areaAdapter;// 地区分类Adapter
	private PopListAdapter defaultAdapter;//排序adapter
	private CategoryAdapter2 categoryAdapter;// 分类Adapter
	private SubAreaAdapter subAreaAdapter;// 子地区Adapter
	private SubCategoryAdapter subCategoryAdapter;// 子分类Adapter

	private LinearLayout popListLayout;// pop内容View
	private ProgressBar popProgress;// pop加载时的进度
	private LinearLayout categoryTabLayout;// 分类布局
	private RelativeLayout searchLayout;// 搜索布局
	private RelativeLayout noDataLayout;// 无数据布局
	private LinearLayout progressLayout;// 进度布局
	private EditText searchEdit;// 搜索框
	private ImageView searchImage;
	private ImageView cancelImage;
	private ImageView lineImage;
	private ImageButton phoneButton;// 电话按钮
	private TextView locationText;// 位置TextView
	private TextView categoryTitleText;// 分类标题TextView
	/**
	 * Becomes true after the first tap on the search icon opens the keyword grid. A later tap then
	 * runs the search, and the cancel button sets it back to false.
	 */
	private boolean searchMode;// 是否处于搜索状态
	/**
	 * Static so that the static setLocationOption can configure it. startLocation replaces it with
	 * a new client on each call, and onDestroy stops it.
	 */
	public static LocationClient locationClient;// 百度地图位置
	public static LocationReceiver locationListener;// 百度地图监听器
	public long lastRequestTime = 0;
	private String initialKeyword;// 初始搜索关键词
	private RelativeLayout locationLayout;// 位置布局
	@SuppressLint("HandlerLeak")
	private ContextHandler locationHandler = new ContextHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 定位结果返回后显示位置并重新加载数据
			if (msg.what == 196609) {
				locationText.setText(App.locationAddress);
				refreshDiscounts();
			}
		}
	};

	
	/**
	 * Inflates and binds the layout, registers this activity as click listener for the header
	 * controls, then requests permissions. The first list load waits for that answer:
	 * RxPermissions emits true only when every listed permission is granted, which leads to
	 * startLocation and a reload once the fix arrives; otherwise the list loads at once with a
	 * no-location label.
	 */
	@Override
	protected void initView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.group_fragment, null);
		setContentView(view);
		this.bindViews(view);// 绑定控件

		this.areaLayout.setOnClickListener(this);
		this.categoryLayout.setOnClickListener(this);
		this.newestLayout.setOnClickListener(this);
		this.popularLayout.setOnClickListener(this);
		this.backImage.setOnClickListener(this);
		this.searchImage.setOnClickListener(this);
		this.refreshBtn.setOnClickListener(this);
		this.cancelImage.setOnClickListener(this);
		this.searchEdit.setOnClickListener(this);
		this.phoneButton.setOnClickListener(this);

		new RxPermissions(this)
				.request(android.Manifest.permission.READ_PHONE_STATE,
						android.Manifest.permission.WRITE_CONTACTS,
						android.Manifest.permission.READ_EXTERNAL_STORAGE,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				.subscribe(new EmptyObserver() {
					@Override
					public void onNext(@NonNull Object object) {
						handlePermission((Boolean) object);
					}

					public void handlePermission(@NonNull Boolean isGranted) {
						if (isGranted) {
							startLocation();
						} else {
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
	 * Must run before anything else touches the view fields, because refreshDiscounts, the
	 * listeners and the popups all read them. The location bar background is dimmed to alpha 150
	 * of 255.
	 */
	private void bindViews(View view) {
		progressLayout = (LinearLayout) view
				.findViewById(R.id.progress_layout);
		noDataLayout = (RelativeLayout) view.findViewById(R.id.layout_no_data);
		locationLayout = (RelativeLayout) view
				.findViewById(R.id.location_ayout);
		phoneButton = (ImageButton) view.findViewById(R.id.ib_phone);
		locationLayout.getBackground().setAlpha(150);

		// 绑定分类加载View
		categoryTabLayout = (LinearLayout)view.findViewById(R.id.layout_category);
		categoryTitleText = (TextView) view.findViewById(R.id.category_tv);
		categoryTitleText.setText("团购");

		searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
		searchEdit = (EditText)view.findViewById(R.id.search_et);
		// A non-empty initialKeyword is placed in the search box, so refreshDiscounts, which reads
		// the box directly, sends it as keyword on the first load.
		if(!TextUtils.isEmpty(initialKeyword)){
			searchEdit.setText(initialKeyword);
		}
		gridviewLayout = (RelativeLayout)view.findViewById(R.id.gridview_layout);
		gridviewProgress = (ProgressBar) view.findViewById(R.id.gridview_pb);
		keywordGrid = (GridView)view.findViewById(R.id.gridview);
		keywordAdapter = new KeywordAdapter(this, keywords);
		keywordGrid.setAdapter(keywordAdapter);
		keywordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long l) {
				// The keyword goes into the box before refreshDiscounts runs, because that method
				// takes the keyword from the box. The cursor is moved to the end of the inserted
				// text.
				searchEdit.setText(keywords.get(position));
				searchEdit.setSelection(searchEdit.getText().toString()
						.length());
				refreshDiscounts();
				UiUtils.hideKeyboard(view);
				gridviewLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);

			}
		});
		// The grid listener above uses contentLayout, which is only assigned here; this works
		// because the listener reads the field only when an item is tapped, after this line has
		// run.
		contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
		areaLayout = (RelativeLayout) view.findViewById(R.id.area_layout);
		areaArrow = (ImageView) view.findViewById(R.id.iv_area);
		categoryLayout = (RelativeLayout) view.findViewById(R.id.category_layout);
		categoryArrow = (ImageView) view.findViewById(R.id.iv_category);
		newestLayout = (RelativeLayout) view.findViewById(R.id.zuixin_layout);
		popularLayout = (RelativeLayout) view.findViewById(R.id.renqi_layout);
		sortArrow = (ImageView) view.findViewById(R.id.iv_default);
		backImage = (ImageView) view.findViewById(R.id.left_titlebar_iv);
		searchImage = (ImageView) view.findViewById(R.id.search_iv);
		cancelImage = (ImageView) view.findViewById(R.id.cancel_iv);
		lineImage = (ImageView) view.findViewById(R.id.iv_line);
		locationText = (TextView) view.findViewById(R.id.add_tv);
		categoryText = (TextView) view.findViewById(R.id.category);
		areaText = (TextView) view.findViewById(R.id.area);
		newestText = (TextView) view.findViewById(R.id.zuixin_tv);
		popularText = (TextView) view.findViewById(R.id.renqi_tv);
		newestText.setTextColor(getResources()
				.getColor(R.color.orange));
		refreshBtn = (Button) view.findViewById(R.id.refresh_btn);
		discountListView = (ListView) view.findViewById(R.id.discont_lv);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more_tv);
		// The footer is one extra list row, and onScrollStateChanged relies on that. With 10
		// offers loaded, getCount is 11 and the footer sits at position 10.
		discountListView.addFooterView(footerView);
		discountListView.setOnScrollListener(this);
		discountAdapter = new DiscountAdapter(this, discounts, 1);
		discountListView.setAdapter(discountAdapter);
		// The row's category id chooses the detail screen for 1, 2 or 3, and each screen receives
		// the offer id as discountId. For any other value the listener's intent field keeps what
		// the previous tap set, and it is null on the first tap.
		discountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 优惠信息列表的OnItemClickListener()
					private Intent intent = null;

					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long id) {
						// The position indexes discounts directly because the list has no header
						// rows.
						DiscountBO item = discounts.get(position);
						if (item.getCategoryId() == 1) {// 优惠券
							intent = new Intent(GroupFragment.this,
									DiscountInfo.class);
							intent.putExtra("discountId", item.getId());
						} else if (item.getCategoryId() == 2) {// 团购
							intent = new Intent(GroupFragment.this,
									GrouponInfo.class);
							intent.putExtra("discountId", item.getId());
						} else if (item.getCategoryId() == 3) {// 优惠活动
							intent = new Intent(GroupFragment.this,
									ActiveInfo.class);
							intent.putExtra("discountId", item.getId());
						}
						UiUtils.startIntent(GroupFragment.this, intent);
					}
				});
		footerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The footer text also works as the end-of-data marker. Once it reads
				// NO_MORE_TEXT, neither tapping the footer nor scrolling requests another page.
				// A tap while a page is loading is ignored, as a scroll is.
				if (!footerMoreText.getText().toString().trim()
						.equals(FooterText.NO_MORE_TEXT) && loadingMore == 0) {// 判断是否已经显示全部
					// pageNumber is raised and searchKeyword copied before the task is created,
					// because the task reads both fields when it runs. loadingMore is set after
					// execute but still before onPostExecute can run, since both happen on the UI
					// thread.
					pageNumber++;
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING_TEXT);
					searchKeyword = searchEdit.getText().toString();
					new DiscountLoadTask().execute();
					loadingMore = 1;
				}

			}
		});
	}




	// 设置优惠信息
	private void refreshDiscounts() {
		// Restarts the list from page one. Raising loadGeneration makes any DiscountLoadTask still
		// pending discard its page: a page-2 task created in generation 5 finds 6 here and is
		// dropped. Setting the footer to LOADING_TEXT clears a NO_MORE_TEXT state, so paging works
		// again.
		pageNumber = 1;
		loadGeneration++;
		footerMoreText.setText(FooterText.LOADING_TEXT);
		// The list is hidden and the spinner shown until the reply arrives. Only a non-empty reply
		// brings the list back; onFailure hides the spinner without showing the list.
		progressLayout.setVisibility(View.VISIBLE);
		discountListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
					// The keyword is added only when the box has text, and prePage 10 matches the
					// page size DiscountLoadTask uses for later pages.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("areaId", areaId);
					params.put("categoryId", categoryId);
					params.put("sortId", sortId);
					params.put("currentLng", App.longitude);
					params.put("currentLat", App.latitude);
					params.put("page", pageNumber);
					params.put("prePage", 10);
					if(searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString())){
						params.put("keyword", searchEdit.getText().toString());
					}
					// A searchType outside 0 to 3 leaves serviceApi at whatever endpoint the
					// previous request used.
					if (searchType == 0) {
						serviceApi = ServiceInterface.getAllCoupon;
					} else if (searchType == 1) {
						serviceApi = ServiceInterface.getCouponList;
					} else if (searchType == 2) {
						serviceApi = ServiceInterface.getGroupbuyList;
					}else if(searchType == 3){
						serviceApi = ServiceInterface.getActivityList;
					}

					String content = RequestEncoder.encode(serviceApi, params);
					ApiClient.postAsync(content, serviceApi,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String content) {
									super.onSuccess(content);
									// An empty body keeps the spinner visible and is passed
									// undecoded to the parser.
									if (!TextUtils.isEmpty(content)) {
										progressLayout.setVisibility(View.GONE);
										discountListView.setVisibility(View.VISIBLE);
										content = RequestEncoder.decode(content);
									}
									ResultBO result = ApiHelper.fromJson(
											content, ResultBO.class);
									if (result != null) {
										// resultId 1 carries data, 0 means no results, and -10
										// shows the message, opens Login and closes this screen.
										// Any other id leaves the views as set above.
										if (result.getResultId() == 1) {
											List<DiscountBO> items = ApiHelper
													.fromJsonList(
															result.getResultData(),
															new TypeToken<List<DiscountBO>>() {
															}.getType());
											// With items, the list contents are replaced and
											// scrolled to the top. With an empty result, the
											// no-data layout appears while the list, holding only
											// the old rows and the footer, stays visible.
											if ((items != null)
													&& (items.size() > 0)) {
												discounts.clear();
												discounts.addAll(items);
												discountAdapter
														.notifyDataSetChanged();
												discountListView
														.setSelection(0);
											} else {
												noDataLayout
														.setVisibility(View.VISIBLE);
											}

										} else if (result.getResultId() == 0) {
											discountListView
													.setVisibility(View.GONE);
											noDataLayout
													.setVisibility(View.VISIBLE);
										} else if (result.getResultId() == -10) {
											UiUtils.showMessage(
													GroupFragment.this,
													result.getResultMsg());
											UiUtils.startIntent(
													GroupFragment.this,
													new Intent(
															GroupFragment.this,
															Login.class));
											UiUtils.closeActivity(GroupFragment.this);
										}
									}
								}

								@Override
								public void onFailure(Throwable error,
													  String content) {
									// A failed request only hides the spinner, so the list stays
									// hidden and the no-data layout stays gone.
									super.onFailure(error, content);
									progressLayout.setVisibility(View.GONE);
								}
							});


	}




	/**
	 * 点击后的事件处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.area_layout:// 点击地区布局
				showAreaPopup(view);
				break;
			// Leaves search mode: the filter bar and back button return, the text is cleared
			// before refreshDiscounts, and page one reloads without a keyword.
			case R.id.cancel_iv:// 取消搜索
				UiUtils.hideKeyboard(view);
				gridviewLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.INVISIBLE);
				lineImage.setVisibility(View.GONE);
				cancelImage.setVisibility(View.GONE);
				categoryTabLayout.setVisibility(View.VISIBLE);
				backImage.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				searchEdit.setText("");
				footerMoreText.setText(FooterText.LOADING_TEXT);
				pageNumber = 1;
				refreshDiscounts();
				searchMode = false;
				break;
			case R.id.category_layout:// 点击分类布局
				showCategoryPopup(view);
				break;
			case R.id.center_iv:
				App.messagesRead = false;
				UiUtils.startIntent(GroupFragment.this, new Intent(GroupFragment.this, RightFragment.class));
				break;
			case R.id.ib_phone:// 电话按钮
				UiUtils.callPhone(this, "12580");
				break;
			case R.id.layout_category:// 分类布局
				showTabPopup(view);
				break;
			case R.id.left_titlebar_iv:
				// Going back clears splashClicked and sets splashTargetClosed before closing.
				if (App.splashClicked) {
					App.splashClicked = false;
					App.splashTargetClosed = true;
				}
				UiUtils.closeActivity(this);
				break;
			// Asks again for the same permissions. If granted, a client that is already running is
			// asked for a new fix, and otherwise a new one is built by startLocation. The list
			// itself reloads only when the location message reaches locationHandler.
			case R.id.refresh_btn:// 刷新定位按钮
				new RxPermissions(this)
						.request(android.Manifest.permission.READ_PHONE_STATE,
								android.Manifest.permission.WRITE_CONTACTS,
								android.Manifest.permission.READ_EXTERNAL_STORAGE,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
								android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
						.subscribe(new EmptyObserver() {
							@Override
							public void onNext(@NonNull Object object) {
								handlePermission((Boolean) object);
							}

							public void handlePermission(@NonNull Boolean isGranted) {
								if (isGranted) {
									locationText.setText("正在定位中...");
									if (locationClient != null && locationClient.isStarted()) {
										locationClient.requestLocation();
									} else {
										startLocation();
									}
								} else {
									UiUtils.showMessage(GroupFragment.this,
											getString(R.string.permission_err2));
								}
							}
						});
				break;
			case R.id.renqi_layout:// 人气布局

				// Switches the highlight to the popular tab and reloads page one with sortId 2.
				popularText.setTextColor(getResources().getColor(R.color.orange));
				newestText.setTextColor(getResources().getColor(R.color.right_normal));
				sortId = 2;
				footerMoreText.setText(FooterText.LOADING_TEXT);
				refreshDiscounts();
				break;
			case R.id.search_iv:// 搜索这个布局
				// First tap opens search mode with the hot-keyword grid; a later tap searches with
				// the typed text, and an empty box only shows a prompt.
				if (searchMode) {
					if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
						UiUtils.hideKeyboard(view);
						gridviewLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
						refreshDiscounts();
					} else {
						UiUtils.showMessage(this, "请输入关键字");
					}
				} else {
					// Hot keywords are fetched only while the list is empty. Once keywords has
					// entries, the cached list is shown again without a request.
					if ((keywords != null) && (keywords.size() == 0)) {
						loadHotKeywordsForGrid();
					} else {
						gridviewProgress.setVisibility(View.GONE);
						keywordAdapter.notifyDataSetChanged();
						keywordGrid.setVisibility(View.VISIBLE);
					}
					gridviewLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					searchLayout.setVisibility(View.VISIBLE);
					backImage.setVisibility(View.GONE);
					lineImage.setVisibility(View.VISIBLE);
					cancelImage.setVisibility(View.VISIBLE);
					categoryTabLayout.setVisibility(View.GONE);
					searchMode = true;
				}
				break;
			case R.id.zuixin_layout:// 最新布局
				// Switches the highlight to the newest tab and reloads page one with sortId 4.
				newestText.setTextColor(getResources().getColor(R.color.orange));
				popularText.setTextColor(getResources()
						.getColor(R.color.right_normal));
				sortId = 4;
				footerMoreText.setText(FooterText.LOADING_TEXT);
				refreshDiscounts();
				break;
		}

	}

	/**
	 * 显示右边分类的布局
	 *
	 * @param view
	 */
	private void showCategoryPopup(View view) {
		// The popup and its adapters are built once; later calls only reattach listeners and show
		// it. On first build it fetches categories, or, if categories were already loaded, marks
		// the first sub-category of the first category as chosen and lists it on the right. That
		// branch calls get(0) twice, so it needs at least one category with at least one
		// sub-category.
		if (categoryPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// popupContentView, popProgress, popListLayout, leftListView and rightListView are the
			// same fields showAreaPopup fills. After this build they point at this popup's views
			// until another popup is built.
			popupContentView = inflater.inflate(R.layout.pop_sides_list, null);
			popProgress = (ProgressBar) popupContentView
					.findViewById(R.id.pop_pb);
			popListLayout = (LinearLayout) popupContentView
					.findViewById(R.id.list_layout);
			leftListView = (ListView) popupContentView
					.findViewById(R.id.left_listview);
			rightListView = (ListView) popupContentView
					.findViewById(R.id.right_listview);
			categoryAdapter = new CategoryAdapter2(
					this, categories);
			subCategoryAdapter = new SubCategoryAdapter(
					this, subCategories);
			leftListView.setAdapter(categoryAdapter);
			rightListView.setAdapter(subCategoryAdapter);
			categoryPopup = new PopupWindow(popupContentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (categories.size() == 0) {// 判断分类数据是否为空
				initCategoryPopupData();
			} else {
				popProgress.setVisibility(View.GONE);
				categoryAdapter.notifyDataSetChanged();
				categories.get(0).getSubCategory()
						.get(0).setClickFlag(1);
				subCategories.add(categories.get(0).getSubCategory()
						.get(0));
				subCategoryAdapter.notifyDataSetChanged();
				popListLayout.setVisibility(View.VISIBLE);
			}
		}
		// The arrow points up and the label turns orange while the popup is open; the dismiss
		// listener restores both.
		categoryArrow.setBackgroundResource(R.drawable.filterbar_up);
		categoryText.setTextColor(getResources().getColor(R.color.orange));
		categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				categoryArrow
						.setBackgroundResource(R.drawable.filterbar_down);
				categoryText.setTextColor(getResources().getColor(
						R.color.right_normal));
			}
		});
		leftListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击分类布局的OnItemClickListener()

					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long id) {
						// Sets isFlag to 1 on the tapped category and 2 on every other one, then
						// replaces the right list with that category's sub-categories and records
						// the index.
						for (int i = 0; i < categories.size(); i++) {
							if (i == position) {
								categories.get(i).setIsFlag(1);
							} else {
								categories.get(i).setIsFlag(2);
							}
							categoryAdapter.notifyDataSetChanged();

						}
						subCategories.clear();
						subCategories.addAll(categories.get(position)
								.getSubCategory());
						subCategoryAdapter.notifyDataSetChanged();
						selectedIndex = position;
					}
				});
		popupContentView.setOnClickListener(new View.OnClickListener() {// 点击关闭分类界面
					@Override
					public void onClick(View view) {
						categoryPopup.dismiss();
					}
				});
		rightListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击子分类布局的OnItemClickListener()

					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long id) {
						// Clears clickFlag on every sub-category of every category, so only the
						// tapped entry is marked afterwards, even one that belongs to another
						// category.
						for (int i = 0; i < categories.size(); i++) {
							for(int j=0;j<categories.size();j++){
								for(int k=0;k<categories.get(j).getSubCategory().size();k++){
									for(SubCategoryBO item:categories.get(j).getSubCategory()){
										item.setClickFlag(0);
									}

								}

							}


						}
						subCategories.get(position).setClickFlag(1);
						// The left row is re-highlighted from selectedIndex. The chosen
						// sub-category then supplies categoryId and the label, and page one
						// reloads before the popup closes.
						for (int i = 0; i < categories.size(); i++) {
							if (i == selectedIndex) {
								categories.get(i).setIsFlag(1);
							} else {
								categories.get(i).setIsFlag(2);
							}
						}
						categoryAdapter.notifyDataSetChanged();
						pageNumber = 1;
						categoryId = subCategories.get(position)
								.getSubCategoryId();
						categoryText.setText(subCategories.get(position)
								.getSubCategoryName());
						footerMoreText.setText(FooterText.LOADING_TEXT);// 设置底部为加载更多
						refreshDiscounts();
						categoryPopup.dismiss();
					}
				});
		// Focus, outside touch and a non-null background together let a tap outside the popup, or
		// the back key, dismiss it.
		categoryPopup.setFocusable(true);
		categoryPopup.setOutsideTouchable(true);
		categoryPopup.setBackgroundDrawable(new BitmapDrawable());
		categoryPopup.showAsDropDown(view, 0, 0);
	}

	/**
	 * 加载所有分类
	 */
	private void loadCategories() {
		// Fetches categories and replaces the categories list on success without notifying any
		// adapter, so a later showCategoryPopup finds them already loaded. An empty or missing
		// list leaves the old entries in place. loadAreas calls it once areas have loaded.
		HashMap<String, Object> params = new HashMap<String, Object>();

		String content = RequestEncoder.encode(
				ServiceInterface.getCategoryList, params);
		ApiClient.postAsync(content, ServiceInterface.getCategoryList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content))
							content = RequestEncoder.decode(content);
						ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								List<CategoryBO> items = ApiHelper.fromJsonList(
										result.getResultData(),new TypeToken<List<CategoryBO>>(){}.getType());
								if ((items != null) && (items.size() > 0)) {
									categories.clear();
									categories.addAll(items);
								}
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(GroupFragment.this,
										result.getResultMsg());
								UiUtils.startIntent(GroupFragment.this, new Intent(
										GroupFragment.this, Login.class));
							}
						}
					}
				});
	}

	/**
	 * 初始化分类popup内容
	 */
	private void initCategoryPopupData() {
		// Fills the category popup when it first opens. On success it replaces categories,
		// preselects the first sub-category of the first category and reveals the list. An empty
		// body leaves the spinner visible, and a null parse result shows the no-network message.
		HashMap<String, Object> params = new HashMap<String, Object>();

		String content = RequestEncoder.encode(
				ServiceInterface.getCategoryList, params);
		ApiClient.postAsync(content, ServiceInterface.getCategoryList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							popProgress.setVisibility(View.GONE);
							content = RequestEncoder.decode(content);
						}
						ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								List<CategoryBO> items = ApiHelper.fromJsonList(
										result.getResultData(),new TypeToken<List<CategoryBO>>(){}.getType());
								if ((items != null) && (items.size() > 0)) {
									categories.clear();
									categories.addAll(items);
									categoryAdapter.notifyDataSetChanged();
									categories.get(0).getSubCategory()
											.get(0).setClickFlag(1);
									subCategories.add(categories.get(0)
											.getSubCategory().get(0));
									subCategoryAdapter.notifyDataSetChanged();
									popListLayout.setVisibility(View.VISIBLE);
								} else {
									UiUtils.showMessage(GroupFragment.this,
											"暂无数据");
								}
							} else if (result.getResultId() == 0) {
								UiUtils.showMessage(GroupFragment.this,
										result.getResultMsg());
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(GroupFragment.this,
										result.getResultMsg());
								UiUtils.startIntent(GroupFragment.this, new Intent(
										GroupFragment.this, Login.class));
							}
						} else {
							UiUtils.showMessage(GroupFragment.this, "无网络");
						}
					}
				});
	}

	/**
	 * 加载热门关键字
	 */
	private void loadHotKeywords() {
		// First link of a chain: on success it appends the keywords and then calls loadAreas,
		// which in turn calls loadCategories. It appends without clearing keywords, and an empty
		// keyword list stops the chain here.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("searchType", searchType);

		String content = RequestEncoder.encode(
				ServiceInterface.getHotKeyword, params);
		ApiClient.postAsync(content, ServiceInterface.getHotKeyword,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							content = RequestEncoder.decode(content);
						}
						ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								KeywordBO item = ApiHelper.fromJson(
										result.getResultData(), KeywordBO.class);
								if ((item.getKeywordName() != null)
										&& (item.getKeywordName().size() > 0)) {
									keywords.addAll(item.getKeywordName());
									loadAreas();
								}
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(GroupFragment.this,
										result.getResultMsg());
								UiUtils.startIntent(GroupFragment.this, new Intent(
										GroupFragment.this, Login.class));
							}
						}
					}
				});
	}

	/**
	 * 加载热门关键字
	 */
	private void loadHotKeywordsForGrid() {
		// Runs when search mode opens with no cached keywords. It replaces keywords and shows the
		// grid, and the spinner is hidden only when the body is non-empty.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("searchType", searchType);

		String content = RequestEncoder.encode(
				ServiceInterface.getHotKeyword, params);
		ApiClient.postAsync(content, ServiceInterface.getHotKeyword,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							gridviewProgress.setVisibility(View.GONE);
							content = RequestEncoder.decode(content);
						}
						ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								KeywordBO item = ApiHelper.fromJson(
										result.getResultData(), KeywordBO.class);
								if ((item.getKeywordName() != null)
										&& (item.getKeywordName().size() > 0)) {
									keywords.clear();
									keywords.addAll(item.getKeywordName());
									keywordAdapter.notifyDataSetChanged();
									keywordGrid.setVisibility(View.VISIBLE);
								} else {
									UiUtils.showMessage(GroupFragment.this,
											"暂无数据");
								}
							} else if (result.getResultId() == 0) {
								UiUtils.showMessage(GroupFragment.this,
										result.getResultMsg());
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(GroupFragment.this,
										result.getResultMsg());
								UiUtils.startIntent(GroupFragment.this, new Intent(
										GroupFragment.this, Login.class));
							}
						} else {
							UiUtils.showMessage(GroupFragment.this, "无网络");
						}

					}
				});
	}

	/**
	 * 显示顶部Tab的布局
	 *
	 * @param view
	 */
	private void showTabPopup(View view) {
		// Built once with four fixed entries whose positions map one to one onto TabMain.tabHost
		// tabs 0 to 3. The third entry starts marked through clickFlag 1.
		if (tabPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupContentView = inflater.inflate(R.layout.category_pop, null);
			titleListView = (ListView) popupContentView
					.findViewById(R.id.title_listview);
			SubAreaAdapter titleAdapter = new SubAreaAdapter(this,
					tabItems);
			titleListView.setAdapter(titleAdapter);
			SubAreaBO item = new SubAreaBO();
			item.setSubAreaName("全部");
			tabItems.add(item);
			SubAreaBO item1 = new SubAreaBO();
			item1.setSubAreaName("优惠劵");
			tabItems.add(item1);
			SubAreaBO item2 = new SubAreaBO();
			item2.setSubAreaName("团购");
			item2.setClickFlag(1);
			tabItems.add(item2);
			SubAreaBO item3 = new SubAreaBO();
			item3.setSubAreaName("活动");
			tabItems.add(item3);
			titleAdapter.notifyDataSetChanged();
			tabPopup = new PopupWindow(popupContentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The listener is reattached on every call. A tap switches TabMain to the tab with the
		// same index and closes the popup.
		titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0){
					TabMain.tabHost.setCurrentTab(0);

				}else if(position == 1){
					TabMain.tabHost.setCurrentTab(1);
				}else if(position == 2){
					TabMain.tabHost.setCurrentTab(2);

				}else if(position == 3){
					TabMain.tabHost.setCurrentTab(3);
				}
				tabPopup.dismiss();
			}
		});
		tabPopup.setAnimationStyle(R.style.PopupWindowAnimation);
		popupContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabPopup.dismiss();
			}
		});
		tabPopup.setFocusable(true);
		tabPopup.setOutsideTouchable(true);
		tabPopup.setBackgroundDrawable(new BitmapDrawable());
		tabPopup.showAsDropDown(view, 0, 0);
	}

	/**
	 * 显示右边地区的布局
	 *
	 * @param view
	 */
	private void showAreaPopup(View view) {
		// Mirrors showCategoryPopup for areas: the popup is built once, areas are fetched if the
		// list is empty, and otherwise the first sub-area of the first area is preselected. That
		// branch needs at least one area with at least one sub-area.
		if (areaPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupContentView = inflater.inflate(R.layout.pop_sides_list, null);
			popProgress = (ProgressBar) popupContentView
					.findViewById(R.id.pop_pb);
			popListLayout = (LinearLayout) popupContentView
					.findViewById(R.id.list_layout);
			leftListView = (ListView) popupContentView
					.findViewById(R.id.left_listview);
			rightListView = (ListView) popupContentView
					.findViewById(R.id.right_listview);
			areaAdapter = new AreaAdapter(this, areas);
			subAreaAdapter = new SubAreaAdapter(
					this, subAreas);
			leftListView.setAdapter(areaAdapter);
			rightListView.setAdapter(subAreaAdapter);
			areaPopup = new PopupWindow(popupContentView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (areas.size() == 0) {
				initAreaPopupData();// 加载地区界面的数据
			} else {
				popProgress.setVisibility(View.GONE);
				areaAdapter.notifyDataSetChanged();
				areas.get(0).getSubArea().get(0).setClickFlag(1);
				subAreas.add(areas.get(0).getSubArea().get(0));
				subAreaAdapter.notifyDataSetChanged();
				popListLayout.setVisibility(View.VISIBLE);
			}
		}
		areaArrow.setBackgroundResource(R.drawable.filterbar_up);
		areaText.setTextColor(getResources().getColor(R.color.orange));
		areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				areaArrow.setBackgroundResource(R.drawable.filterbar_down);
				areaText.setTextColor(getResources().getColor(R.color.right_normal));
			}
		});
		leftListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击地区布局的OnItemClickListener()

					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long id) {
						// Sets isFlag to 1 on the tapped area and 2 on the rest, records the
						// index, and lists that area's sub-areas on the right.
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
		popupContentView.setOnClickListener(new View.OnClickListener() {// 点击关闭地区界面
					@Override
					public void onClick(View view) {
						areaPopup.dismiss();
					}
				});
		rightListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击子地区布局的OnItemClickListener()

					@Override
					public void onItemClick(AdapterView<?> adapterView,
											View view, int position, long id) {
						// Clears clickFlag on every sub-area of every area, so only the tapped
						// entry is marked afterwards.
						for(int i=0;i<areas.size();i++){

							for(int j=0;j<areas.size();j++){
								for(int k=0;k<areas.get(j).getSubArea().size();k++){
									for(SubAreaBO item:areas.get(j).getSubArea()){
										item.setClickFlag(0);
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
						pageNumber = 1;
						// The chosen sub-area supplies areaId and the label, and page one reloads
						// before the popup closes.
						areaId = subAreas.get(position).getSubAreaId();
						areaText.setText(subAreas.get(position).getSubAreaName());
						footerMoreText.setText(FooterText.LOADING_TEXT);
						refreshDiscounts();
						areaPopup.dismiss();
					}
				});
		areaPopup.setFocusable(true);
		areaPopup.setOutsideTouchable(true);
		areaPopup.setBackgroundDrawable(new BitmapDrawable());
		areaPopup.showAsDropDown(view, 0, 0);
	}

	/**
	 * 加载所有地区
	 */
	private void loadAreas() {
		// Appends to areas without clearing it, then continues the chain to loadCategories. The
		// chain moves on only when the returned list is non-empty.
		HashMap<String, Object> params = new HashMap<String, Object>();

		String content = RequestEncoder.encode(
				ServiceInterface.getAreaList, params);
		ApiClient.postAsync(content, ServiceInterface.getAreaList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content))
							content = RequestEncoder.decode(content);
						ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								List<AreaBO> items = ApiHelper.fromJsonList(
										result.getResultData(),new TypeToken<List<AreaBO>>(){}.getType());
								if ((items != null) && (items.size() > 0)) {
									areas.addAll(items);
									loadCategories();
								}
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(GroupFragment.this,
										result.getResultMsg());
								UiUtils.startIntent(GroupFragment.this, new Intent(
										GroupFragment.this, Login.class));
							}
						}
					}
				});
	}

	/**
	 * 初始化地区popup内容
	 */
	private void initAreaPopupData() {
		// Fills the area popup when it first opens. On success it replaces areas, preselects the
		// first sub-area of the first area and reveals the list. An empty body leaves the spinner
		// visible, and a null parse result shows the no-network message.
		HashMap<String, Object> params = new HashMap<String, Object>();

		String content = RequestEncoder.encode(
				ServiceInterface.getAreaList, params);
		ApiClient.postAsync(content, ServiceInterface.getAreaList,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							popProgress.setVisibility(View.GONE);
							content = RequestEncoder.decode(content);
						}
						ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
						if (result != null) {
							if (result.getResultId() == 1) {
								List<AreaBO> items = ApiHelper.fromJsonList(
										result.getResultData(),new TypeToken<List<AreaBO>>(){}.getType());
								if ((items != null) && (items.size() > 0)) {
									areas.clear();
									areas.addAll(items);
									areaAdapter.notifyDataSetChanged();
									areas.get(0).getSubArea().get(0)
											.setClickFlag(1);
									subAreas.add(areas.get(0).getSubArea().get(0));
									subAreaAdapter.notifyDataSetChanged();
									popListLayout.setVisibility(View.VISIBLE);
								} else {
									UiUtils.showMessage(GroupFragment.this,
											"暂无数据");
								}
							} else if (result.getResultId() == 0) {
								UiUtils.showMessage(GroupFragment.this,
										result.getResultMsg());
							} else if (result.getResultId() == -10) {
								UiUtils.showMessage(GroupFragment.this,
										result.getResultMsg());
								UiUtils.startIntent(GroupFragment.this, new Intent(
										GroupFragment.this, Login.class));
							}
						} else {
							UiUtils.showMessage(GroupFragment.this, "无网络");
						}
					}
				});
	}

	/**
	 * 默认排序项
	 */
	private void initDefaultItems() {
		// Appends three fixed sort labels in display order and notifies defaultAdapter; each
		// further call appends three more.
		DefaultBO item1 = new DefaultBO();
		item1.setName("距离最近");
		defaultItems.add(item1);
		DefaultBO item2 = new DefaultBO();
		item2.setName("按人气最高");
		defaultItems.add(item2);
		DefaultBO item3 = new DefaultBO();
		item3.setName("按最新发布");
		defaultItems.add(item3);
		defaultAdapter.notifyDataSetChanged();
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {

		// Each call builds a fresh client and listener from the application context, replacing the
		// static fields. The listener reports fixes to locationHandler.
		locationClient = new LocationClient(getApplicationContext());
		locationListener = new LocationReceiver(getApplicationContext(),
				locationHandler);
		locationClient.registerLocationListener(locationListener);
		// The options must be applied after locationClient is assigned and before start(), because
		// setLocationOption reads the static field.
		setLocationOption();
		locationClient.start();

	}

	/**
	 * 百度地图初始化
	 */
	public static void setLocationOption() {
		// Turns GPS off, uses high-accuracy mode, asks for Baidu's bd09ll latitude and longitude,
		// and requests address lookup so a fix can carry an address for the label. It needs
		// locationClient to be assigned first.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setAddrType("all");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部时继续加载更多
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)
				&& !footerMoreText.getText().toString().trim()
				.equals(FooterText.NO_MORE_TEXT)) {
			// With 10 offers loaded, the list counts 11 rows including the footer, so a load
			// starts when scrolling stops with position 10 visible. loadingMore blocks a second
			// request while one is pending, and the NO_MORE_TEXT check stops paging once the
			// server reports no more data.
			if (loadingMore == 0) {
				pageNumber++;
				footerLayout.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.VISIBLE);
				searchKeyword = searchEdit.getText().toString();
				new DiscountLoadTask().execute();
				loadingMore = 1;
			}

		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {

	}

	/**
	 * 加载优惠信息
	 *
	 *
	 */
	private class DiscountLoadTask extends AsyncTask<Object, Object, ResultBO> {
		/**
		 * Initialised on the UI thread when the task is constructed, so it records the generation
		 * that was current when this page was requested.
		 */
		private final int generation = loadGeneration;

		/**
		 * AsyncTask runs requestDiscounts on a background thread and then delivers its result to
		 * handleResult on the UI thread.
		 */
		@Override
		protected ResultBO doInBackground(Object... params) {
			return requestDiscounts(params);
		}

		@Override
		protected void onPostExecute(ResultBO result) {
			handleResult(result);
		}

		/**
		 * Reads the filter fields, pageNumber and searchKeyword as they are when the background
		 * thread runs, then posts synchronously. It returns whatever ApiHelper.fromJson yields,
		 * and handleResult treats null as a network failure.
		 */
		protected ResultBO requestDiscounts(Object... params) {
			HashMap<String, Object> httParams = new HashMap<String, Object>();
			httParams.put("areaId", areaId);
			httParams.put("categoryId", categoryId);
			httParams.put("sortId", sortId);
			httParams.put("currentLng", App.longitude);
			httParams.put("currentLat", App.latitude);
			httParams.put("page", pageNumber);
			httParams.put("prePage", 10);
			// 把搜索关键词添加参数中
			if (!TextUtils.isEmpty(searchKeyword)) {
				httParams.put("keyword", searchKeyword);
			}
			if (searchType == 0) {
				serviceApi = ServiceInterface.getAllCouponList;
			} else if (searchType == 1) {
				serviceApi = ServiceInterface.getCouponList;
			} else if (searchType == 2) {
				serviceApi = ServiceInterface.getGroupbuyList;
			}else if(searchType == 3){
				serviceApi = ServiceInterface.getActivityList;
			}
			String content = RequestEncoder.encode(serviceApi, httParams);
			String result = ApiClient.postSync(content, serviceApi);
			if (!TextUtils.isEmpty(result)) {
				result = RequestEncoder.decode(result);
			}
			ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
			return resultBO;
		}

		protected void handleResult(ResultBO result) {
			super.onPostExecute(result);
			// A page requested before the last refreshDiscounts is discarded, but loadingMore is
			// still cleared so paging can resume.
			if (generation != loadGeneration) {
				loadingMore = 0;
				return;
			}

			if (result != null) {

				// resultId 1 with items appends them, and 1 with no items only shows a message. A
				// 0 sets the footer to NO_MORE_TEXT, which blocks further paging until
				// refreshDiscounts resets it.
				if (result.getResultId() == 1) {
					List<DiscountBO> items = ApiHelper.fromJsonList(
							result.getResultData(),new TypeToken<List<DiscountBO>>(){}.getType());
					if ((items != null) && (items.size() > 0)) {
						discounts.addAll(items);
						discountAdapter.notifyDataSetChanged();
					} else {
						UiUtils.showMessage(GroupFragment.this, "暂无数据");
					}
				} else if (result.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE_TEXT);
					discountAdapter.notifyDataSetChanged();
				} else if (result.getResultId() == -10) {
					UiUtils.showMessage(GroupFragment.this,
							result.getResultMsg());
					UiUtils.startIntent(GroupFragment.this, new Intent(
							GroupFragment.this, Login.class));
				}

			} else {
				// A null result also marks the list as finished. pageNumber keeps its raised value
				// until the next refreshDiscounts sets it back to 1.
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE_TEXT);
				discountAdapter.notifyDataSetChanged();
				UiUtils.showMessage(GroupFragment.this,
						"网络刚才在开小差，检查后再试吧");
			}
			// Cleared on every path that reaches here, so the next footer tap or scroll can start
			// another page.
			loadingMore = 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the static client; the field keeps its reference, and the next startLocation call
		// replaces it.
		if (locationClient != null) {
			locationClient.stop();
		}
	}
}
