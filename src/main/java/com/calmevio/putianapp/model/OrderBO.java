package com.calmevio.putianapp.model;

import java.util.List;

/**
 * 订单
 */
public class OrderBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private int orderId;
	private String orderNo;
	private String totalPrice;
	private long orderTime;
	private int orderState;
	private int type;
	private List<OrderDetailBO> goodsList;
	private String notifyUrl;
	private List<OrderYiMaBO> yiMa;
	private int evaluationStatus;

	public int getOrderId() {
		return orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public long getOrderTime() {
		return orderTime;
	}

	public int getOrderState() {
		return orderState;
	}

	public int getType() {
		return type;
	}

	public List<OrderDetailBO> getGoodsList() {
		return goodsList;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public List<OrderYiMaBO> getYiMa() {
		return yiMa;
	}

	public int getEvaluationStatus() {
		return evaluationStatus;
	}
}
