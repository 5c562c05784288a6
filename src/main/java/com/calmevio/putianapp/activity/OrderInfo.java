/*
 * Shows one order with its goods and delivery track, and offers the one action its state allows.
 * The base InfoRequestActivity fetches the detail using the id from putParams and hands it to
 * showInfo through info. loadTrace fetches the track with a separate request into the tracks list.
 * Both requests start from initView and may finish in either order. onClick tests the same state
 * and type as showInfo, so the button's label and what a click does stay matched. A state change
 * goes through postAction, and onActionSucceeded sets the screen's result and refreshes the track.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.OrderDetailAdapter;
import com.calmevio.putianapp.adapter.TrackOrderAdapter;
import com.calmevio.putianapp.adapter.VerificationCodeAdapter;
import com.calmevio.putianapp.model.OrderDetailBO;
import com.calmevio.putianapp.model.OrderInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.TrackBO;
import com.calmevio.putianapp.model.TrackOrderBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单详情: the order whose id comes as "orderId" (getOrderDetail → OrderInfoBO: the order, its goods and codes),
 * its track (getOrderTrace → TrackOrderBO), the codes (ErWeiMa, orderInfoBO), and what the user may do in its state:
 * pay (ConfirmOrderAll), cancel (changeOrderState 60) or confirm receipt (changeOrderState 50). After a change the
 * screen answers 8888, on which Order (request 88) reloads.
 */
public class OrderInfo extends InfoRequestActivity<OrderInfoBO> {

	private int orderId;
	private TextView orderNoText;
	private TextView stateText;
	private TextView priceText;
	private ListView goodsListView;
	private ListView codeListView;
	private ListView traceListView;
	private Button codesButton;
	private Button actionButton;
	/**
	 * Backing list owned by goodsAdapter; showInfo refills it in place so the adapter keeps the
	 * same list object.
	 */
	private final List<OrderDetailBO> goods = new ArrayList<OrderDetailBO>();
	/**
	 * Backing list owned by trackAdapter; it is replaced in place by each successful loadTrace.
	 */
	private final List<TrackBO> tracks = new ArrayList<TrackBO>();
	private OrderDetailAdapter goodsAdapter;
	private TrackOrderAdapter trackAdapter;

	public OrderInfo() {
		super(ServiceInterface.getOrderDetail, OrderInfoBO.class);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.order_info);
		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_order_info_title), this);
		titleBar.setBackButton(this);
		orderNoText = (TextView) findViewById(R.id.order_no_tv);
		stateText = (TextView) findViewById(R.id.order_info_state_tv);
		priceText = (TextView) findViewById(R.id.order_price_tv);
		goodsListView = (ListView) findViewById(R.id.order_goods_lv);
		codeListView = (ListView) findViewById(R.id.order_code_lv);
		traceListView = (ListView) findViewById(R.id.order_trace_lv);
		codesButton = (Button) findViewById(R.id.order_codes_btn);
		actionButton = (Button) findViewById(R.id.order_action_btn);
		goodsAdapter = new OrderDetailAdapter(this, goods);
		goodsListView.setAdapter(goodsAdapter);
		trackAdapter = new TrackOrderAdapter(this, tracks);
		traceListView.setAdapter(trackAdapter);
		codesButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		// -1 when the extra is missing; it is sent to both requests unchanged.
		orderId = getIntent().getIntExtra("orderId", -1);
		// The detail and the track are requested in parallel; neither waits for the other.
		loadInfo();
		loadTrace();
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("orderId", orderId);
	}

	@Override
	protected void showInfo() {
		orderNoText.setText("订单号：" + info.getOrderNo());
		stateText.setText(stateName(info.getOrderState()));
		priceText.setText(info.getTotalPrice() + "元");
		// Clearing before refilling keeps a reload from doubling the rows; a null goods list
		// leaves the list empty.
		goods.clear();
		if (info.getGoodsList() != null) {
			goods.addAll(info.getGoodsList());
		}
		goodsAdapter.notifyDataSetChanged();
		// Called after notifyDataSetChanged so the height is fitted to the new rows.
		UiUtils.fitListViewHeight(goodsListView);
		boolean hasCodes = info.getYiMa() != null && !info.getYiMa().isEmpty();
		// A null adapter empties the code list when a reload finds no codes, and the codes button
		// is hidden in that case too.
		codeListView.setAdapter(hasCodes ? new VerificationCodeAdapter(this, info) : null);
		codesButton.setVisibility(hasCodes ? View.VISIBLE : View.GONE);
		actionButton.setVisibility(View.VISIBLE);
		// State 10 with type other than 4 shows 付款 and state 10 with type 4 shows 取消订单. State 40
		// shows 确认收货, and every other state hides the button; onClick relies on this mapping.
		if (info.getOrderState() == 10 && info.getType() != 4) {
			actionButton.setText("付款");
		} else if (info.getOrderState() == 10) {
			actionButton.setText("取消订单");
		} else if (info.getOrderState() == 40) {
			actionButton.setText("确认收货");
		} else {
			actionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps the server's state code to its label, e.g. 40 → 已发货; unlisted codes give an empty
	 * label.
	 */
	private static String stateName(int state) {
		switch (state) {
		case 10: return "已提交";
		case 20: return "已付款";
		case 30: return "已确认待发货";
		case 40: return "已发货";
		case 50: return "已收货";
		case 60: return "已取消";
		case 70: return "已拒绝";
		case 80: return "已阅读";
		case 90: return "等待退款";
		case 100: return "已退款";
		case 110: return "已使用";
		default: return "";
		}
	}

	private void loadTrace() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getOrderTrace, params), ServiceInterface.getOrderTrace,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = ApiHelper.parseResult(response);
						// Only resultId 1 replaces the track; any other result, and any network
						// failure, leaves the current rows as they are.
						if (resultBO != null && resultBO.getResultId() == 1) {
							TrackOrderBO track = ApiHelper.fromJson(resultBO.getResultData(), TrackOrderBO.class);
							tracks.clear();
							if (track != null && track.getTrackOrderList() != null) {
								tracks.addAll(track.getTrackOrderList());
							}
							trackAdapter.notifyDataSetChanged();
							UiUtils.fitListViewHeight(traceListView);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before the detail has loaded do nothing, because every branch below
		// reads info.
		if (info == null) {
			return;
		}
		if (v.getId() == R.id.order_codes_btn) {
			Intent intent = new Intent(this, ErWeiMa.class);
			intent.putExtra("orderInfoBO", info);
			UiUtils.startIntent(this, intent);
		} else if (v.getId() == R.id.order_action_btn) {
			// Payment is started from the first goods item's name, description, image and count,
			// plus the order number, total and notify URL. An order with no goods does nothing.
			if (info.getOrderState() == 10 && info.getType() != 4) {
				if (info.getGoodsList() == null || info.getGoodsList().isEmpty()) {
					return;
				}
				OrderDetailBO detail = info.getGoodsList().get(0);
				Intent intent = new Intent(this, ConfirmOrderAll.class);
				intent.putExtra("orderSn", info.getOrderNo());
				intent.putExtra("title", detail.getName());
				intent.putExtra("desc", detail.getDesc());
				intent.putExtra("orderAmount", info.getTotalPrice());
				intent.putExtra("notifyUrl", info.getNotifyUrl());
				intent.putExtra("buyNum", String.valueOf(detail.getBuyCount()));
				intent.putExtra("orderImage", detail.getImage());
				UiUtils.startIntent(this, intent);
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("orderId", orderId);
				if (App.currentUser != null) {
					params.put("userId", App.currentUser.getUserId());
				}
				// The button is visible only in states 10 and 40, so this sends 60 (cancel) for
				// state 10 and 50 (received) for state 40.
				params.put("orderState", info.getOrderState() == 10 ? 60 : 50);
				postAction(ServiceInterface.changeOrderState, params);
			}
		}
	}

	@Override
	protected void onActionSucceeded(ResultBO resultBO) {
		// 8888 tells the caller the order changed; only the track is refetched here.
		setResult(8888);
		loadTrace();
	}
}
