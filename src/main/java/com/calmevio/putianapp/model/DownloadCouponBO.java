/*
 * Holds an order serial number, a float order amount and a notify URL, each private behind
 * camelCase accessors such as setOrderSn for order_sn.
 */
package com.calmevio.putianapp.model;

public class DownloadCouponBO extends BaseBO {
	private String order_sn;
	private float order_amount;
	private String notify_url;

	public void setOrderSn(String orderSn) {
		this.order_sn = orderSn;
	}

	public String getOrderSn() {
		return this.order_sn;
	}

	public void setOrderAmount(float orderAmount) {
		this.order_amount = orderAmount;
	}

	public float getOrderAmount() {
		return this.order_amount;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notify_url = notifyUrl;
	}

	public String getNotifyUrl() {
		return this.notify_url;
	}
}
