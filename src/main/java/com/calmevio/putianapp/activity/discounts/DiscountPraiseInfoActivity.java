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
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.DiscountPraiseInfoBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 口碑商家详情: the store whose id comes as "store_id" (getStoreDetail {store_id} → DiscountPraiseInfoBO); the button opens the review screen (DiscountPraisePostAppraiseActivity, store_id; result 5200).
 */
public class DiscountPraiseInfoActivity extends BaseActivity implements View.OnClickListener {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean scrollPaused = false;
	/** The gallery task; GuideGallery switches it off while the user drags the gallery. */
	public static ScrollTask scrollTask = new ScrollTask();

	public static class ScrollTask {
		public volatile boolean enabled = true;
	}

	private int galleryPoint = 0;

	private TitleBar titleBar;
	private TextView titleText;
	private TextView contentText;
	private TextView extraText;
	private Button actionButton;
	private int storeId;
	private DiscountPraiseInfoBO info;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_simple_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_praise_info_title), this);
		titleText = (TextView) findViewById(R.id.simple_title_tv);
		contentText = (TextView) findViewById(R.id.simple_content_tv);
		extraText = (TextView) findViewById(R.id.simple_extra_tv);
		actionButton = (Button) findViewById(R.id.simple_action_btn);
		actionButton.setText(R.string.screens_praise_info_comment);
		actionButton.setOnClickListener(this);
		storeId = getIntent().getIntExtra("store_id", -1);
		loadInfo();
	}

	/** Called by praise.ShufflingAdapter when the gallery shows image {@code position}. */
	public void updateGalleryPoint(int position) {
		galleryPoint = position;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 5200) {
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
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getStoreDetail, params), ServiceInterface.getStoreDetail,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(DiscountPraiseInfoActivity.this);
						} else if (resultBO.getResultId() == 1) {
							info = ApiHelper.fromJson(resultBO.getResultData(), DiscountPraiseInfoBO.class);
							if (info != null) {
								showInfo();
							}
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(DiscountPraiseInfoActivity.this, new Intent(DiscountPraiseInfoActivity.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(DiscountPraiseInfoActivity.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(DiscountPraiseInfoActivity.this);
					}
				});
	}

	private void showInfo() {
		titleText.setText(info.storeName);
		contentText.setText(info.storeIntro);
		extraText.setText(getString(R.string.screens_store_desc, info.storeAddr, info.openTime, info.storeTel));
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

	/** 写点评: opens DiscountPraisePostAppraiseActivity for this store. */
	private void doAction() {
		Intent intent = new Intent(this, DiscountPraisePostAppraiseActivity.class);
		intent.putExtra("store_id", storeId);
		UiUtils.startIntentForResult(this, intent, 5200);
	}
}
