package com.calmevio.putianapp.model;

import java.util.List;

/**
 * 订单详情
 */
public class OrderInfoBO extends BaseBO {
	private static final long serialVersionUID = 1L;
	private List<OrderDetailBO> goodsList;
	private List<OrderYiMaBO> yiMa;

	public List<OrderDetailBO> getGoodsList() {
		return goodsList;
	}

	public List<OrderYiMaBO> getYiMa() {
		return yiMa;
	}
}
