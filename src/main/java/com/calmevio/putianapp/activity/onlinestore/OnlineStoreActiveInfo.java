package com.calmevio.putianapp.activity.onlinestore;

import com.calmevio.putianapp.activity.ActiveInfo;

/**
 * 活动详情 of the online store (new UI): the same activity page as ActiveInfo (extra "discountId").
 */
public class OnlineStoreActiveInfo extends ActiveInfo {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean resumedFlag = false;
	/** Switched off by GuideGallery while the user drags the gallery. */
	public static Switch gallerySwitcher = new Switch();

	public static class Switch {
		public volatile boolean resumed = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumedFlag = true;
	}

	/**
	 * While GuideGallery holds the switch off, one tick is refused and the switch is turned back
	 * on, so the next tick runs unless the gallery switches it off again.
	 */
	@Override
	protected boolean takeTick() {
		if (!gallerySwitcher.resumed) {
			gallerySwitcher.resumed = true;
			return false;
		}
		return true;
	}
}
