/*
 * Shows one coin chart and lets the user buy it or vote on it, filling the shared detail screen
 * from the loaded chart. The constructor hands the base class the id extra and both services. The
 * base loads the chart and calls showInfo. Votes go through postAction, whose success reloads the
 * chart so the counts refresh. The static refreshTask is created in newScrollTask before the base
 * schedules its timer, so takeTick on the timer thread always finds it.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.CoinChartsInfoBO;
import com.calmevio.putianapp.model.DiscountInfoBO;
import com.calmevio.putianapp.model.JoinChartsBO;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 惠币榜详情: the chart whose id comes as "coincharts_id" (getChartsInfo {coincharts_id} → CoinChartsInfoBO), with buy (joinCharts {coincharts_id} → JoinChartsBO)
 * and good / bad votes (evaluateCharts {coincharts_id, type 1 good / 0 bad}). The gallery shows the first product's pictures.
 */
public class CoinChartsInfo extends GalleryDetailActivity<CoinChartsInfoBO> {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean refreshPaused = false;
	/** The auto-scroll task; GuideGallery switches it off while the user drags the gallery. */
	public static GalleryTask refreshTask = null;

	public CoinChartsInfo() {
		// Passes the title and join-button texts, the intent extra that is also the request key,
		// the info and join services, and the class the chart data is parsed into.
		super(R.string.screens_charts_info_title, R.string.screens_charts_info_join, "coincharts_id", ServiceInterface.getChartsInfo,
				ServiceInterface.joinCharts, CoinChartsInfoBO.class);
	}

	public class GalleryTask extends ScrollTask {
		public volatile boolean enabled = true;
	}

	@Override
	protected ScrollTask newScrollTask() {
		refreshTask = new GalleryTask();
		return refreshTask;
	}

	@Override
	protected boolean takeTick() {
		// A cleared flag costs exactly one tick: it is set back here, so the next tick three
		// seconds later scrolls again.
		if (!refreshTask.enabled) {
			refreshTask.enabled = true;
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the pause flag each time the screen comes back to the front.
		refreshPaused = false;
	}

	@Override
	protected void showInfo() {
		// Only the first product feeds the gallery and the description; with no products both keep
		// what the layout shows.
		if (info.chartsProducts != null && !info.chartsProducts.isEmpty()) {
			showImages(info.chartsProducts.get(0).chart_product_images);
			descText.setText(info.chartsProducts.get(0).chart_product_title + "\n" + info.chartsProducts.get(0).chart_product_desc);
		}
		if (info.supportData != null) {
			Button good = (Button) findViewById(R.id.detail_good_btn);
			Button bad = (Button) findViewById(R.id.detail_bad_btn);
			good.setText(getString(R.string.deals_good, info.supportData.good_support));
			bad.setText(getString(R.string.deals_bad, info.supportData.bad_support));
			good.setVisibility(View.VISIBLE);
			bad.setVisibility(View.VISIBLE);
			good.setOnClickListener(this);
			bad.setOnClickListener(this);
		}
		if (info.chartsInfo != null) {
			titleText.setText(info.chartsInfo.store_name);
			// The vote counts fall back to 0 when supportData is missing, so the price line is
			// still filled.
			priceText.setText(getString(R.string.screens_charts_info_price, info.chartsInfo.chart_product_gold_cost,
					info.supportData != null ? info.supportData.good_support : 0, info.supportData != null ? info.supportData.bad_support : 0));
		}
		if (info.storeInfo != null) {
			storeText.setText(getString(R.string.screens_detail_store, info.storeInfo.store_name, info.storeInfo.store_address, info.storeInfo.store_tel));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.detail_good_btn || v.getId() == R.id.detail_bad_btn) {
			if (!isLoggedIn()) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
				return;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("coincharts_id", itemId);
			// Type 1 is a good vote and 0 a bad one; on result 1 postAction reloads the chart and
			// redraws the counts.
			params.put("type", v.getId() == R.id.detail_good_btn ? 1 : 0);
			postAction(ServiceInterface.evaluateCharts, params);
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected String photoExtra() {
		// Null when there are no products, which makes a gallery tap do nothing, so photoItem is
		// only reached with a first product present.
		return info.chartsProducts == null || info.chartsProducts.isEmpty() ? null : "chartsProductsBo";
	}

	@Override
	protected Serializable photoItem() {
		return info.chartsProducts.get(0);
	}

	@Override
	protected DiscountInfoBO storePlace() {
		// Null makes a tap on the store text do nothing.
		if (info.storeInfo == null || info.storeInfo.store_latitude == null) {
			return null;
		}
		DiscountInfoBO place = new DiscountInfoBO();
		place.setStoreName(info.storeInfo.store_name);
		place.setStorelat(info.storeInfo.store_latitude);
		place.setStorelng(info.storeInfo.store_longtude);
		return place;
	}

	@Override
	protected Order readOrder(String resultData) {
		JoinChartsBO order = ApiHelper.fromJson(resultData, JoinChartsBO.class);
		// An unreadable payload gives null, and join then shows the server message instead of
		// opening payment.
		return order == null ? null : new Order(order.getOrderSn(), order.getOrderAmount(), order.getNotifyUrl());
	}
}
