/*
 * Shows the user's orders in a list split over three tabs, each tab sending its own order_state
 * filter (10, 30 or 1000) to the getOrderList service. Selecting a tab resets that tab's paging
 * and runs loadOrders, which posts asynchronously and replaces the whole list. Scrolling to the
 * bottom or tapping the footer advances the page and runs OrderListTask, which appends the next
 * page. pageNumbers and loadMoreFlags are indexed by currentTab and shared by the listeners and
 * both loaders. Tapping an order opens a detail or pay-success screen, and certain activity
 * results relaunch this screen to reload it.
 */
package com.calmevio.putianapp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.caltezo.widget.recyclerviewwithfooter.FooterText;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.OrderListAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.OrderBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.LoadingTask;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Order extends BaseActivity {

	/**
	 * Backing list shared with orderAdapter: loadOrders clears and refills it, OrderListTask
	 * appends to it, and item clicks index into it, so it must stay the same instance.
	 */
	private List<OrderBO> orders = new ArrayList<OrderBO>();
	private OrderListAdapter orderAdapter;
	private ListView orderListView;
	private LinearLayout progressLayout;
	/**
	 * selectTab puts a tab back to 1, and each load-more step increments it before the request is
	 * built.
	 */
	private int[] pageNumbers = new int[3]; // 每个tab的页码
	/**
	 * A value of 1 lets the listeners request another page. A value of 0 blocks requests while one
	 * is in flight, after an empty page, or after the server answers with resultId 0 or an
	 * unreadable body.
	 */
	private int[] loadMoreFlags = new int[3]; // 是否可以继续分页的标志
	/**
	 * Index into pageNumbers and loadMoreFlags, so it must stay within 0..2 because both arrays
	 * have three slots.
	 */
	private int currentTab = 0;
	private TitleBar titleBar;

	private View footerView;
	private LinearLayout footerLayout;
	private ProgressBar footerProgress;
	private TextView footerText;

	private View tabHost, tab1Layout, tab2Layout, tab3Layout;
	private TextView tab1Text, tab2Text, tab3Text;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order);
		initTitleBar();
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		orderListView = (ListView) findViewById(R.id.order_lv);

		tabHost = findViewById(R.id.tab_host);
		tab1Layout = findViewById(R.id.title_1_ll);
		tab1Text = (TextView) findViewById(R.id.title_1);
		tab2Layout = findViewById(R.id.title_2_ll);
		tab2Text = (TextView) findViewById(R.id.title_2);
		tab3Layout = findViewById(R.id.title_3_ll);
		tab3Text = (TextView) findViewById(R.id.title_3);

		orderAdapter = new OrderListAdapter(this, orders);

		// The footer is inflated once and added before setAdapter, which older Android releases
		// require. It holds the spinner and the text that the paging code reads back.
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.list_footer);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more_tv);
		orderListView.addFooterView(footerView);
		orderListView.setAdapter(orderAdapter);

		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderBO tempOrder = orders.get(position);
				// Orders of type 4 always open OrderInfo with no result request. Every other order
				// branches on its order state.
				if (tempOrder.getType() == 4) {
					Intent orderInfoIntent = new Intent(Order.this, OrderInfo.class);
					orderInfoIntent.putExtra("orderId", tempOrder.getOrderId());
					UiUtils.startIntent(Order.this, orderInfoIntent);
				} else {
					// State 110 opens PaySuccess. Any other state opens OrderInfo with request
					// code 88, so that onActivityResult can reload the list.
					if (tempOrder.getOrderState() == 110) {
						Intent orderInfoIntent = new Intent(Order.this, PaySuccess.class);
						orderInfoIntent.putExtra("orderId", tempOrder.getOrderId());
						UiUtils.startIntent(Order.this, orderInfoIntent);
					} else {
						// 订单详情
						Intent orderInfoIntent = new Intent(Order.this, OrderInfo.class);
						orderInfoIntent.putExtra("orderId", tempOrder.getOrderId());
						UiUtils.startIntentForResult(Order.this, orderInfoIntent, 88);
					}

				}

			}

		});

		orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row in view (the footer counts in
				// getCount) and the tab allows paging. The flag is cleared right after execute, so
				// repeated idle events do not stack requests.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && loadMoreFlags[currentTab] == 1) {
					// Example: tab 0 on page 1 moves to page 2, which OrderListTask then reads
					// from pageNumbers when it builds its request.
					pageNumbers[currentTab]++;
					footerLayout.setVisibility(View.VISIBLE);
					footerProgress.setVisibility(View.VISIBLE);
					new OrderListTask().execute();
					loadMoreFlags[currentTab] = 0;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		footerLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Does the same paging step as the scroll listener, but is ignored once the footer
				// text reads NO_MORE.
				if ((!footerText.getText().toString().trim().equals(FooterText.NO_MORE)) && loadMoreFlags[currentTab] == 1) {
					pageNumbers[currentTab]++;
					footerProgress.setVisibility(View.VISIBLE);
					new OrderListTask().execute();
					loadMoreFlags[currentTab] = 0;
				}
			}

		});

		// One listener serves all three tabs, mapping the clicked layout id to tab index 0, 1 or
		// 2.
		View.OnClickListener tabListener = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_1_ll:
					selectTab(0);
					break;
				case R.id.title_2_ll:
					selectTab(1);
					break;
				case R.id.title_3_ll:
					selectTab(2);
					break;
				default:
					break;
				}

			}
		};

		tab1Layout.setOnClickListener(tabListener);
		tab2Layout.setOnClickListener(tabListener);
		tab3Layout.setOnClickListener(tabListener);

		// The caller may pick the starting tab through the int extra "Tab"; without it, tab 0 is
		// shown.
		selectTab(getIntent().getIntExtra("Tab", 0));
	}

	/**
	 * Makes position the current tab, restarts its paging at page 1 with paging enabled, resets
	 * the footer text, highlights the chosen label and reloads. Tabs keep no earlier pages, so
	 * returning to a tab always starts over from page 1.
	 */
	protected void selectTab(int position) {
		// All labels go back to the default color first, so that only the selected one ends up
		// highlighted.
		resetTabColors();
		currentTab = position;
		pageNumbers[currentTab] = 1;
		loadMoreFlags[currentTab] = 1;
		footerText.setText(FooterText.LOAD_MORE);
		switch (position) {
		case 0:
			tab1Text.setTextColor(Color.parseColor("#ff650f"));
			break;
		case 1:
			tab2Text.setTextColor(Color.parseColor("#ff650f"));
			break;
		case 2:
			tab3Text.setTextColor(Color.parseColor("#ff650f"));
			break;
		default:
			break;
		}
		loadOrders();
	}

	protected void resetTabColors() {
		tab1Text.setTextColor(Color.parseColor("#666666"));
		tab2Text.setTextColor(Color.parseColor("#666666"));
		tab3Text.setTextColor(Color.parseColor("#666666"));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("我的订单", this);
		titleBar.setBackButton(this);
	}

	/**
	 * Fetches the current tab's page without blocking and replaces the list content. The list
	 * stays hidden behind the progress layout until the response is handled.
	 */
	private void loadOrders() {
		progressLayout.setVisibility(View.VISIBLE);
		orderListView.setVisibility(View.GONE);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// userId is sent only when a user is logged in; otherwise the request goes without it.
		if (App.currentUser != null) {
			paramMap.put("userId", App.currentUser.getUserId());
		}
		paramMap.put("page", pageNumbers[currentTab]);
		paramMap.put("prePage", 10);
		// Mapping is tab 0 to 10, tab 1 to 30 and tab 2 to 1000. OrderListTask repeats this
		// mapping and page size, so both must change together.
		if (currentTab == 0) {
			paramMap.put("order_state", 10);
		} else if (currentTab == 1) {
			paramMap.put("order_state", 30);
		} else if (currentTab == 2) {
			paramMap.put("order_state", 1000);
		}

		String endata = RequestEncoder.encode(ServiceInterface.getOrderList, paramMap);
		ApiClient.postAsync(endata, ServiceInterface.getOrderList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				String json = arg0;
				// Only a non-empty body is decoded; an empty one goes to fromJson as it is.
				if (!TextUtils.isEmpty(arg0)) {
					json = RequestEncoder.decode(arg0);
				}
				ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
				if (resultBO != null) {
					if (resultBO.getResultId() == 1) {
						// Clearing before addAll makes this a full replacement, so rows from
						// another tab disappear even when the server returns no orders.
						orders.clear();
						List<OrderBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<OrderBO>>() {
						}.getType());
						if (list != null && list.size() > 0) {
							orders.addAll(list);
						}
						orderAdapter.notifyDataSetChanged();
						progressLayout.setVisibility(View.GONE);
						orderListView.setVisibility(View.VISIBLE);
					} else {
						progressLayout.setVisibility(View.GONE);
						orderListView.setVisibility(View.GONE);
						UiUtils.showMessage(Order.this, resultBO.getResultMsg());
						// resultId -10 also opens Login and closes this screen. Other codes only
						// show the server message, with the list hidden.
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(Order.this, new Intent(Order.this, Login.class));
							UiUtils.closeActivity(Order.this);
						}
					}
				} else {
					// A body that does not parse into ResultBO is handled like a network failure.
					progressLayout.setVisibility(View.GONE);
					orderListView.setVisibility(View.GONE);
					UiUtils.showMessage(Order.this, "网络刚才在开小差，检查后再试吧");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				progressLayout.setVisibility(View.GONE);
				orderListView.setVisibility(View.GONE);
				UiUtils.showMessage(Order.this, "网络刚才在开小差，检查后再试吧");
			}
		});
	}

	private Dialog commentDialog;
	private View commentView;
	private RatingBar ratingBar;
	private RadioButton goodRadio, mediumRadio, badRadio;
	private EditText commentEdit;
	private Button commentButton;

	/**
	 * Target of the next comment post. It is set on each showCommentDialog call and read by
	 * CommentTask in the background.
	 */
	private int relationId;

	/**
	 * Builds the dialog on first use and reuses it afterwards, so the rating, radio choice and
	 * text stay in the views between calls. The submit listener is replaced on every call, and the
	 * empty-text check runs before any request.
	 */
	public void showCommentDialog(int relationId) {
		this.relationId = relationId;
		if (commentDialog == null) {
			LayoutInflater inflater = (LayoutInflater) Order.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			commentView = inflater.inflate(R.layout.comment_dialog, null);
			ratingBar = (RatingBar) commentView.findViewById(R.id.ratingBar);
			goodRadio = (RadioButton) commentView.findViewById(R.id.rb1);
			mediumRadio = (RadioButton) commentView.findViewById(R.id.rb2);
			badRadio = (RadioButton) commentView.findViewById(R.id.rb3);
			commentEdit = (EditText) commentView.findViewById(R.id.comment_et);
			commentButton = (Button) commentView.findViewById(R.id.comment_btn);

			commentDialog = new Dialog(Order.this);
			Window window = commentDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.CENTER;
			// Width is a fixed 300 pixels, and the height follows the content.
			lp.width = 300;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);

			// requestWindowFeature has to come before setContentView, or Dialog throws.
			commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			commentDialog.setContentView(commentView);
		}
		commentDialog.show();
		commentDialog.setCanceledOnTouchOutside(true);
		commentButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				if (commentEdit.getText() == null || TextUtils.isEmpty(commentEdit.getText().toString())) {
					UiUtils.showMessage(Order.this, "请输入相关评论");
				} else {
					new CommentTask(Order.this, R.string.posting_data, R.string.posting_data_fail).execute();
					UiUtils.hideKeyboard(view);
				}

			}

		});
	}

	/**
	 * Posts one comment through LoadingTask. View values are copied in the constructor on the UI
	 * thread, so the background step never touches views.
	 */
	private class CommentTask extends LoadingTask {

		private boolean goodChecked, mediumChecked;
		private float rating;
		private String commentText;

		public CommentTask(Context context, int loadingMessageId, int errorMessageId) {
			super(context, loadingMessageId, errorMessageId);
			goodChecked = goodRadio.isChecked();
			mediumChecked = mediumRadio.isChecked();
			rating = ratingBar.getRating();
			commentText = commentEdit.getText().toString();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return postComment(params);
		}

		protected ResultBO postComment(Object... values) {
			HashMap<String, Object> postMap = new HashMap<String, Object>();
			postMap.put("relationId", relationId);
			postMap.put("commentType", 1);
			// commentScores is 1 for good, 0 for medium and -1 otherwise, including when no radio
			// is checked. commentPoint carries the star rating as a float.
			if (goodChecked) {
				postMap.put("commentScores", 1);
			} else if (mediumChecked) {
				postMap.put("commentScores", 0);
			} else {
				postMap.put("commentScores", -1);
			}
			postMap.put("commentPoint", rating);
			postMap.put("commentContent", commentText);
			String data = RequestEncoder.encode(ServiceInterface.addComment, postMap);
			// Blocking call, run from doInBackground.
			String result = ApiClient.postSync(data, ServiceInterface.addComment);
			ResultBO resultBO = ApiHelper.fromJson(result, ResultBO.class);
			return resultBO;
		}

		@Override
		public void onResult(Object resultData) {
			handleCommentResult((ResultBO) resultData);
		}

		/**
		 * Any non-null result dismisses the dialog, and resultId -10 also opens Login. A null
		 * result leaves the dialog open.
		 */
		public void handleCommentResult(ResultBO resultBO) {
			if (resultBO != null) {
				if (resultBO.getResultId() == -10) {
					UiUtils.startIntent(Order.this, new Intent(Order.this, Login.class));
				}
				commentDialog.dismiss();
			}
		}

	}

	/**
	 * Loads the next page for the current tab off the UI thread and appends it. The listeners bump
	 * the page before execute and clear loadMoreFlags right after; only a non-empty page sets the
	 * flag back to 1.
	 */
	private class OrderListTask extends AsyncTask<Object, Integer, ResultBO> {

		@Override
		protected ResultBO doInBackground(Object[] arg0) {
			return loadOrderPage(arg0);
		}

		protected ResultBO loadOrderPage(Object... values) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			if (App.currentUser != null) {
				paramMap.put("userId", App.currentUser.getUserId());
			}
			if (currentTab == 0) {
				paramMap.put("page", pageNumbers[currentTab]);
				paramMap.put("prePage", 10);
				paramMap.put("order_state", 10);
			} else if (currentTab == 1) {
				paramMap.put("page", pageNumbers[currentTab]);
				paramMap.put("prePage", 10);
				paramMap.put("order_state", 30);
			} else if (currentTab == 2) {
				paramMap.put("page", pageNumbers[currentTab]);
				paramMap.put("prePage", 10);
				paramMap.put("order_state", 1000);
			}
			String data = RequestEncoder.encode(ServiceInterface.getOrderList, paramMap);
			String result = ApiClient.postSync(data, ServiceInterface.getOrderList);
			ResultBO rbo = ApiHelper.fromJson(result, ResultBO.class);
			return rbo;
		}

		@Override
		protected void onPostExecute(ResultBO resultBO) {
			handleOrderPage(resultBO);
		}

		/**
		 * Three outcomes. A non-empty page appends, refreshes and re-enables paging. An empty page
		 * only shows a message, so paging stays blocked. resultId 0 or a null result switches the
		 * footer to NO_MORE, which also disables footer taps. Example: page 3 returns 4 rows,
		 * orders grows by 4, and the next scroll asks for page 4.
		 */
		@SuppressWarnings({ "unchecked", "unchecked" })
		protected void handleOrderPage(ResultBO resultBO) {
			super.onPostExecute(resultBO);

			if (resultBO != null) {
				if (resultBO.getResultId() == 1) {
					List<OrderBO> list = ApiHelper.fromJsonList(resultBO.getResultData(), new TypeToken<List<OrderBO>>() {
					}.getType());
					if (list != null && list.size() > 0) {
						orders.addAll(list);
						orderAdapter.notifyDataSetChanged();
						loadMoreFlags[currentTab] = 1;
					} else {
						UiUtils.showMessage(Order.this, "暂无数据");
					}

				} else if (resultBO.getResultId() == 0) {

					footerProgress.setVisibility(View.GONE);
					footerText.setText(FooterText.NO_MORE);
					loadMoreFlags[currentTab] = 0;
					orderAdapter.notifyDataSetChanged();
				} else if (resultBO.getResultId() == -10) {
					UiUtils.showMessage(Order.this, resultBO.getResultMsg());
					UiUtils.startIntent(Order.this, new Intent(Order.this, Login.class));
				}
			} else {

				footerProgress.setVisibility(View.GONE);
				footerText.setText(FooterText.NO_MORE);
				loadMoreFlags[currentTab] = 0;
				orderAdapter.notifyDataSetChanged();
				UiUtils.showMessage(Order.this, "网络刚才在开小差，检查后再试吧");
			}
		}

	}

	/**
	 * Request 88 with result 8888, or 77 with 7777, closes this screen and starts a new Order.
	 * Because no "Tab" extra is passed, the reload shows page 1 of tab 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 88) {
			if (resultCode == 8888) {
				// 重新打开页面以刷新订单列表
				UiUtils.closeActivity(Order.this);
				UiUtils.startIntent(Order.this, new Intent(Order.this, Order.class));
			}
		} else if (requestCode == 77) {
			if (resultCode == 7777) {
				UiUtils.closeActivity(Order.this);
				UiUtils.startIntent(Order.this, new Intent(Order.this, Order.class));
			}
		}
	}
}
