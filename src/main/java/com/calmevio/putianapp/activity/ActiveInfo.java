package com.calmevio.putianapp.activity;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.ActivityInfoBO;
import com.calmevio.putianapp.model.DiscountInfoBO;
import com.calmevio.putianapp.util.ServiceInterface;

/**
 * 活动(秒杀)详情: the activity whose id comes as "discountId" (getActivityInfo {discountId} → ActivityInfoBO), with join (joinActivity {discountId} → JoinActivityBO).
 */
public class ActiveInfo extends GalleryDetailActivity<ActivityInfoBO> {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean isPaused = false;
	/** The auto-scroll task; GuideGallery switches it off while the user drags the gallery. */
	public static GalleryTask pollTask = null;

	/**
	 * The id comes from the "discountId" extra and is sent under the same name to getActivityInfo
	 * and joinActivity.
	 */
	public ActiveInfo() {
		super(R.string.screens_active_info_title, R.string.screens_active_info_join, "discountId", ServiceInterface.getActivityInfo,
				ServiceInterface.joinActivity, ActivityInfoBO.class);
	}

	public class GalleryTask extends ScrollTask {
		public volatile boolean pollEnabled = true;
	}

	@Override
	protected ScrollTask newScrollTask() {
		pollTask = new GalleryTask();
		return pollTask;
	}

	@Override
	protected boolean takeTick() {
		// GuideGallery clears the flag on a drag. Exactly one tick is skipped and the flag is set
		// again, so auto-scroll goes on from the next tick.
		if (!pollTask.pollEnabled) {
			pollTask.pollEnabled = true;
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pause flag is cleared each time the screen comes back.
		isPaused = false;
	}

	@Override
	protected void showInfo() {
		showImages(info.getActivityImageList());
		titleText.setText(info.getGroupbuyTitle());
		priceText.setText(getString(R.string.screens_active_info_price, String.valueOf(info.getActivityPrice()), info.getBalance(), info.getJoinNum()));
		descText.setText(info.getGroupbuyDesc());
		storeText.setText(getString(R.string.screens_detail_store, info.getStoreName(), info.getStoreAddr(), info.getStoreTel()));
		showDeal(info.getTotalNum());
	}

	@Override
	protected int favType() {
		// Category 3, activity, used for both favourites and comments.
		return 3;
	}

	@Override
	protected boolean isCollected() {
		return info.getIsCollocted() == 1;
	}

	@Override
	protected String photoExtra() {
		return "activityInfoBO";
	}

	@Override
	protected DiscountInfoBO storePlace() {
		DiscountInfoBO place = new DiscountInfoBO();
		place.setStoreName(info.getStoreName());
		place.setStorelat(info.getStorelat());
		place.setStorelng(info.getStorelng());
		// Null without a latitude, so a tap on the store does nothing.
		return info.getStorelat() == null ? null : place;
	}
}
