/*
 * Shows one activity's detail with a single button that either toggles a reminder or joins with
 * coins. Which one depends on whether the server's current_time has reached its start_time. The
 * base class loads the detail through putParams and calls showInfo. doAction posts the reminder
 * change, or it checks the coins, asks for confirmation and posts the join. onActionSucceeded then
 * drops the join sequence or rewrites the push tags, and finish reports the final state to the
 * list that opened this screen.
 */
package com.calmevio.putianapp.activity.discounts;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.calmevio.putianapp.App;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.SimpleDetailActivity;
import com.calmevio.putianapp.model.DiscountPraiseExerciseInfoBO;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.TencentTokenStore;
import com.calmevio.putianapp.util.TextAndTimeUtils;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.ConfirmDialog2;

import java.util.HashMap;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * 天天活动详情: the activity whose id comes as "activity_id" (getActivityDetail {activity_id} → DiscountPraiseExerciseInfoBO).
 * Once started it is joined with coins after a confirmation (joinDiscountPraiseActivity {activity_id, buy_num, seq});
 * before that the button sets or cancels a reminder (addRemind / delRemind, with the push tag "activity_" + id).
 * List callers (request 11) get result 1111 with activity_id, position, is_search, wait_start_end (1 reminder changed,
 * 2 started, 3 sold out), is_remind and now_time.
 */
public class DiscountPraiseExerciseInfoActivity extends SimpleDetailActivity<DiscountPraiseExerciseInfoBO> {

	/**
	 * Read once in readExtras; it is -1 when the caller passed no id, and it is sent as is with
	 * every request.
	 */
	private int activityId;
	/**
	 * Set after a reminder request succeeds, so finish reports wait_start_end 1 unless the
	 * activity is sold out.
	 */
	private boolean remindChanged;
	/**
	 * Built on the first confirmation and reused by later taps until a join succeeds, so repeated
	 * tries send the same seq.
	 */
	private String seq;

	public DiscountPraiseExerciseInfoActivity() {
		super(R.string.screens_exercise_info_title, R.string.screens_exercise_info_join, ServiceInterface.getActivityDetail,
				DiscountPraiseExerciseInfoBO.class);
	}

	@Override
	protected void readExtras() {
		activityId = getIntent().getIntExtra("activity_id", -1);
	}

	/**
	 * Uses the server's two times, not the device clock, and equal times count as started:
	 * current_time 100 with start_time 100 gives true.
	 */
	private boolean started() {
		return info.current_time - info.start_time >= 0;
	}

	@Override
	public void finish() {
		if (info != null) {
			Intent data = new Intent();
			data.putExtra("activity_id", activityId);
			data.putExtra("position", getIntent().getIntExtra("position", -1));
			data.putExtra("is_search", getIntent().getBooleanExtra("is_search", false));
			// Sold out wins: storage 0 gives 3 even after a reminder change. Otherwise a changed
			// reminder gives 1, a started activity gives 2, and anything else gives 0.
			data.putExtra("wait_start_end", info.activity_storage <= 0 ? 3 : remindChanged ? 1 : started() ? 2 : 0);
			data.putExtra("is_remind", info.is_remind);
			data.putExtra("now_time", info.current_time);
			// Only set once the detail has loaded, so a screen closed before that returns no 1111
			// result.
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
		// A sold-out activity can't be tapped, and the label below checks the same order as
		// finish: sold out, then started, then the reminder state.
		actionButton.setEnabled(info.activity_storage > 0);
		actionButton.setText(info.activity_storage <= 0 ? R.string.praise_sold_out : started() ? R.string.screens_exercise_info_join
				: info.is_remind == 1 ? R.string.praise_remind_cancel : R.string.praise_remind);
	}

	/** Started: 参与活动 after the coin confirmation; not yet: the reminder on or off. */
	@Override
	protected void doAction() {
		if (info == null) {
			return;
		}
		if (!started()) {
			// is_remind picks the direction: 1 cancels the reminder, and any other value adds it.
			postAction(info.is_remind == 1 ? ServiceInterface.delRemind : ServiceInterface.addRemind);
			return;
		}
		String coin = App.currentUser.getDiscountCoin();
		// A blank balance counts as 0 coins, so " " gives 0 and "12" gives 12.
		int coinInt = TextUtils.isEmpty(coin.trim()) ? 0 : Integer.parseInt(coin.trim());
		// An equal balance is enough: 5 coins against gold_cost 5 goes on to the dialog.
		if (coinInt < info.gold_cost) {
			UiUtils.showMessage(this, "对不起，您的惠币不足");
			return;
		}
		new ConfirmDialog2(this, "参与活动", "仅需" + info.gold_cost + "个惠币即可参与此活动", "", "", "确定", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (seq == null) {
							// Timestamp, user id and random code are joined as strings.
							seq = TextAndTimeUtils.getCurrentTimestamp() + App.currentUser.getUserId() + TextAndTimeUtils.generateRandomCode();
						}
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("activity_id", activityId);
						params.put("buy_num", 1);
						params.put("seq", seq);
						postAction(ServiceInterface.joinDiscountPraiseActivity, params);
					}
				}, null).show();
	}

	@Override
	protected void onActionSucceeded(ResultBO resultBO) {
		// After a join the sequence is dropped so the next join builds a new one; the push tags
		// concern reminders only.
		if (started()) {
			seq = null;
			return;
		}
		// 保存用户的推送标签，整组交给极光推送
		remindChanged = true;
		Set<String> set = TencentTokenStore.getTags(this);
		// Matches the request doAction chose from the same field: is_remind 1 removes the tag
		// "activity_" + id, and any other value adds it.
		if (info.is_remind == 1) {
			set.remove("activity_" + activityId);
		} else {
			set.add("activity_" + activityId);
		}
		// The whole set is stored locally so the next change starts from every tag, because
		// setTags sends the complete set rather than one tag.
		TencentTokenStore.saveTags(this, set);
		JPushInterface.setTags(this, set, null);
	}
}
