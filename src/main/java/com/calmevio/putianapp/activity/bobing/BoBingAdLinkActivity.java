/*
 * Shows one 博饼 sponsor store, and its action button signs the user up while the store reports
 * is_sign 0. SimpleDetailActivity calls readExtras before loading, so storeId is set by the time
 * putParams builds the request.
 */
package com.calmevio.putianapp.activity.bobing;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.SimpleDetailActivity;
import com.calmevio.putianapp.model.BobingAdLinkInfoBO;
import com.calmevio.putianapp.util.ServiceInterface;

import java.util.HashMap;

/**
 * 博饼鸣谢商家: the store whose id comes as "adLinkId" (getMooncakeStoreDesc {store_id} → BobingAdLinkInfoBO), with sign-up while is_sign is 0 (signMooncakeStore {store_id}).
 */
public class BoBingAdLinkActivity extends SimpleDetailActivity<BobingAdLinkInfoBO> {

	private int storeId;

	public BoBingAdLinkActivity() {
		super(R.string.screens_bobing_ad_title, R.string.screens_bobing_ad_sign, ServiceInterface.getMooncakeStoreDesc,
				BobingAdLinkInfoBO.class);
	}

	@Override
	protected void readExtras() {
		// -1 when the extra is missing; it is sent as store_id unchanged.
		storeId = getIntent().getIntExtra("adLinkId", -1);
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("store_id", storeId);
	}

	@Override
	protected void showInfo() {
		titleText.setText(info.name);
		contentText.setText(info.desc);
		extraText.setText(getString(R.string.screens_bobing_ad_info, info.start_date, info.end_date, info.join_num, info.telephone));
		// Any is_sign other than 0 leaves the button disabled.
		actionButton.setEnabled(info.is_sign == 0);
	}

	/** 签到有礼 (signMooncakeStore). */
	@Override
	protected void doAction() {
		postAction(ServiceInterface.signMooncakeStore);
	}
}
