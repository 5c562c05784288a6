package com.calmevio.putianapp.activity.onlinestore;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.SimpleDetailActivity;
import com.calmevio.putianapp.model.OnlineStoreDescBO;
import com.calmevio.putianapp.util.ServiceInterface;

import java.util.HashMap;

/**
 * 店铺详情 (new UI): the store whose id comes as "store_id" (getStoreDesc4Store {store_id} → OnlineStoreDescBO), with a like button (zanStore {store_id}).
 */
public class OnlineStoreActivitiesDetailActivity extends SimpleDetailActivity<OnlineStoreDescBO> {

	private int storeId;

	public OnlineStoreActivitiesDetailActivity() {
		super(R.string.screens_online_store_title, R.string.screens_online_store_zan, ServiceInterface.getStoreDesc4Store,
				OnlineStoreDescBO.class);
	}

	@Override
	protected void readExtras() {
		storeId = getIntent().getIntExtra("store_id", -1);
	}

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("store_id", storeId);
	}

	@Override
	protected void showInfo() {
		titleText.setText(info.store_name);
		contentText.setText(getString(R.string.screens_store_desc, info.store_address, info.store_workingtime, info.store_mobile));
		extraText.setText(getString(R.string.screens_online_store_counts, info.support_num, info.comment_num));
	}

	/** 赞店铺 (zanStore). */
	@Override
	protected void doAction() {
		postAction(ServiceInterface.zanStore);
	}
}
