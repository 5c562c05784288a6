package com.calmevio.putianapp.activity;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.model.DiscountInfoBO;
import com.calmevio.putianapp.model.DownloadCouponBO;
import com.calmevio.putianapp.util.ApiHelper;
import com.calmevio.putianapp.util.ServiceInterface;

/**
 * 优惠券详情: the coupon whose id comes as "discountId" (getCouponInfo {discountId} → DiscountInfoBO), with download/buy (downloadCoupon {discountId} → DownloadCouponBO).
 */
public class DiscountInfo extends GalleryDetailActivity<DiscountInfoBO> {

	/** Cleared by GuideGallery 3 s after a fling. */
	public static boolean autoScrollEnabled = false;
	/** The auto-scroll task; GuideGallery switches it off while the user drags the gallery. */
	public static GalleryTask galleryTask = null;

	public DiscountInfo() {
		// The default screen reads the coupon through getCouponInfo.
		this(ServiceInterface.getCouponInfo);
	}

	/** The same page read by another action (getCouponDetail for the online store). */
	protected DiscountInfo(ServiceInterface infoService) {
		// Only the info service varies. The join is always downloadCoupon.
		super(R.string.screens_discount_info_title, R.string.screens_discount_info_join, "discountId", infoService,
				ServiceInterface.downloadCoupon, DiscountInfoBO.class);
	}

	public class GalleryTask extends ScrollTask {
		public volatile boolean enabled = true;
	}

	@Override
	protected ScrollTask newScrollTask() {
		galleryTask = new GalleryTask();
		return galleryTask;
	}

	@Override
	protected boolean takeTick() {
		if (!galleryTask.enabled) {
			galleryTask.enabled = true;
			return false;
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the other detail screens, this sets its flag to true on each return.
		autoScrollEnabled = true;
	}

	@Override
	protected void showInfo() {
		showImages(info.getDiscountImageList());
		titleText.setText(info.getDiscountTitle());
		priceText.setText(getString(R.string.screens_discount_info_price, info.getDiscountPrice(), info.getPrice(), info.getDownNum()));
		descText.setText(info.getDiscountDesc());
		storeText.setText(getString(R.string.screens_detail_store, info.getStoreName(), info.getStoreAddr(), info.getStoreTel()));
		showDeal(info.getTotalNum());
	}

	@Override
	protected int favType() {
		// Category 1, coupon, used for both favourites and comments.
		return 1;
	}

	@Override
	protected boolean isCollected() {
		return info.getIsCollected() == 1;
	}

	@Override
	protected String photoExtra() {
		return "discountInfoBO";
	}

	@Override
	protected DiscountInfoBO storePlace() {
		// DiscountInfoBO already carries the store's name and place, so the item itself goes to
		// StoreOverlay. It is null without a latitude.
		return info.getStorelat() == null ? null : info;
	}

	@Override
	protected Order readOrder(String resultData) {
		// The download or buy answer is read as DownloadCouponBO.
		DownloadCouponBO order = ApiHelper.fromJson(resultData, DownloadCouponBO.class);
		return order == null ? null : new Order(order.getOrderSn(), order.getOrderAmount(), order.getNotifyUrl());
	}
}
