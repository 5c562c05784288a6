package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.ShufflingAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ImageBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.CoinChartsInfoBO;
import com.calmevio.putianapp.model.JoinChartsBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.GuideGallery;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 惠币榜详情: the chart whose id comes as "coincharts_id" (getChartsInfo {coincharts_id} → CoinChartsInfoBO), with buy (joinCharts {coincharts_id} → JoinChartsBO).
 */
public class CoinChartsInfo extends BaseActivity implements View.OnClickListener {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean refreshPaused = false;
	/** The auto-scroll task; GuideGallery switches it off while the user drags the gallery. */
	public static GalleryTask refreshTask = null;

	protected TitleBar titleBar;
	protected GuideGallery imageGallery;
	protected TextView galleryIndexText;
	protected TextView titleText;
	protected TextView priceText;
	protected TextView descText;
	protected TextView storeText;
	protected Button joinButton;
	protected int chartsId;
	protected CoinChartsInfoBO info;
	private Timer timer;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void initView() {
		setContentView(R.layout.screens_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_charts_info_title), this);
		imageGallery = (GuideGallery) findViewById(R.id.detail_gallery);
		imageGallery.setImageActivity(this);
		galleryIndexText = (TextView) findViewById(R.id.detail_gallery_index_tv);
		titleText = (TextView) findViewById(R.id.detail_title_tv);
		priceText = (TextView) findViewById(R.id.detail_price_tv);
		descText = (TextView) findViewById(R.id.detail_desc_tv);
		storeText = (TextView) findViewById(R.id.detail_store_tv);
		joinButton = (Button) findViewById(R.id.detail_join_btn);
		joinButton.setText(R.string.screens_charts_info_join);
		joinButton.setOnClickListener(this);
		chartsId = getIntent().getIntExtra("coincharts_id", -1);
		refreshTask = new GalleryTask();
		timer = new Timer();
		timer.scheduleAtFixedRate(refreshTask, 3000, 3000);
		loadInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPaused = false;
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/** Called by ShufflingAdapter when the gallery shows image {@code position}. */
	public void onImageShown(int position) {
		if (ShufflingAdapter.images != null && !ShufflingAdapter.images.isEmpty()) {
			galleryIndexText.setText((position + 1) + "/" + ShufflingAdapter.images.size());
		}
	}

	/** Moves the gallery on by one image every tick unless the user is dragging it. */
	public class GalleryTask extends TimerTask {
		public volatile boolean enabled = true;

		@Override
		public void run() {
			if (!takeTick()) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (imageGallery.getAdapter() != null && imageGallery.getAdapter().getCount() > 1) {
						imageGallery.setSelection(imageGallery.getSelectedItemPosition() + 1);
					}
				}
			});
		}
	}

	/** False for the one tick after a user scroll (the task flag is set again for the next one). */
	protected boolean takeTick() {
		if (!refreshTask.enabled) {
			refreshTask.enabled = true;
			return false;
		}
		return true;
	}

	protected ResultBO parse(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		return ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
	}

	protected void loadInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("coincharts_id", chartsId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getChartsInfo, params), ServiceInterface.getChartsInfo,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(CoinChartsInfo.this);
						} else if (resultBO.getResultId() == 1) {
							info = ApiHelper.fromJson(resultBO.getResultData(), CoinChartsInfoBO.class);
							if (info != null) {
								showInfo();
							}
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(CoinChartsInfo.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(CoinChartsInfo.this);
					}
				});
	}

	protected void showImages(List<ImageBO> images) {
		if (images != null && !images.isEmpty()) {
			imageGallery.setAdapter(new ShufflingAdapter(this, images));
			onImageShown(0);
		}
	}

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
	public void onClick(View v) {
		if (v.getId() == R.id.detail_join_btn) {
			if (!isLoggedIn()) {
				UiUtils.startIntent(this, new Intent(this, Login.class));
				return;
			}
			join();
		}
	}

	/** 抢购 (joinCharts); a price above zero goes on to ConfirmOrderAll to pay. */
	protected void join() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("coincharts_id", chartsId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.joinCharts, params), ServiceInterface.joinCharts,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(CoinChartsInfo.this);
							return;
						}
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(CoinChartsInfo.this, new Intent(CoinChartsInfo.this, Login.class));
							return;
						}
						JoinChartsBO order = resultBO.getResultId() == 1
								? ApiHelper.fromJson(resultBO.getResultData(), JoinChartsBO.class) : null;
						if (order != null && order.getOrderAmount() > 0 && !TextUtils.isEmpty(order.getOrderSn())) {
							Intent intent = new Intent(CoinChartsInfo.this, ConfirmOrderAll.class);
							intent.putExtra("orderSn", order.getOrderSn());
							intent.putExtra("title", titleText.getText().toString());
							intent.putExtra("desc", descText.getText().toString());
							intent.putExtra("orderAmount", String.valueOf(order.getOrderAmount()));
							intent.putExtra("notifyUrl", order.getNotifyUrl());
							intent.putExtra("buyNum", "1");
							UiUtils.startIntent(CoinChartsInfo.this, intent);
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(CoinChartsInfo.this, resultBO.getResultMsg());
						}
						if (resultBO.getResultId() == 1) {
							loadInfo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(CoinChartsInfo.this);
					}
				});
	}
}
