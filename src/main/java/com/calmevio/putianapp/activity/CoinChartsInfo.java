package com.calmevio.putianapp.activity;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.CoinChartsInfoBO;
import com.calmevio.putianapp.model.JoinChartsBO;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;

/**
 * 惠币榜详情: the chart whose id comes as "coincharts_id" (getChartsInfo {coincharts_id} → CoinChartsInfoBO), with buy (joinCharts {coincharts_id} → JoinChartsBO).
 */
public class CoinChartsInfo extends GalleryDetailActivity<CoinChartsInfoBO> {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean refreshPaused = false;
	/** The auto-scroll task; GuideGallery switches it off while the user drags the gallery. */
	public static GalleryTask refreshTask = null;

	public CoinChartsInfo() {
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
		if (!refreshTask.enabled) {
			refreshTask.enabled = true;
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPaused = false;
	}

	@Override
	protected void showInfo() {
		if (info.chartsInfo != null) {
			titleText.setText(info.chartsInfo.store_name);
			priceText.setText(getString(R.string.screens_charts_info_price, info.chartsInfo.chart_product_gold_cost,
					info.supportData != null ? info.supportData.good_support : 0, info.supportData != null ? info.supportData.bad_support : 0));
		}
		if (info.storeInfo != null) {
			descText.setText(info.storeInfo.store_description);
			storeText.setText(getString(R.string.screens_detail_store, info.storeInfo.store_name, info.storeInfo.store_address, info.storeInfo.store_tel));
		}
	}

	@Override
	protected Order readOrder(String resultData) {
		JoinChartsBO order = ApiHelper.fromJson(resultData, JoinChartsBO.class);
		return order == null ? null : new Order(order.getOrderSn(), order.getOrderAmount(), order.getNotifyUrl());
	}
}
