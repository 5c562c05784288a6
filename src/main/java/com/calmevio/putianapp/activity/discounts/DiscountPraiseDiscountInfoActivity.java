package com.calmevio.putianapp.activity.discounts;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountPraiseDiscountInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 口碑优惠详情: the discount whose id comes as "discount_id" (getCouponDetail {discount_id} → DiscountPraiseDiscountInfoBO),
 * bought through its activity (joinDiscountPraiseActivity {activity_id, buy_num}).
 */
public class DiscountPraiseDiscountInfoActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView titleText;
	private TextView priceText;
	private TextView descText;
	private TextView storeText;
	private Button joinButton;
	private int discountId;
	private DiscountPraiseDiscountInfoBO info;

	@Override
	protected void initView() {
		setContentView(R.layout.discount_praise_discount_info_activity);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens2_praise_discount_title), this);
		titleBar.setBackButton(this);
		titleText = (TextView) findViewById(R.id.praise_discount_title_tv);
		priceText = (TextView) findViewById(R.id.praise_discount_price_tv);
		descText = (TextView) findViewById(R.id.praise_discount_desc_tv);
		storeText = (TextView) findViewById(R.id.praise_discount_store_tv);
		joinButton = (Button) findViewById(R.id.praise_discount_join_btn);
		joinButton.setOnClickListener(this);
		discountId = getIntent().getIntExtra("discount_id", -1);
		loadInfo();
	}

	private ResultBO parse(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		return ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
	}

	private void loadInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("discount_id", discountId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getCouponDetail, params), ServiceInterface.getCouponDetail,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(DiscountPraiseDiscountInfoActivity.this);
						} else if (resultBO.getResultId() == 1) {
							info = ApiHelper.fromJson(resultBO.getResultData(), DiscountPraiseDiscountInfoBO.class);
							if (info != null) {
								showInfo();
							}
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(DiscountPraiseDiscountInfoActivity.this,
									new Intent(DiscountPraiseDiscountInfoActivity.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(DiscountPraiseDiscountInfoActivity.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(DiscountPraiseDiscountInfoActivity.this);
					}
				});
	}

	private void showInfo() {
		titleText.setText(info.title);
		priceText.setText(getString(R.string.screens2_praise_discount_price, info.shop_price, info.market_price, info.gold_cost,
				info.activity_storage, info.activity_join));
		descText.setText(info.activity_desc);
		storeText.setText(getString(R.string.screens_detail_store, info.storeName == null ? "" : info.storeName,
				info.storeAddr == null ? "" : info.storeAddr, info.storeTel == null ? "" : info.storeTel));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.praise_discount_join_btn && info != null) {
			if (!isLoggedIn()) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
				return;
			}
			join();
		}
	}

	/** 立即抢购 (joinDiscountPraiseActivity); the detail is reloaded after a purchase. */
	private void join() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity_id", info.activity_id);
		params.put("buy_num", info.buyNum);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.joinDiscountPraiseActivity, params), ServiceInterface.joinDiscountPraiseActivity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(DiscountPraiseDiscountInfoActivity.this);
							return;
						}
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(DiscountPraiseDiscountInfoActivity.this,
									new Intent(DiscountPraiseDiscountInfoActivity.this, Login.class));
							return;
						}
						if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(DiscountPraiseDiscountInfoActivity.this, resultBO.getResultMsg());
						}
						if (resultBO.getResultId() == 1) {
							loadInfo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(DiscountPraiseDiscountInfoActivity.this);
					}
				});
	}
}
