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
import com.calmevio.putianapp.model.DiscountPraiseExerciseInfoBO;
import com.calmevio.putianapp.util.ApiClient;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.RequestEncoder;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

import java.util.HashMap;

/**
 * 天天活动详情: the activity whose id comes as "activity_id" (getActivityDetail {activity_id} → DiscountPraiseExerciseInfoBO), joined with coins (joinDiscountPraiseActivity {activity_id, buy_num}). List callers (request 11) get result 1111 with position, is_search, is_remind and now_time.
 */
public class DiscountPraiseExerciseInfoActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private TextView titleText;
	private TextView contentText;
	private TextView extraText;
	private Button actionButton;
	private int activityId;
	private DiscountPraiseExerciseInfoBO info;

	@Override
	protected void initView() {
		setContentView(R.layout.screens_simple_detail);
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.screens_exercise_info_title), this);
		titleText = (TextView) findViewById(R.id.simple_title_tv);
		contentText = (TextView) findViewById(R.id.simple_content_tv);
		extraText = (TextView) findViewById(R.id.simple_extra_tv);
		actionButton = (Button) findViewById(R.id.simple_action_btn);
		actionButton.setText(R.string.screens_exercise_info_join);
		actionButton.setOnClickListener(this);
		activityId = getIntent().getIntExtra("activity_id", -1);
		loadInfo();
	}

	@Override
	public void finish() {
		if (info != null) {
			Intent data = new Intent();
			data.putExtra("position", getIntent().getIntExtra("position", -1));
			data.putExtra("is_search", getIntent().getBooleanExtra("is_search", false));
			data.putExtra("wait_start_end", 1);
			data.putExtra("is_remind", info.is_remind);
			data.putExtra("now_time", info.current_time);
			setResult(1111, data);
		}
		super.finish();
	}

	private ResultBO parse(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		return ApiHelper.fromJson(RequestEncoder.decode(response), ResultBO.class);
	}

	private void loadInfo() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity_id", activityId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.getActivityDetail, params), ServiceInterface.getActivityDetail,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(DiscountPraiseExerciseInfoActivity.this);
						} else if (resultBO.getResultId() == 1) {
							info = ApiHelper.fromJson(resultBO.getResultData(), DiscountPraiseExerciseInfoBO.class);
							if (info != null) {
								showInfo();
							}
						} else if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(DiscountPraiseExerciseInfoActivity.this, new Intent(DiscountPraiseExerciseInfoActivity.this, Login.class));
						} else if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(DiscountPraiseExerciseInfoActivity.this, resultBO.getResultMsg());
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(DiscountPraiseExerciseInfoActivity.this);
					}
				});
	}

	private void showInfo() {
		titleText.setText(info.title);
		contentText.setText(info.activity_desc);
		extraText.setText(getString(R.string.screens_exercise_info_counts, info.gold_cost, info.activity_storage, info.activity_join));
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

	/** 参与活动 (joinDiscountPraiseActivity), one at a time. */
	private void doAction() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("activity_id", activityId);
		ApiClient.postAsync(RequestEncoder.encode(ServiceInterface.joinDiscountPraiseActivity, params), ServiceInterface.joinDiscountPraiseActivity,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						ResultBO resultBO = parse(response);
						if (resultBO == null) {
							UiUtils.showNetworkError(DiscountPraiseExerciseInfoActivity.this);
							return;
						}
						if (resultBO.getResultId() == -10) {
							UiUtils.startIntent(DiscountPraiseExerciseInfoActivity.this, new Intent(DiscountPraiseExerciseInfoActivity.this, Login.class));
							return;
						}
						if (!TextUtils.isEmpty(resultBO.getResultMsg())) {
							UiUtils.showMessage(DiscountPraiseExerciseInfoActivity.this, resultBO.getResultMsg());
						}
						if (resultBO.getResultId() == 1) {
							
							loadInfo();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						UiUtils.showNetworkError(DiscountPraiseExerciseInfoActivity.this);
					}
				});
	}
}
