/*
 * Shows one promoted app's detail by filling in the detail-screen base class's hooks: the id from
 * the intent, the request parameters and the title and content text. The action button first
 * reports the download to the server. Only after that report succeeds does it hand the app's title
 * and Android download URL to a background service.
 */
package com.calmevio.putianapp.activity.onlinestore;

import android.content.Intent;
import android.text.TextUtils;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.SimpleDetailActivity;
import com.calmevio.putianapp.model.OtherAppBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;

import java.util.HashMap;

/**
 * 推广应用: the app whose id comes as "application_id" (getOtherAppDetail {application_id} → OtherAppBO); the download button records it (addOtherAppDown) and starts DownLoadOtherAppService (title, url).
 */
public class OnlineStorePopularizeActivity extends SimpleDetailActivity<OtherAppBO> {

	private int applicationId;

	public OnlineStorePopularizeActivity() {
		super(R.string.screens_popularize_title, R.string.screens_popularize_download, ServiceInterface.getOtherAppDetail,
				OtherAppBO.class);
	}

	@Override
	protected void readExtras() {
		// -1 stands for a missing extra, and nothing here checks it before putParams sends it as
		// application_id.
		applicationId = getIntent().getIntExtra("application_id", -1);
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("application_id", applicationId);
	}

	@Override
	protected void showInfo() {
		titleText.setText(info.title);
		contentText.setText(info.content);
	}

	/** 下载 (addOtherAppDown), then the download service. */
	@Override
	protected void doAction() {
		postAction(ServiceInterface.addOtherAppDown);
	}

	@Override
	protected void onActionSucceeded(ResultBO resultBO) {
		// The service starts only when the detail has loaded and carries a non-empty Android URL.
		// Otherwise a successful download report changes nothing on screen.
		if (info != null && !TextUtils.isEmpty(info.android_download_url)) {
			Intent service = new Intent(OnlineStorePopularizeActivity.this, DownLoadOtherAppService.class);
			service.putExtra("title", info.title);
			service.putExtra("url", info.android_download_url);
			startService(service);
		}
	}
}
