/*
 * Shows one store's products as a paged list, with keyword search, a category picker and a cart
 * summary bar along the bottom. The store comes in through the intent extra "storeBO" and is sent
 * with every request. loadProducts fetches page 1 asynchronously and replaces the list. Scrolling
 * to the end or tapping the footer increments page and runs LoadProductsTask, which appends the
 * next page; the loading field stops those two paths from overlapping. Each shown product's
 * quantity is filled from OrderBuyBO entries read through App.database, and updateCartTotals
 * recomputes the cart count, the price and the shortfall to the delivery threshold from the same
 * source.
 */
package com.calmevio.putianapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.CategoryAdapter;
import com.calmevio.putianapp.adapter.ProductListAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.OrderBuyBO;
import com.calmevio.putianapp.model.ProductBO;
import com.calmevio.putianapp.model.ProductCategoryBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnScrollListener itself so the product list can report when scrolling stops at its
 * end; onScroll is left empty.
 */
public class ProductTab extends BaseActivity implements OnScrollListener {
	private TextView totalNumText, totalPriceText, remainPriceText;
	/**
	 * Cart price and item count, rebuilt from zero by updateCartTotals and read by both cart
	 * buttons to decide whether the cart screen may open.
	 */
	private double totalPrice;
	private int totalCount;
	private int ignoredMinPrice = 0, ignoredMaxPrice = 0, scrollState;
	private ListView categoryList;
	private EditText searchEdit;
	private LinearLayout progressLayout, footerLayout, categoryProgressLayout;
	private ProgressBar footerProgress;
	private Dialog categoryDialog;
	private ListView productList;
	private View footerView;
	private CategoryAdapter categoryAdapter;
	private ProductListAdapter productAdapter;
	private ImageView locationImage;
	private RelativeLayout bottomLayout, categoryLayout;
	private Button shoppingCardButton, confirmButton;
	private TextView footerMoreText;
	private TextView categoryText;
	private ImageView deleteImage;
	private List<ProductBO> products = new ArrayList<ProductBO>();
	private List<ProductBO> allProducts = new ArrayList<ProductBO>();
	private List<ProductCategoryBO> categories = new ArrayList<ProductCategoryBO>();
	/**
	 * page is the last page requested; loadProducts resets it to 1 and each next-page request
	 * increments it first. loading holds STATE_IDLE or STATE_LOADING and gates next-page requests.
	 */
	private int page = 1, lastPage, loading = 0;
	private View categoryDialogView;
	/**
	 * Search text copied on the UI thread when a next-page load starts, then read by fetchPage on
	 * the background thread instead of the EditText.
	 */
	private String keyword;
	private int minPrice, maxPrice;
	private Handler handler;
	/**
	 * Category sent with every product request; -2 is sent until a category is picked from the
	 * dialog.
	 */
	private int categoryId = -2;
	private final static int STATE_IDLE = 0;
	private final static int STATE_LOADING = 1;
	private final static int STATE_DONE = 2;
	private TranslateAnimation animation;
	private GestureDetector gestureDetector;
	private StoreBO store;
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			confirmButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.product_tab);
		// A message with what == 1 recomputes the cart summary, and other values are ignored; this
		// handler is passed to ProductListAdapter.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					updateCartTotals();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		// Must be read before any request, since loadProducts, loadCategories, refreshProductNums
		// and fetchPage all call store.getStoreId().
		store = (StoreBO) getIntent().getSerializableExtra("storeBO");
		progressLayout = (LinearLayout) this
				.findViewById(R.id.progress_layout);
		bottomLayout = (RelativeLayout) this.findViewById(R.id.bottom_layout);
		bottomLayout.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				List<OrderBuyBO> buys = (List<OrderBuyBO>) App.database
						.c(OrderBuyBO.class);
				// Cart gate: the threshold is the delivery price of the first returned OrderBuyBO.
				// Example: delivery price 20 with totalPrice 15.5 leaves 4.5 > 0, so a toast
				// reports 4.5 yuan missing. At 20 or more, or with no entries,
				// ShoppingCartActivity opens with the store.
				if (buys != null && buys.size() > 0) {
					if (buys.get(0).getDeliveryPrice() - totalPrice > 0) {
						Toast.makeText(
								ProductTab.this,
								"对不起，您还差"
										+ (buys.get(0).getDeliveryPrice() - totalPrice)
										+ "元才起送", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(ProductTab.this,
								ShoppingCartActivity.class);
						intent.putExtra("store",store);
						UiUtils.startIntent(ProductTab.this, intent);
					}
				} else {
					Intent intent = new Intent(ProductTab.this,
							ShoppingCartActivity.class);
					intent.putExtra("store",store);
					UiUtils.startIntent(ProductTab.this, intent);
				}
			}
		});
		categoryText = (TextView) this.findViewById(R.id.tv_category);
		totalNumText = (TextView) this.findViewById(R.id.totalNum_tv);
		totalPriceText = (TextView) this.findViewById(R.id.totalPrice_tv);
		remainPriceText = (TextView) this.findViewById(R.id.remaindPrice_tv);
		locationImage = (ImageView) this.findViewById(R.id.amina_location);
		deleteImage = (ImageView) this.findViewById(R.id.delete_iv);
		searchEdit = (EditText) this.findViewById(R.id.search_et);
		// Touching the search box shows the confirm button; returning false lets the EditText
		// still handle the touch and take focus.
		searchEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				confirmButton.setVisibility(View.VISIBLE);
				return false;
			}
		});
		categoryLayout = (RelativeLayout) findViewById(R.id.layout_category);
		confirmButton = (Button) this.findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only non-blank text, after trimming, starts a search. loadProducts reads the box
				// itself and restarts from page 1.
				if (searchEdit.getText() != null
						&& !TextUtils.isEmpty(searchEdit.getText().toString()
								.trim())) {
					loadProducts();
					UiUtils.hideKeyboard(v);
					confirmButton.setVisibility(View.GONE);
				} else {
					UiUtils.showMessage(ProductTab.this, "请输入搜索关键字");
				}
			}
		});

		productList = (ListView) this.findViewById(R.id.product_lv);
		productAdapter = new ProductListAdapter(this, products, store,handler);
		// The footer is added before setAdapter and stays after the last product; it carries the
		// loading or no-more text and the progress bar used by paging.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView
				.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more_tv);
		productList.addFooterView(footerView);
		productList.setOnScrollListener(this);
		productList.setAdapter(productAdapter);
		productList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent intent = new Intent(ProductTab.this, ProductInfo.class);
				// position indexes products directly, because the footer sits after the last
				// product.
				intent.putExtra("productBO", (Serializable) products
						.get(position));
				intent.putExtra("store", store);
				UiUtils.startIntent(ProductTab.this, intent);
			}
		});
		shoppingCardButton = (Button) bottomLayout
				.findViewById(R.id.shoppingCard_btn);
		shoppingCardButton.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				List<OrderBuyBO> buys = (List<OrderBuyBO>) App.database
						.c(OrderBuyBO.class);
				// Same gate as the bottom bar: it uses the first entry's delivery price against
				// totalPrice, and with no entries it opens the cart directly.
				if (buys != null && buys.size() > 0) {
					if (buys.get(0).getDeliveryPrice() - totalPrice > 0) {
						Toast.makeText(
								ProductTab.this,
								"对不起，您还差"
										+ (buys.get(0).getDeliveryPrice() - totalPrice)
										+ "元才起送", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(ProductTab.this,
								ShoppingCartActivity.class);
						intent.putExtra("store",store);
						UiUtils.startIntent(ProductTab.this, intent);
					}
				} else {
					Intent intent = new Intent(ProductTab.this,
							ShoppingCartActivity.class);
					intent.putExtra("store",store);
					UiUtils.startIntent(ProductTab.this, intent);
				}
			}
		});

		footerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer only loads another page when it does not already read NO_MORE and no
				// load is running.
				if (!footerMoreText.getText().toString().trim()
						.equals(FooterText.NO_MORE) && loading == STATE_IDLE) {
					// The footer click path shares the loading flag with scrolling, so only one
					// page task runs at a time.
					page++;// 查询下一页
					footerProgress.setVisibility(View.VISIBLE);
					footerMoreText.setText(FooterText.LOADING);
					keyword = searchEdit.getText().toString();
					new LoadProductsTask().execute();
					loading = STATE_LOADING;
				}
			}
		});
		categoryLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryDialog();
			}
		});

		deleteImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the search reloads page 1 for the current category with no keyword.
				searchEdit.setText("");
				confirmButton.setVisibility(View.GONE);
				UiUtils.hideKeyboard(v);
				loadProducts();
			}
		});
		// The first page loads as soon as the views are bound, using categoryId -2 and an empty
		// search.
		loadProducts();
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
	 * Rebuilds products from allProducts. It keeps all of them when the box is empty; otherwise it
	 * keeps those whose name contains the lowercased search text, and then redraws the list.
	 */
	private void filterProducts() {
		products.clear();
		if (searchEdit.getText() == null
				|| TextUtils.isEmpty(searchEdit.getText().toString())) {
			products.addAll(allProducts);
		} else {
			String keyword = searchEdit.getText().toString().toLowerCase();
			for (ProductBO product : allProducts) {
				if (product.getProductName().contains(keyword)) {
					products.add(product);
				}
			}
		}
		productAdapter.notifyDataSetChanged();
	}

	private void showCategoryDialog() {
		// The dialog, its list and its adapter are built only on the first open, and categories
		// are requested only then; later opens reuse them.
		if (categoryDialog == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 获得LayoutInflater实例
			categoryDialogView = inflater.inflate(R.layout.category_dialog,
					null);// 解析布局文件生成view
			categoryProgressLayout = (LinearLayout) categoryDialogView
					.findViewById(R.id.category_progress);
			categoryList = (ListView) categoryDialogView
					.findViewById(R.id.category_listview);
			categoryAdapter = new CategoryAdapter(ProductTab.this, categories);
			categoryList.setAdapter(categoryAdapter);

			categoryDialog = new Dialog(ProductTab.this);
			Window drawWindow = categoryDialog.getWindow();
			WindowManager.LayoutParams params = drawWindow.getAttributes();
			params.gravity = Gravity.CENTER;
			// Width is given in pixels; the height wraps the content.
			params.width = 300;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			drawWindow.setAttributes(params);
			// The window feature has to be requested before setContentView, because Android
			// rejects feature requests once content has been added.
			categoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			categoryDialog.setContentView(categoryDialogView);
			loadCategories();
		}
		categoryDialog.show();
		categoryDialog.setCanceledOnTouchOutside(true);

		// The item listener is set again on each open, replacing the previous one.
		categoryList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The picked entry gets flag 1 and every other entry gets 2, on the same
				// categories list the adapter draws from.
				for (int i = 0; i < categories.size(); i++) {
					if (i == position)
						categories.get(i).setClickFlag(1);
					else
						categories.get(i).setClickFlag(2);
				}
				// Picking a category clears the search text and reloads page 1 with the chosen
				// typeId as categoryId.
				page = 1;
				categoryId = categories.get(position).getTypeId();
				categoryText.setText(categories.get(position).getTypeName());
				searchEdit.setText("");
				loadProducts();
				categoryDialog.dismiss();
			}
		});
	}

	private void loadCategories() {
		Map<String, Object> rp = new HashMap<String, Object>();
		rp.put("storeId", store.getStoreId());
		ApiClient.postAsync(
				RequestEncoder.buildRequestParams(ServiceInterface.getGoodsCategoryList, rp),
				ServiceInterface.getGoodsCategoryList, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The progress view is hidden and the body decoded only for a non-empty
						// response; an empty one is parsed as it is.
						if (!TextUtils.isEmpty(content)) {
							categoryProgressLayout.setVisibility(View.GONE);
							categoryList.setVisibility(View.VISIBLE);
							content = RequestEncoder.decode(content);
						}
						ResultBO resultBO = ApiHelper.fromJson(content,
								ResultBO.class);
						if (null != resultBO) {
							// resultId 1 is success. 0 hides the list and shows the server
							// message. -10 shows the message and opens Login. Other values leave
							// the dialog unchanged.
							if (resultBO.getResultId() == 1) {
								List<ProductCategoryBO> temps = ApiHelper.fromJsonList(
										resultBO.getResultData(),
										new TypeToken<List<ProductCategoryBO>>() {
										}.getType());
								if (temps == null || temps.size() <= 0) {

								} else {
									categories.clear();
									// The last entry of the returned list is dropped before
									// display, so a list with one entry shows nothing.
									temps.remove(temps.size() - 1);
									categories.addAll(temps);
									categoryAdapter.notifyDataSetChanged();
								}
							} else if (resultBO.getResultId() == 0) {
								categoryList.setVisibility(View.GONE);
								UiUtils.showMessage(ProductTab.this,
										resultBO.getResultMsg());
							} else if (resultBO.getResultId() == -10) {
								UiUtils.showMessage(ProductTab.this,
										resultBO.getResultMsg());
								UiUtils.startIntent(ProductTab.this, new Intent(
										ProductTab.this, Login.class));
							}
						}

					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		// App.cartChanged == 1 asks for cart counts to be refreshed once on return to this screen,
		// then it is reset so later starts skip it.
		if (App.cartChanged == 1) {
			refreshProductNums();
			App.cartChanged = 0;
		}
		// Totals are recomputed on every start, whether or not the cart flag was set.
		updateCartTotals();

	}

	private void loadProducts() {
		// Resets paging before the request: page goes back to 1, the footer back to LOADING
		// (replacing any NO_MORE), and the progress view is shown with the list hidden until a
		// non-empty response arrives.
		page = 1;
		footerMoreText.setText(FooterText.LOADING);
		progressLayout.setVisibility(View.VISIBLE);
		productList.setVisibility(View.GONE);
		Map<String, Object> rp = new HashMap<String, Object>();
		rp.put("storeId", store.getStoreId());
		rp.put("categoryId", categoryId);
		// Asks for page 1 with 10 items per page (prePage); fetchPage asks for later pages with
		// the same size.
		rp.put("page", 1);
		rp.put("prePage", 10);
		if (searchEdit.getText() != null
				&& !TextUtils.isEmpty(searchEdit.getText().toString())) {
			rp.put("keyword", searchEdit.getText().toString());
		}
		ApiClient.postAsync(
				RequestEncoder.buildRequestParams(ServiceInterface.getGoodsList, rp),
				ServiceInterface.getGoodsList, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (!TextUtils.isEmpty(content)) {
							progressLayout.setVisibility(View.GONE);
							productList.setVisibility(View.VISIBLE);
							content = RequestEncoder.decode(content);
						}
						ResultBO resultBO = ApiHelper.fromJson(content,
								ResultBO.class);
						if (resultBO != null) {
							if (resultBO.getResultId() == 1) {
								// allProducts is replaced by this first page, and products
								// receives its items. refreshProductNums then fills in quantities
								// and scrolls back to the top.
								allProducts = ApiHelper
										.fromJsonList(resultBO.getResultData(),
												new TypeToken<List<ProductBO>>() {
												}.getType());
								// On an empty result products is cleared, so the list shows no
								// items alongside the "no data" message.
								if (allProducts == null
										|| allProducts.size() <= 0) {
									products.clear();
									productAdapter.notifyDataSetChanged();
									UiUtils.showMessage(ProductTab.this,
											"暂无数据");
								} else {
									products.clear();
									products.addAll(allProducts);
									refreshProductNums();
								}
							} else if (resultBO.getResultId() == 0) {
								// resultId 0 hides the list and shows the server message. -10 also
								// opens Login and closes this screen.
								productList.setVisibility(View.GONE);
								UiUtils.showMessage(ProductTab.this,
										resultBO.getResultMsg());
							} else if (resultBO.getResultId() == -10) {
								UiUtils.showMessage(ProductTab.this,
										resultBO.getResultMsg());
								UiUtils.startIntent(ProductTab.this, new Intent(
										ProductTab.this, Login.class));
								UiUtils.closeActivity(ProductTab.this);
							}
						} else {
							// When no result is parsed, a general network message is shown and the
							// list keeps its previous content.
							UiUtils.showMessage(ProductTab.this,
									"网络刚才在开小差，检查后再试吧");
						}

					}
				});
	}

	@SuppressWarnings("unchecked")
	private void refreshProductNums() {
		// The store-scoped call only decides whether any entries exist for this store. If some do,
		// each product is looked up with "orderId=" plus its productId and takes the first match's
		// buy count, otherwise 0. If none exist, every product is set to 0.
		List<OrderBuyBO> buys = (List<OrderBuyBO>) App.database.c(
				OrderBuyBO.class, "storeId=" + store.getStoreId());
		if (buys != null && buys.size() > 0) {
			for (ProductBO product : products) {
				List<OrderBuyBO> buysTemp = (List<OrderBuyBO>) App.database.c(
						OrderBuyBO.class, "orderId=" + product.getProductId());
				if (buysTemp.size() > 0 && buysTemp != null) {
					product.setProductNum(buysTemp.get(0).getBuycount());
				} else {
					product.setProductNum(0);
				}
			}
		} else {
			for (ProductBO product : products) {
				product.setProductNum(0);
			}
		}
		// Re-setting the adapter and selecting position 0 scrolls the list back to
		// the top after a fresh first-page load.
		productList.setAdapter(productAdapter);
		productList.setSelection(0);
	}

	@SuppressWarnings("unchecked")
	public void updateCartTotals() {
		// Both totals start from zero on each call. Example: entries priced 3.5 × 2 and 2.0 × 1
		// give totalCount 3 and totalPrice 9.0.
		List<OrderBuyBO> buys = (List<OrderBuyBO>) App.database
				.c(OrderBuyBO.class);
		totalCount = 0;
		totalPrice = 0;
		for (OrderBuyBO buy : buys) {
			totalCount += buy.getBuycount();
			totalPrice += buy.getProductPrice() * buy.getBuycount();
		}
		if (totalCount > 0) {
			totalNumText.setVisibility(View.VISIBLE);
			totalNumText.setText(String.valueOf(totalCount));
			// The shortfall uses the first entry's delivery price. With 20 and a total of 9.0, the
			// label reads 还差11.0元起送; at 20 or more the label is cleared.
			if (buys.get(0).getDeliveryPrice() - totalPrice > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append("还差");
				sb.append(buys.get(0).getDeliveryPrice() - totalPrice);
				sb.append("元起送");
				remainPriceText.setText(sb.toString());
			} else {
				remainPriceText.setText("");
			}
			totalPriceText.setText("￥" + String.valueOf(totalPrice) + "元");
		} else {
			totalNumText.setVisibility(View.GONE);
			totalNumText.setText("");
			remainPriceText.setText("");
			totalPriceText.setText("");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last row visible. getCount includes the footer,
		// so count - 1 is the footer's position.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (!footerMoreText.getText().toString().trim()
					.equals(FooterText.NO_MORE) && loading==STATE_IDLE) {
				page++;// 查询下一页
				footerLayout.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.VISIBLE);
				keyword = searchEdit.getText().toString();
				new LoadProductsTask().execute();
				// The flag is set on the UI thread right after execute, and handleResult clears it
				// on the UI thread, so no second page task can start in between.
				loading=STATE_LOADING;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	
	}
	
	

	/**
	 * Loads one further page. fetchPage runs a blocking request off the UI thread using the page,
	 * categoryId and keyword fields, and handleResult applies the result back on the UI thread.
	 */
	private class LoadProductsTask
			extends
			AsyncTask<Object, Object, ResultBO> {

		@Override
		protected ResultBO doInBackground(Object... params) {
			return fetchPage(params);
		}

		@Override
		protected void onPostExecute(ResultBO sr) {
			handleResult(sr);
		}

		protected ResultBO fetchPage(Object... params) {
			Map<String, Object> rp = new HashMap<String, Object>();
			rp.put("storeId", store.getStoreId());
			rp.put("categoryId", categoryId);
			rp.put("page", page);
			rp.put("prePage", 10);
			if (!TextUtils.isEmpty(keyword))
				rp.put("keyword", keyword);
			String resp = ApiClient.postSync(
					RequestEncoder.buildRequestParams(ServiceInterface.getGoodsList, rp),
					ServiceInterface.getGoodsList);
			return ApiHelper.fromJson(resp, ResultBO.class);
		}

		@SuppressWarnings("unchecked")
		protected void handleResult(ResultBO resultBO) {
			super.onPostExecute(resultBO);
			if (null != resultBO) {
				// resultId 1 appends the page, 0 marks the end by setting the footer to NO_MORE,
				// and -10 shows the message and opens Login. A null result is also treated as the
				// end, with a network message.
				if (resultBO.getResultId() == 1) {
					List<ProductBO> newProducts = ApiHelper
							.fromJsonList(resultBO.getResultData(),
									new TypeToken<List<ProductBO>>() {
									}.getType());
					// An empty page only shows a message and leaves the footer text as it was, so
					// another scroll to the end increments page again and asks for the next one.
					if (newProducts == null || newProducts.size() <= 0) {
						UiUtils.showMessage(ProductTab.this, "暂无数据");
					} else {
						// New items are appended to products, but allProducts keeps only the first
						// page, so filterProducts sees page 1 alone.
						products.addAll(newProducts);
						// Quantities are recomputed for every product shown, not only the new
						// ones, by the same lookup refreshProductNums uses. The adapter is then
						// notified without moving the scroll position.
						List<OrderBuyBO> buys = (List<OrderBuyBO>) App.database
								.c(OrderBuyBO.class, "storeId="
										+ store.getStoreId());
						if (buys != null && buys.size() > 0) {
							for (ProductBO product : products) {
								List<OrderBuyBO> buysTemp = (List<OrderBuyBO>) App.database
										.c(OrderBuyBO.class,
												"orderId="
														+ product.getProductId());
								if (buysTemp.size() > 0 && buysTemp != null) {
									product.setProductNum(buysTemp.get(0)
											.getBuycount());
								} else {
									product.setProductNum(0);
								}
							}
						} else {
							for (ProductBO product : products) {
								product.setProductNum(0);
							}
						}
						productAdapter.notifyDataSetChanged();
					}
				} else if (resultBO.getResultId() == 0) {
					footerProgress.setVisibility(View.GONE);
					footerMoreText.setText(FooterText.NO_MORE);
					productAdapter.notifyDataSetChanged();
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(ProductTab.this, resultBO.getResultMsg());
					UiUtils.startIntent(ProductTab.this, new Intent(
							ProductTab.this, Login.class));
				}
			} else {
				footerProgress.setVisibility(View.GONE);
				footerMoreText.setText(FooterText.NO_MORE);
				productAdapter.notifyDataSetChanged();
				UiUtils.showMessage(ProductTab.this, "网络刚才在开小差，检查后再试吧");
			}
			// Reached on every outcome, so the next scroll or footer tap can start another page
			// load.
			loading = STATE_IDLE;
		}
	}
}
