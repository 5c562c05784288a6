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
import com.calmevio.putianapp.model.OnlineStoreDescBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 店铺详情 (new UI): the store whose id comes as "store_id" (getStoreDesc4Store {store_id} → OnlineStoreDescBO), with a like button (zanStore {store_id}).
 */
public class OnlineStoreActivitiesDetailActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView titleText;
	private TextView contentText;
	private TextView extraText;
	private Button actionButton;
	private int storeId;
	private OnlineStoreDescBO info;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_simple_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_online_store_title), this);
		titleText = (TextView) findViewById(R.id.simple_title_tv);
		contentText = (TextView) findViewById(R.id.simple_content_tv);
		extraText = (TextView) findViewById(R.id.simple_extra_tv);
		actionButton = (Button) findViewById(R.id.simple_action_btn);
		actionButton.setText(R.string.screens_online_store_zan);
		actionButton.setOnClickListener(this);
		storeId = getIntent().getIntExtra("store_id", -1);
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
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getStoreDesc4Store, params), ServiceInterface.getStoreDesc4Store,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(OnlineStoreActivitiesDetailActivity.this);
						} else if (resultBO.getResultId() == 1) {
							info = ApiHelper.fromJson(resultBO.getResultData(), OnlineStoreDescBO.class);
							if (info != null) {
								showInfo();
							}
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(OnlineStoreActivitiesDetailActivity.this, new Intent(OnlineStoreActivitiesDetailActivity.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(OnlineStoreActivitiesDetailActivity.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(OnlineStoreActivitiesDetailActivity.this);
					}
				});
	}

	private void showInfo() {
		titleText.setText(info.store_name);
		contentText.setText(getString(R.string.screens_store_desc, info.store_address, info.store_workingtime, info.store_mobile));
		extraText.setText(getString(R.string.screens_online_store_counts, info.support_num, info.comment_num));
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

	/** 赞店铺 (zanStore). */
	private void doAction() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("store_id", storeId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.zanStore, params), ServiceInterface.zanStore,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(OnlineStoreActivitiesDetailActivity.this);
							return;
						}
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(OnlineStoreActivitiesDetailActivity.this, new Intent(OnlineStoreActivitiesDetailActivity.this, Login.class));
							return;
						}
						if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(OnlineStoreActivitiesDetailActivity.this, resultBO.getResultMsg());
						}
						if (resultBO.getResultId() == 1) {
							
							loadInfo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(OnlineStoreActivitiesDetailActivity.this);
					}
				});
	}
}
