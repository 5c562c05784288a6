package com.calmevio.putianapp.activity.discounts;

import android.content.Intent;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.activity.SimpleDetailActivity;
import com.calmevio.putianapp.model.DiscountPraiseInfoBO;
import com.calmevio.putianapp.util.ServiceInterface;
import com.calmevio.putianapp.util.UiUtils;

import java.util.HashMap;

/**
 * 口碑商家详情: the store whose id comes as "store_id" (getStoreDetail {store_id} → DiscountPraiseInfoBO); the button opens the review screen (DiscountPraisePostAppraiseActivity, store_id; result 5200).
 */
public class DiscountPraiseInfoActivity extends SimpleDetailActivity<DiscountPraiseInfoBO> {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean scrollPaused = false;
	/** The gallery task; GuideGallery switches it off while the user drags the gallery. */
	public static ScrollTask scrollTask = new ScrollTask();

	public static class ScrollTask {
		public volatile boolean enabled = true;
	}

	private int galleryPoint = 0;
	private int storeId;

	public DiscountPraiseInfoActivity() {
		super(R.string.screens_praise_info_title, R.string.screens_praise_info_comment, ServiceInterface.getStoreDetail,
				DiscountPraiseInfoBO.class);
	}

	@Override
	protected void readExtras() {
		storeId = getIntent().getIntExtra("store_id", -1);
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

	@Override
	protected void putParams(HashMap<String, Object> params) {
		params.put("store_id", storeId);
	}

	@Override
	protected void showInfo() {
		titleText.setText(info.storeName);
		contentText.setText(info.storeIntro);
		extraText.setText(getString(R.string.screens_store_desc, info.storeAddr, info.openTime, info.storeTel));
	}

	/** 写点评: opens DiscountPraisePostAppraiseActivity for this store. */
	@Override
	protected void doAction() {
		Intent intent = new Intent(this, DiscountPraisePostAppraiseActivity.class);
		intent.putExtra("store_id", storeId);
		UiUtils.startIntentForResult(this, intent, 5200);
	}
}
