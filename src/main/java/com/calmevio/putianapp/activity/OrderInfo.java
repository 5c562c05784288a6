package com.calmevio.putianapp.activity;

import android.content.Intent;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.OrderDetailBO;
import com.calmevio.putianapp.model.OrderInfoBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;

/**
 * 订单详情: the order whose id comes as "orderId" (getOrderDetail {orderId} → OrderInfoBO: goods and codes); the button shows the codes (ErWeiMa, orderInfoBO). Order (request 88) reloads on result 8888.
 */
public class OrderInfo extends SimpleDetailActivity<OrderInfoBO> {

	private int orderId;

	public OrderInfo() {
		super(R.string.screens_order_info_title, R.string.screens_order_info_codes, ServiceInterface.getOrderDetail,
				OrderInfoBO.class);
	}

	@Override
	protected void readExtras() {
		orderId = getIntent().getIntExtra("orderId", -1);
	}

	@Override
	public void finish() {
		setResult(8888);
		super.finish();
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("orderId", orderId);
	}

	@Override
	protected void showInfo() {
		StringBuilder goods = new StringBuilder();
		if (info.getGoodsList() != null) {
			for (OrderDetailBO item : info.getGoodsList()) {
				if (goods.length() > 0) {
					goods.append('\n');
				}
				goods.append(item.getName());
			}
		}
		titleText.setText(getString(R.string.screens_order_info_no, orderId));
		contentText.setText(goods.toString());
	}

	/** 券码: opens ErWeiMa with this order. */
	@Override
	protected void doAction() {
		if (info != null && info.getYiMa() != null && !info.getYiMa().isEmpty()) {
			Intent intent = new Intent(this, ErWeiMa.class);
			intent.putExtra("orderInfoBO", info);
			UiUtils.startIntent(this, intent);
		}
	}
}
