package com.calmevio.putianapp.activity.onlinestore;

import com.calmevio.putianapp.activity.CoinChartsInfo;

/**
 * 惠币榜详情 of the online store (new UI): the same chart page as CoinChartsInfo (extra "coincharts_id").
 */
public class OnlineStoreCoinChartsDetailActivity extends CoinChartsInfo {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean resumeSignal = false;
	/** Switched off by GuideGallery while the user drags the gallery. */
	public static Switch selectionTask = new Switch();

	public static class Switch {
		public volatile boolean active = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeSignal = true;
	}

	/**
	 * While GuideGallery holds the switch off, one tick is refused and the switch is turned back
	 * on, so the next tick runs unless the gallery switches it off again.
	 */
	@Override
	protected boolean takeTick() {
		if (!selectionTask.active) {
			selectionTask.active = true;
			return false;
		}
		return true;
	}
}
