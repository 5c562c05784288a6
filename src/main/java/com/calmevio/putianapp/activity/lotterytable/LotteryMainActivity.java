package com.calmevio.putianapp.activity.lotterytable;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.model.LotteryMainZYZBO;
import com.calmevio.putianapp.activity.Login;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.LotteryMainBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 大转盘: enterWheel {} → LotteryMainBO (spins left, wheel_num) and a spin button (playWheel {} → LotteryMainZYZBO whose prize_info tells the prize). App.msgCount holds the spins left.
 */
public class LotteryMainActivity extends BaseActivity implements View.OnClickListener {

	/** Cleared by GuideGallery 3 s after a fling on the banner. */
	public static boolean skipNextTick = false;
	/** The banner task; GuideGallery switches it off while the user drags the banner. */
	public static RefreshTask refreshTask = new RefreshTask();

	public static class RefreshTask {
		public volatile boolean enabled = true;
	}

	private int selectedPoint = 0;

	private TitleBar titleBar;
	private TextView titleText;
	private TextView contentText;
	private TextView extraText;
	private Button actionButton;
	private int shouldGetLotteryBmp;
	private LotteryMainBO info;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_simple_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_lottery_main_title), this);
		titleText = (TextView) findViewById(R.id.simple_title_tv);
		contentText = (TextView) findViewById(R.id.simple_content_tv);
		extraText = (TextView) findViewById(R.id.simple_extra_tv);
		actionButton = (Button) findViewById(R.id.simple_action_btn);
		actionButton.setText(R.string.screens_lottery_main_play);
		actionButton.setOnClickListener(this);
		shouldGetLotteryBmp = getIntent().getIntExtra("should_get_lottery_bmp", -1);
		loadInfo();
	}

	/** Called by LotteryGalleryAdapter when the banner shows ad {@code position}. */
	public void selectPoint(int position) {
		selectedPoint = position;
	}

	private ResultBO parse(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		return ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
	}

	private void loadInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.enterWheel, params), ServiceInterface.enterWheel,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(LotteryMainActivity.this);
						} else if (resultBO.getResultId() == 1) {
							info = ApiHelper.fromJson(resultBO.getResultData(), LotteryMainBO.class);
							if (info != null) {
								showInfo();
							}
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(LotteryMainActivity.this, new Intent(LotteryMainActivity.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(LotteryMainActivity.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(LotteryMainActivity.this);
					}
				});
	}

	private void showInfo() {
		App.msgCount = info.wheel_num;
		titleText.setText(getString(R.string.screens_lottery_main_num, info.wheel_num));
		if (info.wheel_config != null) {
			contentText.setText(info.wheel_config.title);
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

	/** 转一转 (playWheel): shows the prize and the spins left. */
	private void doAction() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.playWheel, params), ServiceInterface.playWheel,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(LotteryMainActivity.this);
							return;
						}
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(LotteryMainActivity.this, new Intent(LotteryMainActivity.this, Login.class));
							return;
						}
						if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(LotteryMainActivity.this, resultBO.getResultMsg());
						}
						if (resultBO.getResultId() == 1) {
							LotteryMainZYZBO prize = ApiHelper.fromJson(resultBO.getResultData(), LotteryMainZYZBO.class);
							if (prize != null) {
								LotteryMainZYZBO prizeInfo = prize.prize_info != null ? prize.prize_info : prize;
								extraText.setText(TextUtils.isEmpty(prizeInfo.pop_text) ? prizeInfo.prize_name : prizeInfo.pop_text);
							}
							loadInfo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(LotteryMainActivity.this);
					}
				});
	}
}
