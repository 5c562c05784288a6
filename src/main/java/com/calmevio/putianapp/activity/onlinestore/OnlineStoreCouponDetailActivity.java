package com.calmevio.putianapp.activity.onlinestore;

import com.calmevio.putianapp.activity.DiscountInfo;
import com.calmevio.putianapp.util.ServiceInterface;

/**
 * 优惠券详情 of the online store (new UI): the same coupon page as DiscountInfo (extra
 * "discountId"), read by getCouponDetail; GuideGallery switches the inherited galleryTask.
 */
public class OnlineStoreCouponDetailActivity extends DiscountInfo {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean skipTick = false;

	public OnlineStoreCouponDetailActivity() {
		super(ServiceInterface.getCouponDetail);
	}

	/**
	 * Raised on every resume, the first one included, so it is true while the page is in front
	 * until GuideGallery clears it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		skipTick = true;
	}
}
