package com.calmevio.putianapp.activity.lotterytable;

import android.text.TextUtils;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.App;
import com.calmevio.putianapp.model.LotteryMainZYZBO;
import com.calmevio.putianapp.activity.SimpleDetailActivity;
import com.calmevio.putianapp.model.ResultBO;
import com.calmevio.putianapp.model.LotteryMainBO;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;

/**
 * 大转盘: enterWheel {} → LotteryMainBO (spins left, wheel_num) and a spin button (playWheel {} → LotteryMainZYZBO whose prize_info tells the prize). App.msgCount holds the spins left.
 */
public class LotteryMainActivity extends SimpleDetailActivity<LotteryMainBO> {

	/** Cleared by GuideGallery 3 s after a fling on the banner. */
	public static boolean skipNextTick = false;
	/** The banner task; GuideGallery switches it off while the user drags the banner. */
	public static RefreshTask refreshTask = new RefreshTask();

	public static class RefreshTask {
		public volatile boolean enabled = true;
	}

	private int selectedPoint = 0;

	private int shouldGetLotteryBmp;

	public LotteryMainActivity() {
		super(R.string.screens_lottery_main_title, R.string.screens_lottery_main_play, ServiceInterface.enterWheel,
				LotteryMainBO.class);
	}

	@Override
	protected void readExtras() {
		shouldGetLotteryBmp = getIntent().getIntExtra("should_get_lottery_bmp", -1);
	}

	/** Called by LotteryGalleryAdapter when the banner shows ad {@code position}. */
	public void selectPoint(int position) {
		selectedPoint = position;
	}

	@Override
	protected void showInfo() {
		App.msgCount = info.wheel_num;
		titleText.setText(getString(R.string.screens_lottery_main_num, info.wheel_num));
		if (info.wheel_config != null) {
			contentText.setText(info.wheel_config.title);
		}
	}

	/** 转一转 (playWheel): shows the prize and the spins left. */
	@Override
	protected void doAction() {
		postAction(ServiceInterface.playWheel);
	}

	@Override
	protected void onActionSucceeded(ResultBO resultBO) {
		LotteryMainZYZBO prize = ApiHelper.fromJson(resultBO.getResultData(), LotteryMainZYZBO.class);
		if (prize != null) {
			LotteryMainZYZBO prizeInfo = prize.prize_info != null ? prize.prize_info : prize;
			extraText.setText(TextUtils.isEmpty(prizeInfo.pop_text) ? prizeInfo.prize_name : prizeInfo.pop_text);
		}
	}
}
