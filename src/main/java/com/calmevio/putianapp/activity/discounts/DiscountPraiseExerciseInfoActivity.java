package com.calmevio.putianapp.activity.discounts;

import android.content.Intent;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.SimpleDetailActivity;
import com.calmevio.putianapp.model.DiscountPraiseExerciseInfoBO;
import com.calmevio.putianapp.util.ServiceInterface;

import java.util.HashMap;

/**
 * 天天活动详情: the activity whose id comes as "activity_id" (getActivityDetail {activity_id} → DiscountPraiseExerciseInfoBO), joined with coins (joinDiscountPraiseActivity {activity_id, buy_num}). List callers (request 11) get result 1111 with position, is_search, is_remind and now_time.
 */
public class DiscountPraiseExerciseInfoActivity extends SimpleDetailActivity<DiscountPraiseExerciseInfoBO> {

	private int activityId;

	public DiscountPraiseExerciseInfoActivity() {
		super(R.string.screens_exercise_info_title, R.string.screens_exercise_info_join, ServiceInterface.getActivityDetail,
				DiscountPraiseExerciseInfoBO.class);
	}

	@Override
	protected void readExtras() {
		activityId = getIntent().getIntExtra("activity_id", -1);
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

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("activity_id", activityId);
	}

	@Override
	protected void showInfo() {
		titleText.setText(info.title);
		contentText.setText(info.activity_desc);
		extraText.setText(getString(R.string.screens_exercise_info_counts, info.gold_cost, info.activity_storage, info.activity_join));
	}

	/** 参与活动 (joinDiscountPraiseActivity), one at a time. */
	@Override
	protected void doAction() {
		postAction(ServiceInterface.joinDiscountPraiseActivity);
	}
}
