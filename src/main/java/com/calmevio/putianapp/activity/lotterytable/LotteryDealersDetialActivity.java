package com.calmevio.putianapp.activity.lotterytable;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.LotteryStoreInfoBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 大转盘商家详情: the store whose id comes as "store_id" (getStoreDesc {store_id} → LotteryStoreInfoBO), buying spins with coins (buyStoreWheel {store_id}); sign-in and share screens report back through the statics.
 */
public class LotteryDealersDetialActivity extends BaseActivity implements View.OnClickListener {

	/** Set by LotteryDealersSignActivity after a check-in. */
	public static boolean signCompleted = false;
	/** Set by LotteryShareActivity after a share, with its message. */
	public static boolean shareCompleted = false;
	public static String shareMessage;

	private TitleBar titleBar;
	private TextView titleText;
	private TextView contentText;
	private TextView extraText;
	private Button actionButton;
	private int storeId;
	private LotteryStoreInfoBO info;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_simple_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_lottery_dealer_title), this);
		titleText = (TextView) findViewById(R.id.simple_title_tv);
		contentText = (TextView) findViewById(R.id.simple_content_tv);
		extraText = (TextView) findViewById(R.id.simple_extra_tv);
		actionButton = (Button) findViewById(R.id.simple_action_btn);
		actionButton.setText(R.string.screens_lottery_dealer_buy);
		actionButton.setOnClickListener(this);
		storeId = getIntent().getIntExtra("store_id", -1);
		loadInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shareCompleted && !TextUtils.isEmpty(shareMessage)) {
			UiUtils.showMessage(this, shareMessage);
		}
		if (signCompleted || shareCompleted) {
			signCompleted = false;
			shareCompleted = false;
			loadInfo();
		}
	}

	private ResultBO parse(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		return ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
	}

	private void loadInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("store_id", storeId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getStoreDesc, params), ServiceInterface.getStoreDesc,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(LotteryDealersDetialActivity.this);
						} else if (resultBO.getResultId() == 1) {
							info = ApiHelper.fromJson(resultBO.getResultData(), LotteryStoreInfoBO.class);
							if (info != null) {
								showInfo();
							}
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(LotteryDealersDetialActivity.this, new Intent(LotteryDealersDetialActivity.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(LotteryDealersDetialActivity.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(LotteryDealersDetialActivity.this);
					}
				});
	}

	private void showInfo() {
		if (info.store_info != null) {
			titleText.setText(info.store_info.store_name);
			contentText.setText(info.store_info.desc);
		}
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

	/** 惠币购买转盘次数 (buyStoreWheel). */
	private void doAction() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("store_id", storeId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.buyStoreWheel, params), ServiceInterface.buyStoreWheel,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(LotteryDealersDetialActivity.this);
							return;
						}
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(LotteryDealersDetialActivity.this, new Intent(LotteryDealersDetialActivity.this, Login.class));
							return;
						}
						if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(LotteryDealersDetialActivity.this, resultBO.getResultMsg());
						}
						if (resultBO.getResultId() == 1) {
							
							loadInfo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(LotteryDealersDetialActivity.this);
					}
				});
	}
}
