/*
 * Shows one 口碑 discount offer and lets a logged-in user buy it. initView reads the discount id and
 * starts the load. The base class sends the request with putParams' id and hands the parsed object
 * to showInfo through info. A tap on the join button posts joinDiscountPraiseActivity using the
 * activity id and buy count from that same loaded info.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.activity.InfoRequestActivity;
import com.calmevio.putianapp.model.DiscountPraiseDiscountInfoBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 口碑优惠详情: the discount whose id comes as "discount_id" (getCouponDetail {discount_id} → DiscountPraiseDiscountInfoBO),
 * bought through its activity (joinDiscountPraiseActivity {activity_id, buy_num}).
 */
public class DiscountPraiseDiscountInfoActivity extends InfoRequestActivity<DiscountPraiseDiscountInfoBO> {

	private TitleBar titleBar;
	private TextView titleText;
	private TextView priceText;
	private TextView descText;
	private TextView storeText;
	private Button joinButton;
	private int discountId;
	public DiscountPraiseDiscountInfoActivity() {
		super(ServiceInterface.getCouponDetail, DiscountPraiseDiscountInfoBO.class);
	}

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
		// -1 when the extra is missing; it is sent as discount_id unchanged.
		discountId = getIntent().getIntExtra("discount_id", -1);
		loadInfo();
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("discount_id", discountId);
	}

	@Override
	protected void showInfo() {
		titleText.setText(info.title);
		// Fills the price template with shop price, market price, gold cost, stock and join count,
		// in that order.
		priceText.setText(getString(R.string.screens2_praise_discount_price, info.shop_price, info.market_price, info.gold_cost,
				info.activity_storage, info.activity_join));
		descText.setText(info.activity_desc);
		// A missing store name, address or phone is shown as an empty string rather than the text
		// "null".
		storeText.setText(getString(R.string.screens_detail_store, info.storeName == null ? "" : info.storeName,
				info.storeAddr == null ? "" : info.storeAddr, info.storeTel == null ? "" : info.storeTel));
	}

	@Override
	public void onClick(View v) {
		// Taps before the detail has loaded are ignored because join reads info; logged-out users
		// are sent to Login.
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
		// The buy count comes from the loaded detail; the screen offers no way to change it.
		params.put("buy_num", info.buyNum);
		postAction(ServiceInterface.joinDiscountPraiseActivity, params);
	}
}
