package com.calmevio.putianapp.activity.onlinestore;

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
import com.calmevio.putianapp.model.OtherAppBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 推广应用: the app whose id comes as "application_id" (getOtherAppDetail {application_id} → OtherAppBO); the download button records it (addOtherAppDown) and starts DownLoadOtherAppService (title, url).
 */
public class OnlineStorePopularizeActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView titleText;
	private TextView contentText;
	private TextView extraText;
	private Button actionButton;
	private int applicationId;
	private OtherAppBO info;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_simple_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_popularize_title), this);
		titleText = (TextView) findViewById(R.id.simple_title_tv);
		contentText = (TextView) findViewById(R.id.simple_content_tv);
		extraText = (TextView) findViewById(R.id.simple_extra_tv);
		actionButton = (Button) findViewById(R.id.simple_action_btn);
		actionButton.setText(R.string.screens_popularize_download);
		actionButton.setOnClickListener(this);
		applicationId = getIntent().getIntExtra("application_id", -1);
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
		params.put("application_id", applicationId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getOtherAppDetail, params), ServiceInterface.getOtherAppDetail,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(OnlineStorePopularizeActivity.this);
						} else if (resultBO.getResultId() == 1) {
							info = ApiHelper.fromJson(resultBO.getResultData(), OtherAppBO.class);
							if (info != null) {
								showInfo();
							}
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(OnlineStorePopularizeActivity.this, new Intent(OnlineStorePopularizeActivity.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(OnlineStorePopularizeActivity.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(OnlineStorePopularizeActivity.this);
					}
				});
	}

	private void showInfo() {
		titleText.setText(info.title);
		contentText.setText(info.content);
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

	/** 下载 (addOtherAppDown), then the download service. */
	private void doAction() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("application_id", applicationId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.addOtherAppDown, params), ServiceInterface.addOtherAppDown,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(OnlineStorePopularizeActivity.this);
							return;
						}
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(OnlineStorePopularizeActivity.this, new Intent(OnlineStorePopularizeActivity.this, Login.class));
							return;
						}
						if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(OnlineStorePopularizeActivity.this, resultBO.getResultMsg());
						}
						if (resultBO.getResultId() == 1) {
							if (info != null && !TextUtils.isEmpty(info.android_download_url)) {
								Intent service = new Intent(OnlineStorePopularizeActivity.this, DownLoadOtherAppService.class);
								service.putExtra("title", info.title);
								service.putExtra("url", info.android_download_url);
								startService(service);
							}
							loadInfo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(OnlineStorePopularizeActivity.this);
					}
				});
	}
}
