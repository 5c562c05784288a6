package com.calmevio.putianapp.activity.lotterytable;

import android.text.TextUtils;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.SimpleDetailActivity;
import com.calmevio.putianapp.model.LotteryStoreInfoBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;

/**
 * 大转盘商家详情: the store whose id comes as "store_id" (getStoreDesc {store_id} → LotteryStoreInfoBO), buying spins with coins (buyStoreWheel {store_id}); sign-in and share screens report back through the statics.
 */
public class LotteryDealersDetialActivity extends SimpleDetailActivity<LotteryStoreInfoBO> {

	/** Set by LotteryDealersSignActivity after a check-in. */
	public static boolean signCompleted = false;
	/** Set by LotteryShareActivity after a share, with its message. */
	public static boolean shareCompleted = false;
	public static String shareMessage;

	private int storeId;

	public LotteryDealersDetialActivity() {
		super(R.string.screens_lottery_dealer_title, R.string.screens_lottery_dealer_buy, ServiceInterface.getStoreDesc,
				LotteryStoreInfoBO.class);
	}

	@Override
	protected void readExtras() {
		storeId = getIntent().getIntExtra("store_id", -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shareCompleted && !TextUtils.isEmpty(shareMessage)) {
			UiUtils.showMessage(this, shareMessage);
		}
		if (signCompleted || shareCompleted) {
			signCompleted = false;
			shareCompleted = false;
			loadInfo();
		}
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("store_id", storeId);
	}

	@Override
	protected void showInfo() {
		if (info.store_info != null) {
			titleText.setText(info.store_info.store_name);
			contentText.setText(info.store_info.desc);
		}
	}

	/** 惠币购买转盘次数 (buyStoreWheel). */
	@Override
	protected void doAction() {
		postAction(ServiceInterface.buyStoreWheel);
	}
}
