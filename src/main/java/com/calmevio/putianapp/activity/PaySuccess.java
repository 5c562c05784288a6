/*
 * Shows one paid order. It reads orderId from the intent, fetches that order from getOrderDetail,
 * and only after the data parses does showOrderInfo fill the hidden update layout. The first goods
 * entry supplies the shown name and end date. When the order carries YiMa entries, a code list
 * appears and any row opens ErWeiMa with the whole order. Two buttons lead to the order list or,
 * depending on App.isGuideEnabled, to OnlineStoreActivity or TabMain.
 */
package com.calmevio.putianapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.onlinestore.OnlineStoreActivity;
import com.calmevio.putianapp.adapter.VerificationCodeAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.OrderDetailBO;
import com.calmevio.putianapp.model.OrderInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

public class PaySuccess extends BaseActivity implements View.OnClickListener {
	private Button checkoutButton, goOnButton;
	private TextView contentText, validityText;
	private int orderId;
	private ListView codeListView;
	private LinearLayout qrLayout, progressLayout;
	private VerificationCodeAdapter codeAdapter;
	private RelativeLayout updateLayout;
	private TitleBar titleBar;

	/**
	 * Set by the detail response; showOrderInfo and the code-list click read it, so both only run
	 * after a successful parse.
	 */
	private OrderInfoBO orderInfo;

	@Override
	protected void initView() {
		// A missing extra gives 0, which is still sent as orderId.
		orderId = getIntent().getIntExtra("orderId", 0);
		View rootView = LayoutInflater.from(this).inflate(R.layout.pay_success, null);
		setContentView(rootView);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		initTitleBar();
		loadOrderDetail();
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle("支付成功", this);
		titleBar.setBackButton(this);
	}

	/**
	 * Looks the views up only now and reveals the update layout; it is called only with orderInfo
	 * non-null. The code section stays hidden when there are no goods or the YiMa list is empty.
	 */
	private void showOrderInfo() {
		updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
		updateLayout.setVisibility(View.VISIBLE);
		contentText = (TextView) findViewById(R.id.content_tv);
		qrLayout = (LinearLayout) findViewById(R.id.erweima_layout);
		validityText = (TextView) findViewById(R.id.validity_tv);
		codeListView = (ListView) findViewById(R.id.verification_code_lv);
		codeAdapter = new VerificationCodeAdapter(this, orderInfo);
		checkoutButton = (Button) findViewById(R.id.checkout_order_btn);
		goOnButton = (Button) findViewById(R.id.goon_look_btn);
		checkoutButton.setOnClickListener(this);
		goOnButton.setOnClickListener(this);
		if (orderInfo.getGoodsList() != null && orderInfo.getGoodsList().size() > 0) {
			OrderDetailBO detailBO = orderInfo.getGoodsList().get(0);
			if (!TextUtils.isEmpty(detailBO.getName())) {
				contentText.setText(detailBO.getName());
			}
			if (orderInfo.getYiMa().size() > 0) {
				qrLayout.setVisibility(View.VISIBLE);
				// The validity line uses the end date of the first goods entry only.
				validityText.setText("截止至" + App.formatDate(detailBO.getEndDate()));
				codeListView.setAdapter(codeAdapter);
				codeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Every row opens the same screen with the full order, whichever code was
					// tapped.
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Intent qrIntent = new Intent(PaySuccess.this, ErWeiMa.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("orderInfoBO", orderInfo);
						qrIntent.putExtras(bundle);
						UiUtils.startIntent(PaySuccess.this, qrIntent);
					}
				});
			}

		}

	}

	private void loadOrderDetail() {
		progressLayout.setVisibility(View.VISIBLE);
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("orderId", orderId);

		String dataString = RequestEncoder.encode(ServiceInterface.getOrderDetail, postMap);

		ApiClient.postAsync(dataString, ServiceInterface.getOrderDetail, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				String json = arg0;
				if (!TextUtils.isEmpty(arg0)) {
					json = RequestEncoder.decode(arg0);
				}
				ResultBO resultBO = ApiHelper.fromJson(json, ResultBO.class);
				if (resultBO != null) {
					if (resultBO.getResultId() == 1) {
						// If the data does not parse, the layout stays hidden but the spinner is
						// still removed below.
						orderInfo = ApiHelper.fromJson(resultBO.getResultData(), OrderInfoBO.class);
						if (orderInfo != null) {
							showOrderInfo();
						}
						progressLayout.setVisibility(View.GONE);

					} else {
						progressLayout.setVisibility(View.GONE);
						UiUtils.showMessage(PaySuccess.this, resultBO.getResultMsg());
						// resultId -10 also opens Login and closes this screen.
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(PaySuccess.this, new Intent(PaySuccess.this, Login.class));
							UiUtils.closeActivity(PaySuccess.this);
						}
					}
				} else {
					progressLayout.setVisibility(View.GONE);
					UiUtils.showMessage(PaySuccess.this, "网络刚才在开小差，检查后再试吧");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				progressLayout.setVisibility(View.GONE);
				UiUtils.showMessage(PaySuccess.this, "网络刚才在开小差，检查后再试吧");
			}
		});
	}

	/**
	 * Checkout opens Order on its default tab. goOn picks the store screen when the guide flag is
	 * on, and TabMain otherwise.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.checkout_order_btn:
			UiUtils.startIntent(this, new Intent(this, Order.class));
			break;
		case R.id.goon_look_btn:
			if (App.isGuideEnabled) {
				UiUtils.startIntent(this, new Intent(this, OnlineStoreActivity.class));
			} else {
				UiUtils.startIntent(this, new Intent(this, TabMain.class));
			}
			break;
		default:
			break;
		}
	}
}
