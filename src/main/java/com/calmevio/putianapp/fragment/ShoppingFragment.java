/*
 * Shows a paged, filterable list of stores with a keyword search, three filter popups (business
 * area, store category, sort order) and a location header. At start-up it asks for runtime
 * permissions; if all are granted it starts a location client whose listener posts to
 * messageHandler, which writes the address and reloads the list, and if not it reloads the list
 * with no location. Every filter change or search calls refreshStores, which resets paging to page
 * 1 and bumps loadGeneration. Scrolling to the end or tapping the footer runs LoadMoreStoresTask
 * for the next page, guarded by loadingMore. The filter ids, page, keyword and the stores list
 * (shared with the list adapter) are the state these paths share.
 */
package com.calmevio.putianapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.TabStore;
import com.calmevio.putianapp.adapter.AreaAdapter;
import com.calmevio.putianapp.adapter.KeywordAdapter;
import com.calmevio.putianapp.adapter.PopListAdapter;
import com.calmevio.putianapp.adapter.StoreListAdapter;
import com.calmevio.putianapp.adapter.SubAreaAdapter;
import com.calmevio.putianapp.adapter.SubCategoryAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.base.ContextHandler;
import com.calmevio.putianapp.base.LocationReceiver;
import com.calmevio.putianapp.model.AreaBO;
import com.calmevio.putianapp.model.CategoryBO;
import com.calmevio.putianapp.model.DefaultBO;
import com.calmevio.putianapp.model.KeywordBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.model.StoreCategoreBO;
import com.calmevio.putianapp.model.SubAreaBO;
import com.calmevio.putianapp.model.SubCategoryBO;
import com.calmevio.putianapp.observer.EmptyObserver;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An activity despite its name: it extends BaseActivity, supplies its UI from initView, and is
 * itself the click listener for the title bar and filter bar and the scroll listener for the store
 * list.
 */
public class ShoppingFragment extends BaseActivity implements OnClickListener, OnScrollListener {
	/** 搜索 */
	private EditText searchEdit;
	/** 搜索图标 */
	private ImageView searchIcon;
	/** 取消搜索图标 */
	private ImageView cancelIcon;
	/** 标题栏图标 */
	private ImageView centerIcon;
	/** 返回按钮 */
	private ImageView backButton;
	/** 热门搜索布局 */
	private RelativeLayout keywordLayout;
	/** 内容布局 */
	private RelativeLayout contentLayout;
	/** 地址布局 */
	private RelativeLayout locationLayout;
	/** 商圈布局 */
	private RelativeLayout areaLayout;
	/** 门店分类布局 */
	private RelativeLayout storeLayout;
	/** 默认排序布局 */
	private RelativeLayout sortLayout;
	/** 没有数据布局 */
	private RelativeLayout noDataLayout;
	/** 进度布局 */
	private LinearLayout progressLayout;
	/** 地址 */
	private TextView locationText;
	/** 商圈 */
	private TextView areaText;
	/** 门店 */
	private TextView storeCategoryText;
	/** 默认排序 */
	private TextView sortText;
	/** 商圈箭头 */
	private ImageView areaArrow;
	/** 门店分类箭头 */
	private ImageView storeArrow;
	/** 默认排序箭头 */
	private ImageView sortArrow;
	/** 门店列表 */
	private ListView storeListView;
	/** 拨号 */
	private ImageButton phoneButton;
	/** 刷新按钮 */
	private Button refreshButton;
	/** 指示gridview进度条 */
	private ProgressBar keywordProgress;
	/** gridview */
	private GridView keywordGridView;
	/** gridview适配器 */
	private KeywordAdapter keywordAdapter;
	/** listview适配器 */
	private StoreListAdapter storeAdapter;

	/** 门店分类列表 */
	private List<StoreCategoreBO> storeCategories = new ArrayList<StoreCategoreBO>();
	/** 门店分类弹窗列表 */
	private List<DefaultBO> storeCategoryItems = new ArrayList<DefaultBO>();
	/** 排序列表 */
	private List<DefaultBO> sortItems = new ArrayList<DefaultBO>();
	/** 关键词列表 */
	private List<String> keywords = new ArrayList<String>();
	/** 门店列表 */
	private List<StoreBO> stores = new ArrayList<StoreBO>();

	/** 商圈弹窗 */
	private PopupWindow areaPopup;
	/** 门店分类弹窗 */
	private PopupWindow storeCategoryPopup;
	/** 排序弹窗 */
	private PopupWindow sortPopup;
	/** 门店分类适配器 */
	private PopListAdapter popupAdapter;
	/** 弹窗 */
	private View popupView;
	/** 指示门店分类弹窗进度条 */
	private ProgressBar categoryProgress;
	/** 指示排序弹窗进度条 */
	private ProgressBar sortProgress;
	/** 指示商圈弹窗进度条 */
	private ProgressBar areaProgress;
	/** 普通列表 */
	private ListView popupListView;
	/** 显示大分类的listview */
	private ListView areaLeftListView;
	/** 显示子分类的listview */
	private ListView areaRightListView;
	/** 大分类适配器 */
	private AreaAdapter areaAdapter;
	/** 子分类适配器 */
	private SubAreaAdapter subAreaAdapter;
	/** 排序适配器 */
	private PopListAdapter sortAdapter;
	/** 大分类列表 */
	private List<AreaBO> areaList = new ArrayList<AreaBO>();
	/** 子分类列表 */
	private List<SubAreaBO> subAreas = new ArrayList<SubAreaBO>();

	/** 排序id */
	private int sortId;
	/** 商圈id */
	private int areaId;
	/** 门店分类id */
	private int categoryId;
	/** 当前页 */
	private int page = 1;
	/** 是否正在加载更多 */
	private int loadingMore = 0;
	/** 列表加载批次，每次从第一页重新加载时递增 */
	private int loadGeneration = 0;
	/** 商圈弹窗选中的item */
	private int selectedAreaIndex;
	/** 底部加载更多 */
	private View footerView;
	/** 底部布局 */
	private LinearLayout footerLayout;
	/** 底部进度条 */
	private ProgressBar footerProgress;
	/** 底部加载更多文字 */
	private TextView footerText;
	/** 关键词 */
	private String keyword;
	/** 商圈列表布局 */
	private LinearLayout areaListLayout;
	/** 时间记录 */
	public long timestamp = 0L;

	/**
	 * Static so the static setLocationOption can reach it; startLocation must assign it before
	 * that method runs, and onDestroy stops it.
	 */
	public static LocationClient locationClient;
	/**
	 * Kept alongside the client; it is built with messageHandler, which is how location results
	 * get back to this screen.
	 */
	public static LocationReceiver locationListener;
	//消息机制
	private ContextHandler messageHandler = new ContextHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only this message code is acted on; it copies the address held in
			// App.locationAddress into the header and reloads the stores so the request carries
			// the App.longitude and App.latitude values in effect at that moment. Any other code
			// is passed to the base handler and otherwise ignored.
			if (msg.what == 196609) {
				locationText.setText(App.locationAddress);
				refreshStores();
			}
		}
	};

	/**
	 * Builds the screen, wires every click listener and then starts the permission request, whose
	 * result decides whether the first store load waits for a location fix or happens at once.
	 */
	@Override
	protected void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.shopping_fragment, null);
		setContentView(view);
		// Must run before the listener calls below, because every view field is null until
		// bindViews assigns it.
		bindViews(view);
		//点击
		backButton.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		storeLayout.setOnClickListener(this);
		sortLayout.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		cancelIcon.setOnClickListener(this);
		centerIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		phoneButton.setOnClickListener(this);

		//当EditText获取焦点,控制热门搜索以及输入框右侧图标
		searchEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the initial press counts, so a single tap switches the screen to the
				// hot-keyword grid once instead of on every move event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) { //down事件
					// Hot keywords are fetched only while the list is still empty, so after one
					// successful load later taps reuse the cached words instead of calling the
					// server again.
					if (keywords != null && keywords.size() == 0) {
						//加载热门搜索
						loadHotKeywords();
					}
					keywordLayout.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
					centerIcon.setVisibility(View.GONE);
					searchIcon.setVisibility(View.VISIBLE);
				}

				// Returning false leaves the touch unconsumed, so the EditText still gains focus,
				// places the cursor and opens the keyboard as normal.
				return false;
			}
		});
		//申请动态权限
		com.tbruyelle.rxpermissions2.RxPermissions permissions =
				new com.tbruyelle.rxpermissions2.RxPermissions(ShoppingFragment.this);
		// RxPermissions emits one combined Boolean for the whole request, true only when every
		// permission listed is granted.
		permissions.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION
		)
				.subscribe(new EmptyObserver() {
					@Override
					public void onNext(@NonNull Object o) {
						handlePermissionResult((Boolean) o);
					}

					public void handlePermissionResult(@NonNull Boolean result) {
						// With all permissions granted, the first store load is deferred until the
						// location listener posts its message; otherwise the header says no
						// location and the list loads straight away without waiting.
						if (result) { //获得权限
							startLocation();
						} else { //没有允许权限
							locationText.setText("暂无定位");
							refreshStores();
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

	/** 初始化控件 */
	private void bindViews(View view) {
		//控件都初始化在这
		progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
		noDataLayout = (RelativeLayout) view.findViewById(R.id.layout_no_data);
		phoneButton = (ImageButton) view.findViewById(R.id.ib_phone);
		backButton = (ImageView) view.findViewById(R.id.left_titlebar_layout);
		locationLayout = (RelativeLayout) view.findViewById(R.id.location_ayout);
		phoneButton = (ImageButton) view.findViewById(R.id.ib_phone);
		// Alpha is on a 0 to 255 scale, so 150 leaves the location strip's background about 59
		// percent opaque.
		locationLayout.getBackground().setAlpha(150);

		//关键词
		searchEdit = (EditText) view.findViewById(R.id.search_et);
		keywordLayout = (RelativeLayout) view.findViewById(R.id.gridview_layout);
		keywordProgress = (ProgressBar) view.findViewById(R.id.gridview_pb);
		keywordGridView = (GridView) view.findViewById(R.id.gridview);
		// The adapter is given the keywords list itself, so loadHotKeywords can clear and refill
		// that list and just notify the adapter.
		keywordAdapter = new KeywordAdapter(this, keywords);
		keywordGridView.setAdapter(keywordAdapter);
		//点击gridviewitem
		keywordGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes keywords directly, as the grid shows exactly that
				// list.
				searchEdit.setText(keywords.get(position));
				searchEdit.setSelection(searchEdit.getText().toString().length());//设置光标到最后面文字前方
				// The text is set first because refreshStores reads the search box itself to
				// decide whether to send a keyword.
				refreshStores();
				UiUtils.hideKeyboard(view); //关闭键盘
				keywordLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
			}
		});
		//内容
		contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
		areaLayout = (RelativeLayout) view.findViewById(R.id.area_layout);
		areaArrow = (ImageView) view.findViewById(R.id.iv_area);
		storeLayout = (RelativeLayout) view.findViewById(R.id.stroe_layout);
		storeArrow = (ImageView) view.findViewById(R.id.iv_store);
		sortLayout = (RelativeLayout) view.findViewById(R.id.default_layout);
		sortArrow = (ImageView) view.findViewById(R.id.iv_default);
		//搜索标题的图标
		searchIcon = (ImageView) view.findViewById(R.id.search_iv);
		centerIcon = (ImageView) view.findViewById(R.id.center_iv);
		cancelIcon = (ImageView) view.findViewById(R.id.cancel_iv);
		locationText = (TextView) view.findViewById(R.id.add_tv);
		storeCategoryText = (TextView) view.findViewById(R.id.store_tv);
		areaText = (TextView) view.findViewById(R.id.area);
		sortText = (TextView) view.findViewById(R.id.default_tv);
		refreshButton = (Button) view.findViewById(R.id.refresh_btn);
		storeListView = (ListView) view.findViewById(R.id.store_lv);
		//底部加载
		footerView = LayoutInflater.from(ShoppingFragment.this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);

		//门店列表
		storeListView.addFooterView(footerView);
		storeListView.setOnScrollListener(this);
		// Like the keyword grid, the adapter shares the stores list, so refreshStores replaces its
		// contents and LoadMoreStoresTask appends to it.
		storeAdapter = new StoreListAdapter(this, stores); //门店适配器
		storeListView.setAdapter(storeAdapter);
		//点击门店item
		storeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens TabStore with the tapped StoreBO passed as a Serializable extra under
				// "storeBO", together with the "ShoppingFragment" and "postion" extras set to 1
				// and -1.
				Intent intent = new Intent(ShoppingFragment.this, TabStore.class);
				intent.putExtra("ShoppingFragment", 1);
				intent.putExtra("postion", -1);
				intent.putExtra("storeBO", (Serializable) stores.get(position));
				UiUtils.startIntent(ShoppingFragment.this, intent);
			}
		});
		//加载更多
		footerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the next page only while the footer does not read FooterText.NO_MORE_DATA
				// and no other load-more task is running; loadingMore is 0 when idle and 1 while a
				// task runs.
				if (!footerText.getText().toString().trim()
						.equals(FooterText.NO_MORE_DATA) && loadingMore == 0) { //如果数据不是加载结束，进行加载;
					// Clicking the footer advances the page only when no load is in flight, and
					// marks loadingMore so that scrolling or another click waits for it.
					page++;
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText(FooterText.LOADING);
					// The search text is copied into keyword here on the UI thread so the
					// background task reads a fixed value instead of touching the EditText.
					keyword = searchEdit.getText().toString();
					new LoadMoreStoresTask().execute();
					// Setting the flag just after execute() is enough, because onPostExecute,
					// which clears it, runs later on this same UI thread.
					loadingMore = 1;
				}
			}
		});
	}

	/**
	 * Reloads the list from page 1 with the current area, category, sort, location and search
	 * text, then replaces every store shown; the list is hidden behind the progress layout until
	 * the response arrives.
	 */
	private void refreshStores() {
		page = 1;
		// Any load-more task already in flight captured the old generation and will drop its
		// result; for example, a task built at generation 3 finishes after this makes it 4, so its
		// page is not appended to the fresh list.
		loadGeneration++;
		// Resetting the footer text from FooterText.NO_MORE_DATA re-enables both paging triggers
		// for the new result set.
		footerText.setText(FooterText.LOADING);
		progressLayout.setVisibility(View.VISIBLE);
		storeListView.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.GONE);
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("areaId", areaId);
		data.put("categoryId", categoryId);
		data.put("sortId", sortId);
		data.put("currentLng", App.longitude);
		data.put("currentLat", App.latitude);
		data.put("page", page);
		// Page size sent to the server; LoadMoreStoresTask sends the same 10, so page 3 means
		// stores 21 to 30.
		data.put("prePage", 10);
		// The keyword is sent only when the box holds text, so an empty search box asks for all
		// stores matching the filters.
		if (searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
			data.put("keyword", searchEdit.getText().toString());
		}
		final ServiceInterface url = ServiceInterface.getStoreList;
		ApiClient.postAsync(RequestEncoder.encode(url, data), url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The progress layout is hidden and the body decoded only for a non-empty
				// response; an empty body goes straight to JSON parsing undecoded.
				if (!TextUtils.isEmpty(content)) {

					progressLayout.setVisibility(View.GONE);
					storeListView.setVisibility(View.VISIBLE);
					content = RequestEncoder.decode(content);
				}
				ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
				if (result != null) {
					// Result codes handled here: 1 replaces the list, or shows the no-data layout
					// when the parsed list is empty; 0 hides the list and shows no-data; -10 sends
					// the user to Login.
					if (result.getResultId() == 1) { //查询成功
						List<StoreBO> list = ApiHelper.fromJsonList(result.getResultData(),
								new TypeToken<List<StoreBO>>() {
								}.getType());
						if (list != null && list.size() > 0) {
							stores.clear();
							stores.addAll(list);
							storeAdapter.notifyDataSetChanged();
							// Jumps back to the top so a new filter's results start at the first
							// store instead of the old scroll position.
							storeListView.setSelection(0);
						} else {
							noDataLayout.setVisibility(View.VISIBLE);
						}
					} else if (result.getResultId() == 0) { //没有更多数据
						storeListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					} else if (result.getResultId() == -10) { //token验证失败
						// On a token failure this screen shows the server message, opens Login and
						// closes itself, which the other loaders here do not do.
						UiUtils.showMessage(ShoppingFragment.this, result.getResultMsg());
						UiUtils.startIntent(ShoppingFragment.this, new Intent(ShoppingFragment.this, Login.class));
						UiUtils.closeActivity(ShoppingFragment.this);
					}
				} else {
					// A null parse result is treated as a network problem and only shows a
					// message; the progress layout may still be visible if the body was empty.
					UiUtils.showMessage(ShoppingFragment.this, "网络刚才在开小差，检查后再试吧 ");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A failed request only hides the spinner; the list and the no-data layout both
				// stay hidden, so the area stays blank until another refresh.
				progressLayout.setVisibility(View.GONE);
			}
		});
	}

	/** 加载热门关键词 */
	private void loadHotKeywords() {
		// Fetches the hot-search words for the grid; the request carries only the searchType
		// field.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("searchType", 4);
		final ServiceInterface url = ServiceInterface.getHotKeyword;
		ApiClient.postAsync(RequestEncoder.encode(url, data), url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					// The grid spinner is hidden only when a body arrives, so an empty response
					// leaves it spinning.
					keywordProgress.setVisibility(View.GONE);
					content = RequestEncoder.decode(content);
				}
				ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
				if (result != null) {
					if (result.getResultId() == 1) { //查询成功
						KeywordBO keywordBO = ApiHelper.fromJson(result.getResultData(), KeywordBO.class);
						// Words from the server replace the cached list and the grid is revealed;
						// an empty or missing list only shows a no-data message and leaves the
						// cache empty, so the next tap on the search box tries again.
						if (keywordBO.getKeywordName() != null && keywordBO.getKeywordName().size() > 0) {
							keywords.clear();
							keywords.addAll(keywordBO.getKeywordName());
							keywordAdapter.notifyDataSetChanged();
							keywordGridView.setVisibility(View.VISIBLE);
						} else {
							UiUtils.showMessage(ShoppingFragment.this, "暂无数据");
						}
					} else if (result.getResultId() == 0) { //查询失败
						UiUtils.showMessage(ShoppingFragment.this, result.getResultMsg());
					} else if (result.getResultId() == -10) { //token验证失败
						// Opens Login but, unlike refreshStores, leaves this screen open.
						UiUtils.showMessage(ShoppingFragment.this, result.getResultMsg());
						UiUtils.startIntent(ShoppingFragment.this, new Intent(ShoppingFragment.this, Login.class));
					}
				} else {
					UiUtils.showMessage(ShoppingFragment.this, "网络刚才在开小差，检查后再试吧 ");
				}
			}
		});
	}

	/**
	 * Dispatches taps on the title bar, search icons, filter bar, refresh button and phone button
	 * by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//切换不同页面以及弹窗的网络获取
		case R.id.left_titlebar_layout:
			// Clears splashClicked and sets splashTargetClosed before closing, but only if the
			// splash was clicked.
			if (App.splashClicked) {
				App.splashClicked = false;
				App.splashTargetClosed = true;
			}
			// The back control closes the screen through UiUtils.closeActivity.
			UiUtils.closeActivity(ShoppingFragment.this);
			break;
		// A search runs only with text in the box; an empty box only shows a prompt and leaves the
		// keyword grid visible.
		case R.id.search_iv:
			if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
				UiUtils.hideKeyboard(v);
				keywordLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				refreshStores();
			} else {
				UiUtils.showMessage(ShoppingFragment.this, "请输入关键字");
			}
			break;
		case R.id.cancel_iv: //取消搜索并重新加载数据
			UiUtils.hideKeyboard(v); //关闭键盘
			keywordLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			centerIcon.setVisibility(View.VISIBLE);
			searchIcon.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			// Clearing the text before refreshStores() means the reload is sent without a keyword.
			// Setting the footer back to LOADING re-enables paging.
			searchEdit.setText("");
			footerText.setText(FooterText.LOADING);
			page = 1;
			refreshStores();
			break;
		case R.id.center_iv:
			// The messagesRead flag in App is cleared before starting the Intent that targets
			// RightFragment.
			App.messagesRead = false;
			UiUtils.startIntent(ShoppingFragment.this, new Intent(ShoppingFragment.this, RightFragment.class));
			break;
		case R.id.area_layout: //商圈点击
			showAreaPopup(v);
			break;
		case R.id.stroe_layout: //门店分类点击
			showStoreCategoryPopup(v);
			break;
		case R.id.default_layout: //默认点击
			showSortPopup(v);
			break;
		// Re-runs the permission request; on success it asks for a fresh fix, and the fix reaches
		// messageHandler, which updates the header and reloads the stores.
		case R.id.refresh_btn: //刷新点击
			com.tbruyelle.rxpermissions2.RxPermissions permissions =
					new com.tbruyelle.rxpermissions2.RxPermissions(ShoppingFragment.this);
			permissions.request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION
			)
					.subscribe(new EmptyObserver() {
						@Override
						public void onNext(@NonNull Object o) {
							handlePermissionResult((Boolean) o);
						}

						public void handlePermissionResult(@NonNull Boolean result) {
							if (result) { //获得权限
								locationText.setText("正在定位中...");
								// A new client is created when there is none or it is not running;
								// a client that is already running is only asked for another
								// location.
								if (locationClient == null || !locationClient.isStarted()) {
									startLocation();
								} else {
									locationClient.requestLocation();
								}
							} else { //没有允许权限
								// Unlike the start-up path, denial here only shows a message and
								// leaves the current list as it is.
								UiUtils.showMessage(ShoppingFragment.this, getString(R.string.permission_err2));
							}
						}
					});
			break;
		case R.id.ib_phone:
			UiUtils.callPhone(ShoppingFragment.this, "12580"); //拨打电话
			break;
		}
	}

	/** 门店分类弹窗 */
	private void showStoreCategoryPopup(View v) {
		// The popup, its list and adapter are built on the first tap only, and store categories
		// are fetched from the server only at that point; later taps reuse the same popup and
		// items.
		if (storeCategoryPopup == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			popupView = mLayoutInflater.inflate(R.layout.pop_list, null);
			categoryProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
			popupListView = (ListView) popupView.findViewById(R.id.listview);
			popupAdapter = new PopListAdapter(this, storeCategoryItems, 0);
			popupListView.setAdapter(popupAdapter);
			storeCategoryPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

			loadStoreCategories();
		}
		storeArrow.setBackgroundResource(R.drawable.filterbar_up);
		storeCategoryText.setTextColor(getResources().getColor(R.color.orange));
		// Setting a new dismiss listener replaces the old one, so the arrow and label always
		// return to their normal look whichever way the popup closes.
		storeCategoryPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				storeArrow.setBackgroundResource(R.drawable.filterbar_down);
				storeCategoryText.setTextColor(getResources().getColor(R.color.right_normal));
			}
		});

		popupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				storeCategoryPopup.dismiss();
			}
		});
		popupListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row gets isFlag 1 and every other row 2, so exactly one category is
				// marked as selected.
				for (int i = 0; i < storeCategoryItems.size(); i++) {
					if (i == position) {
						storeCategoryItems.get(i).setIsFlag(1);
					} else {
						storeCategoryItems.get(i).setIsFlag(2);
					}
				}
				page = 1;
				// The chosen item's id becomes the category filter; the label shows its name, and
				// refreshStores sends the new id from page 1.
				categoryId = storeCategoryItems.get(position).getId();
				storeCategoryText.setText(storeCategoryItems.get(position).getName());
				footerText.setText(FooterText.LOADING);
				refreshStores();
				storeCategoryPopup.dismiss();
			}
		});

		storeCategoryPopup.setFocusable(true);
		storeCategoryPopup.setOutsideTouchable(true);
		// A background drawable is set so that outside taps and the back key can dismiss the
		// popup, which older PopupWindow versions need.
		storeCategoryPopup.setBackgroundDrawable(new BitmapDrawable());
		storeCategoryPopup.showAsDropDown(v, 0, 0);
	}

	/** 加载分类 */
	private void loadCategories() {
		// Fetches two-level categories into the categories list: on success it replaces that list,
		// marks the first sub-category of the first category as clicked and adds it to
		// subCategories, then reveals the area list layout.
		HashMap<String, Object> data = new HashMap<String, Object>();
		final ServiceInterface url = ServiceInterface.getCategoryList;
		ApiClient.postAsync(RequestEncoder.encode(url, data), url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					areaProgress.setVisibility(View.GONE);
					content = RequestEncoder.decode(content);
				}
				ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
				if (result != null) {
					if (result.getResultId() == 1) { //查询成功
						List<CategoryBO> list =
								ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<CategoryBO>>() {
								}.getType());
						if (list != null && list.size() > 0) {
							categories.clear();
							categories.addAll(list);
							popupAdapter.notifyDataSetChanged();

							// Requires the first category to have at least one sub-category;
							// get(0) on an empty sub-category list would throw.
							categories.get(0).getSubCategory().get(0).setClickFlag(1);
							subCategories.add(categories.get(0).getSubCategory().get(0));
							subCategoryAdapter.notifyDataSetChanged();
							areaListLayout.setVisibility(View.VISIBLE);
						} else {
							UiUtils.showMessage(ShoppingFragment.this, "暂无数据");
						}
					} else if (result.getResultId() == 0) { //查询失败
						UiUtils.showMessage(ShoppingFragment.this, result.getResultMsg());
					} else if (result.getResultId() == -10) { //token验证失败
						UiUtils.showMessage(ShoppingFragment.this, result.getResultMsg());
						UiUtils.startIntent(ShoppingFragment.this, new Intent(ShoppingFragment.this, Login.class));
					}
				} else {
					UiUtils.showMessage(ShoppingFragment.this, "网络刚才在开小差，检查后再试吧 ");
				}
			}
		});
	}

	/** 加载门店分类 */
	private void loadStoreCategories() {
		// Fetches store categories for the category popup with an empty request body.
		HashMap<String, Object> data = new HashMap<String, Object>();
		final ServiceInterface url = ServiceInterface.getStoreCategoryList;
		ApiClient.postAsync(RequestEncoder.encode(url, data), url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					categoryProgress.setVisibility(View.GONE);
					content = RequestEncoder.decode(content);
				}
				ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
				// The payload is parsed whatever the result code, so any non-empty list is shown;
				// the -10 check runs after that.
				if (result != null) {
					List<StoreCategoreBO> list = ApiHelper.fromJsonList(result.getResultData(),
							new TypeToken<List<StoreCategoreBO>>() {
							}.getType());
					if (list != null && list.size() > 0) {
						storeCategories.clear();
						storeCategories.addAll(list);
						// Each server category becomes a DefaultBO with the same name and id,
						// which is the shape PopListAdapter displays. Items are appended to
						// storeCategoryItems, which happens once because this method runs only
						// when the popup is first built.
						for (StoreCategoreBO storeCategoreBO : storeCategories) {
							DefaultBO defaultBO = new DefaultBO();
							defaultBO.setName(storeCategoreBO.getStoreCategoryName());
							defaultBO.setId(storeCategoreBO.getStoreCategoryId());
							storeCategoryItems.add(defaultBO);
						}
						popupAdapter.notifyDataSetChanged();
					}
					if (result.getResultId() == -10) { //token验证失败
						UiUtils.showMessage(ShoppingFragment.this, result.getResultMsg());
						UiUtils.startIntent(ShoppingFragment.this, new Intent(ShoppingFragment.this, Login.class));
					}

				}
			}
		});
	}

	/** 显示排序弹窗 */
	private void showSortPopup(View v) {
		// Built on first use like the category popup, but its items are fixed in code, so no
		// request is made.
		if (sortPopup == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			popupView = mLayoutInflater.inflate(R.layout.pop_list, null);
			sortProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
			popupListView = (ListView) popupView.findViewById(R.id.listview);
			sortAdapter = new PopListAdapter(this, sortItems, 0);
			popupListView.setAdapter(sortAdapter);
			sortPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

			initSortItems();
		}
		sortArrow.setBackgroundResource(R.drawable.filterbar_up);
		sortText.setTextColor(getResources().getColor(R.color.orange));
		sortPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				sortArrow.setBackgroundResource(R.drawable.filterbar_down);
				sortText.setTextColor(getResources().getColor(R.color.right_normal));
			}
		});

		popupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sortPopup.dismiss();
			}
		});
		popupListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < sortItems.size(); i++) {
					if (i == position) {
						sortItems.get(i).setIsFlag(1);
					} else {
						sortItems.get(i).setIsFlag(2);
					}
				}
				page = 1;
				// The sort id is the row position plus one: position 0 "距离最近" gives sortId 1, and
				// position 1 "按人气最高" gives sortId 2.
				if (position == 0) {
					sortId = 1;
				} else if (position == 1) {
					sortId = 2;
				} else if (position == 2) {
					sortId = 3;
				} else if (position == 3) {
					sortId = 4;
				}
				sortText.setText(sortItems.get(position).getName());
				footerText.setText(FooterText.LOADING);
				refreshStores();
				sortPopup.dismiss();
			}
		});

		sortPopup.setFocusable(true);
		sortPopup.setOutsideTouchable(true);
		sortPopup.setBackgroundDrawable(new BitmapDrawable());
		sortPopup.showAsDropDown(v, 0, 0);
	}

	/** 初始化排序列表 */
	private void initSortItems() {
		// The three options carry only names, no ids; the sort popup's item listener derives
		// sortId from the row position instead.
		DefaultBO sort1 = new DefaultBO();
		sort1.setName("距离最近");
		sortItems.add(sort1);
		DefaultBO sort2 = new DefaultBO();
		sort2.setName("按人气最高");
		sortItems.add(sort2);
		DefaultBO sort3 = new DefaultBO();
		sort3.setName("按评价最高");
		sortItems.add(sort3);
		// The spinner is hidden straight away because the items are built in memory with nothing
		// to wait for.
		sortProgress.setVisibility(View.GONE);
		sortAdapter.notifyDataSetChanged();
	}

	/** 显示商圈弹窗 */
	private void showAreaPopup(View v) {
		// A two-pane popup: the left list shows areas and the right list shows the sub-areas of
		// the chosen area; only a sub-area tap changes the filter.
		if (areaPopup == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			popupView = mLayoutInflater.inflate(R.layout.pop_sides_list, null);
			areaProgress = (ProgressBar) popupView.findViewById(R.id.pop_pb);
			areaListLayout = (LinearLayout) popupView.findViewById(R.id.list_layout);
			areaLeftListView = (ListView) popupView.findViewById(R.id.left_listview);
			areaRightListView = (ListView) popupView.findViewById(R.id.right_listview);
			areaAdapter = new AreaAdapter(this, areaList);
			subAreaAdapter = new SubAreaAdapter(this, subAreas);
			areaLeftListView.setAdapter(areaAdapter);
			areaRightListView.setAdapter(subAreaAdapter);
			areaPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			// Areas are fetched once, when the popup is first built.
			loadAreas();
		}
		areaArrow.setBackgroundResource(R.drawable.filterbar_up);
		areaText.setTextColor(getResources().getColor(R.color.orange));
		areaPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				areaArrow.setBackgroundResource(R.drawable.filterbar_down);
				areaText.setTextColor(getResources().getColor(R.color.right_normal));
			}
		});
		// A left-pane tap only changes which sub-areas show on the right; the filter is not
		// touched until a sub-area is chosen.
		areaLeftListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < areaList.size(); i++) {
					if (i == position) {
						areaList.get(i).setIsFlag(1);
					} else {
						areaList.get(i).setIsFlag(2);
					}
				}
				areaAdapter.notifyDataSetChanged();
				subAreas.clear();
				// The right list is refilled with every sub-area of the tapped area.
				subAreas.addAll(areaList.get(position).getSubArea());
				subAreaAdapter.notifyDataSetChanged();
				// Remembered so a later sub-area tap can re-mark this area as selected in the left
				// list.
				selectedAreaIndex = position;
			}
		});
		popupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				areaPopup.dismiss();
			}
		});
		// Picking a sub-area applies it as the area filter, reloads the stores from page 1 and
		// closes the popup.
		areaRightListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				//清除上次选择的状态子商圈
				for (int i = 0; i < areaList.size(); i++) {
					// Resets clickFlag to 0 on every sub-area of every area, so a sub-area picked
					// earlier under another area loses its mark.
					for (AreaBO areaBO : areaList) {
						for (int j = 0; j < areaBO.getSubArea().size(); j++) {
							for (SubAreaBO subAreaBO : areaBO.getSubArea()) {
								subAreaBO.setClickFlag(0);
							}
						}
					}
				}
				// Re-marks the parent area at selectedAreaIndex with isFlag 1 and every other area
				// with 2, so the left list shows which area the chosen sub-area belongs to.
				for (int i = 0; i < areaList.size(); i++) {
					if (i == selectedAreaIndex) {
						areaList.get(i).setIsFlag(1);
					} else {
						areaList.get(i).setIsFlag(2);
					}
				}
				areaAdapter.notifyDataSetChanged();
				subAreas.get(position).setClickFlag(1);
				page = 1;
				// The sub-area's id is used as areaId; for example, choosing a sub-area with id 12
				// sends areaId 12 on the next request.
				areaId = subAreas.get(position).getSubAreaId();
				areaText.setText(subAreas.get(position).getSubAreaName());
				footerText.setText(FooterText.LOADING);
				refreshStores();
				areaPopup.dismiss();
			}
		});
		areaPopup.setFocusable(true);
		areaPopup.setOutsideTouchable(true);
		areaPopup.setBackgroundDrawable(new BitmapDrawable());
		areaPopup.showAsDropDown(v, 0, 0);
	}

	/** 加载商圈 */
	private void loadAreas() {
		// Fetches the area tree for the area popup with an empty request body.
		HashMap<String, Object> data = new HashMap<String, Object>();
		final ServiceInterface url = ServiceInterface.getAreaList;
		ApiClient.postAsync(RequestEncoder.encode(url, data), url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (!TextUtils.isEmpty(content)) {
					areaProgress.setVisibility(View.GONE);
					content = RequestEncoder.decode(content);
				}
				ResultBO result = ApiHelper.fromJson(content, ResultBO.class);
				if (result != null) {
					if (result.getResultId() == 1) { //查询成功
						List<AreaBO> list = ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<AreaBO>>() {
						}.getType());
						if (list != null && list.size() > 0) {
							areaList.clear();
							areaList.addAll(list);
							areaAdapter.notifyDataSetChanged();

							// The first sub-area of the first area is pre-marked and becomes the
							// only entry on the right until an area is tapped; this needs the
							// first area to have at least one sub-area.
							areaList.get(0).getSubArea().get(0).setClickFlag(1);
							subAreas.add(areaList.get(0).getSubArea().get(0));
							subAreaAdapter.notifyDataSetChanged();
							// The two-pane list is revealed only after a successful load that
							// returned areas.
							areaListLayout.setVisibility(View.VISIBLE);

						} else {
							UiUtils.showMessage(ShoppingFragment.this, "暂无数据");
						}
					} else if (result.getResultId() == 0) { //查询失败
						UiUtils.showMessage(ShoppingFragment.this, result.getResultMsg());
					} else if (result.getResultId() == -10) { //token验证失败
						UiUtils.showMessage(ShoppingFragment.this, result.getResultMsg());
						UiUtils.startIntent(ShoppingFragment.this, new Intent(ShoppingFragment.this, Login.class));
					}
				} else {
					UiUtils.showMessage(ShoppingFragment.this, "网络刚才在开小差，检查后再试吧 ");
				}
			}
		});
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		// Creates the client and listener from the application context; the listener gets
		// messageHandler, which is how each fix reaches this screen.
		locationClient = new LocationClient(getApplicationContext());
		locationListener = new LocationReceiver(getApplicationContext(), messageHandler);
		locationClient.registerLocationListener(locationListener);
		// Has to come after the assignment above, because setLocationOption configures the static
		// locationClient field.
		setLocationOption();
		// Starting the client begins location updates; each result goes to the listener registered
		// above.
		locationClient.start();
	}

	/**
	 * 配置定位参数坐标系
	 */
	public static void setLocationOption() {
		// Requests high-accuracy Baidu coordinates with address and device direction included,
		// then applies them to the static client.
		LocationClientOption option = new LocationClientOption();
		//是否打开gps进行定位
		option.setOpenGps(false);
		//返回的定位结果包含地址信息
		option.setAddrType("all");
		//设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		//返回的定位结果是百度经纬度
		option.setCoorType("bd09ll");
		//返回的定位结果包含地址信息
		option.setIsNeedAddress(true);
		//返回的定位结果包含手机机头的方向
		option.setNeedDeviceDirect(true);
		// The static locationClient must already be assigned, otherwise this call throws a
		// NullPointerException.
		locationClient.setLocOption(option);
	}

	/**
	 * Left empty because paging is decided only once a scroll comes to rest.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checks for paging only when scrolling stops, so one fling to the bottom starts at most
		// one request.
		if (scrollState == SCROLL_STATE_IDLE) {
			//更新下一页数据
			// 判断没有更多或加载中 数据
			if (view.getLastVisiblePosition() == view.getCount() - 1 && !footerText.getText()
					.toString().trim().equals(FooterText.NO_MORE_DATA) && loadingMore == 0) {
				// Reached when the last visible row is the final adapter row, the footer included,
				// with paging not ended and no task running; for example, with 10 stores plus the
				// footer getCount() is 11, so it fires when position 10 is visible.
				page++;
				footerLayout.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.VISIBLE);
				// Copied on the UI thread for the same reason as the footer click: the task reads
				// this field, not the EditText.
				keyword = searchEdit.getText().toString();
				new LoadMoreStoresTask().execute();
				loadingMore = 1;
			}
		}
	}

	/**
	 * Stops location updates when the screen goes away; the static field keeps its reference until
	 * a later startLocation replaces it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/// 加载更多门店
	private class LoadMoreStoresTask extends AsyncTask {
		/**
		 * Captures the batch in effect when the task is created, so onStoresLoaded can tell
		 * whether refreshStores has run since.
		 */
		private final int generation = loadGeneration;

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs on a worker thread and makes a blocking request, which is why requestStores
			// uses postSync instead of the async client.
			return requestStores(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// onPostExecute runs on the UI thread, so the result can update the list and the flags
			// here.
			onStoresLoaded((ResultBO) result);
		}

		/**
		 * Builds the same request as refreshStores but reads the page already incremented by the
		 * trigger and the keyword snapshot. The filter ids are read when the task runs, not when
		 * it was created.
		 */
		protected ResultBO requestStores(Object... params) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("areaId", areaId);
			data.put("categoryId", categoryId);
			data.put("sortId", sortId);
			data.put("currentLng", App.longitude);
			data.put("currentLat", App.latitude);
			data.put("page", page);
			data.put("prePage", 10);
			if (!TextUtils.isEmpty(keyword)) {
				data.put("keyword", keyword);
			}
			String resp = ApiClient.postSync(RequestEncoder.encode(ServiceInterface.getStoreList, data),
					ServiceInterface.getStoreList);
			ResultBO result = ApiHelper.fromJson(resp, ResultBO.class);
			return result;
		}

		protected void onStoresLoaded(ResultBO result) {
			// Calls AsyncTask's own onPostExecute, whose default does nothing.
			super.onPostExecute(result);
			// A stale task only frees the busy flag and discards its page, so results for old
			// filters are never appended to a list that has been reloaded.
			if (generation != loadGeneration) {
				loadingMore = 0;
				return;
			}
			if (result != null) {
				if (result.getResultId() == 1) {  //查询成功
					List<StoreBO> list =
							ApiHelper.fromJsonList(result.getResultData(), new TypeToken<List<StoreBO>>() {
							}.getType());
					if (list != null && list.size() > 0) {
						// New stores are appended after the existing ones, so the list grows page
						// by page until the server reports no more.
						stores.addAll(list);
						storeAdapter.notifyDataSetChanged();
					} else {
						UiUtils.showMessage(ShoppingFragment.this, "暂无数据");
					}
				} else if (result.getResultId() == 0) { //没有更多数据
					// Result code 0 marks the end of paging: the footer reads
					// FooterText.NO_MORE_DATA, which stops both load-more triggers until
					// refreshStores or a filter change resets it.
					footerProgress.setVisibility(View.GONE);
					footerText.setText(FooterText.NO_MORE_DATA);
					storeAdapter.notifyDataSetChanged();
				} else if (result.getResultId() == -10) { //token验证失败
					UiUtils.showMessage(ShoppingFragment.this, result.getResultMsg());
					UiUtils.startIntent(ShoppingFragment.this, new Intent(ShoppingFragment.this, Login.class));
				}
			} else { ///更新进度条
				// A null result is handled like the end of data, so paging stops until the next
				// refresh, and a network message is shown.
				footerProgress.setVisibility(View.GONE);
				footerText.setText(FooterText.NO_MORE_DATA);
				storeAdapter.notifyDataSetChanged();
				UiUtils.showMessage(ShoppingFragment.this, "网络刚才在开小差，检查后再试吧 ");
			}
			// Cleared on every path that is not stale, so the next scroll or footer tap can load
			// again.
			loadingMore = 0;
		}
	}
	/**
	 * 弹窗--------------------------------------------------------------------------------
	 */
	/** 一级分类 */
	private List<CategoryBO> categories = new ArrayList<CategoryBO>();
	/** 二级分类 */
	private List<SubCategoryBO> subCategories = new ArrayList<SubCategoryBO>();
	/** 二级分类适配器 */
	private SubCategoryAdapter subCategoryAdapter;
	/** 弹窗 */
	private PopupWindow secondCategoryPopup;
}
