package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.OrderDetailBO;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.OrderInfoBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 订单详情: the order whose id comes as "orderId" (getOrderDetail {orderId} → OrderInfoBO: goods and codes); the button shows the codes (ErWeiMa, orderInfoBO). Order (request 88) reloads on result 8888.
 */
public class OrderInfo extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView titleText;
	private TextView contentText;
	private TextView extraText;
	private Button actionButton;
	private int orderId;
	private OrderInfoBO info;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_simple_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_order_info_title), this);
		titleText = (TextView) findViewById(R.id.simple_title_tv);
		contentText = (TextView) findViewById(R.id.simple_content_tv);
		extraText = (TextView) findViewById(R.id.simple_extra_tv);
		actionButton = (Button) findViewById(R.id.simple_action_btn);
		actionButton.setText(R.string.screens_order_info_codes);
		actionButton.setOnClickListener(this);
		orderId = getIntent().getIntExtra("orderId", -1);
		loadInfo();
	}

	@Override
	public void finish() {
		setResult(8888);
		super.finish();
	}

	private ResultBO parse(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		return ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
	}

	private void loadInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getOrderDetail, params), ServiceInterface.getOrderDetail,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(OrderInfo.this);
						} else if (resultBO.getResultId() == 1) {
							info = ApiHelper.fromJson(resultBO.getResultData(), OrderInfoBO.class);
							if (info != null) {
								showInfo();
							}
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(OrderInfo.this, new Intent(OrderInfo.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(OrderInfo.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(OrderInfo.this);
					}
				});
	}

	private void showInfo() {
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

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.simple_action_btn) {
			if (!isLoggedIn()) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
				return;
			}
			doAction();
		}
	}

	/** 券码: opens ErWeiMa with this order. */
	private void doAction() {
		if (info != null && info.getYiMa() != null && !info.getYiMa().isEmpty()) {
			Intent intent = new Intent(this, ErWeiMa.class);
			intent.putExtra("orderInfoBO", info);
			UiUtils.startIntent(this, intent);
		}
	}
}
