package com.calmevio.putianapp.activity.bobing;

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
import com.calmevio.putianapp.model.BobingAdLinkInfoBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 博饼鸣谢商家: the store whose id comes as "adLinkId" (getMooncakeStoreDesc {store_id} → BobingAdLinkInfoBO), with sign-up while is_sign is 0 (signMooncakeStore {store_id}).
 */
public class BoBingAdLinkActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView titleText;
	private TextView contentText;
	private TextView extraText;
	private Button actionButton;
	private int storeId;
	private BobingAdLinkInfoBO info;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_simple_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_bobing_ad_title), this);
		titleText = (TextView) findViewById(R.id.simple_title_tv);
		contentText = (TextView) findViewById(R.id.simple_content_tv);
		extraText = (TextView) findViewById(R.id.simple_extra_tv);
		actionButton = (Button) findViewById(R.id.simple_action_btn);
		actionButton.setText(R.string.screens_bobing_ad_sign);
		actionButton.setOnClickListener(this);
		storeId = getIntent().getIntExtra("adLinkId", -1);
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
		params.put("store_id", storeId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getMooncakeStoreDesc, params), ServiceInterface.getMooncakeStoreDesc,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(BoBingAdLinkActivity.this);
						} else if (resultBO.getResultId() == 1) {
							info = ApiHelper.fromJson(resultBO.getResultData(), BobingAdLinkInfoBO.class);
							if (info != null) {
								showInfo();
							}
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(BoBingAdLinkActivity.this, new Intent(BoBingAdLinkActivity.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(BoBingAdLinkActivity.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(BoBingAdLinkActivity.this);
					}
				});
	}

	private void showInfo() {
		titleText.setText(info.name);
		contentText.setText(info.desc);
		extraText.setText(getString(R.string.screens_bobing_ad_info, info.start_date, info.end_date, info.join_num, info.telephone));
		actionButton.setEnabled(info.is_sign == 0);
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

	/** 签到有礼 (signMooncakeStore). */
	private void doAction() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("store_id", storeId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.signMooncakeStore, params), ServiceInterface.signMooncakeStore,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(BoBingAdLinkActivity.this);
							return;
						}
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(BoBingAdLinkActivity.this, new Intent(BoBingAdLinkActivity.this, Login.class));
							return;
						}
						if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(BoBingAdLinkActivity.this, resultBO.getResultMsg());
						}
						if (resultBO.getResultId() == 1) {
							
							loadInfo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(BoBingAdLinkActivity.this);
					}
				});
	}
}
