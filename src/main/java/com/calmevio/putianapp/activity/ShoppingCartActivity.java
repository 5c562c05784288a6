/*
 * Shows the cart items saved in the local database for one store, adds up their price, and lets
 * the user either clear the cart or go on to order confirmation. initView binds the views and an
 * adapter over the shared orderBuys list. It then loads the saved OrderBuyBO rows on a background
 * thread and, back on the UI thread, fills that list, the total and the delivery threshold. The
 * submit button compares totalPrice with deliveryPrice before starting ConfirmOrder with the store
 * extra, and refreshTotal reloads and re-sums the cart when another object calls it.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.ShoppingCartAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.OrderBuyBO;
import com.calmevio.putianapp.model.StoreBO;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;
import com.calmevio.putianapp.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends BaseActivity {

	private TitleBar titleBar;

	/**
	 * Created in bindViews over orderBuys, so it only shows rows that are added to that same list
	 * instance.
	 */
	public ShoppingCartAdapter adapter;

	private ListView orderListView;

	private TextView totalPriceTv;

	private Button submitOrderBtn;

	private Button shoppingCartBtn;

	/**
	 * Backing list of the adapter; filled by showCartItems once the background load returns.
	 */
	private List<OrderBuyBO> orderBuys = new ArrayList<OrderBuyBO>();

	private StoreBO store;

	/**
	 * Running sum of buycount times productPrice; it starts at 0, so the first load adds onto
	 * zero.
	 */
	private double totalPrice;

	/**
	 * Minimum cart value checked on submit, taken from the first cart item only.
	 */
	private float deliveryPrice;

	private LinearLayout progressLayout;

	private LinearLayout cartLayout;

	private ScrollView shoppingLayout;

	@Override
	protected void initView() {
		setContentView(R.layout.shopping_car);
		// Read from the Serializable extra and passed on unchanged to ConfirmOrder when the order
		// is submitted.
		store = (StoreBO) getIntent().getSerializableExtra("store");
		initTitleBar();
		// Stores this activity in a static field of ConfirmOrder.
		ConfirmOrder.activity = this;
		// Must run before the task starts, because showCartItems uses the adapter and views
		// created here.
		bindViews();

		new AsyncTask<Void, Integer, List<OrderBuyBO>>() {

			@Override
			protected List<OrderBuyBO> doInBackground(Void... params) {
				// Runs off the UI thread; onPostExecute then passes the result to showCartItems on
				// the UI thread.
				return loadCartItems(params);
			}

			@Override
			protected void onPostExecute(List<OrderBuyBO> result) {
				showCartItems(result);
			}

			protected List<OrderBuyBO> loadCartItems(Void... params) {
				return App.database.c(OrderBuyBO.class);
			}

			protected void showCartItems(List<OrderBuyBO> result) {
				// A null or empty result only hides the progress layout and shows the empty-cart
				// message; the cart layout stays hidden.
				if (result != null && result.size() > 0) {
					orderBuys.addAll(result);
					adapter.notifyDataSetChanged();
					// Resizes the list after the data change so its height matches the new rows.
					UiUtils.fitListViewHeight(orderListView);

					for (OrderBuyBO bo : orderBuys) {
						// Example: items of 2 x 3.5 and 1 x 4.0 give a totalPrice of 11.0.
						totalPrice = totalPrice + bo.getBuycount() * bo.getProductPrice();
					}
					deliveryPrice = orderBuys.get(0).getDeliveryPrice();

					totalPriceTv.setText(String.valueOf(totalPrice) + "");
					cartLayout.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.GONE);
				} else {
					progressLayout.setVisibility(View.GONE);
					UiUtils.showMessage(ShoppingCartActivity.this, "您购物车没有商品，赶快去购物吧！");
				}
			}

		}.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void bindViews() {
		shoppingLayout = (ScrollView) findViewById(R.id.shopping_layout);
		cartLayout = (LinearLayout) findViewById(R.id.layout_a);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		orderListView = (ListView) findViewById(R.id.order_lv);
		totalPriceTv = (TextView) findViewById(R.id.totalPrice_tv);
		shoppingCartBtn = (Button) findViewById(R.id.shoppingCard_btn);
		submitOrderBtn = (Button) findViewById(R.id.sumbitOrder_btn);
		adapter = new ShoppingCartAdapter(this, orderBuys, 0);
		orderListView.setAdapter(adapter);
		shoppingCartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UiUtils.closeActivity(ShoppingCartActivity.this);
			}
		});
		submitOrderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 购物车内的总价值小于配送费，提示
				if ((deliveryPrice - totalPrice) > 0) {
					UiUtils.showMessage(ShoppingCartActivity.this, "您购物车内还差" + (deliveryPrice - totalPrice) + "");
				} else {
					if ((orderBuys != null) && (orderBuys.size() > 0)) {
						UiUtils.startIntent(ShoppingCartActivity.this,
								new Intent(ShoppingCartActivity.this, ConfirmOrder.class).putExtra("store", store));

					} else {
						UiUtils.showMessage(ShoppingCartActivity.this, "您购物车没有商品，赶快去购物吧！");
					}

				}
			}
		});
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("", this);
		titleBar.setBackButton(this);
		titleBar.setRightButton(this, new View.OnClickListener() {
			// Kept in a field so that both inner button listeners can dismiss the same dialog.
			private ConfirmDialog dialog;

			@Override
			public void onClick(View arg0) {
				dialog = new ConfirmDialog(ShoppingCartActivity.this, "是否清空购物车？", "", "", "",
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// Confirm button: calls the database with a null argument, sets
								// App.cartChanged to 1 and closes this screen.
								App.database.a(OrderBuyBO.class, (String) null);
								App.cartChanged = 1;
								UiUtils.closeActivity(ShoppingCartActivity.this);
								dialog.dismiss();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
			}
		}, R.drawable.titlebar_icon_empty_style);

	}

	/**
	 * 刷新总价格
	 */
	public void refreshTotal(double total) {
		// Replaces the orderBuys field with a freshly loaded list; the sum below starts from the
		// caller's total rather than from zero.
		orderBuys = App.database.c(OrderBuyBO.class);
		if (orderBuys.size() > 0) {
			adapter.notifyDataSetChanged();
			UiUtils.fitListViewHeight(orderListView);

			if ((orderBuys != null) && (orderBuys.size() > 0)) {
				for (OrderBuyBO bo : orderBuys) {
					// Example: total 0 with items 3 x 2.0 and 1 x 5.0 gives 11.0, which is stored
					// in totalPrice and shown.
					total = total + bo.getBuycount() * bo.getProductPrice();
				}
				totalPrice = total;
				totalPriceTv.setText(String.valueOf(total) + "");
			}
		} else {
			// An empty cart hides the whole scroll layout instead of showing an empty list.
			shoppingLayout.setVisibility(View.GONE);
			UiUtils.showMessage(ShoppingCartActivity.this, "您购物车没有商品，赶快去购物吧！");
		}
	}

}
