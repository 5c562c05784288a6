/*
 * Shows one group-buy with its price tiers and lets the user join it, favourite it or comment on
 * it through the shared detail screen. It does not override readOrder, so the base reads the
 * joinGroupbuy answer as JoinActivityBO. Favourites and comments use type 2. Its static
 * carouselTask is made before the timer starts, and takeTick resets its ready flag.
 */
package com.calmevio.putianapp.activity;

import android.view.View;
import android.widget.ListView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.GroupbuyPriceAdapter;
import com.calmevio.putianapp.model.DiscountInfoBO;
import com.calmevio.putianapp.model.GrouponInfoBO;
import com.calmevio.putianapp.util.ServiceInterface;

/**
 * 团购详情: the group-buy whose id comes as "discountId" (getGroupbuyInfo {discountId} → GrouponInfoBO) and its price tiers, with join (joinGroupbuy {discountId}; its order payload is read like joinActivity's).
 */
public class GrouponInfo extends GalleryDetailActivity<GrouponInfoBO> {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean autoScrollPaused = false;
	/** The auto-scroll task; GuideGallery switches it off while the user drags the gallery. */
	public static GalleryTask carouselTask = null;

	public GrouponInfo() {
		super(R.string.screens_groupon_info_title, R.string.screens_groupon_info_join, "discountId", ServiceInterface.getGroupbuyInfo,
				ServiceInterface.joinGroupbuy, GrouponInfoBO.class);
	}

	public class GalleryTask extends ScrollTask {
		public volatile boolean ready = true;
	}

	@Override
	protected ScrollTask newScrollTask() {
		carouselTask = new GalleryTask();
		return carouselTask;
	}

	@Override
	protected boolean takeTick() {
		// A cleared ready flag skips one three-second tick and is set again, so scrolling resumes
		// on the next tick.
		if (!carouselTask.ready) {
			carouselTask.ready = true;
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		autoScrollPaused = false;
	}

	@Override
	protected void showInfo() {
		showImages(info.getGroupbuyImageList());
		titleText.setText(info.getGroupbuyTitle());
		// Both prices go through String.valueOf, so the format string receives them as text; the
		// join count is passed as is.
		priceText.setText(getString(R.string.screens_groupon_info_price, String.valueOf(info.getPrice()), String.valueOf(info.getmPrice()), info.getJoinNum()));
		descText.setText(info.getGroupbuyDesc());
		ListView prices = (ListView) findViewById(R.id.detail_price_lv);
		prices.setAdapter(new GroupbuyPriceAdapter(this, info.getGroupbuyPrice()));
		// The tier list is hidden when the item has no tiers.
		prices.setVisibility(info.getGroupbuyPrice().isEmpty() ? View.GONE : View.VISIBLE);
		storeText.setText(getString(R.string.screens_detail_store, info.getStoreName(), info.getStoreAddr(), info.getStoreTel()));
		showDeal(info.getTotalNum());
	}

	@Override
	protected int favType() {
		return 2;
	}

	@Override
	protected boolean isCollected() {
		return info.getIsCollected() == 1;
	}

	@Override
	protected String photoExtra() {
		return "grouponInfoBO";
	}

	@Override
	protected DiscountInfoBO storePlace() {
		DiscountInfoBO place = new DiscountInfoBO();
		place.setStoreName(info.getStoreName());
		place.setStorelat(info.getStorelat());
		place.setStorelng(info.getStorelng());
		// The place is built first but returned only when a latitude exists; null makes a store
		// tap do nothing.
		return info.getStorelat() == null ? null : place;
	}
}
